/*
 * Receives the raw scan record bytes of each BLE advertisement from BleScanner.
 */
package com.velbenix.ble;

public interface ScanResultListener {
	public void onScanResult(byte[] scanRecord);
}
