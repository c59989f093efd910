// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry here
// serves. Written from its callers (MainActivity): only the members they use.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the window's content with a menu view behind it. The menu is INVISIBLE (still laid out, as
 * the library's behind view is) while closed; when open
 * it is VISIBLE and the content is shifted right, leaving behindOffset of it on screen. There is no
 * swipe gesture and no fade, so the touch mode, fade degree and sliding-enabled flag change nothing.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    private View menu;
    private View content;
    private int behindOffset;
    private boolean open;
    private OnOpenedListener onOpenedListener;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Moves the decor view's content child into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(open ? VISIBLE : INVISIBLE);
        addView(menu, 0);
    }

    public View getMenu() {
        return menu;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void showMenu() {
        if (open) {
            return;
        }
        open = true;
        ((MarginLayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
        menu.setVisibility(VISIBLE);
        if (content != null) {
            content.setTranslationX(Math.max(0, getWidth() - behindOffset));
        }
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    public boolean isMenuShowing() {
        return open;
    }

    public void toggle() {
        if (!open) {
            showMenu();
            return;
        }
        open = false;
        menu.setVisibility(INVISIBLE);
        if (content != null) {
            content.setTranslationX(0);
        }
    }
}
