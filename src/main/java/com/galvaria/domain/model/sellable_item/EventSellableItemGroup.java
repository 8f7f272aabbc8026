/*
 * Holds one named group of sellable rows for an event, ordered among other groups by sigIndex,
 * with its rows kept sorted in a TreeSet by each row's own ordering. Rows are added after
 * construction through addRow and read back only through an unmodifiable view, so the set can grow
 * but callers cannot change it directly. The render string selects a display mode, tested by
 * exact, case-sensitive match against three values.
 */
package com.galvaria.domain.model.sellable_item;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import org.threeten.bp.ZonedDateTime;

public class EventSellableItemGroup implements Comparable<EventSellableItemGroup> {
    private final String name;
    @Nullable
    private final String description;
    private final int sigIndex;
    private final String render;
    /**
     * Membership is decided by EventSellableItemRow.compareTo, not equals, so a row that compares
     * as 0 to one already present is not added.
     */
    private final SortedSet<EventSellableItemRow> rows;
    private final ZonedDateTime timestamp;

    public EventSellableItemGroup(int sigIndex, String render, String name, @Nullable String description,
                                  ZonedDateTime timestamp) {
        this.sigIndex = sigIndex;
        this.rows = new TreeSet<>();
        this.render = render;
        this.name = name;
        this.description = description;
        this.timestamp = timestamp;
    }

    public int getSigIndex() {
        return sigIndex;
    }

    public SortedSet<EventSellableItemRow> getRows() {
        // Returns a read-only live view, so rows added later through addRow show up in a view
        // obtained earlier.
        return Collections.unmodifiableSortedSet(rows);
    }

    /**
     * Any other render value, including null, makes all three checks false.
     */
    public final boolean isInlined() { return "inline".equals(render);}

    public final boolean isCollapsed() { return "collapsed".equals(render); }

    public final boolean isExpanded() { return "expanded".equals(render); }

    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventSellableItemGroup that = (EventSellableItemGroup) o;

        // Equality needs both sigIndex and timestamp to match, while compareTo looks only at
        // sigIndex, so two unequal groups with the same sigIndex count as the same element in a
        // sorted collection.
        if (sigIndex != that.sigIndex) return false;

        return timestamp.equals(that.timestamp);
    }

    @Override
    public int hashCode() {
        int result = sigIndex;
        result = 31 * result + timestamp.hashCode();
        return result;
    }

    @Override
    public int compareTo(@NonNull EventSellableItemGroup another) {
        int lhs = getSigIndex();
        int rhs = another.getSigIndex();
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public void addRow(EventSellableItemRow eventSellableItemRow) {
        this.rows.add(eventSellableItemRow);
    }
}
