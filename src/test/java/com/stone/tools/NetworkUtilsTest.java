/*
 * Drives Robolectric's connectivity shadow to check NetworkUtils.isNetworkAvailable through three
 * states: the default, a disconnected Wi-Fi network, and no active network at all.
 */
package com.stone.tools;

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
public class NetworkUtilsTest {

    @Test
    public void onlyAConnectedActiveNetworkCountsAsAvailable() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow starts with a connected active network, so the check passes before any
        // change.
        assertTrue(NetworkUtils.isNetworkAvailable(context));

        // This network is active but disconnected, so its presence alone does not count.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtils.isNetworkAvailable(context));

        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // No active network gives false rather than an exception.
        assertFalse(NetworkUtils.isNetworkAvailable(context));
    }
}
