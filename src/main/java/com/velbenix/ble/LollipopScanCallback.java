package com.velbenix.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

/**
 * The scan callback of SDK 21 and later: hands each advertisement's raw bytes to the scanner's listener.
 */
final class LollipopScanCallback extends ScanCallback {
	private BleScanner scanner;

	LollipopScanCallback(BleScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void onScanResult(int callbackType, ScanResult result) {
		// The listener is read on each result, so it may be set or cleared while a scan runs.
		if (this.scanner.listener != null) {
			this.scanner.listener.onScanResult(result.getScanRecord().getBytes());
		}
		else {
			// Without a listener the result is only logged.
			Log.i(BleScanner.TAG, "未设置ble扫描反馈句柄！");
		}
	}
}
