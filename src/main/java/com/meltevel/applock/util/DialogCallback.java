/*
 * Callback interface that receives the dialog that was dismissed.
 */
package com.meltevel.applock.util;

import android.app.Dialog;

public interface DialogCallback {
	void onDialogDismissed(Dialog dialog);
}
