/*
 * Wraps WifiManager's hidden hotspot methods, looked up by name through reflection on every call,
 * so no failure escapes to callers. A missing method, denied access or exception inside the call
 * is logged under BINGO_TAG and becomes false, or a fresh empty configuration when reading the
 * configuration.
 */
package com.game.sibin.bingomultiplayer.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Drives the phone's Wi-Fi hotspot. WifiManager's hotspot calls are hidden, so they are reached by
 * reflection: setWifiApEnabled where the platform has it, else (Android 8 on) startSoftAp and
 * stopSoftAp.
 */
public class HotspotManager {
    private final WifiManager wifiManager;

    public HotspotManager(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        try {
            try {
                Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                return (Boolean) method.invoke(wifiManager, config, enabled);
            } catch (NoSuchMethodException e) {
                // Reached only when setWifiApEnabled is absent: enabling passes the configuration
                // to startSoftAp, and disabling calls stopSoftAp with no arguments.
                if (enabled) {
                    return (Boolean) WifiManager.class.getMethod("startSoftAp", WifiConfiguration.class).invoke(wifiManager, config);
                }
                return (Boolean) WifiManager.class.getMethod("stopSoftAp").invoke(wifiManager);
            }
        } catch (Exception e) {
            Log.e("BINGO_TAG", "setWifiApEnabled():" + e.toString());
            return false;
        }
    }

    public boolean isWifiApEnabled() {
        try {
            // Returns false both when the hotspot is off and when its state cannot be read, so
            // callers cannot tell the two apart.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            Log.e("BINGO_TAG", "isWifiApEnabled():" + e.toString());
            return false;
        }
    }

    /**
     * Never null: without a stored configuration a new one is returned.
     */
    public WifiConfiguration getWifiApConfiguration() {
        try {
            WifiConfiguration config = (WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration").invoke(wifiManager);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            Log.e("BINGO_TAG", "getWifiApConfiguration():" + e.toString());
        }
        return new WifiConfiguration();
    }
}
