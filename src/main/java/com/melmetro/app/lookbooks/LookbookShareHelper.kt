package com.melmetro.app.lookbooks

import analytics.EventData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.model.ImageManager
import com.melmetro.app.url.DeepLinkUtils
import com.melmetro.app.url.FirebaseDynamicLinkHandler
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.createShareIntents
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import app.screen.registry.ScreenRegistry
import app.result2.Result2

/**
 * A class used to show a chooser containing sharable apps.
 *
 * @property userEventLogger To log events.
 * @property context The context used to build and start the share chooser.
 * @property tileInfo The tileInfo for lookbook.
 * @property cacheKey The cachekey of story shared.
 * @property cacheVersion The cacheVersion of story shared.
 * @property entityId The id of story to share.
 * @property imagePath The imagePath of story shared.
 * @property firebaseDynamicLinkHandler The link handler that shortens deeplinks through Firebase.
 * @property job Parent job of the coroutines launched by this helper.
 * @property coroutineContext Runs coroutines on the main thread under [job].
 */
class LookbookShareHelper(
  val context: Context,
  val tileInfo: TileInfoV2,
  val userEventLogger: ScreenLogger
) : CoroutineScope {

  /**
   * A SupervisorJob keeps one failed share coroutine from cancelling the others launched on this
   * helper; it is never cancelled here.
   */
  private var job: Job = SupervisorJob()
  override val coroutineContext: CoroutineContext
    get() = Dispatchers.Main + job

  private var cacheKey: String? = null
  private var cacheVersion: String? = null
  private var entityId: String? = null
  private var imagePath: String? = null
  private var shareImageFile: File? = null

  /**
   * Read once at construction from resources; both arrays are passed on to createShareIntents for
   * every share.
   */
  private val excludedApps = context.resources.getStringArray(R.array.excluded_apps_from_sharing)
  private val textOnlyApps = context.resources.getStringArray(R.array.text_only_sharing_apps)
  private val firebaseDynamicLinkHandler by lazy { FirebaseDynamicLinkHandler() }

  /**
   * Asynchronously prepares to launch [createAndShowIntent].
   */
  fun prepareShareData(isVideoShare: Boolean) {
    // Copied from the tile at share time so the story deeplink uses the token current when the
    // user asked to share.
    cacheKey = tileInfo.token.cacheKey
    cacheVersion = tileInfo.token.cacheVersion
    entityId = tileInfo.token.entityId
    imagePath = tileInfo.mainImageUrl

    prepareShareImage(isVideoShare)
  }

  /**
   * Prepares [shareImageFile] before sharing.
   */
  private fun prepareShareImage(isVideoShare: Boolean) {
    // With no image path no image is fetched and the share goes ahead text only.
    if (StringUtils.isEmpty(imagePath)) {
      createAndShowIntent(isVideoShare)
      return
    }

    launch {
      // Any failure leaves shareImageFile null and the share still goes ahead, text only.
      val result = ImageManager.getShareImageFile(imagePath, SKApp.instance.applicationContext)
      shareImageFile = (result as? Result2.Success<File>)?.value
      // Called only after the image attempt finishes so the chooser can attach the file when one
      // was fetched.
      createAndShowIntent(isVideoShare)
    }
  }

  /**
   * Displays a chooser containing sharable apps.
   */
  private fun createAndShowIntent(isVideoShare: Boolean) {
    val uri = if (isVideoShare) buildVideoDeeplink() else buildStoryDeeplink()

    launch {
      // Shorten the deeplink through Firebase, falling back to the long one
      val deepLinkUri = (firebaseDynamicLinkHandler.getShortLink(uri) as? Result2.Success<Uri>)?.value ?: uri
      val url = deepLinkUri.toString()

      val record = EventData(22, 130)
      userEventLogger.logRecord(record)

      val shareMessage = context.getString(R.string.share_message_for_lookbook_screen, tileInfo.title)
      val shareSubject = context.getString(R.string.share_subject_for_lookbook_screen)

      // The url is appended directly, so the share_message string resource must supply its own
      // spacing before the link.
      val finalShareMessage = "$shareMessage$url"

      val shareIntents =
        createShareIntents(context, finalShareMessage, shareSubject, shareImageFile, textOnlyApps, excludedApps)

      // With no candidate intents no chooser is started and the tile event below is not logged.
      if (shareIntents.isNotEmpty()) {
        val intent = Intent.createChooser(
          shareIntents.removeAt(0),
          context.getString(R.string.choose_app_to_share)
        ).apply {
          putExtra(Intent.EXTRA_TITLE, tileInfo.title)
          putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toTypedArray<Parcelable>())
        }
        context.startActivity(intent)

        val sourceEventCode = getEventCodeForTileType(tileInfo)

        // Zero marks a tile type with no event code, so unknown types log only the generic share
        // record above.
        if (sourceEventCode != 0) {
          val userEventRecord = EventData(sourceEventCode, 30)
          userEventLogger.logRecord(userEventRecord)
        }
      }
    }
  }

  /**
   * Creates a Uri used for a Firebase deeplink into story
   */
  private fun buildStoryDeeplink(): Uri {
    val params = HashMap<String, String>()
    // Null token fields are omitted from the link instead of being sent as empty values.
    cacheKey?.let { params["story_cache_key"] = it }
    cacheVersion?.let { params["story_cache_version"] = it }
    entityId?.let { params["story_id"] = it }

    return DeepLinkUtils.buildScreenDeeplink(
      ScreenRegistry.getInstance().getScreenKey(BrowseScreen::class.java),
      getScreenKeyForTileType(tileInfo),
      params
    )
  }

  /**
   * Creates a Uri used for a Firebase deeplink into video
   */
  private fun buildVideoDeeplink(): Uri {
    val params = HashMap<String, String>()
    params["url"] = tileInfo.videoUrl

    return DeepLinkUtils.buildVideoDeeplink(
      ScreenRegistry.getInstance().getScreenKey(BrowseScreen::class.java),
      params
    )
  }

  /**
   * Returns a sourceEventCode based on the tile type.
   *
   * @param tileInfo The tileInfo for lookbook.
   * @return Returns a sourceEventCode based on the tile type
   */
  private fun getEventCodeForTileType(tileInfo: TileInfoV2): Int {
    return when (tileInfo.type) {
      // Codes pair with getScreenKeyForTileType: 76 and 79 map to BrandedLookbookScreen, 77 and 80
      // to LookbookScreen, the rest to BrowseScreen.
      76, 79 -> 162
      77, 80 -> 41
      75, 78, -999 -> 186
      else -> 0
    }
  }

  /**
   * Returns a screen key for LookBook or Story Screens used to deeplink through Firebase.
   *
   * @param tileInfo The tileInfo for lookbook.
   * @return Returns a screenKey based on the tile type.
   */
  private fun getScreenKeyForTileType(tileInfo: TileInfoV2): String =
    when (tileInfo.type) {
      76, 79 -> {
        ScreenRegistry.getInstance().getScreenKey(BrandedLookbookScreen::class.java)
      }

      77, 80 -> {
        ScreenRegistry.getInstance().getScreenKey(LookbookScreen::class.java)
      }

      75, 78, -999 -> {
        ScreenRegistry.getInstance().getScreenKey(BrowseScreen::class.java)
      }

      else -> {
        ScreenRegistry.getInstance().getScreenKey(BrowseScreen::class.java)
      }
    }
}
