/*
 * Turns a URL carrying a package_name parameter into a market details link and returns any other
 * URL unchanged.
 */
package com.braterix.ui.dialog;

public class AdClickToApplovinTask {

    /**
     * 解析applovin包名并组装市场包名
     */
    public static String parsePackageName(String url) {
        if (url.contains("package_name")) {
            String[] parts = url.split("package_name");
            String packagename = "";
            if (parts.length > 1) {
                packagename = parts[1];
            }

            // Only the package_name value counts, not the parameters after it.
            if (packagename.contains("&")) {
                // Example: "?package_name=com.foo&x=1" gives "=com.foo" after the cut, then
                // "com.foo" once "=" is removed.
                packagename = packagename.substring(0, packagename.indexOf('&'));
            }
            if (packagename.contains("=")) {
                packagename = packagename.replace("=", "");
            }

            url = "market://details?id=" + packagename;

            return url;
        }
        return url;
    }
}
