/*
 * Relays messages to the owning updater on this handler's thread: code 1 starts the image
 * download, and any other code is ignored.
 */
package com.velbenix.chargercontrol;

import android.os.Handler;
import android.os.Message;

final class LaunchImageHandler extends Handler 
{
	private LaunchImageUpdater owner = null;
	
	LaunchImageHandler(LaunchImageUpdater owner) 
	{
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch(msg.what)
		{
			case 1: this.owner.startDownload();
			break;
		}
	}
}
