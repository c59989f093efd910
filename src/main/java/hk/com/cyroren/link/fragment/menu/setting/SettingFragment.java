/*
 * Builds the settings screen, which shows the app version and current language and has two
 * toggles, one for push notifications and one for location. onCreateView inflates the layout, then
 * findView binds the widgets and config fills them and attaches listeners, in that order, because
 * config reads the fields that findView sets. onResume sets the location toggle from whether the
 * GPS or network provider is enabled, so the toggle mirrors system state rather than holding its
 * own. Choosing a language maps the picked label to a Locale, passes it to LocaleManager, and then
 * notifies MainActivity when that is the host.
 */
package hk.com.cyroren.link.fragment.menu.setting;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyroren.R;

import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.DialogUtils;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Setting
 */
public class SettingFragment extends BaseFragment {

	private TextView versionTv;
	private TextView languageTv;
	private View languageLayout;
	private ToggleButton notificationToggle;
	private ToggleButton locationToggle;
	private LocationManager mLocationManager;
	private ArrayList<String> languageStringList;

	public static BaseFragment newInstance(String fragmentTitle) {
		SettingFragment f = new SettingFragment();
		// The fragment id is the fully qualified class name, so every instance of this screen
		// shares one id.
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "Settings" screen view is sent once per fragment creation, not on each resume.
		GAManager.sendScreenView(getActivity().getApplication(), "Settings");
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
		// The LocationManager is fetched once and then reused on later resumes.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		}
		boolean statusOfGPS = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean statusOfNetwork = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// The toggle is on if either provider is enabled. Because this runs on every resume,
		// returning from the system location screen refreshes it.
		locationToggle.setChecked(statusOfGPS || statusOfNetwork);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.fragment_setting, container, false);
		findView(mainLayout);
		config();
		return mainLayout;
	}

	private void config() {
		// Concatenating with "" turns the version value into a String for setText.
		versionTv.setText(GeneralUtils.getAppVersion() + "");
		// Any language other than TAIWAN or CHINA falls through to the English label.
		if (LocaleManager.getCurrentLanguage(getActivity()) == Locale.TAIWAN) {
			languageTv.setText(getResources().getText(R.string.tw));
		} else if (LocaleManager.getCurrentLanguage(getActivity()) == Locale.CHINA) {
			languageTv.setText(getResources().getText(R.string.cn));
		} else {
			languageTv.setText(getResources().getText(R.string.en));
		}
		// The saved value is applied before the change listener is attached, so filling the
		// initial state does not write the preference back.
		notificationToggle.setChecked(NotificationUtils.getIsPushNotification(getActivity()));
		// Call the system location setting
		locationToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A click also flips the button's checked state, but that state is only visual:
				// onResume resets it from the real provider state after the user returns.
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});

		notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
				// Both branches store isCheck as it is; only the log text differs.
				if (isCheck) {
					DebugLogger.i(getClass().getSimpleName(), "is check");
					NotificationUtils.setIsPushNotification(getActivity(), true);
				} else {
					DebugLogger.i(getClass().getSimpleName(), "un check");
					NotificationUtils.setIsPushNotification(getActivity(), false);
				}

			}
		});
		// Insertion order fixes the dialog rows: index 0 is English, 1 is tw and 2 is cn.
		languageStringList = new ArrayList<String>();
		languageStringList.add(getResources().getString(R.string.en));
		languageStringList.add(getResources().getString(R.string.tw));
		languageStringList.add(getResources().getString(R.string.cn));
		languageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				DialogUtils.showGeneralDialog(getActivity().getFragmentManager(), languageStringList, getResources().getString(R.string.language), false,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								DebugLogger.i(getClass().getSimpleName(), "languageStringList index:" + i);
								// The choice is matched by label text, not by index, and any label
								// other than tw or en selects CHINA.
								if (languageStringList.get(i).equalsIgnoreCase(getResources().getString(R.string.tw))) {
									LocaleManager.updateLanguage(getActivity(), Locale.TAIWAN, true);
								} else if (languageStringList.get(i).equalsIgnoreCase(getResources().getString(R.string.en))) {
									LocaleManager.updateLanguage(getActivity(), Locale.ENGLISH, true);
								} else {
									LocaleManager.updateLanguage(getActivity(), Locale.CHINA, true);
								}
								// The host is only told to react to the change when it is a
								// MainActivity; other hosts get the locale update alone.
								if (getActivity() instanceof MainActivity) {
									((MainActivity) getActivity()).languageBtnOnClick();
								}
							}
						});
			}
		});
	}

	/**
	 * Must run before config and before onResume, which both dereference these fields.
	 */
	private void findView(View mainLayout) {
		versionTv = (TextView) mainLayout.findViewById(R.id.version_text);
		languageTv = (TextView) mainLayout.findViewById(R.id.language_text);
		languageLayout = mainLayout.findViewById(R.id.language_layout);
		notificationToggle = (ToggleButton) mainLayout.findViewById(R.id.notification_toggle);
		locationToggle = (ToggleButton) mainLayout.findViewById(R.id.location_toggle);
	}

}
