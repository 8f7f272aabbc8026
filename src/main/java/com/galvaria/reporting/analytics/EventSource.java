/*
 * Describes where a tracked item came from. It holds a source string and, when built from a list
 * row, a map of on-screen geometry that the analytics wrapper adds to deal and collection events.
 * The map values are either formatted strings or integer indexes.
 */
package com.galvaria.reporting.analytics;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EventSource implements Serializable {

    private static final long serialVersionUID = 1L;

    public String source;

    /**
     * Null when built from the source string alone; hasPositionMap and the wrapper check for this.
     */
    Map<String, Object> positionMap;

    public EventSource(String source) {
        this.source = source;
    }

    /**
     * Records the screen size, the list and row frames in window coordinates, and the row's frame
     * within the scrolled content, formatted like {1080, 1920} or {{20, 100}, {300, 400}}.
     */
    public EventSource(String source, RecyclerView listView, View itemView, int horizontal, int vertical, int scrollX,
            int scrollY) {
        this.source = source;
        this.positionMap = new HashMap<>();

        int[] bounds = new int[2];

        // First, get the size of the screen.
        View rootView = listView.getRootView();
        int screenWidth = rootView.getWidth();
        int screenHeight = rootView.getHeight();
        positionMap.put("Screen Size", toString(screenWidth, screenHeight));

        // Next, get the frame of the list view in window coordinates
        listView.getLocationInWindow(bounds);
        int listX = bounds[0];
        int listY = bounds[1];
        positionMap.put("Canvas Frame", toString(listX, listY, listView.getWidth(), listView.getHeight()));

        // Now get the cell we're gonna track
        itemView.getLocationInWindow(bounds);
        int cellX = bounds[0];
        int cellY = bounds[1];
        positionMap.put("Cell Frame In Screen", toString(cellX, cellY, itemView.getWidth(), itemView.getHeight()));

        // Calculate the position in the scroll view
        int inScrollX = scrollX + cellX - listX;
        int inScrollY = scrollY + cellY - listY;

        inScrollX += itemView.getPaddingLeft();
        positionMap.put("Cell Frame In Canvas", toString(inScrollX, inScrollY, itemView.getWidth(), itemView.getHeight()));

        // Negative indexes leave the position keys out.
        if (horizontal >= 0)
            positionMap.put("Horizontal Position", horizontal);

        if (vertical >= 0)
            positionMap.put("Vertical Position", vertical);
    }

    public boolean hasPositionMap() {
        return positionMap != null;
    }

    private String toString(int x, int y) {
        return "{" + x + ", " + y + "}";
    }

    private String toString(int x, int y, int width, int height) {
        // Like the two-value form, the outer pair is closed with its own brace.
        return "{{" + x + ", " + y + "}, {" + width + ", " + height + "}}";
    }

    @Override
    public String toString() {
        return "source = " + source + " position = " + positionMap;
    }

}
