/*
 * Keeps one dialog holder per activity and rebuilds its AlertDialog on each show: a dialog already
 * showing is dismissed, and the new one gets the title, the message and the buttons in the
 * rightmost of the neutral, negative and positive slots. Each click dismisses the dialog before
 * calling the button's listener with the clicked button view, and handleBack lets the activity
 * close it on back.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.WeakHashMap;

/**
 * The app's message dialog, one per activity: a title, a message and up to three buttons, left to
 * right. A click closes it, then runs the button's listener.
 */
public class DuoDialog {
    private static final WeakHashMap<Activity, DuoDialog> dialogs = new WeakHashMap<Activity, DuoDialog>();
    private static final int[] SLOTS = {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE};

    private final Activity owner;
    private AlertDialog dialog;

    private DuoDialog(Activity owner) {
        this.owner = owner;
    }

    /**
     * The same activity always gets the same holder back, so repeated calls share one dialog.
     */
    public static synchronized DuoDialog create(Activity owner, int layoutId) {
        DuoDialog d = dialogs.get(owner);
        if (d == null) {
            d = new DuoDialog(owner);
            dialogs.put(owner, d);
        }
        return d;
    }

    public void show(String title, String message, DialogButton[] buttons) {
        if (isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(owner).setTitle(title).setMessage(message).create();
        // Two buttons give first 1, so they take the negative and positive slots; more than three
        // buttons would index before the array and fail.
        int first = SLOTS.length - buttons.length;
        for (int i = 0; i < buttons.length; i++) {
            final DialogButton button = buttons[i];
            final int slot = SLOTS[first + i];
            dialog.setButton(slot, button.text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (button.listener != null) {
                        button.listener.onClick(((AlertDialog) d).getButton(slot));
                    }
                }
            });
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Closes the dialog if it is showing; true when it was. */
    public boolean handleBack() {
        if (isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
