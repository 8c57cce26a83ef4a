/*
 * Subclasses PopupWindow without adding any members.
 */
package com.melnodex.oldboy.ui.popup;

import android.widget.PopupWindow;

public class AppPopupWindow extends PopupWindow {
}
