package app.localizer

import android.content.Context
import com.belritra.internal.sdk.bar.Localizer
import localization.InviteRepository

class ResourceLocalizer(context: Context) : Localizer() {
    private val resources = context.resources

    // Falls back to the given default when no string resource is mapped to the key.
    override fun getLocalizedString(key: String, defaultLocalizer: String): String {
        val resource = InviteRepository.Companion.resourceIdFor(key)
        return resources.run {
            // A resource id of 0 means no string resource is mapped, so the caller's default is
            // returned.
            if (resource == 0) defaultLocalizer else getString(resource)
        }
    }
}
