/*
 * Picks a group of seats for a requested count from a list of seat blocks, returning the seats
 * together with the event of the block they came from, and reports the size of the largest block.
 */
package com.galvaria.seatmaps;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.galvaria.proto.performance.ApiSeat;
import com.galvaria.proto.performance.ApiSeatBlock;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SeatSelector {
    private final List<ApiSeatBlock> seatBlocks;

    public SeatSelector(@NonNull final List<ApiSeatBlock> seatBlocks) {
        this.seatBlocks = seatBlocks;
    }

    @Nullable
    public Pair<List<ApiSeat>, String> selectSeats(@IntRange(from = 1) final int numberOfSeatsRequested) {
        // Blocks are tried in list order and the first that fits wins: smaller blocks are skipped,
        // an exact fit returns the whole block, and a larger block is cut down if its rules allow;
        // null means no block fits.
        for (final ApiSeatBlock seatBlock : seatBlocks) {
            final int seatsInBlock = seatBlock.getSeats().size();
            if (seatsInBlock < numberOfSeatsRequested) continue;
            if (seatsInBlock == numberOfSeatsRequested) return Pair.create(seatBlock.getSeats(),
                    seatBlock.getEvent());
            if (seatsInBlock > numberOfSeatsRequested) {
                final List<ApiSeat> pickedSeats = pickSeatsFromLargerSeatBlock(seatBlock, numberOfSeatsRequested);
                if (pickedSeats != null) return Pair.create(pickedSeats, seatBlock.getEvent());
                continue;
            }
        }
        return null;
    }

    @Nullable
    private List<ApiSeat> pickSeatsFromLargerSeatBlock(final ApiSeatBlock seatBlock,
                                                       final int numberOfSeatsRequested) {
        // Refuses a cut that would leave exactly one seat when singles are not allowed: with 5
        // seats, a request for 4 returns null, while a request for 3 returns the first 3 seats.
        if (!seatBlock.getRules().isAllowSingle() && (seatBlock.getSeats().size() - numberOfSeatsRequested == 1))
            return null;
        return seatBlock.getSeats().subList(0, numberOfSeatsRequested);
    }

    public int getMaxAvailableTickets() {
        // Compares blocks by seat count; an empty block list makes Collections.max throw
        // NoSuchElementException.
        final int max = Collections.max(seatBlocks, new Comparator<ApiSeatBlock>() {
            @Override
            public int compare(ApiSeatBlock lhs, ApiSeatBlock rhs) {
                return Integer.valueOf(lhs.getSeats().size()).compareTo(rhs.getSeats().size());
            }
        }).getSeats().size();
        return max;
    }
}
