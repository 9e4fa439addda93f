package com.braterix.ui;

public final class R
{
  private R() {}

  public static final class attr
  {
    public static final int arcBarHightToArcPercentage = 2130903085;
    public static final int arcBarHightToScreenPercentage = 2130903086;
    public static final int arcBarWidthToArcPercentage = 2130903087;
    public static final int centerColor = 2130903131;
    public static final int endColor = 2130903208;
    public static final int startColor = 2130903346;
    public static final int widthHeightRadio = 2130903412;

    private attr() {}
  }

  public static final class color
  {
    public static final int yiba_ad_bg_line_color = 2131034241;
    public static final int yiba_ad_full_screen_btn_color = 2131034242;
    public static final int yiba_ad_fullscreen_image_bg = 2131034243;
    public static final int yiba_baidu_center_color = 2131034248;
    public static final int yiba_baidu_end_color = 2131034249;
    public static final int yiba_baidu_start_color = 2131034250;
    public static final int yiba_banner_icon_bg = 2131034252;
    public static final int yiba_divider_color = 2131034259;
    public static final int yiba_grey = 2131034260;
    public static final int yiba_item_head = 2131034265;
    public static final int yiba_rippelcolor = 2131034269;
    public static final int yiba_setting_grey = 2131034271;
    public static final int yiba_title_bar_bg = 2131034277;
    public static final int yiba_transparent = 2131034278;
    public static final int yiba_web_btn_retry = 2131034284;
    public static final int yiba_white = 2131034285;

    private color() {}
  }

  public static final class dimen
  {
    public static final int yiba_ad_tag_height = 2131099803;
    public static final int yiba_ad_tag_width = 2131099804;

    private dimen() {}
  }

  public static final class drawable
  {
    public static final int yiba_ad_big_dot = 2131165386;
    public static final int yiba_ad_bigicon_bg = 2131165387;
    public static final int yiba_ad_btn_style = 2131165388;
    public static final int yiba_ad_btn_style_press = 2131165389;
    public static final int yiba_ad_btn_style_selector = 2131165390;
    public static final int yiba_ad_dialog = 2131165391;
    public static final int yiba_ad_loading_bg = 2131165395;
    public static final int yiba_ad_loading_btn_bg = 2131165396;
    public static final int yiba_ad_loading_close = 2131165397;
    public static final int yiba_ad_loading_failed_img = 2131165398;
    public static final int yiba_ad_loading_img = 2131165399;
    public static final int yiba_ad_logo_bg = 2131165400;
    public static final int yiba_ad_logo_white = 2131165401;
    public static final int yiba_ad_play = 2131165402;
    public static final int yiba_ad_sdk_close = 2131165403;
    public static final int yiba_ad_webview_adtext_bg = 2131165404;
    public static final int yiba_big_dot = 2131165412;
    public static final int yiba_native_btn_style = 2131165443;
    public static final int yiba_native_btn_style_defualt = 2131165444;
    public static final int yiba_native_btn_style_press = 2131165445;
    public static final int yiba_native_btn_style_selector = 2131165446;
    public static final int yiba_web_btn_bg = 2131165474;
    public static final int yiba_web_page_404 = 2131165476;
    public static final int yiba_wifi_back = 2131165478;
    public static final int yiba_wifi_connect_loading = 2131165482;
    public static final int yiba_wifi_fullscreen_connected = 2131165486;
    public static final int yiba_wifi_loading = 2131165497;

    private drawable() {}
  }

  public static final class id
  {
    public static final int yiba_adView1 = 2131231056;
    public static final int yiba_adView_img = 2131231057;
    public static final int yiba_adView_vid = 2131231058;
    public static final int yiba_ad_close = 2131231061;
    public static final int yiba_ad_content = 2131231063;
    public static final int yiba_ad_down = 2131231065;
    public static final int yiba_ad_flag = 2131231066;
    public static final int yiba_ad_fragment = 2131231067;
    public static final int yiba_ad_fullscreen_ad_logo_slogan = 2131231068;
    public static final int yiba_ad_fullscreen_ad_watermark = 2131231069;
    public static final int yiba_ad_fullscreen_big_icon = 2131231070;
    public static final int yiba_ad_fullscreen_big_icon_tip = 2131231071;
    public static final int yiba_ad_fullscreen_bottom_btn = 2131231072;
    public static final int yiba_ad_fullscreen_control = 2131231073;
    public static final int yiba_ad_fullscreen_fragment = 2131231074;
    public static final int yiba_ad_fullscreen_play = 2131231075;
    public static final int yiba_ad_fullscreen_progress = 2131231076;
    public static final int yiba_ad_fullscreen_root = 2131231077;
    public static final int yiba_ad_fullscreen_small_icon = 2131231078;
    public static final int yiba_ad_fullscreen_tv_desc = 2131231079;
    public static final int yiba_ad_fullscreen_tv_show_connect = 2131231080;
    public static final int yiba_ad_fullscreen_tv_title = 2131231081;
    public static final int yiba_ad_fullscreen_video = 2131231082;
    public static final int yiba_ad_loading = 2131231087;
    public static final int yiba_ad_loading_close = 2131231088;
    public static final int yiba_ad_loading_failed = 2131231089;
    public static final int yiba_ad_loading_failed_close = 2131231090;
    public static final int yiba_ad_loading_failed_img = 2131231091;
    public static final int yiba_ad_loading_failed_reload = 2131231092;
    public static final int yiba_ad_loading_img = 2131231093;
    public static final int yiba_ad_loading_parent = 2131231094;
    public static final int yiba_ad_logo = 2131231095;
    public static final int yiba_ad_progress = 2131231097;
    public static final int yiba_ad_title = 2131231099;
    public static final int yiba_ad_webview = 2131231100;
    public static final int yiba_ad_webview_dialog_close = 2131231101;
    public static final int yiba_ad_webview_fullscreen_root = 2131231102;
    public static final int yiba_ad_webview_parent = 2131231103;
    public static final int yiba_ad_webview_progress = 2131231104;
    public static final int yiba_adview_control = 2131231105;
    public static final int yiba_adview_play = 2131231107;
    public static final int yiba_adview_progress = 2131231108;
    public static final int yiba_sdk_ad_dialog_close = 2131231200;
    public static final int yiba_sdk_ad_fullscreen_close = 2131231201;
    public static final int yiba_tip_leftButton = 2131231214;
    public static final int yiba_tip_message = 2131231215;
    public static final int yiba_tip_rightButton = 2131231216;
    public static final int yiba_web_page = 2131231230;
    public static final int yiba_web_page_404_icon = 2131231231;
    public static final int yiba_web_page_404_text = 2131231232;
    public static final int yiba_web_page_retry = 2131231233;

    private id() {}
  }

  public static final class layout
  {
    public static final int yiba_ad_base_fullscreen = 2131427427;
    public static final int yiba_ad_base_giftbox = 2131427428;
    public static final int yiba_ad_base_parent = 2131427429;
    public static final int yiba_ad_child_fullscreen = 2131427430;
    public static final int yiba_ad_detect_adview = 2131427431;
    public static final int yiba_ad_dialog_adview = 2131427432;
    public static final int yiba_ad_dialog_tip_layout = 2131427433;
    public static final int yiba_ad_webview_adview = 2131427436;
    public static final int yiba_ad_webview_fullscreen = 2131427437;

    private layout() {}
  }

  public static final class string
  {
    public static final int app_name = 2131623964;
    public static final int yiba_ad = 2131624041;
    public static final int yiba_ad_download = 2131624042;
    public static final int yiba_ad_fullscreen_connect_info = 2131624043;
    public static final int yiba_ad_fullscreen_title = 2131624044;
    public static final int yiba_ad_fullscreen_top_title = 2131624045;
    public static final int yiba_ad_fullscreen_tv_rate = 2131624046;
    public static final int yiba_cancel = 2131624049;
    public static final int yiba_connect = 2131624052;
    public static final int yiba_freewifi_watermark_tip = 2131624071;
    public static final int yiba_install = 2131624079;
    public static final int yiba_tip_message = 2131624143;
    public static final int yiba_web_page_no_found = 2131624154;
    public static final int yiba_web_page_retry = 2131624155;

    private string() {}
  }

  public static final class style
  {
    public static final int YiBa_Dialog = 2131689854;

    private style() {}
  }

  public static final class styleable
  {
    public static final int[] AdVideoView = { 2130903412 };
    public static final int AdVideoView_widthHeightRadio = 0;
    public static final int[] ArcBarView = { 2130903085, 2130903086, 2130903087, 2130903131, 2130903208, 2130903346 };
    public static final int ArcBarView_arcBarHightToArcPercentage = 0;
    public static final int ArcBarView_arcBarHightToScreenPercentage = 1;
    public static final int ArcBarView_arcBarWidthToArcPercentage = 2;
    public static final int ArcBarView_centerColor = 3;
    public static final int ArcBarView_endColor = 4;
    public static final int ArcBarView_startColor = 5;

    private styleable() {}
  }
}
