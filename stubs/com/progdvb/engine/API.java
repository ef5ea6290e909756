/*
 * Stand-in for com.progdvb.engine.API, the Java face of a native decoder engine that no registry
 * serves. A decoder engine is a renderer: this plain stand-in opens and closes sessions as it is
 * asked and decodes nothing, so the surface, decoder, volume, audio and subtitle settings that it
 * is given change nothing; it holds no licence or device state. Only what the program calls.
 */
package com.progdvb.engine;

import android.view.Surface;

public final class API {
    private static int sessionCount;
    private static String session;

    private API() {
    }

    /** Starts the engine once, with its options as comma-separated key=value pairs. */
    public static void ThInit(String options, boolean audioOnly) {
    }

    /**
     * Opens a stream and returns its status: 1 when a session is open, -1 for an empty URL. headers
     * are the HTTP request headers, one "Name: value" line each.
     */
    public static int ThOpen(String url, String userAgent, String headers) {
        if (url == null || url.isEmpty()) {
            session = null;
            return -1;
        }
        session = "sid=" + (++sessionCount);
        return 1;
    }

    public static void ThStop() {
        session = null;
    }

    /** The open session's parameters as comma-separated key=value pairs; null while none is open. */
    public static String ThGetSession() {
        return session;
    }

    /** The engine's device and licence state as key=value pairs; the stand-in has none. */
    public static String ThGetAllState() {
        return null;
    }

    public static void ThSetSurface(Surface surface) {
    }

    public static void ThSetDecoder(int decoder) {
    }

    /** In percent, 0 to 100. */
    public static void ThSetVolume(int level) {
    }

    public static void ThSetAudio(int index) {
    }

    public static void ThRecordStop() {
    }

    /** Shows (on) or hides the subtitle layer with the given id. */
    public static void SetSubtitles(boolean on, int id, String name) {
    }
}
