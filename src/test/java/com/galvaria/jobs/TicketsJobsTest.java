/*
 * Robolectric tests for the My Tickets tab and the screens reached from it: the booking list,
 * archiving, accepting a ticket a friend sent, ticket details with calendar, map and support
 * actions, event rating, sending a ticket and sharing a booking. Helpers find views by position or
 * text: tab clicks a child of the tab strip, tap climbs from a visible text to the nearest
 * clickable ancestor, and row and ticket index into the booking list and the ticket list.
 * myTickets signs in, backs out of sam's startup rating screen and opens the tab.
 * samSendsTicketToAna chains these helpers so a test can start from a ticket that has already been
 * sent.
 */
package com.galvaria.jobs;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.R;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.widget.RatingSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 48-54: my tickets, archive, accept, ticket details, rating, sharing a ticket, sharing a booking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TicketsJobsTest {

    /** Taps a tab; the pager is scrolled to the selected page, since Robolectric does not lay it out again. */
    static void tab(MainActivity activity, int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(position).performClick();
        // A first settle pass lets the pager take the tab's selection. The scroll then puts the
        // selected page in view by hand, and a second pass applies the result.
        Host.settle(activity, 1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tabPager);
        // The offset is the page width times the page index: for a pager W pixels wide, position 2
        // scrolls to 2W, the left edge of the third page.
        pager.scrollTo(pager.getWidth() * pager.getCurrentItem(), 0);
        Host.settle(activity, 1);
    }

    /** Taps the clickable view holding the visible text. */
    static void tap(MainActivity activity, String text) {
        // When no shown view carries the text, withText returns null and the loop below throws a
        // NullPointerException, which fails the test.
        View v = withText(activity.getWindow().getDecorView(), text);
        // Climbs to the first ancestor that has a click listener, so a text inside a clickable
        // container taps the container.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.settle(activity);
    }

    private static View withText(View v, String text) {
        // The text is trimmed and must match exactly, and isShown also requires every ancestor to
        // be visible, so hidden copies of the text never match.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        // The search is depth-first in child order, so when a text appears twice the first match
        // in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs in, launches, dismisses the startup rating screen (sam has an unrated past booking) and opens tab 2. */
    static MainActivity myTickets(String email) {
        Host.signIn(email);
        MainActivity activity = Host.launch();
        // Only sam's launch opens the rating screen, so only for him does back dismiss it before
        // the tab is opened.
        if (email.equals("sam@example.com")) {
            activity.onBackPressed();
            Host.settle(activity);
        }
        tab(activity, 2);
        return activity;
    }

    static View row(MainActivity activity, int position, int id) {
        // position indexes the RecyclerView's attached children, meaning rows laid out on screen
        // rather than adapter positions, so only visible rows can be reached.
        return ((RecyclerView) activity.findViewById(R.id.ticketsListView)).getChildAt(position).findViewById(id);
    }

    static void openFirstBooking(MainActivity activity) {
        // R.id.frame in the first row is the view that opens that booking's ticket screen.
        row(activity, 0, R.id.frame).performClick();
        Host.settle(activity);
    }

    static View ticket(MainActivity activity, int position, int id) {
        // tickets holds one child per ticket of the open booking; position 0 is the first ticket,
        // position 1 the second.
        return ((ViewGroup) activity.findViewById(R.id.tickets)).getChildAt(position).findViewById(id);
    }

    /** Sam sends his first Late Jazz ticket to Ana from its ticket screen. */
    static MainActivity samSendsTicketToAna() {
        MainActivity activity = myTickets("sam@example.com");
        openFirstBooking(activity);
        // Opens the friend chooser for the first ticket; the two taps then pick Ana and confirm
        // the send.
        ticket(activity, 0, R.id.sendTicket).performClick();
        Host.settle(activity);
        tap(activity, "Ana Silva");
        tap(activity, "Send ticket");
        return activity;
    }

    @Test
    public void myTicketsTabListsUpcomingAndPastBookings() {
        MainActivity activity = myTickets("sam@example.com");
        List<String> texts = Host.texts(activity);
        // Upcoming must be the very first text, so the upcoming section heads the list.
        assertEquals("Upcoming", texts.get(0));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Late Jazz at The Blue Note", "The Blue Note", "2 tickets", "Archive",
                "Natural Wine Tasting", "Unarchive", "Review")));
        // The upcoming booking must come before the past one in the list.
        assertTrue(texts.indexOf("Late Jazz at The Blue Note") < texts.indexOf("Natural Wine Tasting"));
    }

    @Test
    public void signedOutTicketsTabAsksToSignIn() {
        MainActivity activity = Host.launch();
        tab(activity, 2);
        activity.findViewById(R.id.signInButton).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // The login screen is compared by class name only, so the test needs no reference to that
        // class.
        assertEquals("com.galvaria.ui.login.LoginActivity", login.getComponent().getClassName());
        assertFalse(Host.texts(activity).contains("Upcoming"));
    }

    @Test
    public void archiveMovesBookingToPastAndUnarchiveBringsItBack() {
        MainActivity activity = myTickets("sam@example.com");
        // Archiving the only upcoming booking empties that section, so its header disappears and
        // both bookings then offer Unarchive.
        row(activity, 0, R.id.btn_archive).performClick();
        Host.settle(activity);
        List<String> texts = Host.texts(activity);
        assertFalse(texts.toString(), texts.contains("Upcoming"));
        assertEquals(2, texts.stream().filter("Unarchive"::equals).count());

        // Row 0 is now the archived jazz booking. Unarchiving it restores the header and leaves
        // one Unarchive, the one on the wine tasting.
        row(activity, 0, R.id.btn_unarchive).performClick();
        Host.settle(activity);
        texts = Host.texts(activity);
        assertEquals(Arrays.asList("Upcoming", "Late Jazz at The Blue Note"), texts.subList(0, 2));
        assertEquals(1, texts.stream().filter("Unarchive"::equals).count());
    }

    @Test
    public void friendAcceptsSentTicket() {
        samSendsTicketToAna();
        MainActivity activity = myTickets("ana@example.com");
        // Before she accepts, Ana's list holds only the pending ticket, checked as the complete
        // list of texts.
        assertEquals(Arrays.asList("Accept", "From Sam Taylor", "Late Jazz at The Blue Note"), Host.texts(activity));
        row(activity, 0, R.id.accept_btn).performClick();
        Host.settle(activity);
        // The booking row shows a weekday name. The event is expected to fall tomorrow in London
        // time, formatted with the UK locale: a run on a Monday expects "Tuesday".
        String tomorrow = LocalDate.now(ZoneId.of("Europe/London")).plusDays(1).format(DateTimeFormatter.ofPattern("EEEE", Locale.UK));
        assertEquals(Arrays.asList("Upcoming", "Late Jazz at The Blue Note", tomorrow, "The Blue Note"), Host.texts(activity).subList(0, 4));
        // One ticket, because only the first of sam's two was sent.
        assertTrue(Host.texts(activity).contains("1 ticket"));
        openFirstBooking(activity);
        List<String> texts = Host.texts(activity);
        // GV1004-1005 is the code shown for the first of sam's tickets, the one that was sent.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ana Silva", "GV1004-1005", "Send back", "From Sam Taylor")));
    }

    @Test
    public void openTicketShowsDetailsBarcodeCalendarMapAndSupport() {
        MainActivity activity = myTickets("sam@example.com");
        openFirstBooking(activity);
        List<String> texts = Host.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My ticket", "Sam Taylor", "The Blue Note", "Show your barcode at the door.",
                "GV1004-1005", "GV1004-1006", "Send to a friend")));

        activity.findViewById(R.id.btnEventDate).performClick();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Late Jazz at The Blue Note", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The calendar event must last exactly 3 hours: a begin of 20:00 gives an end of 23:00. If
        // either extra is missing, it reads as 0 and the difference is off.
        assertEquals(3 * 3600 * 1000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        activity.findViewById(R.id.btnEventLocation).performClick();
        // Only the prefix is checked, so the query can carry any form of the venue's location.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/?q="));

        // No dialer: the number is shown instead; with one, it is dialled.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_item_call_support, 0);
        // With no app that handles ACTION_DIAL, the support action falls back to a dialog that
        // shows the number.
        AlertDialog noDialer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(noDialer).getMessage().toString().contains("+44 20 7946 0000"));
        noDialer.dismiss();
        // Adds a dialer whose filter matches ACTION_DIAL, the default category and the tel scheme.
        // An implicit intent needs all three to resolve through the package manager.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.dialer", "Dialer"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.dialer", "Dialer"),
                new IntentFilter(Intent.ACTION_DIAL) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel"); }});
        menu.performIdentifierAction(R.id.menu_item_call_support, 0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For a tel URI, the scheme-specific part is the number itself.
        assertEquals("+44 20 7946 0000", dial.getData().getSchemeSpecificPart());

        // Tapping the second ticket's barcode opens a screen whose only text is its title.
        ticket(activity, 1, R.id.barCode).performClick();
        Host.settle(activity);
        assertEquals(Arrays.asList("Barcode: Late Jazz at The Blue Note"), Host.texts(activity));
    }

    @Test
    public void rateAttendedEventAsksForReasonsWhenLowWithoutComment() {
        MainActivity activity = myTickets("sam@example.com");
        tap(activity, "Review");
        ((RatingSlider) activity.findViewById(R.id.event_rating)).setRating(0);
        ((RatingSlider) activity.findViewById(R.id.venue_rating)).setRating(1);
        activity.findViewById(R.id.btn_save).performClick();
        Host.settle(activity);
        // The absence of a toast shows nothing was submitted; the panel of extra reasons appears
        // instead.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedbackExtra).getVisibility());

        // Picking one reason is enough for the next save to go through without a comment.
        tap(activity, "Poor service");
        activity.findViewById(R.id.btn_save).performClick();
        Host.settle(activity);
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
        List<String> texts = Host.texts(activity);
        // The rating summary must be the last text on the screen, and for a 0 event rating it
        // includes "Awful".
        assertTrue(texts.toString(), texts.get(texts.size() - 1).startsWith("You rated the event"));
        assertTrue(texts.get(texts.size() - 1).contains("Awful"));

        activity.onBackPressed();
        Host.settle(activity);
        // Once the event is rated, the booking no longer offers Review.
        assertFalse(Host.texts(activity).contains("Review"));
    }

    @Test
    public void shareTicketWithFriendThenTakeItBack() {
        MainActivity activity = myTickets("sam@example.com");
        openFirstBooking(activity);
        ticket(activity, 0, R.id.sendTicket).performClick();
        Host.settle(activity);
        List<String> texts = Host.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Choose a friend", "Ana Silva")));
        activity.onBackPressed(); // changed their mind
        Host.settle(activity);
        // Backing out of the chooser returns to the ticket screen, where both tickets still offer
        // Send to a friend.
        assertEquals(2, Host.texts(activity).stream().filter("Send to a friend"::equals).count());

        ticket(activity, 0, R.id.sendTicket).performClick();
        Host.settle(activity);
        tap(activity, "Ana Silva");
        texts = Host.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ana Silva", "GV1004-1005", "Send ticket", "Bought by Sam Taylor")));
        tap(activity, "Send ticket");
        texts = Host.texts(activity);
        // After the send, the first ticket offers Take ticket back while the second still shows
        // Send to a friend.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("My ticket", "Take ticket back", "Sent to Ana Silva", "Send to a friend")));

        tap(activity, "Take ticket back");
        // Taking the ticket back restores Send to a friend on both tickets.
        assertEquals(2, Host.texts(activity).stream().filter("Send to a friend"::equals).count());
    }

    @Test
    public void shareUpcomingBookingOnSocialApp() throws Exception {
        MainActivity activity = myTickets("sam@example.com");
        ComponentName mail = new ComponentName("com.example.mail", "Compose");
        // Registers one mail app that handles text/plain ACTION_SEND, so the share chooser has an
        // app to list.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, send);
        openFirstBooking(activity);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_share, 0);
        Host.settle(activity, 1);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two entries are expected, and item 1 is the one the test expects to start the mail app.
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail", share.getComponent().getPackageName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Late Jazz at The Blue Note"));
    }
}
