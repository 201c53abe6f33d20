/*
 * Closes the dialog whenever any of its buttons is clicked.
 */
package com.renrolio.android.Lookoo.modules.users;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	 @Override
	 public void onClick(DialogInterface dialog, int which) {
		 // The button index is ignored, so every button behaves alike.
		 dialog.dismiss();
	 }
}
