// Stand-in for the hollowsoft SlidingDrawer library, which no registry here serves.
// Written from its caller (EqueuingListFragment): only the members it uses.
package hollowsoft.slidingdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is the handle and whose second child is the content. A click
 * on the handle toggles the drawer; the content is VISIBLE only while open. Moves are not animated:
 * the scroll listener hears onScrollStarted and onScrollEnded around each change of state.
 */
public class SlidingDrawer extends LinearLayout {

    private boolean opened;
    private OnDrawerOpenListener onDrawerOpenListener;
    private OnDrawerCloseListener onDrawerCloseListener;
    private OnDrawerScrollListener onDrawerScrollListener;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                move(!opened);
            }
        });
        getChildAt(1).setVisibility(GONE);
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        onDrawerOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        onDrawerCloseListener = listener;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {
        onDrawerScrollListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        move(true);
    }

    public void close() {
        move(false);
    }

    public void animateOpen() {
        move(true);
    }

    private void move(boolean open) {
        if (opened == open) {
            return;
        }
        if (onDrawerScrollListener != null) {
            onDrawerScrollListener.onScrollStarted();
        }
        opened = open;
        getChildAt(1).setVisibility(open ? VISIBLE : GONE);
        if (onDrawerScrollListener != null) {
            onDrawerScrollListener.onScrollEnded();
        }
        if (open && onDrawerOpenListener != null) {
            onDrawerOpenListener.onDrawerOpened();
        } else if (!open && onDrawerCloseListener != null) {
            onDrawerCloseListener.onDrawerClosed();
        }
    }
}
