/*
 * Follows one connection at a time through three fields: connectingWifi, connectFlow and
 * connectFinished. connect() sets all three. A final status code or a cancel sets connectFinished,
 * and from then on later codes only rescan. Presenter and ad callbacks may arrive off the main
 * thread, so they are posted to mainHandler, and each posted task checks whether the view still
 * exists. onDestroyView nulls wiFiAdapter and refreshWifiListPresenter, which are the flags those
 * tasks check. A password to share waits in shareWifi until connected() finds a matching BSSID,
 * and it is dropped on any other end.
 */
package com.braterix.wifi.sdk.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.ad.OnLoadedBannerAdListener;
import com.braterix.wifi.sdk.lib.ad.OnLoadedBannerAdListenerManager;
import com.braterix.wifi.sdk.lib.adapter.WiFiAdapter;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewAdapter;
import com.braterix.wifi.sdk.lib.impl.WiFiType;
import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.model.WifiList;
import com.braterix.wifi.sdk.lib.presenter.ConnectWifiInterface;
import com.braterix.wifi.sdk.lib.presenter.ConnectWifiPresenter;
import com.braterix.wifi.sdk.lib.presenter.CurrentWiFiLayoutInterface;
import com.braterix.wifi.sdk.lib.presenter.CurrentWiFiLayoutPresenter;
import com.braterix.wifi.sdk.lib.presenter.EAPWifiDialogInterface;
import com.braterix.wifi.sdk.lib.presenter.EAPWifiDialog_Presenter;
import com.braterix.wifi.sdk.lib.presenter.FreeWifiInterface;
import com.braterix.wifi.sdk.lib.presenter.FreeWifi_Presenter;
import com.braterix.wifi.sdk.lib.presenter.OtherWifiDialogInterface;
import com.braterix.wifi.sdk.lib.presenter.OtherWifiDialogPresenter;
import com.braterix.wifi.sdk.lib.presenter.PasswordErrorInterface;
import com.braterix.wifi.sdk.lib.presenter.PasswordErrorPresenter;
import com.braterix.wifi.sdk.lib.presenter.RefreshWifiListInterface;
import com.braterix.wifi.sdk.lib.presenter.RefreshWifiListPresenter;
import com.braterix.wifi.sdk.lib.presenter.WifiLayoutInterface;
import com.braterix.wifi.sdk.lib.presenter.WifiLayoutPresenter;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.FreeWifiConnectInterface;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.FreeWifiConnectPresenter;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.MyWifiConnectInterface;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.MyWifiConnectPresenter;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.OpenWifiConnectInterface;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.OpenWifiConnectPresenter;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.OtherWifiConnectInterface;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.OtherWifiConnectPresenter;
import com.braterix.wifi.sdk.lib.presenter.wificonnect.WifiConnectPresenter;
import com.braterix.wifi.sdk.lib.task.SaveSharedWifiTask;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import www.yiba.com.wifisdk.utils.WifiBus;

/**
 * The WiFi list tab. It hosts the current-network header (CurrentWiFiLayoutPresenter), the grouped
 * network list (WiFiAdapter) and the panel switch (WifiLayoutPresenter); it scans through
 * RefreshWifiListPresenter, asks the server for free networks through FreeWifi_Presenter, and
 * runs the connect flows: a row opens the flow of its WiFiType, ConnectWifiPresenter starts the
 * engine, and the engine's status codes (WifiBus, through the static wifiEvent that YiBaActivity
 * registers) drive the flow's presenter and the header.
 */
public class WifiFragment extends Fragment implements WifiLayoutInterface, RefreshWifiListInterface,
        FreeWifiInterface, CurrentWiFiLayoutInterface, ConnectWifiInterface, OtherWifiDialogInterface,
        PasswordErrorInterface, EAPWifiDialogInterface, FreeWifiConnectInterface, MyWifiConnectInterface,
        OpenWifiConnectInterface, OtherWifiConnectInterface, OnLoadedBannerAdListener {

    /**
     * The list tab that receives the engine's status codes: the one created last and not yet
     * destroyed.
     */
    private static WeakReference<WifiFragment> sCurrent = new WeakReference<>(null);

    /**
     * Registered on WifiBus by YiBaActivity; hands each status code to the current list tab on the
     * main thread.
     */
    public static WifiBus.WifiEvent wifiEvent = new WifiBus.WifiEvent() {
        // May run on any thread. The status is posted to the fragment's main handler, and
        // onWifiStatus drops it if the view is gone by then.
        @Override
        public void wifiStatusChange(final int status, final String bssid) {
            // The fragment is read once per status. When no tab exists or it has been collected,
            // the status is dropped.
            final WifiFragment fragment = sCurrent.get();
            if (fragment != null) {
                fragment.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.onWifiStatus(status, bssid);
                    }
                });
            }
        }
    };

    /**
     * Bound to the main looper. Every UI change that starts in a callback runs through it, and
     * onDestroyView clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SwipeRefreshLayout swipeRefreshLayout;
    private WiFiAdapter wiFiAdapter;
    private CurrentWiFiLayoutPresenter currentWiFiLayoutPresenter;
    private WifiLayoutPresenter wifiLayoutPresenter;
    private RefreshWifiListPresenter refreshWifiListPresenter;
    private FreeWifi_Presenter freeWifi_presenter;
    private ConnectWifiPresenter connectWifiPresenter;
    private OtherWifiDialogPresenter otherWifiDialogPresenter;
    private PasswordErrorPresenter passwordErrorPresenter;
    private EAPWifiDialog_Presenter eapWifiDialog_presenter;
    private FreeWifiConnectPresenter freeWifiConnectPresenter;
    private MyWifiConnectPresenter myWifiConnectPresenter;
    private OpenWifiConnectPresenter openWifiConnectPresenter;
    private OtherWifiConnectPresenter otherWifiConnectPresenter;
    private BroadcastReceiver wifiReceiver;
    /**
     * Ten seconds, in the milliseconds that SystemClock.elapsedRealtime uses.
     */
    private static final long SCAN_REFRESH_INTERVAL = 10 * 1000;
    /**
     * Starts at 0, so the first scan result passes the throttle unless the device booted less than
     * ten seconds ago.
     */
    private long lastScanRefresh;

    /**
     * The last scan, null while WiFi is off or location is not allowed.
     */
    private WifiList allWifiList;
    /**
     * The automatic free-network request is made once per fragment, after the first non-null scan;
     * later requests come from pull-to-refresh.
     */
    private boolean freeWifiRequested;

    /**
     * The running connection: its network, the flow whose dialogs follow it, and whether a final
     * status has come.
     */
    private WifiInfo connectingWifi;
    /**
     * Compared by identity to pick which flow presenter receives each status code.
     */
    private WifiConnectPresenter connectFlow;
    /**
     * Starts true, so no connection counts as running before the first connect().
     */
    private boolean connectFinished = true;
    /**
     * Set by freeSecondConnection and cleared by the next status that reaches the flows.
     */
    private boolean secondConnection;

    /**
     * A password to share once the connection it was typed for succeeds; from the header's share
     * dialog (shareFromHeader) or the password dialogs' share box.
     */
    private WifiInfo shareWifi;
    private String sharePassword;
    private boolean shareFromHeader;

    /**
     * The network the last connection reached (read by the ad subclass).
     */
    protected WifiInfo currentConnectWifi;

    public static WifiFragment newInstance() {
        WifiFragment fragment = new WifiFragment();
        // An empty argument Bundle is attached.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The newest tab takes over the engine's status codes from any earlier one.
        sCurrent = new WeakReference<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yiba_fragment_wifi, container, false);
        // Built first, because the flow presenters and the adapter are all given this header
        // presenter.
        currentWiFiLayoutPresenter = new CurrentWiFiLayoutPresenter(view, this);
        wifiLayoutPresenter = new WifiLayoutPresenter(getActivity(), view, this);
        refreshWifiListPresenter = new RefreshWifiListPresenter(getActivity(), this);
        freeWifi_presenter = new FreeWifi_Presenter(getActivity(), this);
        connectWifiPresenter = new ConnectWifiPresenter(getActivity(), this);
        otherWifiDialogPresenter = new OtherWifiDialogPresenter(getActivity(), this);
        passwordErrorPresenter = new PasswordErrorPresenter(getActivity(), this);
        eapWifiDialog_presenter = new EAPWifiDialog_Presenter(getActivity(), this);
        freeWifiConnectPresenter = new FreeWifiConnectPresenter(getActivity(), this);
        myWifiConnectPresenter = new MyWifiConnectPresenter(getActivity(), this);
        openWifiConnectPresenter = new OpenWifiConnectPresenter(getActivity(), this);
        otherWifiConnectPresenter = new OtherWifiConnectPresenter(getActivity(), this);
        // The four connect flows share the header presenter and report back to this fragment.
        for (WifiConnectPresenter presenter : new WifiConnectPresenter[]{freeWifiConnectPresenter,
                myWifiConnectPresenter, openWifiConnectPresenter, otherWifiConnectPresenter}) {
            presenter.setFragment(this);
            presenter.setCurrentWiFiLayoutPresenter(currentWiFiLayoutPresenter);
        }

        wiFiAdapter = new WiFiAdapter(getActivity(), currentWiFiLayoutPresenter);
        wiFiAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                onWifiItemClick(position);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.yiba_wifi_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(wiFiAdapter);
        swipeRefreshLayout = view.findViewById(R.id.yiba_wifi_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for free networks and rescans; getFreeList stops the
                // spinner.
                requestFreeWifi();
            }
        });

        // Replaces any earlier banner listener; onDestroyView clears it only if it is still this
        // fragment.
        OnLoadedBannerAdListenerManager.getInstance().setOnLoadedBannerAdListener(this);
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each refresh starts a scan, whose results come back here: at most one refresh
                // from scan results every SCAN_REFRESH_INTERVAL.
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    // Only scan results are throttled; network-state and WiFi-state broadcasts
                    // always refresh.
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastScanRefresh < SCAN_REFRESH_INTERVAL) {
                        return;
                    }
                    lastScanRefresh = now;
                }
                refreshWifiList();
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on the activity, so onDestroyView must unregister it from the same activity.
        getActivity().registerReceiver(wifiReceiver, filter);
        // Sets the panel once before any scan arrives; showWifiList sets it again after each scan.
        wifiLayoutPresenter.manangerWifiLayout();
        initAd();
        return view;
    }

    /**
     * Hook for a subclass that adds ads to the list.
     */
    protected void initAd() {
    }

    /**
     * Lets the next successful connection show the connected ad again.
     */
    protected void resetConnectedAd() {
    }

    /**
     * Reads where the list's ad row goes, before the rows are built.
     */
    protected void setAdPosition4Config() {
    }

    /**
     * Shows the connected ad for the network just reached.
     */
    protected void showConnectAd(String ssid) {
    }

    protected Context getApplicationContext() {
        // Needs the fragment to be attached, since getActivity() is dereferenced.
        return getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a rescan.
        refreshWifiList();
    }

    @Override
    public void onDestroyView() {
        if (wifiReceiver != null) {
            getActivity().unregisterReceiver(wifiReceiver);
            // Nulled so a second onDestroyView does not unregister twice.
            wifiReceiver = null;
        }
        // Clears the listener only if it is still this fragment, so a newer tab's registration
        // stays.
        if (OnLoadedBannerAdListenerManager.getInstance().getOnLoadedBannerAdListener() == this) {
            OnLoadedBannerAdListenerManager.getInstance().setOnLoadedBannerAdListener(null);
        }
        connectWifiPresenter.onDestroy();
        refreshWifiListPresenter.onDestroy();
        freeWifi_presenter.onDestroy();
        wifiLayoutPresenter.onDestroy();
        otherWifiDialogPresenter.destory();
        passwordErrorPresenter.destory();
        eapWifiDialog_presenter.destory();
        freeWifiConnectPresenter.destory();
        myWifiConnectPresenter.destory();
        openWifiConnectPresenter.destory();
        otherWifiConnectPresenter.destory();
        currentWiFiLayoutPresenter.destory();
        // Drops pending posts (statuses, lists, ad reloads) so none of them runs against destroyed
        // views.
        mainHandler.removeCallbacksAndMessages(null);
        // These nulls are the "view gone" flags checked by the posted tasks and by
        // refreshWifiList.
        wiFiAdapter = null;
        refreshWifiListPresenter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the reference only if no newer tab has replaced it.
        if (sCurrent.get() == this) {
            sCurrent = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    private void refreshWifiList() {
        // Null after onDestroyView, so late broadcasts and callbacks start no scan.
        if (refreshWifiListPresenter != null) {
            refreshWifiListPresenter.getAllWifiList();
        }
    }

    private boolean isConnecting() {
        // A connection is running when a network has been chosen and no final status has come yet.
        return connectingWifi != null && !connectFinished;
    }

    // ---- the list

    @Override
    public void getAllWifiList(final WifiList wifiList) {
        // The presenter may call this from a background thread. The post moves the work to the UI,
        // and it is skipped if the view was destroyed meanwhile.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wiFiAdapter != null) {
                    showWifiList(wifiList);
                }
            }
        });
    }

    private void showWifiList(WifiList wifiList) {
        allWifiList = wifiList;
        // While connecting, status codes drive the header, so a scan must not overwrite it.
        if (!isConnecting()) {
            updateHeader();
        }
        // Runs before getListItems, so the ad row's position is known when the rows are built.
        setAdPosition4Config();
        wiFiAdapter.updateWifiAdapter(wiFiAdapter.getListItems(wifiList));
        wifiLayoutPresenter.manangerWifiLayout();
        // A null list (WiFi off or location not allowed) does not use up the one automatic free
        // request.
        if (wifiList != null && !freeWifiRequested) {
            freeWifiRequested = true;
            freeWifi_presenter.getFreeWifi();
        }
    }

    /**
     * Shows the network the device is on, unless the header already shows it as connected (an
     * open network's login answer stays).
     */
    private void updateHeader() {
        WifiInfo current = WifiManagerUtil.getCurrentWifi(getActivity(), allWifiList);
        if (current == null) {
            // With no current network, the header shows the not-connected state.
            currentWiFiLayoutPresenter.hasNoWifiConnect();
            return;
        }
        WifiInfo shown = currentWiFiLayoutPresenter.getCurrentWifi();
        // Same BSSID already shown as connected: the header is kept, so the login result that
        // connected() set is not replaced on every scan.
        if (shown != null && TextUtils.equals(shown.bssid, current.bssid)
                && currentWiFiLayoutPresenter.CURRENT_STATE == CurrentWiFiLayoutPresenter.CURRENT_STATE_CONNECTED) {
            return;
        }
        // An open current network is shown as connected without a login check; other kinds get the
        // plain connected header.
        if (current.wiFiType == WiFiType.OPEN) {
            currentWiFiLayoutPresenter.connectOkOpenNoVerify(current);
        } else {
            currentWiFiLayoutPresenter.hasWifiConnect(current);
        }
        wiFiAdapter.notifyDataSetChanged();
    }

    @Override
    public int getAllWifiListSize() {
        return WifiUtil.getAllWifiSize(allWifiList);
    }

    @Override
    public int getAllWifiCount() {
        return WifiUtil.getAllWifiSize(allWifiList);
    }

    @Override
    public void requestFreeWifi() {
        // The free request and the rescan run side by side, and each answers through its own
        // callback.
        freeWifi_presenter.getFreeWifi();
        refreshWifiList();
    }

    @Override
    public void getFreeList(List<String> fList) {
        // The spinner stops on any answer, including a null one.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (fList != null) {
            // The new entries are added to the shared WifiUtil.sFreeList and a rescan follows, so
            // the next build of the list sees them.
            WifiUtil.sFreeList.addAll(fList);
            refreshWifiList();
        }
    }

    @Override
    public void onBannerAdLoaded() {
        // May arrive off the main thread. The rows are rebuilt from the last scan, and the rebuild
        // is skipped when no scan has arrived yet or the view is gone.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wiFiAdapter != null && allWifiList != null) {
                    setAdPosition4Config();
                    wiFiAdapter.updateWifiAdapter(wiFiAdapter.getListItems(allWifiList));
                }
            }
        });
    }

    /**
     * A network row opens the flow of its kind: open, free (password from the server) and saved
     * networks connect at once; others ask for a password, or for the enterprise fields.
     */
    private void onWifiItemClick(int position) {
        ListItem listItem = wiFiAdapter.getItem(position);
        // Only type-0 rows hold a WifiInfo; taps on any other row are ignored.
        if (listItem.getItemType() != 0) {
            return;
        }
        WifiInfo wifiInfo = (WifiInfo) listItem.getObject();
        switch (wifiInfo.wiFiType) {
            case OPEN:
                connect(wifiInfo, null, openWifiConnectPresenter);
                break;
            case FREE:
                connect(wifiInfo, null, freeWifiConnectPresenter);
                break;
            case MINE_FREE:
                // Saved and shared: the saved configuration if it is usable, else the server's
                // password.
                connect(wifiInfo, null, wifiInfo.type == 1 ? myWifiConnectPresenter : freeWifiConnectPresenter);
                break;
            case MINE:
                if (wifiInfo.type == 1) {
                    connect(wifiInfo, null, myWifiConnectPresenter);
                    break;
                }
                // Saved by another app, so not usable here: ask for the password like any other.
            default:
                // encrypt value 3 opens the enterprise dialog, which also gets the row position
                // and item; any other value opens the password dialog.
                if (wifiInfo.encrypt == 3) {
                    eapWifiDialog_presenter.show(position, listItem, wifiInfo, false);
                } else {
                    otherWifiDialogPresenter.show(wifiInfo);
                }
                break;
        }
    }

    private void connect(WifiInfo wifiInfo, String password, WifiConnectPresenter flow) {
        // Switching flows closes the old flow's dialogs. A retry in the same flow keeps its own
        // dialogs.
        if (connectFlow != null && connectFlow != flow) {
            connectFlow.dissAllDialog();
        }
        connectingWifi = wifiInfo;
        connectFlow = flow;
        // Marked running before the engine starts, so the first status codes are accepted.
        connectFinished = false;
        // Resets the connected ad before each attempt, so a success after a retry can show it
        // again.
        resetConnectedAd();
        connectWifiPresenter.connectWifi(wifiInfo, password);
    }

    private void cancelConnect() {
        // Stops the engine first. With connectFinished set below, any late code only rescans; the
        // pending share is dropped and the header cleared.
        connectWifiPresenter.cancleConnectWifi();
        if (connectFlow != null) {
            connectFlow.dissAllDialog();
        }
        connectFinished = true;
        shareWifi = null;
        currentWiFiLayoutPresenter.update(null);
        refreshWifiList();
    }

    @Override
    public void startConnectWifi(WifiInfo wifiInfo, String password) {
        // Kept on the network, so a retry from the error dialog uses the password typed before.
        if (!TextUtils.isEmpty(password)) {
            // Stored on the WifiInfo object itself. An empty password leaves the earlier one in
            // place.
            wifiInfo.password = password;
        }
    }

    // ---- the engine's status codes

    private void onWifiStatus(int status, String bssid) {
        WifiInfo wifiInfo = connectingWifi;
        // Statuses that arrive after the view is gone are dropped.
        if (wiFiAdapter == null) {
            return;
        }
        // With no running connection, any status only rescans, so the list follows changes made
        // outside the app.
        if (wifiInfo == null || connectFinished) {
            refreshWifiList();
            return;
        }
        // A status tagged with another BSSID is ignored, while an empty BSSID applies to the
        // running network. For example, connecting to AA, a code tagged BB is dropped.
        if (!TextUtils.isEmpty(bssid) && !TextUtils.equals(bssid, wifiInfo.bssid)) {
            return;
        }
        // Status 4 is final and handled before the flows, so the flows' wifiConnectStateUpdate
        // never sees it.
        if (status == 4) {
            connectFinished = true;
            connectFlow.wifiConnectTimeOut(wifiInfo);
            currentWiFiLayoutPresenter.connectTimeout(wifiInfo);
            return;
        }
        // The retry mark holds only until the next status arrives here.
        secondConnection = false;
        // Each status goes to exactly one flow, chosen by identity; any flow that is not one of
        // the first three goes to the other-network presenter.
        if (connectFlow == freeWifiConnectPresenter) {
            freeWifiConnectPresenter.wifiConnectStateUpdate(status, bssid, wifiInfo);
        } else if (connectFlow == myWifiConnectPresenter) {
            myWifiConnectPresenter.wifiConnectStateUpdate(status, bssid, wifiInfo);
        } else if (connectFlow == openWifiConnectPresenter) {
            openWifiConnectPresenter.wifiConnectStateUpdate(status, bssid, wifiInfo);
        } else {
            otherWifiConnectPresenter.wifiConnectStateUpdate(status, bssid, wifiInfo);
        }
        switch (status) {
            case 0:
                // Code 0 on the free flow shows the header's free-password fetch; in any other
                // flow it shows connecting. Rows are redrawn in both cases.
                if (connectFlow == freeWifiConnectPresenter) {
                    currentWiFiLayoutPresenter.connectGetFreePassword(wifiInfo);
                } else {
                    currentWiFiLayoutPresenter.connectIsRunning(wifiInfo);
                }
                wiFiAdapter.notifyDataSetChanged();
                break;
            case 1:
            // Codes 1 and 101 both show connecting and are not final.
            case 101:
                currentWiFiLayoutPresenter.connectIsRunning(wifiInfo);
                break;
            case 5:
                // Code 5 is the only success; it ends the connection and runs the connected steps.
                connectFinished = true;
                connected(wifiInfo);
                break;
            case -1:
            case -11:
                // Codes -1 and -11 end the connection with the free-password failure header,
                // whatever the flow.
                connectFinished = true;
                currentWiFiLayoutPresenter.connectGetFreePasswordFail(wifiInfo);
                break;
            case 3:
                // Code 3 changes nothing beyond what the flow did above.
                break;
            default:
                // The free flow's first unknown failure is retried (freeSecondConnection).
                if (status < 0 && !secondConnection) {
                    connectFinished = true;
                    shareWifi = null;
                    currentWiFiLayoutPresenter.connectFail(wifiInfo);
                }
                break;
        }
    }

    private void connected(WifiInfo wifiInfo) {
        // Recorded for the ad subclass.
        currentConnectWifi = wifiInfo;
        if (wifiInfo.wiFiType == WiFiType.OPEN) {
            // The open flow asks LoginUtils and then shows "connected" or "needs login".
            currentWiFiLayoutPresenter.connectOkOpenCheckVerifyRunning(wifiInfo);
        } else {
            currentWiFiLayoutPresenter.connectOK(wifiInfo);
        }
        // The share runs only if the pending share's BSSID matches the network just reached; a
        // header share commits through the header presenter, a dialog share through the dialog
        // presenter.
        if (shareWifi != null && TextUtils.equals(shareWifi.bssid, wifiInfo.bssid)) {
            if (shareFromHeader) {
                currentWiFiLayoutPresenter.commitWifiInfoToServer(wifiInfo, sharePassword);
            } else {
                otherWifiDialogPresenter.commitWifiInfoToServer(getActivity(), wifiInfo, sharePassword);
            }
        }
        // Cleared whether or not it matched, so a pending share lasts one connection.
        shareWifi = null;
        showConnectAd(wifiInfo.ssid);
        wiFiAdapter.notifyDataSetChanged();
        // Rescans so the list and header match the new connection.
        refreshWifiList();
    }

    // ---- the header

    @Override
    public void cancleConnectWifi() {
        cancelConnect();
    }

    @Override
    public void forgetWifiPasswordResult(boolean result) {
        // A forgotten current network is dropped by the system, whose broadcast refreshes the list.
        if (result) {
            // Clears the header right away, before the system broadcast arrives.
            currentWiFiLayoutPresenter.update(null);
            wiFiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The header's share of a saved network: it was forgotten and disconnected, so connect again
     * with the typed password and share it once that works.
     */
    @Override
    public void shareConnectWifi(WifiInfo wifiInfo, String pass) {
        shareWifi = wifiInfo;
        sharePassword = pass;
        shareFromHeader = true;
        // Connects through the other-network flow with the typed password, so connected() can
        // share it.
        connect(wifiInfo, pass, otherWifiConnectPresenter);
    }

    @Override
    public void shareButtonShareWifiResult(final WifiInfo wifiInfo, final String pass, final boolean result) {
        // May be called off the main thread; the toast and refresh need the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                shareResult(wifiInfo, pass, result);
            }
        });
    }

    private void shareResult(WifiInfo wifiInfo, String pass, boolean result) {
        // A detached fragment shows nothing and saves nothing.
        if (getActivity() == null) {
            return;
        }
        if (result) {
            // On success the network is saved, added to sFreeList, confirmed with a toast, and a
            // rescan shows it among the free networks.
            SaveSharedWifiTask.shareWifi(getActivity(), wifiInfo, pass);
            WifiUtil.sFreeList.add(wifiInfo.bssid);
            Toast.makeText(getActivity(), R.string.yiba_wifi_shared_success, Toast.LENGTH_SHORT).show();
            refreshWifiList();
        }
    }

    // ---- the password dialogs

    @Override
    public void otherDialogDismiss(boolean isPositiveButtonClick) {
    }

    /**
     * share is the dialog's share box (named isForget by the dialogs).
     */
    @Override
    public void otherDialogPositive(WifiInfo wifiInfo, String password, boolean share) {
        // An unchecked box clears any earlier pending share.
        shareWifi = share ? wifiInfo : null;
        sharePassword = password;
        shareFromHeader = false;
        connect(wifiInfo, password, otherWifiConnectPresenter);
    }

    @Override
    public void otherDialogShareResult(final WifiInfo wifiInfo, final String password, final boolean isConnected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                shareResult(wifiInfo, password, isConnected);
            }
        });
    }

    @Override
    public void passErrorDialogPositive(WifiInfo wifiInfoClone, String password, boolean share) {
        // The wrong-password dialog's retry takes the same path as the first password dialog.
        otherDialogPositive(wifiInfoClone, password, share);
    }

    @Override
    public void eapDialogPositive(int position, ListItem le, WifiInfo wi, String identity, String password,
                                  String eapMethod, String phase2, boolean isWPS) {
        // The enterprise connection reports no status codes; the header follows the system's
        // network broadcasts.
        connectWifiPresenter.connectEAPWifi(wi, identity, password, eapMethod, phase2);
    }

    @Override
    public void eapDialogDismiss(boolean hasEnterWifiPwd) {
    }

    // ---- the connect flows' buttons

    @Override
    public void freewifiConnectCancel() {
        // All four cancel buttons end the connection in the same way.
        cancelConnect();
    }

    @Override
    public void freeSecondConnection(WifiInfo wifiInfo) {
        // Retries the free network through the engine's second connect without a password;
        // connectingWifi and connectFlow are kept.
        secondConnection = true;
        connectWifiPresenter.secondConnectWifi(wifiInfo, null);
    }

    @Override
    public void freewifiEnterPassword(WifiInfo wifiInfo) {
        // The free flow's fallback: the password dialog then leads to otherDialogPositive, which
        // moves the connection to the other-network flow.
        otherWifiDialogPresenter.show(wifiInfo);
    }

    @Override
    public void myWifiConnectCancel() {
        cancelConnect();
    }

    @Override
    public void myWifiConnectRetry(WifiInfo wifiInfo) {
        // A retry goes through connect(), which marks the connection running again.
        connect(wifiInfo, null, myWifiConnectPresenter);
    }

    @Override
    public void myWifiPasswordWrong(WifiInfo wifiInfo) {
        // The wrong-password dialog's confirm button comes back through passErrorDialogPositive.
        passwordErrorPresenter.show(wifiInfo);
    }

    @Override
    public void openWifiConnectCancle() {
        cancelConnect();
    }

    @Override
    public void openWifiConnectRetry(WifiInfo wifiInfo) {
        connect(wifiInfo, null, openWifiConnectPresenter);
    }

    @Override
    public void otherWifiConnectRetry(WifiInfo wifiInfo, String password) {
        // A retry keeps the password the user typed before.
        connect(wifiInfo, password, otherWifiConnectPresenter);
    }

    @Override
    public void otherWifiConnectCancel(WifiInfo wifiInfo) {
        cancelConnect();
    }

    @Override
    public void otherWifiPasswordWrong(WifiInfo wifiInfo) {
        passwordErrorPresenter.show(wifiInfo);
    }
}
