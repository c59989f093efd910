/*
 * Runs a keyword search over three categories (shops, restaurants and malls) against a remote API
 * and shows the results in a paged list. Every edit of the search text and every tab change starts
 * a fresh search at offset 0, and scrolling to the bottom of the list requests the next page at
 * the current list size. getSearchResult posts the request with Volley and hands each response to
 * the handler, which applies it only if no later request has been sent since, tracked by
 * searchSeq. The flags isLoading, isLoadMore and isReSetList together decide whether a scroll may
 * fetch more and whether a response replaces or extends the adapter's list.
 */
package hk.com.cyroren.link.fragment.other.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.activity.SearchActivity;
import hk.com.cyroren.link.activity.ShoppingMallActivity;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.menu.main_page.SearchResultListAdapter;
import hk.com.cyroren.link.pojo.SearchResult;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {
    /**
     * Page size sent as the "size" parameter; the scroll listener also compares the server's total
     * against it.
     */
    public static int GET_SEARCHING_RESULT_SIZE = 20;
    private TextView closeTv;
    private EditText searchEt;
    private LinearLayout searchingTab;
    private View searchingLayout;
    private ImageView clearTextIv;
    private ListView searchingResultLv;
    private SearchResultListAdapter searchResultListAdapter;
    private View noResultLayout;
    /**
     * String resource ids for the tabs, in the order shop, restaurant, mall; tabIndex indexes this
     * list, and the id picks both the API path and the click action.
     */
    private ArrayList<Integer> tabStringList;
    private View whiteView;
    private int tabIndex = 0;
    /**
     * Total match count the server reports in "searchResultSize" for the latest applied response,
     * not the number of rows currently loaded.
     */
    private int searchResultCount = 0;
    /**
     * True while the loaded rows are fewer than searchResultCount, so a scroll to the bottom may
     * fetch another page.
     */
    private boolean isLoadMore = false;
    /**
     * Set as a request is sent and cleared when its response or error is applied, so one
     * bottom-of-list scroll cannot queue duplicate page requests.
     */
    private boolean isLoading = false;
    /**
     * Read only while the view is being built, so it must be set before onCreateView runs.
     */
    private boolean isKeyBoardOpenOnCreate = false;
    /**
     * False only for a page request started by scrolling; a response then appends instead of
     * replacing the list.
     */
    private boolean isReSetList = true;
    /**
     * Incremented for every request; each callback captures its own value and is ignored unless it
     * still equals this field.
     */
    private int searchSeq = 0;

    /**
     * Consulted only by the cancel-text listener, which openKeyBoard installs.
     */
    private View.OnClickListener closeOnClickListener;

    public static BaseFragment newInstance(String fragmentTitle) {
        SearchFragment f = new SearchFragment();
        // The fragment's class name serves as its id.
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        return f;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Affects which tab is selected at start only if called before onCreateView; afterwards tab
     * clicks overwrite it.
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public boolean isKeyBoardOpenOnCreate() {
        return isKeyBoardOpenOnCreate;
    }

    public void setIsKeyBoardOpenOnCreate(boolean isKeyBoardOpenOnCreate) {
        this.isKeyBoardOpenOnCreate = isKeyBoardOpenOnCreate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        DebugLogger.i(getClass().getSimpleName(), "Search Fragment onResume");
    }

    public View.OnClickListener getCloseOnClickListener() {
        return closeOnClickListener;
    }

    public void setCloseOnClickListener(View.OnClickListener closeOnClickListener) {
        this.closeOnClickListener = closeOnClickListener;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        DebugLogger.i(getClass().getSimpleName(), "Search Fragment setMenuVisibility:" + visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_search, container, false);
        // findView must run first because config and its listeners use the fields it fills.
        findView(mainLayout);
        config();
        return mainLayout;
    }

    private void config() {
        // Starts empty; it is filled by the first search response.
        searchResultListAdapter = new SearchResultListAdapter(getActivity(), new ArrayList<SearchResult>());
        searchingResultLv.setAdapter(searchResultListAdapter);

        searchingResultLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible; the zero check stops an empty list (0 + 0 ==
                // 0) from counting as the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    if (isLoadMore && !isLoading) {
                        // Paging runs only when the total exceeds one page: with a total of 45,
                        // scrolls request offsets 20 and then 40, after which 45 rows are loaded
                        // and isLoadMore turns false; with a total of 15 nothing more is
                        // requested.
                        if (searchResultCount > GET_SEARCHING_RESULT_SIZE) {
                            // reached the bottom: load the next page
                            isReSetList = false;
                            getSearchResult(searchEt.getText().toString(), tabStringList.get(tabIndex), searchResultListAdapter.getSearchResultList().size());
                        }
                    }
                }
            }
        });
        searchingResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position maps straight into the adapter's list, which the current tab filled.
                int tabResId = tabStringList.get(tabIndex);
                SearchResult searchResult = searchResultListAdapter.getSearchResultList().get(position);
                // Shop and restaurant rows both open the shop screen with the row's shop centre
                // id; mall rows open the mall screen.
                if (tabResId == R.string.shop) {
                    IntentUtils.goShopActivity(searchResult.getId(), searchResult.getName(), getActivity(), searchResult.getShopCentreId());
                } else if (tabResId == R.string.restaurant) {
                    IntentUtils.goShopActivity(searchResult.getId(), searchResult.getName(), getActivity(), searchResult.getShopCentreId());
                } else if (tabResId == R.string.mall) {
                    mallItemOnClick(searchResult.getId(), searchResult.getName());
                }
                DebugLogger.i(getClass().getSimpleName(), "position:+" + position);
            }
        });
        //show searching asLast
        showSearchingLayout();
    }

    /**
     * Focuses the field and asks for the soft keyboard; it also wires the cancel text, so that
     * text does nothing until this method runs.
     */
    public void openKeyBoard() {
        searchEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEt, InputMethodManager.SHOW_IMPLICIT);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside SearchActivity the activity closes; when a close listener is also set, it
                // still runs after finish is called.
                if (getActivity() instanceof SearchActivity) {
                    getActivity().finish();
                }
                if (closeOnClickListener != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before handing control to the host's listener.
                    imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                    closeOnClickListener.onClick(view);
                }
            }
        });
    }

    private void findView(View mainLayout) {
        searchingTab = (LinearLayout) mainLayout.findViewById(R.id.tab_layout);
        searchingLayout = mainLayout.findViewById(R.id.search_root_layout);
        clearTextIv = (ImageView) mainLayout.findViewById(R.id.clear_text);
        closeTv = (TextView) mainLayout.findViewById(R.id.cancel_text);
        searchEt = (EditText) mainLayout.findViewById(R.id.searching_edit_text);
        searchingResultLv = (ListView) mainLayout.findViewById(R.id.search_result_list_view);
        noResultLayout = mainLayout.findViewById(R.id.no_result_layout);
        whiteView = mainLayout.findViewById(R.id.white_view);
    }

    private void showSearchingLayout() {
        searchingLayout.setVisibility(View.VISIBLE);

        // Rebuilt on each call; the listeners set up in config read it only when events fire, so
        // it exists by then.
        tabStringList = new ArrayList<>();
        tabStringList.add(R.string.shop);
        tabStringList.add(R.string.restaurant);
        tabStringList.add(R.string.mall);

        setDataToTab(searchingTab, tabStringList, tabIndex, 0, new CustomOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Switching tabs discards the current results and searches the same text again in
                // the new category.
                tabIndex = position;
                getSearchApi(searchEt.getText().toString(), tabStringList.get(tabIndex));
            }
        });

        clearTextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the text watcher below, which starts a new search with
                // an empty keyword.
                searchEt.setText("");
            }
        });

        if (isKeyBoardOpenOnCreate) {
            // Runs before the text watcher is added, so opening the keyboard does not start a
            // search by itself.
            openKeyBoard();
        }

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, so several requests may be in flight; only the newest one's
                // response is shown.
                getSearchApi(searchEt.getText().toString(), tabStringList.get(tabIndex));
                DebugLogger.i(getClass().getSimpleName(), "text :" + searchEt.getText().toString());
            }
        });
    }

    /**
     * Resets the paging state so the response replaces the list, then fetches the first page.
     */
    synchronized private void getSearchApi(String text, int tabResId) {
        isLoadMore = false;
        isReSetList = true;
        getSearchResult(text, tabResId, 0);
    }

    public void mallItemOnClick(int id, String mallName) {
        // Passes the mall's name and id to the mall screen as intent extras.
        Intent intent = new Intent(getActivity(), ShoppingMallActivity.class);
        intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_NAME, mallName);
        intent.putExtra(ShoppingMallActivity.SHOPPING_MALL_ID, id);
        startActivity(intent);
    }

    /**
     * Builds and queues a form-encoded POST for one page of results. offset is the number of rows
     * to skip and key the keyword. Callbacks apply their results through the handler and only
     * while the fragment is attached and seq is still the latest.
     */
    synchronized public void getSearchResult(final String key, int tabResId, final int offset) {
        isLoading = true;
        // Captured in a final local so each callback can tell whether a newer request has replaced
        // it.
        final int seq = ++searchSeq;
        RequestQueue requestQueue = getRequestQueue();

        // An unknown tab id leaves the path empty, so the request goes to the bare domain.
        String postfix = "";
        if (tabResId == R.string.shop) {
            postfix = "/api/search/shop";
        } else if (tabResId == R.string.restaurant) {
            postfix = "/api/search/dining";
        } else if (tabResId == R.string.mall) {
            postfix = "/api/search/shopCentre";
        }
        // The overlay stays up until the latest request's callback hides it.
        whiteView.setVisibility(View.VISIBLE);
        String API = (TheLinkApiConfig.API_DOMAIN + postfix);
        DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);
        StringRequest request = new StringRequest(Request.Method.POST, API, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the body is not JSON or has no "data" object, no rows change; the overlay is
                // hidden and loading is cleared if this is still the latest request.
                final JSONObject dataJO = jsonResponse != null ? jsonResponse.optJSONObject("data") : null;
                if (dataJO == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && seq == searchSeq) {
                                whiteView.setVisibility(View.GONE);
                                isLoading = false;
                            }
                        }
                    });
                    return;
                }
                if (jsonResponse != null) {
                    final ArrayList<SearchResult> searchResultList = new ArrayList<>();

                    // optInt gives 0 when the field is missing, which later shows the no-result
                    // view.
                    final int resultSize = dataJO.optInt("searchResultSize");

                    JSONArray searchResultsJA = dataJO.optJSONArray("searchResults");
                    if (searchResultsJA != null) {
                        int length = searchResultsJA.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject searchResultsJO = searchResultsJA.optJSONObject(i);
                            if (searchResultsJO != null) {
                                // Entries that are not objects or that parseFrom returns as null
                                // are skipped, so fewer rows than requested may arrive.
                                SearchResult searchResult = SearchResult.parseFrom(searchResultsJO);
                                if (searchResult != null)
                                    searchResultList.add(searchResult);
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && seq == searchSeq) {
                                searchResultCount = resultSize;
                                whiteView.setVisibility(View.GONE);
                                DebugLogger.i(getClass().getSimpleName(), "API::" + response);
                                // A scroll page appends; any search from getSearchApi replaces,
                                // because that method sets isReSetList to true and isLoadMore to
                                // false.
                                if (isLoadMore && !isReSetList) {
                                    searchResultListAdapter.addSearchResultList(searchResultList);
                                } else {
                                    searchResultListAdapter.setSearchResultList(searchResultList);
                                }
                                searchResultListAdapter.notifyDataSetChanged();
                                // For example, 20 loaded of 45 keeps isLoadMore true; 45 of 45
                                // turns it off.
                                if (searchResultListAdapter.getSearchResultList().size() < searchResultCount) {
                                    isLoadMore = true;
                                } else {
                                    isLoadMore = false;
                                }
                                // Driven by the server total, not by how many rows were parsed.
                                if (searchResultCount > 0) {
                                    noResultLayout.setVisibility(View.GONE);
                                } else {
                                    noResultLayout.setVisibility(View.VISIBLE);
                                }
                                isLoading = false;
                            }
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLogger.i(getClass().getSimpleName(), "No Internet");
                // On a network or server error the list is emptied and the overlay hidden;
                // isLoadMore and the no-result view keep their previous state.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && seq == searchSeq) {
                            whiteView.setVisibility(View.GONE);
                            searchResultListAdapter.setSearchResultList(new ArrayList<SearchResult>());
                            searchResultListAdapter.notifyDataSetChanged();
                            isLoading = false;
                        }
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when the request body is built; the API's base parameters are
                // extended with paging and the keyword.
                HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
                params.put("size", Integer.toString(GET_SEARCHING_RESULT_SIZE));
                // Bound at call time: 0 for a new search, the current list size for a scroll page.
                params.put("offset", Integer.toString(offset));
                params.put("keyword", key);
                return params;
            }
        };
        // Sending is asynchronous; this method returns right away with isLoading still true.
        requestQueue.add(request);
    }
}
