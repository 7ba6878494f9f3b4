/*
 * Callback for a dialog button click; it receives the clicked View.
 */
package com.dravivan.basePro;

import android.view.View;

public interface DialogListener {
	public void onDialogClick(View view);
}
