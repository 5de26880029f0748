/*
 * On click, logs the download URL and starts a DownloadTask that saves the file at
 * manager.downloadUrl as h5.zip in the app's internal files directory.
 */
package com.velbenix.update;

import android.content.DialogInterface;
import android.util.Log;

final class StartUpgradeListener implements DialogInterface.OnClickListener {

	private UpdateInfo manager;
	StartUpgradeListener(UpdateInfo manager){
		this.manager = manager;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.i(manager.tag, "下载新版本,更新");
				Log.i(manager.tag, manager.downloadUrl);

		        String path = manager.context.getFilesDir().getAbsolutePath();
				// This is the same path that UpdateInfo.update() later unzips.
				String zipPath=path +"/h5.zip";   //需要存放的路径
		        new DownloadTask(manager.downloadUrl, zipPath, manager.context, manager).execute();
	}

}
