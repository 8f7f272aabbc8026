package com.galvaria.domain;

import java.util.HashSet;
import java.util.List;

public class CollectionsUtil {

    /**
     * Check if provided items are consecutive in relation to all items.
     * Two or more items are consecutive if:
     * a) there are no items inbetween them,
     * b) all provided items are from {@param allItems} list.
     * <p>
     * If {@param selectedItems} set is empty {@code true} will be returned.
     *
     * @param selectedItems items for which consecutiveness will be checked
     * @param allItems      source list with all items used to check consecutiveness
     * @param <T>           type of items in {@param selectedItems} and {@param allItems} collections
     * @return true if given items are consecutive or {@code selectedItems} set is empty, {@code false} otherwise
     * @throws IllegalArgumentException when {@param selectedItems} contains an item which is not in {@param allItems}
     */
    public static <T> boolean areItemsConsecutive(final HashSet<T> selectedItems, final List<T> allItems) {
        // Defaults to true so an empty selection counts as consecutive without scanning the list.
        boolean result = true;
        if (!selectedItems.isEmpty()) {
            int leftmostItemIndex = Integer.MAX_VALUE;
            int rightmostItemIndex = Integer.MIN_VALUE;
            for (int indexOfItem = 0; indexOfItem < allItems.size(); ++indexOfItem) {
                final T item = allItems.get(indexOfItem);
                if (selectedItems.contains(item)) {
                    leftmostItemIndex = Math.min(indexOfItem, leftmostItemIndex);
                    rightmostItemIndex = Math.max(indexOfItem, rightmostItemIndex);
                }
            }

            // Span from the first to the last selected index. For selected indexes 2, 3 and 5 the
            // span is 5 - 2 + 1 = 4, which exceeds the set size of 3, so there is a gap.
            // Duplicates in allItems also widen the span.
            final int expectedConsecutiveItemsCount = rightmostItemIndex - leftmostItemIndex + 1;
            // A span larger than the set means an unselected item sits inside it. A span smaller
            // than the set means some selected items never matched in allItems. If none matched at
            // all, the span is MIN_VALUE - MAX_VALUE + 1, which wraps around to 2 and is still
            // compared against the set size.
            if (expectedConsecutiveItemsCount > selectedItems.size()) {
                result = false;
            } else if (expectedConsecutiveItemsCount == selectedItems.size()) {
                result = true;
            } else {
                throw new IllegalArgumentException("Some selected items are not in the list of all items. Read the JavaDocs :)");
            }
        }
        return result;
    }

    /**
     * Check if any provided items are left alone. An items is left alone (or an island) if it's surrounded
     * by items which are not selected.
     * <p>Situation where single seat is left alone (which means that there's an empty seat on it's left
     * and right side) is not allowed (there's always at least one item left alone in such case) 
     * <p>Situation where all items are selected (which means that amount of not selected items is 0)
     * is allowed, while situation where only one seat is left (which means that amount of not selected
     * items is 1) is not.
     * <p>Parameter types used in this method suggest that seats are sorted by their
     * coordinates which enables the implementation of this method.
     * <p><b>Some examples:</b>
     * <pre>
     * [/] - selected seat
     * [*] - empty seat
     * [ ] - disabled seat
     *
     * left-alone situation:
     *      [/]-[/]-[*]-[/]-[/]
     *      [/]-[/]-[*]-[ ]-[/]-[/]
     *      [ ]-[ ]-[ ]-[/]-[*]-[/]-[ ]-[ ]
     *      [/]-[*]
     *      [*]
     *
     * not left-alone situation:
     *      [/]-[/]-[ ]-[/]-[/]
     *      [*]-[*]-[/]-[*]-[*]-[*]
     *      [/]
     *      []
     * </pre>
     *
     * @param selectedItems items for which being left alone will be checked
     * @param allItems      source list with all items used for the check
     * @param <T>           type of items in {@param selectedItems} and {@param allItems} collections
     * @return true if given items are left alone, false otherwise
     */
    public static <T> boolean areItemsLeftAlone(final HashSet<T> selectedItems, final List<T> allItems) {
        boolean result = false;
        // Assumes every selected item is in allItems and that allItems holds no duplicates.
        // Otherwise this count is not the number of unselected items.
        final int notSelectedItemsCount = allItems.size() - selectedItems.size();
        // With everything selected, nothing can be left alone.
        if (notSelectedItemsCount == 0) {
            result = false;
        } else if (notSelectedItemsCount == 1) {
            result = true;
        } else {
            // From here at least two items are unselected, so allItems has at least two elements
            // and the index 1 and size - 2 lookups in the edge checks are within range.
            if (isLeftmostItemLeftAlone(selectedItems, allItems)) {
                result = true;
            } else if (isRightmostItemLeftAlone(selectedItems, allItems)) {
                result = true;
            } else {
                // we omit check for first and last item
                for (int i = 1; i < allItems.size() - 1; ++i) {
                    final boolean leftItemSelected = isItemAtPosSelected(i - 1, selectedItems, allItems);
                    final boolean rightItemSelected = isItemAtPosSelected(i + 1, selectedItems, allItems);
                    final boolean thisItemSelected = isItemAtPosSelected(i, selectedItems, allItems);
                    if (leftItemSelected && !thisItemSelected && rightItemSelected) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The first item counts as alone when it is unselected and the item after it is selected.
     * Requires at least two items.
     */
    private static <T> boolean isLeftmostItemLeftAlone(final HashSet<T> selectedItems, final List<T> allItems) {
        final boolean firstItemSelected = isItemAtPosSelected(0, selectedItems, allItems);
        final boolean secondItemSelected = isItemAtPosSelected(1, selectedItems, allItems);
        return !firstItemSelected && secondItemSelected;
    }

    /**
     * Mirror of the leftmost check, at the end of the list. Requires at least two items.
     */
    private static <T> boolean isRightmostItemLeftAlone(final HashSet<T> selectedItems, final List<T> allItems) {
        final boolean lastItemSelected = isItemAtPosSelected(allItems.size() - 1, selectedItems, allItems);
        final boolean secondFromLastSelected = isItemAtPosSelected(allItems.size() - 2, selectedItems, allItems);
        return !lastItemSelected && secondFromLastSelected;
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside allItems.
     */
    private static <T> boolean isItemAtPosSelected(final int index, final HashSet<T> selectedItems, final List<T> allItems) {
        return selectedItems.contains(allItems.get(index));
    }
}
