/*
 * Builds every dialog in the normal_dialog style and returns it already showing. The button
 * dialogs come from createButtonDialog, which fills the dialog_common layout and gives the sure
 * and cancel buttons one shared click handler; each show method then hides or reveals views before
 * show(). Menus are built by showMenu as a column of inflated rows placed at the bottom of the
 * window. In both kinds the shared handler closes the dialog first and then forwards the clicked
 * view to the caller's listener.
 */
package com.lanmenix.util;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.baseui.R;

/**
 * Message, input and menu dialogs. Button clicks reach the caller's View.OnClickListener with the
 * button's id: R.id.dialog_sure_btn, R.id.dialog_cancel_btn, or R.id.item1, item2... for the menu
 * rows in order. The dialog is closed before the listener runs.
 */
public class DialogUtil {

    /**
     * Only the first five rows get ids from this table; a sixth or later row keeps the id it has
     * from the menu_item layout, so a listener that switches on the id cannot tell those rows
     * apart.
     */
    private static final int[] ITEM_IDS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5};

    /**
     * What a dialog shows: a title and a message, or the rows of a menu, and who hears the clicks.
     */
    public static class DialogParams {
        String title;
        String content;
        /**
         * items is set only by the two menu constructors, and title and content only by the other
         * two.
         */
        String[] items;
        View.OnClickListener listener;
        DialogInterface.OnDismissListener dismissListener;

        public DialogParams(String title, String content, View.OnClickListener listener) {
            // Passing null here means setOnDismissListener later receives null, so no dismiss
            // callback is set.
            this(title, content, listener, null);
        }

        public DialogParams(String title, String content, View.OnClickListener listener,
                            DialogInterface.OnDismissListener dismissListener) {
            this.title = title;
            this.content = content;
            this.listener = listener;
            this.dismissListener = dismissListener;
        }

        public DialogParams(View.OnClickListener listener, String... items) {
            this.listener = listener;
            this.items = items;
        }

        public DialogParams(View.OnClickListener listener, DialogInterface.OnDismissListener dismissListener,
                            String... items) {
            // Delegates first so listener and items are set in one place, then adds the dismiss
            // listener.
            this(listener, items);
            this.dismissListener = dismissListener;
        }
    }

    public static Dialog showOneButtonDialog(Context context, DialogParams params) {
        return showOneButtonDialog(context, params, true);
    }

    public static Dialog showOneButtonDialog(Context context, DialogParams params, boolean cancelable) {
        Dialog dialog = createButtonDialog(context, params, cancelable);
        // Only the cancel button is hidden; the sure button still goes through the shared click
        // handler.
        dialog.findViewById(R.id.dialog_cancel_btn).setVisibility(View.GONE);
        dialog.show();
        return dialog;
    }

    public static Dialog showTwoButtonDialog(Context context, DialogParams params) {
        Dialog dialog = createButtonDialog(context, params, true);
        dialog.show();
        return dialog;
    }

    /**
     * The content is the starting text of the input, limited to maxLen characters. A click on the
     * sure button carries the entered text as the button's tag.
     */
    public static Dialog showInputDialog(Context context, DialogParams params, boolean cancelable, int maxLen) {
        Dialog dialog = createButtonDialog(context, params, cancelable);
        // createButtonDialog has already put params.content into this view; it is hidden because
        // the same text is shown in the input instead.
        dialog.findViewById(R.id.dialog_content).setVisibility(View.GONE);
        final EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
        input.setVisibility(View.VISIBLE);
        // This replaces any filters from the layout; because TextView applies filters in setText,
        // a starting text longer than maxLen is cut to maxLen on the next line.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        input.setText(params.content);
        // Puts the cursor after the starting text.
        input.setSelection(input.getText().length());
        dialog.show();
        return dialog;
    }

    public static Dialog showMenuDialog(Context context, DialogParams params, boolean cancelable) {
        return showMenu(context, params.listener, params.dismissListener, cancelable, params.items);
    }

    public static Dialog showMenuDialog(Context context, View.OnClickListener listener, boolean cancelable,
                                        String... items) {
        return showMenu(context, listener, null, cancelable, items);
    }

    public static Dialog showMenuDialog(Context context, View.OnClickListener listener, String... items) {
        return showMenu(context, listener, null, true, items);
    }

    /**
     * One "copy" row that puts the text on the clipboard.
     */
    public static Dialog showCopyDialog(final Context context, final CharSequence text, boolean cancelable) {
        return showMenu(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is null; only the text matters to the paste.
                cm.setPrimaryClip(ClipData.newPlainText(null, text));
                Toast.makeText(context, R.string.copy_done, Toast.LENGTH_SHORT).show();
            }
        }, null, cancelable, context.getString(R.string.copy));
    }

    public static void dismiss(Dialog dialog) {
        // Does nothing for null or for a dialog that is not showing, so callers may call it
        // whatever state the dialog is in.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static Dialog createButtonDialog(Context context, final DialogParams params, boolean cancelable) {
        final Dialog dialog = new Dialog(context, R.style.normal_dialog);
        dialog.setContentView(R.layout.dialog_common);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        if (TextUtils.isEmpty(params.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(params.title);
        }
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(params.content);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is visible only in dialogs from showInputDialog, so only they set a
                // tag, and they set it on whichever button was clicked, sure or cancel.
                EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
                if (input.getVisibility() == View.VISIBLE) {
                    v.setTag(input.getText().toString());
                }
                // Closing before the caller's listener runs lets that listener open another dialog
                // without this one still on screen.
                dialog.dismiss();
                if (params.listener != null) {
                    params.listener.onClick(v);
                }
            }
        };
        dialog.findViewById(R.id.dialog_sure_btn).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_cancel_btn).setOnClickListener(click);
        // This listener hears every close: a button click, the back key, or a call to dismiss.
        dialog.setOnDismissListener(params.dismissListener);
        // Only the back key is governed here; unlike showMenu, touches outside the dialog are left
        // to the dialog's default.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    private static Dialog showMenu(Context context, final View.OnClickListener listener,
                                   DialogInterface.OnDismissListener dismissListener, boolean cancelable,
                                   String... items) {
        final Dialog dialog = new Dialog(context, R.style.normal_dialog);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.color.dialog_bg);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.length; i++) {
            // The parent is passed so the row's layout parameters are read, but attachment is
            // false because addView adds it below.
            TextView row = (TextView) inflater.inflate(R.layout.menu_item, menu, false);
            row.setText(items[i]);
            // Guards the index so a menu with more than five items does not run past ITEM_IDS.
            if (i < ITEM_IDS.length) {
                row.setId(ITEM_IDS[i]);
            }
            row.setOnClickListener(click);
            menu.addView(row);
        }
        dialog.setContentView(menu);
        Window window = dialog.getWindow();
        // Placed at the bottom and stretched to full width, with height fitting the rows; these
        // window settings follow setContentView.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(dismissListener);
        dialog.setCancelable(cancelable);
        // With cancelable false, neither the back key nor a touch outside closes the menu; only a
        // row click does.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}
