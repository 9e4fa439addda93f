package com.braterix.wifi.sdk.lib.model;

/**
 * One row of the WiFi list. The item type is the adapter's view type: 0 a network (object is a
 * WifiInfo), 2 a section header (an Integer, 1 available or 2 other), 3 the empty tip (a String),
 * 4/5/6 an ad row (a View).
 */
public class ListItem {
    private int itemType;
    private Object object;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
