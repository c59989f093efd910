/*
 * Shows a list of queuing merchants that can be filtered by area, district and cuisine, with the
 * user's queue tickets in a sliding drawer of swipeable pages. Loading runs as a chain of
 * requests: the area and district response starts the cuisine request, and that response starts
 * the filtered merchant request. Each response resets the selections that come after it, and each
 * dropdown has an "all" row at position 0, so a selected index p refers to item p-1 of the
 * matching data list. A separate unfiltered poll refreshes only the tickets every 5 seconds while
 * the fragment is resumed. A ticket code taken from the arguments or from an activity result picks
 * which ticket to focus and pop up when the next filtered merchant list arrives.
 */
package hk.com.cyroren.link.fragment.menu.e_queuing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.activity.EqueuingDetailsActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.dialog.equeuing.EqueuingExclusiveOfferDialogFragment;
import hk.com.cyroren.link.fragment.dialog.equeuing.EqueuingTicketDialogFragment;
import hk.com.cyroren.link.fragment.menu.event_promotion.EventPromotionViewPagerTransformer;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.Areas;
import hk.com.cyroren.link.pojo.Districts;
import hk.com.cyroren.link.pojo.MealList;
import hk.com.cyroren.link.pojo.MerchantList;
import hk.com.cyroren.link.pojo.QueuingTicket;
import hk.com.cyroren.link.pojo.ShopCategoryList;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.VolleyUtil;
import hk.com.cyroren.link.view.DropDownMenuButton;

import hollowsoft.slidingdrawer.OnDrawerCloseListener;
import hollowsoft.slidingdrawer.OnDrawerOpenListener;
import hollowsoft.slidingdrawer.OnDrawerScrollListener;
import hollowsoft.slidingdrawer.SlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EqueuingListFragment extends BaseFragment implements OnDrawerOpenListener, OnDrawerCloseListener, OnDrawerScrollListener {
    /**
     * Request code for both the merchant detail launch and the meal list launch; onActivityResult
     * only reacts to results that carry this code.
     */
    public static int NEW_TICKET = 1234;
    /**
     * Argument key whose boolean is read into isQueueEntered.
     */
    public static final String TICKET_PROMPT_OFFER_KEY = "TICKET_PROMPT_OFFER_KEY";
    private DropDownMenuButton areaButton, cuisinesButton;
    private RecyclerView shopRecyclerRrView, cuisinesRecyclerView, areaRecyclerView, districtRecyclerView;
    private EqueuingListAdapter shopAdapter;
    private DropDownListAdapter cuisinesAdapter, areaAdapter, districtAdapter;
    /**
     * Flat list of the district objects behind the district dropdown, in the same order as its
     * names minus the leading "all" row, so dropdown position p maps to districtsList.get(p - 1).
     */
    private List<Districts> districtsList;
    /**
     * Last parsed area response; area dropdown position p greater than 0 maps to
     * areas.data.areas.get(p - 1).
     */
    private Areas areas;
    /**
     * Last category response; cuisine position p greater than 0 maps to shopCategoryTypes.get(p -
     * 1).
     */
    private ShopCategoryList shopCategoryList;
    /**
     * Latest merchant response; shop row clicks and ticket pages both index into it, and the poll
     * swaps only its ticket list.
     */
    private MerchantList shopList;
    /**
     * Current dropdown selections, where 0 means the "all" row; they are read whenever a request
     * or a detail launch needs the filter values.
     */
    private int areaListSelectedIndex = 0, districtSelectedIndex = 0, categorySelectedIndex = 0;
    private LinearLayout areaLinearLayout, ticketLinearLayout, noTicketLinearLayout;
    private SlidingDrawer slidingDrawer;
    private View handle;
    private ViewPager ticketViewPager;
    private EqueuingTicketViewPagerAdapter equeuingTicketViewPagerAdapter;
    private TextView currentTicketNumTextView, currentTicketNumLableTextView;
    private View progressLayout, noNetworkLayout, retryButton;
    /**
     * Ticket to focus and prompt on the next filtered merchant response; it is set to null once
     * that response has been handled.
     */
    private String ticketCode = "";
    /**
     * keepUpdateTicket gates the 5-second ticket poll; the other flags decide which dialog the
     * focused ticket opens.
     */
    private Boolean fromPushMessage = false, isQueueEntered = false, keepUpdateTicket = true, isPromptOfferReminder = false;

    /**
     * Sets the id to the class name and the title, and sets no arguments bundle, so the argument
     * branch in onActivityCreated runs only if a caller adds one.
     */
    public static BaseFragment newInstance(String fragmentTitle) {
        EqueuingListFragment f = new EqueuingListFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    /**
     * The district list is created here so the area click handler and the area response can clear
     * it before any data has loaded.
     */
    public EqueuingListFragment() {
        districtsList = new ArrayList<>();
        ticketCode = "";
    }

    /**
     * Only inflates the layout and looks up its views; onActivityCreated wires listeners to these
     * fields and expects every one of them to be found.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equeuing_list, container, false);

        areaButton = view.findViewById(R.id.fragment_equeuing_list_area_button);
        cuisinesButton = view.findViewById(R.id.fragment_equeuing_list_cuisines_button);
        shopRecyclerRrView = view.findViewById(R.id.fragment_equeuing_list_shop_recyclerview);
        cuisinesRecyclerView = view.findViewById(R.id.fragment_equeuing_list_cuisines_recyclerview);
        areaRecyclerView = view.findViewById(R.id.fragment_equeuing_list_area_recyclerview);
        districtRecyclerView = view.findViewById(R.id.fragment_equeuing_list_district_recyclerview);
        areaLinearLayout = view.findViewById(R.id.fragment_equeuing_list_area_linearlayout);
        slidingDrawer = view.findViewById(R.id.drawer);
        ticketLinearLayout = view.findViewById(R.id.fragment_equeuing_list_ticket_linearlayout);
        ticketViewPager = view.findViewById(R.id.fragment_equeuing_list_ticket_viewpager);
        currentTicketNumTextView = view.findViewById(R.id.fragment_equeuing_list_ticket_current_num_textview);
        currentTicketNumLableTextView = view.findViewById(R.id.fragment_equeuing_list_ticket_current_num_label_textview);
        noTicketLinearLayout = view.findViewById(R.id.fragment_equeuing_list_no_ticket_linearlayout);
        handle = view.findViewById(R.id.handle);
        progressLayout = view.findViewById(R.id.progress_layout);
        noNetworkLayout = view.findViewById(R.id.no_network_layout);
        retryButton = view.findViewById(R.id.again_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GAManager.sendScreenView(getActivity().getApplication(), "eQueuing Listing");
        // Arguments carry push or new-ticket state; a missing "ticketNum" leaves ticketCode null,
        // which TextUtils.isEmpty later treats the same as empty.
        if (getArguments() != null) {
            fromPushMessage = true;
            // Any arguments bundle makes the default true, so a bundle without this key still
            // counts as coming from a push message.
            fromPushMessage = getArguments().getBoolean("fromPushMessage", true);
            ticketCode = getArguments().getString("ticketNum");
            isPromptOfferReminder = getArguments().getBoolean("isPromptOfferReminder", false);
            isQueueEntered = getArguments().getBoolean(TICKET_PROMPT_OFFER_KEY);
            DebugLogger.d("Dev", "EqueuingListFragment >> ticketCode: " + ticketCode);
            DebugLogger.d("Dev", "EqueuingListFragment >> isQueueEntered: " + isQueueEntered);
        }
        // Retry restarts the whole chain from the area request, because every later request
        // depends on the data that request loads.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAreaNDistrict();
            }
        });
        // Opening the area panel closes the cuisine list and resets its arrow, so at most one
        // dropdown is open at a time.
        areaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (areaLinearLayout.getVisibility() == View.VISIBLE) {
                    areaButton.setIndicatorImageView(R.drawable.general_dropdown_btn_arrow);
                    areaLinearLayout.setVisibility(View.GONE);
                } else {
                    areaLinearLayout.setVisibility(View.VISIBLE);
                    areaButton.setIndicatorImageView(R.drawable.general_dropdown_btn_arrow_up);
                    cuisinesRecyclerView.setVisibility(View.GONE);
                    cuisinesButton.setIndicatorImageView(R.drawable.general_dropdown_btn_arrow);
                }
            }
        });
        // Initial cuisine label shown until the user picks a category; the category response does
        // not change this text.
        cuisinesButton.setIconImageView(R.drawable.general_dropdown_icon_all);
        cuisinesButton.setTextView(getString(R.string.e_queuing_all_cuisines));
        cuisinesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cuisinesRecyclerView.getVisibility() == View.VISIBLE) {
                    cuisinesButton.setIndicatorImageView(R.drawable.general_dropdown_btn_arrow);
                    cuisinesRecyclerView.setVisibility(View.GONE);
                } else {
                    cuisinesButton.setIndicatorImageView(R.drawable.general_dropdown_btn_arrow_up);
                    cuisinesRecyclerView.setVisibility(View.VISIBLE);
                    areaButton.setIndicatorImageView(R.drawable.general_dropdown_btn_arrow);
                    areaLinearLayout.setVisibility(View.GONE);
                }
            }
        });
        // Picking an area only rebuilds the district list and does not request data; a request is
        // sent when a district is picked. Position 0 collects the districts of every area in
        // order, and any other position collects only that area's districts. Example: areas A with
        // 2 districts and B with 3; position 0 gives "all" plus 5 names, and position 2 gives
        // "all" plus B's 3 names, read from areas.get(1).
        areaAdapter = new DropDownListAdapter(new ArrayList<String>(), new ArrayList<Boolean>(), DropDownListAdapter.ALIGN_RIGHT, new ListListener() {
            @Override
            public void onItemClick(int position) {
                areaAdapter.setColorList(colorList(areaAdapter.getItemCount(), position));
                List<String> districtList = new ArrayList<>();
                districtList.add(getString(R.string.all_regions));
                districtsList.clear();
                areaListSelectedIndex = position;
                // The district list has just been replaced, so the old district index no longer
                // applies and falls back to "all".
                districtSelectedIndex = 0;
                if (position == 0) {
                    for (int i = 0; i < areas.data.areas.size(); i++) {
                        for (int j = 0; j < areas.data.areas.get(i).getDistrictsList().size(); j++) {
                            districtsList.add(areas.data.areas.get(i).getDistrictsList().get(j));
                            districtList.add(areas.data.areas.get(i).getDistrictsList().get(j).getName());
                        }
                    }
                } else {
                    for (int j = 0; j < areas.data.areas.get(position - 1).getDistrictsList().size(); j++) {
                        districtsList.add(areas.data.areas.get(position - 1).getDistrictsList().get(j));
                        districtList.add(areas.data.areas.get(position - 1).getDistrictsList().get(j).getName());
                    }
                }
                // Highlights row 0, the "all" row, to match the district index reset above.
                districtAdapter.setNameList(districtList, colorList(districtList.size(), 0));
            }
        });
        // Picking a district closes the panel, updates the button label and reloads the cuisine
        // list for the chosen area and district; that response then reloads the merchants.
        districtAdapter = new DropDownListAdapter(new ArrayList<String>(), new ArrayList<Boolean>(), DropDownListAdapter.ALIGN_LEFT, new ListListener() {
            @Override
            public void onItemClick(int position) {
                districtAdapter.setColorList(colorList(districtAdapter.getItemCount(), position));
                DebugLogger.d("[Dev][EqueuingListFragment][districtAdapter]position:" + position);
                districtSelectedIndex = position;
                areaLinearLayout.setVisibility(View.GONE);
                if (position != 0) {
                    areaButton.setTextView(districtsList.get(position - 1).getName());
                    // Area index 0 sends an empty area code, which callGetShopCategoryList leaves
                    // out of the request. Example: area index 2 and district position 3 send
                    // areas.get(1).getCode() and the id of districtsList.get(2).
                    callGetShopCategoryList(areaListSelectedIndex == 0 ? "" : areas.data.areas.get(areaListSelectedIndex - 1).getCode(), Integer.toString(districtsList.get(position - 1).getId()));
                } else {
                    areaButton.setTextView(getString(R.string.all_regions));
                    callGetShopCategoryList(areaListSelectedIndex == 0 ? "" : areas.data.areas.get(areaListSelectedIndex - 1).getCode(), "");
                }
            }
        });
        // Picking a cuisine skips the category request and loads merchants directly with all three
        // filters; position 0 sends an empty category id, which leaves that filter out.
        cuisinesAdapter = new DropDownListAdapter(new ArrayList<String>(), new ArrayList<Boolean>(), DropDownListAdapter.ALIGN_CENTER, new ListListener() {
            @Override
            public void onItemClick(int position) {
                cuisinesAdapter.setColorList(colorList(cuisinesAdapter.getItemCount(), position));
                categorySelectedIndex = position;
                cuisinesRecyclerView.setVisibility(View.GONE);
                callGetMerchantList(areaListSelectedIndex == 0 ? "" : areas.data.areas.get(areaListSelectedIndex - 1).getCode(),
                        districtSelectedIndex == 0 ? "" : Integer.toString(districtsList.get(districtSelectedIndex - 1).getId())
                        , position == 0 ? "" : Integer.toString(shopCategoryList.data.shopCategoryTypes.get(position - 1).id));
            }
        });
        // Row position indexes shopList.data.queuingQueueMeals, which relies on the rows having
        // been set from that same list at the merchant response. The current filters go along with
        // the merchant code, and a new ticket comes back through onActivityResult.
        shopAdapter = new EqueuingListAdapter(new ArrayList<>(), new ArrayList<>(), new ListListener() {
            @Override
            public void onItemClick(int position) {
                MerchantList.Data.QueuingMerchant queuingMerchant = shopList.data.queuingQueueMeals.get(position);
                Intent intent = new Intent(getActivity(), EqueuingDetailsActivity.class);
                intent.putExtra(EqueuingDetailsActivity.INTENT_QUEUING_MERCHANT_NAME, queuingMerchant.name);
                intent.putExtra(EqueuingDetailsActivity.INTENT_AREA_CODE, areaListSelectedIndex == 0 ? "" : areas.data.areas.get(areaListSelectedIndex - 1).getCode());
                intent.putExtra(EqueuingDetailsActivity.INTENT_DISTRICT_ID, districtSelectedIndex == 0 ? "" : Integer.toString(districtsList.get(districtSelectedIndex - 1).getId()));
                intent.putExtra(EqueuingDetailsActivity.INTENT_SHOP_CATEGORY_ID, categorySelectedIndex == 0 ? "" : Integer.toString(shopCategoryList.data.shopCategoryTypes.get(categorySelectedIndex - 1).id));
                intent.putExtra(EqueuingDetailsActivity.INTENT_CODE, queuingMerchant.code);
                startActivityForResult(intent, NEW_TICKET);
            }
        });
        // The handle toggles the drawer between open and closed.
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingDrawer.isOpened()) {
                    slidingDrawer.close();
                } else {
                    slidingDrawer.open();
                }
            }
        });
        cuisinesRecyclerView.setHasFixedSize(true);
        cuisinesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cuisinesRecyclerView.setAdapter(cuisinesAdapter);
        areaRecyclerView.setHasFixedSize(true);
        areaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        areaRecyclerView.setAdapter(areaAdapter);
        districtRecyclerView.setHasFixedSize(true);
        districtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        districtRecyclerView.setAdapter(districtAdapter);
        shopRecyclerRrView.setHasFixedSize(true);
        shopRecyclerRrView.setLayoutManager(new LinearLayoutManager(getActivity()));
        shopRecyclerRrView.setAdapter(shopAdapter);
        // Ticket pages report three actions: show the offer, show the ticket, or, for an expired
        // ticket, confirm and then load that shop's meal list to take a new ticket.
        equeuingTicketViewPagerAdapter = new EqueuingTicketViewPagerAdapter(getFragmentManager(), new ArrayList<QueuingTicket>(),
                new ViewPagerListener() {
                    @Override
                    public void promptOffer(QueuingTicket queuingTicket) {
                        promptExclusiveOffer(queuingTicket);
                    }

                    @Override
                    public void promptTicket(QueuingTicket queuingTicket) {
                        promptQueuingTicket(queuingTicket, false);
                    }

                    @Override
                    public void promptGetNewTicket(final QueuingTicket queuingTicket) {
                        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                        alertDialogFragment.setContent(getString(R.string.e_queuing_ticket_expired));
                        alertDialogFragment.setLeftButton(getString(R.string.cancel));
                        alertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogFragment.setRightButton(getString(R.string.ok));
                        alertDialogFragment.setRightButtonOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Loads the meal list for the ticket's shop; the meal list
                                // listener opens the input screen or shows the error.
                                callMealList(Integer.toString(queuingTicket.shop.id));
                            }
                        });
                        alertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName());
                    }
                });
        // Each side gets 13% of the screen width as padding, and with clipToPadding off the next
        // and previous pages show in that space. Example: a 1080 px wide screen gives (int) 140.4
        // = 140 px on each side.
        int vpPadding = (int) (GeneralUtils.getScreenWidth(getActivity()) * 0.13F);
        ticketViewPager.setPadding(vpPadding, 0, vpPadding, 0);
        ticketViewPager.setClipToPadding(false);
        ticketViewPager.setPageMargin(0);
        // The transformer is given 0.85F and applied to the pages as they scroll.
        ticketViewPager.setPageTransformer(true, new EventPromotionViewPagerTransformer(0.85F));
        ticketViewPager.setAdapter(equeuingTicketViewPagerAdapter);
        // Starts the request chain once every adapter exists, because the responses write into
        // these adapters.
        getAreaNDistrict();
        slidingDrawer.setOnDrawerOpenListener(this);
        slidingDrawer.setOnDrawerCloseListener(this);
        slidingDrawer.setOnDrawerScrollListener(this);
        // The drawer starts open so the tickets are visible on entry.
        slidingDrawer.open();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLogger.d("[Dev][onActivityResult]requestCode:" + requestCode + ", resultCode:" + resultCode + ", have Data:" + data);
        // Only a successful result from a NEW_TICKET launch that carries data is handled; anything
        // else leaves the current state as it is.
        if (requestCode == NEW_TICKET && resultCode == Activity.RESULT_OK && data != null) {
            ticketCode = data.getStringExtra("ticketNum");
            isPromptOfferReminder = data.getBooleanExtra("isPromptOfferReminder", false);
            DebugLogger.d("[Dev][onActivityResult]ticketCode:" + ticketCode);
            // Reloading from the start resets all filters, and the new ticket is focused and
            // prompted when the resulting merchant list arrives.
            getAreaNDistrict();
        }
    }

    /**
     * Shows the message in a dialog whose only button dismisses it.
     */
    public void promptErrorDialog(String message) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setContent(message);
        alertDialogFragment.setLeftButton(getString(R.string.ok));
        alertDialogFragment.setLeftButtonOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogFragment.show(getActivity().getFragmentManager(), getClass().getSimpleName());
    }

    /**
     * Shows one ticket in a dialog; the flag selects the reminder variant, and the dialog is given
     * this fragment as its parent.
     */
    public void promptQueuingTicket(QueuingTicket queuingTicket, Boolean isPromptOfferReminder) {
        EqueuingTicketDialogFragment equeuingTicketDialogFragment = EqueuingTicketDialogFragment.newInstance();
        equeuingTicketDialogFragment.setQueuingTicket(queuingTicket);
        equeuingTicketDialogFragment.setIsPromptOfferReminder(isPromptOfferReminder);
        equeuingTicketDialogFragment.setParentFragment(this);
        equeuingTicketDialogFragment.show(getFragmentManager(), EqueuingTicketDialogFragment.class.getSimpleName());
    }

    /**
     * Shows the ticket's exclusive offer dialog using the ticket dialog's class name as the
     * fragment tag.
     */
    public void promptExclusiveOffer(QueuingTicket queuingTicket) {
        EqueuingExclusiveOfferDialogFragment equeuingExclusiveOfferDialogFragment = EqueuingExclusiveOfferDialogFragment.newInstance();
        equeuingExclusiveOfferDialogFragment.setQueuingTicket(queuingTicket);
        equeuingExclusiveOfferDialogFragment.show(getFragmentManager(), EqueuingTicketDialogFragment.class.getSimpleName());
    }

    /**
     * The overlay's touch listener returns true for every event, so touches are consumed and do
     * not reach the views underneath while the meal list loads.
     */
    private void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Called from both meal list callbacks, so the overlay is removed whether the request succeeds
     * or fails.
     */
    private void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one highlight flag per row, true only at selectedPosition. Example: colorList(4, 1)
     * gives [false, true, false, false]; a size of 0 gives an empty list, and a position outside
     * the range gives all false.
     */
    private List<Boolean> colorList(int listSize, int selectedPosition) {
        List<Boolean> colorList = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            if (i != selectedPosition) {
                colorList.add(false);
            } else {
                colorList.add(true);
            }
        }
        return colorList;
    }

    /**
     * Opens the detail screen with the loaded meal list, using the same request code so a newly
     * taken ticket flows back through onActivityResult.
     */
    public void goToInputFragment(MealList mealList) {
        Intent intent = new Intent(getActivity(), EqueuingDetailsActivity.class);
        intent.putExtra(EqueuingDetailsActivity.INTENT_MEAL_LIST, mealList);
        startActivityForResult(intent, NEW_TICKET);
    }

    /**
     * Starts the ticket poll; each successful poll schedules the next one only while this flag
     * stays true.
     */
    @Override
    public void onResume() {
        super.onResume();
        keepUpdateTicket = true;
        callGetUpdateMerchantList();
    }

    /**
     * Clearing the flag stops new polls from being scheduled, but a request already sent still
     * delivers its response.
     */
    @Override
    public void onPause() {
        super.onPause();
        keepUpdateTicket = false;
    }

    /**
     * The drawer open, close and scroll callbacks only write debug logs.
     */
    @Override
    public void onDrawerOpened() {
        DebugLogger.d("[Dev]Drawer Opened");
    }

    @Override
    public void onScrollStarted() {
        DebugLogger.d("[Dev]Scroll Started");
    }

    @Override
    public void onScrollEnded() {
        DebugLogger.d("[Dev]Scroll Ended");
    }

    @Override
    public void onDrawerClosed() {
        DebugLogger.d("[Dev]Drawer Closed");
    }

    /**
     * Sends only the base parameters; one listener object receives both the success and the error
     * callback.
     */
    private void getAreaNDistrict() {
        GetAreaNDistrictListener getAreaNDistrictListener = new GetAreaNDistrictListener();
        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/areaNDistrict", params, -1, getAreaNDistrictListener, getAreaNDistrictListener);
    }

    /**
     * Empty filter values are left out of the parameters, so the server gets no area or district
     * filter for the "all" rows.
     */
    public void callGetShopCategoryList(String areaCode, String districtId) {
        GetShopCategoryList getShopCategoryList = new GetShopCategoryList();
        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        if (!TextUtils.isEmpty(areaCode)) {
            params.put("areaCode", areaCode);
        }
        if (!TextUtils.isEmpty(districtId)) {
            params.put("districtId", districtId);
        }
        VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/shopCategoryList", params, -1, getShopCategoryList, getShopCategoryList);
    }

    /**
     * Same pattern with up to three filters; each empty value is omitted rather than sent as an
     * empty string.
     */
    public void callGetMerchantList(String areaCode, String districtId, String shopCategoryId) {
        GetMerchantListListener getMerchantListListener = new GetMerchantListListener();
        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        if (!TextUtils.isEmpty(areaCode)) {
            params.put("areaCode", areaCode);
        }
        if (!TextUtils.isEmpty(districtId)) {
            params.put("districtId", districtId);
        }
        if (!TextUtils.isEmpty(shopCategoryId)) {
            params.put("shopCategoryId", shopCategoryId);
        }
        VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/merchantList", params, -1, getMerchantListListener, getMerchantListListener);
    }

    /**
     * The isAdded guard ends the poll chain once the fragment is detached; this request has no
     * filters, so it returns the user's tickets for every merchant.
     */
    public void callGetUpdateMerchantList() {
        if (isAdded()) {
            DebugLogger.d("[Dev][EqueuingListFragment]callGetUpdateMerchantList");
            GetMerchantListUpdateListener getMerchantListListener = new GetMerchantListUpdateListener();
            HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
            VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/merchantList", params, -1, getMerchantListListener, getMerchantListListener);
        }
    }

    /**
     * The progress overlay blocks touches until either meal list callback hides it.
     */
    public void callMealList(String shopId) {
        GetMealListListener getMealListListener = new GetMealListListener();
        HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
        if (!TextUtils.isEmpty(shopId)) {
            params.put("shopId", shopId);
        }
        showProgress();
        VolleyUtil.requestJson(TheLinkApiConfig.REQUEST_METHOD, TheLinkApiConfig.API_DOMAIN + "/api/queuing/mealList", params, -1, getMealListListener, getMealListListener);
    }

    /**
     * The error path shows the no-network layout, whose retry button calls getAreaNDistrict again.
     */
    private class GetAreaNDistrictListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            DebugLogger.d("[Dev][EqueuingListFragment][GetAreaNDistrictListener]ErrorResponse:" + error.toString());
        }

        @Override
        public void onResponse(String response) {
            // The no-network layout is hidden before the isAdded check, so this happens even when
            // the response arrives after detach.
            noNetworkLayout.setVisibility(View.GONE);
            if (isAdded()) {
                DebugLogger.d("[Dev][EqueuingListFragment][GetAreaNDistrictListener]Response:" + response);
                // Rebuilds both dropdowns from scratch and resets them to "all", then continues
                // the chain with an unfiltered category request.
                areas = VolleyUtil.DataWrapper(response, Areas.class);
                DebugLogger.d("[Dev][EqueuingListFragment][GetAreaNDistrictListener]Object:" + areas.toString());
                List<String> areaList = new ArrayList<>();
                areaList.add(getString(R.string.all_hong_kong));
                List<String> districtList = new ArrayList<>();
                districtList.add(getString(R.string.all_regions));
                districtsList.clear();
                // The button label goes back to "all regions" only when an area or district had
                // been selected.
                if (areaListSelectedIndex != 0 || districtSelectedIndex != 0) {
                    areaButton.setTextView(getString(R.string.all_regions));
                }
                areaListSelectedIndex = 0;
                districtSelectedIndex = 0;
                // Example: two areas with 2 and 3 districts give areaList = "all" plus 2 names,
                // districtList = "all" plus 5 names, and districtsList holding the 5 district
                // objects.
                for (int i = 0; i < areas.data.areas.size(); i++) {
                    areaList.add(areas.data.areas.get(i).getName());
                    for (int j = 0; j < areas.data.areas.get(i).getDistrictsList().size(); j++) {
                        districtsList.add(areas.data.areas.get(i).getDistrictsList().get(j));
                        districtList.add(areas.data.areas.get(i).getDistrictsList().get(j).getName());
                    }
                }
                areaAdapter.setNameList(areaList, colorList(areaList.size(), 0));
                districtAdapter.setNameList(districtList, colorList(districtList.size(), 0));
                callGetShopCategoryList("", "");
            }
        }
    }

    /**
     * On success, rebuilds the cuisine dropdown with "all" first, resets the category to 0 and
     * requests merchants for the current area and district with no category.
     */
    private class GetShopCategoryList implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            DebugLogger.d("[Dev][EqueuingListFragment][GetShopCategoryList]ErrorResponse:" + error.toString());
            noNetworkLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(String response) {
            noNetworkLayout.setVisibility(View.GONE);
            if (isAdded()) {
                DebugLogger.d("[Dev][EqueuingListFragment][GetShopCategoryList]Response:" + response);
                shopCategoryList = VolleyUtil.DataWrapper(response, ShopCategoryList.class);
                DebugLogger.d("[Dev][EqueuingListFragment][GetShopCategoryList]Object:" + shopCategoryList.toString());
                List<String> cuisinesList = new ArrayList<>();
                cuisinesList.add(getString(R.string.all_cuisines));
                for (int i = 0; i < shopCategoryList.data.shopCategoryTypes.size(); i++) {
                    cuisinesList.add(shopCategoryList.data.shopCategoryTypes.get(i).name);
                }
                cuisinesAdapter.setNameList(cuisinesList, colorList(cuisinesList.size(), 0));
                categorySelectedIndex = 0;
                // The empty category id matches the reset to index 0 just above.
                callGetMerchantList(areaListSelectedIndex == 0 ? "" : areas.data.areas.get(areaListSelectedIndex - 1).getCode(), districtSelectedIndex == 0 ? "" : Integer.toString(districtsList.get(districtSelectedIndex - 1).getId()), "");
            }
        }
    }

    /**
     * On success, applies the server's filter switch, refills the shop rows and, only when
     * ticketCode is set, focuses that ticket and refreshes the pager. Without a ticket code the
     * pager is left to the poll.
     */
    private class GetMerchantListListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            DebugLogger.d("[Dev][EqueuingListFragment][GetMerchantListListener]ErrorResponse:" + error.toString());
            noNetworkLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(String response) {
            if (isAdded()) {
                noNetworkLayout.setVisibility(View.GONE);
                DebugLogger.d("[Dev][EqueuingListFragment][GetMerchantListListener]Response:" + response);
                shopList = VolleyUtil.DataWrapper(response, MerchantList.class);
                // The server decides whether the area and cuisine buttons are shown at all.
                if (shopList.data.queuingFilterEnable) {
                    areaButton.setVisibility(View.VISIBLE);
                    cuisinesButton.setVisibility(View.VISIBLE);
                } else {
                    areaButton.setVisibility(View.GONE);
                    cuisinesButton.setVisibility(View.GONE);
                }
                DebugLogger.d("[Dev][EqueuingListFragment][GetMerchantListListener]Object:" + shopList.toString());
                // Row order here must match queuingQueueMeals, because the row click handler
                // indexes that list by position.
                shopAdapter.seteQueuingList(shopList.data.queuingQueueMeals, shopList.data.shopCategoryTypes);
                if (!TextUtils.isEmpty(ticketCode)) {
                    for (int i = 0; i < shopList.data.queuingTickets.size(); i++) {
                        // Looks for the requested ticket by code; its index is also its page in
                        // the pager.
                        if (ticketCode.equals(shopList.data.queuingTickets.get(i).ticketCode)) {
                            slidingDrawer.animateOpen();
                            ticketViewPager.setCurrentItem(i);
                            // Header rule used in several places: an entered ticket with a
                            // promotion shows the promotion title with the offer label; otherwise
                            // the current ticket number with the current ticket label.
                            if (shopList.data.queuingTickets.get(i).isTicketEntered) {
                                if (shopList.data.queuingTickets.get(i).queuingPromotion != null) {
                                    currentTicketNumTextView.setText(shopList.data.queuingTickets.get(i).queuingPromotion.title);
                                    currentTicketNumLableTextView.setText(getString(R.string.e_queuing_exclusive_offer));
                                } else {
                                    currentTicketNumTextView.setText(shopList.data.queuingTickets.get(i).currentTicketNum);
                                    currentTicketNumLableTextView.setText(getString(R.string.e_queuing_current_ticket));
                                }
                            } else {
                                currentTicketNumTextView.setText(shopList.data.queuingTickets.get(i).currentTicketNum);
                                currentTicketNumLableTextView.setText(getString(R.string.e_queuing_current_ticket));
                            }
                            // From a push, an entered queue shows the offer dialog only when the
                            // ticket has a promotion; the push flag and ticket code are then
                            // cleared and the search stops at the first match.
                            if (fromPushMessage) {
                                if (isQueueEntered) {
                                    if (shopList.data.queuingTickets.get(i).queuingPromotion != null)
                                        promptExclusiveOffer(shopList.data.queuingTickets.get(i));
                                } else if (!fromPushMessage) {
                                    if (isPromptOfferReminder) {
                                        promptQueuingTicket(shopList.data.queuingTickets.get(i), true);
                                        isPromptOfferReminder = false;
                                    } else {
                                        promptQueuingTicket(shopList.data.queuingTickets.get(i), false);
                                    }
                                }
                                fromPushMessage = false;
                                ticketCode = null;
                                break;
                            } else {
                                // The reminder variant is shown once, then the flag is cleared so
                                // later prompts use the plain ticket dialog.
                                if (isPromptOfferReminder) {
                                    promptQueuingTicket(shopList.data.queuingTickets.get(i), true);
                                    isPromptOfferReminder = false;
                                } else {
                                    promptQueuingTicket(shopList.data.queuingTickets.get(i), false);
                                }
                            }
                        }
                    }
                    DebugLogger.d("[Dev][EqueuingListFragment][GetMerchantListListener]Object:" + shopList.data.queuingTickets.toString());
                    // A null or empty ticket list swaps the pager section for the no-ticket
                    // layout.
                    if (shopList.data.queuingTickets != null && !shopList.data.queuingTickets.isEmpty()) {
                        ticketLinearLayout.setVisibility(View.VISIBLE);
                        noTicketLinearLayout.setVisibility(View.GONE);
                        // Keeps the page index inside the list when tickets have been removed.
                        // Example: page 3 with 2 tickets moves to page 1.
                        if (ticketViewPager.getCurrentItem() >= shopList.data.queuingTickets.size())
                            ticketViewPager.setCurrentItem(shopList.data.queuingTickets.size() - 1);
                        equeuingTicketViewPagerAdapter.setQueuingTicketList(shopList.data.queuingTickets, shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()));
                        // Setting the listener again replaces the previous one, so each refresh
                        // leaves one listener that reads the current shopList.
                        ticketViewPager.setOnPageChangeListener(new OnTicketPageChangeListener());
                        if (shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).isTicketEntered) {
                            if (shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).queuingPromotion != null) {
                                currentTicketNumTextView.setText(shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).queuingPromotion.title);
                                currentTicketNumLableTextView.setText(getString(R.string.e_queuing_exclusive_offer));
                            } else {
                                currentTicketNumTextView.setText(shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).currentTicketNum);
                                currentTicketNumLableTextView.setText(getString(R.string.e_queuing_current_ticket));
                            }
                        } else {
                            currentTicketNumTextView.setText(shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).currentTicketNum);
                            currentTicketNumLableTextView.setText(getString(R.string.e_queuing_current_ticket));
                        }
                    } else {
                        ticketLinearLayout.setVisibility(View.GONE);
                        noTicketLinearLayout.setVisibility(View.VISIBLE);
                    }
                    // Cleared so later filter changes do not focus or prompt the same ticket
                    // again.
                    ticketCode = null;
                }
            }
        }
    }

    /**
     * Listener for the unfiltered ticket poll; on success it refreshes the pager the same way as
     * the merchant listener and schedules the next poll.
     */
    private class GetMerchantListUpdateListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            DebugLogger.d("[Dev][EqueuingListFragment][GetMerchantListListener]ErrorResponse:" + error.toString());
            // A failed poll is retried immediately, with only the isAdded check in
            // callGetUpdateMerchantList and not the keepUpdateTicket flag.
            callGetUpdateMerchantList();
        }

        @Override
        public void onResponse(String response) {
            if (isAdded()) {
                DebugLogger.d("[Dev][EqueuingListFragment][GetMerchantListUpdateListener]Response:" + response);
                MerchantList update = VolleyUtil.DataWrapper(response, MerchantList.class);
                // The poll has no filters: only its tickets are taken, so the shown (filtered)
                // merchants that the row clicks index stay in shopList.
                if (shopList == null) shopList = update;
                else shopList.data.queuingTickets = update.data.queuingTickets;
                DebugLogger.d("[Dev][EqueuingListFragment][GetMerchantListUpdateListener]Object:" + shopList.data.queuingTickets.toString());
                if (shopList.data.queuingTickets != null && !shopList.data.queuingTickets.isEmpty()) {
                    ticketLinearLayout.setVisibility(View.VISIBLE);
                    noTicketLinearLayout.setVisibility(View.GONE);
                    // Same clamp as in the merchant listener, needed because a poll can return
                    // fewer tickets than before.
                    if (ticketViewPager.getCurrentItem() >= shopList.data.queuingTickets.size())
                        ticketViewPager.setCurrentItem(shopList.data.queuingTickets.size() - 1);
                    equeuingTicketViewPagerAdapter.setQueuingTicketList(shopList.data.queuingTickets, shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()));
                    ticketViewPager.setOnPageChangeListener(new OnTicketPageChangeListener());
                    if (shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).isTicketEntered) {
                        if (shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).queuingPromotion != null) {
                            currentTicketNumTextView.setText(shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).queuingPromotion.title);
                            currentTicketNumLableTextView.setText(getString(R.string.e_queuing_exclusive_offer));
                        } else {
                            currentTicketNumTextView.setText(shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).currentTicketNum);
                            currentTicketNumLableTextView.setText(getString(R.string.e_queuing_current_ticket));
                        }
                    } else {
                        currentTicketNumTextView.setText(shopList.data.queuingTickets.get(ticketViewPager.getCurrentItem()).currentTicketNum);
                        currentTicketNumLableTextView.setText(getString(R.string.e_queuing_current_ticket));
                    }
                } else {
                    ticketLinearLayout.setVisibility(View.GONE);
                    noTicketLinearLayout.setVisibility(View.VISIBLE);
                }
                // Poll the ticket status again in 5 seconds while the fragment is resumed
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (keepUpdateTicket) callGetUpdateMerchantList();
                    }
                }, 5000);
            }
        }
    }

    /**
     * On error or success the progress overlay is hidden first; each callback is ignored once the
     * fragment is detached.
     */
    private class GetMealListListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (isAdded()) {
                hideProgress();
                promptErrorDialog(getString(R.string.alert_no_network));
            }
        }

        @Override
        public void onResponse(String response) {
            if (isAdded()) {
                hideProgress();
                DebugLogger.d("EqueuingListFragment", "[GetMealListListener]Response:" + response);
                MealList mealList = VolleyUtil.DataWrapper(response, MealList.class);
                DebugLogger.d("EqueuingListFragment", "[GetMealListListener]Object:" + mealList.toString());
                // Either of the two accepted status values opens the input screen with the meal
                // list; any other status shows the server's error message.
                if (TheLinkConstant.NORMAL_CONNECTION_STATUS.equals(mealList.status) || "9004".equals(mealList.status))
                    goToInputFragment(mealList);
                else promptErrorDialog(mealList.errorMsg);
            }
        }
    }

    /**
     * Callback from the list adapters with the clicked row position; for the dropdowns, position 0
     * is the "all" row.
     */
    public interface ListListener {
        public void onItemClick(int position);
    }

    /**
     * Actions raised by the ticket page adapter; the only implementation shown is the one passed
     * to it in onActivityCreated.
     */
    public interface ViewPagerListener {
        void promptOffer(QueuingTicket queuingTicket);

        void promptTicket(QueuingTicket queuingTicket);

        void promptGetNewTicket(QueuingTicket queuingTicket);
    }

    /**
     * Updates the ticket header when the user swipes to another page, using the same rule as the
     * listeners.
     */
    private class OnTicketPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reads shopList at the time of selection, so it sees the ticket list most recently
            // placed there by the poll.
            if (shopList.data.queuingTickets.get(position).isTicketEntered) {
                if (shopList.data.queuingTickets.get(position).queuingPromotion != null) {
                    currentTicketNumTextView.setText(shopList.data.queuingTickets.get(position).queuingPromotion.title);
                    currentTicketNumLableTextView.setText(getString(R.string.e_queuing_exclusive_offer));
                } else {
                    currentTicketNumTextView.setText(shopList.data.queuingTickets.get(position).currentTicketNum);
                    currentTicketNumLableTextView.setText(getString(R.string.e_queuing_current_ticket));
                }
            } else {
                currentTicketNumTextView.setText(shopList.data.queuingTickets.get(position).currentTicketNum);
                currentTicketNumLableTextView.setText(getString(R.string.e_queuing_current_ticket));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
