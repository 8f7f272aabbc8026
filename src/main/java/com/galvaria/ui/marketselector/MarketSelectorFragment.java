/*
 * Lists markets by name in a single-choice list and checks the row whose resource URI matches the
 * one in the arguments. Market data comes from the provider's cache when it is valid, otherwise
 * from a refresh delivered to onDataLoaded. Tapping a row stores the market in settings, then
 * patches the device's selected market behind a loading dialog. The fragment finishes with
 * RESULT_MARKET_SELECTED only when the patch answers, and with RESULT_BACK on a back press.
 */
package com.galvaria.ui.marketselector;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.DevicePatch;
import com.galvaria.proto.Market;
import com.galvaria.proto.MarketList;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.fragment.BaseFragment;

import java.util.List;

/**
 * City picker: lists the markets (the selected one ticked); picking one patches the device's
 * selected market and stores it. Finishes with RESULT_MARKET_SELECTED, or RESULT_BACK on back.
 */
public class MarketSelectorFragment extends BaseFragment {
    /**
     * Separate result codes passed to finish, so the caller can tell a back press from a
     * selection.
     */
    public static final int RESULT_BACK = 42;
    public static final int RESULT_MARKET_SELECTED = 43;
    private static final String ARG_SELECTED_MARKET = "selectedMarket";

    private EndPointProvider marketProvider;
    private EndPointProvider devicePatchProvider;
    private ListView listView;
    private List<Market> markets;

    /**
     * Builds the arguments showMarkets reads. They must be set on the fragment before the list
     * loads, since getArguments() is used without a null check.
     */
    public static Bundle createBundleWithSelectedMarket(String marketResourceUri) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SELECTED_MARKET, marketResourceUri);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marketProvider = apiProvider.getEndPointProvider(EndPointList.MARKET);
        devicePatchProvider = apiProvider.getEndPointProvider(EndPointList.DEVICE_PATCH);
        // Tracked once per fragment creation, not on each view recreation.
        analyticsWrapper.track(TrackableEvent.MARKET_PICKER_SHOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        listView = new ListView(inflater.getContext());
        listView.setBackgroundResource(R.color.white);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes markets directly, which holds because showMarkets adds the
                // rows in list order.
                selectMarket(markets.get(position));
            }
        });

        // Registered before a possible refresh, so the result is not missed; with valid cached
        // data the list is shown at once and no request is made.
        marketProvider.addApiProviderListener(this);
        if (marketProvider.hasValidData()) {
            showMarkets((MarketList) marketProvider.getData());
        } else {
            marketProvider.refreshData();
        }
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        marketProvider.removeApiProviderListener(this);
        // The patch listener is only added on selection; removing both here covers a view
        // destroyed before or after a pick.
        devicePatchProvider.removeApiProviderListener(this);
    }

    private void showMarkets(MarketList marketList) {
        markets = marketList.getObjects();
        // A new adapter on each call, so a later load replaces the rows instead of appending to
        // them.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        String selectedUri = getArguments().getString(ARG_SELECTED_MARKET);
        for (int i = 0; i < markets.size(); i++) {
            adapter.add(markets.get(i).getName());
            // This is an exact string match. For example, if the second market matches, row 1 is
            // checked; if no market matches, no row is checked.
            if (TextUtils.equals(selectedUri, markets.get(i).getResourceUri())) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private void selectMarket(Market market) {
        // Settings are written before the patch is sent, so the choice is stored locally whatever
        // the server answers.
        apiProvider.getSettingsApplication().setMarket(market);
        apiProvider.getSettingsApplication().setCityHasBeenSelected();
        analyticsWrapper.track(TrackableEvent.MARKET_SET);

        DevicePatch devicePatch = new DevicePatch();
        devicePatch.setSelectedMarket(market.getResourceUri());
        // Added only here, so device patch results reach onDataLoaded only after a selection.
        devicePatchProvider.addApiProviderListener(this);
        devicePatchProvider.patchData(null, devicePatch);
        loadingDialog.show(true);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object data) {
        super.onDataLoaded(provider, data);
        if (provider == marketProvider) {
            showMarkets((MarketList) data);
        } else if (provider == devicePatchProvider) {
            // Hides the dialog shown in selectMarket, then finishes the picker.
            loadingDialog.hide(false);
            finish(RESULT_MARKET_SELECTED);
        }
    }

    @Override
    public boolean onBackPressed() {
        finish(RESULT_BACK);
        return true;
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }
}
