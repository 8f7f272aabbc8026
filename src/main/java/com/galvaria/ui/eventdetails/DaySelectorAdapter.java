/*
 * Shows one selectable row per date from a DayDataSource in a RecyclerView, labelling each row
 * with a relative day name and a short date. The adapter itself holds the selected position. A
 * tapped row reads its position from the view tag set during binding. The old and new rows are
 * then rebound so only one shows as selected, and the listener receives the new index.
 */
package com.galvaria.ui.eventdetails;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.util.StringUtil;

import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

class DaySelectorAdapter extends RecyclerView.Adapter<DaySelectorAdapter.DayViewHolder> {

    /**
     * Gives strings such as "7 Mar"; the English locale keeps month names the same whatever the
     * device language.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH);
    /**
     * Captured once when the class loads, so day labels are relative to that date and not to the
     * date at bind time.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private final OnDaySelectedListener onDaySelectedListener;
    private final DayDataSource dayDataSource;
    private int selectedPosition = 0;

    DaySelectorAdapter(@NonNull OnDaySelectedListener onDaySelectedListener,
                       @NonNull DayDataSource dayDataSource,
                       int preSelectedPosition) {
        super();

        // -1 means no preselection, and the first day then stays selected.
        if (preSelectedPosition != -1) {
            selectedPosition = preSelectedPosition;
        }

        this.onDaySelectedListener = onDaySelectedListener;
        this.dayDataSource = dayDataSource;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.dayselector_recycler_item, parent, false);
        return new DayViewHolder(view, onDaySelectedListener);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        LocalDate currentDate = dayDataSource.getDateAt(position);
        holder.eventDay.setText(StringUtil.formatDayString(currentDate, TODAY));
        holder.eventDate.setText(currentDate.format(DATE_FORMATTER));
        holder.view.setTag(position);
        holder.view.setSelected(position == this.selectedPosition);
    }

    @Override
    public int getItemCount() {
        return dayDataSource.getSize();
    }

    /**
     * Non-static inner class, so the click handler can change the adapter's selectedPosition and
     * call its notify methods.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.eventDay) TextView eventDay;
        @Bind(R.id.eventDate) TextView eventDate;

        View view;

        DayViewHolder(View view, final OnDaySelectedListener onDaySelectedListener) {
            super(view);
            this.view = view;
            ButterKnife.bind(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int oldPosition = selectedPosition;
                    // Position comes from the tag set in onBindViewHolder, so it stays correct
                    // when holders are recycled.
                    selectedPosition = (int) view.getTag();

                    if (oldPosition != -1) {
                        notifyItemChanged(oldPosition);
                    }
                    notifyItemChanged(selectedPosition);
                    onDaySelectedListener.onDaySelectionChanged(selectedPosition);
                }
            });
        }

    }
}
