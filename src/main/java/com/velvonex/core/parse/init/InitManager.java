/*
 * A lazily made singleton holds one flag, false until setInitState is called; each call overwrites
 * it.
 */
package com.velvonex.core.parse.init;

/**
 * Keeps whether the SDK finished init.
 */
public class InitManager {
    private static InitManager mInstance;
    private boolean mInitState;

    private InitManager() {

    }

    public static InitManager getInstance() {
        if (mInstance == null) {
            mInstance = new InitManager();
        }
        return mInstance;
    }

    public void setInitState(boolean initState) {
        this.mInitState = initState;
    }
}
