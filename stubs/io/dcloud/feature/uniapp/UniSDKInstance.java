// Stand-in for the uni-app runtime, which registers and calls native modules; it can't be had here.
package io.dcloud.feature.uniapp;

import android.content.Context;

/** The page instance a module runs in. */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
