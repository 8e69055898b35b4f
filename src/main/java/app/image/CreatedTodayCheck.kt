/*
 * Checks an image by asking ImageRecords.isCreatedToday about its path, pairing the result with
 * IMAGE_NOT_CREATED_TODAY; evaluate declares IOException.
 */
package app.image

import b0.ImageRecords
import java.io.IOException
import p.CheckOutcomes.CheckOutcome

class CreatedTodayCheck(@JvmField val imagePath: String) : ImageCheck {

    @Throws(IOException::class)
    override fun evaluate() = ImageRecords.isCreatedToday(imagePath)

    override val outcome = CheckOutcome.IMAGE_NOT_CREATED_TODAY
}
