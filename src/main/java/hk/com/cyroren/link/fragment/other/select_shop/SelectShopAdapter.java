/*
 * Binds a list of shop centres to drop-down rows, showing each centre's name, a dot marker when
 * the centre holds more than one shop, and a highlight colour on the row whose position equals the
 * stored index. getView inflates a row or reuses one, and findView points the two view fields at
 * that row's children. config then fills those fields, so findView must run first for every row.
 */
package hk.com.cyroren.link.fragment.other.select_shop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.pojo.ShopShopCentre;
import hk.com.cyroren.link.utils.GeneralUtils;

import java.util.ArrayList;

public class SelectShopAdapter extends BaseAdapter {
    private ArrayList<ShopShopCentre> shopShopCentreList;
    private Context context;
    private int mainColor;
    private int itemSelectColor;
    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted until
     * setIndex is called.
     */
    private int index = -1;
    private final LayoutInflater inflater;

    /**
     * These point at the children of whichever row was bound last, and are reassigned on every
     * getView call instead of being kept per row.
     */
    private TextView itemName;
    private View dotIv;

    public SelectShopAdapter(Context context,
                             ArrayList shopShopCentreList) {
        this.shopShopCentreList = shopShopCentreList;
        this.context = context;
        // Both colours are read once here and reused for every row.
        mainColor = context.getResources().getColor(R.color.main_color);
        itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<ShopShopCentre> getShopShopCentreList() {
        return shopShopCentreList;
    }

    /**
     * Replaces the list without refreshing the view; the caller must call notifyDataSetChanged
     * afterwards, as the fragment does.
     */
    public void setShopShopCentreList(ArrayList<ShopShopCentre> shopShopCentreList) {
        this.shopShopCentreList = shopShopCentreList;
    }


    @Override
    public int getCount() {
        // The list must be non-null; the fragment starts the adapter with an empty list.
        return shopShopCentreList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = inflater.inflate(R.layout.listview_drop_down_item, parent, false);
        } else {
            v = convertView;
        }
        findView(v);
        config(v, position);
        return v;
    }

    private void config(View view, int position) {
        itemName.setText(shopShopCentreList.get(position).getName());
        itemName.setPadding(GeneralUtils.convertDipToPixels(13), GeneralUtils.convertDipToPixels(8),
                GeneralUtils.convertDipToPixels(8), GeneralUtils.convertDipToPixels(8));

        // INVISIBLE rather than GONE keeps the dot's space in the row whether or not it is shown.
        if(shopShopCentreList.get(position).isMultiShop()){
            dotIv.setVisibility(View.VISIBLE);
        }else{
            dotIv.setVisibility(View.INVISIBLE);
        }
        itemName.setGravity(Gravity.LEFT);
        itemName.setTextColor(position == index ? itemSelectColor : mainColor);
    }

    private void findView(View view) {
        itemName = (TextView) view.findViewById(R.id.item_name);
        dotIv= view.findViewById(R.id.dot_icon);
    }
}
