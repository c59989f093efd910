/*
 * Shows a paged list of car parks filtered by district or area and by privilege type, fetched from
 * the car park list API with Volley. onCreateView binds the inherited district drop-down fields,
 * the service drop-down and the list, and then config installs the listeners and starts the first
 * load. Every filter change goes through dropDownBarClickCallAPI, which clears the list and bumps
 * requestGeneration so that replies to older requests are ignored. Scrolling to the end then
 * fetches further pages, using the current list size as the offset. Failed or malformed replies
 * show a retry layout that resends the same request.
 */
package hk.com.cyroren.link.fragment.menu.parking_perk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.activity.ParkingPerkMapActivity;
import hk.com.cyroren.link.custom.DropDownOnClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.DropDownFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.pojo.CarParkPrivilegeType;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @OVERVIEW ParkingPerkFragment
 * 
 *           This is the car park fragment has two drop down bars that shown car
 *           park list.
 **/
public class ParkingPerkFragment extends DropDownFragment {
	/**
	 * Page size sent as the size parameter of every list request.
	 */
	public static int GET_SEARCHING_RESULT_SIZE = 20;

	private View progressLayout;
	private TextView noResultTv;
	private View dropDownBar;

	private View serviceDropDownBar;
	private View serviceDropDownListView;
	private ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList;

	private ListView carParkListView;
	private ParkingPerkAdapter parkingPerkAdapter;
	private View rootLayout;
	private View mainLayout;

	// filter parameters
	private int districtId = -1;
	private String areaCode;
	/**
	 * A value of -1 means no privilege filter, and getParams then omits it; a districtId of -1 and
	 * an empty areaCode are omitted the same way.
	 */
	private int carParkPrivilegeTypeId = -1;

	/**
	 * isLoadMore is true while the server reports more results than the list holds; isLoading
	 * blocks a second page request while one is in flight.
	 */
	private boolean isLoadMore = false;
	private boolean isLoading = false;
	/**
	 * Total result count reported by the last applied reply, compared against the list size for
	 * paging.
	 */
	private int resultCount = 0;
	/**
	 * Incremented on every filter change; each request remembers the value at its start, and its
	 * UI updates run only if that value is still current.
	 */
	private int requestGeneration = 0;

	public static BaseFragment newInstance(String fragmentTitle) {
		ParkingPerkFragment f = new ParkingPerkFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;
		return f;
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

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.fragment_parking_perk, container, false);
		// The base class district drop-down fields must be set before configDropDownLayout uses
		// them, and findView must run before config touches the list and progress views.
		findDistrictDropDownView(mainLayout);
		configDropDownLayout(mainLayout, false);
		findView(mainLayout);
		config();

		GAManager.sendScreenView(getActivity().getApplication(), "Carpark Directory");

		return mainLayout;
	}

	/**
	 * configure the view
	 */
	private void config() {
		// setting district
		setDropDownOnClickListener(new DropDownOnClickListener() {
			@Override
			public void onDropDownClick(int size) {
				if (districtsList != null) {
					// The click index picks the district, whose id and area code both become
					// filters before the list reloads.
					districtId = districtsList.get(size).getId();
					areaCode = districtsList.get(size).getAreaCode();
					dropDownBarClickCallAPI();
				}
			}
		});

		// filter - Service
		if (TheLinkApiConfig.globalVersionSettings != null) {
			// With no global settings the list stays null, and the service drop-down gets an empty
			// item list.
			carParkPrivilegeTypeList = TheLinkApiConfig.globalVersionSettings.getCarParkPrivilegeTypeList();
		}
		setDropDownList(serviceDropDownBar, serviceDropDownListView,
				R.drawable.general_dropdown_icon_service, R.string.parking_service, convertToStringList
						(carParkPrivilegeTypeList), new DropDownOnClickListener() {
					@Override
					public void onDropDownClick(int size) {
						// An index of -1 clears the privilege filter.
						if (size == -1) {
							carParkPrivilegeTypeId = -1;
						} else {
							// The indexes match because convertToStringList keeps the order of
							// carParkPrivilegeTypeList.
							carParkPrivilegeTypeId = carParkPrivilegeTypeList.get(size).getId();
						}
						dropDownBarClickCallAPI();
					}
				});

		setGeneralDropDownBarOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				closeDropDownView();
			}
		});
		// The adapter starts empty; the dropDownBarClickCallAPI call at the end of config performs
		// the first load.
		parkingPerkAdapter = new ParkingPerkAdapter(getActivity(), new ArrayList<CarPark>());

		carParkListView.setAdapter(parkingPerkAdapter);
		carParkListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				if (parkingPerkAdapter != null && getActivity() instanceof MainActivity) {

					DebugLogger.i(getClass().getSimpleName(), "parkingPerkAdapter. index:" + i);
					DebugLogger.i(getClass().getSimpleName(), "parkingPerkAdapter:" + carParkListView
							.getHeaderViewsCount());

					// ListView positions count header views, so they are subtracted to get the
					// adapter index.
					i = i - carParkListView.getHeaderViewsCount();
					Intent mIntent = new Intent(getActivity(),

							ParkingPerkMapActivity.class);
					mIntent.putExtra("EXTRA_CARPARK_ID", parkingPerkAdapter.getCarParkList().get(i)
							.getId());
					// The region name extra is added only when the car park has a district.
					if (parkingPerkAdapter.getCarParkList().get(i).getDistricts() != null) {
						mIntent.putExtra("EXTRA_REGION_NAME", parkingPerkAdapter.getCarParkList()
								.get(i)
								.getDistricts().getName());
					}
					startActivity(mIntent);
				}
			}
		});
		carParkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstPosition, int visibleCount, int
					totalCount) {
				// Fires when the last item is visible; the totalCount check excludes the empty
				// list.
				if ((firstPosition + visibleCount == totalCount) && (totalCount != 0)) {
					// Example with resultCount 45 and page size 20: the first page gives 20 items
					// and sets isLoadMore to true. Scrolling requests offset 20 for 40 items, then
					// offset 40 for 45, after which isLoadMore turns false. With resultCount 20 or
					// less, no further page is requested.
					if (isLoadMore && !isLoading && resultCount > GET_SEARCHING_RESULT_SIZE) {
						getCarParkListApi(carParkPrivilegeTypeId, areaCode, districtId,
								parkingPerkAdapter.getCarParkList().size(), GET_SEARCHING_RESULT_SIZE);
					}
				}
			}
		});

		dropDownBarClickCallAPI();
	}

	private void findView(View mainLayout) {
		serviceDropDownBar = mainLayout.findViewById(R.id.service_drop_down_bar);
		serviceDropDownListView = mainLayout.findViewById(R.id.service_down_list_view);
		carParkListView = (ListView) mainLayout.findViewById(R.id.shop_list_view);
		progressLayout = mainLayout.findViewById(R.id.progress_layout);
		noResultTv = (TextView) mainLayout.findViewById(R.id.no_result_text);

	}

	private void findDistrictDropDownView(View mainLayout) {
		dropDownBar = mainLayout.findViewById(R.id.district_drop_down_bar);
		View dropDownListViewLayout = mainLayout.findViewById(R.id.district_drop_down_list_view);
		this.selectRegionTv = (TextView) dropDownBar.findViewById(R.id.region_item);
		this.selectRegionLayout = dropDownBar;
		this.dropDownViewLayout = dropDownListViewLayout;
		this.triangleIv = (ImageView) dropDownBar.findViewById(R.id.triangle_indicator);
		this.areaLayout = (LinearLayout) dropDownListViewLayout.findViewById(R.id.area_layout);
		this.districtListView = (ListView) dropDownListViewLayout.findViewById(R.id
				.district_list_view);
		rootLayout = mainLayout.findViewById(R.id.root_layout);
	}

	/**
	 * convert the selected item to the string list
	 */
	private ArrayList<String> convertToStringList(ArrayList<CarParkPrivilegeType>
			carParkPrivilegeTypeList) {
		ArrayList<String> shopCategoryTypeStringList = new ArrayList<>();
		// A null list yields an empty list.
		for (int i = 0; carParkPrivilegeTypeList != null && i < carParkPrivilegeTypeList.size(); i++) {
			shopCategoryTypeStringList.add(carParkPrivilegeTypeList.get(i).getName());
		}
		return shopCategoryTypeStringList;
	}

	/**
	 * when drop down bar is click, that will call the api to refresh the car
	 * park list.
	 */
	public void dropDownBarClickCallAPI() {
		// Resetting isLoadMore makes the reply replace the list rather than append to it, and the
		// new generation causes replies to earlier requests to be dropped.
		isLoadMore = false;
		requestGeneration++;
		parkingPerkAdapter.setCarParkList(new ArrayList<CarPark>());
		parkingPerkAdapter.notifyDataSetChanged();
		getCarParkListApi(carParkPrivilegeTypeId, areaCode, districtId, 0,
				GET_SEARCHING_RESULT_SIZE);
	}

	/**
	 * get the car park list
	 */
	public void getCarParkListApi(final int carParkPrivilegeTypeId, final String areaCode, final
	int districtId, final
	int offset, final int size) {
		// Set before sending; it is cleared only when a current reply is applied.
		isLoading = true;
		noResultTv.setVisibility(View.GONE);
		// Generation at send time, checked before any UI update from this request.
		final int generation = requestGeneration;

		RequestQueue requestQueue = getRequestQueue();

		String API = TheLinkApiConfig.API_DOMAIN + "/api/carPark/list";

		DebugLogger.i(getClass().getSimpleName(), "getCarParkListApi: carParkPrivilegeTypeId:" +
				carParkPrivilegeTypeId);
		DebugLogger.i(getClass().getSimpleName(), "getCarParkListApi: areaCode:" + areaCode);
		DebugLogger.i(getClass().getSimpleName(), "getCarParkListApi: districtId:" + districtId);
		DebugLogger.i(getClass().getSimpleName(), "getCarParkListApi: offset:" + offset);

		DebugLogger.i(getClass().getSimpleName(), "Api=:" + API);

		StringRequest request = new StringRequest(TheLinkApiConfig.REQUEST_METHOD, API, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonResponse = null;
				try {
					jsonResponse = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A parse failure leaves jsonResponse null, so a reply that is not JSON or lacks a
				// data object shows the retry layout and updates nothing else.
				JSONObject dataJO = jsonResponse != null ? jsonResponse.optJSONObject("data") : null;
				if (dataJO == null) {
					showCarParkListRetry(carParkPrivilegeTypeId, areaCode, districtId, offset, size,
							generation);
				}
				if (jsonResponse != null) {
					if (dataJO != null) {

						// Total number of matches, not the size of this page.
						resultCount = dataJO.optInt("carParkFacilitySize");
						final ArrayList<CarPark> carParkList = new ArrayList<>();
						JSONArray carParkListJA = dataJO.optJSONArray("carParkFacilities");
						if (carParkListJA != null) {
							int length = carParkListJA.length();
							for (int i = 0; i < length; i++) {
								JSONObject carParkListJO = carParkListJA.optJSONObject(i);
								// Entries that are not objects, or for which CarPark.parseFrom
								// returns null, are skipped.
								if (carParkListJO != null) {
									CarPark carPark = CarPark
											.parseFrom(carParkListJO);
									if (carPark != null) {
										carParkList.add(carPark);
									}
								}
							}
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Skips the update when the fragment has no activity or when a
								// newer filter change has started another request.
								if (getActivity() != null && generation == requestGeneration) {
									progressLayout.setVisibility(View.GONE);
									rootLayout.setVisibility(View.VISIBLE);
									DebugLogger.i(getClass().getSimpleName(), "carParkList size:"
											+ carParkList.size());
									// A first page replaces the list and shows the no-result text
									// when it is empty; later pages append.
									if (!isLoadMore) {
										if (carParkList.size() == 0) {
											noResultTv.setVisibility(View.VISIBLE);
										}
										parkingPerkAdapter.setCarParkList(carParkList);
									} else {
										parkingPerkAdapter.addCarParkList(carParkList);
									}
									parkingPerkAdapter.notifyDataSetChanged();
									// More pages remain while the list is shorter than the
									// reported total.
									if (parkingPerkAdapter.getCarParkList().size() <
											resultCount) {
										isLoadMore = true;
									} else {
										isLoadMore = false;
									}
									isLoading = false;
								}
							}
						});
					}
				}
				DebugLogger.i(getClass().getSimpleName(), "API::" + response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showCarParkListRetry(carParkPrivilegeTypeId, areaCode, districtId, offset, size,
						generation);
			}
		}) {
			// Volley calls getParams to build the parameters sent with the request.
			@Override
			protected Map<String, String> getParams() {
				// Base parameters plus the optional filters; offset and size are always sent.
				HashMap<String, String> params = TheLinkApiConfig.getBaseParams(getActivity());
				if (districtId != -1) {
					params.put("districtId", Integer.toString(districtId));
				}
				if (!TextUtils.isEmpty(areaCode)) {
					params.put("areaCode", areaCode);
				}
				if (carParkPrivilegeTypeId != -1) {
					params.put("privilegeTypeId", Integer.toString(carParkPrivilegeTypeId));
				}
				params.put("offset", Integer.toString(offset));
				params.put("size", Integer.toString(size));
				return params;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Hides the progress and shows the no-network layout, whose retry resends this car park list
	 * request. Skipped when the fragment is detached or a newer list request has started.
	 */
	private void showCarParkListRetry(final int carParkPrivilegeTypeId, final String areaCode,
			final int districtId, final int offset, final int size, final int generation) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && generation == requestGeneration) {
					progressLayout.setVisibility(View.GONE);
					showNoNetworkLayout(getView(), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The retry resends with the same arguments; getCarParkListApi reads
							// requestGeneration again, so the resent request stays current unless
							// the filters have changed in the meantime.
							progressLayout.setVisibility(View.VISIBLE);
							hideNoNetworkLayout(getView());
							getCarParkListApi(carParkPrivilegeTypeId, areaCode, districtId,
									offset, size);
						}
					});
				}
			}
		});
	}

}
