/*
 * Builds one pager page per car park, showing the car park name, a place name and the free-space
 * count. instantiateItem inflates a page, fills its three text views, adds the page to the
 * container and returns the view itself as the page key. isViewFromObject compares against that
 * key and destroyItem removes it. Tapping a page passes its car park to the listener held when the
 * tap happens.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.pojo.ShopCentre;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;

public class MainPageCarParkAdapter extends PagerAdapter {
    private LayoutInflater mLayoutInflater;
    private ArrayList<CarPark> carParkList;
    private MainPageListener mainListener;
    
    public ArrayList<CarPark> getCarParkList() {
        return carParkList;
    }

    public void setCarParkList(ArrayList<CarPark> carParkList) {
        this.carParkList = carParkList;
    }

    public MainPageCarParkAdapter(LayoutInflater mLayoutInflater, ArrayList<CarPark> carParkList) {
        this.mLayoutInflater = mLayoutInflater;
        this.carParkList = carParkList;
    }

    @Override
    public int getCount() {
        return carParkList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view returned by instantiateItem, so identity is enough.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final CarPark carPark = carParkList.get(position);
        
        // Inflated with no parent; the view joins the container through addView below.
        View mDetailView = mLayoutInflater.inflate(R.layout.general_main_car_park_detail, null);
        
        TextView carParkTv = (TextView) mDetailView.findViewById(R.id.car_park_name);
        TextView mallNameTv = (TextView) mDetailView.findViewById(R.id.mall_name);
        TextView carParkCountTv = (TextView) mDetailView.findViewById(R.id.car_park_count);
        carParkTv.setText(carPark.getName());
        
        
        // The second line prefers the shop centre name and falls back to the district name.
        ShopCentre mall = carPark.getShopCentre();
        if(mall != null) {
            mallNameTv.setText(mall.getName());
        } else {
            if(carPark.getDistricts() != null) {
                mallNameTv.setText(carPark.getDistricts().getName());
            }
        }
        
        // Runs when the second line is still empty, for example with no shop centre and no
        // district; the car park line is then cleared and its name moves to the second line.
        if(TextUtils.isEmpty(mallNameTv.getText().toString())) {
            if(carPark.getDistricts() != null) {
                carParkTv.setText(carPark.getName());
                mallNameTv.setText(carPark.getDistricts().getName());
            } else {
                carParkTv.setText("");
                mallNameTv.setText(carPark.getName());
            }
            
        }
        
        String count = "";
        // Below zero, a fixed string resource is shown in place of the number; 0 and above show
        // the number itself, so 12 becomes "12".
        if(carPark.getTbCarParkFacility().getAvailableCarparkspce()< 0) {
            count = container.getResources().getString(R.string.negative_carpark_space);
        } else {
            count = carPark.getTbCarParkFacility().getAvailableCarparkspce()+"";
        }
        carParkCountTv.setText(count);
        
        container.addView(mDetailView);
        
        View.OnClickListener mOnClickListenr = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLogger.d(MainPageCarParkAdapter.class.getSimpleName(), carPark.getName());
                // mainListener is read at click time, so a listener set after the pages were built
                // still gets the click.
                if(mainListener != null) {
                    DebugLogger.d("EventUtils", carPark.getName() + " call mainListener");
                    DebugLogger.d(MainPageCarParkAdapter.class.getSimpleName(), carPark.getName() + " call mainListener");
                    mainListener.moveToCarParkOnMap(carPark);
                }
            }
        };
        mDetailView.setOnClickListener(mOnClickListenr);
        return mDetailView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem added, so it can be removed directly.
        container.removeView((View) object);
    }
    
    public MainPageListener getMainListener() {
        return mainListener;
    }

    public void setMainListener(MainPageListener mainListener) {
        this.mainListener = mainListener;
    }
       
}
