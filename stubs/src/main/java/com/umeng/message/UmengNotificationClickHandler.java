/*
 * Stand-in for the Umeng SDK, which no package registry serves: analytics events are only logged,
 * online parameters are always empty (callers use their defaults), feedback and push only log,
 * and social configuration is stored.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.a.a_2;

/** Handles a tapped push notification; no push service runs here, so it is never called. */
public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, a_2 message) {
    }
}
