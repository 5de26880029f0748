package com.velbenix.ble;

/**
 * Made by BleScanner's constructor; nothing else of it is used.
 */
final class ScanStateListener {

	/**
	 * The scanner argument is not kept.
	 */
	ScanStateListener(BleScanner scanner) {
	}
}
