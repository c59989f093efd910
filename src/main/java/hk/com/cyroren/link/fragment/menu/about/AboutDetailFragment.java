/*
 * Shows the About screen as a web page from the global version settings' about URL or, when that
 * URL is empty, as a scroll view with the settings' About HTML text and a slide pager. onCreate
 * sizes the pager from the screen width and the image ratio. onCreateView then finds the views,
 * runs config and sends a screen-view event. The web path builds a WebView in code, inserts it
 * into the web container and sends every link the page follows to an outside app; onDestroy
 * removes and destroys that WebView. The slide adapter gets a fixed list of ten locally built
 * slides, and config hides the pager layout in both paths.
 */
package hk.com.cyroren.link.fragment.menu.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.About;
import hk.com.cyroren.link.pojo.AboutSlide;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.IntentUtils;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class AboutDetailFragment extends BaseFragment {
	private ViewPager viewPager;
	private CircleIndicator circleIndicator;
	private int viewPagerLayoutWidth;
	private int viewPagerLayoutHeight;
	private View viewPagerLayout;
	private TextView aboutTv;
	private        WebView webView;
	private        FrameLayout frameLayout;
	private        ProgressBar progressBar;
	private        String urlPath;
	private        FrameLayout webContainer;
	private        ScrollView aboutSv;

	private About about;

	/**
	 * fragmentId and fragmentTitle are fields inherited from BaseFragment; the id is this class's
	 * full name.
	 */
	public static BaseFragment newInstance(String fragmentTitle) {
		AboutDetailFragment f = new AboutDetailFragment();
		f.fragmentId = f.getClass().getName();
		f.fragmentTitle = fragmentTitle;

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewPagerLayoutWidth = GeneralUtils.getScreenWidth(getActivity());
		// Multiplying before dividing keeps integer precision: for a 2:1 width-to-height image
		// ratio, a 1080-pixel-wide screen gives a height of 1080 * 1 / 2 = 540.
		viewPagerLayoutHeight = viewPagerLayoutWidth * TheLinkConstant.ABOUT_THE_LINK_IMAGE_HEIGHT / TheLinkConstant.ABOUT_THE_LINK_IMAGE_WIDTH;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public AboutDetailFragment() {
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

		View mainLayout = inflater.inflate(R.layout.fragment_about_detail, container, false);
		findView(mainLayout);
		config();
		GAManager.sendScreenView(getActivity().getApplication(), "Info - About The Link");
		return mainLayout;
	}

	/**
	 * Needs urlPath and webContainer to be set already; any earlier WebView is destroyed before a
	 * new one replaces it.
	 */
	private void configWebView() {
		if (webView != null) {
			webView.destroy();
		}
		webView = new WebView(getActivity());
		FrameLayout.LayoutParams layoutParmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Index 0 puts the WebView beneath any other children of the container.
		webContainer.addView(webView, 0, layoutParmas);
		// Together with LOAD_NO_CACHE below, this makes the page load fresh from the network each
		// time.
		webView.clearCache(true);

		// Configure the WebView to allow javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// An initial scale of 100 means the page starts at 100 percent.
		webView.setInitialScale(100);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (getActivity() == null) {
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Open every link outside the app
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app can open this link
				}
				// Returning true stops the WebView from loading the link itself, even when no app
				// could open it.
				return true;
			}
		});
		webView.loadUrl(urlPath);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webContainer is set in findView, so this runs only after onCreateView has run; the
		// WebView is detached before it is destroyed.
		webContainer.removeAllViews();
		if (webView != null) {
			webView.clearCache(true);
			webView.destroy();
			webView = null;
		}
	}

	private void config(){

		// Reads the shared globalVersionSettings, which must be non-null by the time this view is
		// built.
		if(!TextUtils.isEmpty(TheLinkApiConfig.globalVersionSettings.getAboutUrl())){
			urlPath = TheLinkApiConfig.globalVersionSettings.getAboutUrl();
			configWebView();
			webContainer.setVisibility(View.VISIBLE);
			aboutSv.setVisibility(View.GONE);
		} else {
			webContainer.setVisibility(View.GONE);
			aboutSv.setVisibility(View.VISIBLE);
			about = TheLinkApiConfig.globalVersionSettings.getAbout();
			ImageUtils.setViewWidthAndHeight(viewPagerLayout, viewPagerLayoutWidth, viewPagerLayoutHeight);
			// The adapter gets the locally built slides, not slides from the About settings.
			AboutDetailAdapter aboutDetailAdapter = new AboutDetailAdapter(mLayoutInflater, getLocalList());

			viewPager.setAdapter(aboutDetailAdapter);
			circleIndicator.setViewPager(viewPager);
			aboutDetailAdapter.setCustomOnItemClickListener(new CustomOnItemClickListener() {
				@Override
				public void onItemClick(int position) {

					// getLocalList builds a new list on each call, and the list is fixed, so a
					// position maps to the same YouTube id as the adapter's list.
					if (!TextUtils.isEmpty(getLocalList().get(position).getYoutubeId())) {
						IntentUtils.goYoutubeVideo(getActivity(), getLocalList().get(position).getYoutubeId());
					}
				}
			});
			// With no About object, the text view keeps its layout text.
			if (about != null) {
				aboutTv.setText(Html.fromHtml(about.getContent()));
			}
		}
		// Runs after both branches, so the pager layout never shows.
		viewPagerLayout.setVisibility(View.GONE);
	}

	private void findView(View mainLayout) {
		viewPagerLayout = mainLayout.findViewById(R.id.view_pager_layout);
		viewPager = (ViewPager) mainLayout.findViewById(R.id.view_pager);
		circleIndicator = (CircleIndicator) mainLayout.findViewById(R.id.circle_indicator);
		aboutTv = (TextView) mainLayout.findViewById(R.id.about_the_link_text);
		webContainer = (FrameLayout)mainLayout.findViewById(R.id.web_container);
		frameLayout = (FrameLayout)mainLayout.findViewById(R.id.frame_layout);
		aboutSv = (ScrollView)mainLayout.findViewById(R.id.about_scroll_view);
	}

	private static String MPEG4_MEDIA = ".mp4";

	/**
	 * Builds ten slides: even positions (0, 2, 4, 6, 8) get a YouTube id and the first image, and
	 * odd positions get only the second image, so five slides open a video on tap.
	 */
	private ArrayList<AboutSlide> getLocalList(){
		ArrayList<AboutSlide> localList = new ArrayList<>();
		for(int i = 0; i < 10; i ++){
			AboutSlide aboutSlide = new AboutSlide();
			if(i % 2 == 0){
				aboutSlide.setYoutubeId("Rw7xSbVDgPk");
				aboutSlide.setUrl("http://www.site-a.example/TC/news/PublishingImages/20120713_01.jpg");
			} else {
				aboutSlide.setUrl("http://www.site-b.example/en/PublishingImages/ShopCentres/cfsxe2/08_TSW47190027.jpg");
			}
			localList.add(aboutSlide);
		}
		return localList;
	}
}
