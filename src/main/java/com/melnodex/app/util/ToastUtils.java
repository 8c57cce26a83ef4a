/*
 * Shows short or long toasts with the application context, from any thread.
 */
package com.melnodex.app.util;

import android.widget.Toast;

import com.melnodex.core.App2;

public class ToastUtils {
	public static void show(String text) {
		showToast(text, Toast.LENGTH_SHORT);

	}

	public static void showLong(String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	private static void showToast(final String text, final int duration) {
		try {
			// A thread named "main" shows the toast directly; any other thread posts it to the
			// application's handler. Exceptions are only printed.
			if ("main".equals(Thread.currentThread().getName())) {
				Toast.makeText(App2.getContext(), text, duration).show();
			} else {
				App2.getInstance().getHandler().post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(App2.getContext(), text, duration).show();
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
