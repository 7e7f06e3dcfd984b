package com.velvonex.core.antiindulgence;

/**
 * Called by AntiIndulgenceAction.hasPayLimit when the payment may go ahead.
 */
public interface AntiIndulgenceListener {
    void unlimited();
}
