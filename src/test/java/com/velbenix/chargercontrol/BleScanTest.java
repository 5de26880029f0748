/*
 * Checks the path from BLE advertisements to the page. The page bridge's startScanLeDevice
 * registers a scan callback with the shadow LE scanner. Advertisements are then fed to that
 * callback by hand, and the test reads the javascript URL that MainAct loads. cancelBleScanDevice
 * must unregister the callback.
 */
package com.velbenix.chargercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BleScanTest extends JobTest {

    private static ScanResult advertisement(String hex) {
        // Each two hex digits make one byte, so a 22-character string gives 11 bytes.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device address, RSSI -60 and timestamp 0 are fixed values. Only the record bytes
        // differ between calls.
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(bytes), -60, 0L);
    }

    @Test
    public void advertisementReachesThePageUntilTheScanIsCancelled() throws Exception {
        // The BLE feature is declared before MainAct starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainAct main = startMain();
        MainAct.JSObject bridge = (MainAct.JSObject) shadowOf(main.webView).getJavascriptInterface("Android");

        bridge.startScanLeDevice();
        // A condition that already holds makes idleUntil run exactly one pass of the main looper,
        // so work posted by the bridge call runs.
        idleUntil(() -> true);
        BluetoothLeScanner scanner = ((BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getBluetoothLeScanner();
        // The first registered callback is used, and the scan is expected to have registered one.
        ScanCallback callback = shadowOf(scanner).getScanCallbacks().iterator().next();

        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("02010607ff112233445566"));
        assertEquals("javascript:localLeDeviceScan('112233445566')", lastUrl(main));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("02010607ff1122"));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("02010607fe112233445566"));
        // A shorter advertisement, and one with a different byte before the same payload, leave
        // the last loaded URL unchanged, so neither reached the page.
        assertEquals("javascript:localLeDeviceScan('112233445566')", lastUrl(main));

        bridge.cancelBleScanDevice();
        idleUntil(() -> true);
        // An empty set of callbacks shows that the cancel stopped the scan the start began.
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }
}
