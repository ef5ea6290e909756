/*
 * Hands out new empty maps: create and newHashMap give a HashMap, newLinkedHashMap one that
 * iterates in insertion order.
 */
package app.ui;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates Map instances.
 */
public class MapFactory {
  public static <K, V> Map<K, V> create() {
    return newHashMap();
  }

  public static <K, V> Map<K, V> newHashMap() {
    return new HashMap<>();
  }

  public static <K, V> Map<K, V> newLinkedHashMap() {
    return new LinkedHashMap<>();
  }
}
