/*
 * Runs a Wi-Fi check screen with a pull-down ad panel above it. onCreateView creates the helpers,
 * then waits 300 ms to find the views, load the cached result, wire the click and tab listeners
 * and measure where the animations start. A tap on the central test area sets DetectBiz.isRunning
 * and runs three stages in turn. bottomIconStatusShow starts the next animation and check as each
 * stage ends, and animEnd fills in that stage's result, opening DetectResultActivity after the
 * last one. Static state such as DetectBiz.isRunning, DetectBiz.isConnected and curAnim is shared
 * with other classes; resetStatus clears the running flag and reverses the animation that curAnim
 * names.
 */
package com.braterix.wifi.detect.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.ad.manager.AdBusiness;
import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.activity.DetectResultActivity;
import com.braterix.wifi.detect.business.AnimBiz;
import com.braterix.wifi.detect.business.CacheBiz;
import com.braterix.wifi.detect.business.DetectBiz;
import com.braterix.wifi.detect.pullad.config.PullAdConfig;
import com.braterix.wifi.detect.pullad.manager.PullViewManager;
import com.braterix.wifi.detect.pullad.manager.PullViewPerformer;
import com.braterix.wifi.detect.pullad.view.GiftTagView;
import com.braterix.wifi.detect.utils.ConnUtil;
import com.braterix.wifi.detect.utils.DensityUtils;
import com.braterix.wifi.detect.utils.MultiLanguageUtil;
import com.braterix.wifi.detect.utils.SPUtils;
import com.braterix.wifi.detect.view.AVLoadingIndicatorView;
import com.braterix.wifi.detect.view.ArrowGuideView;
import com.braterix.wifi.detect.view.DrawCheckMarkView;
import com.braterix.wifi.detect.view.HoverView;
import com.braterix.wifi.detect.view.StarCircleView;
import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;
import com.braterix.wifi.sdk.lib.ad.GiftBoxClickListener;
import com.braterix.wifi.sdk.lib.manager.IDetectCallback;
import com.braterix.wifi.sdk.lib.manager.OnTabChangedListener;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;

/**
 * Wifi detect page, contains the pull-down advertisement.
 * @see Fragment
 * @see IDetectCallback
 * @see OnTabChangedListener
 */
@TargetApi(11)
public class WifiDetectFragment extends Fragment implements
		AnimBiz.OnAnimChangedListener, IDetectCallback, com.braterix.wifi.detect.business.DetectBiz.OnDetectListener,CacheBiz.OnWifiDetectListener, OnTabChangedListener  {
	/**
	 * Bundle key that newInstance stores its single string argument under.
	 */
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Static index of the stage animation now playing: 1 from startDetect, 2 to 4 from
	 * bottomIconStatusShow, and -1 once the last stage ends or on resume. resetStatus hands it to
	 * reverseAnim.
	 */
	public static int curAnim=-1;
	/**
	 * Created only inside the delayed lazyLoad runnable and set back to null in onDestroyView,
	 * which is why several callbacks check it for null first.
	 */
	private AnimBiz animBiz;
	private TextView connInfoTv;
	private HoverView test;
	private TextView testCancel;
	private StarCircleView testBgLayer;
	private TextView testTitle;
	private TextView testDesTV;
	private ProgressBar pb;
	private TextView safeIcon;
	private TextView speedIcon;
	private TextView onlineDeviceIcon;
	/**
	 * Created synchronously in onCreateView, unlike the views, so the lifecycle methods can call
	 * it before the delayed setup has run.
	 */
	private DetectBiz detectBiz;
	/**
	 * Refreshed from AdViewFactory for position 7 on start, on resume and on a switch to tab 0.
	 * When it is null, no ad is attached, and the gift tag or guide arrow is hidden.
	 */
	public DialogFragment adFragment;
	private AVLoadingIndicatorView loadingSafe;
	private AVLoadingIndicatorView loadingOnlineDevice;
	private AVLoadingIndicatorView loadingSpeed;
	private RelativeLayout rootLayout;
	private DrawCheckMarkView drawCheckMarkView;
	private RelativeLayout safeContainer;
	private FrameLayout testContainer;
	private ImageView safeStatusIV;
	private CacheBiz cacheBiz;
	private GiftTagView giftTagView;
	private ViewGroup adContainer;
	private ArrowGuideView arrowGuideView;
	private AdBusiness adBusiness;

	/**
	 * Marks the SDK as running with the detect page, then may jump straight to another tab.
	 */
	private void custom() {
		WiFiSDKManager.s_withDetect=true;
		customDefaultPage();
	}
	/**
	 * A value of -1 means no custom icon was set, so the layout's own background is kept.
	 */
	private void customBottomIcon() {
		int safeIconId=WiFiSDKManager.s_ic_safe;
		if (safeIconId!=-1){
			safeIcon.setBackgroundResource(safeIconId);
		}
		int speedIconId=WiFiSDKManager.s_ic_speed;
		if (speedIconId!=-1){
			speedIcon.setBackgroundResource(speedIconId);
		}
	}
	/**
	 * When s_defaultPage is 1 and the host is a YiBaActivity, switches to tab 2 as soon as the
	 * fragment is created.
	 */
	private void customDefaultPage() {
		int defaultPage=WiFiSDKManager.s_defaultPage;
		if (defaultPage ==1){
			if (getActivity()!=null&&getActivity() instanceof YiBaActivity){
				YiBaActivity activity= (YiBaActivity) getActivity();
				activity.changeTab(2);
			}
		}
	}

	public static WifiDetectFragment newInstance(String param1) {
		WifiDetectFragment fragment = new WifiDetectFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Posted so that it runs after layout, when the measured sizes and positions are real rather
	 * than zero.
	 */
	private void initAnim() {
		testContainer.post(new Runnable() {
			@Override
			public void run() {
				int toobarH=0;
				if (getActivity()!=null){
					toobarH=DensityUtils.dp2px(getActivity(),64);
				}
				// Places the safe container's top-left corner so that the container is centred in
				// the test area; the toolbar height is then added to Y. For example, with left 0,
				// width 720, top 100, height 600, a 120×120 container and 64 dp at density 3 (192
				// px): targetX = 0+360-60 = 300 and targetY = 100+300-60+192 = 532.
				int targetX=testContainer.getLeft()+testContainer.getMeasuredWidth()/2-safeContainer.getMeasuredWidth()/2;
				int targetY=testContainer.getTop()+testContainer.getMeasuredHeight()/2-safeContainer.getMeasuredHeight()/2+toobarH;
				animBiz.setTargetPoint(targetX,targetY);
				// Each icon's current left/top is recorded as its start point, so the return
				// animations can bring it back there.
				int safeStartX=safeContainer.getLeft();
				int safeStartY=safeContainer.getTop();
				animBiz.setSafePoint(safeStartX,safeStartY);

				int speedStartX=speedIcon.getLeft();
				int speedStartY=speedIcon.getTop();
				animBiz.setSpeedPoint(speedStartX,speedStartY);

				int connCountStartX=onlineDeviceIcon.getLeft();
				int connCountStartY=onlineDeviceIcon.getTop();
				animBiz.setConnCountPoint(connCountStartX,connCountStartY);

				animBiz.initTestAnim(test);
				animBiz.initSafeAnim(safeContainer);
				animBiz.initSafeReturnAnim(safeContainer);
				animBiz.initSpeedAnim(speedIcon);
				animBiz.initSpeedReturnAnim(speedIcon);
				animBiz.initConnCountAnim(onlineDeviceIcon);
				animBiz.initConnCountReturnAnim(onlineDeviceIcon);
				animBiz.initFinishAnim(testTitle);
				// Animation 5 is the same one that startDetect, resetStatus and the finish step
				// restart after changing the test animation rate.
				animBiz.startAinm(5);
			}
		});
	}
	/**
	 * Height of the pull-ad container: half the screen width plus 186 dp, or plus a fixed 465 px
	 * when there is no activity.
	 */
	int viewH=-1;
	/**
	 * Returns early when there is no host activity. The casts below require the host to be a
	 * YiBaActivity.
	 */
	private void initEvent() {
		if (getActivity()==null){
			return;
		}
		testContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity()==null){
					return;
				}
				// Clears the safety status icon left over from a previous result before anything
				// else happens.
				safeStatusIV.setVisibility(View.GONE);
				// With Wi-Fi off, a tap only turns Wi-Fi on and switches to tab 2; no check
				// starts.
				if (!ConnUtil.getInstance().isWifiEnable(getActivity())){
					ConnUtil.getInstance().openWifi(getActivity());
					if (getActivity() instanceof YiBaActivity){
						YiBaActivity activity= (YiBaActivity) getActivity();
						activity.changeTab(2);
					}
					return;
				}

				// The tap toggles: with no check running it starts one and marks entrance 1.
				// Otherwise it pauses detection and logs an interrupt event for entrance 1 or 2;
				// any other tag logs nothing.
				if(!DetectBiz.isRunning){
					startDetect();
					WiFiSDKManager.detectEntranceTag=1;
					YibaAnalysis.getInstance().event(getActivity(),"开始检测1");
				}else{
					detectBiz.pauseDetect();
					if (WiFiSDKManager.detectEntranceTag==1){
						YibaAnalysis.getInstance().event(getActivity(),"中断检测1");
					}else if (WiFiSDKManager.detectEntranceTag==2){
						YibaAnalysis.getInstance().event(getActivity(),"中断检测2");
					}
				}
			}
		});
		((YiBaActivity)getActivity()).setDetectListener(this);
		((YiBaActivity) getActivity()).setGiftBoxClickListener(new GiftBoxClickListener() {
			@Override
			public void click() {
				// When the gift box is clicked, the ad container is moved back up by its full
				// height, the gift tag is parked 2 dp above the top, video is paused and the pull
				// sensitivity is reset to 2.
				if (adContainer!=null){
					adContainer.setY(-adContainer.getHeight());
				}
				if (giftTagView!=null&&getActivity()!=null){
					giftTagView.setY(-DensityUtils.dp2px(getActivity(),2));
				}
				PullViewManager.getInstance(getActivity()).pauseVideo();
				PullViewPerformer.getInstance().getConfig().setPullSensitivity(2f);
			}
		});

	}

	/**
	 * Sets up the pull-down ad area at once, separately from the delayed lazyLoad setup.
	 */
	private void initPullAdView(View rootView) {
		giftTagView = rootView.findViewById(R.id.yiba_gift_tag_view);
		adContainer = rootView.findViewById(R.id.yiba_pull_ad_container);
		adContainer.setVisibility(View.VISIBLE);

		float screenWidth= DensityUtils.getScreenWidth(getActivity())/2f;
		if (getActivity()!=null){
			// For example, a 1080 px wide screen at density 3 gives 540 + 558 = 1098 px.
			// onCreateView passes the same formula to setDetectStartAdListener.
			viewH= (int) (screenWidth+ DensityUtils.dp2px(getActivity(), 186));
		}else {
			viewH= (int) (screenWidth+465);
		}
		adContainer.getLayoutParams().height=viewH;
		// Posted so that getHeight returns the height set just above before the container is moved
		// off screen and handed to PullViewPerformer.
		adContainer.post(new Runnable() {
			@Override
			public void run() {
				// keep the ad container hidden above the screen until it is pulled down
				adContainer.setY(-adContainer.getHeight());
				PullAdConfig pullAdConfig = new PullAdConfig.Builder(getActivity())
						.lineLength(0).pullSensitivity(2f)
						.adContainer(adContainer).create();
				PullViewPerformer.getInstance().init(pullAdConfig);
			}
		});
	}

	/**
	 * Finds the views and sizes the three bottom icons. updateShow comes last because it writes
	 * into connInfoTv, testTitle and testCancel.
	 */
	private void initView(View rootView) {
		connInfoTv= rootView.findViewById(R.id.yiba_wifi_connect_info);
		testContainer= rootView.findViewById(R.id.fl_test);
		test= rootView.findViewById(R.id.test);
		testCancel= rootView.findViewById(R.id.test_cancel);
		testBgLayer= rootView.findViewById(R.id.test_bg_layer);
		testTitle= rootView.findViewById(R.id.test_title);
		testDesTV= rootView.findViewById(R.id.yiba_test_des);
		pb= rootView.findViewById(R.id.yiba_pb);
		rootLayout= rootView.findViewById(R.id.root_layout);

		safeIcon= rootView.findViewById(R.id.yiba_safe);
		speedIcon= rootView.findViewById(R.id.yiba_rate);
		onlineDeviceIcon= rootView.findViewById(R.id.yiba_conn_count);

		loadingSafe= rootView.findViewById(R.id.loading_safe);
		loadingOnlineDevice= rootView.findViewById(R.id.loading_conn_count);
		loadingSpeed= rootView.findViewById(R.id.loading_rate);
		drawCheckMarkView= rootView.findViewById(R.id.test_completed);
		safeStatusIV= rootView.findViewById(R.id.yiba_safe_status);
		safeContainer= rootView.findViewById(R.id.yiba_safe_container);
		arrowGuideView= rootView.findViewById(R.id.yiba_arrow_guide_view);
		// Each bottom icon gets a 28 dp square drawable above its text.
		resizeCompundIcon(R.drawable.security,safeIcon);
		resizeCompundIcon(R.drawable.speed,speedIcon);
		resizeCompundIcon(R.drawable.device,onlineDeviceIcon);
		customBottomIcon();
		updateShow();
	}
	/**
	 * Waits 300 ms on the decor view. If getView() no longer returns this rootView, the view was
	 * destroyed or recreated in the meantime and the setup is skipped.
	 */
	private void lazyLoad(final View rootView) {
		if (getActivity()==null){
			return;
		}
		getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getView()!=rootView){
					return;
				}
				animBiz = new AnimBiz(WifiDetectFragment.this);
				// On this first pass cacheBiz is still null, so updateShow skips its cached-result
				// branch; the record is loaded by getFromRecord just after.
				initView(rootView);
				if (getActivity()!=null){
					cacheBiz = new CacheBiz(getActivity());
					cacheBiz.setOnWifiDetectListener(WifiDetectFragment.this);
					cacheBiz.getFromRecord();
				}
				detectBiz.init();
				initEvent();
				initAnim();
			}
		},300);
	}

	/**
	 * Restores the Wi-Fi icon that updateTopTitle removes. setCompoundDrawables draws a drawable
	 * only at the bounds set on it, hence the 19×15 dp bounds; without an activity those bounds
	 * are left unset.
	 */
	private void resetTopTitle(){
		Drawable drawable= this.getResources().getDrawable(R.drawable.ic_wifi);
		if (getActivity()!=null){
			drawable.setBounds(0,0, DensityUtils.dp2px(getActivity(),19),DensityUtils.dp2px(getActivity(),15));
		}

		connInfoTv.setCompoundDrawables(drawable,null,null,null);

	}
	/**
	 * Does nothing without an activity because the dp-to-px conversion needs one.
	 */
	private void resizeCompundIcon(int id,TextView textView){
		if (getActivity()==null){
			return;
		}
		Drawable drawableSafe= this.getResources().getDrawable(id);
		drawableSafe.setBounds(0,0, DensityUtils.dp2px(getActivity(),28),DensityUtils.dp2px(getActivity(),28));
		textView.setCompoundDrawables(null,drawableSafe,null,null);
	}


	/**
	 * The stored level is English text. It is matched against the English form of each of the
	 * three levels and shown in the current language; a level that matches none leaves the title
	 * unchanged.
	 */
	private void showAdapterMulLanguageResult(String level) {
		MultiLanguageUtil multiLanguageUtil=MultiLanguageUtil.getInstance();
		String levelSafe=multiLanguageUtil.getResByLocale(getActivity(),"en", R.string.yiba_safe_level_safe);
		String levelUnsafe=multiLanguageUtil.getResByLocale(getActivity(), "en",R.string.yiba_safe_level_unsafe);
		String levelRisk=multiLanguageUtil.getResByLocale(getActivity(),"en", R.string.yiba_safe_level_risk);

		if (level.equals(levelSafe)){
			testTitle.setText(getString(R.string.yiba_safe_level_safe));
		}else if (level.equals(levelUnsafe)){
			testTitle.setText(getString(R.string.yiba_safe_level_unsafe));
		}else if (level.equals(levelRisk)){
			testTitle.setText(getString(R.string.yiba_safe_level_risk));
		}
	}

	/**
	 * Refuses to start with no activity or while a pulled-down ad is showing. When not connected,
	 * it switches to tab 2 instead.
	 */
	private void startDetect(){

		if (getActivity()==null){
			return;
		}
		if (PullViewManager.isShowingAd){
			return;
		}

		if(!DetectBiz.isConnected){
			YiBaActivity activity= (YiBaActivity) getActivity();
			activity.changeTab(2);
			return;
		}
		adBusiness.setDetectResultAdListener(AdPosition.DETECT_DIALOG,6);
		// isRunning is set before stage 1 starts, because animEnd and detectProgressShow drop
		// updates while it is false.
		DetectBiz.isRunning=true;
		animBiz.startAinm(1);
		curAnim=1;
		detectBiz.doDetect(1);
		safeIcon.setText("");
		testDesTV.setText(getString(R.string.yiba_wifi_safe_detect,"ARP"));
		pb.setVisibility(View.VISIBLE);
		testTitle.clearAnimation();
		testTitle.setVisibility(View.GONE);
		loadingSafe.setVisibility(View.VISIBLE);
		testBgLayer.setTransparent(true);
		// Rate 17 is used while a check runs; resetStatus and the finish step switch back to 18.
		animBiz.setTestAnimRate(17);
		animBiz.startAinm(5);
	}

	/**
	 * Removes the compound Wi-Fi icon so that only the stage text shows.
	 */
	private void updateTopTitle(String str){
		connInfoTv.setText(str);
		connInfoTv.setCompoundDrawables(null,null,null,null);
	}

	/**
	 * Registers for tab changes before super.onCreate. custom() may then switch tabs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getActivity()!=null){
			((YiBaActivity)getActivity()).setOnTabChangedListener(this);
		}
		super.onCreate(savedInstanceState);
		custom();
	}

	/**
	 * The helpers are created synchronously here and the views are set up 300 ms later by
	 * lazyLoad.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wifi_detect, container, false);
		adBusiness=new AdBusiness(getActivity());
		adBusiness.setDetectStartAdListener(AdPosition.DETECT_START,7,DensityUtils.getScreenWidth(getActivity())/2+ DensityUtils.dp2px(getActivity(), 186));
		detectBiz=new DetectBiz(this);

		lazyLoad(rootView);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(R.transition.fade));
			getActivity().getWindow().setAllowEnterTransitionOverlap(true);
		}
		initPullAdView(rootView);
		return rootView;
	}

	/**
	 * Stops animations 1 to 3 and drops animBiz, so delayed runnables that check it for null skip
	 * their animation work. detectBiz is released but keeps its reference.
	 */
	@Override
	public void onDestroyView() {
		if (animBiz!=null){
			animBiz.stopAnim(1);
			animBiz.stopAnim(2);
			animBiz.stopAnim(3);
			animBiz=null;
		}
		if (detectBiz!=null){
			detectBiz.release();
		}
		if (cacheBiz!=null){
			cacheBiz=null;
		}
		super.onDestroyView();
	}

	/**
	 * Releases the pull view with true, whereas tab changes and showAd pass false.
	 */
	@Override
	public void onPause() {
		super.onPause();
		detectBiz.pause();
		PullViewPerformer.getInstance().release(true);
		if (giftTagView!=null&&getActivity()!=null){
			giftTagView.setY(-DensityUtils.dp2px(getActivity(),2));
		}
	}

	/**
	 * Sets curAnim to -1 before resetStatus runs, so reverseAnim gets -1 here. A non-null
	 * testTitle means the delayed view setup has already run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		curAnim=-1;
		if (cacheBiz!=null){
			cacheBiz.checkWifiDetected();
		}
		if (testTitle!=null){
			testTitle.setVisibility(View.VISIBLE);
			resetStatus();
			detectBiz.resume();
		}
		if (PullViewPerformer.getInstance().getConfig()!=null){
			PullViewPerformer.getInstance().getConfig().setPullSensitivity(2f);
		}
		if (getActivity()!=null){
			adFragment= (DialogFragment) AdViewFactory.getAdFragment(getActivity().getApplicationContext(),7);
			// With no ad ready, the gift tag is hidden.
			if (adFragment==null&& giftTagView !=null){
				giftTagView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * curPageIndex stays -1 until the first onTabChanged, so before then this only parks the gift
	 * tag. An ad is attached only while tab 0 is current.
	 */
	@Override
	public void onStart() {
		super.onStart();
		adFragment= (DialogFragment) AdViewFactory.getAdFragment(getActivity().getApplicationContext(),7);
		if (curPageIndex!=0){
			if (giftTagView!=null&&getActivity()!=null){
				giftTagView.setY(-DensityUtils.dp2px(getActivity(),2));
			}
			return;
		}
		if (adFragment!=null){
			showAd();
		}else{
			arrowGuideView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		resetStatus();
		PullViewPerformer.getInstance().release(true);
		if (giftTagView!=null&&getActivity()!=null){
			giftTagView.setY(-DensityUtils.dp2px(getActivity(),2));
		}
	}
	/**
	 * Last tab position reported to onTabChanged, or -1 before any report.
	 */
	private int curPageIndex=-1;
	/**
	 * On tab 0 it waits 200 ms, then fetches and attaches the ad or hides the guide arrow. On any
	 * other tab it parks the gift tag above the screen.
	 */
	@Override
	public void onTabChanged(int position) {
		curPageIndex=position;
		PullViewPerformer.getInstance().release(false);
		if (PullViewPerformer.getInstance().getConfig()!=null){
			PullViewPerformer.getInstance().getConfig().setPullSensitivity(2f);
		}

		if (position==0){
			adContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity()!=null){
						adFragment= (DialogFragment) AdViewFactory.getAdFragment(getActivity().getApplicationContext(),7);
					}

					if (adFragment!=null){
						showAd();
					}else if (arrowGuideView!=null){
						arrowGuideView.setVisibility(View.GONE);
					}
				}
			},200);

		}else {
			if (giftTagView!=null&&getActivity()!=null){
				giftTagView.setY(-DensityUtils.dp2px(getActivity(),2));
			}

		}
	}

	/**
	 * Runs when a stage finishes. Status 1 moves on to the speed stage (animation 2, doDetect(2))
	 * and status 2 to the device stage (animation 3, doDetect(3)). Status 3 starts only the final
	 * animation 4, and any other value is ignored. curAnim is updated even when animBiz is null.
	 */
	@Override
	public void bottomIconStatusShow(final int status, final String st) {
		switch (status){
			case 1:

				if (animBiz!=null){
					animBiz.startAinm(2);
				}
				curAnim=2;
				speedIcon.setText("");
				testDesTV.setText(getString(R.string.yiba_wifi_speed_detect));
				loadingSpeed.setVisibility(View.VISIBLE);
				detectBiz.doDetect(2);

				break;
			case 2:
				if (animBiz!=null){
					animBiz.startAinm(3);
				}
				curAnim=3;

				onlineDeviceIcon.setText("");
				loadingOnlineDevice.setVisibility(View.VISIBLE);
				detectBiz.doDetect(3);
				break;
			case 3:
				if (animBiz!=null){
					animBiz.startAinm(4);
				}
				curAnim=4;

				break;
		}

	}

	/**
	 * Text can arrive off the UI thread, so it is posted to it. isRunning is checked inside the
	 * runnable, so progress that arrives after a reset is dropped.
	 */
	@Override
	public void detectProgressShow(final String str) {
		if (getActivity()==null){
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (!DetectBiz.isRunning){
					return;
				}
				pb.setVisibility(View.VISIBLE);
				testDesTV.setVisibility(View.VISIBLE);

				testDesTV.setText(str);
			}
		});

	}

	/**
	 * Starting from this callback sets isConnected to true directly, which passes startDetect's
	 * connection check. detectEntranceTag keeps whatever value it had.
	 */
	@Override
	public void doDetect() {
		if (!DetectBiz.isRunning){
			DetectBiz.isConnected=true;
			connInfoTv.setVisibility(View.VISIBLE);
			startDetect();
		}
	}

	/**
	 * Ignored while no check is running, so an animation ending after a reset writes no results.
	 * Each type, from 1 to 4, fills in the result of the stage whose animation just ended.
	 */
	@Override
	public void animEnd(int type) {
		if (!DetectBiz.isRunning){
			return;
		}
		if (type==1){
			safeIcon.setAlpha(1f);
			testCancel.setVisibility(View.VISIBLE);
			testCancel.setText(getString(R.string.yiba_cancel));
			String topTxt="WiFi "+getString(R.string.yiba_safe);
			updateTopTitle(topTxt);
		}else if(type==2){
			// An ARP failure gives the unsafe level with the fail icon. Otherwise an open network
			// gives the risk level with the danger icon, and otherwise the level is safe.
			String safeLevel=getString(R.string.yiba_safe_level_safe);
			if (!DetectBiz.isArpSafe){
				safeLevel=getString(R.string.yiba_safe_level_unsafe);
				safeStatusIV.setVisibility(View.VISIBLE);
				safeStatusIV.setImageResource(R.drawable.yiba_connect_fail);
			}else {
				if (DetectBiz.isOpenWifi){
					safeLevel=getString(R.string.yiba_safe_level_risk);
					safeStatusIV.setVisibility(View.VISIBLE);
					safeStatusIV.setImageResource(R.drawable.yiba_danger_icon);
				}else {
					safeStatusIV.setVisibility(View.GONE);
				}
			}
			safeIcon.setText(safeLevel);
			// the record is stored with the English text so it can be matched in any locale
			if (safeLevel.equals(getString(R.string.yiba_safe_level_safe))){
				safeLevel=MultiLanguageUtil.getInstance().getResByLocale(getActivity(),"en",R.string.yiba_safe_level_safe);
			}else if (safeLevel.equals(getString(R.string.yiba_safe_level_unsafe))){
				safeLevel=MultiLanguageUtil.getInstance().getResByLocale(getActivity(),"en",R.string.yiba_safe_level_unsafe);
			}else if (safeLevel.equals(getString(R.string.yiba_safe_level_risk))){
				safeLevel=MultiLanguageUtil.getInstance().getResByLocale(getActivity(),"en",R.string.yiba_safe_level_risk);

			}
			cacheBiz.addToRecord(safeLevel);
			loadingSafe.setVisibility(View.GONE);
			speedIcon.setAlpha(1f);
			updateTopTitle("WiFi "+getString(R.string.yiba_speed));

		}else if(type==3){
			// Shows the speed text kept in DetectBiz and brings the device icon to full opacity
			// for the last stage.
			speedIcon.setText(DetectBiz.s_speedFormat);
			loadingSpeed.setVisibility(View.GONE);
			onlineDeviceIcon.setAlpha(1f);
			updateTopTitle(getString(R.string.yiba_online_devices));

		}else if(type==4){
			drawCheckMarkView.setVisibility(View.VISIBLE);
			testBgLayer.setTransparent(false);
			curAnim=-1;
			onlineDeviceIcon.setText(""+DetectBiz.s_deviceCount);
			loadingOnlineDevice.setVisibility(View.GONE);
			pb.setVisibility(View.INVISIBLE);
			testDesTV.setVisibility(View.INVISIBLE);
			// isRunning stays true during this 300 ms delay. The runnable then opens the result
			// screen, restarts animation 5 at rate 18 and clears the running flag and finish
			// marks.
			test.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity()!=null){
						Intent intent=new Intent(getActivity(), DetectResultActivity.class);
						startActivity(intent);
					}
					if (animBiz!=null){
						animBiz.setTestAnimRate(18);
						animBiz.startAinm(5);
					}
					DetectBiz.isRunning=false;
					if(testCancel!=null){
						testCancel.setVisibility(View.GONE);

					}
					if(drawCheckMarkView!=null){
						drawCheckMarkView.setVisibility(View.GONE);

					}
				}
			},300);
			updateTopTitle(getString(R.string.yiba_test_finished));
			// Logs completion only for entrance tags 1 and 2.
			if (WiFiSDKManager.detectEntranceTag==1){
				YibaAnalysis.getInstance().event(getContext(),"检测完成1");
			}else if (WiFiSDKManager.detectEntranceTag==2){
				YibaAnalysis.getInstance().event(getContext(),"检测完成2");
			}

		}

	}

	/**
	 * Clears isRunning first, even when the views are not bound yet, and then returns if there is
	 * nothing to restore.
	 */
	@Override
	public void resetStatus() {
		DetectBiz.isRunning=false;
		if (testTitle==null){
			return;
		}
		resetButtomIcon();
		testTitle.setVisibility(View.VISIBLE);
		pb.setVisibility(View.INVISIBLE);
		testDesTV.setText("");
		testBgLayer.setTransparent(false);
		testCancel.setVisibility(View.GONE);
		if (cacheBiz!=null){
			// checkWifiDetected returning false means there is no cached result, so the cancel
			// label goes back to the detect text.
			if (!cacheBiz.checkWifiDetected()){
				testCancel.setText(getString(R.string.yiba_detect));
			}
		}
		// Reverses the stage named by curAnim, then restarts animation 5 at the idle rate 18.
		if (animBiz!=null){
			animBiz.reverseAnim(curAnim);
			animBiz.setTestAnimRate(18);
			animBiz.startAinm(5);
		}
	}

	/**
	 * Returns unless the views exist and the fragment is added, because getString needs an
	 * attached fragment. Alpha 0.26 dims each icon until animEnd sets it to 1 when its stage ends.
	 */
	@Override
	public void resetButtomIcon() {
		if (loadingSafe==null||safeIcon==null||!isAdded()){
			return;
		}
		safeStatusIV.setVisibility(View.GONE);
		loadingSafe.setVisibility(View.GONE);
		loadingSpeed.setVisibility(View.GONE);
		loadingOnlineDevice.setVisibility(View.GONE);

		safeIcon.setText(getString(R.string.yiba_safe));
		speedIcon.setText(getString(R.string.yiba_speed));
		onlineDeviceIcon.setText(getString(R.string.yiba_device));

		safeIcon.setAlpha(0.26f);
		speedIcon.setAlpha(0.26f);
		onlineDeviceIcon.setAlpha(0.26f);
	}

	/**
	 * Uses replace when a child tagged pull_ad already exists and add when none does.
	 * commitAllowingStateLoss lets this run from delayed runnables after state is saved.
	 */
	public void showAd() {
		if(!isAdded()||adFragment==null){
			return;
		}
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		Fragment lastAdFragment=getChildFragmentManager().findFragmentByTag("pull_ad");
		if (lastAdFragment!=null){
			fragmentTransaction.replace(R.id.yiba_pull_ad_container, adFragment, "pull_ad");
		}else {
			fragmentTransaction.add(R.id.yiba_pull_ad_container, adFragment, "pull_ad");
		}
		fragmentTransaction.commitAllowingStateLoss();
		fragmentTransaction.show(adFragment);
		PullViewPerformer.getInstance().release(false);
		if (getActivity()!=null){
			PullViewPerformer.getInstance().show(getActivity(),giftTagView);
			PullViewPerformer.getInstance().transView(getActivity(),arrowGuideView,adFragment,this);
		}
		// The guide arrow appears only while the stored pull_ad flag is false, with false as the
		// default when the flag is missing.
		Boolean hasShowGuide= (Boolean) SPUtils.get(getContext(), "pull_ad",Boolean.FALSE);
		if (!hasShowGuide){
			if (arrowGuideView!=null){
				arrowGuideView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Chooses among three states. Wi-Fi off shows the turn-on tip at 22 sp. Wi-Fi on but not
	 * connected shows the disconnect tip at 22 sp. A connection shows the SSID and the cached
	 * result at 48 sp. It returns while a check runs so the progress display is not overwritten.
	 */
	@Override
	public void updateShow() {
		if (getActivity()==null){
			return;
		}
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER;
		layoutParams.bottomMargin= DensityUtils.dp2px(getActivity(),0);
		if (ConnUtil.getInstance().isWifiEnable(getActivity())){
			if (DetectBiz.isRunning){
				return;
			}
			if (ConnUtil.getInstance().isWiFiConnect(getActivity())) {
				DetectBiz.isConnected=true;
				connInfoTv.setVisibility(View.VISIBLE);
				resetTopTitle();
				String wifiSSID = ConnUtil.getInstance().getCurWifiSsid(getActivity());
				// The network id and open flag are kept in DetectBiz statics; animEnd reads
				// isOpenWifi later to choose the risk level.
				DetectBiz.networkId = ConnUtil.getInstance().getCurNetworkId(getActivity());
				if (ConnUtil.getInstance().isOpenWifi(getActivity().getApplicationContext(),DetectBiz.networkId)){
					DetectBiz.isOpenWifi=true;
				}else{
					DetectBiz.isOpenWifi=false;
				}
				DetectBiz.s_curWifi=wifiSSID;
				if (wifiSSID!=null){
					connInfoTv.setText(getString(R.string.yiba_wifi_connect_info,  wifiSSID));
				}

				if (cacheBiz!=null){
					if (!cacheBiz.checkWifiDetected()){
						testTitle.setText(getString(R.string.yiba_detect));

						testTitle.setLayoutParams(layoutParams);
					}else {
						String curAdapterLevel=cacheBiz.getCurRecordLevel(getActivity());
						// An empty record level returns before the 48 sp text size is applied.
						if ("".equals(curAdapterLevel)){
							return;
						}
						showAdapterMulLanguageResult(curAdapterLevel);
					}
				}
				testTitle.setTextSize(48f);
			} else {
				DetectBiz.isConnected=false;
				testCancel.setVisibility(View.GONE);
				connInfoTv.setVisibility(View.INVISIBLE);
				testTitle.setText(getString(R.string.yiba_tip_wifi_disconnect));
				testTitle.setLayoutParams(layoutParams);
				testTitle.setTextSize(22f);
			}

		} else {
			DetectBiz.isConnected=false;
			testTitle.setText(getString(R.string.yiba_tip_turn_on_wifi));
			testTitle.setLayoutParams(layoutParams);
			testTitle.setTextSize(22f);
			connInfoTv.setVisibility(View.INVISIBLE);
			testCancel.setVisibility(View.GONE);
		}
	}

	/**
	 * The argument is passed to showAdapterMulLanguageResult as a stored level, and the page is
	 * then set to the finished-result layout with the detect button visible. Ignored while a check
	 * runs.
	 */
	@Override
	public void wifiDetected(String ssid) {
		if (DetectBiz.isRunning){
			return;
		}
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER;
		showAdapterMulLanguageResult(ssid);
		testTitle.setLayoutParams(layoutParams);
		testTitle.setTextSize(48f);
		testCancel.setVisibility(View.VISIBLE);
		testCancel.setText(getString(R.string.yiba_detect));

	}

}
