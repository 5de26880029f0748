/*
 * Asks a server for the latest version and reports the result to updateInfo.handler as a Message.
 * It sends what 1 with desc and url when the server version differs from the saved one, 0 when the
 * two match, and 2 when any exception is thrown. Any Set-Cookie header is passed to the listener
 * before the status code is checked.
 */
package com.velbenix.update;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class VersionChecker implements Runnable {
	private UpdateInfo updateInfo;
	
	public VersionChecker(UpdateInfo info) {
		this.updateInfo = info;
	}

	@Override
	public final void run() {

		Message message;
		HttpURLConnection conn = null;
		
		try {
			String content;
			String localVersion = updateInfo.getSavedVersion();	
			// newVersion starts at the saved version, so a reply that gives no vnumber (a non-200
			// status or a non-zero errcode) compares equal below and sends what 0.
			updateInfo.newVersion = localVersion;
			
			URL url = new URL(updateInfo.url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			
			String cookie = conn.getHeaderField("Set-Cookie");
			// The cookie is forwarded whatever the status code is, but only when it is longer than
			// one character and a listener is set.
			if (cookie != null && cookie.length() > 1 && updateInfo.listener != null) {
				updateInfo.listener.onCookieReceived(cookie);
			}
			
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				byte[] bytes = StreamUtils.readBytes(is);
				String json = new String(bytes);
				
				JSONObject roots = new JSONObject(json);
				// A body that is not JSON, or one that lacks errcode, data or a field read from
				// data, throws a JSONException into the catch, which sends what 2.
				int errcode = roots.getInt("errcode");
				
				if (errcode != 0) {
					content = "New version available. Press \"Upgrade\" to get " +
							"new version.";
				}
				else {
					JSONObject data = roots.getJSONObject("data");
					if (data != null) {
						updateInfo.newVersion = data.getString("vnumber");
						
						String verdesc = data.getString("verdesc");
						if (verdesc.length() > 0) {
							content = verdesc;							
						}
						else {
							content = "New version available. Press \"Upgrade\" to get " +
									"new version.";
						}
						updateInfo.downloadUrl = data.getString("url");
					}
					else {
						content = "New version available. Press \"Upgrade\" to get " +
								"new version.";
					}
				}
			}
			else {
				content = "New version available. Press \"Upgrade\" to get " +
						"new version.";
			}
				
			// The versions are compared for equality, not order, so a saved "1.2" and a server
			// "1.10" differ and what 1 is sent.
			if (localVersion.compareTo(updateInfo.newVersion) != 0) {
				Log.i(updateInfo.tag, "服务器上有新版本");
				
				// 通知用户新版本
				message = new Message();
				message.what = 1;
				
				Bundle desc = new Bundle();
				desc.putString("desc", content);
				desc.putString("url", updateInfo.downloadUrl);
				
				message.setData(desc);
				updateInfo.handler.sendMessage(message);
			}
			else {
				Log.i(updateInfo.tag, "版本号不相同 ");
				
				// 通知用户版本已经最新
				message = new Message();
				message.what = 0;
				updateInfo.handler.sendMessage(message);
			}
		}
		catch (Exception e) {
			message = new Message();
			message.what = 2;
			updateInfo.handler.sendMessage(message);
			e.printStackTrace();
		}
		finally {
			// The connection is closed on every path, including after the error message has been
			// sent.
			if (conn != null)
				conn.disconnect();
		}
	}

}
