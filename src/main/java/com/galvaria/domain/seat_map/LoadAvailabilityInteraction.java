/*
 * Turns a performance's seat availability into domain maps and hands them to a callback. The
 * response is taken from the performance when it is inlined, otherwise it is fetched through an
 * endpoint provider with a one-shot listener. Either way it passes through
 * saveAvailabilityAndDeliverToCallback, which stores it and builds seat-to-block and
 * seat-to-colour maps from the colour legend. findApiSeatsForSeats searches that stored response,
 * so it relies on an earlier successful delivery.
 */
package com.galvaria.domain.seat_map;

import android.support.annotation.NonNull;

import com.galvaria.api.ApiProvider;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointProvider;
import com.galvaria.data.api.model.mapper.ApiSeatConverter;
import com.galvaria.domain.model.Seat;
import com.galvaria.domain.model.SeatBlock;
import com.galvaria.proto.performance.ApiAvailabilityResponse;
import com.galvaria.proto.performance.ApiSeat;
import com.galvaria.proto.performance.ApiSeatBlock;
import com.galvaria.proto.performance.ApiSection;
import com.galvaria.proto.performance.Performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LoadAvailabilityInteraction {
    @NonNull
    private final ApiProvider apiProvider;

    @NonNull
    private final ApiSeatConverter apiSeatConverter;

    /**
     * Null until the first successful delivery, and replaced by each later one.
     */
    private ApiAvailabilityResponse availabilityResponse;

    public LoadAvailabilityInteraction(@NonNull ApiProvider apiProvider, @NonNull ApiSeatConverter apiSeatConverter) {
        this.apiProvider = apiProvider;
        this.apiSeatConverter = apiSeatConverter;
    }

    public void execute(@NonNull Performance performance, @NonNull Callback callback) {
        // An inlined response skips the network, and the callback then runs synchronously on the
        // calling thread.
        if (performance.getInlinedAvailability() != null) {
            saveAvailabilityAndDeliverToCallback(performance.getInlinedAvailability(), callback);
        } else {
            loadAvailabilityFromApi(performance, callback);
        }
    }

    private void loadAvailabilityFromApi(@NonNull Performance performance, @NonNull final Callback callback) {
        final EndPointProvider availabilityProvider = apiProvider.getAvailabilityProvider(performance.getAvailabilityUrl());
        availabilityProvider.addApiProviderListener(new ApiProviderListener() {
            @Override
            public void onDataLoaded(EndPointProvider provider, Object providerData) {
                // The listener removes itself before acting, so one load reaches the callback at
                // most once through it and the provider does not keep it.
                availabilityProvider.removeApiProviderListener(this);
                saveAvailabilityAndDeliverToCallback((ApiAvailabilityResponse) providerData, callback);
            }

            @Override
            public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
                availabilityProvider.removeApiProviderListener(this);
                // The provider's error code is passed on as the callback's httpStatus.
                callback.onAvailabilityLoadError(errorCode);
            }
        });
        // The listener is registered before loadData, so a result reported during the call itself
        // is not missed.
        availabilityProvider.loadData();
    }

    private void saveAvailabilityAndDeliverToCallback(@NonNull ApiAvailabilityResponse availabilityResponse,
                                                      @NonNull Callback callback) {
        this.availabilityResponse = availabilityResponse;

        // The legend maps a ticket price to a colour value, and each seat's colour is looked up by
        // its block's exact price.
        TreeMap<Double, Integer> colorLegend = apiSeatConverter.apiToDomainColorLegend(
                availabilityResponse.getApiColorLegend());


        HashMap<Seat, SeatBlock> availableSeatsInBlocks = new HashMap<>();
        HashMap<Seat, Integer> seatColors = new HashMap<>();

        List<ApiSection> availableApiSections = availabilityResponse.getApiSections();

        for (ApiSection availableApiSection : availableApiSections) {
            for (ApiSeatBlock apiSeatBlock : availableApiSection.getSeatBlocks()) {
                SeatBlock availableSeatBlock = apiSeatConverter.apiToDomainSeatBlock(apiSeatBlock, availableApiSection);
                for (Seat availableSeat : availableSeatBlock.getSeats()) {
                    availableSeatsInBlocks.put(availableSeat, availableSeatBlock);
                    // A price missing from the legend stores null as the seat's colour. A seat
                    // that appears in several blocks keeps the last block and colour written.
                    seatColors.put(availableSeat, colorLegend.get(availableSeatBlock.getPricePerTicket()));
                }
            }
        }

        callback.onAvailabilityLoaded(availableSeatsInBlocks, colorLegend, seatColors);
    }

    @NonNull
    public List<ApiSeat> findApiSeatsForSeats(@NonNull Set<Seat> selectedSeats) {
        List<ApiSeat> apiSeats = new ArrayList<>();

        for (Seat seat : selectedSeats) {
            for (ApiSection apiSection : availabilityResponse.getApiSections()) {
                for (ApiSeatBlock apiSeatBlock : apiSection.getSeatBlocks()) {
                    for (ApiSeat apiSeat : apiSeatBlock.getSeats()) {
                        if (seat.getId().equals(apiSeat.getSeatId())) {
                            apiSeats.add(apiSeat);
                        }
                    }
                }
            }
        }

        return apiSeats;
    }

    /**
     * Receives the result of execute: either the three maps or the error code from the failed
     * load.
     */
    public interface Callback {
        void onAvailabilityLoaded(@NonNull HashMap<Seat, SeatBlock> availableSeatsInBlocks,
                                  @NonNull TreeMap<Double, Integer> colorLegend,
                                  @NonNull HashMap<Seat, Integer> seatColors);

        void onAvailabilityLoadError(int httpStatus);
    }
}
