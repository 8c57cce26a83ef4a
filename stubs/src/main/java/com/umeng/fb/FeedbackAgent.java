/*
 * Stand-in for the Umeng SDK, which no package registry serves. The class name is the SDK's
 * obfuscated one, kept as it is and not decoded.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void f() {
        Log.i("FeedbackAgent", "feedback service unavailable");
    }
}
