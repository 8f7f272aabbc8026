/*
 * Contract every main-screen tab fragment implements for content refresh and visit tracking.
 */
package com.galvaria.ui;

public interface TabPage {

    void refreshPage();

    void trackPageVisited();

}
