package app.alert

import android.os.Parcelable
import cu.d_2
import g0.b1_2
import kotlinx.parcelize.Parcelize

/**
 * Every resource id defaults to null, so callers may pass only the ones they need.
 */
@d_2
@Parcelize
data class RevokeAllImagesAlertContent(
    @b1_2 val titleResId: Int? = null,
    @b1_2 val message:  Int? = null,
    @b1_2 val positiveButtonText:  Int? = null,
    @b1_2 val negativeButtonText: Int? = null): Parcelable
