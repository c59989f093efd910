/*
 * Plays the raw loading GIF with Movie, fitted into the view and centred on a white background.
 * The GIF is decoded once at construction and its size cached; each onDraw picks the frame from
 * the time elapsed since the first draw and calls invalidate, so it animates continuously.
 */
package hk.com.cyroren.link.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cyroren.R;

import java.io.IOException;
import java.io.InputStream;

public class ProgressGifView extends View {

    private Movie movie;
    private long movieStart;

    private InputStream gifStream = null;

    private int sourceWidth = 0;
    private int sourceHeight = 0;

    public ProgressGifView(Context context) {
        super(context);
        init(context);
    }

    public ProgressGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ProgressGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // Disable hardware acceleration for this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.gifStream = context.getResources().openRawResource(R.raw.loading);
        this.movie = Movie.decodeStream(this.gifStream);
        try {
            this.gifStream.close();
        } catch (IOException e) {
            // Nothing more to release.
        }

        this.sourceWidth = movie.width();
        this.sourceHeight = movie.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);

        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) { // first time
            movieStart = now;
        }
        int dur = movie.duration() - 1;
        // Elapsed time modulo the duration loops the animation, e.g. 2350 ms into a 1000 ms GIF
        // gives frame time 350; the clamps keep it within 0 to duration - 1.
        int relTime = (int) (now - movieStart) % movie.duration();
        if (relTime > dur) {
            relTime = dur;
        } else if (relTime < 0) {
            relTime = 0;
        }
        movie.setTime(relTime);
        float movieScale = 1f;

        // The fit scale is the smaller ratio, e.g. a 100×100 GIF in a 300×600 view gives 3, so it
        // fills the width.
        if ((this.sourceWidth != 0) & (this.sourceHeight != 0)) {
            float widthRatio = (float) getWidth() / this.sourceWidth;
            float heightRatio = (float) getHeight() / this.sourceHeight;
            if (widthRatio < heightRatio) {
                movieScale = widthRatio;
            } else {
                movieScale = heightRatio;
            }
        }
        // Offsets are divided by the scale because canvas.scale below multiplies them: (600 - 300)
        // / 2 / 3 = 50 source units, i.e. 150 px down.
        int xOffset = (int) ((getWidth() - this.sourceWidth * movieScale) / 2 / movieScale);
        int yOffset = (int) ((getHeight() - this.sourceHeight * movieScale) / 2 / movieScale);
        canvas.scale(movieScale, movieScale);
        movie.draw(canvas, xOffset, yOffset);
        invalidate();
    }

}
