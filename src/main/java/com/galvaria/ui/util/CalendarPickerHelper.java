/*
 * Wraps a multi-select calendar in an alert dialog so a user can pick from a fixed set of allowed
 * dates between today and a given end date. The outcome goes out through two listener interfaces
 * and analytics events. buildSetOfDates turns filter options into the allowed set and the
 * preselected list, setDates loads them into the calendar and keeps them as presets, and show
 * opens the dialog. The helper's own selectedDates set mirrors selection callbacks only to enable
 * or disable Confirm. The dates that are confirmed or dismissed are read from the calendar view
 * itself. Cancelling with a dismiss listener reloads the presets, so the next opening starts from
 * them.
 */
package com.galvaria.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import com.squareup.timessquare.CalendarPickerView;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.proto.EventFilter;
import com.galvaria.reporting.analytics.Screen;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import timber.log.Timber;

public class CalendarPickerHelper {
    /**
     * Captured once when the class loads, so every picker instance uses the same first day for as
     * long as the process lives.
     */
    private static final LocalDate today;
    static {
        today = LocalDate.now();
    }

    /**
     * Set only in show, because the dialog's buttons can be fetched only once it is shown.
     */
    private Button confirmButton;
    /**
     * Created by setDates; the selection callbacks and updateConfirmStatus read it, so setDates
     * must run before the user can pick a date.
     */
    private Set<Date> selectedDates;
    private final CalendarPickerView calendarPickerView;
    private final AlertDialog calendarDialog;
    private final LocalDate endDate;

    // presets
    private List<Date> preSelectedDates;
    /**
     * Kept as presets so reinit can reload the calendar after a cancel.
     */
    private Set<Date> dates;

    private CalendarPickerHelper(final Context context,
                                 final int calendarLayoutResId,
                                 final LocalDate givenEndDate,
                                 final OnCalendarPickerListener onCalendarPickerListener,
                                 final OnDismissListener onDismissListener) {
        // Inflated without a parent because the dialog takes the view through setView.
        ViewGroup calendarLayout =
                (ViewGroup) LayoutInflater.from(context).inflate(calendarLayoutResId, null, false);
        calendarPickerView = (CalendarPickerView) calendarLayout.findViewById(R.id.calendar_view);
        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                selectedDates.add(date);
                updateConfirmStatus();
                trackCalendarDateSelectAttempted(date);
            }

            @Override
            public void onDateUnselected(Date date) {
                selectedDates.remove(date);
                updateConfirmStatus();
            }
        });
        // Extends the range by one day so that the given end date itself can be picked in the
        // calendar.
        endDate = givenEndDate.plus(1, ChronoUnit.DAYS);

        calendarDialog =
                new AlertDialog.Builder(context, R.style.CalendarAppCompatAlertDialogStyle)
                        .setView(calendarLayout)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (onDismissListener != null) {
                                    // The Cancel button and the back-press cancel path both track
                                    // the event, notify the caller and restore the presets, but
                                    // only when a dismiss listener was supplied.
                                    List<Date> selectedDates = calendarPickerView.getSelectedDates();
                                    trackCalendarDismissed(selectedDates);
                                    onDismissListener.onDismiss();
                                    reinit();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                dialog.dismiss();
                                if (onDismissListener != null) {
                                    List<Date> selectedDates = calendarPickerView.getSelectedDates();
                                    trackCalendarDismissed(selectedDates);
                                    onDismissListener.onDismiss();
                                    reinit();
                                }
                            }
                        })
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The confirm listener receives the calendar's own selection, not
                                // the helper's mirrored set.
                                List<Date> selectedDates = calendarPickerView.getSelectedDates();
                                trackCalendarDateSelectConfirmed(selectedDates);
                                onCalendarPickerListener.onDatesConfirmed(selectedDates);
                            }
                        })
                        .create();

        calendarDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Runs once the dialog is shown, letting the calendar adjust its size to the
                // dialog.
                calendarPickerView.fixDialogDimens();
            }
        });
        // An empty handler, so tapping a date outside the allowed set gets no reaction from this
        // helper.
        calendarPickerView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(final Date date) {
            }
        });
    }

    private void updateConfirmStatus() {
        // Confirm is disabled whenever nothing is selected, including straight after show when
        // there were no presets.
        confirmButton.setEnabled(!selectedDates.isEmpty());
    }

    /**
     * Parses each option's value as yyyy-MM-dd in the US locale and adds it to the allowed set.
     * Options that are selected or prefilled also go into the list. A value that fails to parse is
     * logged and skipped, so it is neither allowed nor preselected. Duplicate values collapse in
     * the set but can repeat in the list.
     */
    public static Pair<Set<Date>, List<Date>> buildSetOfDates(
            final List<EventFilter> options) {
        Set<Date> dates = new HashSet<>();
        List<Date> selectedDates = new ArrayList<>();

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (EventFilter dateFilter : options) {
            try {
                Date givenDate = dateFormat.parse(dateFilter.getValue());
                dates.add(givenDate);

                if (dateFilter.isSelected() || dateFilter.isPrefilled()){
                    selectedDates.add(givenDate);
                }
            } catch (ParseException e) {
                Timber.e(e, "Couldn't parse date %s", dateFilter.getValue());
            }
        }

        return new Pair<>(dates, selectedDates);
    }

    public void setDates(final Set<Date> dates, final List<Date> selectedDates) {
        try {
            // Sets the range from the cached today to the extended end date, highlights the
            // allowed dates, turns on multiple selection and applies the preselection.
            calendarPickerView.init(DateUtil.asDate(today), DateUtil.asDate(endDate))
                    .withHighlightedDates(dates)
                    .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                    .withSelectedDates(selectedDates);
        }
        catch(IllegalArgumentException e) {
            // If the library throws IllegalArgumentException, this logs the current wall-clock
            // time next to the cached day, then retries with the range starting one day earlier.
            Date localDateTime = new Date();
            Timber.e(e, "Current date and time %s\nCurrent localdate %s",
                    localDateTime.toString(), today.toString());
            calendarPickerView.init(DateUtil.asDate(today.minusDays(1)), DateUtil.asDate(endDate))
                    .withHighlightedDates(dates)
                    .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                    .withSelectedDates(selectedDates);
        }

        calendarPickerView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
            @Override
            public boolean isDateSelectable(Date date) {
                // Only dates in the allowed set can be toggled. The check uses Date equality, so
                // allowed values must equal the calendar's day values exactly.
                return dates.contains(date);
            }
        });

        this.dates = dates;
        this.preSelectedDates = selectedDates;

        // A separate copy, so the Confirm state starts from the presets and later toggles do not
        // alter the stored preset list.
        this.selectedDates = new HashSet<>(preSelectedDates);
    }

    private void reinit() {
        // Does nothing if setDates was never called.
        if (dates != null && preSelectedDates != null) {
            setDates(dates, preSelectedDates);
        }
    }

    public static CalendarPickerHelper createNewCalendarPicker(
            final Context context,
            final LocalDate endDate,
            final OnCalendarPickerListener onCalendarPickerListener,
            final OnDismissListener onDismissListener) {
        return new CalendarPickerHelper(
                context, R.layout.filter_calendar_picker, endDate, onCalendarPickerListener, onDismissListener);
    }

    public void show() {
        // Records the opening screen before the dialog appears.
        YPlanApplication.getInstance().getAnalyticsWrapper().track(Screen.CALENDAR_OPENED);
        calendarDialog.show();
        // Fetched after show, because the positive button exists only then; updateConfirmStatus
        // needs it.
        confirmButton = calendarDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        updateConfirmStatus();
    }

    private void trackCalendarDateSelectConfirmed(List<Date> selectedDates) {
        Map<String, Object> props = buildCalendarTrackingMetadata(selectedDates);
        YPlanApplication.getInstance().getAnalyticsWrapper().track(TrackableEvent.CALENDAR_CONFIRMED, props);
    }

    private void trackCalendarDismissed(List<Date> selectedDates) {
        Map<String, Object> props = buildCalendarTrackingMetadata(selectedDates);
        YPlanApplication.getInstance().getAnalyticsWrapper().track(TrackableEvent.CALENDAR_CANCELED, props);
    }

    private void trackCalendarDateSelectAttempted(final Date date) {
        // Wraps the single tapped date in a list so the event uses the same metadata shape as the
        // confirm and cancel events.
        List<Date> selectedDates = new ArrayList<>(
                Collections.singletonList(date));
        Map<String, Object> props = buildCalendarTrackingMetadata(selectedDates);
        YPlanApplication.getInstance().getAnalyticsWrapper().track(TrackableEvent.CALENDAR_ATTEMPTED, props);
    }

    @NonNull
    private Map<String, Object> buildCalendarTrackingMetadata(final List<Date> selectedDates) {
        // A null input becomes an empty list. A given list is sorted in place, so the caller's
        // list ends up in date order, and the earliest date is first for extractDayDifferenceFrom.
        List<Date> selectedDatesList = selectedDates == null ?
                new ArrayList<Date>() : selectedDates;
        Collections.sort(selectedDatesList);

        Map<String, Object> props = new ArrayMap<>();
        props.put("multiple_dates", selectedDatesList.size() > 1);
        props.put("date_selected",
                DateUtil.getSelectedDatesAsSetOfStrings(selectedDatesList));
        // Measured from the current date at call time, not from the cached today.
        props.put("date_difference",
                extractDayDifferenceFrom(selectedDatesList, LocalDate.now()));
        return props;
    }

    @NonNull
    private String extractDayDifferenceFrom(List<Date> selectedDatesList,
                                            final LocalDate localDate) {
        String dayDifference;
        // An empty selection reports "N/A". Otherwise this counts days from the reference date to
        // the first list entry; for example, an earliest date three days ahead gives "3" and a
        // past date gives a negative number.
        if (selectedDatesList.size() == 0) {
            dayDifference = "N/A";
        }
        else {
            Date earliestSelectedDate = selectedDatesList.get(0);
            long daysRange =
                    ChronoUnit.DAYS.between(localDate, DateUtil.asLocalDate(earliestSelectedDate));
            dayDifference = String.valueOf(daysRange);
        }
        return dayDifference;
    }

    /**
     * Called after Confirm with the calendar's selected dates.
     */
    public interface OnCalendarPickerListener {
        void onDatesConfirmed(List<Date> dates);
    }

    /**
     * Called after Cancel or a back press, before the presets are reloaded.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
