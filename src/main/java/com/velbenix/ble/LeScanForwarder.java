/*
 * Adapts the legacy LeScanCallback to ScanResultListener by passing on only the raw scan record
 * and dropping the device and signal strength; when no listener is set it only logs.
 */
package com.velbenix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

@SuppressWarnings("deprecation")
final class LeScanForwarder implements BluetoothAdapter.LeScanCallback {
	private BleScanner scanner;
	
	LeScanForwarder(BleScanner scanner) {
		this.scanner = scanner;
	}
	
	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (this.scanner.listener != null) {
			this.scanner.listener.onScanResult(scanRecord);
		}
		else {
			Log.i(BleScanner.TAG, "未设置ble扫描反馈句柄！");
		}
	}
}
