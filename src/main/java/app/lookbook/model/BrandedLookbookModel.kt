package app.lookbook.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.melmetro.models.NextAdId

/**
 * Represents a lookbook.  This will contain a group of items that the user will access when
 * viewing a lookbook.
 *
 * @property id Id of the lookbook.
 * @property coverImage A url for the cover image.
 * @property subtitle A subtitle to show below the title.
 * @property description A description of the lookbook.
 * @property engagementUrls A list of engagement urls to execute.
 * @property impressionUrls A list of impression urls to execute.
 * @property items A list of items that can be viewed under a coordinator.
 * @property name A name (title) of the lookbook.
 * @property nextAdId A next lookbook id to show in the form of an ad.
 * @property startTimestamp A timestamp to indicate when the view started.
 * @property endTimestamp A timestamp to indicate when the view finished.
 * @property isSaved A flag to indicate whether an item has been saved or not
 * @property saveTime A timestamp of when the lookbook was saved
 * @property kickAmount A numerical amount that the lookbook is worth in terms of kicks
 * @property linkedQuiz An optional quiz that can be attached to a lookbook played
 */

@Entity
data class BrandedLookbookModel(
    @PrimaryKey
    val id: String,
    val coverImage: String,
    val subtitle: String,
    val description: String,
    val engagementUrls: List<String>,
    val impressionUrls: List<String>,
    val items: List<BrandedLookbookItemModel>,
    val name: String,
    val nextAdId: NextAdId?,
    val startTimestamp: Long,
    var endTimestamp: Long = 0L,
    var isSaved: Boolean = false,
    var saveTime: Long? = null,
    var kickAmount: Int = 0,
    @Embedded
    var linkedQuiz: LookbookQuizModel? = null
) {

    /**
     * Marks this lookbook as saved and records the current time as its save time
     */
    fun save() {
        // The flag and the timestamp are set together, so a saved lookbook always has a non-null
        // saveTime. Calling save again overwrites saveTime with the later time.
        isSaved = true
        // Wall-clock milliseconds since the epoch, the same unit as the other timestamps stored on
        // this entity.
        saveTime = System.currentTimeMillis()
    }

    /**
     * Reverses save by resetting both fields. An unsaved lookbook never keeps a stale saveTime, so
     * null saveTime and isSaved false always go together.
     */
    fun clearSaved() {
        isSaved = false
        saveTime = null
    }
}
