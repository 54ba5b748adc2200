// Stand-in for the phone's Wi-Fi hotspot, a device these machines lack: a Robolectric shadow of
// WifiManager (scans and networks still work as in ShadowWifiManager) that keeps the hotspot's state
// and configuration, and a moment after each start and stop sends "android.net.wifi.WIFI_AP_STATE_CHANGED"
// as the device does.
package com.game.sibin.bingomultiplayer.wifi;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {
    private boolean apEnabled;
    private WifiConfiguration apConfig;

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        apConfig = config;
        return setApEnabled(true);
    }

    @Implementation
    protected boolean stopSoftAp() {
        return setApEnabled(false);
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apEnabled;
    }

    @Implementation
    protected WifiConfiguration getWifiApConfiguration() {
        return apConfig;
    }

    private boolean setApEnabled(boolean enabled) {
        // State flips at once, and only the final state is broadcast, not the device's enabling or
        // disabling states.
        apEnabled = enabled;
        Intent intent = new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_WIFI_AP_STATE,
                enabled ? WifiManager.WIFI_AP_STATE_ENABLED : WifiManager.WIFI_AP_STATE_DISABLED);
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> RuntimeEnvironment.getApplication().sendBroadcast(intent), 100);
        // Always reports success, whereas the device can fail.
        return true;
    }
}
