package app.ui;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Cache of {@link android.graphics.Bitmap} objects by string key.
 */
public interface BitmapCache {

	/** Returns the bitmap cached under the key. */
	public Bitmap get(String key);

	/** Puts a bitmap into the cache under the key. */
	public boolean put(String key, Bitmap bitmap);

	/** Removes the entry for the key. */
	public Bitmap remove(String key);

	/** Clears the cache. */
	public void clear();

	/** Returns all keys of the cache. */
	public Collection<String> keys();
}
