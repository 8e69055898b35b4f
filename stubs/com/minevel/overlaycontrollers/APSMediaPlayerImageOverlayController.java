// Stand-in for the video player SDK's image overlay (the SDK is not served by any registry): a picture
// loaded from the overlay's URL that opens its click-through page.
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.minevel.utilities.GetImageAsync;

public class APSMediaPlayerImageOverlayController extends APSMediaPlayerOverlayController {
    @Override
    protected View createView(Context context) {
        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> openClickThrough());
        if (parameter("url") != null) {
            new GetImageAsync() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameter("url"));
        }
        return image;
    }
}
