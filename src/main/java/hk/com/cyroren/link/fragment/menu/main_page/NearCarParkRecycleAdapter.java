/*
 * Supplies the main page's list of nearby car parks to the shared BaseRecyclerAdapter, one card
 * per car park plus an optional "more" footer and no header. It keeps its own carParkList
 * alongside the base adapter's arrayList and changes both in every add, remove and replace, so
 * each list index means the same car park in both. Binding fills in the name, mall or district,
 * availability and a background picked by the car park's colour. A tap asks MainPageListener to
 * move the map to that car park.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.pojo.ShopCentre;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.StringUtils;
import hk.com.cyroren.link.view.recycle_view.AddItemDoneInterface;
import hk.com.cyroren.link.view.recycle_view.BaseRecyclerAdapter;

import java.util.ArrayList;

public class NearCarParkRecycleAdapter extends BaseRecyclerAdapter {

    /**
     * Null until one of the setCarParkList overloads runs, and binding, add and remove all read
     * it, so a list must be set before the adapter is shown.
     */
    private ArrayList<CarPark> carParkList;
    private MainPageListener mainPageListener;
    private View.OnClickListener moreOnClick;
    public View footerTv;
    private boolean showFooter = false;

    public static int viewWidth = 0;

    public NearCarParkRecycleAdapter(Context context, AddItemDoneInterface addItemDoneInterface, ArrayList arrayList) {
        super(context, addItemDoneInterface, arrayList);
        viewWidth = (int) (GeneralUtils.getScreenWidth(context) * TheLinkConstant.MAIN_PAGE_VIEW_RATIO);
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public MainPageListener getMainPageListener() {
        return mainPageListener;
    }

    public void setMainPageListener(MainPageListener mainPageListener) {
        this.mainPageListener = mainPageListener;
    }

    public void setNeedMoreFooterView(View.OnClickListener moreOnClick) {
        this.moreOnClick = moreOnClick;
    }

    public ArrayList<CarPark> getCarParkList() {
        return carParkList;
    }

    /**
     * Also swaps the base adapter's completion callback, so the next animated fill reports to the
     * new interface.
     */
    public void setCarParkList(ArrayList<CarPark> arrayList, AddItemDoneInterface addItemDoneInterface) {
        setListForAnimation(arrayList);
        this.carParkList = arrayList;
        this.addItemDoneInterface = addItemDoneInterface;
    }

    public void setCarParkList(ArrayList<CarPark> carParkList) {
        setListForAnimation(carParkList);
        this.carParkList = carParkList;
    }

    /**
     * Appends to the base list through addAll and to carParkList directly, keeping the two lists
     * the same length.
     */
    public void addCarParkList(ArrayList<CarPark> carParkList) {
        addAll(carParkList);
        this.carParkList.addAll(carParkList);
    }

    @Override
    public synchronized void remove(int position) {
        DebugLogger.i(getClass().getSimpleName(),"near car park remove arrayList:" + arrayList.size());
        DebugLogger.i(getClass().getSimpleName(),"near car park remove carParkList:" + carParkList.size());
        // The adapter position is one more than the list index. For example, removing list index 0
        // notifies adapter position 1.
        notifyItemRemoved(position + 1);
        arrayList.remove(position);
        carParkList.remove(position);
    }

    public synchronized void add(CarPark car, int position) {
        DebugLogger.i(getClass().getSimpleName(),"near car park add arrayList:" + arrayList.size());
        DebugLogger.i(getClass().getSimpleName(),"near car park add carParkList:" + carParkList.size());
        // As in remove, list index n is announced as adapter position n + 1 before both lists
        // receive the car park.
        notifyItemInserted(position + 1);
        arrayList.add(position,car);
        carParkList.add(position, car);
    }

    public void setFooterViewVisibleState(int isVisible) {
        if (footerTv != null) {
            if (isVisible == View.VISIBLE) {
                showFooter = true;
                footerTv.setVisibility(View.VISIBLE);
            } else if (isVisible == View.GONE) {
                showFooter = false;
                footerTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolders(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.general_near_car_park_detail, parent, false);
        return new ItemView(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolders(ViewGroup parent) {
        DebugLogger.i(getClass().getSimpleName(),"near car park onCreateFooterViewHolders:" + arrayList.size());
        footerTv = LayoutInflater.from(context).inflate(R.layout.general_near_car_park_more, parent, false);
        // The footer's starting visibility follows showFooter at creation time. Later changes go
        // through setFooterViewVisibleState.
        if (showFooter) {
            footerTv.setVisibility(View.VISIBLE);
        } else {
            footerTv.setVisibility(View.GONE);
        }
        // The listener is read only here, so setNeedMoreFooterView must be called before the
        // footer is created for taps to work.
        footerTv.setOnClickListener(moreOnClick);
        return new RecyclerView.ViewHolder(footerTv){
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolders(ViewGroup parent) {
        // This list has no header view.
        return null;
    }

    @Override
    public void onBindRecyclerViewHolder(final RecyclerView.ViewHolder holder, int position, int itemPosition) {
        // Holders are never recycled, so each background, colour filter and text set below stays
        // with its own row and is not reused by another car park.
        holder.setIsRecyclable(false);
        if (holder instanceof ItemView && itemPosition < carParkList.size()) {
            final ItemView itemViewHolder = (ItemView) holder;
            final CarPark carPark = carParkList.get(itemPosition);
            itemViewHolder.carParkNameTv.setText(carPark.getName());
            ShopCentre shopCentre = carPark.getShopCentre();
            // The second line prefers the shop centre's name and falls back to the district's name
            // only when there is no shop centre.
            if (shopCentre != null) {
                itemViewHolder.mallNameTv.setText(shopCentre.getName());
            } else if (carPark.getDistricts() != null) {
                itemViewHolder.mallNameTv.setText(carPark.getDistricts().getName());
            }
            // Fall back to the district, or to the car park name alone, when no mall name is shown
            if (TextUtils.isEmpty(itemViewHolder.mallNameTv.getText().toString())) {
                if (carPark.getDistricts() != null) {
                    itemViewHolder.carParkNameTv.setText(carPark.getName());
                    itemViewHolder.mallNameTv.setText(carPark.getDistricts().getName());
                } else {
                    itemViewHolder.carParkNameTv.setText("");
                    itemViewHolder.mallNameTv.setText(carPark.getName());
                }
            }
            // The colour id stored on the car park picks the card style: dark gives the solid
            // purple button with the dark icon tint, and light gives the half-alpha button with
            // the light tint. Any other value leaves the layout's own background and tint.
            if (carPark.getNearCarParkListColor() == R.color.main_near_carpark_dark_bg) {
                ImageUtils.setViewBackground(itemViewHolder.itemLayout, context.getResources().getDrawable(R.drawable.general_purple_btn));
                // SRC_IN recolours only the icon's opaque pixels with the chosen colour and keeps
                // its shape.
                itemViewHolder.bgPImageView.setColorFilter(context.getResources().getColor(R.color.main_near_carpark_dark_bg_p_textcolor), PorterDuff.Mode.SRC_IN);
            } else if (carPark.getNearCarParkListColor() == R.color.main_near_carpark_light_bg) {
                ImageUtils.setViewBackground(itemViewHolder.itemLayout, context.getResources().getDrawable(R.drawable.general_half_alpha_purple_btn));
                itemViewHolder.bgPImageView.setColorFilter(context.getResources().getColor(R.color.main_near_carpark_light_bg_p_textcolor), PorterDuff.Mode.SRC_IN);
            }
            // The facility record is read with no null check, so every car park put in this list
            // must carry one.
            itemViewHolder.carParkCountTv.setText(StringUtils.getFormattedAvailableCarParksWithZero(context,carPark.getTbCarParkFacility().getAvailableCarparkspce()));
            itemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the tap do nothing.
                    if(mainPageListener != null) {
                        mainPageListener.moveToCarParkOnMap(carPark);
                    }
                }
            });
        }
    }

    public static class ItemView extends RecyclerView.ViewHolder {

        public TextView carParkNameTv;
        public TextView mallNameTv;
        public TextView carParkCountTv;
        public View itemLayout;
        public ImageView bgPImageView;

        public ItemView(View view) {
            super(view);
            carParkNameTv = (TextView) view.findViewById(R.id.car_park_name);
            mallNameTv = (TextView) view.findViewById(R.id.mall_name);
            carParkCountTv = (TextView) view.findViewById(R.id.car_park_count);
            itemLayout = view.findViewById(R.id.item_layout);
            bgPImageView = (ImageView) view.findViewById(R.id.item_bg_p_imageview);
            // The card width comes from the static viewWidth, which is set by the most recently
            // constructed NearCarParkRecycleAdapter.
            ImageUtils.setViewWidthAndHeight(view, viewWidth, -1);
        }
    }
}
