/*
 * Operations SearchPresenter calls on the search screen to show content, calendar, loading, retry,
 * fab menu, or close it.
 */
package com.galvaria.ui.search;

import java.util.Date;
import java.util.List;
import java.util.Set;

interface ViewContract {
    void showSearchContent(List<Date> selectedDates);

    void showCalendar(Set<Date> highlightedDates, List<Date> selectedDates);

    void showLoading();

    void hideLoading();

    void showRetry();

    void hideRetry();

    void hideFabMenu();

    void showFabMenu();

    void closeWindow();
}
