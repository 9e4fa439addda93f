/*
 * Checks that caching online passwords in DBManager leaves the offline package loaded before it in
 * place. A row saved into the city.pkg database and then loaded stays readable by MAC, and the
 * offline total stays at 1 after an online map is cached and read back.
 */
package www.yiba.com.wifisdk.offline.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import www.yiba.com.wifisdk.offline.bean.WifiData;
import www.yiba.com.wifisdk.offline.utils.MacAddrUtil;

/** The older SDK's password store: a loaded offline package and the online cache beside it. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void theOnlineCacheLeavesTheLoadedPackageInPlace() {
        Context context = RuntimeEnvironment.getApplication();
        DBManager manager = DBManager.getInstance();
        WifiData packaged = new WifiData();
        // The row stores the MAC as a number, while the lookup below passes its text form.
        packaged.setBssid(MacAddrUtil.macAddrToLong("a4:2b:b0:10:20:31"));
        packaged.setChecksum("package-pass");
        // Saved into the package's database before loadDB, so the load picks the row up.
        manager.getDB(context, "city.pkg").saveWifi(packaged);
        manager.loadDB(context, "city.pkg");

        Map<String, String> online = new HashMap<>();
        online.put("11:22:33:44:55:66", "online-pass");
        manager.cacheOnlineData(context, online);
        assertEquals("online-pass", manager.accessPwdOnline(context, "11:22:33:44:55:66"));

        assertEquals("package-pass", manager.accessPwdOffline("a4:2b:b0:10:20:31"));
        // The online entry is not counted in the offline total.
        assertEquals(1, manager.getCurOfflineTotal());
    }
}
