/*
 * Presenter for a developer-options list of seat maps. onUiReady shows a loading state and runs
 * the load interaction with this presenter as the callback. Either outcome hides the loading
 * indicator, then shows the seat map URLs keyed by resource id or an error. A clicked entry is
 * passed straight back to the view to open.
 */
package com.galvaria.presentation.dev_options;

import android.support.annotation.NonNull;

import com.galvaria.domain.dev_options.LoadSeatMapListInteraction;
import com.galvaria.ui.dev_options.model.UiSeatMapReference;

import java.util.TreeMap;

public class SeatMapListPresenter implements LoadSeatMapListInteraction.Callback {

    private final UserInterface ui;
    private final LoadSeatMapListInteraction loadSeatMapListInteraction;

    public SeatMapListPresenter(UserInterface ui, LoadSeatMapListInteraction loadSeatMapListInteraction) {
        this.ui = ui;
        this.loadSeatMapListInteraction = loadSeatMapListInteraction;
    }

    public void onUiReady() {
        ui.showLoadingSeatMaps();
        loadSeatMapListInteraction.execute(this);
    }

    @Override
    public void onSeatMapsLoaded(@NonNull TreeMap<String, String> seatMapUrlByResourceId) {
        ui.hideLoadingSeatMaps();
        ui.showSeatMaps(seatMapUrlByResourceId);
    }

    @Override
    public void onSeatMapsLoadError(int errorCode) {
        ui.hideLoadingSeatMaps();
        ui.showSeatMapsLoadError();
    }

    public void onSeatMapReferenceClicked(@NonNull UiSeatMapReference seatMapReference) {
        ui.openSeatMap(seatMapReference);
    }

    public interface UserInterface {
        void showLoadingSeatMaps();
        void hideLoadingSeatMaps();
        void showSeatMapsLoadError();
        void showSeatMaps(@NonNull TreeMap<String, String> seatMapUrlByResourceId);
        void openSeatMap(@NonNull UiSeatMapReference seatMapReference);
    }
}
