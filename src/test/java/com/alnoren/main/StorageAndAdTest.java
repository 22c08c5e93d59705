/*
 * Exercises two pieces of app plumbing. The first test writes one value of each supported type
 * through DataSaveUtil and reads each back. It then checks the defaults for absent keys and
 * removes keys singly, as an array and all at once. The second test clears the ad SDK's static
 * start flag and manager, then calls DCloudAOLInitializer with null arguments, a service context
 * and an activity. It shows that only the activity starts the SDK, and only once.
 */
package com.alnoren.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.alnoren.main.util.DataSaveUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import io.dcloud.sdk.core.DCloudAOLManager;
import io.dcloud.sdk.core.init.DCloudAOLInitializer;

/** DataSaveUtil on MMKV, and the ad SDK's one start. */
public class StorageAndAdTest extends AppTestBase {

    @Test
    public void everyTypeReadsBackAndMissingKeysGiveDefaults() {
        DataSaveUtil data = DataSaveUtil.getInstance();
        data.saveValue("s", "运单");
        data.saveValue("i", 42);
        data.saveValue("b", true);
        data.saveValue("d", 3.25d);
        data.saveValue("l", Long.MAX_VALUE);
        data.saveValue("f", 1.5f);
        data.saveValue("set", Set.of("a", "b"));
        data.saveValue("bytes", new byte[]{1, 2, 3});
        data.saveValue("p", new Rect(1, 2, 3, 4));

        assertEquals("运单", data.getString("s"));
        assertEquals(42, data.getInt("i"));
        assertTrue(data.getBoolean("b"));
        assertEquals(3.25d, data.getDouble("d"), 0);
        assertEquals(Long.MAX_VALUE, data.getLong("l"));
        assertEquals(1.5d, data.getFloat("f"), 0);
        assertEquals(Set.of("a", "b"), data.getStringSet("set"));
        // The class argument picks the concrete Set type returned, here TreeSet, instead of
        // whatever the plain getter gives.
        assertEquals(TreeSet.class, data.getStringSet("set", null, TreeSet.class).getClass());
        assertArrayEquals(new byte[]{1, 2, 3}, data.getBytes("bytes"));
        assertEquals(new Rect(1, 2, 3, 4), data.getParcelable("p", Rect.class));

        // Absent keys fall back by type: an empty string, zero, false, and null for sets, bytes
        // and parcelables unless a fallback object is passed, as the last check shows.
        assertEquals("", data.getString("none"));
        assertEquals(0, data.getInt("none"));
        assertFalse(data.getBoolean("none"));
        assertEquals(0d, data.getDouble("none"), 0);
        assertNull(data.getStringSet("none"));
        assertNull(data.getBytes("none"));
        assertNull(data.getParcelable("none", Rect.class));
        Rect fallback = new Rect();
        assertEquals(fallback, data.getParcelable("none", Rect.class, fallback));

        data.remove("s");
        data.remove(new String[]{"i", "b"});
        assertEquals("", data.getString("s"));
        assertEquals(0, data.getInt("i"));
        assertFalse(data.getBoolean("b"));
        data.clearAll();
        assertNull(data.getBytes("bytes"));
    }

    @Test
    public void adSdkStartsOnceAndOnlyFromActivityOrApplication() throws Exception {
        // Both fields are static, so they are cleared first; otherwise a start left by an earlier
        // test would already be recorded and no start would be counted here.
        DCloudAOLManager.initStarted.set(false);
        DCloudAOLManager.aolManager = null;
        AtomicInteger starts = new AtomicInteger();
        DCloudAOLManager.InitConfig config = new DCloudAOLManager.InitConfig();

        assertThrows(NullPointerException.class, () -> DCloudAOLInitializer.initialize(null, config, starts::incrementAndGet));
        assertThrows(NullPointerException.class, () -> DCloudAOLInitializer.initialize(CustomApp.instance, null, starts::incrementAndGet));
        // A service is a Context but neither an activity nor the application, so the call returns
        // without starting and initStarted stays false.
        DCloudAOLInitializer.initialize(Robolectric.buildService(com.alnoren.main.service.ForeService.class).get(), config, starts::incrementAndGet);
        assertFalse(DCloudAOLManager.initStarted.get());

        DCloudAOLInitializer.initialize(activity, config, starts::incrementAndGet);
        DCloudAOLInitializer.initialize(activity, config, starts::incrementAndGet);
        // Two activity calls yield one callback: once the first has set initStarted, the second
        // does nothing.
        assertEquals(1, starts.get());
        assertTrue(DCloudAOLManager.initStarted.get());
    }
}
