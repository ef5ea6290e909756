/*
 * Static shared map; lookup returns the stored value, or null if the key is absent.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;

public class LookupTable2 {
  public static final Map<String, String> table = new HashMap<>();

  public static String lookup(String key) {
    return table.get(key);
  }
}
