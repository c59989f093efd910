/*
 * Fills a drop-down list with district names and highlights the row whose position equals index.
 * getView reuses a recycled row when one is given, and findView stores that row's TextView in the
 * shared areaName field. config then reads that field, so findView must always run first. Every
 * row-specific setting, meaning text, height, gravity and colour, is set on each bind because rows
 * are recycled. getItem returns null and getItemId returns 0 for every position, so callers read
 * districts through getDistrictsList.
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

import hk.com.cyroren.link.pojo.Districts;

import java.util.ArrayList;

public class DistrictAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<Districts> districtsList;
    private Context context;
    /**
     * -1 means no row is highlighted, since list positions start at 0. setIndex does not refresh
     * the list, so the new highlight appears only when rows are bound again.
     */
    private int index = -1;
    /**
     * Refers to the most recently bound row only. It is valid just between findView and config
     * within one getView call.
     */
    private TextView areaName;

    private int itemSelectColor;

    private int mainColor;

    /**
     * The raw list is taken unchecked. An element that is not a Districts fails only when its row
     * is bound.
     */
    public DistrictAdapter(Context context, ArrayList districtList) {
        this.districtsList = districtList;
        this.context = context;
        mainColor = context.getResources().getColor(R.color.drop_down_text_color);
        itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<Districts> getDistrictsList() {
        return districtsList;
    }

    public void setDistrictsList(ArrayList<Districts> districtsList) {
        this.districtsList = districtsList;
    }
    @Override
    public int getCount() {
        return districtsList.size();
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
        Districts districts = districtsList.get(position);
        areaName.setText(districts.getName());

        ViewGroup.LayoutParams layoutParams = areaName.getLayoutParams();
        // The height comes from a dimension resource and is reapplied on every bind, so a recycled
        // row never keeps a height set elsewhere.
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.drop_down_height);
        areaName.setLayoutParams(layoutParams);
        areaName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Both branches set a colour so that a recycled row that was once highlighted loses the
        // highlight colour.
        if (index == position) {
            areaName.setTextColor(itemSelectColor);
        } else {
            areaName.setTextColor(mainColor);
        }
    }

    private void findView(View view) {
        areaName = (TextView) view.findViewById(R.id.item_name);
    }
}
