/*
 * Ends the 200 ms pause of the legacy cycle and restarts the scan unless stopRequested is set.
 */
package com.velbenix.ble;

final class StartScanTask implements Runnable {
	private BleScanner scanner;
	
	StartScanTask(BleScanner scanner) {
		this.scanner = scanner;
	}
	
	@Override
	public final void run() {
		scanner.scanning = true;
		
		if (!scanner.stopRequested)
			scanner.setScanning(scanner.scanning);
	}
}
