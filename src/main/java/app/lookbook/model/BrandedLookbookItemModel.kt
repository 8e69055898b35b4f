package app.lookbook.model

import com.melmetro.models.AdditionalContent
import com.melmetro.models.LookbookType

/**
 * A full-size branded lookbook item.
 *
 * @property id Id of this branded lookbook item.
 * @property type The type of this lookbook item.
 * @property imageLarge The full-screen image url for this item.
 * @property imageMedium The partial-screen image url for this item.
 * @property imageSmall The thumbnail-sized image url for this item.
 * @property image Main image url.
 * @property completedImage Image to show once the item is completed
 * @property completedImageSmall Small completion image
 * @property completedImageLarge Large completion image
 * @property engagementUrls A list of engagement urls to execute.
 * @property impressionUrls A list of impression urls to execute.
 */
data class BrandedLookbookItemModel(
    val additionalContent: AdditionalContent? = null,
    val id: String,
    val type: String? = null,
    val imageLarge: String,
    val imageMedium: String? = null,
    val imageSmall: String,
    val image: String? = null,
    var completedImage: String? = null,
    val completedImageSmall: String? = null,
    val completedImageLarge: String? = null,
    val engagementUrls: List<String> = listOf(),
    val impressionUrls: List<String> = listOf(),
    var hasCollectedInstantBonus: Boolean = false
) {

    /**
     * True only for items whose type is the image lookbook type and that carry a web view url
     * alias. An image item without an alias, or an item of any other type that has one, gives
     * false.
     */
    fun hasImageWebViewContent() =
        type == LookbookType.Image.toString() && additionalContent?.webViewAdditionalContent?.webViewUrl != null

    /**
     * Builds a [ButtonModel] from this item's id and type, carrying the web view url alias
     * when one is present.
     */
    fun toLookbookItemLog(): ButtonModel =
        ButtonModel(id, type).apply {
            // The alias is copied into data only when the whole chain is non-null. Otherwise data
            // keeps whatever ButtonModel sets for it, so the log carries just the id and type.
            additionalContent?.webViewAdditionalContent?.webViewUrl?.let { data = it }
        }
}
