// Stand-in for the video player SDK's mid-roll overlay (the SDK is not served by any registry): the player
// registers it, and it shows the base controller's empty view.
package com.minevel.overlaycontrollers;

public class APSMediaPlayerMidrollOverlayController extends APSMediaPlayerOverlayController {
}
