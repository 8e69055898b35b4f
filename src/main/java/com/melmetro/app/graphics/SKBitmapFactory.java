/*
 * Decodes image bytes into bitmaps, optionally at reduced resolution when the input is large.
 * Options are rebuilt for every decode from the two fields, so a change made through a setter
 * applies from the next call on.
 */
package com.melmetro.app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SKBitmapFactory {
	private boolean limitLargeImages;
	private int largeImageThreshold;

	public SKBitmapFactory(boolean limitLargeImages, int largeImageThreshold) {
		this.limitLargeImages = limitLargeImages;
		this.largeImageThreshold = largeImageThreshold;
	}

	public Bitmap decodeByteArray(byte[] data) {
		Bitmap bitmap = null;
		if (data != null) {
			// Null input returns null without decoding.
			BitmapFactory.Options decodeOptions = getBitmapFactoryOptions(data.length);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
					decodeOptions);
		}
		return bitmap;
	}

	private BitmapFactory.Options getBitmapFactoryOptions(int length) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;

		// The threshold is compared with the encoded byte count, not the pixel size: with a
		// threshold of 500000, a 600000-byte image of 2000x1500 decodes at 1000x750, a quarter of
		// the pixels.
		if (limitLargeImages && length > largeImageThreshold) {
			// Decode images above the threshold at half their size
			options.inSampleSize = 2;
		}
		return options;
	}

	public void setLimitLargeImages(boolean limitLargeImages) {
		this.limitLargeImages = limitLargeImages;
	}

	public void setLargeImageThreshold(int largeImageThreshold) {
		this.largeImageThreshold = largeImageThreshold;
	}

}
