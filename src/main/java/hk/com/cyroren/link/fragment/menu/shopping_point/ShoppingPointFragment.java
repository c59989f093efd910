/*
 * Shows the mall directory: a two-column grid of highlighted malls from the shop-centre highlight
 * endpoint, and a location bar that opens the mall list screen. onCreateView inflates the layout,
 * picks an inflater, finds views, wires clicks and installs an empty adapter, then fires the
 * request. The response is parsed into ShoppingMall objects, kept in a field, and posted to
 * handler, where afterGetApi moves the last mall of an odd-length list into a full-width footer.
 * Request or parse failures post the no-network layout, whose retry sends the request again.
 */
package hk.com.cyroren.link.fragment.menu.shopping_point;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.activity.ShoppingMallListActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.ShoppingMall;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.VolleyUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingPointFragment extends BaseFragment {


    public static BaseFragment newInstance(String fragmentTitle){
        ShoppingPointFragment f = new ShoppingPointFragment();
        // The fragment id is the class name, so all instances share it.
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    private LayoutInflater mLayoutInflater;
    private View rootLayout;
    private ImageView locationIv;
    private View locationLayout;
    private GridViewWithHeaderAndFooter gridView ;
    private View footerView;
    private ImageView footerIv;
    private TextView footerName;
    private ShoppingPointAdapter shoppingPointAdapter;
    private int footerWidth;
    private int footerHeight;
    private ArrayList<ShoppingMall> shoppingMallList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The footer spans the screen width plus two 2dp steps. Its height multiplies before
        // dividing, which keeps integer precision: 1092 with a 3:4 height-to-width ratio gives
        // 1092*3/4 = 819.
        footerWidth = GeneralUtils.getScreenWidth(getActivity())+ GeneralUtils.convertDipToPixels(2)*2;
        footerHeight = footerWidth*TheLinkConstant.MALL_IMAGE_HEIGHT/TheLinkConstant.MALL_IMAGE_WIDTH;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.fragment_shopping_point, container, false);

        mLayoutInflater = null;
        // The inflater has to be chosen before findView, which uses it to inflate the footer. It
        // reuses MainActivity's own inflater when hosted there.
        if(getActivity() instanceof MainActivity)
            mLayoutInflater = ((MainActivity)getActivity()).mLayoutInflater;
        else
            mLayoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findView(mainLayout);
        configLayout(mainLayout);
        configGridView();
        getMallListApi();
        // A screen view is reported each time the view is created, not once per fragment.
        GAManager.sendScreenView(getActivity().getApplication(), "Mall Directory");
        return mainLayout;
    }

    private void findView(View view){
        locationIv = (ImageView)view.findViewById(R.id.location_image_view);
        locationLayout = view.findViewById(R.id.location_layout);
        gridView = (GridViewWithHeaderAndFooter)view.findViewById(R.id.shopping_grid_view);
        // The footer reuses the grid cell layout and is inflated without a parent; the grid adopts
        // it in configGridView.
        footerView = mLayoutInflater.inflate(R.layout.gridview_shopping_point,null);
        footerIv = (ImageView)footerView.findViewById(R.id.item_image_view);
        footerName = (TextView)footerView.findViewById(R.id.item_name);
        rootLayout = view.findViewById(R.id.root_layout);
    }

    private void configLayout(View view){

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),ShoppingMallListActivity.class);
                intent.putExtra(ShoppingMallListActivity.IS_SHOW_DROP_DOWN_MENU,true);
                startActivity(intent);
            }
        });

    }

    private void configGridView(){
        shoppingPointAdapter = new ShoppingPointAdapter(getActivity(),new ArrayList<ShoppingMall>());
        // The footer is attached before the adapter is set and is hidden at the end of this method
        // until afterGetApi finds an odd count.
        gridView.addFooterView(footerView);
        gridView.setAdapter(shoppingPointAdapter);
        gridView.setNumColumns(2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
                if(shoppingPointAdapter!=null){
                    // The position indexes the adapter's list directly, because the grid cells
                    // come only from that list.
                    mallItemOnClick(shoppingPointAdapter.getShoppingMallList().get(position));
                }
            }
        });
        footerView.setVisibility(View.GONE);
    }

    public void mallItemOnClick(ShoppingMall shoppingMall){
        // The mall id is logged and then passed as an extra together with the name, so the mall
        // screen can identify the mall.
        DebugLogger.i(getClass().getSimpleName(), "shopping:" + shoppingMall.getMallName());
        DebugLogger.i(getClass().getSimpleName(), "shopping:" + shoppingMall.getMallId());
        final Intent intent = new Intent(getActivity(), ShoppingMallActivity.class);
        intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_NAME, shoppingMall.getMallName());
        intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_ID,shoppingMall.getMallId());
        startActivity(intent);
    }


    /**
     * Builds 17 sample malls named A:0 to A:16 that share one photo URL and have no id. The count
     * is odd, so afterGetApi would put A:16 in the footer.
     */
    public ArrayList<ShoppingMall> getLocalList(){
        ArrayList<ShoppingMall> ShoppingMallList = new ArrayList<ShoppingMall>();
        for(int i = 0 ; i < 17; i++){
            ShoppingMall shoppingMall = new ShoppingMall();
            shoppingMall.setMallName("A:"+i);
            shoppingMall.setMallPhotoPath("http://www.mall-images.example/tc/shopping/PublishingImages/lok_fu_06_CSW61440006.JPG");
            ShoppingMallList.add(shoppingMall);
        }
        return ShoppingMallList;
    }

    public void afterGetApi(ArrayList<ShoppingMall> shoppingMallList){
        // An empty list counts as even and leaves the grid empty, with the footer unchanged. For 5
        // malls, the grid gets 4 (two full rows) and the footer gets the fifth.
        if(shoppingMallList.size()%2==0){
            shoppingPointAdapter.setShoppingMallList(shoppingMallList);
            shoppingPointAdapter.notifyDataSetChanged();
        }else{
            // Odd count: the last mall is shown full-width in the footer
            final ShoppingMall footerShoppingMall = shoppingMallList.get(shoppingMallList.size()-1);
            // remove changes the caller's list in place, and here that list is the fragment's
            // shoppingMallList field.
            shoppingMallList.remove(shoppingMallList.size()-1);
            shoppingPointAdapter.setShoppingMallList(shoppingMallList);
            shoppingPointAdapter.notifyDataSetChanged();
            DebugLogger.i(getClass().getSimpleName(), "shopping:" + footerShoppingMall.getMallName());

            // No placeholder is set before this load; the placeholder appears only if loading
            // fails.
            ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(footerShoppingMall.getMallPhotoPath()), footerIv,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ImageUtils.displayNoImageView(footerIv,getActivity());
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
            footerView.setVisibility(View.VISIBLE);
            // These write into the existing layout params to give the footer image its full-width
            // size.
            footerIv.getLayoutParams().width = footerWidth;
            footerIv.getLayoutParams().height = footerHeight;
            footerName.setText(footerShoppingMall.getMallName());
            // The listener captures this response's last mall, and each odd-count response
            // replaces it.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mallItemOnClick(footerShoppingMall);
                }
            });

        }
    }
    public void getMallListApi(){
        RequestQueue requestQueue = VolleyUtil.getQueue();
        String API = TheLinkApiConfig.API_DOMAIN+"/api/shopCentre/highlight";
        // The method and base parameters come from TheLinkApiConfig. Volley reads getParams only
        // for requests that carry a body.
        StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On a parse failure this stays null. The no-network layout is shown with
                        // a retry and rootLayout keeps its current visibility.
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMallListRetry();
                        }
                        if (jsonResponse != null) {
                            JSONObject dataJO;
                            // A missing data object or highlight array gives an empty list rather
                            // than an error, so the grid ends up empty.
                            dataJO = jsonResponse.optJSONObject("data");
                            ArrayList<ShoppingMall> shoppingMallList = new ArrayList<ShoppingMall>();
                            JSONArray shopCenterHighlightJA = dataJO != null ? dataJO.optJSONArray("shopCentreHighlights") : null;
                            if (shopCenterHighlightJA != null) {
                                int length = shopCenterHighlightJA.length();
                                for(int i = 0; i < length; i++){
                                    JSONObject shopCenterHighlightJO = shopCenterHighlightJA.optJSONObject(i);
                                    // Entries that are not objects, and those that parseFrom turns
                                    // down with null, are skipped, so the list can be shorter than
                                    // the array.
                                    if(shopCenterHighlightJO!=null){
                                        ShoppingMall shoppingMall = ShoppingMall.parseFrom(shopCenterHighlightJO);
                                        if (shoppingMall != null) {
                                            shoppingMallList.add(shoppingMall);
                                        }
                                    }
                                }
                            }
                            // The list is stored before posting so that the runnable reads it from
                            // the field; a later response overwrites it.
                            ShoppingPointFragment.this.shoppingMallList = shoppingMallList;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // UI work is skipped when the fragment is no longer
                                        // attached by the time the runnable runs.
                                        if (getActivity() != null) {
                                            rootLayout.setVisibility(View.VISIBLE);
                                            afterGetApi(ShoppingPointFragment.this.shoppingMallList);
                                        }
                                    }
                                });
                        }
                        // The raw response is logged in every case, including after a parse
                        // failure.
                        DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, not just a missing connection, is logged as No Internet and
                // leads to the retry layout.
                DebugLogger.i(getClass().getSimpleName(), "No Internet");
                showMallListRetry();
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                return TheLinkApiConfig.getBaseParams(getActivity());
            }
        };
        requestQueue.add(request);

    }

    /**
     * Shows the no-network layout, whose retry issues the mall list request again.
     */
    private void showMallListRetry(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null)
                    showNoNetworkLayout(getView(),new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry hides the no-network layout before sending the request again;
                        // a further failure shows it again.
                        hideNoNetworkLayout(getView());
                        getMallListApi();
                    }
                });
            }
        });
    }

}
