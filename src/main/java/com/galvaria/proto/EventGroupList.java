/*
 * One collection page as parsed from JSON, with a next_page link for the following page. Setters
 * exist for every field except the resource URI and title, so callers can replace filters,
 * sorting, dates, the link or the items after parsing.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galvaria.proto.filters.Sorting;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a collection: title, filters, sorting and items.
 */
public class EventGroupList extends ProtoObject {

    @Expose
    @SerializedName("resource_uri")
    private String resourceUri;
    @Expose
    private String title;
    /**
     * Gson builds the object with the no-arg constructor, so a page whose JSON has no filters key
     * keeps this empty list; an explicit JSON null still replaces it with null.
     */
    @Expose
    private List<EventFilter> filters = new ArrayList<EventFilter>();
    @Expose
    private Sorting sorting;
    /**
     * Has no default, so it is null when the JSON lacks preselected_dates.
     */
    @Expose
    @SerializedName("preselected_dates")
    private List<String> preselectedDates;
    /**
     * Null when the JSON has no next_page key.
     */
    @Expose
    @SerializedName("next_page")
    private String nextPage;
    /**
     * Same default as filters: empty when the key is absent.
     */
    @Expose
    private List<Item> items = new ArrayList<Item>();

    public String getResourceUri() {
        return resourceUri;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the list itself, so changes made through it change this page.
     */
    public List<EventFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<EventFilter> filters) {
        this.filters = filters;
    }

    public Sorting getSorting() {
        return sorting;
    }

    public void setSorting(Sorting sorting) {
        this.sorting = sorting;
    }

    public List<String> getPreselectedDates() {
        return preselectedDates;
    }

    public void setPreselectedDates(List<String> preselectedDates) {
        this.preselectedDates = preselectedDates;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
