/*
 * Mutable holder for what a seat map draws: a fixed width and height, the seats, an optional stage
 * and stage label, and two sets of labels. Callers fill it through the add and set methods. The
 * getters hand back the live sets rather than copies, so changes made through them alter the map
 * itself.
 */
package com.galvaria.ui.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

public class SeatMap {
    @Nullable
    private Stage stage;
    private final float width;
    private final float height;
    @NonNull
    private final Set<UiSeat> seats;
    @Nullable
    private SeatMapLabel stageLabel;
    @NonNull
    private final Set<SeatMapLabel> sectionLabels;
    @NonNull
    private final Set<SeatMapLabel> seatLabels;

    public SeatMap(float width, float height) {
        this.width = width;
        this.height = height;
        // Seats go into a HashSet, and UiSeat equality is by id alone, so addSeat ignores a seat
        // whose id matches one already present.
        seats = new HashSet<>();
        sectionLabels = new HashSet<>();
        seatLabels = new HashSet<>();
    }

    @NonNull
    public Set<UiSeat> getSeats() {
        return seats;
    }

    @Nullable
    public Stage getStage() {
        return stage;
    }

    public void setStage(@NonNull Stage stage) {
        this.stage = stage;
    }

    public void addSeat(@NonNull UiSeat uiSeat) {
        seats.add(uiSeat);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Nullable
    public SeatMapLabel getStageLabel() {
        return stageLabel;
    }

    public void setStageLabel(@NonNull SeatMapLabel stageLabel) {
        this.stageLabel = stageLabel;
    }

    public void addSectionLabel(SeatMapLabel seatMapLabel) {
        sectionLabels.add(seatMapLabel);
    }

    @NonNull
    public Set<SeatMapLabel> getSectionLabels() {
        return sectionLabels;
    }

    public void addSeatLabel(SeatMapLabel seatLabel) {
        seatLabels.add(seatLabel);
    }

    @NonNull
    public Set<SeatMapLabel> getSeatLabels() {
        return seatLabels;
    }
}
