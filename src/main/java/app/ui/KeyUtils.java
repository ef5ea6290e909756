package app.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class for generating bitmap keys and for working with [BitmapCache] keys.
 */
public final class KeyUtils {

  /**
   * Generates a cache key for a bitmap with the given size.
   */
  public static String buildKey(final String key, final ImageSource size) {
    // Key "cover" with a 200x100 size gives "cover_200x100".
    return new StringBuilder(key).append("_").append(size.getWidth()).append("x")
        .append(size.getHeight()).toString();
  }

  /**
   * A [Comparator] that compares cache keys by the part before the size suffix.
   *
   * It guarantees that if we have multiple bitmaps with the same key in the cache,
   * they will be next to each other when sorted.
   */
  public static Comparator<String> keyComparator() {
    return new Comparator<String>() {
      @Override
      public int compare(final String s1, final String s2) {
        // Cuts at the last underscore, so underscores inside the key are kept. A string with no
        // underscore makes substring throw.
        final String key1 = s1.substring(0, s1.lastIndexOf("_"));
        final String key2 = s2.substring(0, s2.lastIndexOf("_"));
        return key1.compareTo(key2);
      }
    };
  }

  /**
   * Removes all entries from the given [BitmapCache] whose keys start with the given [key].
   */
  public static void removeWithPrefix(final String key, final BitmapCache cache) {
    // Matches are collected first so removal does not happen while cache.keys() is being iterated.
    final List itemsToRemove = new ArrayList<String>();
    for (final String fullKey : cache.keys()) {
      // This is a plain prefix test, so "cover" also removes "cover2_10x10".
      if (fullKey.startsWith(key)) {
        itemsToRemove.add(fullKey);
      }
    }
    for (final String itemToRemove : (List<String>) itemsToRemove) {
      cache.remove(itemToRemove);
    }
  }

}
