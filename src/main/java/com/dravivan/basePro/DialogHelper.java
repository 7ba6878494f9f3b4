/*
 * Builds dialogs on one shared custom layout, plus toasts, item menus and dp/sp conversions.
 * showAlertConfirmTip reuses showAlertTip and then hides its cancel button. Every method takes its
 * Context per call, and the only state kept is the progress dialog. showProgress closes any
 * earlier one first, so progressDialog never loses track of an open dialog.
 */
package com.dravivan.basePro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.baseui.R;

/**
 * Dialogs, tips and unit conversions shared by BaseActivity and BaseFragment. It keeps the one
 * progress dialog that is open, so dismissProgress closes it.
 */
public class DialogHelper {

    /**
     * Null when no progress dialog is tracked. showProgress sets it, and dismissProgress clears it
     * even when the dismiss throws.
     */
    private ProgressDialog progressDialog;

    /**
     * Message with a sure and a cancel button. Either button closes the dialog, then calls its
     * listener, which may be null.
     */
    public Dialog showAlertTip(Context context, String tipMsg, final DialogListener confirmListener,
                               final DialogListener cancelListener, boolean cancelAble) {
        final Dialog dialog = new Dialog(context, R.style.normal_dialog);
        dialog.setContentView(R.layout.dialog_common);
        // The title view is hidden, so only the message text shows.
        dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(tipMsg);
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener always sees it
                // dismissed.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onDialogClick(v);
                }
            }
        });
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the sure button: dismiss first, then the optional listener.
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onDialogClick(v);
                }
            }
        });
        // With false, the back key no longer closes the dialog; only the two buttons do.
        dialog.setCancelable(cancelAble);
        dialog.show();
        return dialog;
    }

    /**
     * Message with the sure button only.
     */
    public Dialog showAlertConfirmTip(Context context, String tipMsg, DialogListener confirmListener) {
        return showAlertConfirmTip(context, tipMsg, confirmListener, true);
    }

    public Dialog showAlertConfirmTip(Context context, String tipMsg, DialogListener confirmListener,
                                      boolean cancelAble) {
        // The cancel listener is null and its button is hidden, so sure is the only button left.
        Dialog dialog = showAlertTip(context, tipMsg, confirmListener, null, cancelAble);
        dialog.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
        return dialog;
    }

    public void showProgress(Context context, String message) {
        showProgress(context, message, null);
    }

    /**
     * A listener makes the progress dialog cancelable with the back key.
     */
    public void showProgress(Context context, String message, DialogInterface.OnCancelListener listener) {
        // Without this, a second call would overwrite the field and leave the older dialog open
        // with no way to dismiss it.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // With no listener the back key cannot cancel it, so it stays until dismissProgress is
        // called.
        progressDialog.setCancelable(listener != null);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window is already gone with its activity.
            }
        }
        // Cleared in every case, so a later showProgress starts fresh.
        progressDialog = null;
    }

    public int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 11 dp at density 1.5 gives 16.5 +
        // 0.5 = 17.0, so 17 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int sp2px(Context context, int sp) {
        // Same rounding, but scaledDensity also carries the user's font scale.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showMemu(Context context, String[] items, DialogInterface.OnClickListener itemClick) {
        // Tapping an item calls itemClick with its index, and the builder's list closes the
        // dialog.
        new AlertDialog.Builder(context).setItems(items, itemClick).show();
    }

    public void showMemu(Context context, int itemIds, DialogInterface.OnClickListener itemClick) {
        // itemIds is an array resource holding the item texts.
        new AlertDialog.Builder(context).setItems(itemIds, itemClick).show();
    }
}
