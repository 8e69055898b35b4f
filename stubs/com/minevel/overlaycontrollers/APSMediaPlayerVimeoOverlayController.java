// Stand-in for the video player SDK's Vimeo overlay (plays no Vimeo video) (the SDK is not served by any registry): the player
// registers it, and it shows the base controller's empty view.
package com.minevel.overlaycontrollers;

public class APSMediaPlayerVimeoOverlayController extends APSMediaPlayerOverlayController {
}
