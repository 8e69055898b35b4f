/*
 * Holds optional string resource IDs for an alert's title, message and two buttons, parcelable so
 * Android components can pass it along.
 */
package app.alert

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class RevokeAllImagesAlertContent(
    @StringRes val titleResId: Int? = null,
    @StringRes val message:  Int? = null,
    @StringRes val positiveButtonText:  Int? = null,
    @StringRes val negativeButtonText: Int? = null): Parcelable
