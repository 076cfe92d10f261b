// Stand-in for the uni-app runtime, which registers and calls native modules; it can't be had here.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** Base of a native module; the host sets the instance it runs in. */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
