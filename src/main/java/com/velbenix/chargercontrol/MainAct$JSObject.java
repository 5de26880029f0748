package com.velbenix.chargercontrol;

import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

/*
 * Bridge exposed to the web page as "Android"
 */
public class MainAct$JSObject {
    private MainAct activity;

    public MainAct$JSObject(MainAct activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void qrcodeparser() {

        Message msg = new Message();
        msg.what = 11;
        activity.uiHandler.sendMessage(msg);
        System.out.println("启动二维码扫描");

    }

    @JavascriptInterface
    public void startScanLeDevice() {

        Message msg = new Message();
        msg.what = 12;
        activity.uiHandler.sendMessage(msg);
        System.out.println("开启蓝牙扫描");

    }

    @JavascriptInterface
    public void cancelBleScanDevice() {

        Message msg = new Message();
        msg.what = 13;
        activity.uiHandler.sendMessage(msg);
        System.out.println("停止蓝牙扫描");

    }

    @JavascriptInterface
    public String getCookie() {

        return MainAct.cookie;
    }

    @JavascriptInterface
    public int is5G() {

        boolean result = activity.wifiHelper.is5GHz();
        return result ? 1 : 0;
    }

    @JavascriptInterface
    public String getconnectedssid() {

        String ssid = activity.wifiHelper.getConnectedSsid();//得到连接的SSID
        if (ssid == null) {
            ssid = "";
        }
        return ssid;

    }

    @JavascriptInterface
    public void startsmartconfig(String ssid, String pwd, int is_multicast) {

        String bssid = activity.wifiHelper.getBssid();
        String multicast = null;
        if (is_multicast == 0) {
            multicast = "NO";
        } else {
            multicast = "YES";
        }
        Log.d(activity.logTag, "mBtnConfirm is clicked, mEdtApSsid = " + ssid);
        activity.smartConfigTask = new SmartConfigTask(activity);
        activity.smartConfigTask.execute(ssid, bssid, pwd, multicast, "1");

    }

    @JavascriptInterface
    public void cancelsmartconfig() {

        if (activity.smartConfigTask != null) {
            activity.smartConfigTask.cancel();
        }
    }


    @JavascriptInterface
    public void exitApp() {

        activity.finish();
    }


}
