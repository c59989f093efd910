/*
 * Splits the nearby car park list into pages of two for a view pager. For each position, getItem
 * copies that page's pair into a new list and wraps it in a NearCarparkFragment. Each fragment
 * gets the same listener. The page count comes from the caller and is not derived from the list,
 * and a last page with an odd list size holds a single entry.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Random;

public class NearCarparkPagerAdapter extends FragmentStatePagerAdapter {

    private Random random = new Random();
    private ArrayList<CarPark> nearCarParkList;
    private int pagerCount;
    private MainPageListener mainPageListener;

    /**
     * pagerCount should be the list size divided by two, rounded up, so that getItem's indexes
     * stay within the list.
     */
    public NearCarparkPagerAdapter(FragmentManager fm, int pagerCount, ArrayList<CarPark> nearCarParkList,MainPageListener mainPageListener) {
        super(fm);
        this.pagerCount = pagerCount;
        this.nearCarParkList = nearCarParkList;
        this.mainPageListener=mainPageListener;
    }

    public ArrayList<CarPark> getNearCarParkList() {
        return nearCarParkList;
    }

    public void setNearCarParkList(ArrayList<CarPark> nearCarParkList) {
        this.nearCarParkList = nearCarParkList;
    }

    @Override
    public Fragment getItem(int position) {
        DebugLogger.i(this.getClass()
                .getSimpleName(),"nearCarParkList A:"+this.nearCarParkList.size());

        // each page shows two car parks
        int index=(position*2);
        // A fresh list per page, so each fragment holds only its own slice of the shared list.
        ArrayList<CarPark> nearCarParkList=new ArrayList<>();

        // Example: with five car parks and pagerCount 3, position 2 gives index 4, and the odd
        // size means only entry 4 is added; positions 0 and 1 take entries 0–1 and 2–3.
        if(position==(pagerCount-1)){
            if(this.nearCarParkList.size()%2==1){
                nearCarParkList.add(this.nearCarParkList.get(index));
            }else{
                nearCarParkList.add(this.nearCarParkList.get(index));
                nearCarParkList.add(this.nearCarParkList.get(index+1));
            }
        }else{
            nearCarParkList.add(this.nearCarParkList.get(index));
            nearCarParkList.add(this.nearCarParkList.get(index+1));
        }


        NearCarparkFragment fragment = NearCarparkFragment.newInstance(nearCarParkList);
        // Every page gets the same listener, so a tap on any page reaches the same handler.
        fragment.setMainPageListener(mainPageListener);
        return fragment;
    }

    @Override
    public int getCount() {
        return this.pagerCount;
    }
}
