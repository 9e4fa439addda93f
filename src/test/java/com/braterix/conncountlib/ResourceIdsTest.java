/*
 * Inflates the online device layout and maps string and transition ids from the module's R and
 * from the wifimap R$ classes back to their entry names. A wrong id would point at another
 * resource or at none.
 */
package com.braterix.conncountlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compiled resources answer at the ids that the first commit's hand-written R files give. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void layoutAndStringsLoadByFixedIds() {
        Application app = RuntimeEnvironment.getApplication();
        // The layout is inflated with no parent, which is enough to look up its views by id.
        View root = LayoutInflater.from(app).inflate(R.layout.activity_online_device, null);
        // The list's id must reach a RecyclerView and not some other view.
        assertTrue(root.findViewById(R.id.online_device_list) instanceof RecyclerView);
        assertEquals("yiba_online_device", app.getResources().getResourceEntryName(R.string.yiba_online_device));
        // The R$string and R$transition classes are named by their binary names, so their ids are
        // checked through the same resource table.
        assertEquals("app_name", app.getResources().getResourceEntryName(www.yiba.com.wifimap.R$string.app_name));
        assertEquals("fade", app.getResources().getResourceEntryName(www.yiba.com.wifimap.R$transition.fade));
    }
}
