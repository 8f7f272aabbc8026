/*
 * Page of collection items together with its metadata, sorting and filters. copyFrom merges a
 * newly loaded page into an existing instance.
 */
package com.galvaria.data;

import com.galvaria.proto.EventFilter;
import com.galvaria.proto.filters.Sorting;

import java.util.ArrayList;
import java.util.List;

public class CollectionListData {
	public final List<CollectionItemData> items = new ArrayList<>();
	public String resourceUri;
	public String colour;
	public String title;
	public String nextPage;
	public Sorting sorting;
	public List<EventFilter> filters = new ArrayList<>();
	public List<String> preselectedDates;

	public void copyFrom(CollectionListData newData, boolean clearItems) {
		// Copying onto itself is skipped because clearing items or filters first would empty the
		// very list being copied.
		if (newData != this) {
			resourceUri = newData.resourceUri;
			colour = newData.colour;
			title = newData.title;
			nextPage = newData.nextPage;
			sorting = newData.sorting;
			preselectedDates = newData.preselectedDates;

			if (clearItems) {
				items.clear();
			}
			// Without clearItems, the new items are appended after the existing ones.
			items.addAll(newData.items);

			filters.clear();
			filters.addAll(newData.filters);
		}
	}

	public List<CollectionItemData> getItems() {
		return items;
	}
}
