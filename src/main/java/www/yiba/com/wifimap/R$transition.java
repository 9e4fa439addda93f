/*
 * Holds the int id of the single transition resource, fade.
 */
package www.yiba.com.wifimap;

public final class R$transition {
  public static final int fade = 2131820544;

  private R$transition() {}
}
