/*
 * Checks an image by asking ImageRecords.isResolutionTooLow about its path, pairing the result
 * with IMAGE_RESOLUTION_TOO_LOW; evaluate declares IOException.
 */
package app.image

import b0.ImageRecords
import java.io.IOException
import p.CheckOutcomes.CheckOutcome

class ResolutionTooLowCheck(@JvmField val imagePath: String) : ImageCheck {

    @Throws(IOException::class)
    override fun evaluate() = ImageRecords.isResolutionTooLow(imagePath)

    override val outcome = CheckOutcome.IMAGE_RESOLUTION_TOO_LOW
}
