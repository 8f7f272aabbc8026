/*
 * Accumulates analytics properties in a map and then sends them, together with an event or screen
 * name, to an AnalyticsWrapper. Callers chain the with... methods, which add entries from event
 * groups, event sources, performances and seat selections. They finish with withEvent or withPage,
 * which hand the map to the wrapper's track method. A later put under an existing key overwrites
 * the earlier value.
 */
package com.galvaria.reporting.analytics;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galvaria.data.EventGroupData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.domain.model.Seat;
import com.galvaria.domain.model.SeatBlock;
import com.galvaria.proto.Sweetener;
import com.galvaria.proto.performance.ApiSeat;
import com.galvaria.proto.performance.Performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class TrackingPropertyBuilder {
    private final Map<String, Object> params;
    private final AnalyticsWrapper analyticsWrapper;

    /**
     * Package-private, so builders are created from within this package with the wrapper they will
     * report to.
     */
    TrackingPropertyBuilder(AnalyticsWrapper analyticsWrapper) {
        this.analyticsWrapper = analyticsWrapper;
        params = new HashMap<String, Object>();
    }

    /**
     * Entries with a null key or a null value are dropped silently instead of being stored, which
     * lets callers pass optional fields without checking them.
     */
    public TrackingPropertyBuilder withKeyValue(String key, Object value) {
        if (key != null && value != null) {
            this.params.put(key, value);
        }
        return this;
    }

    public TrackingPropertyBuilder withEventGroup(@NonNull EventGroupData eventGroupData) {

        withKeyValue(KeyConstants.KEY_EVENT_GROUP_ID, eventGroupData.resourceUri)
                .withKeyValue(KeyConstants.KEY_SOLD_OUT, eventGroupData.isOnSale ? "False" : "True");

        // desc must be non-null, because its fields are read directly.
        final EventGroupDescData desc = eventGroupData.desc;

        // TextUtils.isEmpty treats both null and "" as empty, so Is Special Offer is "No" in both
        // cases. Special Offer itself is omitted for null but stored for "".
        withKeyValue(KeyConstants.KEY_SPECIAL_OFFER, desc.offerText)
                .withKeyValue(KeyConstants.KEY_IS_SPECIAL_OFFER, TextUtils.isEmpty(desc.offerText) ? "No" : "Yes")
                .withKeyValue(KeyConstants.KEY_TITLE, desc.eventName)
                .withKeyValue(KeyConstants.KEY_TYPE, desc.eventType)
                .withKeyValue(KeyConstants.KEY_CATEGORY, desc.eventSlug)
                .withKeyValue(KeyConstants.KEY_VENUE, desc.venueName);

        Sweetener sweetener = desc.sweetener;
        if (sweetener != null) {
            withKeyValue(KeyConstants.KEY_SWEETENER_TEXT, sweetener.getText())
                    .withKeyValue(KeyConstants.KEY_SWEETENER_IMAGE, sweetener.getImage());
        }
        return this;
    }


    public TrackingPropertyBuilder withEventSource(@NonNull EventSource eventSource) {
        withKeyValue(KeyConstants.KEY_SOURCE, eventSource.source);
        // The position entries go in through putAll, which bypasses the null filter of
        // withKeyValue, and they overwrite any earlier value under the same key.
        if (eventSource.positionMap != null) {
            params.putAll(eventSource.positionMap);
        }
        return this;
    }

    public TrackingPropertyBuilder withPerformance(@NonNull Performance performance, @NonNull String zoneId) {
        // The start time is given the zone and formatted without a zone field. The printed
        // wall-clock time therefore matches the input, except when it falls in a daylight-saving
        // gap, where the zone rules move it later. An unknown zoneId throws.
        withKeyValue(KeyConstants.START_TIME, ZonedDateTime.of(performance.getStartTime(), ZoneId.of(zoneId))
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US))
        )
                .withKeyValue(KeyConstants.AVAILABILITY_INFO, performance.getAvailabilityInfo())
                .withKeyValue(KeyConstants.MIN_PRICE, performance.getMinPrice());
        return this;
    }

    public TrackingPropertyBuilder withSeatGroup(@NonNull SeatBlock seatBlock, @NonNull List<Seat> selectedSeats) {
        java.util.List<String> seatIds = new ArrayList<>();
        boolean viewRestricted = false;
        // viewRestricted ends up true if any seat is restricted. An empty selection yields false
        // and an empty id list, which is still stored.
        for (Seat seat : selectedSeats) {
            if (seat.isViewRestricted()) {
                viewRestricted = true;
            }
            seatIds.add(seat.getId());
        }
        withKeyValue(KeyConstants.RESTRICTED_VIEW, viewRestricted)
                .withSeatBlockInfo(seatBlock, seatIds);
        return this;
    }

    public TrackingPropertyBuilder withApiSeatGroup(@NonNull SeatBlock seatBlock, @NonNull List<ApiSeat> selectedSeats) {
        java.util.List<String> seatIds = new ArrayList<>();
        boolean viewRestricted = false;
        for (ApiSeat seat : selectedSeats) {
            if (seat.isViewRestricted()) {
                viewRestricted = true;
            }
            seatIds.add(seat.getSeatId());
        }
        withKeyValue(KeyConstants.RESTRICTED_VIEW, viewRestricted)
                .withSeatBlockInfo(seatBlock, seatIds);
        return this;
    }

    public void withEvent(Trackable event) {
        // The builder's own map is handed over and not reset, so a second call sends the same
        // properties again.
        analyticsWrapper.track(event, params);
    }

    public void withPage(Screen screen) {
        analyticsWrapper.track(screen, params);
    }

    private TrackingPropertyBuilder withSeatBlockInfo(@NonNull SeatBlock seatBlock, List<String> seatIds) {
        withKeyValue(KeyConstants.INITIAL_PRICE, seatBlock.getInitialPrice())
                .withKeyValue(KeyConstants.PRICE, seatBlock.getPricePerTicket())
                .withKeyValue(KeyConstants.SEAT_IDS, seatIds)
                .withKeyValue(KeyConstants.SECTION, seatBlock.getSeatSection().getName())
                .withKeyValue(KeyConstants.EVENT, seatBlock.getEventUri());
        return this;
    }
}
