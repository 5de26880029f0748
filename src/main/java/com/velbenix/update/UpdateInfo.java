/*
 * Coordinates the h5 bundle update. UpgradeHandler calls showUpgradeDialog, whose positive button
 * downloads h5.zip into the files directory. update() then clears the old h5 directory and unzips
 * that archive. The installed version is kept under "versionnum" in SharedPreferences named after
 * the app's label, and onDownloadComplete() stores newVersion and notifies the listener.
 */
package com.velbenix.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.File;

public final class UpdateInfo implements Updatable,
		DownloadListener {
	/**
	 * Fields without an access modifier are read directly by the listener and handler classes in
	 * this package.
	 */
	final String tag = getClass().getName();
	Context context;
	private String appName = "";
	UpdateListener listener = null;
	private StreamUtils fileUtils = new StreamUtils();
	//处理h5更新消息，显示升级弹出框
	Handler handler = new UpgradeHandler(this);
	String url;
	String downloadUrl;
	String newVersion;

	public UpdateInfo(Context context, String url) {

		this.context = context;
		this.url = url;
		PackageManager pckMan = this.context.getPackageManager();
		// The app label names the SharedPreferences file, so both version methods use the same
		// store.
		appName = this.context.getApplicationInfo().loadLabel(pckMan)
				.toString();
	}

	/**
	 * 功能：读取已保存的版本号
	 *************************************************************************************************/
	public final String getSavedVersion() {
		SharedPreferences sp = context.getSharedPreferences(appName,
				Context.MODE_PRIVATE);
		// Returns "1.0" when no version has been saved yet.
		String version = sp.getString("versionnum", "1.0");
		return version;
	}

	/**
	 * 功能：设置更新回调
	 *************************************************************************************************/
	public final void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	public final void saveVersion(String version) {
		SharedPreferences sp = context.getSharedPreferences(appName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("versionnum", version);
		// commit() writes synchronously, so a following getSavedVersion() sees the new value.
		editor.commit();
	}

	/**
	 * 功能：启动更新，先删除旧的h5目录
	 *************************************************************************************************/
	@Override
	public final void update() {

		// The old h5 directory is removed before extracting, so no stale files sit beside the
		// extracted new ones.
		String h5 = context.getFilesDir().getAbsolutePath() + "/h5";
		File delh5 = new File(h5);
		fileUtils.deleteFile(delh5);

		String path = context.getFilesDir().getAbsolutePath();
		String zipPath = path + "/h5.zip";   //需要存放的路径

        // Passes the files directory, not the h5 directory, as the target along with the h5.zip
        // path.
        new UnzipTask(zipPath, path, context, this, true).execute();
	}

	/**
	 * 功能：弹出升级窗口
	 *
	 * @param desc 描述信息
	 *************************************************************************************************/
	protected final void showUpgradeDialog(final String desc) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("Upgrade");
		adb.setMessage(desc);

		adb.setPositiveButton("Upgrade Now",
				new StartUpgradeListener(
						this));
		adb.setNegativeButton("Upgrade later",
				new LaterClickListener(
						this));

		adb.create().show();
	}

	/**
	 * 功能：下载完立即保存版本到SharedPreferences中
	 *************************************************************************************************/
	@Override
	public final void onDownloadComplete() {
		// newVersion is saved as it stands, so it must be set before the download completes.
		saveVersion(newVersion);
		if (listener != null)
			listener.onCheckFinished();
	}
}
