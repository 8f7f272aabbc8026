/*
 * Search result page read from JSON: filters, suggestions, content items, the active sorting, a
 * next-page link and preselected dates. The three lists start empty, so omitted keys give empty
 * lists; sorting, nextPage and preselectedDates have no default and stay null when absent.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galvaria.proto.filters.Sorting;

import java.util.ArrayList;
import java.util.List;

public class Search extends ProtoObject {

    @Expose
    @SerializedName("resource_uri")
    private String resourceUri;
    @Expose
    private List<EventFilter> filters = new ArrayList<EventFilter>();
    @Expose
    private List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
    @Expose
    private List<Item> items = new ArrayList<Item>();
    /**
     * Package-private, unlike most fields here, so classes in this package can read it without the
     * getter.
     */
    @Expose
    Sorting sorting;
    /**
     * Null when the JSON has no next_page value.
     */
    @Expose
    @SerializedName("next_page")
    private String nextPage;
    @Expose
    @SerializedName("preselected_dates")
    List<String> preselectedDates;

    public Sorting getSorting() {
        return sorting;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public List<EventFilter> getFilters() {
        return filters;
    }

    public List<SearchSuggestion> getSuggestions() {
        return suggestions;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }

    public List<String> getPreselectedDates() {
        return preselectedDates;
    }
}
