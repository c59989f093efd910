/*
 * Shows up to two nearby car parks side by side on one pager page. Each panel shows the remaining
 * space count, the car park name and the mall name, and a tap on a panel is passed to the
 * listener's moveToCarParkOnMap. The list and the listener are set on the instance after it is
 * built, and onCreateView then inflates the root layout. It calls findView before config, because
 * config fills the two panel views that findView stores.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.pojo.CarPark;

import java.util.ArrayList;

public class NearCarparkFragment extends Fragment {
    private boolean isFirstCreate = true;
    private View rightLayout;
    private View leftLayout;
    private int viewScreenWidth;
    private LayoutInflater mLayoutInflater;
    private LinearLayout carParkRootLayout;
    /**
     * Only the first two entries are ever shown; any later entries are ignored.
     */
    private ArrayList<CarPark> nearCarParkList;
    /**
     * Read at click time, so it may be set after the views exist; while it is null, taps do
     * nothing.
     */
    private MainPageListener mainPageListener;

    /**
     * Stores the list directly on the instance rather than in a Bundle of arguments.
     */
    public static NearCarparkFragment newInstance(ArrayList<CarPark> nearCarParkList) {
        NearCarparkFragment fragment = new NearCarparkFragment();
        fragment.setNearCarParkList(nearCarParkList);
        return fragment;
    }

    public ArrayList<CarPark> getNearCarParkList() {
        return nearCarParkList;
    }

    public void setNearCarParkList(ArrayList<CarPark> nearCarParkList) {
        this.nearCarParkList = nearCarParkList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.general_near_carpark_root, container, false);
        findView(v);
        config();
        return v;
    }

    /**
     * With two or more entries, entries 0 and 1 fill the left and right panels; with one, only the
     * left panel is filled and the right is hidden; with null or empty, both panels stay as
     * inflated.
     */
    private void config() {
        if (nearCarParkList != null) {
            if (nearCarParkList.size() > 1) {
                setItemData(nearCarParkList.get(0), leftLayout);
                setItemData(nearCarParkList.get(1), rightLayout);
            } else if (nearCarParkList.size() == 1) {
                setItemData(nearCarParkList.get(0), leftLayout);
                // INVISIBLE keeps the right panel's space, so a lone left panel stays at its usual
                // width and position.
                rightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setItemData(final CarPark carPark, View view) {
        TextView itemCount = (TextView) view.findViewById(R.id.remaining_parking_space_count);
        TextView itemCarParkName = (TextView) view.findViewById(R.id.car_park_name);
        TextView itemCarParkMallName = (TextView) view.findViewById(R.id.car_park_mall_name);

        // Appending "" turns the count into a String, since TextView.setText(int) would treat an
        // int as a string resource id.
        itemCount.setText(carPark.getTbCarParkFacility().getAvailableCarparkspce()+"");
        itemCarParkName.setText(carPark.getName());
        if (carPark.getShopCentre() != null) {
            itemCarParkMallName.setText(carPark.getShopCentre().getName());
        } else {
            // GONE removes the mall name row and its space when there is no shop centre.
            itemCarParkMallName.setVisibility(View.GONE);
        }
        // The final carPark is captured here, so each panel reports its own car park when tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainPageListener != null) {
                    mainPageListener.moveToCarParkOnMap(carPark);
                }
            }
        });
    }

    private void findView(View v) {
        leftLayout = v.findViewById(R.id.left_layout);
        rightLayout = v.findViewById(R.id.right_layout);
    }

    public void setMainPageListener(MainPageListener mainPageListener) {
        this.mainPageListener = mainPageListener;
    }
}
