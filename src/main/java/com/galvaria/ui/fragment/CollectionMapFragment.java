package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.galvaria.R;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.EventGroupData;
import com.galvaria.proto.TextBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "map" of a collection. Google Maps is not available in this build, so this plain stand-in
 * lists the events that have a location, one row per position (venue followed by its events).
 */
public class CollectionMapFragment extends Fragment {
    private final Map<LatLng, List<EventGroupData>> events = new LinkedHashMap<>();
    private TextBlock warning;
    private boolean isLoadingMore;
    private ArrayAdapter<String> adapter;

    /**
     * Fills out with the events that have a valid location, grouped by position, and returns the
     * first text block of the items (the list's warning), or null.
     */
    static TextBlock getOnlyEvents(List<CollectionItemData> items, Map<LatLng, List<EventGroupData>> out) {
        TextBlock warning = null;
        for (CollectionItemData item : items) {
            if (item.textBlock != null && warning == null) {
                warning = item.textBlock;
            }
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
        showEvents();
        return listView;
    }

    private void showEvents() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        if (warning != null && !TextUtils.isEmpty(warning.getHeadline())) {
            adapter.add(warning.getHeadline());
        }
        for (List<EventGroupData> atPosition : events.values()) {
            String venueName = atPosition.get(0).desc.venueName;
            StringBuilder row = new StringBuilder(venueName == null ? "" : venueName);
            for (EventGroupData eventGroup : atPosition) {
                row.append("\n• ").append(eventGroup.desc.eventName);
            }
            adapter.add(row.toString());
        }
        if (isLoadingMore) {
            adapter.add("…");
        }
    }
}
