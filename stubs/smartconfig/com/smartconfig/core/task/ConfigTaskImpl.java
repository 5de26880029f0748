/*
 * Stand-in for the SmartConfig library, which no registry serves (see README.md).
 * It sends the Wi-Fi credentials in one UDP datagram, the UTF-8 lines "ssid\nbssid\npassword\nmode"
 * (mode "multicast" or "broadcast"), to the charger at the settings smartconfig.host and
 * smartconfig.port (system properties; default 127.0.0.1:18266), again every half second for up
 * to 30 seconds. Each charger answers the sender with a datagram holding its device id.
 */
package com.smartconfig.core.task;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ConfigTaskImpl implements ConfigTask {
    private static final long TIMEOUT_MS = 30000;
    private static final int RESEND_MS = 500;

    private final byte[] credentials;
    private ConfigListener listener;
    private DatagramSocket socket;
    private volatile boolean interrupted = false;

    public ConfigTaskImpl(String ssid, String bssid, String password, boolean multicast, Context context) {
        String text = ssid + "\n" + (bssid == null ? "" : bssid) + "\n" + password + "\n"
                + (multicast ? "multicast" : "broadcast");
        credentials = text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void setConfigListener(ConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void interrupt() {
        interrupted = true;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public List<ConfigResult> executeForResults(int expectedCount) {
        List<ConfigResult> results = new ArrayList<ConfigResult>();
        List<String> deviceIds = new ArrayList<String>();
        InetSocketAddress charger = new InetSocketAddress(System.getProperty("smartconfig.host", "127.0.0.1"),
                Integer.getInteger("smartconfig.port", 18266));
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            synchronized (this) {
                socket = datagramSocket;
            }
            datagramSocket.setSoTimeout(RESEND_MS);
            byte[] buffer = new byte[256];
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (!interrupted && results.size() < expectedCount && System.currentTimeMillis() < end) {
                datagramSocket.send(new DatagramPacket(credentials, credentials.length, charger));
                try {
                    DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                    datagramSocket.receive(answer);
                    String deviceId = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).trim();
                    if (deviceId.length() > 0 && !deviceIds.contains(deviceId)) {
                        deviceIds.add(deviceId);
                        ConfigResult result = new ConfigResult(true, deviceId);
                        results.add(result);
                        if (listener != null && !interrupted) {
                            listener.onResultAdded(result);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // no answer yet: send again
                }
            }
        } catch (IOException e) {
            // the socket was closed by interrupt(), or the network is down
        }
        if (results.isEmpty()) {
            results.add(new ConfigResult(false, null));
        }
        return results;
    }
}
