/*
 * Dialog button handler with an empty body, so a click does nothing beyond the dialog's own
 * dismissal.
 */
package com.velbenix.update;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}

}
