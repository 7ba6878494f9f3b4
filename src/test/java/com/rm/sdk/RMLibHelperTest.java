/*
 * Checks the static settings and network queries of RMLibHelper under Robolectric, initialising it
 * with the application context before each test. Private methods are reached by reflection through
 * call; network state is set on the shadow connectivity manager.
 */
package com.rm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** The settings and device queries that the native layer read through RMLibHelper's static methods. */
@RunWith(RobolectricTestRunner.class)
public class RMLibHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RMLibHelper.init(context);
    }

    /**
     * Looks up the method by exact declared parameter types, so int.class and double.class must be
     * passed, not their boxed types; a null target invokes it as static.
     */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = RMLibHelper.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    @Test
    public void storedSettingsPersistAndClearTogether() throws Exception {
        call("setStringForKey", new Class<?>[]{String.class, String.class}, "PKEY", "1234");
        call("setIntegerForKey", new Class<?>[]{String.class, int.class}, "USER_ID", 77);
        call("setDoubleForKey", new Class<?>[]{String.class, double.class}, "LAT", 0.1d);
        assertEquals("1234", call("getStringForKey", new Class<?>[]{String.class, String.class}, "PKEY", ""));
        assertEquals(77, call("getIntegerForKey", new Class<?>[]{String.class, int.class}, "USER_ID", 0));
        // doubles are kept as floats
        assertEquals((double) 0.1f, (Double) call("getDoubleForKey", new Class<?>[]{String.class, double.class}, "LAT", 0d), 0);
        // Confirms the value lands in the "RMPrefsFile" shared preferences, opened here in private
        // mode.
        assertEquals("1234", context.getSharedPreferences("RMPrefsFile", 0).getString("PKEY", null));

        // After clearing, every getter falls back to the default passed in.
        call("userdefaultClearJNI", new Class<?>[0]);
        assertEquals("none", call("getStringForKey", new Class<?>[]{String.class, String.class}, "PKEY", "none"));
        assertEquals(-1, call("getIntegerForKey", new Class<?>[]{String.class, int.class}, "USER_ID", -1));
    }

    /**
     * The shadow's factory takes no type name, so mTypeName is set by reflection for code that
     * reads the name.
     */
    private static NetworkInfo network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
        // WIFI maps to "1", MOBILE to "2", and no active network to "0", with isNetwork false only
        // in that last case.
        assertEquals("1", RMLibHelper.getNetworkType());
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        assertEquals("2", RMLibHelper.getNetworkType());
        assertTrue(RMLibHelper.isNetwork());
        cm.setActiveNetworkInfo(null);
        assertEquals("0", RMLibHelper.getNetworkType());
        assertFalse(RMLibHelper.isNetwork());
    }
}
