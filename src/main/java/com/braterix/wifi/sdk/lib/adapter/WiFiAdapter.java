/*
 * Flattens a WifiList into one list of typed rows and shows them in a RecyclerView, giving each
 * row type to its own binder. getListItems builds the rows in this order: an optional list-head
 * ad, a header, the free, mine and open networks or an empty tip, a second header with the other
 * networks, then an inserted list-wifi ad and an appended list-bottom ad. Each ad depends on its
 * AdConfigUtils status and on a non-null view from AdViewHelp. updateWifiAdapter replaces the
 * shown rows with a given list and refreshes everything. Row types are plain ints (0 network, 2
 * header, 3 empty tip, 4 to 6 ads), and the same values drive view creation, binding and the
 * rounded bottom corner on the last row of each section.
 */
package com.braterix.wifi.sdk.lib.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.ad.AdConfigUtils;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewAdapter;
import com.braterix.wifi.sdk.lib.adapter.binder.AdViewBinder;
import com.braterix.wifi.sdk.lib.adapter.binder.FreeEmptyViewBinder;
import com.braterix.wifi.sdk.lib.adapter.binder.WiFiHeaderViewBinder;
import com.braterix.wifi.sdk.lib.adapter.binder.WiFiViewBinder;
import com.braterix.wifi.sdk.lib.impl.WiFiType;
import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.model.WifiList;
import com.braterix.wifi.sdk.lib.presenter.CurrentWiFiLayoutPresenter;
import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

import java.util.ArrayList;
import java.util.List;

public class WiFiAdapter extends RecyclerViewAdapter {

    private WiFiViewBinder wiFiViewBinder;
    private AdViewBinder adViewBinder;
    private FreeEmptyViewBinder freeEmptyViewBinder;
    private WiFiHeaderViewBinder wiFiHeaderViewBinder;
    private CurrentWiFiLayoutPresenter currentWiFiLayoutPresenter;
    /**
     * Rows currently shown; item count, view type and binding all read it by position, and
     * updateWifiAdapter replaces its contents as a whole.
     */
    private List<ListItem> listItems = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context context;

    /**
     * View types for the three ad slots, kept apart from 0, 2 and 3 so ad rows get an AdViewHolder
     * and the ad-parent corner background.
     */
    public static final int TYPE_AD3 = 4;
    public static final int TYPE_AD4 = 5;
    public static final int TYPE_AD5 = 6;
    /**
     * If there are more than this many other networks, the list-bottom ad can show even when the
     * list-head or list-wifi slot is enabled: 7 others qualify, 6 do not.
     */
    private static final int OTHER_SIZE_MAX = 6;

    /**
     * Text for the empty tip row. A value set from outside is kept for the next build with no
     * available networks. An empty value falls back to the pull-to-refresh string. The field is
     * reset to empty as soon as a build finds available networks.
     */
    public String emptyAvailableTip = "";
    /**
     * Set by addAd3View during the current build and read by addAd4View, so the list-wifi ad index
     * counts the head ad row only if that row was really added.
     */
    private boolean hasShowAd3;

    public WiFiAdapter(Context context,CurrentWiFiLayoutPresenter currentWiFiLayoutPresenter) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        wiFiViewBinder = new WiFiViewBinder();
        adViewBinder = new AdViewBinder();
        freeEmptyViewBinder = new FreeEmptyViewBinder();
        wiFiHeaderViewBinder=new WiFiHeaderViewBinder();
        this.currentWiFiLayoutPresenter=currentWiFiLayoutPresenter;
    }

    /**
     * Maps each view type to its binder's holder; a type not listed here yields null, and
     * getListItems only produces the listed types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: wifi item, 2: header, 3: empty tip
        if (viewType == 0) {
            return wiFiViewBinder.onCreateViewHolder(mLayoutInflater, parent);
        } else if (viewType == 2) {
            return wiFiHeaderViewBinder.onCreateViewHolder(mLayoutInflater,parent);
        } else if (viewType == 3) {
            return freeEmptyViewBinder.onCreateViewHolder(mLayoutInflater, parent);
        } else if (viewType == TYPE_AD3 || viewType == TYPE_AD4 || viewType == TYPE_AD5) {
            return adViewBinder.onCreateViewHolder(mLayoutInflater, parent);
        }
        return null;
    }

    /**
     * Binds by holder class rather than by view type, then resets the background of network, empty
     * and ad rows. Holders are recycled, so a holder that last sat at the bottom of a section
     * would otherwise keep its rounded background.
     */
    @Override
    public void onBindViewHolders(RecyclerView.ViewHolder holder,  int position) {
        if (holder instanceof WiFiViewBinder.WiFiHolder) {
            WiFiViewBinder.WiFiHolder wiFiHolder = (WiFiViewBinder.WiFiHolder) holder;
            wiFiViewBinder.onBindViewHolder(this, wiFiHolder, position);
            holder.itemView.findViewById(R.id.yiba_wifi_panel).setBackgroundResource(R.drawable.yiba_wifi_listview_item_seletor);
        }else if (holder instanceof WiFiHeaderViewBinder.WiFiHeaderHolder) {
            WiFiHeaderViewBinder.WiFiHeaderHolder headerHolder = (WiFiHeaderViewBinder.WiFiHeaderHolder) holder;
            wiFiHeaderViewBinder.onBindViewHolder(this,headerHolder,position);
        } else if (holder instanceof FreeEmptyViewBinder.FreeEmptyHolder) {
            FreeEmptyViewBinder.FreeEmptyHolder freeEmptyHolder = (FreeEmptyViewBinder.FreeEmptyHolder)holder;
            freeEmptyViewBinder.onBindViewHolder(this,freeEmptyHolder,position);
            holder.itemView.findViewById(R.id.yiba_wifi_panel).setBackgroundResource(0);
        } else if (holder instanceof AdViewBinder.AdViewHolder) {
            AdViewBinder.AdViewHolder adViewHolder = (AdViewBinder.AdViewHolder) holder;
            adViewBinder.onBindViewHolder(this,adViewHolder,position);
            holder.itemView.findViewById(R.id.yiba_adview_parent).setBackgroundResource(R.color.yiba_white);
        }

        // last item of a section gets rounded bottom corners
        if(position == listItems.size()-1){
            // Example: rows [header, net, net, header, net] get rounded corners at index 2, whose
            // next row is a header, and at index 4, the last row.
            decorateToCard(holder,listItems.get(position).getItemType());
        }else if(position < listItems.size()-1 && listItems.get(position+1).getItemType() == 2){
            decorateToCard(holder,listItems.get(position).getItemType());
        }
    }

    /**
     * Picks a bottom-rounded background by row type: type 0 switches to the bottom selector
     * drawable, while ad and empty rows get the corner background. Headers have no branch and keep
     * their look.
     */
    private void decorateToCard(RecyclerView.ViewHolder holder,int type){
        if(type == 0){
            holder.itemView.findViewById(R.id.yiba_wifi_panel).setBackgroundResource(R.drawable.yiba_wifi_listview_item_bottom_seletor);
        }else if (type == TYPE_AD3 || type == TYPE_AD4 || type == TYPE_AD5) {
            holder.itemView.findViewById(R.id.yiba_adview_parent).setBackgroundResource(R.drawable.yiba_wifi_listview_bottom_corner_bg);
        }else if (type == 3) {
            holder.itemView.findViewById(R.id.yiba_wifi_panel).setBackgroundResource(R.drawable.yiba_wifi_listview_bottom_corner_bg);
        }
    }

    @Override
    public Object getAdapterData() {
        return this.listItems;
    }

    @Override
    public ListItem getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return listItems.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Clears any running animation on network rows as they leave the window, so a recycled holder
     * does not carry it into its next position.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof WiFiViewBinder.WiFiHolder) {
            holder.itemView.clearAnimation();
        }
    }

    /**
     * Copies the given rows into the adapter's own list, so later edits to the caller's list do
     * not reach it. Null clears the list, and both cases redraw through notifyDataSetChanged.
     */
    public void updateWifiAdapter(List<ListItem> lists) {
        if (lists == null) {
            listItems.clear();
        } else {
            listItems.clear();
            listItems.addAll(lists);
        }
        notifyDataSetChanged();
    }

    /**
     * Header rows carry an Integer section code as their object: getListItems passes 1 for the top
     * section and 2 before the other networks.
     */
    private void addHeader(List<ListItem> items,int headerType){
        ListItem header = new ListItem();
        header.setItemType(2);
        header.setObject(headerType);
        items.add(header);
    }

    private void addAdView(List<ListItem> items,int type,View view){
        ListItem adItem = new ListItem();
        adItem.setItemType(type);
        adItem.setObject(view);
        items.add(adItem);
    }

    /**
     * Inserts rather than appends; position must lie between 0 and the current size, or List.add
     * throws IndexOutOfBoundsException.
     */
    private void addAdView(List<ListItem> items,int type,View view,int position){
        ListItem adItem = new ListItem();
        adItem.setItemType(type);
        adItem.setObject(view);
        items.add(position,adItem);
    }

    /**
     * Runs first in getListItems, so the head ad, when added, lands at index 0. It needs the slot
     * not to be off, at least one network in any of the four lists, and a view from AdViewHelp.
     * hasShowAd3 is cleared up front so an earlier true does not survive a build that adds no head
     * ad.
     */
    private void addAd3View(List<ListItem> items,WifiList wifiList){
        int ad3State = AdConfigUtils.getAdPositionStatus(context, AdPosition.LIST_HEAD);
        boolean ad3Open = ad3State != AdConfigUtils.AD_STATUS_OFF;
        ArrayList<WifiInfo> freeWifis = wifiList.getFreeWifi();
        ArrayList<WifiInfo> mineWifis = wifiList.getMineWifi();
        ArrayList<WifiInfo> openWifis = wifiList.getOpenWifi();
        ArrayList<WifiInfo> otherWifis = wifiList.getOtherWifi();
        boolean hadFoundAvailableWifi = freeWifis.size() + mineWifis.size() + openWifis.size() + otherWifis.size() > 0;
        hasShowAd3=false;
        if (ad3Open && hadFoundAvailableWifi) {
            View itemView = AdViewHelp.getView(context, AdPosition.LIST_HEAD);
            if (itemView != null) {
                LogUtil.e("WiFiAdapter --> addAd3View--> " + ad3State + "广告位3添加");
                addAdView(items,TYPE_AD3,itemView);
                hasShowAd3=true;
            }
        }
    }

    /**
     * Works out the list-wifi ad index by replaying the row layout of getListItems, so it must run
     * after all network rows are in and before the bottom ad is appended. TYPEPOSITION picks the
     * section, 1 for the top section and 3 for the other networks. WIFIPOSITION picks the row the
     * ad follows. Both default to 3.
     */
    private void addAd4View(List<ListItem> items,WifiList wifiList){
        int ad3State = AdConfigUtils.getAdPositionStatus(context, AdPosition.LIST_HEAD);
        boolean ad3Open = ad3State != AdConfigUtils.AD_STATUS_OFF;
        int ad4State = AdConfigUtils.getAdPositionStatus(context, AdPosition.LIST_WIFI);
        boolean ad4Open = ad4State != AdConfigUtils.AD_STATUS_OFF;
        if (ad4Open) {
            int typePosition = (int) SPUtils.get(context,"TYPEPOSITION",3);
            int wifiPosition = (int) SPUtils.get(context,"WIFIPOSITION", 3);
            LogUtil.e("WiFiAdapter --> addAd4View--> typePosition:" + typePosition + "  wifiPosition：" + wifiPosition);
            ArrayList<WifiInfo> otherWifis = wifiList.getOtherWifi();
            int fma = WifiUtil.getFreeMineOpenList(wifiList);
            boolean hadFoundAvailableWifi = fma + otherWifis.size() > 0;
            wifiPosition=Math.max(0,wifiPosition);
            int position = 0;
            // Counts the head ad row at index 0, but only when addAd3View actually added it.
            if (ad3Open && hadFoundAvailableWifi&&hasShowAd3) {
                position++;
            }

            // Top section: one for the header, then wifiPosition minus 1 network rows capped at
            // their count, or the single empty tip row. Example: no head ad, fma 4 and
            // wifiPosition 3 give 1 plus 2, so index 3, after the second network. A wifiPosition
            // of 0 adds minus 1, giving index 0.
            if (typePosition==1) {
                position++;
                position += (fma > 0 ? (Math.min(wifiPosition - 1, fma)) : 1);
            }else if (typePosition==3) {
                position++;
                position += (fma > 0 ? fma : 1);
                if(otherWifis.size()>0){
                    position++;
                    position += Math.min(wifiPosition-1,otherWifis.size());
                }
            }

            // Any other TYPEPOSITION leaves the index at 0, or at 1 after the head ad.
            LogUtil.e("WiFiAdapter --> addAd4View--> last position:" + position);

            View itemView = AdViewHelp.getView(context, AdPosition.LIST_WIFI);
            if (itemView != null) {
                LogUtil.e("WiFiAdapter --> addAd4View--> " + ad4State + "广告位4添加");
                LogUtil.e("WiFiAdapter --> addAd4View--> position:" + position + "  ad3开关：" + ad3Open);
                addAdView(items,TYPE_AD4,itemView,position);
            }
        }
    }

    /**
     * Appends the bottom ad last. If the head or list-wifi slot is enabled, it needs more than
     * OTHER_SIZE_MAX other networks. If both are disabled, any network at all is enough.
     */
    private void addAd5View(List<ListItem> items,WifiList wifiList){
        int ad3State = AdConfigUtils.getAdPositionStatus(context, AdPosition.LIST_HEAD);
        boolean ad3Open = ad3State != AdConfigUtils.AD_STATUS_OFF;
        int ad4State = AdConfigUtils.getAdPositionStatus(context, AdPosition.LIST_WIFI);
        boolean ad4Open = ad4State != AdConfigUtils.AD_STATUS_OFF;
        int ad5State = AdConfigUtils.getAdPositionStatus(context, AdPosition.LIST_BOTTON);
        boolean ad5Open = ad5State != AdConfigUtils.AD_STATUS_OFF;

        ArrayList<WifiInfo> freeWifis = wifiList.getFreeWifi();
        ArrayList<WifiInfo> mineWifis = wifiList.getMineWifi();
        ArrayList<WifiInfo> openWifis = wifiList.getOpenWifi();
        ArrayList<WifiInfo> otherWifis = wifiList.getOtherWifi();

        boolean showPositionless =  (ad3Open || ad4Open) &&otherWifis.size()>OTHER_SIZE_MAX;
        boolean hadFoundAvailableWifi = freeWifis.size() + mineWifis.size() + openWifis.size() > 0;
        boolean showWhenSelected = !ad3Open && !ad4Open &&(otherWifis.size()>0 || hadFoundAvailableWifi);

        if(ad5Open && (showPositionless || showWhenSelected)){
            View itemView = AdViewHelp.getView(context, AdPosition.LIST_BOTTON);
            if (itemView != null) {
                LogUtil.e("WiFiAdapter --> addAd5View--> " + ad5State + "广告位5添加");
                addAdView(items,TYPE_AD5,itemView);
            }
        }
    }

    /**
     * Sets the type on the WifiInfo itself, not on a copy. getListItems copies only the lists, so
     * tagging others as OTHER also changes the objects in the caller's WifiList.
     */
    private void addItem(List<ListItem> items,WifiInfo wifiInfo,WiFiType wiFiType){
        ListItem item = new ListItem();
        wifiInfo.wiFiType = wiFiType;
        item.setItemType(0);
        item.setObject(wifiInfo);
        items.add(item);
    }

    /**
     * Returns null for null input, which updateWifiAdapter treats as clearing the list. The five
     * lists are copied first, so each getter must return a non-null list, since the ArrayList copy
     * constructor throws on null. The current-network list is copied but never turned into rows
     * here.
     */
    public List<ListItem> getListItems(WifiList adapterList) {
        if (adapterList == null) {
            return null;
        }
        WifiList data = new WifiList();
        data.setCurrentWifi(new ArrayList<WifiInfo>(adapterList.getCurrentWifi()));
        data.setFreeWifi(new ArrayList<WifiInfo>(adapterList.getFreeWifi()));
        data.setMineWifi(new ArrayList<WifiInfo>(adapterList.getMineWifi()));
        data.setOpenWifi(new ArrayList<WifiInfo>(adapterList.getOpenWifi()));
        data.setOtherWifi(new ArrayList<WifiInfo>(adapterList.getOtherWifi()));

        List<ListItem> items = new ArrayList<>();

        //广告位3
        addAd3View(items,data);

        //添加头部
        addHeader(items,1);

        // fma is the combined free, mine and open count. When it is 0, a single empty tip row
        // stands in for the top section, and addAd4View counts that as one row.
        int fma = WifiUtil.getFreeMineOpenList(data);
        if (fma == 0) {
            if(TextUtils.isEmpty(emptyAvailableTip)){
                emptyAvailableTip = context.getString(R.string.yiba_wifi_share_empty_pull_to_refresh);
            }
            ListItem empty = new ListItem();
            empty.setItemType(3);
            empty.setObject(emptyAvailableTip);
            items.add(empty);
        } else {
            emptyAvailableTip = "";
            List<WifiInfo> tmpFreeWifis = data.getFreeWifi();
            if (tmpFreeWifis != null) {
                for (WifiInfo wifiInfo:tmpFreeWifis) {
                    // Passes the row's own type back, so only other networks get retagged.
                    addItem(items,wifiInfo,wifiInfo.wiFiType);
                }
            }

            List<WifiInfo> tmpMineWifis = data.getMineWifi();
            if (tmpMineWifis != null) {
                for (WifiInfo wifiInfo:tmpMineWifis) {
                    addItem(items,wifiInfo,wifiInfo.wiFiType);
                }
            }

            List<WifiInfo> tmpOpenWifis = data.getOpenWifi();
            if (tmpOpenWifis != null) {
                for (WifiInfo wifiInfo:tmpOpenWifis) {
                    addItem(items,wifiInfo,wifiInfo.wiFiType);
                }
            }
        }

        //添加头部
        List<WifiInfo> others = data.getOtherWifi();
        // The second header appears only when there are other networks, and addAd4View checks the
        // same size before counting it.
        if (others != null && others.size() > 0) {
            addHeader(items,2);
            for (WifiInfo wifiInfo : others) {
                addItem(items,wifiInfo,WiFiType.OTHER);
            }
        }

        // Order matters here: the list-wifi ad is inserted by index into the finished rows, and
        // the bottom ad is appended after it so it stays last.
        addAd4View(items,data);

        //广告位5数据
        addAd5View(items,data);
        return items;
    }

    /**
     * Counts network rows tagged FREE, MINE or OPEN. Other networks are tagged OTHER by addItem;
     * headers, tips and ads are skipped; null gives 0. Each type 0 row's object is cast to
     * WifiInfo, as addItem stores it.
     */
    public int getAvailableListItemCount(List<ListItem> items){
        int freeMineOpenCount=0;
        if(items==null){
            return  freeMineOpenCount;
        }
        for (ListItem listItem:items) {
            if(listItem.getItemType()==0){
                WifiInfo w= (WifiInfo) listItem.getObject();
                if(w.wiFiType!=null&&(w.wiFiType==WiFiType.FREE||w.wiFiType==WiFiType.MINE||w.wiFiType==WiFiType.OPEN)){
                    freeMineOpenCount++;
                }
            }
        }
        return freeMineOpenCount;
    }

    /**
     * Returns an empty string when the presenter has no current network, otherwise that network's
     * bssid; the presenter is asked twice.
     */
    public String getWifiHeaderBssid(){
        return currentWiFiLayoutPresenter.getCurrentWifi()!=null?currentWiFiLayoutPresenter.getCurrentWifi().bssid:"";
    }
}
