package com.galvaria.ui;

/**
 * Any object that contains other objects with bottom tabs
 * (such as {@link MainActivity})
 */
public interface TabHolder {

    /**
     * Positions with no tab are ignored by MainActivity.
     */
    void selectTabAt(int position);

}
