/*
 * Hosts the app's web UI in a WebView and bridges it to native features: QR scanning, Bluetooth LE
 * scans, Wi-Fi details and smart config. onCreate loads a stored background image, configures the
 * WebView and, when no index page exists yet, unpacks the bundled h5.zip asset into the files
 * directory. onResume starts a version check on a worker thread, and its callbacks install the
 * JavaScript bridge and load the local index page; the background image fades once the page first
 * reaches full progress. Native events reach the page by loading javascript: URLs, while page
 * calls come back through JSObject and are routed to MainHandler by message code.
 */
package com.velbenix.chargercontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.smartconfig.core.task.ConfigListener;
import com.velbenix.ble.BleScanner;
import com.velbenix.ble.ScanResultListener;
import com.velbenix.update.StreamUtils;
import com.velbenix.update.UpdateInfo;
import com.velbenix.update.UpdateListener;
import com.velbenix.update.VersionChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainAct extends Activity implements ScanResultListener, UpdateListener {
    /**
     * Version recorded when the bundled web package is unpacked.
     */
    private static String appVersion = "1.27";

    /**
     * Server root, overridable by a system property; other URLs here, in LaunchAct and in
     * initWebView append paths to it, so it is expected to end with a slash.
     */
    static String baseUrl = System.getProperty("chargercontrol.baseUrl", "http://app.evcharge.example:8080/");

    /**
     * Absolute path of the unpacked index page, set in onCreate before initWebView loads it.
     */
    private static String indexPath = "";
    private final String versionUrl = baseUrl + "api/version?type=2";

    final String logTag = getClass().getName();

    public WebView webView;
    public Animation fadeAnimation = null;
    ImageView backImage;


    public boolean pageLoaded = false;
    /**
     * Guards onResume so the version check thread starts only on the first resume after each
     * onCreate, which resets it to false.
     */
    private static boolean updateStarted = false;

    WifiHelper wifiHelper;
    boolean launchedFromNotification = false;
    SmartConfigTask smartConfigTask;
    BleScanner bleScanner = null;
    private StreamUtils fileUtils = new StreamUtils();

    private UpdateInfo updateChecker = null;
    Handler uiHandler = new MainHandler(this);

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private long backPressInterval = 2000;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Shared by every SmartConfigTask, so results are posted to the page through this activity.
     */
    ConfigListener smartConfigCallback = new SmartConfigCallback(this);
    /**
     * Session cookie shared with the page and the WebView cookie store; onCookieReceived fills it
     * only while it is still empty.
     */
    public static String cookie = "";
    // --on create--

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A notification tap launches this activity with action onNotificationClicked in its
        // extras; that only sets a flag, which SplashAnimationListener later clears.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String action = extras.getString("action");
            if ("onNotificationClicked".equals(action)) {
                launchedFromNotification = true;
            }
        }

        wifiHelper = new WifiHelper(this);

        String storePathRoot = getApplicationContext().getFilesDir().getAbsolutePath();

        // An image at this path, if present, replaces the layout's default background shown until
        // the page loads.
        String animPath = storePathRoot + "/launch_anim.png";
        Bitmap backImageBitmap = null;

        // A missing or unreadable file only logs the error, and the layout's own image stays in
        // place.
        try {
            if (StreamUtils.fileExists(animPath)) {
                backImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(new File(animPath)));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View whole = inflater.inflate(R.layout.main, null);

        backImage = whole.findViewById(R.id.ivBack);

        if (backImageBitmap != null) {
            // FIT_XY stretches the stored image to fill the view regardless of its aspect ratio.
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
            backImage.setImageBitmap(backImageBitmap);
        }
        setContentView(whole);

        //initialize some status
        pageLoaded = false;
        // Resetting the static flag lets onResume start a fresh version check for this instance.
        updateStarted = false;

        // WebProgressClient starts this fade when the page first reaches 100 percent, and its end
        // hides backImage.
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.launch);
        fadeAnimation.setAnimationListener(new SplashAnimationListener(this));

        bleScanner = new BleScanner();

        // The checker reports back through this activity's UpdateListener methods, which set up
        // and load the WebView.
        updateChecker = new UpdateInfo(this, versionUrl);
        updateChecker.setListener(this);


        webView = findViewById(R.id.wv0);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSaveFormData(false);
        ws.setSavePassword(false);
        ws.setSupportZoom(false);
        ws.setDomStorageEnabled(true);
        webView.setDrawingCacheEnabled(true);

        // App cache and web database share the app's cache directory; below KitKat the database
        // path is moved to the app's databases folder instead.
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setDatabasePath(appCacheDir);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath("/data/data/"
                    + webView.getContext().getPackageName() + "/databases/");
        }

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        // File access stays allowed for the local index page, but pages loaded from file URLs may
        // not read other files or other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // The web bundle unpacks under the files directory, and the presence of its index page
        // marks that unpacking already happened.
        indexPath = storePathRoot + "/h5/views/index.html";
        String pkgPath = storePathRoot + "/h5.zip";

        // Runs only when the index page is absent: copies the h5.zip asset to the files directory,
        // unzips it, records appVersion, then deletes the zip.
        if (!StreamUtils.fileExists(indexPath)) {
            AssetManager am = getAssets();
            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = am.open("h5.zip");
                os = new FileOutputStream(pkgPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            StreamUtils.copyStream(is, os);
            try {
                // The version is saved only if unzipping succeeds; any exception skips both the
                // version save and the zip deletion.
                StreamUtils.unzip(pkgPath, storePathRoot);
                updateChecker.saveVersion(appVersion);
                File zipFile = new File(pkgPath);
                fileUtils.deleteFile(zipFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any Bluetooth scan started from the page, so results no longer arrive after the
        // activity is gone.
        bleScanner.stopScan();
        webView = null;
    }

    @Override
    public void onCookieReceived(String cookie) {
        // Only the first non-empty cookie is kept; later values are ignored.
        if (MainAct.cookie.length() == 0) {
            MainAct.cookie = cookie;
        }
    }

    @Override
    public void onCheckStart() {
        // Both the start and the finish of the version check call initWebView, so the page may be
        // set up and loaded twice.
        initWebView();
    }

    @Override
    public void onCheckFailed() {
        // A failed check reloads whatever the WebView currently shows.
        webView.reload();
    }

    /**
     * Installs the Android bridge and progress client, replaces every stored cookie with the saved
     * session cookie for baseUrl, syncs the store, then loads the local index page.
     */
    private void initWebView() {
        webView.addJavascriptInterface(new JSObject(this), "Android");
        webView.setWebChromeClient(new WebProgressClient(this));
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.setCookie(baseUrl, cookie);
        CookieSyncManager.getInstance().sync();
        webView.loadUrl("file:///" + indexPath);
    }

    @Override
    public void onCheckFinished() {
        initWebView();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Null is returned unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b becomes a\'b and a line break becomes the two
        // characters backslash and n.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 20 is the QR scan that MainHandler starts for message 11; the scanned text
        // is passed to the page's localSetQRCodeParserResult.
        if (resultCode == RESULT_OK) {
            if (requestCode == 20) {
                if (data != null) {
                    Bundle bnd = data.getExtras();
                    String res = bnd.getString("result");
                    this.webView.loadUrl("javascript:localSetQRCodeParserResult('" + escapeJs(res) + "')");
                }
            }
        }

    }

    @Override
    public void onScanResult(byte[] packet) {

        // Packets shorter than 10 bytes are dropped before any fixed index is read.
        if (packet.length < 10) return;

        // Only packets with 0x02 and 0x01 in bytes 0 and 1 and 0xff in byte 4 are accepted.
        if ((packet[0] != 0x02) ||
                (packet[1] != 0x01) ||
                (packet[4] != (byte) 0xff)) return;

        // Byte 3 gives a length counted from byte 4, so the packet must hold at least that many
        // bytes after byte 3.
        byte subPacketLen = packet[3];
        if (packet.length < subPacketLen + 4) return;

        String macPack = "";
        // Hex-encodes subPacketLen - 1 bytes starting at byte 5; for example a length of 7 encodes
        // bytes 5 to 10 into a 12-character string.
        for (int i = 0; i < subPacketLen - 1; i++) {
            // Masking with 0xff keeps negative bytes from giving sign-extended hex such as
            // ffffff80, and single digits are zero-padded, so 0x0a becomes 0a.
            String str = Integer.toHexString(packet[i + 5] & 0xff);
            if (str.length() == 1) {
                str = "0" + str;
            }
            macPack = macPack + str;
        }

        this.webView.loadUrl("javascript:localLeDeviceScan('" + macPack + "')");

        Log.d("blePack--", macPack);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first walks the page history; only when there is none does the two-press exit
        // apply.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                long time = System.currentTimeMillis();

                // A press 2000 ms or more after the last hinted press shows the hint again and
                // restarts the window, while a quicker press finishes; presses at 10000 and 11500
                // ms exit, at 10000 and 12500 ms they only hint twice.
                if ((time - lastBackPressTime) >= backPressInterval) {
                    Toast.makeText(this, "Press again to exit.",
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = time;
                } else {
                    finish();
                }
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
        // The back key is always consumed here, so default back handling never runs.
        return true;
    }

    @Override
    protected void onPause() {
        // The page is notified before the activity finishes pausing.
        webView.loadUrl("javascript:localEnterBackground()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.loadUrl("javascript:localEnterForeground()");

        // The check runs on its own thread; its listener callbacks then set up and load the page.
        if (!MainAct.updateStarted) {
            MainAct.updateStarted = true;
            VersionChecker checker = new VersionChecker(this.updateChecker);
            new Thread(checker).start();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the QR scanner.
        StreamUtils.showNetworkDialog(this);
    }

    /*
     * Bridge exposed to the web page as "Android"
     */
    public static class JSObject {
        private MainAct activity;

        public JSObject(MainAct activity) {
            this.activity = activity;
        }

        /**
         * Bridge methods are not called on the UI thread, so those that start the camera screen or
         * Bluetooth post a message to uiHandler instead; code 11 opens the QR scanner.
         */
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
            // Code 12 makes MainHandler initialise the scanner with this activity as listener and
            // start it, so results arrive at onScanResult.
            msg.what = 12;
            activity.uiHandler.sendMessage(msg);
            System.out.println("开启蓝牙扫描");

        }

        @JavascriptInterface
        public void cancelBleScanDevice() {

            Message msg = new Message();
            // Code 13 stops the Bluetooth scan on the UI thread.
            msg.what = 13;
            activity.uiHandler.sendMessage(msg);
            System.out.println("停止蓝牙扫描");

        }

        @JavascriptInterface
        public String getCookie() {

            // Returns the shared static cookie, which is still empty until onCookieReceived has
            // stored one.
            return MainAct.cookie;
        }

        @JavascriptInterface
        public int is5G() {

            // Reports the band as 1 or 0 rather than a boolean for the page.
            return activity.wifiHelper.is5GHz() ? 1 : 0;
        }

        @JavascriptInterface
        public String getconnectedssid() {

            // The helper returns null when Wi-Fi is not connected, which is mapped to an empty
            // string for the page.
            String ssid = activity.wifiHelper.getConnectedSsid();//得到连接的SSID
            if (ssid == null) {
                ssid = "";
            }
            return ssid;

        }

        @JavascriptInterface
        public void startsmartconfig(String ssid, String pwd, int is_multicast) {

            // The BSSID comes from the phone's current connection rather than from the page, and
            // the integer flag becomes YES or NO because the task takes only strings.
            String bssid = activity.wifiHelper.getBssid();
            String multicast = null;
            if (is_multicast == 0) {
                multicast = "NO";
            } else {
                multicast = "YES";
            }
            Log.d(activity.logTag, "mBtnConfirm is clicked, mEdtApSsid = " + ssid);
            activity.smartConfigTask = new SmartConfigTask(activity);
            // Arguments are read by position in SmartConfigTask.doInBackground: SSID, BSSID,
            // password, multicast flag.
            activity.smartConfigTask.execute(ssid, bssid, pwd, multicast, "1");

        }

        @JavascriptInterface
        public void cancelsmartconfig() {

            // Does nothing if no configuration has been started.
            if (activity.smartConfigTask != null) {
                activity.smartConfigTask.cancel();
            }
        }


        @JavascriptInterface
        public void exitApp() {

            activity.finish();
        }


    }
}
