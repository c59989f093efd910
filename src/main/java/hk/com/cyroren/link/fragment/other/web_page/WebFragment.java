package hk.com.cyroren.link.fragment.other.web_page;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyroren.R;

import hk.com.cyroren.link.activity.BaseActivity;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.utils.GeneralUtils;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class WebFragment extends BaseFragment {
	private FrameLayout mainLayout;
	
	//a page's url path
	private String urlPath;
	
	private boolean loadUrlExternally = false;
	/**
	 * When true, onPageFinished leaves the action bar title as it is.
	 */
	private boolean fromFab = false;

	private static final String KEY_URL_PATH = "urlPath";
	private static final String KEY_LOAD_URL_EXTERNALLY = "loadUrlExternally";
	private static final String KEY_FROM_FAB = "fromFab";

	public boolean isFromFab() {
		return fromFab;
	}

	public void setFromFab(boolean fromFab) {
		this.fromFab = fromFab;
	}

	/** The WebView */
	private WebView webView;
	
	/** The Container for WebView */
	private FrameLayout webContainer;
	
	private ProgressBar progressBar;

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	
	/**
	 * urlPath stays null until setUrlPath is called, and it must be set before onCreateView
	 * because config loads it at once.
	 */
	public static BaseFragment newInstance(String fragmentTitle) {
		WebFragment f = new WebFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;
		return f;
	}
	
	public boolean isLoadUrlExternally() {
		return loadUrlExternally;
	}

	public void setLoadUrlExternally(boolean loadUrlExternally) {
		this.loadUrlExternally = loadUrlExternally;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each default is the current field value, so a value set through a setter survives a
		// bundle that lacks that key.
		if (savedInstanceState != null) {
			urlPath = savedInstanceState.getString(KEY_URL_PATH, urlPath);
			loadUrlExternally = savedInstanceState.getBoolean(KEY_LOAD_URL_EXTERNALLY, loadUrlExternally);
			fromFab = savedInstanceState.getBoolean(KEY_FROM_FAB, fromFab);
		}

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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_URL_PATH, urlPath);
		outState.putBoolean(KEY_LOAD_URL_EXTERNALLY, loadUrlExternally);
		outState.putBoolean(KEY_FROM_FAB, fromFab);
	}
	
	@Override
	public void onDestroyView() {
		// Detaches the WebView before destroying it and nulls the field, so a repeat call skips
		// this block; the next onCreateView builds a fresh WebView.
		if (webView != null) {
			if (webContainer != null) {
				webContainer.removeView(webView);
			}
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// inflate layout
		mainLayout = (FrameLayout) inflater.inflate(R.layout.fragment_web, container, false);
		
		// Must run before config, which adds the WebView to webContainer and would throw if the
		// container were still null.
		findView(mainLayout);
		
		config();
		
		return mainLayout;
	}
	
	private void config() {
		//create webview programatically
		this.webView = new WebView(getActivity());
		//add the WebView to its container
		FrameLayout.LayoutParams layoutParmas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.webContainer.addView(webView, 0, layoutParmas);
		
		// Together with LOAD_NO_CACHE below, this makes each load fetch the page afresh instead of
		// using stored copies.
		this.webView.clearCache(true);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setAllowFileAccess(true); 
        this.webView.setBackgroundColor(0x00000000);
        
        // setLayerType exists only from API 11, hence the check before forcing software rendering.
        if (GeneralUtils.getMaxSupportedAPILevel() >= 11) {
        	this.webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        	this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // Enable zoom in web view
        this.webView.setInitialScale(100);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            	super.onReceivedTitle(view, title);
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// A page can finish after the fragment is detached, when getActivity is null; the
				// cast also requires the host to extend BaseActivity.
				if (getActivity() != null) {
					if( !fromFab )
						((BaseActivity)getActivity()).setActionBarTitle(view.getTitle());
					
					// Nothing in this class shows the bar again, so later navigations load without
					// a spinner.
					if (progressBar != null && progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the link was handled here and the WebView must not load it;
				// false lets it navigate in place.
				boolean isTrapped = false;
				
				if (url != null && url.startsWith("linkmobile://")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ShopActivity.class);
					Bundle bundle = new Bundle();
					try {
						URL urlObj = new URL(url.replace("linkmobile", "http"));
						Map<String, List<String>> queryStrMap = GeneralUtils.splitQuery(urlObj);
						//if there is no id in query string, an exception is thrown and no shop page is opened
						bundle.putInt(ShopActivity.SHOP_ID, Integer.parseInt(queryStrMap.get("id").get(0)));
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					isTrapped = true;
				} else if (loadUrlExternally) {             //load URL with external browser
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri );
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app can open this link
					}
					isTrapped = true;
				}
				return isTrapped;
			}
			
		});
        
        // It is added to mainLayout after the inflated children, so the FrameLayout draws it on
        // top, centred and 60 dp square.
        progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
		if (progressBar != null) {
			FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(GeneralUtils.convertDipToPixels(60.0F),GeneralUtils.convertDipToPixels(60.0F));
			progressBarParams.gravity = Gravity.CENTER;
			mainLayout.addView(progressBar, progressBarParams);
		}
		
		this.webView.loadUrl(urlPath);
	}
	
	private void findView(View mainLayout) {
		webContainer = (FrameLayout) mainLayout.findViewById(R.id.web_container);
	}
}
