package com.galvaria.domain;

import android.os.Handler;

/**
 * Posts UI work through the given Handler and runs background work on a new thread for every call.
 */
public class SimpleAndroidThreadHandler implements ThreadHandler {

    /**
     * Must be bound to the main looper for runInUi to actually run on the UI thread.
     */
    private final Handler uiHandler;

    public SimpleAndroidThreadHandler(final Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Execute the following runnable on UI thread
     * @param runnable code to run
     */
    @Override
    public void runInUi(final Runnable runnable) {
        // Runs asynchronously. The call returns before the runnable executes, even when already on
        // the UI thread.
        uiHandler.post(runnable);
    }


    /**
     * Execute the following runnable on background thread
     * @param runnable code to run
     */
    @Override
    public void runInBackground(final Runnable runnable) {
        // No pooling or limit: every call creates and starts a new thread.
        final Thread t = new Thread(runnable);
        t.start();
    }

}
