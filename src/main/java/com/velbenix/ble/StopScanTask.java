/*
 * Ends a 300 ms legacy scan window; setScanning(false) then schedules the next restart.
 */
package com.velbenix.ble;

final class StopScanTask implements Runnable {
	private BleScanner scanner;
	
	StopScanTask(BleScanner scanner) {
		this.scanner = scanner;
	}
	
	@Override
	public final void run() {
		scanner.scanning = false;
		scanner.setScanning(scanner.scanning);
	}
}
