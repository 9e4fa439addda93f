/*
 * Holds only public static final String constants. Each value is the readable Chinese label of one
 * analytics event, and the constants are grouped by screen or flow: app start by network type, the
 * side menu, the WiFi list, detection runs 1 and 2, connection outcomes for free, my, other and
 * open WiFi, sharing a connected WiFi, the guide animation, location permission and ads. Nothing
 * here reads the constants. Callers pass them as the event argument of YibaAnalysis.event, which
 * caches the string for upload and logs it to Firebase under the same name.
 */
package com.braterix.analysis;

/**
 * Every field is a compile-time constant, so Java copies the string into each calling class at
 * compile time. After editing a value, recompile every caller, or old strings will keep being
 * reported. Values should stay distinct from one another, because the string itself is the event
 * name. Two constants holding the same text would be counted as one event.
 */
public class EventConstant {
    //启动APP
    public static final String EVENT_START_APP = "启动APP";
    //启动APP_3g4g
    public static final String EVENT_START_APP_WITH_3G4G = "启动APP_3G4G";
    //启动APP_wifi
    public static final String EVENT_START_APP_WITH_WIFI = "启动APP_WiFi";
    //启动APP_无网络
    public static final String EVENT_START_APP_WITHOUT_DATA = "启动APP_无网络";
    //点击侧边栏
    public static final String EVENT_TABLELIST_OPEN = "打开侧边栏";
    //点击WiFi默认管理器
    public static final String EVENT_TABLELIST_DEFAULT_WIFIE_MANAGER = "进入WiFi默认管理器";
    //点击已分享WiFi
    public static final String EVENT_TABLELIST_SHARED_WIFI_MANAGER = "进入已分享WiFi";
    //隐式条款
    public static final String EVENT_TABLELIST_PRIVACY_TERMS1 = "隐式条款1";
    /**
     * Shares the comment above with EVENT_TABLELIST_PRIVACY_TERMS1. The two values differ only in
     * the trailing digit, "1" versus "2", so they are reported as two separate events. Keep both
     * digits if either value is edited, or the counts merge.
     */
    public static final String EVENT_TABLELIST_PRIVACY_TERMS2 = "隐式条款2";
    //用户协议
    public static final String EVENT_TABLELIST_USER_TERMS = "用户协议";
    //点击切换语言
    public static final String EVENT_TABLELIST_LANGUAGE = "进入设置语言界面";
    //设置新语言成功
    public static final String EVENT_TABLELIST_SET_LANGUAGE = "设置新语言成功";
    //下拉刷新
    public static final String EVENT_UPDATE_LIST = "下拉刷新";
    //请求freeWiFi次数
    public static final String EVENT_REQUEST_FREE = "请求freeWiFi次数";
    //free展示次数
    public static final String EVENT_FREE_SHOW = "free展示次数";
    //myAndfree展示
    public static final String EVENT_MY_AND_FREE_WIFI_SHOW = "my和free共同类型的展示";
    //点击列表页检测
    public static final String EVENT_CLICK_TEST_AT_WIFILIST = "点击列表页检测";
    //地图顶部进入
    public static final String EVENT_MAP_TOPBUTTON_CLICK = "地图顶部进入";
    //开始检测1
    public static final String EVENT_TEST_START1 = "开始检测1";
    //中断检测1
    public static final String EVENT_TEST_STOP1 = "中断检测1";
    //检测完成1
    public static final String EVENT_TEST_FINISH1 = "检测完成1";
    //检测完成device按钮1
    public static final String EVENT_TEST_FINISH_DEVICE_BUTTON1 = "检测完成device按钮1";
    //检测完成speed按钮1
    public static final String EVENT_TEST_FINISH_SPEED_BUTTON1 = "检测完成speed按钮1";
    //检测完成safe按钮1
    public static final String EVENT_TEST_FINISH_SAFE_BUTTON1 = "检测完成safe按钮1";
    //开始检测2
    public static final String EVENT_TEST_START2 = "开始检测2";
    //中断检测2
    public static final String EVENT_TEST_STOP2 = "中断检测2";
    //检测完成2
    public static final String EVENT_TEST_FINISH2 = "检测完成2";
    //检测完成device按钮2
    public static final String EVENT_TEST_FINISH_DEVICE_BUTTON2 = "检测完成device按钮2";
    //检测完成speed按钮2
    public static final String EVENT_TEST_FINISH_SPEED_BUTTON2 = "检测完成speed按钮2";
    //检测完成safe按钮2
    public static final String EVENT_TEST_FINISH_SAFE_BUTTON2 = "检测完成safe按钮2";
    //freeWiFi开始连接
    public static final String EVENT_FREE_CLICK = "freeWiFi开始连接";
    //app连接过程
    //freeWiFi连接成功
    public static final String EVENT_FREE_CONNECT_SUCCESS = "freeWiFi连接成功";
    //freeWiFi连接失败
    public static final String EVENT_FREE_CONNECT_FAIL = "freeWiFi连接失败";
    //freeWiFi连接超时
    public static final String EVENT_FREE_CONNECT_TIMEOUT = "freeWiFi连接超时";
    //freeWiFi中断连接
    public static final String EVENT_FREE_CONNECT_STOP = "freeWiFi中断连接";
    //freeWiFi取消第二次连接
    public static final String EVENT_FREE_CONNECT_SECOND_STOP = "freeWiFi取消第二次连接";

    //myWiFi连接超时
    public static final String EVENT_MY_CONNECT_TIMEOUT = "myWiFi连接超时";
    //myWiFi连接失败重试
    public static final String EVENT_MY_CONNECT_FAIL_AGAIN = "myWiFi连接失败重试";
    //myWiFi连接失败更换
    public static final String EVENT_MY_CONNECT_FAIL_CHANGE = "myWiFi连接失败更换";

    //other
    public static final String EVENT_OTHER_CLICK = "otherWiFi点击";
    //otherWiFi开始连接
    public static final String EVENT_OTHER_CONNECT_ACTION = "otherWiFi开始连接";
    //otherWiFi连接成功勾选
    public static final String EVENT_OTHER_CONNECT_SUC_SELECT = "otherWiFi连接成功勾选";
    //otherWiFi连接成功未勾选
    public static final String EVENT_OTHER_CONNECT_SUC_UNSELECT = "otherWiFi连接成功未勾选";
    //otherWiFi连接失败勾选
    public static final String EVENT_OTHER_CONNECT_FAIL_SELECT = "otherWiFi连接失败勾选";
    //otherWiFi连接失败未勾选
    public static final String EVENT_OTHER_CONNECT_FAIL_UNSELECT = "otherWiFi连接失败未勾选";
    //otherWiFi连接失败重试
    public static final String EVENT_OTHER_CONNECT_FAIL_AGAIN = "otherWiFi连接失败重试";
    //otherWiFi连接失败更换
    public static final String EVENT_OTHER_CONNECT_FAIL_CHANGE = "otherWiFi连接失败更换";
    //otherWiFi取消弹出框
    public static final String EVENT_OTHER_DIALOG_CANCEL = "otherWiFi取消弹出框";
    //otherWiFi输入密码时显示明文
    public static final String EVENT_OTHER_DIALOG_SHOW_PASW = "otherWiFi输入密码时显示明文";
    //otherWiFi勾选分享确认框
    public static final String EVENT_OTHER_DIALOG_AGREE_SHARE = "otherWiFi勾选分享确认框";
    //otherWiFi取消分享确认框
    public static final String EVENT_OTHER_DIALOG_UNAGREE_SHARE = "otherWiFi取消分享确认框";
    //otherWiFi连接超时
    public static final String EVENT_OTHER_CONNECT_TIMEOUT = "otherWiFi连接超时";
    //otherWiFi中断连接
    public static final String EVENT_OTHER_CONNECT_STOP = "otherWiFi中断连接";
    //open
    //openWiFi开始连接
    public static final String EVENT_OPEN_CLICK = "openWiFi开始连接";
    //点击验证按钮
    public static final String EVENT_OPEN_VERIFY_BUTTON = "openWiFi点击验证按钮";
    //验证成功
    public static final String EVENT_OPEN_VERIFY_SUCC = "openWiFi验证成功";
    //openWiFi连接失败重试
    public static final String EVENT_OPEN_CONNECT_FAIL_AGAIN = "openWiFi连接失败重试";
    //openWiFi连接失败更换
    public static final String EVENT_OPEN_CONNECT_FAIL_CHANGE = "openWiFi连接失败更换";
    //openWiFi连接超时
    public static final String EVENT_OPEN_CONNECT_TIMEOUT = "openWiFi连接超时";
    //openWiFi中断连接
    public static final String EVENT_OPEN_CONNECT_STOP = "openWiFi中断连接";
    //openWiFi忘记密码
    public static final String EVENT_OPEN_FORGET_BUTTON = "openWiFi忘记密码";
    //无网络弹窗知道了
    public static final String EVENT_OPEN_MOBLIC_DATA_DIALOG_IKONOW = "无网络弹窗知道了";
    //无网络弹窗去设置
    public static final String EVENT_OPEN_MOBLIC_DATA_DIALOG_SET_DATA = "无网络弹窗去设置";
    //已连接WiFi的分享次数
    public static final String EVENT_CONNECTED_WIFI_SHARE_ACTION = "已连接WiFi的分享次数";
    //已连接WiFi的分享成功
    public static final String EVENT_CONNECTED_WIFI_SHARE_SUCC = "已连接WiFi分享成功";
    //已连接WiFi的分享失败
    public static final String EVENT_CONNECTED_WIFI_SHARE_FAIL = "已连接WiFi分享失败";
    //已连WiFi点击列表页在线设备
    public static final String EVENT_CONNECTED_WIFI_ONLINE = "已连WiFi点击列表页在线设备";
    //已连WiFi点击列表页更多按钮
    public static final String EVENT_CONNECTED_WIFI_MORE_BUTTON = "已连WiFi点击列表页更多按钮";
    //已连WiFi点击分享按钮
    public static final String EVENT_CONNECTED_WIFI_SHARE_BUTTON = "已连WiFi点击分享按钮";
    /**
     * Its value, "已连接wifi点击分享按钮", is close to that of EVENT_CONNECTED_WIFI_SHARE_BUTTON,
     * "已连WiFi点击分享按钮", but it differs in wording and letter case. Strings are matched exactly, so
     * the two are separate events. Pick the one the reports expect before calling either.
     */
    public static final String EVENT_CONNECTED_WIFI_CLICK_SHARE = "已连接wifi点击分享按钮";
    //已连接wifi中断连接
    public static final String EVENT_CONNECTED_WIFI_SHARE_CANCEL = "已连接wifi中断连接";
    //点击获取更多
    public static final String EVENT_SEARCH_BUTTON = "点击获取更多";
    //已连WiFi点击忘记密码按钮
    public static final String EVENT_CONNECTED_WIFI_FORGET_BUTTON = "已连WiFi点击忘记密码按钮";
    //没有数据
    public static final String EVENT_GUIDE_WITHOUT_DATA = "引导动画没有数据";
    //有数据
    public static final String EVENT_GUIDE_WITH_DATA = "引导动画有数据";
    //跳过引导动画
    public static final String EVENT_GUIDE_SKIP = "引导动画跳过";
    //完整看完引导动画
    public static final String EVENT_GUIDE_FINISH = "引导动画完整看完";

    //退出地图
    public static final String EVENT_MAP_EXIT = "退出地图";
    //去系统设置地理位置权限
    public static final String EVENT_LOCATION_SET = "去系统设置地理位置权限";
    //设置系统地理位置权限成功
    public static final String EVENT_LOCATION_SET_SUCCESS = "系统开启位置权限成功";
    //地图页同意地理位置权限
    public static final String EVENT_LOCATION_AGREE_AT_MAP = "地图页同意地理位置权限";
    //地图页拒绝地理位置权限
    public static final String EVENT_LOCATION_REJECT_AT_MAP = "地图页拒绝地理位置权限";
    //列表页同意地理位置权限
    public static final String EVENT_LOCATION_AGREE_AT_LIST = "列表页同意地理位置权限";
    //列表页拒绝地理位置权限
    public static final String EVENT_LOCATION_REJECT_AT_LIST = "列表页拒绝地理位置权限";

    //有地理位置权限的用户
    public static final String EVENT_LOCATION_GET_UESR = "有地理位置权限的用户";
    //没有地理位置权限的用户
    public static final String EVENT_LOCATION_UNGET_UESR = "没有地理位置权限的用户";
    //AD
    //广告展示 EVENT_AD_IMPRESS
    public static final String EVENT_AD_IMPRESS = "广告展示";
    //广告点击 EVENT_AD_CLICK
    public static final String EVENT_AD_CLICK = "广告点击";
    /**
     * Sits with EVENT_AD_IMPRESS and EVENT_AD_CLICK, so ad loading, showing and clicking each have
     * their own event name. Unlike those two, it has no comment of its own. Its value marks a
     * successful load.
     */
    public static final String EVENT_AD_LOAD = "广告加载成功";
}
