/*
 * Feeds a view pager with one EventDetailImageFragment per image path, in list order. The page
 * count is the list size. FragmentStatePagerAdapter drops the state of pages that leave the window
 * and calls getItem again to rebuild them.
 */
package hk.com.cyroren.link.fragment.other.event_detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;

import java.util.ArrayList;

public class EventDetailAdapter extends FragmentStatePagerAdapter {
    /**
     * Stored and exposed through the getter and setter, but getItem does not pass it to the pages.
     */
    private CustomOnItemClickListener itemOnClick;
    private ArrayList<String> imagePathList;

    public EventDetailAdapter(FragmentManager fm, ArrayList<String> imagePathList) {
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
        // The adapter keeps the caller's list itself, not a copy, so later changes to that list
        // show up in getCount and getItem.
        this.imagePathList = imagePathList;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets an empty title and the path at its position. The position must be below
        // getCount.
        return (EventDetailImageFragment) EventDetailImageFragment.newInstance("", imagePathList.get(position));
    }

    @Override
    public int getCount() {
        return imagePathList.size();
    }
}
