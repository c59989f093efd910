/*
 * Builds and runs several drop-down pickers inside a fragment: an area and district picker, a car
 * park district column, a category picker split into shop and dine types, and a plain single list.
 * The area picker needs findDropDownView to bind its views before configDropDownLayout fills areas
 * from the global version settings and wires clicks. An area tap refills the shared districtsList
 * and district adapter, and a district tap closes the panel, sets the bar text and passes the row
 * position to dropDownOnClickListener. The other pickers take their bar and list views as
 * arguments and keep their state in listener closures. Each puts a title row at index 0, so
 * callback positions are either shifted by one or map that row to -1.
 */
package hk.com.cyroren.link.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.activity.BaseActivity;
import hk.com.cyroren.link.custom.CategoryOnItemClickListener;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.custom.DropDownOnClickListener;
import hk.com.cyroren.link.fragment.other.shopping_mall_list.DistrictAdapter;
import hk.com.cyroren.link.pojo.Area;
import hk.com.cyroren.link.pojo.Districts;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.VersionSetting;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;

public class DropDownFragment extends BaseFragment {
    protected TextView selectRegionTv;
    protected LinearLayout areaLayout;
    protected View dropDownViewLayout;
    protected View selectRegionLayout;
    protected ImageView triangleIv;
    protected ListView districtListView;
    public DistrictAdapter districtAdapter;
    /**
     * Starts true, but configDropDownLayout ends by closing the panel, so after setup it is false
     * whenever the panel view was found.
     */
    protected boolean isOpenDropDownView = true;
    /**
     * Title rows built by the latest setCarParkDownDownList call; its click handlers read this
     * field rather than a local copy, so they work on the rows from the most recent call.
     */
    protected ArrayList<TextView> districtViewList;
    /**
     * Categories shown by the category picker. List row n maps to index n-1 here, because row 0 is
     * the title.
     */
    private ArrayList<ShopCategoryType> dropDownCategoryList;
    /**
     * Districts shown by the area picker. It is replaced on every area tap and handed to the
     * adapter, so the district click handler reads the same list the rows were drawn from.
     */
    public ArrayList<Districts> districtsList;
    private VersionSetting versionSetting;
    private Area currentArea = null;
    private DropDownOnClickListener dropDownOnClickListener;
    /**
     * Run after the area picker bar has toggled the panel, so it sees the new open or closed
     * state.
     */
    public View.OnClickListener dropDownBarOnClickListener;
    /**
     * Run by the bar built in setDropDownList, after that bar has toggled its own list.
     */
    public View.OnClickListener generalDropDownBarOnClickListener;
    /**
     * When true, no "all regions" row is added in front of an area's districts, and no row is
     * preselected at setup.
     */
    private boolean isOnlyDistrictsItem;

    public View.OnClickListener getGeneralDropDownBarOnClickListener() {
        return generalDropDownBarOnClickListener;
    }

    public void setGeneralDropDownBarOnClickListener(View.OnClickListener generalDropDownBarOnClickListener) {
        this.generalDropDownBarOnClickListener = generalDropDownBarOnClickListener;
    }

    public View.OnClickListener getDropDownBarOnClickListener() {
        return dropDownBarOnClickListener;
    }

    public void setDropDownBarOnClickListener(View.OnClickListener dropDownBarOnClickListener) {
        this.dropDownBarOnClickListener = dropDownBarOnClickListener;
    }

    public DropDownOnClickListener getDropDownOnClickListener() {
        return dropDownOnClickListener;
    }

    public void setDropDownOnClickListener(DropDownOnClickListener dropDownOnClickListener) {
        this.dropDownOnClickListener = dropDownOnClickListener;
    }

    /**
     * Must run before configDropDownLayout and areaTextViewOnClick, which use areaLayout,
     * districtListView and selectRegionLayout without null checks. Only open/closeDropDownView and
     * updateSelectItemText cope with views that are missing from the layout.
     */
    public void findDropDownView(View mainLayout) {
        selectRegionTv = (TextView) mainLayout.findViewById(R.id.region_item);
        areaLayout = (LinearLayout) mainLayout.findViewById(R.id.area_layout);
        selectRegionLayout = mainLayout.findViewById(R.id.select_region_layout);
        dropDownViewLayout = mainLayout.findViewById(R.id.drop_down_list_layout);
        districtListView = (ListView) mainLayout.findViewById(R.id.district_list_view);
        triangleIv = (ImageView) mainLayout.findViewById(R.id.triangle_indicator);
    }

    /**
     * Fills the left column with one row per area, links the district list to a new adapter, and
     * wires the bar to open and close the panel. It then starts closed, with the synthetic
     * all-area (id -1) selected, so the district list opens showing every district.
     */
    public void configDropDownLayout(View view, boolean isOnlyDistrictsItem) {
        this.isOnlyDistrictsItem = isOnlyDistrictsItem;
        hideNoNetworkLayout(view);
        // The list holds the configured areas with a synthetic all-area in front, or is empty when
        // the global settings are not loaded yet.
        ArrayList<Area> areaList = getAreaList(isOnlyDistrictsItem);
        // Stored in the inherited field. The car park and category builders also inflate with
        // mLayoutInflater.
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears rows from any earlier call so that running setup again does not duplicate the
        // areas.
        areaLayout.removeAllViews();
        for (int i = 0; i < areaList.size(); i++) {
            View areaView;
            if (getActivity() instanceof BaseActivity) {
                areaView = ((BaseActivity) getActivity())
                        .mLayoutInflater.inflate(R.layout.listview_drop_down_item, null);
            } else {
                areaView = mLayoutInflater.inflate(R.layout.listview_drop_down_item, null);
            }
            TextView areaName = (TextView) areaView.findViewById(R.id.item_name);
            areaName.getLayoutParams().height = getActivity().getResources().getDimensionPixelSize(R.dimen.drop_down_height);
            areaName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            areaName.setText(areaList.get(i).getName());
            // The Area object rides on the row's tag, so areaViewOnClick and areaTextViewOnClick
            // can read its id back without a separate index.
            areaName.setTag(areaList.get(i));
            areaName.setTextColor(getResources().getColor(R.color.drop_down_text_color));
            areaName.setOnClickListener(areaViewOnClick);
            areaLayout.addView(areaView);

        }
        // Starts empty and is replaced by the areaTextViewOnClick call at the end of this method.
        districtsList = new ArrayList<>();
        districtAdapter = new DistrictAdapter(getActivity(), districtsList);
        districtListView.setAdapter(districtAdapter);
        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                districtAdapter.setIndex(position);
                districtAdapter.notifyDataSetChanged();
                closeDropDownView();
                // Id -1 marks the synthetic "all regions" row, which carries its area's name. For
                // example, picking it under an area named X shows X on the bar instead of the
                // generic "all regions" text.
                if (districtsList.get(position).getId() == -1) {
                    updateSelectItemText(districtsList.get(position).getAreaName());

                } else {
                    updateSelectItemText(districtsList.get(position).getName());
                }
                if (dropDownOnClickListener != null) {
                    // The position counts the prepended "all regions" row when isOnlyDistrictsItem
                    // is false, so the listener must offset by one to index the area's own
                    // districts.
                    dropDownOnClickListener.onDropDownClick(position);
                }
            }
        });
        selectRegionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is only updated when the panel view exists, so with a missing panel
                // every tap goes to openDropDownView.
                if (isOpenDropDownView) {
                    closeDropDownView();
                } else {
                    openDropDownView();
                }
                if (dropDownBarOnClickListener != null) {
                    dropDownBarOnClickListener.onClick(view);
                }
            }
        });

        // Closed first so the panel is hidden and the triangle points down before any tap.
        closeDropDownView();
        // Selects the all-area as an initial click, which puts row 0 ("all regions") in the
        // adapter unless only districts are listed.
        areaTextViewOnClick(-1, true);
    }

    /**
     * Builds the list from the global version settings, then adds a synthetic area with id -1 at
     * the front. That area merges the districts of every area in their configured order, skipping
     * areas with a null district list. For example, areas A with 2 districts and B with 3 give
     * [All(5), A, B]. The boolean argument is not read.
     */
    public ArrayList<Area> getAreaList(boolean isAllAreaHasItem) {
        ArrayList<Area> areaList = new ArrayList<>();
        if (TheLinkApiConfig.globalVersionSettings != null) {
            areaList.addAll(TheLinkApiConfig.globalVersionSettings.getAreaList());
            Area allArea = new Area();
            allArea.setId(-1);
            allArea.setName(getString(R.string.all_hong_kong));
            ArrayList<Districts> districtsList = new ArrayList<>();
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).getDistrictsList() != null) {
                    districtsList.addAll(areaList.get(i).getDistrictsList());
                }
            }
            allArea.setDistrictsList(districtsList);
            areaList.add(0, allArea);
        }
        return areaList;
    }

    /**
     * The triangle rotated 180 degrees marks the panel as open, and 0 degrees in closeDropDownView
     * marks it as closed.
     */
    public void openDropDownView() {
        if (dropDownViewLayout != null) {
            dropDownViewLayout.setVisibility(View.VISIBLE);
            isOpenDropDownView = true;
        }
        if (triangleIv != null) {
            triangleIv.setRotation(180);
        }
    }

    public void closeDropDownView() {
        if (dropDownViewLayout != null) {
            dropDownViewLayout.setVisibility(View.GONE);
            isOpenDropDownView = false;
        }
        if (triangleIv != null) {
            triangleIv.setRotation(0);
        }
    }

    /**
     * Walks every area row. Rows whose Area id matches are highlighted and rebuild the district
     * list, and all other rows go back to the normal colour. If no id matches, the district list
     * and adapter are left as they were. If several rows match, the last one's districts stay in
     * the adapter.
     */
    public void areaTextViewOnClick(int id, boolean isInitClick) {

        for (int i = 0; i < areaLayout.getChildCount(); i++) {
            TextView areaName = (TextView) areaLayout.getChildAt(i).findViewById(R.id.item_name);
            Area area = (Area) areaName.getTag();
            if (area.getId() == id) {
                areaName.setTextColor(getResources().getColor(R.color.menu_item_clicked_color));
                // A new list each time, so the field and the adapter share one reference and the
                // district click handler indexes the same rows the user sees.
                districtsList = new ArrayList<>();
                if (area.getDistrictsList() != null) {
                    districtsList.addAll(area.getDistrictsList());
                }
                // The pseudo-district has id -1 and copies the area's id, name and code. That is
                // why the district click handler shows the area name for it.
                if (!isOnlyDistrictsItem) {
                    Districts districts = new Districts();
                    districts.setAreaId(area.getId());
                    districts.setAreaName(area.getName());
                    districts.setAreaCode(area.getCode());
                    districts.setId(-1);
                    districts.setName(getString(R.string.all_regions));
                    districtsList.add(0, districts);
                }
                districtAdapter.setDistrictsList(districtsList);
                // At setup, row 0 ("all regions") is picked. After a user taps an area, the index
                // is -1, so no district looks chosen until one is tapped. In only-districts mode
                // at setup, the adapter's index is left untouched.
                if (isInitClick) {
                    if (!isOnlyDistrictsItem) {
                        districtAdapter.setIndex(0);
                    }
                } else {
                    districtAdapter.setIndex(-1);
                }
                districtAdapter.notifyDataSetChanged();
            } else {
                areaName.setTextColor(getResources().getColor(R.color.drop_down_text_color));
            }
        }
    }

    /**
     * Attached to each area TextView itself, so casting the clicked view is valid. It does not
     * close the panel, so the user goes on to choose a district.
     */
    private android.view.View.OnClickListener areaViewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DebugLogger.i(getClass().getSimpleName(), "main:areaViewOnClick");
            TextView areaName = (TextView) view;
            Area area = (Area) areaName.getTag();
            areaTextViewOnClick(area.getId(), false);
        }
    };

    /**
     * Sets the bar text back to the normal drop-down colour as it changes the text.
     */
    public void updateSelectItemText(String text) {
        if (selectRegionTv != null) {
            selectRegionTv.setTextColor(getResources().getColor(R.color.drop_down_text_color));
            selectRegionTv.setText(text);
        }
    }

    /**
     * Builds one column: a title row from dropDownBarStringResId, then one row per district, each
     * tagged with its row index. Tapping a row highlights it and marks it selected, and reports -1
     * for the title or the district id for row i. For example, row 3 reports
     * districtsList.get(2).getId(). No row is selected until the first tap.
     */
    public void setCarParkDownDownList(final View dropDownCloseBarView, final View dropDownListLayout, int dropDownBarStringResId, final ArrayList<Districts> districtsList, final CustomOnItemClickListener customOnItemClickListener) {
        final int selectColor = getResources().getColor(R.color.menu_item_clicked_color);
        final int unSelectColor = getResources().getColor(R.color.drop_down_text_color);
        final View dropDownOpenBarView = dropDownListLayout.findViewById(R.id.location_layout);
        final LinearLayout districtLayout = (LinearLayout) dropDownListLayout.findViewById(R.id.area_layout);
        final ScrollView districtSv = (ScrollView) dropDownListLayout.findViewById(R.id.left_item_scroll_view);

        districtViewList = new ArrayList<>();
        // Clears rows from an earlier call so the column holds only this call's districts.
        districtLayout.removeAllViews();
        ArrayList<String> districtStringList = districtListToStringList(districtsList);
        districtStringList.add(0, getString(dropDownBarStringResId));
        for (int i = 0; i < districtStringList.size(); i++) {
            View districtView = mLayoutInflater.inflate(R.layout.listview_drop_down_item, null);
            TextView districtName = (TextView) districtView.findViewById(R.id.item_name);
            // Every row is forced to drop_down_height, which the scroll offset below depends on.
            districtName.getLayoutParams().height = getActivity().getResources().getDimensionPixelSize(R.dimen.drop_down_height);
            districtName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            districtName.setText(districtStringList.get(i));
            districtName.setTag(i);
            districtName.setTextColor(unSelectColor);
            districtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    for (int i = 0; i < districtViewList.size(); i++) {
                        if (i == index) {
                            districtViewList.get(i).setTextColor(selectColor);
                            districtViewList.get(i).setSelected(true);
                            if (customOnItemClickListener != null) {
                                if (index == 0) {
                                    customOnItemClickListener.onItemClick(-1);                                }
                                else {
                                    customOnItemClickListener.onItemClick(districtsList.get(index - 1).getId());
                                }
                            }
                        } else {
                            districtViewList.get(i).setSelected(false);
                            districtViewList.get(i).setTextColor(unSelectColor);
                        }
                    }
                }
            });

            districtViewList.add(districtName);
            districtLayout.addView(districtView);
        }

        // Tapping this bar shows the list and scrolls to the selected row. The offset is row index
        // times drop_down_height, so row 4 with a 48 px height scrolls to 192 px. It does nothing
        // while no row is selected.
        dropDownCloseBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownListLayout.setVisibility(View.VISIBLE);
                if (districtViewList != null) {
                    for (int i = 0; i < districtViewList.size(); i++) {
                        if (districtViewList.get(i).isSelected()) {
                            districtSv.smoothScrollTo(0, i * getActivity().getResources().getDimensionPixelSize(R.dimen.drop_down_height));
                        }
                    }
                }
            }

        });

        // The bar inside the list layout only hides the list. It does not change the selection.
        dropDownOpenBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownListLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Keeps the districts' order, so after the title is added at 0, string i+1 matches district i.
     */
    private ArrayList<String> districtListToStringList(ArrayList<Districts> districtsList) {
        ArrayList<String> districtStringList = new ArrayList<>();
        for (int i = 0; i < districtsList.size(); i++) {
            districtStringList.add(districtsList.get(i).getName());
        }
        return districtStringList;
    }

    /**
     * Builds a left column with three fixed types (title/all, shop, dine) and a right list of the
     * categories for the chosen type. Picking a category closes the list, sets the bar text and
     * reports the selected type index with the category id, or -1 for the title row. The type
     * column starts on row 0, so the list first shows shop and dine categories together.
     */
    public void setCategoryDropDownList(final View dropDownBarView, final View dropDownListLayout, int dropDownBarImageResId, int dropDownBarStringResId, int shopCategoryStringResId, final ArrayList<ShopCategoryType> shopCategoryList, final int dineCategoryStringResId, final ArrayList<ShopCategoryType> dineCategoryList, final CategoryOnItemClickListener categoryOnItemClickListener) {
        final int selectColor = getResources().getColor(R.color.menu_item_clicked_color);
        final int unSelectColor = getResources().getColor(R.color.drop_down_text_color);

        // Reset per call. The type row handlers reassign it, so the list click handler always
        // reads the categories currently shown.
        dropDownCategoryList = new ArrayList<>();

        final ImageView dropDownBarIv = (ImageView) dropDownBarView.findViewById(R.id.location_image_view);
        final TextView dropDownBarTv = (TextView) dropDownBarView.findViewById(R.id.region_item);
        final ImageView triangleIndicatorIv = (ImageView) dropDownBarView.findViewById(R.id.triangle_indicator);
        triangleIndicatorIv.setRotation(0);

        final LinearLayout shopTypeLayout = (LinearLayout) dropDownListLayout.findViewById(R.id.area_layout);
        final ListView shopCategoryLv = (ListView) dropDownListLayout.findViewById(R.id.district_list_view);

        if (dropDownBarIv != null) {
            dropDownBarIv.setImageDrawable(getResources().getDrawable(dropDownBarImageResId));
        }

        if (dropDownBarTv != null) {
            dropDownBarTv.setText(getString(dropDownBarStringResId));
        }

        // Starts hidden. The bar click checks for GONE to decide whether to open, so this initial
        // state sets the toggle direction.
        dropDownListLayout.setVisibility(View.GONE);
        dropDownBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dropDownListLayout.getVisibility() == View.GONE) {
                    dropDownListLayout.setVisibility(View.VISIBLE);
                    triangleIndicatorIv.setRotation(180);
                } else {
                    dropDownListLayout.setVisibility(View.GONE);
                    triangleIndicatorIv.setRotation(0);
                }
            }
        });

        final ArrayList<TextView> shopTypeViewList = new ArrayList<>();

        final ArrayList<String> shopTypeList = new ArrayList<>();

        // Created empty and filled when the first type row is built in the loop below.
        final DropDownAdapter dropDownAdapter = new DropDownAdapter(getActivity(), new ArrayList<String>());
        dropDownAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        shopCategoryLv.setAdapter(dropDownAdapter);

        shopCategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropDownAdapter.setIndex(position);
                dropDownAdapter.notifyDataSetChanged();
                dropDownListLayout.setVisibility(View.GONE);
                triangleIndicatorIv.setRotation(0);
                if (categoryOnItemClickListener != null) {
                    // The type from the left column decides what -1 means and which list the
                    // position indexes.
                    int selectedCategoryIndex = getSelectedShopTypeView(shopTypeViewList);
                    // Row 0 is the title, so the callback gets -1 and the bar shows the chosen
                    // type's name. Otherwise row n maps to dropDownCategoryList.get(n-1). The
                    // callback and the bar update both happen only when a listener was given.
                    if (position == 0) {
                        categoryOnItemClickListener.onItemClick(selectedCategoryIndex,-1);
                        dropDownBarTv.setText(shopTypeList.get(selectedCategoryIndex));
                    } else {
                        categoryOnItemClickListener.onItemClick(selectedCategoryIndex,dropDownCategoryList.get(position - 1).getId());
                        dropDownBarTv.setText(dropDownCategoryList.get(position - 1).getName());
                    }
                    dropDownBarTv.setTextColor(unSelectColor);
                }
            }
        });

        // The order must stay as all, shop, dine, because getShopCategoryList maps the row index
        // 0, 1, 2 to those sets.
        shopTypeList.add(getString(dropDownBarStringResId));
        shopTypeList.add(getString(shopCategoryStringResId));
        shopTypeList.add(getString(dineCategoryStringResId));
        shopTypeLayout.removeAllViews();
        for (int i = 0; i < shopTypeList.size(); i++) {
            View shopTypeView = mLayoutInflater.inflate(R.layout.listview_drop_down_item, null);
            TextView shopTypeName = (TextView) shopTypeView.findViewById(R.id.item_name);
            shopTypeName.getLayoutParams().height = getActivity().getResources().getDimensionPixelSize(R.dimen.drop_down_height);
            shopTypeName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            shopTypeName.setText(shopTypeList.get(i));
            shopTypeName.setTag(i);
            shopTypeName.setTextColor(unSelectColor);
            // The first type row starts selected, with its combined category list loaded and the
            // title row picked in the adapter.
            if (i == 0) {
                shopTypeName.setTextColor(selectColor);
                shopTypeName.setSelected(true);
                dropDownCategoryList = getShopCategoryList(0, shopCategoryList, dineCategoryList);
                ArrayList<String> stringList = shopCategoryConvertToStringList(dropDownCategoryList);
                stringList.add(0, getString(dropDownBarStringResId));
                dropDownAdapter.setIndex(0);
                dropDownAdapter.setStringList(stringList);
                dropDownAdapter.notifyDataSetChanged();
            }
            shopTypeName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();

                    for (int i = 0; i < shopTypeViewList.size(); i++) {
                        if (i == index) {
                            shopTypeViewList.get(i).setTextColor(selectColor);
                            shopTypeViewList.get(i).setSelected(true);
                            // Switching type swaps the category list and clears the adapter index
                            // to -1, so no category looks chosen until one is tapped.
                            dropDownCategoryList = getShopCategoryList(index, shopCategoryList, dineCategoryList);
                            ArrayList<String> stringList = shopCategoryConvertToStringList(dropDownCategoryList);
                            stringList.add(0, getString(dropDownBarStringResId));
                            dropDownAdapter.setIndex(-1);
                            dropDownAdapter.setStringList(stringList);
                            dropDownAdapter.notifyDataSetChanged();
                        } else {
                            shopTypeViewList.get(i).setSelected(false);
                            shopTypeViewList.get(i).setTextColor(unSelectColor);
                        }
                    }
                }
            });
            shopTypeViewList.add(shopTypeName);
            shopTypeLayout.addView(shopTypeView);
        }
    }

    /**
     * Returns the last selected row, or 0 when none is selected.
     */
    private int getSelectedShopTypeView(ArrayList<TextView> shopTypeViewList) {
        int index = 0;
        for (int i = 0; i < shopTypeViewList.size(); i++) {
            if (shopTypeViewList.get(i).isSelected()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Index 0 gives shop categories followed by dine categories, 1 gives shop only, 2 gives dine
     * only, and any other index gives an empty list. For example, with 4 shop and 3 dine
     * categories, index 0 gives 7 items, and list position 5 maps to item 4, the first dine
     * category.
     */
    public ArrayList<ShopCategoryType> getShopCategoryList(int index, ArrayList<ShopCategoryType> shopCategoryList, ArrayList<ShopCategoryType> dineCategoryList) {
        ArrayList<ShopCategoryType> categoryList = new ArrayList<>();
        if (index == 0) {
            categoryList.addAll(shopCategoryList);
            categoryList.addAll(dineCategoryList);
        } else if (index == 1) {
            categoryList.addAll(shopCategoryList);
        } else if (index == 2) {
            categoryList.addAll(dineCategoryList);
        }
        return categoryList;
    }

    /**
     * Keeps order, so name i matches category i before the title is added at the front.
     */
    private ArrayList<String> shopCategoryConvertToStringList(ArrayList<ShopCategoryType> shopCategoryTypeList) {
        ArrayList<String> shopCategoryTypeStringList = new ArrayList<>();
        for (int i = 0; i < shopCategoryTypeList.size(); i++) {
            shopCategoryTypeStringList.add(shopCategoryTypeList.get(i).getName());
        }
        return shopCategoryTypeStringList;
    }

    /**
     * Wires a bar and a single list. The list starts hidden with the title row picked. A tap
     * closes it, shows the chosen name on the bar and reports the position shifted by one.
     */
    public void setDropDownList(final View dropDownBarView, final View dropDownListLayout, int dropDownBarImageResId, int dropDownBarStringResId, final ArrayList<String> nameList, final DropDownOnClickListener dropDownItemOnClickListener) {
        final ImageView dropDownBarIv = (ImageView) dropDownBarView.findViewById(R.id.location_image_view);
        final TextView dropDownBarTv = (TextView) dropDownBarView.findViewById(R.id.region_item);
        final ImageView triangleIndicatorIv = (ImageView) dropDownBarView.findViewById(R.id.triangle_indicator);
        triangleIndicatorIv.setRotation(0);

        // This list uses the list_view id, the same id that updateDropDownBarColor looks up later.
        final ListView dropDownListView = (ListView) dropDownListLayout.findViewById(R.id.list_view);

        if (dropDownBarIv != null) {
            dropDownBarIv.setImageDrawable(getResources().getDrawable(dropDownBarImageResId));
        }

        if (dropDownBarTv != null) {
            dropDownBarTv.setText(getString(dropDownBarStringResId));
        }

        // Starts hidden so the first bar tap opens the list.
        dropDownListLayout.setVisibility(View.GONE);
        dropDownBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dropDownListLayout.getVisibility() == View.GONE) {
                    dropDownListLayout.setVisibility(View.VISIBLE);
                    triangleIndicatorIv.setRotation(180);
                } else {
                    dropDownListLayout.setVisibility(View.GONE);
                    triangleIndicatorIv.setRotation(0);
                }
                if (generalDropDownBarOnClickListener != null) {
                    generalDropDownBarOnClickListener.onClick(view);
                }
            }
        });
        // The caller's nameList is changed in place, and the same list backs the adapter. So
        // nameList.get(position) in the click handler returns the row the user tapped.
        nameList.add(0, getString(dropDownBarStringResId));
        final DropDownAdapter dropDownAdapter = new DropDownAdapter(getActivity(), nameList);
        // The title row starts as the picked row.
        dropDownAdapter.setIndex(0);
        dropDownListView.setAdapter(dropDownAdapter);

        dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                dropDownListLayout.setVisibility(View.GONE);
                dropDownAdapter.setIndex(position);
                dropDownAdapter.notifyDataSetChanged();
                dropDownBarTv.setText(nameList.get(position));
                dropDownBarTv.setTextColor(getResources().getColor(R.color.drop_down_text_color));
                triangleIndicatorIv.setRotation(0);
                // the first row is the bar title, so listeners get the index within nameList's original items
                if(dropDownItemOnClickListener!=null){
                    dropDownItemOnClickListener.onDropDownClick(position-1);
                }
            }
        });
    }

    /**
     * Shows an item as chosen from code, using the same shifted index that the click callback
     * reports. For example, index 0 picks row 1 (the first real name), and -1 picks the title row.
     * The index must be below the original nameList size, or get throws.
     */
    public void updateDropDownBarColor(final View dropDownBarView, final View dropDownListLayout, int index) {
        index = index + 1;
        final TextView dropDownBarTv = (TextView) dropDownBarView.findViewById(R.id.region_item);
        ListView dropDownListView = (ListView) dropDownListLayout.findViewById(R.id.list_view);
        // Acts only on a list that setDropDownList has already given a DropDownAdapter; otherwise
        // nothing changes.
        if (dropDownListView.getAdapter() != null && dropDownListView.getAdapter() instanceof DropDownAdapter) {
            String title = ((DropDownAdapter) dropDownListView.getAdapter()).getStringList().get(index);
            dropDownBarTv.setText(title);

            dropDownBarTv.setTextColor(getResources().getColor(R.color.drop_down_text_color));
            ((DropDownAdapter) dropDownListView.getAdapter()).setIndex(index);
            ((DropDownAdapter) dropDownListView.getAdapter()).notifyDataSetChanged();
            // Scrolls the list so the chosen row is at the top when the list is opened.
            dropDownListView.setSelection(index);
        }
    }

}
