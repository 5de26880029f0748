/*
 * Dialog button handler that opens the system wireless settings screen.
 */
package com.velbenix.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {
	private Context context;
	WirelessSettingsListener(Context context){
		this.context = context;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// The flag is needed because the activity is started from the application context rather
		// than from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

}
