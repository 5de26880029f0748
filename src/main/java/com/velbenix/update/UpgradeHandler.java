/*
 * Turns numeric messages into UpdateInfo callbacks on the handler's thread: 0 starts a check, 1
 * starts a check and shows the upgrade dialog with the "desc" bundle string, 2 finishes the check,
 * and 4 finishes it and shows an "Upgrade failure" toast.
 */
package com.velbenix.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class UpgradeHandler extends Handler {

	private UpdateInfo manager;
	UpgradeHandler(UpdateInfo manager){
		this.manager = manager;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Any other what value, including 3, is ignored.
		switch(msg.what){
			case 0:
				if (manager.listener != null)
					manager.listener.onCheckStart();
				break;
			case 1:
				String desc = "";
				if (manager.listener != null)
					manager.listener.onCheckStart();
				desc = msg.getData().getString("desc");
				manager.showUpgradeDialog(desc);
				break;
			case 2:
				if (manager.listener != null)
					manager.listener.onCheckFinished();
				break;
			case 4:
				if (manager.listener != null)
					manager.listener.onCheckFinished();
				Toast.makeText(manager.context, "Upgrade failure", Toast.LENGTH_LONG).show();
				break;
		}
	}
}
