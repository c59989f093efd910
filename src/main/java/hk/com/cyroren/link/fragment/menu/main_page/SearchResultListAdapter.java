/*
 * Backs a list view of search results, with each row showing the result name on the left and a
 * district or shop centre label on the right. getView reuses convertView or inflates a row.
 * findView then stores that row's text views in adapter fields, and config fills them for the
 * position at once. Because those fields are shared by all rows, findView must run right before
 * config for the same row.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.pojo.SearchResult;

import java.util.ArrayList;

public class SearchResultListAdapter extends BaseAdapter {
    private ArrayList<SearchResult> searchResultList;
    private final LayoutInflater inflater;
    private Context context;
    private TextView itemName;
    private TextView leftItemName;
    private TextView rightItemName;
    private View twoTvRootLayout;
    private int itemSelectColor;
    private int mainColor;

    private int index = -1;

    /**
     * The list is taken as a raw ArrayList and used as the SearchResult list without a check; the
     * colour values are read once here.
     */
    public SearchResultListAdapter(Context context, ArrayList searchResultList) {
        this.searchResultList = searchResultList;
        this.context=context;
        this.mainColor = context.getResources().getColor(R.color.main_color);
        this.itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<SearchResult> getSearchResultList() {
        return searchResultList;
    }

    public void setSearchResultList(ArrayList<SearchResult> searchResultList) {
        this.searchResultList = searchResultList;
    }

    /**
     * Appends into the list object already held, which must not be null; the adapter does not
     * notify the view, so the caller must call notifyDataSetChanged.
     */
    public void addSearchResultList(ArrayList<SearchResult> searchResultList) {
        this.searchResultList.addAll(searchResultList);
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list size, so the list must be set before the
        // adapter is attached.
        return searchResultList.size();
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
        // A non-null convertView is a recycled row of the same layout, so its views are reused and
        // overwritten instead of inflating a new row.
        if (convertView==null){
            v = inflater.inflate(R.layout.listview_search_result,viewGroup,false);
        }else{
            v=convertView;
        }
        findView(v);
        config(v,position);
        return v;
    }

    private void config(View view, int position) {
        SearchResult searchResult = searchResultList.get(position);
        String rightItem;
        // A null or empty name clears the text, so a recycled row never keeps the previous row's
        // name.
        if (!TextUtils.isEmpty(searchResult.getName())){
            leftItemName.setText(searchResult.getName());
            searchResult.getName();
        }else{
            leftItemName.setText("");
        }
        // district name is preferred, shop centre name is the fallback
        if (!TextUtils.isEmpty(searchResult.getDistrictName())){
            rightItem = searchResult.getDistrictName();
        }else{
            rightItem = searchResult.getShopCentreName();
        }
        // The template's "%s" is replaced by plain text substitution, not String.format; every
        // occurrence is replaced, e.g. "In %s" with "Central" gives "In Central".
        if (!TextUtils.isEmpty(rightItem)){
            context.getString(R.string.search_result).replace("%s",rightItem);
            rightItemName.setText(context.getString(R.string.search_result).replace("%s",rightItem));
        }else{
            // Cleared for the same reason as the left name, since the row may be recycled.
            rightItemName.setText("");
        }
    }

    private void findView(View view) {
        leftItemName=(TextView)view.findViewById(R.id.left_item_name);
        rightItemName=(TextView)view.findViewById(R.id.right_item_name);
        itemName=(TextView)view.findViewById(R.id.item_name);
        twoTvRootLayout=view.findViewById(R.id.two_text_view_root_layout);
    }
}
