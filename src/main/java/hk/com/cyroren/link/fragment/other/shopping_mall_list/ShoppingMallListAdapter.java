/*
 * Fills a drop-down list with plain shopping mall names. getView reuses a recycled row when one is
 * given, findView stores the row's TextView in the shared areaName field, and config then styles
 * that TextView. So findView must always run before config. Every row gets the same padding, left
 * gravity and main colour, set again on each bind because rows are recycled. getItem returns null
 * and getItemId returns 0 for every position, so callers read names through
 * getShoppingMallStringList.
 */
package hk.com.cyroren.link.fragment.other.shopping_mall_list;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.utils.GeneralUtils;

import java.util.ArrayList;

public class ShoppingMallListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<String> shoppingMallStringList;
    private Context context;
    private int index = -1;
    /**
     * Refers to the most recently bound row only. It is valid just between findView and config
     * within one getView call.
     */
    private TextView areaName;

    private int itemSelectColor;

    private int mainColor;

    /**
     * The raw list is taken unchecked. An element that is not a String fails only when its row is
     * bound.
     */
    public ShoppingMallListAdapter(Context context, ArrayList shoppingMallStringList) {
        this.shoppingMallStringList = shoppingMallStringList;
        this.context = context;
        mainColor = context.getResources().getColor(R.color.main_color);
        itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stored for callers to read back. Setting it does not refresh the list.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<String> getShoppingMallStringList() {
        return shoppingMallStringList;
    }

    public void setShoppingMallStringList(ArrayList<String> shoppingMallStringList) {
        this.shoppingMallStringList = shoppingMallStringList;
    }

    @Override
    public int getCount() {
        return shoppingMallStringList.size();
    }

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
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.listview_drop_down_item, viewGroup, false);
        } else {
            v = convertView;
        }
        findView(v);
        config(v, position);
        return v;
    }

    private void config(View view, int position) {
        areaName.setText(shoppingMallStringList.get(position));
        // Converts the padding from dp to pixels: 13 dp on the left and 8 dp on the other three
        // sides. It is reapplied so recycled rows match new ones.
        areaName.setPadding(GeneralUtils.convertDipToPixels(13),GeneralUtils.convertDipToPixels(8),GeneralUtils.convertDipToPixels(8),GeneralUtils.convertDipToPixels(8));

        areaName.setGravity(Gravity.LEFT);
        // The colour is the same for every row, whatever index holds.
        areaName.setTextColor(mainColor);
    }

    private void findView(View view) {
        areaName = (TextView) view.findViewById(R.id.item_name);
    }
}
