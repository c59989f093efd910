package hk.com.cyroren.link.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A slider that must be dragged by its thumb to the far end. Letting go past 90% reports done,
 * anywhere else reports cancelled; either way it springs back to the start.
 */
public class SlideToUnlock extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private static final int UNLOCK_PROGRESS = 90;

    public interface OnSlideToUnlockEventListener {
        void onSlideToUnlockCanceled();

        void onSlideToUnlockDone();

        /**
         * true when a drag starts, false when it ends.
         */
        void onSliding(boolean isSliding);
    }

    private OnSlideToUnlockEventListener externalListener;

    public SlideToUnlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setExternalListener(OnSlideToUnlockEventListener externalListener) {
        this.externalListener = externalListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag has to start on the thumb; a tap elsewhere on the track does not move it.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() > getPaddingLeft() + getThumb().getBounds().right) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (externalListener != null) {
            externalListener.onSliding(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        boolean isDone = getProgress() >= UNLOCK_PROGRESS;
        setProgress(0);
        if (externalListener != null) {
            externalListener.onSliding(false);
            if (isDone) {
                externalListener.onSlideToUnlockDone();
            } else {
                externalListener.onSlideToUnlockCanceled();
            }
        }
    }
}
