// Stand-in for the uni-app runtime, which registers and calls native modules; it can't be had here.
package io.dcloud.feature.uniapp.bridge;

/** The JS callback handed to a module method. */
public interface UniJSCallback {
    /** Hands data to JS and keeps the callback for later replies. */
    void invokeAndKeepAlive(Object data);
}
