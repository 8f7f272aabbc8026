/*
 * Describes a filter and its nested options as read from JSON, with a selected flag that callers
 * can toggle. deepCopy and from build independent copies of a whole filter tree by recursing
 * through options. areTheseTheSameFilters compares two lists position by position on label, key,
 * text, type, value and nested options, and ignores selected and prefilled.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.galvaria.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.List;

public class EventFilter extends ProtoObject {
    @Expose
    private String text;
    @Expose
    private String label;
    @Expose
    private String type;
    @Expose
    private String key;
    @Expose
    private String value;
    /**
     * Child filters of the same type, so a filter forms a tree; the constructor fills it with a
     * deep copy.
     */
    @Expose
    private List<EventFilter> options = new ArrayList<>();

    /**
     * Not compared by areTheseTheSameFilters; setSelected is the only setter in the class.
     */
    @Expose
    boolean selected = false;

    @Expose
    boolean prefilled = false;

    /**
     *
     * @return
     *     The type
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @return
     *     The label
     */
    public String getLabel() {
        return label;
    }

    /**
     *
     * @return
     *     The key
     */
    public String getKey() {
        return key;
    }

    /**
     *
     * @return
     *     The value
     */
    public String getValue() {
        return value;
    }

    /**
     *
     * @return
     *     The text
     */
    public String getText() {
        return text;
    }

    /**
     *
     * @return
     *     The options
     */
    public List<EventFilter> getOptions() {
        return options;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPrefilled() {
        return prefilled;
    }

    /**
     * Package-private. It fills options through deepCopy, so the new filter shares no option
     * objects with the list passed in, while the strings are shared as they are.
     */
    EventFilter(boolean selected,
                boolean prefilled,
                String label,
                String key,
                String value,
                String text,
                String type,
                List<EventFilter> options) {
        this.selected = selected;
        this.prefilled = prefilled;
        this.label = label;
        this.key = key;
        this.value = value;
        this.text = text;
        this.type = type;
        this.options = EventFilter.deepCopy(options);
    }

    /**
     * Returns null for a null list. Otherwise it builds a new list of the same size holding a copy
     * of each entry made by from, which deep-copies that entry's options in turn; an empty list
     * gives a new empty list.
     */
    public static List<EventFilter> deepCopy(List<EventFilter> filters) {
        List<EventFilter> newCopy = filters == null ? null : new ArrayList<EventFilter>(filters.size());
        if (newCopy != null) {
            for (EventFilter filter : filters) {
                newCopy.add(EventFilter.from(filter));
            }
        }
        return newCopy;
    }

    /**
     * Copies one filter and keeps its selected and prefilled flags; the constructor deep-copies
     * its options.
     */
    public static EventFilter from(EventFilter filter) {
        return new EventFilter(filter.selected,
                filter.prefilled,
                filter.label,
                filter.key,
                filter.value,
                filter.text,
                filter.type,
                filter.options);
    }

    /**
     * Order matters: [A, B] against [B, A] fails at index 0 on the label check. Two null lists
     * count as the same, while one null list or differing sizes do not. Nested options are
     * compared by recursion, and the first differing field returns false at once.
     */
    public static boolean areTheseTheSameFilters(List<EventFilter> filtersA, List<EventFilter> filtersB) {
        boolean same = true;
        if (filtersA == null && filtersB == null) {
            // Two absent lists count as the same.
        } else if (filtersA == null || filtersB == null || filtersA.size() != filtersB.size()) {
            same = false;
        } else {
            for (int x = 0, count = filtersA.size(); x < count; x++) {
                final EventFilter filterA = filtersA.get(x);
                final EventFilter filterB = filtersB.get(x);

                if (!ObjectsCompat.equals(filterA.getLabel(), filterB.getLabel())) {
                    return false;
                }

                if (!ObjectsCompat.equals(filterA.getKey(), filterB.getKey())) {
                    return false;
                }

                if (!ObjectsCompat.equals(filterA.getText(), filterB.getText())) {
                    return false;
                }

                if (!ObjectsCompat.equals(filterA.getType(), filterB.getType())) {
                    return false;
                }

                if (!ObjectsCompat.equals(filterA.getValue(), filterB.getValue())) {
                    return false;
                }

                if (!EventFilter.areTheseTheSameFilters(filterA.getOptions(), filterB.getOptions())) {
                    return false;
                }
            }
        }
        return same;
    }

    /**
     * An interface used only to hold string constants, which implementers inherit.
     */
    public interface FilterType {
        public static final String DEFAULT = "default";
        public static final String DATE_PICKER = "date_picker";
    }
}
