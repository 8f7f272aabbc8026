package com.galvaria.domain;

/**
 * Interface for helping you to align threads when writing unit tests and
 * also makes it easier to implement a new thread handling mechanism if it's needed
 * in the future
 */
public interface ThreadHandler {
    /**
     * This method should be called when we need to execute a heavy code in the background and do not
     * block the UI
     *
     * @param task to be executed
     */
    public void runInBackground(Runnable task);

    /**
     * This method should be called when we need to execute code in the UI thread
     *
     * @param task to be executed
     */
    public void runInUi(Runnable task);
}
