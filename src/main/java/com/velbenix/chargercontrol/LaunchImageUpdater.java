/*
 * Checks a server for a newer launch image and, when one exists, downloads it and records its
 * version. run() performs a blocking HTTP request, so it belongs on a background thread. It
 * compares the saved version with the server's and posts code 1, which makes the handler call
 * startDownload() on the constructing thread. The download task reports back through
 * onDownloadComplete(), which swaps the file in and saves the version.
 */
package com.velbenix.chargercontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbenix.update.DownloadListener;
import com.velbenix.update.ImageDownloadTask;
import com.velbenix.update.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 更新启动画面类对象
 */
public final class LaunchImageUpdater implements DownloadListener, Runnable 
{
	private Context context = null;
	private String requestUrl = "";
	private String saveDir = "";
	private String imageUrl = "";
	private String tempFilePath = "/lanchimg_downing.png";
	private StreamUtils fileHelper = new StreamUtils();
	
	private static String imageVersion = "0";
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this updater, so
	 * that thread needs a Looper, and startDownload() later runs on it.
	 */
	private Handler handler = new LaunchImageHandler(this);
	
	/**
	 * 构造函数
	 * @param context	 当前activity的Context
	 * @param requestUrl 请求地址
	 * @param saveDir 	 更新文件保存的目录
	 */
	public LaunchImageUpdater(Context context, String requestUrl, String saveDir)
	{
		this.context = context;
		this.requestUrl = requestUrl;
		this.saveDir = saveDir;
		// The download writes to this temporary name inside saveDir, so the current image stays in
		// place until onDownloadComplete() renames the new file over it.
		this.tempFilePath = saveDir + "/lanchimg_downing.png";
	}

	/**
	 * 开始下载图片
	 */
	public void startDownload()
	{
		ImageDownloadTask task = new ImageDownloadTask(imageUrl, tempFilePath, null, this);
		task.setListener(this);
		task.execute();
	}
	
	
	///////////////////////////// 下载结束接口 ////////////////////////////
	@Override
	public void onDownloadComplete()
	{
		// 删除旧的文件
		String path = this.saveDir + "/launch_anim.png";
		File file = new File(path);
		// The old image is removed first so that the rename below can take its name.
		this.fileHelper.deleteFile(file);
		
		// 重命名下载完成的文件
		File tmpFile = new File(this.tempFilePath);
		tmpFile.renameTo(file);
		
		// 将版本号进行保存
		SharedPreferences prefs = this.context.getSharedPreferences("chaseball", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        // Stores the server version that run() read, so the next check compares against it.
        editor.putString("lanchimgversion", this.imageVersion);
        editor.commit();
	}

	///////////////////////////// 检查并更新启动图片 ////////////////////////////
	@Override
	public void run() 
	{
		HttpURLConnection conn = null;
		try
		{
			SharedPreferences prefs = this.context.getSharedPreferences("chaseball", Context.MODE_PRIVATE);
			String savedVersion = prefs.getString("lanchimgversion", "1");
			// imageVersion starts equal to the saved version, so a failed request or a non-zero
			// errcode leaves the two equal and no download follows. For example, saved 3 and
			// server 5 triggers a download.
			this.imageVersion = savedVersion;
			
			URL url = new URL(this.requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000); // 设置连接超时时间
			conn.setRequestMethod("GET"); // 设置请求方式
			
			int code = conn.getResponseCode();
			String cookieVal = conn.getHeaderField("Set-Cookie");
			// A Set-Cookie value longer than one character is kept in the shared static
			// MainAct.cookie, whatever the response code.
			if(cookieVal != null && cookieVal.length() > 1)
				MainAct.cookie = cookieVal;
			if(code == HttpURLConnection.HTTP_OK)
			{
				InputStream inputStream = conn.getInputStream();
				byte[] bytes = readStream(inputStream);
				
				// Decodes the bytes with the platform default charset.
				String json = new String(bytes);
				JSONObject jsonObj = new JSONObject(json);
				int errCode = jsonObj.getInt("errcode");
				
				if(errCode == 0){
					JSONObject data = jsonObj.getJSONObject("data");
					if(data != null){
						imageVersion = data.getString("versionno");
						imageUrl = data.getString("url");
					}
				}
			}
			
			// Versions compare as numbers; only a server version above the saved one requests a
			// download.
			if(Long.parseLong(savedVersion) < Long.parseLong(imageVersion))
			{
				Message msg = new Message();
				msg.what = 1;
				Bundle data = new Bundle();
				data.putString("url", this.imageUrl);
				msg.setData(data);
				this.handler.sendMessage(msg);
			}
		}
		catch(Exception ex)
		{
			// Any failure, including a non-numeric version in parseLong, posts code 2, which the
			// handler does not act on.
			Message msg = new Message();
			msg.what = 2;
			this.handler.sendMessage(msg);
			ex.printStackTrace();
		}
		finally
		{
			if(conn != null)
				conn.disconnect();
		}
	}
	
	/*
	 * 读取输入流的全部字节并关闭该流
	 * */
	private static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// read may return fewer than 1024 bytes, so each pass copies only len bytes.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
}
