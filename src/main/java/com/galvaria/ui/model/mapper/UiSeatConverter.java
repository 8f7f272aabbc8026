package com.galvaria.ui.model.mapper;

import android.support.annotation.NonNull;

import com.galvaria.domain.model.Seat;
import com.galvaria.ui.model.SeatMap;
import com.galvaria.ui.model.UiSeat;

/**
 * Converts between the way Seats are represented from the domain-layer and the UI layer.
 */
public class UiSeatConverter {
    /**
     * Builds a domain {@code Seat} carrying only the id of the given UiSeat.
     * @param uiSeat The UiSeat to convert.
     * @return A Seat with the UiSeat's id.
     * @see #domainToUiSeat(Seat, SeatMap)
     */
    @Deprecated
    @NonNull
    public Seat uiToDomainSeat(@NonNull UiSeat uiSeat) {
        return Seat.Builder.withId(uiSeat.getSeatId()).build();
    }

    @NonNull
    public UiSeat domainToUiSeat(@NonNull Seat seat, @NonNull SeatMap seatMap) {
        // Linear search by id, so the returned instance carries this map's coordinates.
        for(UiSeat uiSeat : seatMap.getSeats()) {
            if (uiSeat.getSeatId().equals(seat.getId())) {
                return uiSeat;
            }
        }
        // the domain seat didn't come from this seat map?
        throw new IllegalArgumentException("Seat not found in the map");
    }
}
