/*
 * Shows car parks as map markers whose icons show each one's free spaces, keeps one car park
 * selected, and turns marker, info window and button taps into screen changes or listener calls.
 * The car park list passed to newInstance is turned into markerDataMap, keyed by car park id. Once
 * the map arrives asynchronously, markers are drawn from that map, and each marker's title is set
 * to its car park id, which is how taps are traced back to data. Selection lives in each entry's
 * selected flag, and updateSelection swaps icons and flags. Actions that need the device position
 * go through the hosting activity's LocationAwareInterface, so updateCarParkDataList must fill
 * markerDataMap before the map is ready for any markers to appear.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyroren.R;

import hk.com.cyroren.link.activity.CarParkDetailsActivity;
import hk.com.cyroren.link.activity.DirectionMapActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.main.LocationAvailableEvent;
import hk.com.cyroren.link.main.LocationAwareInterface;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.GsonUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainPageMapFragment extends BaseFragment {

	private boolean isPause = false;

	/**
	 * Null until onMapReady fires, so every method that touches the map or looks up the selection
	 * checks it first.
	 */
	private GoogleMap map;
	/**
	 * The position marker and its accuracy circle are kept so the next position update can remove
	 * them before drawing new ones.
	 */
	private Marker currentPosMarker;
	private Circle currentPosZone;

	private SupportMapFragment mMapFragment;

	public static final String ARG_SELECTED_CAR_PARK_ID = "ARG_SELECTED_CAR_PARK_ID";
	public static final String ARG_CARPARK_LIST = "ARG_CARPARK_LIST";
	public static final String ARG_MAP_MODE_BTN_INITIAL_VISIBILITY = "ARG_MAP_MODE_BTN_INITIAL_VISIBILITY";
	public static final String ARG_INITIAL_INFOWINDOW_OPEN = "ARG_INITIAL_OPEN";

	private FrameLayout googleMapFragmentContainer;

	private int selectedCarParkID;
	private ArrayList<CarPark> carParkList;

	private CameraPosition lastCameraPosition;

	private View directionBtn;
	private View positionBtn;
	private View homeMapBackBtn;

	/**
	 * Keyed by car park id; each value holds the car park, its drawn marker (if any), and the
	 * selected and info-window-showing flags. updateSelection leaves at most one entry selected.
	 */
	private HashMap<Integer, MainPageMapMarkerData> markerDataMap;

	private int mapModeBtnInitialVisibility = View.GONE;
	private boolean isInitialInfoWindowOpen = false;
	private MainPageListener mainPageListener;

	/**
	 * Only the id, the button visibility and the info-window flag go into the Bundle; the car park
	 * list and the marker data built from it live only in fields of this instance. Passing true,
	 * true builds a fresh marker data map with selectedCarParkId marked as selected.
	 */
	public static MainPageMapFragment newInstance(String fragmentTitle, ArrayList<CarPark> carParkList,
			int selectedCarParkId, int mapModeBtnInitialVisibility, boolean isInitialInfoWindowOpen) {
		MainPageMapFragment fragment = new MainPageMapFragment();

		Bundle args = new Bundle();
		fragment.fragmentId = fragment.getClass().getName();
		fragment.fragmentTitle = fragmentTitle;
		args.putInt(ARG_SELECTED_CAR_PARK_ID, selectedCarParkId);
		args.putInt(ARG_MAP_MODE_BTN_INITIAL_VISIBILITY, mapModeBtnInitialVisibility);
		args.putBoolean(ARG_INITIAL_INFOWINDOW_OPEN, isInitialInfoWindowOpen);
		fragment.setArguments(args);

		if (carParkList != null) {
			fragment.setCarParkList(carParkList);
			fragment.updateCarParkDataList(selectedCarParkId, true, true);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read here, before onCreateView, so configViews already sees the requested button
		// visibility.
		readArguments();
		// Initialises the Maps SDK so factories such as BitmapDescriptorFactory and
		// CameraUpdateFactory can be used.
		MapsInitializer.initialize(getActivity());
	}

	private void readArguments() {
		Bundle mBundle = this.getArguments();
		if (mBundle != null) {
			// -1 stands for no selection when the argument is absent.
			selectedCarParkID = mBundle.getInt(ARG_SELECTED_CAR_PARK_ID, -1);
			mapModeBtnInitialVisibility = mBundle.getInt(ARG_MAP_MODE_BTN_INITIAL_VISIBILITY, View.GONE);
			isInitialInfoWindowOpen = mBundle.getBoolean(ARG_INITIAL_INFOWINDOW_OPEN, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mainpage_map, container, false);

		// findViews must run first, because the later steps dereference the views it looks up, and
		// initMap needs the map container.
		findViews(v);
		configViews();
		initMap();
		configEvents();
		return v;
	}

	/**
	 * A view created again finds the old SupportMapFragment still attached, so it is removed and
	 * the container cleared before a new map fragment is added.
	 */
	private void initMap() {
		if (mMapFragment != null) {
			FragmentManager fM = getChildFragmentManager();
			fM.beginTransaction().remove(mMapFragment).commit();
		}

		googleMapFragmentContainer.removeAllViews();
		mMapFragment = SupportMapFragment.newInstance();
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.google_map_fragment_container, mMapFragment);
		fragmentTransaction.commit();

		if (mMapFragment != null) {
			mMapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// The steps run in order: markers need the map, marker listeners need the
					// markers, and the zoom and info window need a selected entry with a marker.
					map = googleMap;
					configMap();
					drawCarParksMarkers();
					configMarkersEvent();
					zoomToSelection();
					if (isInitialInfoWindowOpen) {
						showSelectedMarkerInfoWindow();
					}
				}

			});
		} else {
			DebugLogger.d("Error", "Error-MapFragment not found!");
		}
	}

	/**
	 * Only the position and direction buttons take the initial visibility; the back button keeps
	 * its layout value until setMapModeLabelVisibility is called.
	 */
	private void configViews() {
		positionBtn.setVisibility(mapModeBtnInitialVisibility);
		directionBtn.setVisibility(mapModeBtnInitialVisibility);
	}

	private void configEvents() {
		directionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// getSelectedMarkerData returns null while the map is not ready, so taps before
				// then do nothing.
				final MainPageMapMarkerData selectedMarkerData = getSelectedMarkerData();
				if (selectedMarkerData == null) {
					return;
				}
				// Runs only once the activity has a location. It opens directions from that point
				// to the selected car park, which is passed as Gson JSON. If the activity does not
				// implement LocationAwareInterface, nothing happens.
				LocationAvailableEvent mEvent = new LocationAvailableEvent() {

					@Override
					public void doIfLocationAvailable(Location mLocation) {
						Intent mIntent = new Intent(getActivity(), DirectionMapActivity.class);
						mIntent.putExtra("EXTRA_CURRENT_POSITION_LAT", mLocation.getLatitude());
						mIntent.putExtra("EXTRA_CURRENT_POSITION_LNG", mLocation.getLongitude());
						mIntent.putExtra("EXTRA_DESTINATION_CARPARK",
								GsonUtils.getGson().toJson(selectedMarkerData.getmCarPark()));
						startActivity(mIntent);
					}

				};
				if (getActivity() instanceof LocationAwareInterface) {
					((LocationAwareInterface) getActivity()).doSomethingRequireLocation(mEvent);
				}
			}
		});

		homeMapBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mainPageListener != null) {
					final MainPageMapMarkerData selectedMarkerData = getSelectedMarkerData();
					if (selectedMarkerData == null) {
						return;
					}
					CarPark selectedCarPark = selectedMarkerData.getmCarPark();
					// The info window is closed and its flag cleared before the car park is handed
					// to the listener.
					if (selectedMarkerData.isInfoWindowShowing()) {
						selectedMarkerData.setInfoWindowShowing(false);
					}
					if (selectedMarkerData.getmMarker() != null) {
						selectedMarkerData.getmMarker().hideInfoWindow();
					}
					mainPageListener.showCarParkDetails(selectedCarPark);
				}
			}

		});

		positionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mainPageListener != null) {
					LocationAvailableEvent mEvent = new LocationAvailableEvent() {

						@Override
						public void doIfLocationAvailable(Location mLocation) {
							// Draws the position dot, selects the nearest car park without opening
							// its info window or moving the camera there, then frames both points
							// together.
							updateCurrentPositionMarker(mLocation);
							MainPageMapMarkerData nearestData = getNearestMarkerData(mLocation);

							if (nearestData != null && nearestData.getmCarPark() != null) {
								// updateSelection matches against marker titles, which hold the id
								// as text, so the int id is turned into a string.
								String nearestCarparkID = nearestData.getmCarPark().getId() + "";
								updateSelection(nearestCarparkID, false, false);

								LatLng currentLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
								LatLng nearestLatLng = new LatLng(nearestData.getmCarPark().getLatitude(), nearestData
										.getmCarPark().getLongitude());
								ArrayList<LatLng> points = new ArrayList<LatLng>();
								points.add(currentLatLng);
								points.add(nearestLatLng);
								zoomBetweenPoints(points);

								if (mainPageListener != null) {
									mainPageListener.onSelectedCarparkChanged(nearestData.getmCarPark());
								}
							}

						}

					};
					if (getActivity() instanceof LocationAwareInterface) {
						((LocationAwareInterface) getActivity()).doSomethingRequireLocation(mEvent);
					}
				}

			}
		});
	}

	/**
	 * A linear scan over all entries, including ones without a drawn marker.
	 * Location.distanceBetween writes the distance in metres into result[0], the only slot of the
	 * one-element array. Because the comparison is strict, a tie keeps the entry met first in
	 * HashMap order. For example, distances of 300 and 120 yield the 120 entry. Returns null when
	 * markerDataMap is null or empty.
	 */
	private MainPageMapMarkerData getNearestMarkerData(Location currentLocation) {
		double currentLatitude = currentLocation.getLatitude();
		double currentLongitude = currentLocation.getLongitude();
		double minDistance = Double.MAX_VALUE;
		MainPageMapMarkerData nearestCarparkData = null;
		if (markerDataMap == null) {
			return null;
		}
		for (Map.Entry<Integer, MainPageMapMarkerData> mapEntry : markerDataMap.entrySet()) {
			MainPageMapMarkerData markerData = mapEntry.getValue();
			if (markerData != null) {
				CarPark mCarPark = markerData.getmCarPark();
				if (mCarPark != null) {

					float[] result = new float[1];
					double markerLatitude = mCarPark.getLatitude();
					double markerLongitude = mCarPark.getLongitude();
					Location.distanceBetween(currentLatitude, currentLongitude, markerLatitude, markerLongitude, result);
					if (result.length > 0) {
						double currentDistance = result[result.length - 1];
						if (currentDistance < minDistance) {
							minDistance = currentDistance;
							nearestCarparkData = markerData;
						}
					}
				}
			}
		}
		return nearestCarparkData;
	}

	private void findViews(View v) {
		googleMapFragmentContainer = (FrameLayout) v.findViewById(R.id.google_map_fragment_container);
		directionBtn = v.findViewById(R.id.direction_btn);
		positionBtn = v.findViewById(R.id.position_btn);
		homeMapBackBtn = v.findViewById(R.id.map_back_btn);
	}

	private void configMap() {
		// Tapping empty map only clears the info-window flag; the selection and its icon stay.
		map.getUiSettings().setMapToolbarEnabled(false);
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				final MainPageMapMarkerData selectedMarkerData = getSelectedMarkerData();
				if (selectedMarkerData != null && selectedMarkerData.getmMarker() != null
						&& selectedMarkerData.isInfoWindowShowing()) {
					selectedMarkerData.setInfoWindowShowing(false);
				}
			}
		});
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Only car park markers get a title, the id set in drawCarParksMarkers, so the
				// untitled position marker is skipped. Integer.parseInt relies on that title being
				// numeric.
				if (marker.getTitle() != null && marker.getTitle().trim().length() > 0) {
					int carParkID = Integer.parseInt(marker.getTitle());
					String title = null;
					if (markerDataMap != null) {
						MainPageMapMarkerData mData = markerDataMap.get(carParkID);
						if (mData != null) {
							CarPark mCarPark = mData.getmCarPark();
							title = mCarPark.getName();
						}
					}
					Intent mIntent = new Intent(getActivity(), CarParkDetailsActivity.class);
					mIntent.putExtra("EXTRA_CARPARK_ID", carParkID);
					// The title extra is added only when the id is found in markerDataMap.
					if (title != null) {
						mIntent.putExtra("EXTRA_TITLE", title);
					}
					startActivity(mIntent);
				}
			}

		});
	}

	/**
	 * Adds one marker per entry whose car park has facility data and stores it back into that
	 * entry. Its icon reflects the entry's selection. Returns the selected entry's marker, or null
	 * if none is selected or drawn.
	 */
	public Marker drawCarParksMarkers() {
		Marker selectedMarker = null;
		if (map != null && markerDataMap != null) {
			for (Map.Entry<Integer, MainPageMapMarkerData> mData : markerDataMap.entrySet()) {
				MainPageMapMarkerData mCarParkData = mData.getValue();
				if (mCarParkData != null) {
					CarPark mCarPark = mCarParkData.getmCarPark();
					LatLng mCarParkLatLng = new LatLng(mCarPark.getLatitude(), mCarPark.getLongitude());
					if (mCarPark != null && mCarPark.getTbCarParkFacility() != null) {
						Marker carParkMarker = map.addMarker(new MarkerOptions().position(mCarParkLatLng).icon(
								getMarkerIcon(mCarParkData.isSelected(), mCarParkData)));
						if (carParkMarker != null) {
							mCarParkData.setmMarker(carParkMarker);
							// The title is the lookup key used by the click handlers and
							// updateSelection.
							carParkMarker.setTitle(mCarPark.getId() + "");
							if (mCarParkData.isSelected()) {
								selectedMarker = carParkMarker;
							}
						}
					}
				}
			}
		}
		return selectedMarker;
	}

	/**
	 * Draws the free-space count from the facility data into the marker bitmap, styled by
	 * isSelected. Returns null when there is no facility data.
	 */
	private BitmapDescriptor getMarkerIcon(boolean isSelected, MainPageMapMarkerData mCarParkData) {
		BitmapDescriptor result = null;
		CarPark mCarPark = mCarParkData.getmCarPark();
		if (mCarPark != null && mCarPark.getTbCarParkFacility() != null) {
			result = BitmapDescriptorFactory.fromBitmap(ImageUtils.getTextOnMarker(getActivity(), isSelected,
					mCarPark.getTbCarParkFacility().getAvailableCarparkspce()));
		}
		return result;
	}

	private void configMarkersEvent() {
		if (map != null) {
			// The adapter is given the markerDataMap instance held at this moment.
			map.setInfoWindowAdapter(new MainPageMapInfoWindowAdapter(getActivity(), markerDataMap));
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					if (marker.getTitle() != null) {
						MainPageMapMarkerData mSelectedData = updateSelection(marker.getTitle(), true, false);
						if (mSelectedData != null && mSelectedData.getmCarPark() != null) {
							if (mainPageListener != null) {
								mainPageListener.onSelectedCarparkChanged(mSelectedData.getmCarPark());
							}
						}

					}
					// Returning true consumes the tap, so the map's default centring and info
					// window do not happen; updateSelection opens the info window itself without
					// moving the camera.
					return true;
				}

			});
		}
	}

	/**
	 * Only ids already in markerDataMap are updated; new ids are ignored and no markers are added.
	 * Each entry keeps its selection while its icon is redrawn.
	 */
	public void updateCarParkSpace(ArrayList<CarPark> updatedCarParkList) {
		if (markerDataMap != null) {
			for (CarPark mCarPark : updatedCarParkList) {
				MainPageMapMarkerData mData = markerDataMap.get(mCarPark.getId());
				if (mData != null) {
					Marker curMarker = mData.getmMarker();
					boolean isSelected = mData.isSelected();
					// The new car park must be stored before getMarkerIcon, which reads the space
					// count from the entry.
					mData.setmCarPark(mCarPark);
					if (curMarker != null) {
						curMarker.setIcon(getMarkerIcon(isSelected, mData));
					}
				}
			}
		}
	}

	/**
	 * update new selection. optionally open the selected marker info window
	 * and move the camera to it
	 */
	public MainPageMapMarkerData updateSelection(String carparkID, boolean isOpenSelectedInfoWindow,
			boolean isMoveCameraToSelection) {
		// A single pass over all entries with markers. The matching entry becomes selected and the
		// others are deselected, with icons regenerated only when the selection state changes. If
		// no title matches, everything ends up deselected and null is returned.
		MainPageMapMarkerData selectedMarkerData = null;
		if (map != null && markerDataMap != null) {
			for (Map.Entry<Integer, MainPageMapMarkerData> mapEntry : markerDataMap.entrySet()) {
				if (mapEntry.getValue() != null) {
					MainPageMapMarkerData mData = mapEntry.getValue();
					if (mData != null && mData.getmMarker() != null && mData.getmMarker().getTitle() != null) {
						Marker curMarker = mData.getmMarker();
						if (curMarker.getTitle().equals(carparkID)) { // newly selected marker
							if (!mData.isSelected()) {
								curMarker.setIcon(getMarkerIcon(true, mData));
							}
							mData.setSelected(true);
							// Flags are reset here; the info window is reopened below only when
							// asked.
							mData.setInfoWindowShowing(false);
							selectedMarkerData = mData;
						} else { // deselect previously selected marker
							if (mData.isSelected()) {
								curMarker.setIcon(getMarkerIcon(false, mData));
								mData.setSelected(false);
								mData.setInfoWindowShowing(false);
							}
						}
					}
				}
			}
			Marker selectedMarker = selectedMarkerData != null ? selectedMarkerData.getmMarker() : null;
			if (selectedMarker != null) {

				if (isOpenSelectedInfoWindow) {
					selectedMarker.showInfoWindow();
					selectedMarkerData.setInfoWindowShowing(true);
				}

				if (isMoveCameraToSelection) {
					// Zooms to level 16 on the marker, then scrolls by a negative fifth of the
					// screen height. For a 1920-pixel screen that gives -384, moving the camera up
					// so the marker sits lower, with room above it for the info window.
					int yOffset = -GeneralUtils.getScreenHeight(getActivity()) / 5;
					CameraUpdate mCameraUpdate1 = CameraUpdateFactory.newLatLngZoom(selectedMarker.getPosition(), 16);
					CameraUpdate mCameraUpdate2 = CameraUpdateFactory.scrollBy(0, yOffset);
					map.moveCamera(mCameraUpdate1);
					map.moveCamera(mCameraUpdate2);
				}
			}
		}

		return selectedMarkerData;
	}

	/**
	 * Same framing as updateSelection, but it uses the car park's coordinates, so it works even if
	 * no marker was drawn for it.
	 */
	private void zoomToSelection() {
		if (map != null) {
			MainPageMapMarkerData mData = getSelectedMarkerData();
			if (mData != null && mData.getmCarPark() != null) {
				LatLng zoomPointLatLng = new LatLng(mData.getmCarPark().getLatitude(), mData.getmCarPark()
						.getLongitude());
				int yOffset = -GeneralUtils.getScreenHeight(getActivity()) / 5;
				CameraUpdate mCameraUpdate1 = CameraUpdateFactory.newLatLngZoom(zoomPointLatLng, 16);
				CameraUpdate mCameraUpdate2 = CameraUpdateFactory.scrollBy(0, yOffset);
				map.moveCamera(mCameraUpdate1);
				map.moveCamera(mCameraUpdate2);
			}
		}
	}

	/**
	 * Shows the window without setting the entry's info-window flag.
	 */
	public void showSelectedMarkerInfoWindow() {
		MainPageMapMarkerData mData = getSelectedMarkerData();
		if (mData != null) {
			Marker mMarker = mData.getmMarker();
			if (mMarker != null) {
				mMarker.showInfoWindow();
			}
		}
	}

	public ArrayList<CarPark> getCarParkList() {
		return carParkList;
	}

	/**
	 * Only stores the list; updateCarParkDataList must run to turn it into marker data.
	 */
	public void setCarParkList(ArrayList<CarPark> carParkList) {
		this.carParkList = carParkList;
	}

	/**
	 * update carpark data to markerdata list.
	 * 
	 * @param isResetCurrentSelected
	 *            - reset the selected carpark, and mark searched carpark
	 */
	public void updateCarParkDataList(int selectedCarParkID, boolean isResetCurrentSelected, boolean isRemovePrevious) {
		// With isRemovePrevious false, existing entries are kept untouched and only ids not yet
		// present are added. For example, a map holding 1 and 2, given a list of 2 and 3, keeps 1
		// and 2 as they were and adds 3. New entries are selected only when isResetCurrentSelected
		// is true and the id matches. Markers are not drawn here. If an id appears twice in the
		// list, its first entry wins.
		if (isRemovePrevious || markerDataMap == null) {
			markerDataMap = new HashMap<Integer, MainPageMapMarkerData>();
		}
		if (carParkList != null) {
			for (int i = 0; i < carParkList.size(); i++) {
				if (carParkList.get(i) != null) {
					CarPark mCarPark = carParkList.get(i);
					MainPageMapMarkerData oldCarParkMarkerData = markerDataMap.get(carParkList.get(i).getId());
					MainPageMapMarkerData mData = new MainPageMapMarkerData();
					mData.setmCarPark(mCarPark);
					if (oldCarParkMarkerData == null) {
						if (isResetCurrentSelected && mCarPark.getId() == selectedCarParkID) {
							DebugLogger.d(getClass().getSimpleName(), "selectedCarParkID: " + selectedCarParkID);
							mData.setSelected(true);
						} else if (!isResetCurrentSelected && oldCarParkMarkerData != null
								&& oldCarParkMarkerData.isSelected()) {
							mData.setSelected(true);
						} else {
							mData.setSelected(false);
						}
						markerDataMap.put(mCarPark.getId(), mData);
					}
				}
			}
		}
	}

	/**
	 * get current selected MainPageMapMarkerData. if nothing selected, then null
	 * will be returned
	 */
	private MainPageMapMarkerData getSelectedMarkerData() {
		// Needs a ready map even when an entry is flagged selected. Returns the first selected
		// entry found in HashMap order.
		if (map != null && markerDataMap != null) {
			for (Map.Entry<Integer, MainPageMapMarkerData> mapEntry : markerDataMap.entrySet()) {
				MainPageMapMarkerData value = mapEntry.getValue();
				if (value != null && value.isSelected() && value.getmCarPark() != null) {
					return value;
				}
			}
		}
		return null;
	}

	public void setMainPageListener(MainPageListener mainPageListener) {
		this.mainPageListener = mainPageListener;
	}

	/**
	 * Null checks allow this to be called before onCreateView has looked up the views.
	 */
	public void setMapModeLabelVisibility(int visibility) {
		if (directionBtn != null) {
			directionBtn.setVisibility(visibility);
		}
		if (homeMapBackBtn != null) {
			homeMapBackBtn.setVisibility(visibility);
		}
		if (positionBtn != null) {
			positionBtn.setVisibility(visibility);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}

	/**
	 * Does nothing without a location or a ready map. The circle radius is the fix accuracy in
	 * metres, and the marker icon is anchored at its centre on the point.
	 */
	public void updateCurrentPositionMarker(Location currentPos) {
		if (currentPos != null && map != null) {
			if (currentPosMarker != null) {
				currentPosMarker.remove();
			}
			if (currentPosZone != null) {
				currentPosZone.remove();
			}

			LatLng mLatLng = new LatLng(currentPos.getLatitude(), currentPos.getLongitude());
			CircleOptions blueDot = new CircleOptions().center(mLatLng).radius(currentPos.getAccuracy())
					.fillColor(getResources().getColor(R.color.direction_current_position)).strokeWidth(0);
			currentPosZone = map.addCircle(blueDot);

			currentPosMarker = map.addMarker(new MarkerOptions().position(mLatLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_pos_marker)).anchor(0.5f, 0.5f));
		}
	}

	/**
	 * Padding is a tenth of the screen height, so 192 pixels on a 1920-pixel screen.
	 * LatLngBounds.Builder.build throws IllegalStateException when given no points, and a null map
	 * cannot be moved.
	 */
	public void zoomBetweenPoints(ArrayList<LatLng> points) {
		LatLngBounds.Builder bc = new LatLngBounds.Builder();
		for (LatLng item : points) {
			bc.include(item);
		}
		int padding = GeneralUtils.getScreenHeight(getActivity()) / 10;
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), padding));
	}
}
