/*
 * Callback that receives a loaded bitmap, its decode metadata and the originating request.
 */
package app.ui;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap, DecodeMetadata metadata, DecodeRequest request);
}
