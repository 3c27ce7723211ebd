/*
 * Wraps the platform AlertDialog builder for a single list dialog. The list position of the chosen
 * item goes straight to the caller's OnAlertSelectId, and the dialog is already showing when it is
 * returned.
 */
package com.norromex.libview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norromex.utility.R;

public class MMAlert {
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Shows the items as a list with a cancel button that only closes; choosing item i calls
	 * onClick(i). exp is unused: every caller passes null.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exp,
			final OnAlertSelectId alertDo) {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the zero-based position of the chosen entry in items.
						alertDo.onClick(which);
					}
				})
				.setNegativeButton(R.string.app_cancel, null)
				.show();
	}
}
