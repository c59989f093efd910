/*
 * Supplies the rows of a drop-down list of car parks, one text row per entry in the held list.
 * getView reuses or inflates a row, findView stores that row's text view in a field, and config
 * then fills that field with the name, a fixed height, an alignment and a colour. The row whose
 * position equals index gets the selected colour, and every other row gets the unselected colour.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.pojo.CarPark;

import java.util.ArrayList;

/**
 * Adapter for dropdownlistview
 * 
 */
public class DropDownCarParkListAdapter extends BaseAdapter {

	/**
	 * layout inflator
	 */
    private final LayoutInflater inflater;
    /**
     * context
     */
    private Context context;
    
    
    /**
     * Alignment flags for each row's text; 0 means unset, and config then centres the text.
     */
    private int gravity;
    
    private int unselectColor;
    
    private int itemSelectColor;
    
    /**
     * Text view of the row being bound; findView sets it and config reads it, so for each row they
     * must run in that order.
     */
    private TextView itemName;
    
    private ArrayList<CarPark> carParkList;
    
    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted until
     * setIndex is called.
     */
    private int index = -1;
    
    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<CarPark> getCarParkList() {
        return carParkList;
    }

    public void setCarParkList(ArrayList<CarPark> carParkList) {
        this.carParkList = carParkList;
    }

    /**
     * Constructor
     * @param context context
     * @param carParkList car parks to show
     */
    public DropDownCarParkListAdapter(Context context, ArrayList carParkList) {
        this.carParkList = carParkList;
        this.context = context;
        // Both colours are read once here and reused on every bind.
        unselectColor = context.getResources().getColor(R.color.drop_down_text_color);
        itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Follows whichever list was last passed to the constructor or setCarParkList.
        return carParkList.size();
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
        // inflate xml if view is null
        if (convertView == null) {
            v = inflater.inflate(R.layout.listview_drop_down_item, parent, false);
        } else {
            v = convertView;
        }
        
        // findView must come first, since config writes through the field that findView has just
        // set.
        findView(v);
        config(v, position);
        return v;
    }

    /**
     * configue the view,
     * @param v view
     * @param position position of the car park
     */
    private void config(View v, int position) {
    	CarPark carPark = carParkList.get(position);
    	itemName.setText(carPark.getName());
    	ViewGroup.LayoutParams mParams = itemName.getLayoutParams();
    	
    	mParams.height = context.getResources().getDimensionPixelSize(R.dimen.drop_down_height);
    	itemName.setLayoutParams(mParams);
    	if(gravity != 0) {
    	    itemName.setGravity(gravity);
    	} else {
    	    itemName.setGravity(Gravity.CENTER);
    	}
    	
    	// Both branches set a colour, so a recycled row never keeps an old highlight; with index
    	// 2, row 2 gets itemSelectColor and rows 0, 1 and 3 get unselectColor.
    	if(index == position) {
    	    itemName.setTextColor(itemSelectColor);
    	} else {
    	    itemName.setTextColor(unselectColor);
    	}
    }
    
    /**
     * find view for drop down item
     * @param v view
     */
    private void findView(View v) {
    			itemName = (TextView) v.findViewById(R.id.item_name);
    }
}
