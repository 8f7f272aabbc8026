/*
 * Builds a domain SeatBlock from an API seat block and the section it sits in, converting each API
 * seat into a domain Seat and copying the single-seat rule, restricted view and initial price.
 * Separately, it builds a price-to-color legend sorted by price, with each color passed through
 * the injected ApiColorConverter.
 */
package com.galvaria.data.api.model.mapper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvaria.domain.model.Seat;
import com.galvaria.domain.model.SeatBlock;
import com.galvaria.domain.model.SeatSection;
import com.galvaria.proto.performance.ApiPriceColor;
import com.galvaria.proto.performance.ApiSeat;
import com.galvaria.proto.performance.ApiSeatBlock;
import com.galvaria.proto.performance.ApiSection;
import com.galvaria.proto.performance.SeatBlockRules;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Maps JSON (Gson) seat-block responses into domain seat blocks and a price-to-color legend.
 */
public class ApiSeatConverter {
	private final ApiColorConverter apiColorConverter;

	public ApiSeatConverter(final ApiColorConverter apiColorConverter) {
		this.apiColorConverter = apiColorConverter;
	}

	@NonNull
	public SeatBlock apiToDomainSeatBlock(@NonNull ApiSeatBlock apiSeatBlock, @NonNull ApiSection availableApiSection) {
		String eventUri = apiSeatBlock.getEvent();
		double price = apiSeatBlock.getPrice();
		// Seats keep the API order; a block with no seats gives an empty list.
		List<Seat> seats = apiToDomainSeats(apiSeatBlock);
		SeatSection seatSection = apiToDomainSeatSection(availableApiSection);
		boolean leavingSingleSeatAllowed = isLeavingSingleSeatAllowed(apiSeatBlock.getRules());
		boolean viewRestricted = apiSeatBlock.hasRestrictedView();
		Double initialPrice = apiSeatBlock.getInitialPrice();
		boolean initialPriceVisible = apiSeatBlock.isInitialPriceVisible();

		// Event, price, seats and section go to with(); the four remaining values are set on the
		// builder afterwards.
		return SeatBlock.Builder.with(eventUri, price, seats, seatSection)
				.leavingSingleSeatAllowed(leavingSingleSeatAllowed)
				.viewRestricted(viewRestricted)
				.initialPrice(initialPrice)
				.initialPriceVisible(initialPriceVisible)
				.build();
	}

	/**
	 * A null list yields an empty map rather than null. A repeated price keeps the color of its
	 * last entry, since TreeMap.put overwrites. Keys iterate from the lowest price up.
	 */
	@NonNull
	public TreeMap<Double, Integer> apiToDomainColorLegend(@Nullable List<ApiPriceColor> apiColorLegend) {
		TreeMap<Double, Integer> domainColorLegend;
		if (apiColorLegend == null) {
			domainColorLegend = new TreeMap<>();
		} else {
			domainColorLegend = new TreeMap<>();
			for (ApiPriceColor apiPriceColor : apiColorLegend) {
				// Colors are decoded by ApiColorConverter, so "#FF8800" becomes 0xFFFF8800 with
				// full alpha.
				domainColorLegend.put(apiPriceColor.getPrice(), apiColorConverter.rgbToColor(apiPriceColor.getColor()));
			}
		}
		return domainColorLegend;
	}

	/**
	 * Only the section label is carried over from the API section.
	 */
	@NonNull
	private SeatSection apiToDomainSeatSection(ApiSection availableApiSection) {
		return SeatSection.Builder
				.with(availableApiSection.getSectionLabel())
				.build();
	}

	@NonNull
	private Seat apiToDomainSeat(ApiSeat apiSeat) {
		return Seat.Builder.withId(apiSeat.getSeatId())
				.label(apiSeat.getLabel())
				.viewRestricted(apiSeat.isViewRestricted())
				.build();
	}

	@NonNull
	private List<Seat> apiToDomainSeats(ApiSeatBlock apiSeatBlock) {
		List<Seat> seats = new ArrayList<>();
		for (ApiSeat apiSeat : apiSeatBlock.getSeats()) {
			seats.add(apiToDomainSeat(apiSeat));
		}
		return seats;
	}

	private boolean isLeavingSingleSeatAllowed(SeatBlockRules rules) {
		return rules.isAllowSingle();
	}
}
