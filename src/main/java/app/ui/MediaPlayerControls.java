package app.ui;

import android.util.Pair;
import android.view.SurfaceHolder;

import java.util.ArrayList;

/**
 * Playback contract for player implementations. A surface is supplied through setSurface or
 * updateSurface and detached through clearSurface.
 */
public interface MediaPlayerControls {
    void pause();

    void stop();

    void release();

    void resume();

    String getUrl();

    boolean isPlaying();

    void setVolume(float c);

    void setVolume(float r, float l);

    void updateSurface(SurfaceHolder surfaceHolder, int width, int height, int c);

    ArrayList<Pair<String, String>> getTrackInfo();

    void setSize(int w, int h);

    void play(long currentTrackingPosition, long totalMediaTime, int audio, String subs, String ratio, String url, String name);

    void setMedia(String filePath);

    void open(String filePath, Integer startPosition);
    void openAt(String filePath, Integer startPosition);

    void next();

    void previous();

    void setSurface(SurfaceHolder surfaceHolder);

    void clearSurface(SurfaceHolder surfaceHolder);

    String getTitle();
}
