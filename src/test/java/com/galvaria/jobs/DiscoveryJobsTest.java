/*
 * Robolectric tests that start the app through Host and drive it the way a user would, with
 * clicks, scrolls, swipes, dialog buttons and permission answers. They then check the texts,
 * toasts, dialogs and started intents that result from the data the StubServer held by
 * HostApplication sends. Each test begins with Host.launch and reaches an event list in one of two
 * ways: by clicking through the home feed and passing the started intent to start, or by building
 * EventListActivity directly with a "url" extra in openCollection. The private helpers walk view
 * trees depth first: find matches shown, trimmed TextView text, scrollTo moves a RecyclerView one
 * position at a time and calls find, and row climbs to the RecyclerView's direct child. A test
 * that stops the server reads its port first, so that StubServer.start can bring one back at the
 * same base URL.
 */
package com.galvaria.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.galvaria.Host;
import com.galvaria.HostApplication;
import com.galvaria.R;
import com.galvaria.stubserver.StubServer;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.ui.EventListActivity;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.fragment.HomeFragment;
import com.galvaria.ui.search.SearchActivity;
import com.galvaria.ui.widget.recyclerview.StickyAdapter;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discovery jobs (shared/JOBS.md 10-18) from the app's start against the stand-in server: home feed, collections,
 * filters, sort, map, hiding an event, paging and the offline screen, search and search by date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DiscoveryJobsTest {

    /**
     * Checks the signed-in home feed: the search row, greeting, carousel and list texts, the
     * credit toast, and exactly where the "More to do" sticky section begins in the adapter.
     */
    @Test
    public void homeFeedShowsCardsCarouselTilesAndCreditToast() {
        MainActivity main = Host.launch();
        Host.signIn("sam@example.com"); // his session arrives after start (so no startup prompt for his past booking)
        Host.settle(main);
        // The refresh runs after sign-in and settling, so the texts and the latest toast below
        // come from a reload made with the session.
        pullToRefresh(main);
        List<String> texts = Host.texts(main);
        // Passing texts.toString() as the message prints every collected text when a label is
        // missing.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Search events", "Hello!", "This week", "Late Jazz at The Blue Note")));
        // getTextOfLatestToast reads only the most recent toast, so any toast shown after the
        // credit toast would fail this check.
        assertEquals("You have £5 credit", ShadowToast.getTextOfLatestToast());
        RecyclerView home = homeList(main);
        // scrollTo returns null once it has tried every adapter position, so this fails if the
        // tile row never appears.
        assertNotNull(scrollTo(main, home, "Date night"));
        // The sticky header takes over at its own row, not the row above (the search box row shifts every position).
        int header = home.getChildAdapterPosition(row(scrollTo(main, home, "More to do")));
        StickyAdapter sticky = (StickyAdapter) home.getAdapter();
        // Header id -1 on the row before and 0 on the found row pins the section start to exactly
        // this position, with no off-by-one from the search row.
        assertEquals(-1, sticky.getHeaderId(header - 1));
        assertEquals(0, sticky.getHeaderId(header));
        // The header holder is created and bound by hand, outside layout, to read the text the
        // sticky header would draw for this position.
        RecyclerView.ViewHolder holder = sticky.onCreateHeaderViewHolder(home);
        sticky.onBindHeaderViewHolder(holder, header);
        assertEquals("More to do", ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
    }

    /**
     * Opens the "Date night" tile into its list, then the "This week" carousel header. Both lists
     * must put their title first and include the jazz night.
     */
    @Test
    public void useCaseTileOpensEventListAndCarouselHeaderOpensTitledList() {
        MainActivity main = Host.launch();
        Activity list = openDateNight(main);
        List<String> texts = Host.texts(list);
        assertEquals("Date night", texts.get(0));
        assertTrue(texts.toString(), texts.contains("Late Jazz at The Blue Note"));

        RecyclerView home = homeList(main);
        // Scrolling back to the top and settling lays out the carousel header again, because find
        // only matches views that are shown.
        home.scrollToPosition(0);
        Host.settle(main, 1);
        row(find(home, "This week")).performClick();
        Host.settle(main);
        // Texts are read from main itself after this click, and no started intent is taken from
        // the shadow.
        texts = Host.texts(main);
        assertEquals("This week", texts.get(0));
        assertTrue(texts.toString(), texts.contains("Late Jazz at The Blue Note"));
    }

    /**
     * Tapping a price chip reloads the list with that filter, and tapping it again removes the
     * filter. Picked dates then stay on the date chip while another price chip is applied.
     */
    @Test
    public void filterChipReloadsListAndSecondTapClearsIt() {
        MainActivity main = Host.launch();
        Activity list = openDateNight(main);
        ((View) find(list.getWindow().getDecorView(), "Over £30").getParent()).performClick();
        Host.settle(list);
        List<String> texts = Host.texts(list);
        assertTrue(texts.toString(), texts.contains("Natural Wine Tasting"));
        assertFalse(texts.toString(), texts.contains("Late Jazz at The Blue Note"));

        ((View) find(list.getWindow().getDecorView(), "Over £30").getParent()).performClick();
        Host.settle(list);
        assertTrue(Host.texts(list).contains("Late Jazz at The Blue Note"));

        // Dates picked in "Pick dates" (day 3: the jazz night and the Glass Stage) stay on the chip and through the next
        // filter tap (the symphony, also £15 to £30, is on days 2 and 4).
        ((View) find(list.getWindow().getDecorView(), "Pick dates").getParent()).performClick();
        Host.settle(list, 1);
        // The date chip's click is expected to show the calendar, so the latest dialog is taken to
        // be it.
        Dialog calendar = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months. On the 29th of a 31-day month, for example, this gives
        // the 1st of the next month, and clickDay matches on the day number 1 alone.
        day.add(Calendar.DAY_OF_MONTH, 3);
        clickDay(calendar.getWindow().getDecorView(), day);
        ((android.support.v7.app.AlertDialog) calendar).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle(list);
        TextView chip = (TextView) list.findViewById(R.id.eventDay);
        // The chip shows the day in US "MMM d" form, so a pick on the 4th of March reads "Mar 4".
        assertEquals(new java.text.SimpleDateFormat("MMM d", java.util.Locale.US).format(day.getTime()), chip.getText().toString());
        // Selection is checked on the chip's parent, the same view the test clicks.
        assertTrue(((View) chip.getParent()).isSelected());
        ((View) find(list.getWindow().getDecorView(), "£15 to £30").getParent()).performClick();
        Host.settle(list);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.listView);
        // Unlike Host.texts, scrollTo walks the whole list, so these two checks cover rows that
        // are off screen.
        assertNotNull(scrollTo(list, rows, "The Glass Stage"));
        assertNull(scrollTo(list, rows, "Symphony No. 9 at Galvaria Hall"));
    }

    /**
     * Sorts a collection by price, then by distance. A denial that the app may ask about again
     * leaves the sort unchanged, "never ask again" offers a settings link, and a grant reorders
     * the list from the location set before launch.
     */
    @Test
    public void sortByPriceAndDistanceAsksForLocationThenNeverAskDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // approximate location only
        // The fix comes from the network provider, which matches the coarse-only grant above.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5262); // at the North Gallery
        fix.setLongitude(-0.0806);
        fix.setTime(System.currentTimeMillis());
        // The last known location is set before Host.launch, so it is already there when the app
        // starts.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        MainActivity main = Host.launch();
        // The collection is built directly from its path instead of by clicking through the home
        // feed.
        Activity list = openCollection(main, "/api/app/collection/this_week/");
        assertTrue(Host.texts(list).contains("Late Jazz at The Blue Note"));
        sortButton(list, "Price").performClick();
        Host.settle(list);
        List<String> texts = Host.texts(list);
        assertTrue(texts.toString(), texts.contains("Canal Yard Street Food"));
        assertFalse(texts.toString(), texts.contains("Late Jazz at The Blue Note"));

        // A first refusal leaves the sort as it was; after "never ask again" the app points to its settings.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        sortButton(list, "Nearest").performClick();
        answer(list, PackageManager.PERMISSION_DENIED);
        // A plain denial shows no dialog, so the sort and list stay as they were.
        assertNull(ShadowDialog.getLatestDialog());
        // With the rationale flag now false, the next request counts as permanently denied.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        sortButton(list, "Nearest").performClick(); // no system sheet any more
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must show a "Settings" label, and its settings_btn starts the system's app
        // details screen.
        assertNotNull(find(dialog.getWindow().getDecorView(), "Settings"));
        dialog.findViewById(R.id.settings_btn).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());

        // Granted: the list is sorted from the position the device sent at start (the list's own requests send none).
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        sortButton(list, "Nearest").performClick();
        // The shadow's grant comes before the answer, so any permission check the app makes
        // afterward agrees with the granted result.
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(list, PackageManager.PERMISSION_GRANTED);
        Host.settle(list);
        texts = Host.texts(list);
        // An event at the North Gallery comes first: its season pass, or once that day's pass has begun, the wine tasting there.
        assertTrue(texts.toString(), texts.contains("North Gallery, Shoreditch"));
        assertFalse(texts.toString(), texts.contains("Canal Yard Street Food"));
    }

    /**
     * Switches the list to its map, whose list of located events has four entries. It opens the
     * first entry, then presses back to return to the list without closing the activity.
     */
    @Test
    public void mapListsEventsWithLocationsOpensOneAndBackReturnsToList() {
        MainActivity main = Host.launch();
        Activity list = openDateNight(main);
        shadowOf(list).clickMenuItem(R.id.menu_item_switch_to_map);
        Host.settle(list);
        // The map container holds one child, and the test takes it to be a ListView.
        ListView map = (ListView) ((ViewGroup) list.findViewById(R.id.map)).getChildAt(0);
        assertEquals(4, map.getAdapter().getCount());
        String first = map.getAdapter().getItem(0).toString();
        shadowOf(map).performItemClick(0);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(EventGroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first entry's label starts with the name of the event group that MemoryCache holds
        // after the item click.
        assertTrue(first, first.startsWith(com.galvaria.data_source.MemoryCache.INSTANCE.getEventGroupData().desc.eventName));

        list.onBackPressed();
        Host.settle(list);
        // Back empties the map container and does not finish the activity.
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.map)).getChildCount());
        assertFalse(list.isFinishing());
    }

    /**
     * Swipes a card and undoes it, then swipes another card and confirms hiding it. A refresh from
     * the server must leave out only the hidden card.
     */
    @Test
    public void swipeHidesEventOnServerAndUndoKeepsIt() {
        // This test signs in before launch, unlike the home feed test, so the first load already
        // carries the session.
        Host.signIn("leo@example.com");
        MainActivity main = Host.launch();
        RecyclerView home = homeList(main);
        View content = cardContent(main, home, "Comedy Late Show");
        swipe(content);
        Host.settle(main);
        ((View) content.getParent()).findViewById(R.id.delete).performClick(); // undo
        Host.settle(main);
        // Undo must bring the content back to zero horizontal offset.
        assertEquals(0f, content.getTranslationX(), 0f);

        content = cardContent(main, home, "Canal Yard Street Food");
        swipe(content);
        Host.settle(main);
        ((View) content.getParent()).findViewById(R.id.delete).findViewById(R.id.image).performClick();
        Host.settle(main);
        // The refresh reloads the feed, so the card's absence reflects what the server now returns
        // and not only local state.
        pullToRefresh(main);
        assertNull(scrollTo(main, home, "Canal Yard Street Food"));
        assertNotNull(scrollTo(main, home, "Comedy Late Show"));
    }

    /**
     * Scrolls the home feed to a row that only a further page brings. With the server stopped, it
     * then checks that the offline screen's Retry loads the list and Cancel closes the screen.
     */
    @Test
    public void endOfListLoadsNextPageAndOfflineScreenRetriesOrCloses() throws Exception {
        MainActivity main = Host.launch();
        assertNotNull(scrollTo(main, homeList(main), "Park Run Club"));

        StubServer server = HostApplication.server();
        // The port is read before stopping, because the app keeps the same base URL and a
        // restarted server must listen there.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        Activity list = openCollection(main, "/api/app/collection/music/");
        // Comparing the whole text list shows the offline screen replaces the list entirely, with
        // exactly three texts.
        assertEquals("[No internet connection. Please try again., Retry, Cancel]", Host.texts(list).toString());
        server = StubServer.start(port);
        find(list.getWindow().getDecorView(), "Retry").performClick();
        Host.settle(list);
        assertEquals("Music", Host.texts(list).get(0));

        // The server is stopped again so the second collection also opens on the offline screen,
        // where Cancel is tested.
        server.stop();
        list = openCollection(main, "/api/app/collection/free/");
        find(list.getWindow().getDecorView(), "Cancel").performClick();
        Host.settle(list);
        // isFinishing shows Cancel called finish on the list.
        assertTrue(list.isFinishing());
    }

    /**
     * Opens search from the home search row. Typing lists matching suggestions, picking one shows
     * its results, a "Free" filter removes the paid jazz event, and a submitted query with no
     * matches shows no jazz results.
     */
    @Test
    public void searchSuggestsWhileTypingAndShowsFilteredResults() {
        MainActivity main = Host.launch();
        // The list goes back to the top so the search row is laid out before its rootView is
        // clicked.
        homeList(main).scrollToPosition(0);
        Host.settle(main, 1);
        main.findViewById(R.id.rootView).performClick();
        Activity search = start(main, SearchActivity.class);
        assertTrue(Host.texts(search).containsAll(java.util.Arrays.asList("Jazz", "Comedy", "Wine")));

        SearchView box = searchView(search.getWindow().getDecorView());
        // Passing false only sets the text and does not submit, so suggestions are tested apart
        // from results.
        box.setQuery("jaz", false);
        Host.settle(search);
        // The exact list means the typed text and one matching suggestion are the only texts
        // shown.
        assertEquals("[jaz, Jazz]", Host.texts(search).toString());
        ((View) find(search.getWindow().getDecorView(), "Jazz").getParent()).performClick();
        Host.settle(search);
        assertTrue(Host.texts(search).contains("Late Jazz at The Blue Note"));

        ((View) find(search.getWindow().getDecorView(), "Free").getParent()).performClick();
        Host.settle(search);
        assertFalse(Host.texts(search).contains("Late Jazz at The Blue Note"));

        // Passing true submits the query, unlike the typing step above.
        box.setQuery("xyzzy", true);
        Host.settle(search);
        assertFalse(Host.texts(search).toString(), Host.texts(search).contains("Late Jazz at The Blue Note"));
    }

    /**
     * The home calendar icon opens search with a date picker, and the picked day's results include
     * only events on that day.
     */
    @Test
    public void calendarIconPicksDatesAndShowsResultsForThem() {
        MainActivity main = Host.launch();
        homeList(main).scrollToPosition(0);
        Host.settle(main, 1);
        // The icon click both starts SearchActivity and shows the calendar dialog, which is read
        // after the search screen is built.
        main.findViewById(R.id.calendar_icon).performClick();
        Activity search = start(main, SearchActivity.class);
        Dialog calendar = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5); // the street food market (day 5); the jazz nights are on days 0, 1 and 3
        clickDay(calendar.getWindow().getDecorView(), day);
        ((android.support.v7.app.AlertDialog) calendar).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle(search);
        List<String> texts = Host.texts(search);
        assertTrue(texts.toString(), texts.contains("Canal Yard Street Food"));
        assertFalse(texts.toString(), texts.contains("Late Jazz at The Blue Note"));
    }

    private static Activity openDateNight(MainActivity main) {
        // The click goes to the touch view inside the tile's row, not to the row itself.
        row(scrollTo(main, homeList(main), "Date night")).findViewById(R.id.touch).performClick();
        return start(main, EventListActivity.class);
    }

    private static Activity openCollection(Activity from, String url) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        // setup() runs the activity through create, start and resume, so it is ready for clicks.
        Activity list = Robolectric.buildActivity(EventListActivity.class, new Intent(from, EventListActivity.class).putExtras(extras)).setup().get();
        Host.settle(list, 5);
        return list;
    }

    private static Activity start(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns, and it returns null if the click
        // started nothing, which then fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent the app started, so its extras arrive as the
        // app sent them.
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        Host.settle(activity);
        return activity;
    }

    private static RecyclerView homeList(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.listView);
    }

    private static void pullToRefresh(MainActivity main) {
        // Every HomeFragment the manager holds is refreshed, which covers the home page whichever
        // tab is in front.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeFragment) {
                ((HomeFragment) page).onRefresh(); // what the SwipeRefreshLayout calls
            }
        }
        Host.settle(main);
    }

    /** The list row holding a view. */
    private static View row(View view) {
        // The view must sit inside a RecyclerView. Otherwise the climb runs out of View parents
        // and throws.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View sortButton(Activity list, String label) {
        FloatingActionMenu menu = (FloatingActionMenu) list.findViewById(R.id.sort_by_fab);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // Options are matched on exact label text, and only FloatingActionButton children are
            // checked.
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                return child;
            }
        }
        // A missing label fails the test with its name instead of returning null.
        throw new AssertionError("no sort option " + label);
    }

    /** Answers the app's permission request as the system's sheet does: through the activity's result. */
    private static void answer(Activity list, int result) {
        // The request is read from the shadow first, to copy its permission names into the reply.
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        // Robolectric delivers the request as a started intent, so that intent is consumed and
        // answered with the two extras the platform reads.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        Host.settle(list, 1);
    }

    /** The swipeable content of the event card with the given title. */
    private static View cardContent(Activity activity, RecyclerView list, String title) {
        // Each adapter position is scrolled to and settled before the attached children are
        // searched, so a card beyond the first screen is still found.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.settle(activity, 1);
            for (int c = 0; c < list.getChildCount(); c++) {
                View titleView = list.getChildAt(c).findViewById(R.id.eventTitle);
                // Titles are compared exactly, without the trimming or visibility check that find
                // applies.
                if (titleView != null && title.equals(((TextView) titleView).getText().toString())) {
                    return list.getChildAt(c).findViewById(R.id.content);
                }
            }
        }
        // A missing card fails the test with its title instead of returning null.
        throw new AssertionError("no card " + title);
    }

    private static void swipe(View content) {
        // Every event shares downTime t, so the view treats the four as one gesture.
        long t = SystemClock.uptimeMillis();
        // The drag runs left at y 300 from x 900 through 600 and 200 to 50, which is 850 pixels
        // over 150 ms.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    private static void clickDay(View view, Calendar day) {
        if (view instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) view;
            // Cells outside the shown month are skipped, so a day number that also appears in a
            // neighbouring month's spill-over cells is not clicked twice.
            if (cell.isCurrentMonth() && cell.isSelectable()
                    && cell.getDayOfMonthTextView().getText().toString().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
                view.performClick();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The walk does not stop at a match, so every matching selectable cell in the tree
                // is clicked.
                clickDay(((ViewGroup) view).getChildAt(i), day);
            }
        }
    }

    /** Scrolls the list item by item until a row shows the text; null when no row does. */
    private static View scrollTo(Activity activity, RecyclerView list, String text) {
        // With an empty adapter the loop never runs and null is returned at once.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Settling after each scroll binds the newly visible rows before find walks them.
            Host.settle(activity, 1);
            View found = find(list, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // Text is trimmed and the view must be shown, so hidden copies of a label never match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth first and returns the first match in child order.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SearchView searchView(View view) {
        // The first SearchView in depth-first order is returned, or null if the tree has none.
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
