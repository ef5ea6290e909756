/*
 * Static methods, one per VideoRendererEventListener callback, each taking the listener as its
 * first argument followed by that callback's parameters. Every method body is empty: none reads
 * its arguments or changes any state. Calling any of them with any values, including null,
 * therefore has no effect. A listener routed to these methods ignores enable, disable, decoder
 * setup, format, dropped frame, size and first-frame events.
 */
package app.ui;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public final class VideoListenerDefaults {
  /**
   * Ignores the decoder counters passed when video is enabled.
   */
  public static void $default$onVideoEnabled(
      final VideoRendererEventListener $this,
      final DecoderCounters counters) {
  }

  public static void $default$onVideoDecoderInitialized(
      final VideoRendererEventListener $this,
      final String decoderName,
      final long initializedTimestampMs,
      final long initializationDurationMs) {
  }

  public static void $default$onVideoInputFormatChanged(
      final VideoRendererEventListener $this,
      final Format format) {
  }

  /**
   * Dropped-frame count and elapsed time are accepted but not recorded.
   */
  public static void $default$onDroppedFrames(
      final VideoRendererEventListener $this,
      final int count,
      final long elapsedMs) {
  }

  /**
   * Width, height, rotation and pixel ratio are all discarded without being stored.
   */
  public static void $default$onVideoSizeChanged(
      final VideoRendererEventListener $this,
      final int width,
      final int height,
      final int unappliedRotationDegrees,
      final float pixelWidthHeightRatio) {
  }

  /**
   * The surface of the first rendered frame is not used.
   */
  public static void $default$onRenderedFirstFrame(
      final VideoRendererEventListener $this,
      final Surface surface) {
  }

  public static void $default$onVideoDisabled(
      final VideoRendererEventListener $this,
      final DecoderCounters counters) {
  }
}
