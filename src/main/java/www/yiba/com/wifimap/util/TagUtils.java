package www.yiba.com.wifimap.util;

import android.content.Context;

/**
 * Tags for views: the name of the screen a view belongs to.
 */
public class TagUtils {

    public static Object createTag(Context context) {
        return context.getClass().getSimpleName();
    }
}
