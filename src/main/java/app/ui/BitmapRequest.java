/*
 * Holds everything needed to load one bitmap: key, URL, source, transform, listener and decode
 * settings. The constructor reads the metadata, tag, cacheable flag and decode options from an
 * ImageRequest, and the fields are fixed after that. The options are copied into a new
 * BitmapFactory.Options, so later reassignment of fields on the ImageRequest's options does not
 * change this request.
 */
package app.ui;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;

public class BitmapRequest {

	public final String key;
	public final String url;
	public final ImageSource source;
	public final ExifInfo metadata;
	public final ImageTransform transform;

	public final RequestListener listener;
	public final Object tag;
	public final BitmapFactory.Options options;
	public final boolean cacheable;

	public BitmapRequest(String key, String url, String id, ImageSource source, ImageTransform transform,
			RequestListener listener, ImageRequest request) {
		this.key = key;
		this.url = url;

		this.source = source;
		this.metadata = request.getMetadata();
		this.transform = transform;

		this.listener = listener;
		this.tag = request.getTag();
		this.cacheable = request.isCacheable();

		// A fresh Options object gives this request its own settings, but copyOptions assigns
		// references, so inTempStorage and inBitmap still point at the same array and bitmap as
		// the source.
		this.options = new BitmapFactory.Options();
		copyOptions(request.getOptions(), options);
	}

	/**
	 * Is image cacheable.
	 */
	public boolean isCacheable() {
		return cacheable;
	}

	/**
	 * Gets request key.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Source of the contents of this image.
	 */
	public ImageSource getSource() {
		return source;
	}

	public String getUrl() {
		return url;
	}

	public ExifInfo getMetadata() {
		return metadata;
	}

	public ImageTransform getTransform() {
		return transform;
	}

	/**
	 * Listener for the status of the request.
	 */
	public RequestListener getListener() {
		return listener;
	}

	public Object getTag() {
		return tag;
	}

	public BitmapFactory.Options getOptions() {
		return options;
	}

	/**
	 * Copies each input field the method lists, one assignment at a time. Fields added in API 10
	 * and API 11 are copied only on devices that have them.
	 */
	public final void copyOptions(BitmapFactory.Options source, BitmapFactory.Options dest) {
		dest.inDensity = source.inDensity;
		dest.inDither = source.inDither;
		dest.inInputShareable = source.inInputShareable;
		dest.inJustDecodeBounds = source.inJustDecodeBounds;
		dest.inPreferredConfig = source.inPreferredConfig;
		dest.inPurgeable = source.inPurgeable;
		dest.inSampleSize = source.inSampleSize;
		dest.inScaled = source.inScaled;
		dest.inScreenDensity = source.inScreenDensity;
		dest.inTargetDensity = source.inTargetDensity;
		dest.inTempStorage = source.inTempStorage;

		// inPreferQualityOverSpeed exists only from API 10, so its copy sits in a separate method
		// that runs only on API 10 or higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			copyOptionsApi10(source, dest);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			copyOptionsApi11(source, dest);
		}
	}

	/**
	 * TargetApi marks this method as API 10 only, and copyOptions calls it only after its version
	 * check.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public final void copyOptionsApi10(BitmapFactory.Options source, BitmapFactory.Options dest) {
		dest.inPreferQualityOverSpeed = source.inPreferQualityOverSpeed;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void copyOptionsApi11(BitmapFactory.Options source, BitmapFactory.Options dest) {
		dest.inBitmap = source.inBitmap;
		dest.inMutable = source.inMutable;
	}
}
