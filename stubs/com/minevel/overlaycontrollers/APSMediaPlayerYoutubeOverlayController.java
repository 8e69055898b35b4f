// Stand-in for the video player SDK's YouTube overlay (plays no YouTube video) (the SDK is not served by any registry): the player
// registers it, and it shows the base controller's empty view.
package com.minevel.overlaycontrollers;

public class APSMediaPlayerYoutubeOverlayController extends APSMediaPlayerOverlayController {
}
