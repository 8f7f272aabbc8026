/*
 * Screen that opens either search results directly or, first, a date calendar fed by the search
 * API. The screen only acts as the view: it forwards its create call and every dialog callback to
 * SearchPresenter, which decides what to show next. A static field keeps at most one live
 * instance: creating a new one finishes the previous one. The loading dialog, retry dialog,
 * calendar picker and fab menu are each shown or hidden only at the presenter's request.
 */
package com.galvaria.ui.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import butterknife.Bind;

import com.github.clans.fab.FloatingActionMenu;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.SearchProvider;
import com.galvaria.ui.FragmentLauncherActivity;
import com.galvaria.ui.fragment.SearchFragment;
import com.galvaria.ui.util.CalendarPickerHelper;
import com.galvaria.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.threeten.bp.LocalDate;

public class SearchActivity extends FragmentLauncherActivity implements ViewContract {
    private static final String KEY_OPEN_WITH_CALENDAR = "OpenWithCalendar";


    /**
     * The most recently created instance. onCreate replaces it and onDestroy clears it.
     */
    private static SearchActivity singleInstance;

    @Bind(R.id.sort_by_fab)
    FloatingActionMenu fabMenu;

    private SearchPresenter presenter;

    private AlertDialog retryDialog;

    private ProgressDialog dialog;

    @Override
    protected int onProvideContentView() {
        return R.layout.activity_search;
    }

    /**
     * Extras for the launching Intent that make onCreate start the calendar flow instead of plain
     * search.
     */
    public static Bundle openWithCalendar() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_OPEN_WITH_CALENDAR, true);
        return bundle;
    }

    @Override
    protected int onProvideStatusBarColor() {
        return ContextCompat.getColor(this, R.color.status_red);
    }

    @Override
    protected void onDestroy() {
        // An older instance can be destroyed after a newer one has taken the field, so the field
        // is cleared only when it still points at this instance.
        if (singleInstance == this) {
            singleInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (singleInstance != null) {
            singleInstance.finish();
        }
        singleInstance = this;

        // The presenter receives the provider in its constructor and takes over loading from here.
        SearchProvider provider = YPlanApplication.getInstance().getApiProvider().getSearchProvider("");
        presenter = new SearchPresenter(this, provider);

        // A missing flag means false, which sends the presenter straight to search content.
        boolean openWithCalendar = getIntent().getExtras().getBoolean(KEY_OPEN_WITH_CALENDAR, false);
        presenter.onCreate(openWithCalendar);
    }

    @Override
    public void showCalendar(Set<Date> highlightedDates, List<Date> selectedDates) {
        // The picker's last date is the latest highlighted date, or today if no highlighted date
        // is later. For example, with today as the 3rd and highlighted dates on the 1st and the
        // 10th, the last date is the 10th.
        LocalDate maxDate = LocalDate.now();
        for (Date date : highlightedDates) {
            LocalDate convertedDate = DateUtil.asLocalDate(date);
            if (convertedDate.isAfter(maxDate)) {
                maxDate = convertedDate;
            }
        }
        CalendarPickerHelper calendarPickerHelper = CalendarPickerHelper.createNewCalendarPicker(this, maxDate, new CalendarPickerHelper.OnCalendarPickerListener() {
            @Override
            public void onDatesConfirmed(List<Date> dates) {
                // Confirming dates and dismissing the picker both go back to the presenter, which
                // either shows results or closes this screen.
                presenter.onDatesConfirmed(dates);
            }
        }, new CalendarPickerHelper.OnDismissListener() {
            @Override
            public void onDismiss() {
                presenter.onCalendarDismissed();
            }
        });
        calendarPickerHelper.setDates(highlightedDates, selectedDates);
        calendarPickerHelper.show();
    }

    @Override
    public void showSearchContent(@Nullable List<Date> selectedDates) {
        Bundle extras = getIntent().getExtras();
        // When dates were chosen, they go into the extras as a sorted set of strings in a map,
        // under key "filter_date", stored as "selectedFilters". With null, the fragment gets the
        // extras unchanged.
        if (selectedDates != null) {
            TreeSet<String> datesAsStrings = DateUtil.getSelectedDatesAsSetOfStrings(selectedDates);
            HashMap<String, Set<String>> selectedFilters = new HashMap<>();
            selectedFilters.put("filter_date", datesAsStrings);
            extras.putSerializable("selectedFilters", selectedFilters);
        }

        startFragment(SearchFragment.class, extras, null, 0, false);
    }

    @Override
    public void showLoading() {
        // The dialog is indeterminate and can be cancelled. Cancelling it makes the presenter stop
        // the load and close the screen.
        dialog = ProgressDialog.show(this, getString(R.string.progress_please_wait), getString(R.string.calendar_loading_message), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                presenter.onLoadingDismissed();
            }
        });
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            dialog.hide();
            dialog = null;
        }
    }

    @Override
    public void showRetry() {
        // Retry reloads the data through the presenter. Dismiss closes the screen in the same way
        // as cancelling the loading dialog.
        retryDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.calendar_load_error_title)
                .setMessage(R.string.calendar_load_error_message)
                .setPositiveButton(R.string.btn_tap_to_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.retry();
                    }
                })
                .setNegativeButton(R.string.btn_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.onRetryDismissed();
                    }
                })
                .create();
        retryDialog.show();
    }

    @Override
    public void hideRetry() {
        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }
    }

    @Override
    public void hideFabMenu() {
        fabMenu.hideMenu(false);
    }

    @Override
    public void showFabMenu() {
        fabMenu.showMenu(false);
    }

    @Override
    public void closeWindow() {
        finish();
    }
}
