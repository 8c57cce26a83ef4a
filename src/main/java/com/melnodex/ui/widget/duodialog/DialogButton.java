package com.melnodex.ui.widget.duodialog;

import android.view.View;

/** A dialog button: its text and what a click does (may be null). */
public class DialogButton {
    public final String text;
    /**
     * Null means a click only closes the dialog.
     */
    public final View.OnClickListener listener;

    public DialogButton(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
