// Stand-in for the video player SDK's shared device values (the SDK is not served by any registry), set
// when the player starts.
package com.minevel.utilities;

import android.view.Display;

public class Constants {
    public static boolean statusBarDefaultState;
    public static boolean deviceIsTablet;
    public static Display display;
    public static int statusBarHeight;
    public static int navigationBarHeight;
}
