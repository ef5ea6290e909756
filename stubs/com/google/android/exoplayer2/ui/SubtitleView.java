/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves. A media
 * player is a renderer: this plain stand-in takes the media source, moves through the player states
 * and reports them to the registered listeners, and decodes nothing. Only what the program calls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;

import java.util.Collections;
import java.util.List;

/** Draws the current cues' text, one line each, at the bottom of the view. */
public final class SubtitleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();

    public SubtitleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics()));
        paint.setShadowLayer(4, 0, 0, Color.BLACK);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues != null ? cues : Collections.<Cue>emptyList();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every cue gets one line of fixed 32sp white text, stacked up from the bottom edge, and
        // the cue's position, size and bitmap are ignored, unlike ExoPlayer, which places and
        // styles each cue.
        float y = getHeight() - paint.getFontSpacing() * cues.size();
        for (Cue cue : cues) {
            y += paint.getFontSpacing();
            if (cue.text != null) canvas.drawText(cue.text.toString(), getWidth() / 2f, y, paint);
        }
    }
}
