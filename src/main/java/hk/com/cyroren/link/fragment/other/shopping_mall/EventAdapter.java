/*
 * Feeds a ViewPager one page per image path by building an EventFragment for each position.
 * getItem hands the fragment its image path, the zoom-icon flag and its position, and attaches a
 * click listener that reports that position to itemOnClick. getCount is the list size, so the
 * pager asks only for positions below it.
 */
package hk.com.cyroren.link.fragment.other.shopping_mall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;

import java.util.ArrayList;

public class EventAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the caller's list itself rather than a copy, so getCount follows changes the caller
     * makes to that list.
     */
    private ArrayList<String> imagePathList;
    private boolean isShowZoomIcon = false;
    private CustomOnItemClickListener itemOnClick;
    private CustomOnItemClickListener itemExtendOnClick;

    public EventAdapter(FragmentManager fm, ArrayList<String> imagePathList) {
        super(fm);
        this.imagePathList = imagePathList;
    }

    public ArrayList<String> getImagePathList() {
        return imagePathList;
    }

    public CustomOnItemClickListener getItemOnClick() {
        return itemOnClick;
    }

    public void setItemOnClick(CustomOnItemClickListener itemOnClick) {
        this.itemOnClick = itemOnClick;
    }

    public void setImagePathList(ArrayList<String> imagePathList) {
        this.imagePathList = new ArrayList<>();
        this.imagePathList = imagePathList;
    }

    public CustomOnItemClickListener getItemExtendOnClick() {
        return itemExtendOnClick;
    }

    public void setItemExtendOnClick(CustomOnItemClickListener itemExtendOnClick) {
        this.itemExtendOnClick = itemExtendOnClick;
    }

    @Override
    public Fragment getItem(int position) {
        final int finalPosition = position;
        // For any position below the list size, the modulo leaves it unchanged. Example: position
        // 2 of 5 paths reads index 2.
        EventFragment fragment = (EventFragment) EventFragment.newInstance("", imagePathList.get(position % imagePathList.size()));
        // The flag is copied into the fragment here, so changing it later affects only fragments
        // built after the change.
        fragment.setIsShowZoomIcon(isShowZoomIcon);
        fragment.setPosition(position);
        fragment.setImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemOnClick != null) {
                    // itemOnClick is read when the click happens, not when the fragment is built,
                    // so a listener set after getItem still receives clicks.
                    itemOnClick.onItemClick(finalPosition);
                }
            }
        });
        return fragment;
    }

    @Override
    public int getCount() {
        return imagePathList.size();
    }

    public boolean isShowZoomIcon() {
        return isShowZoomIcon;
    }

    public void setIsShowZoomIcon(boolean isShowZoomIcon) {
        this.isShowZoomIcon = isShowZoomIcon;
    }
}
