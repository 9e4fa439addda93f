package com.braterix.adlibrary.model;

/**
 * Plain data record for one ad event report. Fields are public, and unset ones stay at Java's zero
 * or null.
 */
public class AdEvent {

    public long timestamp; //时间戳
    public String event;   //事件名称
    public int requestTime;   //请求广告的时长
    public int viewTime; //放映广告的时长
    public String token; //用户token值
    public String version; //app的版本号
    public String language; //用户语言
    public String country;  //用户当前的所在地区
    public String device;   //用户当前使用的机型
    public int source;
    public String googleadID; //用户的googleid
    public String androidid; //安卓的设备id
    public int adpositionid;  //广告的位置id
    public String adCenter; //拉取的广告来源。
    public String adType;   //广告的类型
    public String packagename;
    public String falsepackage; //伪包名
}
