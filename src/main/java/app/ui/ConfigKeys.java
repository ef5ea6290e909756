/*
 * Holds the RECONNECT key string so every use shares one constant.
 */
package app.ui;

/**
 * Preference keys that are named by a constant rather than written in place.
 */
public class ConfigKeys {
	public static final String RECONNECT = "reconnect";
}
