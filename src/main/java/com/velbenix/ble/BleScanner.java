/*
 * Discovers BLE advertisements and passes each raw scan record to a ScanResultListener. initialize
 * must run first, because it stores the context, fetches the adapter, turns Bluetooth on and keeps
 * the listener. On Lollipop and later, startScan runs one continuous balanced scan through
 * LollipopScanCallback. On older releases it drives a repeating scan cycle through
 * LeScanForwarder, where StopScanTask and StartScanTask call back into setScanning on one Handler.
 * stopScan ends either path, and on the older path stopRequested is the flag the cycle checks
 * before restarting.
 */
package com.velbenix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.velbenix.chargercontrol.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BleScanner {
	static final String TAG = BleScanner.class.getSimpleName();
	
	/**
	 * True while a legacy scan window is meant to be running; setScanning and both tasks write it,
	 * and a successful initialize also sets it.
	 */
	boolean scanning;
	
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeScanner leScanner;
	/**
	 * Typed as Object and cast to ScanCallback only inside branches that have already checked for
	 * Lollipop.
	 */
	private Object scanCallback = null;
	
	ScanResultListener listener = null;
	/**
	 * Raised by stopScan on the legacy path and cleared by startScan; StartScanTask reads it to
	 * decide whether to begin another window.
	 */
	boolean stopRequested = false;
	private Context context = null;
	
	/**
	 * Built with the no-argument constructor, so it is tied to the Looper of the thread that
	 * creates the scanner, and the scan tasks run on that thread.
	 */
	private Handler handler;
	
	BluetoothAdapter.LeScanCallback leScanCallback;
	
	/**
	 * 构造方法
	 */
	public BleScanner() {
		new ScanStateListener(this);
		
		leScanCallback = new LeScanForwarder(this);
		
		this.handler = new Handler();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  
			this.scanCallback = new LollipopScanCallback(this);
        } 
	}
	
	/**
	 * One step of the legacy cycle: true starts a scan and schedules StopScanTask 300 ms later,
	 * and false stops it and schedules StartScanTask 200 ms later, so each round scans for 300 ms
	 * and then pauses for 200 ms. bluetoothAdapter must already be set by initialize.
	 */
	final void setScanning(boolean enable) {
		if (enable) {
	        // Stops scanning after a pre-defined scan period.
	        this.handler.postDelayed(new StopScanTask(this), 300);
	        this.scanning = true;
	        this.bluetoothAdapter.startLeScan(this.leScanCallback);
	    } else {
	    	this.scanning = false;
	        this.bluetoothAdapter.stopLeScan(this.leScanCallback);
	        this.handler.postDelayed(new StartScanTask(this), 200);
	    }
	}
	
	/**
	 * 开始扫描
	 * @return
	 * 		错误码
	 */
	public final int startScan() {
		// Returns 0 on success, -1 when the device lacks the BLE feature, -2 when the adapter is
		// off, or -3 when no LE scanner is available; the legacy path always returns 0.
		int errCode = 0;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// context is set only by a successful initialize, so this call depends on initialize
			// having run first.
			if (!this.context.getPackageManager().
					hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Log.i(TAG, this.context.getString(R.string.ble_not_supported));
				errCode = -1;
			}
			else {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){ 
			        List<ScanFilter> filters = new ArrayList<ScanFilter>();
		            ScanSettings settings = new ScanSettings.Builder().
		        			setScanMode( ScanSettings.SCAN_MODE_BALANCED ).build();
		            
		            if (this.bluetoothAdapter == null) {
		    			// Initializes Bluetooth adapter.
		    			final BluetoothManager bluetoothManager = 
		    					(BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		    			this.bluetoothAdapter = bluetoothManager.getAdapter();
		    		}

		    		// Ensures Bluetooth is enabled. If not, returns -2.
		    		if (!this.bluetoothAdapter.isEnabled()) {
		    			return -2;
		    		}
			        	        
			        // stopScan clears leScanner, so the first start after a stop fetches a new
			        // scanner here.
			        if (this.leScanner == null && this.bluetoothAdapter != null) {
			        	this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
			        }
		            if (this.leScanner == null) {
		                // BLE not available.
		            	errCode = -3;
		            	return errCode;
		            }
			        
		            // Scan any kind of BLE device.
		            this.leScanner.startScan(filters, settings, (ScanCallback) this.scanCallback);
				} 
			}
		}
		else {
			// Clears a stop flag left by an earlier stopScan; otherwise the new cycle would end
			// after its first window.
			this.stopRequested = false;
			this.setScanning(true);
		}
		
		return errCode;
	}
	
	/**
	 * 蓝牙初始化
	 * @param context
	 * 		上下文
	 * @param listener
	 * 		扫描反馈接口
	 * @return 
	 * 		错误码
	 */
	public final int initialize(Context context, ScanResultListener listener) {
		// Returns 0 on success, or -1 when the device lacks the BLE feature or has no adapter; the
		// context and listener are kept only on success.
		int errCode = 0;
		
			if (!context.getPackageManager().
					hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Log.e(TAG, context.getString(R.string.ble_not_supported));
				errCode = -1;
			}
			else {
				this.context = context;
				final BluetoothManager bluetoothManager = 
						(BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				this.bluetoothAdapter = bluetoothManager.getAdapter();
				// Checks if Bluetooth is supported on the device.
				if (this.bluetoothAdapter == null) {
					Log.e(TAG,
							context.getString(R.string.error_bluetooth_not_supported));
					errCode = -1;
				}
				else {
		    		// 系统强制打开蓝牙设备
		    		this.bluetoothAdapter.enable();
		    		this.scanning = true;
		    		this.listener = listener;
		    		
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    			this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
		    		}
				}
			}
		
		return errCode;
	}
	
	/**
	 * 停止扫描
	 */
	public final void stopScan() {
		// On newer releases the scanner is stopped and cleared. On older ones stopRequested is
		// raised first, so a StopScanTask that is still pending posts a StartScanTask that then
		// does not restart the scan.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Log.d(TAG, "Stop scanning.");
            if (this.leScanner != null) {
            	this.leScanner.stopScan((ScanCallback) this.scanCallback);
                this.leScanner = null;
            }
		}
		else {
			this.stopRequested = true;
			if (this.bluetoothAdapter != null) {
				this.bluetoothAdapter.stopLeScan(this.leScanCallback);
			}
		}
	}
	
}
