package com.galvaria.ui;

import android.support.design.widget.FloatingActionButton;

/**
 * Gives access to a floating action button held by the implementer.
 */
public interface FabButtonHolder {

    /**
     * @return fab
     */
    FloatingActionButton getFab();
}
