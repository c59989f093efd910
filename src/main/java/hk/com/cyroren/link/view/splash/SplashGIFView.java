/*
 * Plays the raw splash GIF once inside a custom View, scaled to fit and centered on a white
 * background. The Movie is decoded once at construction. Each onDraw derives the frame time from
 * the uptime of the first draw, draws that frame, and requests another draw until the last frame,
 * after which it tells the listener.
 */
package hk.com.cyroren.link.view.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cyroren.R;

import hk.com.cyroren.link.utils.DebugLogger;

import java.io.IOException;
import java.io.InputStream;

public class SplashGIFView extends View {
    private Movie movie;
    private InputStream gifStream = null;
    private long movieStart;
    private SplashGIFViewListener mListener;
    private int sourceWidth = 0;
    private int sourceHeight = 0;

    public SplashGIFView(Context context) {
        super(context);
        init(context);
    }

    public SplashGIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplashGIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Read once per view; the finally block closes the stream even if decoding throws.
        gifStream = context.getResources().openRawResource(R.raw.splash);
        try {
            movie = Movie.decodeStream(gifStream);
        } finally {
            try {
                gifStream.close();
            } catch (IOException e) {
                DebugLogger.d(SplashGIFView.class.getSimpleName(), "close: " + e);
            }
        }

        sourceWidth = movie.width();
        sourceHeight = movie.height();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        super.onDraw(canvas);

        long now = SystemClock.uptimeMillis();

        // Zero means not started, so the clock begins at the first draw, not at construction.
        if (movieStart == 0) {
            movieStart = now;
        }

        // Get relTime
        int duration = movie.duration() - 1;
        int relTime = (int)((now - movieStart));
        // Clamped so a late draw still lands on the last frame instead of past the end.
        if(relTime > duration) relTime = duration;
        DebugLogger.d(SplashGIFView.class.getSimpleName(), "relTime: \t\t" + relTime);

        // Update animation
        movie.setTime(relTime);

        float ratio = 1.0f;
        if (sourceWidth != 0 & sourceHeight != 0) {
            float ratioW = (float) getWidth() / (float)sourceWidth;
            float ratioH = (float) getHeight() / (float)sourceHeight;

            // The smaller ratio fits the whole movie inside the view.
            ratio = ratioW < ratioH ? ratioW : ratioH;
        }

        // Offsets are divided by ratio because they are drawn on the scaled canvas; a 540 x 540
        // movie in a 1080 x 1920 view gives ratio 2, dx 0 and dy 210, which is 420 px from the
        // top.
        int dx = (int) ((getWidth() - (sourceWidth * ratio)) / 2.0f / ratio);
        int dy = (int) ((getHeight() - (sourceHeight * ratio)) / 2.0f / ratio);

        // Draw animation
        canvas.scale(ratio, ratio);
        movie.draw(canvas, dx, dy);

        if (relTime < duration) {
            invalidate();
        } else {
            // Reached on every draw once the end is hit, so a later redraw calls onCompletion
            // again.
            if(mListener != null) {
                mListener.onCompletion();
            }
        }
    }

    public void setListener(SplashGIFViewListener listener) {
        this.mListener = listener;
    }
}
