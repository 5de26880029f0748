package com.velbenix.chargercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class WifiTest extends JobTest {

    private static MainAct.JSObject bridge(MainAct main) {
        return (MainAct.JSObject) shadowOf(main.webView).getJavascriptInterface("Android");
    }

    /** The charger: a UDP socket of the test's on loopback, where the SmartConfig setting points. */
    private static DatagramSocket charger() throws Exception {
        DatagramSocket charger = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        charger.setSoTimeout(5000);
        System.setProperty("smartconfig.port", String.valueOf(charger.getLocalPort()));
        return charger;
    }

    private static String receive(DatagramSocket charger, DatagramPacket packet) throws Exception {
        charger.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    public void smartConfigBringsCredentialsToTheChargerAndItsAnswerToThePage() throws Exception {
        MainAct main = startMain();
        try (DatagramSocket charger = charger()) {
            bridge(main).startsmartconfig("HomeNet", "s3cret", 0);
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            String[] lines = receive(charger, packet).split("\n");
            assertEquals("HomeNet", lines[0]);
            assertEquals("s3cret", lines[2]);

            byte[] id = "CHG-0042".getBytes(StandardCharsets.UTF_8);
            charger.send(new DatagramPacket(id, id.length, packet.getSocketAddress()));
            idleUntil(() -> main.smartConfigTask.getStatus() == AsyncTask.Status.FINISHED);
            assertEquals("javascript:localSmartConfigSucc('CHG-0042')", lastUrl(main));
        }
    }

    @Test
    public void cancelEndsAWaitingSmartConfigWithoutCallingThePage() throws Exception {
        MainAct main = startMain();
        try (DatagramSocket charger = charger()) {
            bridge(main).startsmartconfig("HomeNet", "s3cret", 1);
            receive(charger, new DatagramPacket(new byte[256], 256));

            bridge(main).cancelsmartconfig();
            idleUntil(() -> main.smartConfigTask.getStatus() == AsyncTask.Status.FINISHED);
            assertTrue(lastUrl(main).endsWith("/h5/views/index.html"));
        }
    }

    @Test
    public void wifiQueriesAnswerFromTheConnectedNetwork() throws Exception {
        MainAct main = startMain();
        WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertEquals("HomeNet", bridge(main).getconnectedssid());
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "", -50, 5180)));
        assertEquals(1, bridge(main).is5G());
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "", -50, 2437)));
        assertEquals(0, bridge(main).is5G());
        assertNotEquals("", MainAct.cookie);
        assertEquals(MainAct.cookie, bridge(main).getCookie());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("", bridge(main).getconnectedssid());
    }
}
