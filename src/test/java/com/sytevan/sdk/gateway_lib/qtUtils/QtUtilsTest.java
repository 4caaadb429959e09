/*
 * Robolectric tests for date-format validation and network detection: the online helper installs a
 * fake active network on the system ConnectivityManager, then asks QtInternetService whether the
 * device counts as online.
 */
package com.sytevan.sdk.gateway_lib.qtUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class QtUtilsTest {

    @Test
    public void dateParserAcceptsOnlyAWholeRealDateInTheFormat() {
        assertTrue(DateParser.isValidFormat("yyyy-MM-dd", "1990-05-12"));
        // Each value must be rejected: month 13 or 45, day 32, another separator, trailing text,
        // empty, and null.
        for (String value : new String[]{"1990-13-12", "1990-45-12", "1990-05-32", "12/05/1990", "1990-05-12x", "", null}) {
            assertFalse(value, DateParser.isValidFormat("yyyy-MM-dd", value));
        }
        // An unusable pattern is expected to yield false rather than throw.
        assertFalse(DateParser.isValidFormat("not a pattern q", "1990-05-12"));
    }

    /**
     * A negative type installs no active network, so state is then ignored.
     */
    static boolean online(int type, NetworkInfo.State state) {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo network = type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.IDLE, type, 0, true, state);
        // Each call replaces the previous active network, so assertions don't leak into each
        // other.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        return QtInternetService.isNetworkStatusAvialable(context);
    }

    @Test
    public void aConnectedWifiNetworkIsOnline() {
        assertTrue(online(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onlyAConnectedOrConnectingMobileOrWifiNetworkIsOnline() {
        assertTrue(online(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        assertTrue(online(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
        // Ethernet stays offline even when connected.
        assertFalse(online(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED));
        assertFalse(online(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        assertFalse(online(-1, null));
    }
}
