/*
 * Shows a collection's located events as a text list. The caller groups items with getOnlyEvents
 * and passes the map to setEvents, which keeps it in fields and rebuilds the rows. Each row is
 * added to the adapter and to rowEvents together, so a tapped row's position looks up its event. A
 * tapped event goes into MemoryCache before the details activity starts.
 */
package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.galvaria.R;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.EventGroupData;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.proto.TextBlock;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.ui.FragmentLauncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "map" of a collection. Google Maps is not available in this build, so this plain stand-in
 * lists the events that have a location, one row per event grouped by position; a tap opens the event.
 */
public class CollectionMapFragment extends Fragment {
    /**
     * Positions are kept in the order they were first seen, so items A at p1, B at p2 and C at p1
     * give the rows A, C, B.
     */
    private final Map<LatLng, List<EventGroupData>> events = new LinkedHashMap<>();
    private TextBlock warning;
    private boolean isLoadingMore;
    private ArrayAdapter<String> adapter;
    /**
     * Holds one entry per adapter row; the warning and loading rows hold null.
     */
    private final List<EventGroupData> rowEvents = new ArrayList<>();

    /**
     * Fills out with the events that have a valid location, grouped by position, and returns the
     * first text block of the items (the list's warning), or null.
     */
    static TextBlock getOnlyEvents(List<CollectionItemData> items, Map<LatLng, List<EventGroupData>> out) {
        TextBlock warning = null;
        for (CollectionItemData item : items) {
            // Only the first text block is kept, and later ones are ignored.
            if (item.textBlock != null && warning == null) {
                warning = item.textBlock;
            }
            // LatLng compares by its coordinates, so events at the same latitude and longitude
            // share one list.
            if (item.eventGroup != null && item.eventGroup.desc.hasValidLocation) {
                LatLng position = new LatLng(item.eventGroup.desc.venueLatitude, item.eventGroup.desc.venueLongitude);
                List<EventGroupData> atPosition = out.get(position);
                if (atPosition == null) {
                    atPosition = new ArrayList<>();
                    out.put(position, atPosition);
                }
                atPosition.add(item.eventGroup);
            }
        }
        return warning;
    }

    void setEvents(Map<LatLng, List<EventGroupData>> events, TextBlock warning, boolean isLoadingMore) {
        // Clearing before putAll replaces the old groups instead of merging them.
        this.events.clear();
        this.events.putAll(events);
        this.warning = warning;
        this.isLoadingMore = isLoadingMore;
        showEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setBackgroundResource(R.color.white);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null entry means the warning or loading row, and those taps do nothing.
                EventGroupData eventGroup = rowEvents.get(position);
                if (eventGroup != null) {
                    // The bundle carries only the analytics source, so the event is handed over
                    // through this cache update.
                    MemoryCache.INSTANCE.updateEventGroup(eventGroup);
                    Bundle data = new Bundle();
                    data.putSerializable("source", new EventSource("Map"));
                    ((FragmentLauncher) getActivity()).startActivity(EventGroupDetailsActivity.class, data);
                }
            }
        });
        showEvents();
        return listView;
    }

    private void showEvents() {
        // setEvents can run before the view exists, so the data waits in fields and is shown by
        // the call in onCreateView.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        rowEvents.clear();
        // The warning row appears only when its headline is not empty.
        if (warning != null && !TextUtils.isEmpty(warning.getHeadline())) {
            addRow(warning.getHeadline(), null);
        }
        for (List<EventGroupData> atPosition : events.values()) {
            for (EventGroupData eventGroup : atPosition) {
                addRow(eventGroup.desc.eventName + "\n" + eventGroup.desc.venueName, eventGroup);
            }
        }
        // A trailing "…" row shows that more items are still loading.
        if (isLoadingMore) {
            addRow("…", null);
        }
    }

    private void addRow(String text, EventGroupData eventGroup) {
        adapter.add(text);
        rowEvents.add(eventGroup);
    }
}
