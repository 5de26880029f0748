/*
 * Dialog button handler that stores the UpdateInfo it is given but does nothing on click.
 */
package com.velbenix.update;

import android.content.DialogInterface;

final class LaterClickListener implements DialogInterface.OnClickListener {
	private UpdateInfo manager;
	LaterClickListener(UpdateInfo manager){
		this.manager = manager;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}

}
