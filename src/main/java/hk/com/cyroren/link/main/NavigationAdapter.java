/*
 * Builds the rows of a sliding navigation menu from a list of SlidingMenuItem, sizing them to fill
 * the screen height left below two headers. getView inflates a new row on each call, findView
 * stores that row's child views in adapter fields, and config then styles the row from those
 * fields, so the two must run in that order for the same row. The selected position, index,
 * decides each row's look. Row taps go to customOnItemClickListener, and the about, terms and
 * settings buttons on the setting row go to navigationInterface.
 */
package hk.com.cyroren.link.main;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.pojo.SlidingMenuItem;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.LoginUtils;
import hk.com.cyroren.link.view.TwoHalfOvalView;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    /**
     * The view fields below are overwritten by findView for each row built, so they refer only to
     * the most recently inflated row.
     */
    private View itemLayout;
    private TextView itemNameTv;
    private ImageView itemLineView;
    private ImageView itemIconIv;
    private TextView infoTv;
    private View infoLayout;
    /**
     * Position of the selected row, 0 until set; config styles rows before, after and at it
     * differently.
     */
    private int index;

    /**
     * Holds the list passed to the constructor, which is assigned rather than copied.
     */
    private ArrayList<SlidingMenuItem> slidingMenuItemList;
    private Context context;
    public int itemBgColor1;
    public int itemBgColor2;
    private int mainColor;
    private int itemClickedColor;
    private TwoHalfOvalView twoHalfOvalView;
    public CustomOnItemClickListener customOnItemClickListener;
    public NavigationInterface navigationInterface;
    private View itemAboutLayout,itemTermLayout,itemSettingLayout;
    private View settingLayout;
    private ImageView itemAboutIv;
    private ImageView itemTermIv;
    private ImageView itemSettingIv;
    /**
     * Both header heights are subtracted from the visible screen height before the rest is split
     * among the rows.
     */
    private int menuHeader1Height;
    private int menuHeader2Height;


    public int getIndex() {
        return index;
    }

    /**
     * Only stores the value; rows pick it up when they are next rebuilt.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public CustomOnItemClickListener getCustomOnItemClickListener() {
        return customOnItemClickListener;
    }

    public void setCustomOnItemClickListener(CustomOnItemClickListener customOnItemClickListener) {
        this.customOnItemClickListener = customOnItemClickListener;
    }

    public NavigationInterface getNavigationInterface() {
        return navigationInterface;
    }

    public void setNavigationInterface(NavigationInterface navigationInterface) {
        this.navigationInterface = navigationInterface;
    }

    /**
     * Colours are resolved once here. menuItemList is expected to contain only SlidingMenuItem
     * elements, since config reads them as that type.
     */
    public NavigationAdapter(Context context, ArrayList menuItemList,int menuHeader1Height, int menuHeader2Height) {
        slidingMenuItemList = menuItemList;
        this.context = context;
        itemBgColor1 = context.getResources().getColor(
                R.color.item_bg_1);
        itemBgColor2 = context.getResources().getColor(
                R.color.item_bg_2);
        mainColor = context.getResources().getColor(R.color.main_color);
        itemClickedColor = context.getResources().getColor(R.color.menu_item_clicked_color);
        this.menuHeader1Height = menuHeader1Height;
        this.menuHeader2Height = menuHeader2Height;
    }

    @Override
    public int getCount() {
        return slidingMenuItemList.size();
    }

    /**
     * Rows are addressed by position only; no item or id is exposed through the adapter.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // convertView is not reused; each call inflates a fresh row.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_navigation,
                viewGroup, false);

        // findView must run first so that config styles this row's views and not the previous
        // row's.
        findView(rowView);
        config(rowView, position);
       return rowView;
    }

    private void config(View rowView, final int position){
        SlidingMenuItem slidingMenuItem = slidingMenuItemList.get(position);

        // Rows alternate in stripes: even positions use itemBgColor1, odd ones itemBgColor2.
        if (position % 2 == 0) {
            itemLayout.setBackgroundColor(itemBgColor1);
        } else {
            itemLayout.setBackgroundColor(itemBgColor2);
        }
        // share the height left below the two menu headers evenly among the items
        itemLayout.getLayoutParams().height = ((GeneralUtils.getVisibleScreenHeight(context)-menuHeader1Height-menuHeader2Height)/slidingMenuItemList.size());
        Log.i(getClass().getSimpleName(), "index:" + index);
        itemNameTv.setText(context.getResources().getString(slidingMenuItem.getItemNameResId()));
        itemNameTv.setTextColor(mainColor);
        itemIconIv.setVisibility(View.GONE);
        // For example, with index 2, rows 0 and 1 get a clicked-colour line and rows 3 onward a
        // main-colour line. Row 2 hides its line and shows its icon tinted.
        if (position < index) {
            itemLineView.setBackgroundColor(itemClickedColor);
        } else if (position > index) {
            itemLineView.setBackgroundColor(mainColor);
        } else {
            itemNameTv.setTextColor(itemClickedColor);
            itemLineView.setVisibility(View.GONE);
            itemIconIv.setVisibility(View.VISIBLE);
            Drawable itemIconDrawable =  context.getResources().getDrawable(slidingMenuItem.getItemIconResId());
            itemIconDrawable.setColorFilter(itemClickedColor, PorterDuff.Mode.SRC_ATOP);
            itemIconIv.setImageDrawable(itemIconDrawable);
            twoHalfOvalView.setOvalOffSet(6);
        }

        // The login item's label switches to member details while LoginUtils.isLogin returns true.
        if(slidingMenuItem.getItemNameResId()==R.string.member_login){
            if(LoginUtils.isLogin(context)){
                itemNameTv.setText(R.string.member_details);
            }else{
                itemNameTv.setText(R.string.member_login);
            }
        }else if(slidingMenuItem.getItemNameResId()==R.string.setting){
            // The setting row takes the height left after the other rows, absorbing the rounding
            // remainder. With 700 px available and 6 rows, each row gets 116 and this one gets 700
            // - 116*5 = 120.
            int menuLastItemHeight =  GeneralUtils.getVisibleScreenHeight(context)-menuHeader1Height-menuHeader2Height-((GeneralUtils.getVisibleScreenHeight(context)-menuHeader1Height-menuHeader2Height)/slidingMenuItemList.size())*(slidingMenuItemList.size()-1);
            itemLayout.getLayoutParams().height = menuLastItemHeight;
            settingLayout.setVisibility(View.VISIBLE);
            itemNameTv.setVisibility(View.GONE);
            itemLayout.setBackgroundColor(context.getResources().getColor(R.color.main_color_half_alpha));

            // Each of the three buttons is an eighth of the screen width, e.g. 135 px on a 1080 px
            // screen.
            int w = GeneralUtils.getScreenWidth(context)/8;
            itemAboutLayout.getLayoutParams().width = w;
            itemTermLayout.getLayoutParams().width = w;
            itemSettingLayout.getLayoutParams().width = w;

        }else{
            // Every other row hides the setting buttons and shows its name.
            settingLayout.setVisibility(View.GONE);
            itemNameTv.setVisibility(View.VISIBLE);
        }

        // These listeners are attached on every row, although the buttons are visible only on the
        // setting row. Each call is skipped while navigationInterface is null.
        itemAboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(navigationInterface!=null){
                    navigationInterface.aboutOnClick();
                }
            }
        });
        itemTermLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(navigationInterface!=null){
                    navigationInterface.termOnClick();
                }
            }
        });
        itemSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(navigationInterface!=null){
                    navigationInterface.settingOnClick();
                }
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (customOnItemClickListener != null) {
                    customOnItemClickListener.onItemClick(position);
                    // index changes only when a listener is set, and only after that listener has
                    // run, so the listener still sees the old index through getIndex.
                    setIndex(position);

                }
            }
        });
    }

    /**
     * Shows only the image at index, tinted with mainColor, and hides all the others; an index
     * outside the list hides every image.
     */
    public void setBoundColor(ArrayList<ImageView> imageViewList, int index) {
        for(int i=0;i<imageViewList.size();i++) {
            if (i == index) {
                imageViewList.get(i).setColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
                imageViewList.get(i).setVisibility(View.VISIBLE);
            } else {
                imageViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the inflated row's child views and stores them in the shared fields used by config.
     */
    private void findView(View rowView) {
        itemLayout = rowView.findViewById(R.id.menu_layout);
        itemNameTv = (TextView) rowView.findViewById(R.id.item_name);
        itemLineView = (ImageView) rowView.findViewById(R.id.item_icon_line);
        itemIconIv = (ImageView) rowView.findViewById(R.id.item_icon);
        twoHalfOvalView = (TwoHalfOvalView) rowView.findViewById(R.id.item_two_half_oval);
        settingLayout = rowView.findViewById(R.id.setting_layout);
        itemAboutLayout = rowView.findViewById(R.id.item_about_layout);
        itemTermLayout = rowView.findViewById(R.id.item_term_layout);
        itemSettingLayout = rowView.findViewById(R.id.item_setting_layout);
        itemAboutIv = (ImageView) rowView.findViewById(R.id.item_about);
        itemTermIv = (ImageView) rowView.findViewById(R.id.item_term);
        itemSettingIv = (ImageView) rowView.findViewById(R.id.item_setting);

    }
}
