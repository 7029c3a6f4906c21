/*
 * Draws a track's altitude profile as one stroked path. The x position is proportional to
 * cumulative distance, and the y position to altitude between the track's minimum and maximum.
 * onMeasure sizes the view from the number of altitude points. onDraw indexes list_alt and
 * list_distance together, so both lists of the Track must have the same length, and list_alt must
 * not be empty.
 */
package com.jalvonor.locusmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Collections;

/**
 * The altitude chart of a track: altitude against the cumulative distance. It is at least as wide
 * as the screen and gets 5 pixels a point, so a long track scrolls in its HorizontalScrollView.
 */
public class MyView extends View {
    Track track;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyView(Context context, Track track) {
        super(context);
        this.track = track;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 400 points need 2000 px, so on a 1080 px screen the view is 2000 px wide.
        // With 100 points it stays 1080 px wide.
        int width = Math.max(getResources().getDisplayMetrics().widthPixels, track.list_alt.size() * 5);
        // 150 dp converted to pixels; at density 2.0 that is 300 px.
        int height = (int) (150 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double alt_min = Collections.min(track.list_alt);
        // Kept at least 1 so that a flat track does not divide by zero. Such a track is drawn
        // along the bottom edge.
        double alt_range = Math.max(Collections.max(track.list_alt) - alt_min, 1);
        // The last cumulative distance is the full length of the track. It is clamped to 1 for a
        // track that never moves.
        double distance = Math.max(track.list_distance.get(track.list_distance.size() - 1), 1);
        Path path = new Path();
        for (int i = 0; i < track.list_alt.size(); i++) {
            float x = (float) (track.list_distance.get(i) / distance * getWidth());
            // Canvas y grows downward, so the lowest altitude maps to y = height and the highest
            // to y = 0.
            float y = (float) (getHeight() - (track.list_alt.get(i) - alt_min) / alt_range * getHeight());
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }
}
