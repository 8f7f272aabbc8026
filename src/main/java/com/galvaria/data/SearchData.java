/*
 * Search result page with suggestions, filters, a next-page link and collection items.
 */
package com.galvaria.data;

import com.galvaria.proto.EventFilter;
import com.galvaria.proto.SearchSuggestion;

import java.util.List;

public class SearchData {
	public List<SearchSuggestion> suggestions;
	public CollectionListData items;
	public String nextPage;
	public List<EventFilter> filters;

	public void copyFrom(SearchData newData, boolean clearItems) {
		if (newData != this) {
			filters = newData.filters;
			suggestions = newData.suggestions;
			nextPage = newData.nextPage;
			// With no items yet, the incoming object itself is taken, so both instances share it;
			// otherwise its contents are merged in.
			if (items == null) {
				items = newData.items;
			} else {
				items.copyFrom(newData.items, clearItems);
			}
			filters = newData.filters;
		}
	}
}
