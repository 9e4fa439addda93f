package www.yiba.com.wifimap;

/**
 * Resource ids used by the classes of this package that import {@code www.yiba.com.wifimap.R}.
 * Hand-written beside {@code R$string} and {@code R$transition}, which keep their own ids; each
 * field here is the id aapt gives the same resource in the app's generated R.
 */
public final class R {
  private R() {}

  public static final class drawable {
    public static final int pos_location = com.braterix.sharewe.lite.activity.R.drawable.pos_location;

    private drawable() {}
  }

  public static final class id {
    public static final int yiba_wifi_fragment_back_image =
        com.braterix.sharewe.lite.activity.R.id.yiba_wifi_fragment_back_image;

    private id() {}
  }

  public static final class layout {
    public static final int activity_main = com.braterix.sharewe.lite.activity.R.layout.activity_main;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_weshare = com.braterix.sharewe.lite.activity.R.mipmap.ic_weshare;

    private mipmap() {}
  }
}
