/*
 * Decodes a raw GIF resource into a Movie and redraws it continuously, choosing the frame from the
 * time elapsed since the first draw.
 */
package com.galletra.onecontrol.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource in a loop.
 */
public class PlayGifView extends View {

    private Movie mMovie;
    private long mMovieStart;

    public PlayGifView(Context context) {
        super(context);
        // Movie drawing needs a software layer; it does not render on a hardware-accelerated
        // canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setImageResource(int resId) {
        mMovie = Movie.decodeStream(getResources().openRawResource(resId));
        // Zero marks the start as unset, so the next draw restarts the loop.
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            // The view takes the GIF's own pixel size and ignores the parent's constraints.
            setMeasuredDimension(mMovie.width(), mMovie.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A GIF with no duration falls back to 1000 ms, so the modulo never divides by zero. For
        // example, 2500 ms elapsed with a 1200 ms GIF shows the frame at 100 ms.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        mMovie.draw(canvas, 0, 0);
        invalidate();
    }
}
