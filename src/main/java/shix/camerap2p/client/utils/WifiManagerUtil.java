package shix.camerap2p.client.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi for the camera setup screen: the current network, scans and rejoining.
 */
public class WifiManagerUtil {
    private final WifiManager wifiManager;

    public WifiManagerUtil(Context context) {
        // Taken from the application context, so this object holds no reference to the calling
        // screen.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void setEnableWifi() {
        // Asks only when Wi-Fi is off. Newer Android versions may refuse the request.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    // The network the phone is on; may be null.
    public WifiInfo getConnWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    // The last scan's networks, never null.
    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    // The results come with the SCAN_RESULTS_AVAILABLE broadcast.
    public void scanWifi() {
        wifiManager.startScan();
    }

    // After the camera's access point: the phone goes back to its saved networks.
    public void setEnableNetWork() {
        // Returns at once; joining a saved network happens later, if at all.
        wifiManager.reconnect();
    }
}
