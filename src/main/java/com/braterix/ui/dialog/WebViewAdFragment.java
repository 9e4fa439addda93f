/*
 * Shows an ad's local HTML page in a WebView hosted by a parent DialogFragment and reports its
 * lifecycle as ad events. newInstance packs the AdInfo, source, position, height and width flag
 * into arguments, which onCreate unpacks. onCreateView sizes the frame, wires the close icon, the
 * retry panel and the parent-dialog listeners, then loads the path from getAdDesc. The
 * WebViewClient uploads impression events, opens http/https links externally as clicks, and
 * switches between the page and an error panel through the shared error flag. onStart and onStop
 * time the visible span; onDestroy records the close time, flushes this position's trace and
 * detaches the dialog listeners.
 */
package com.braterix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braterix.adlibrary.AdAssetsManager;
import com.braterix.adlibrary.AdEventFactory;
import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.model.AdLocalTrace;
import com.braterix.adlibrary.task.AdEventTask;
import com.braterix.adlibrary.util.AdTrace;
import com.braterix.ui.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewAdFragment extends DialogFragment {
	public static final String CLOSE_KEY = "adclose";
	/**
	 * This map is static, so it is shared by every instance. It holds one entry under CLOSE_KEY,
	 * which means the runnable registered last wins for all instances.
	 */
	public static Map<String, Runnable> invokeMap;

	private static final String ADINFO = "AdInfo";
	private static final String POSITION ="position";
	private static final String SOURCE ="source";
	private static final String HEIGHT ="height";
	private static final String SCREEN_WIDTH ="screen_width";
	private WebView webView;
	/**
	 * Read by H5WebChromeClient. It holds this view's bar and is cleared in onDestroy.
	 */
	private ProgressBar progressBar;
	private AdInfo adInfo;
	/**
	 * Used as the key for AdTrace and AdAssetsManager entries and included in every uploaded
	 * event, together with source.
	 */
	private int position;
	private int source;
	private int height;
	/**
	 * When true, the frame spans the full screen width and the close icon is hidden. When false,
	 * the width is inset by 32dp and the icon is shown.
	 */
	private boolean screenWidth;
	/**
	 * Holds the parent's dialog so that onDestroy can remove the listeners installed on it.
	 */
	private Dialog dialog;
	private OnAdCloseClickListener adCloseClickLiistener;
	private long startTime;
	private LinearLayout linearLayout;


	/**
	 * Only a DialogFragment parent is dismissed. Under any other host, the close icon and link
	 * clicks leave the window as it is.
	 */
	private void dismissParentDialog(){
		if(getParentFragment()!=null&& getParentFragment() instanceof DialogFragment){
			((DialogFragment) getParentFragment()).dismiss();
		}
	}
	private class H5WebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(progressBar!=null){
				if(Build.VERSION.SDK_INT>=11){
					// The bar fades as loading proceeds. Float division gives newProgress 40 an
					// alpha of 1 - 0.4 = 0.6, and 100 gives 0, at which point it is also hidden.
					progressBar.setAlpha(1 - newProgress / 100f);
				}

				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				}
			}

			super.onProgressChanged(view, newProgress);
		}
	}

	private void initWebView(String path) {
		// An empty path returns before any settings or clients are set. Nothing loads, and the
		// progress bar shown in onCreateView stays visible.
		if (TextUtils.isEmpty(path))
			return;
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT > 11) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE)
				.getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setAppCacheEnabled(false);
		webView.loadUrl("file://" + path);
		webView.setWebChromeClient(new H5WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs after every load, including reloads and failed loads, so each one
				// uploads a webview_impression_min event.
				if(getActivity()!=null&&adInfo!=null){
					AdEvent adEvent = AdEventFactory
							.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(),
									adInfo.getAdType(), source, position, "webview_impression_min", 0, 0);
					AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
				}

				// onReceivedError sets the flag before the page finishes. The flag is reset here
				// so that a later successful load, such as one after a retry, shows the page
				// again.
				if(error){
					webView.setVisibility(View.INVISIBLE);
					linearLayout.setVisibility(View.VISIBLE);
					error=false;
				}else{
					webView.setVisibility(View.VISIBLE);
					linearLayout.setVisibility(View.GONE);
				}
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(getActivity()!=null&&adInfo!=null){
					AdEvent adEvent = AdEventFactory
							.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(),
									adInfo.getAdType(), source, position, "webview_impression_max", 0, 0);
					AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
					// If a trace was saved for this position, it receives the impression time,
					// moves into the in-memory AdTrace.traces map, and its temporary copy is
					// deleted. Otherwise the impression time is recorded directly.
					AdLocalTrace trace=AdTrace.readTrace(getActivity().getApplicationContext(),position);
					if(trace!=null){
						trace.impressionTime=System.currentTimeMillis();
						AdTrace.traces.put(position,trace);
						AdTrace.deleteTempTrace(getActivity().getApplicationContext(),position);
					}else{
						AdTrace.setImpressionTime(position);
					}
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				error=true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The catch discards any Throwable and the method still returns true. If
				// startActivity fails, the click event and the dismissal are skipped, and the
				// WebView stays on its current page.
				try {

					if ((!TextUtils.isEmpty(url) && !url.contains("http"))) {
						url = "http://" + url;
					}
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();
					// Other schemes are consumed: the WebView does not load them and no activity
					// is started.
					if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
						return true;
					}
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					// The link opens in an external activity. Returning true keeps the WebView
					// from navigating, after which the click is recorded and the parent dialog is
					// closed.
					startActivity(intent);
					if(getActivity()!=null&&adInfo!=null){
						AdEvent adEvent = AdEventFactory
								.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(),
										adInfo.getAdType(), source, position, "click", 0, 0);
						AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
						AdTrace.setClickTime(position);
					}
					dismissParentDialog();


				} catch (Throwable t) {

				}
				return true;
			}
		});
	}

	/**
	 * Set on any load error and consumed by the next onPageFinished. Because it lives on the
	 * fragment, it carries across reloads.
	 */
	private boolean error;

/**
 * The error panel starts hidden. Retry reloads the page, hides the panel and shows the progress
 * bar again, which onProgressChanged then fades out.
 */
private void  initWebViewErrorState(View parent){
	linearLayout= parent.findViewById(R.id.yiba_web_page);
	linearLayout.setVisibility(View.GONE);

	TextView retryView= parent.findViewById(R.id.yiba_web_page_retry);

	retryView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			webView.reload();
			linearLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
	});

}

	/**
	 * Values are passed as arguments so that they survive when the framework recreates the
	 * fragment. onCreate reads them back.
	 */
	public static WebViewAdFragment newInstance(AdInfo adInfo, int source, int position, int height, boolean screenWidth) {

		WebViewAdFragment fragment = new WebViewAdFragment();
		Bundle args = new Bundle();
		args.putParcelable(ADINFO, adInfo);
		args.putInt(SOURCE, source);
		args.putInt(POSITION, position);
		args.putInt(HEIGHT,height);
		args.putBoolean(SCREEN_WIDTH,screenWidth);
		fragment.setArguments(args);
	return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments is assumed to be non-null, which holds for instances built by newInstance.
		adInfo = (AdInfo) bundle.getParcelable(ADINFO);
		position = bundle.getInt(POSITION);
		source = bundle.getInt(SOURCE);
		height = bundle.getInt(HEIGHT);
		screenWidth = bundle.getBoolean(SCREEN_WIDTH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.yiba_ad_webview_adview, container, false);

		FrameLayout parentWebview = parent.findViewById(R.id.yiba_ad_webview_parent);
		progressBar =parent.findViewById(R.id.yiba_ad_webview_progress);
		progressBar.setVisibility(View.VISIBLE);
		webView = parent.findViewById(R.id.yiba_ad_webview);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentWebview.getLayoutParams();
		DisplayMetrics metric = getResources().getDisplayMetrics();

		// For example, with widthPixels 1080 and density 3, the inset width is 1080 - 96 = 984 and
		// the integer height is 984*5/6 = 820.
		if (screenWidth)
			params.width = metric.widthPixels;
		else
			params.width = (int) ((metric.widthPixels - 32 * metric.density));
		//高度取宽度的5/6
		params.height = params.width*5/6;
		parentWebview.setLayoutParams(params);
		FrameLayout.LayoutParams wParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
		wParams.width = params.width;
		// The WebView gets the same size as its frame.
		wParams.height = params.width*5/6;
		webView.setLayoutParams(wParams);
		initWebViewErrorState(parent);
		ImageView dialogClose = parent.findViewById(R.id.yiba_ad_webview_dialog_close);
		if (screenWidth)
			dialogClose.setVisibility(View.GONE);
		else
			dialogClose.setVisibility(View.VISIBLE);
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The close icon runs the registered runnable on the UI thread only if one exists
                // and an activity is attached. It then closes the parent dialog.
                if(invokeMap!=null&&invokeMap.get(CLOSE_KEY)!=null&&getActivity()!=null){
                    getActivity().runOnUiThread(invokeMap.get(CLOSE_KEY));
                }
				dismissParentDialog();
			}
		});
		// Listeners attach only if the parent's dialog already exists at this point; otherwise
		// none are set.
		setDialogDismissListener();

		if(getActivity()!=null&&adInfo!=null){
			initWebView(adInfo.getAdDesc());
		}
		return parent;
	}

	private void setDialogDismissListener(){
		if (getParentFragment() != null&& getParentFragment() instanceof DialogFragment) {
			final DialogFragment dialogFragment = (DialogFragment) getParentFragment();
			dialog=dialogFragment.getDialog();
			if(dialog!=null){
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling, for example with back, dismisses the parent fragment itself
						// so that its state is updated along with the dialog.
						dialogFragment.dismiss();
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Every dismissal removes the stored ad data for this source and position.
						AdAssetsManager.getInstance().deleteAdInf(source, position);
					}
				});
			}
		}
	}


	@Override
	public void onDestroy() {
		// The close time is set before the flush so that the flushed trace includes it.
		AdTrace.setWindowCloseTime(position);
		if(getActivity()!=null){
			AdTrace.flushTrace(getActivity().getApplicationContext(),position,AdTrace.traces);
		}

		if(webView!=null){
			webView.destroy();
		}
		// Clears the bar so no destroyed view stays referenced.
		progressBar=null;
		if(dialog!=null){
			// Clearing the listeners stops the parent's dialog from keeping this destroyed
			// fragment reachable.
			dialog.setOnCancelListener(null);
			dialog.setOnDismissListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		startTime=System.currentTimeMillis();

	}

	@Override
	public void onStop() {
		super.onStop();
		if(getActivity()!=null&&adInfo!=null){
			// The elapsed milliseconds are cast to int, which wraps after about 24.8 days. AdTrace
			// below receives the uncast long.
			int useTime = (int)(System.currentTimeMillis()-startTime);
			AdEvent adEvent = AdEventFactory
					.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(),
							adInfo.getAdType(), source, position, "view_time", 0, useTime);
			AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
			AdTrace.setShowFragmentTime(position,System.currentTimeMillis()-startTime);
		}
	}

	/**
	 * Creates the shared map on first use and replaces any earlier close runnable.
	 */
	public void register(Runnable runnable){
		if(invokeMap==null){
			invokeMap=new HashMap<>();
		}
		invokeMap.put(CLOSE_KEY,runnable);
	}

	public void setOnAdCloseClickLiistener(OnAdCloseClickListener adCloseClickLiistener) {
		this.adCloseClickLiistener = adCloseClickLiistener;
	}

	public interface OnAdCloseClickListener{
		public void onClick();
	}
}
