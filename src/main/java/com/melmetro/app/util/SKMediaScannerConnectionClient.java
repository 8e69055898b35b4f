/*
 * Relays both media-scanner callbacks to a delegate that can be set or replaced at any time after
 * construction; while the delegate is null, each callback is silently dropped.
 */
package com.melmetro.app.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class SKMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
	
	public MediaScannerConnection.MediaScannerConnectionClient delegate;
	
	public void setDelegate(MediaScannerConnection.MediaScannerConnectionClient delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onMediaScannerConnected() {
		if (delegate != null) {
			delegate.onMediaScannerConnected();
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (delegate != null) {
			delegate.onScanCompleted(path, uri);
		}
	}
	
}
