/*
 * Stand-in for the Umeng SDK, which no package registry serves. The class name is the SDK's
 * obfuscated one, kept as it is and not decoded.
 */
package com.umeng.fb;

import android.content.Context;

public class a_2 {
    public a_2(Context context) {
    }
}
