/*
 * Robolectric tests that drive the main screen's profile and invite tabs on a fixed 360×640 dp
 * screen. They check visible texts, started intents, open dialogs and what the test server
 * records. The helper tab optionally signs in, launches the activity and switches the pager.
 * dialogTexts and viewTexts flatten a view tree into pipe-joined texts for assertions, and device
 * reads server state over HTTP independently of the app. One test registers the nested Contacts
 * provider so the app's contact lookup finds two fixed emails.
 */
package com.galvaria.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.HostApplication;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.Session;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.data.Feed;
import com.galvaria.ui.login.LoginActivity;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 43-47: profile tab, activity feed, redeem a code, find and follow friends, invite tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProfileJobsTest {

    @Test
    public void profileTabAsksToSignInThenShowsTheHeader() {
        // With a null email no sign-in happens, and exact list equality means only these two texts
        // may appear on the signed-out tab.
        MainActivity activity = tab(null, MainScreenTab.PROFILE);
        assertEquals(Arrays.asList("Sign in", "Settings"), Host.texts(activity));
        activity.findViewById(R.id.signInButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh activity is needed because the sign-in happens before launch. containsAll is
        // used because the signed-in header shows more texts than these.
        activity = tab("ana@example.com", MainScreenTab.PROFILE);
        List<String> texts = Host.texts(activity);
        assertTrue(texts.containsAll(Arrays.asList("Add friends", "Credit", "Settings", "1 following")));
        activity.findViewById(R.id.settingsPanel).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureShowsWhenTheSessionLoadsAgainDuringItsDownload() {
        Host.signIn("ana@example.com");
        ApiProvider api = YPlanApplication.getInstance().getApiProvider();
        EndPointProvider device = api.getEndPointProvider(EndPointList.DEVICE);
        // Advances looper time in 100 ms steps, up to 200 steps (20 s of simulated time), until
        // the DEVICE endpoint starts loading.
        for (int i = 0; i < 200 && !device.isLoading(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a fresh install waits for a location fix first
        }
        // From here the looper's clock stands still, so the picture's answer, handed on 100 ms after it comes, waits.
        Session first = nextSignedInSession(null); // the picture's download has started
        // Invalidating and then refreshing forces a second DEVICE load while the first picture
        // download is still waiting on the looper.
        device.invalidateData();
        device.refreshData();
        // Passing the first session makes the helper wait for a different session object, so the
        // second load must have completed.
        nextSignedInSession(first); // the same picture again
        // No email is passed, so the session from the reloads above is kept rather than replaced
        // by a new sign-in.
        MainActivity activity = tab(null, MainScreenTab.PROFILE);
        // A RoundedBitmapDrawable shows the downloaded picture was applied despite the reload in
        // between.
        assertTrue(((ImageView) activity.findViewById(R.id.profileImage)).getDrawable() instanceof RoundedBitmapDrawable);
    }

    /** Runs what is due on the main looper until a DEVICE load brings another signed-in session. */
    private static Session nextSignedInSession(Session session) {
        ApiProvider api = YPlanApplication.getInstance().getApiProvider();
        // Each round sleeps 25 ms of real time and then runs due main-looper work, for up to 400
        // rounds (about 10 s). With a null argument and no current session, the first clause is
        // true and short-circuits, so getCustomer is never called on null.
        for (int i = 0; i < 400 && (api.getCurrentSession() == session || api.getCurrentSession().getCustomer() == null); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached with the old session still current only when all 400 rounds ran out, so this
        // fails the test instead of returning a stale session.
        assertNotSame(session, api.getCurrentSession());
        return api.getCurrentSession();
    }

    @Test
    public void feedEntryOpensItsEvent() {
        MainActivity activity = tab("ana@example.com", MainScreenTab.PROFILE);
        ListView list = (ListView) activity.findViewById(R.id.activityList);
        List<String> feed = new ArrayList<>();
        int wine = -1;
        // Position 0 is skipped; the cast to Feed is applied only from position 1 onward.
        for (int i = 1; i < list.getCount(); i++) {
            feed.add(((Feed) list.getItemAtPosition(i)).text);
            // wine keeps the last matching index. If nothing matches it stays -1, but the list
            // assertion below fails first.
            if (((Feed) list.getItemAtPosition(i)).text.contains("Natural Wine")) wine = i;
        }
        assertEquals(Arrays.asList("You joined Galvaria", "Sam Taylor booked Natural Wine Tasting", "Sam Taylor booked Late Jazz at The Blue Note"), feed);
        // getChildAt counts only rows on screen, so the adapter position is offset by the first
        // visible position; for example wine 2 with first visible 0 gives child 2.
        list.performItemClick(list.getChildAt(wine - list.getFirstVisiblePosition()), wine, wine);
        Host.settle(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventGroupDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The detail activity is built from the captured intent itself, so the test checks that
        // the extras the feed passed are enough to show the event.
        Activity event = Robolectric.buildActivity(EventGroupDetailsActivity.class, intent).setup().get();
        Host.settle(event);
        assertTrue(Host.texts(event).contains("Natural Wine Tasting"));
    }

    @Test
    public void redeemCodeShowsServerErrorThenAddsCredit() {
        MainActivity activity = tab("ana@example.com", MainScreenTab.PROFILE);
        activity.findViewById(R.id.creditPanel).performClick();
        Host.settle(activity);
        // Saving with the field still empty must set an error on the field instead of calling the
        // server.
        activity.findViewById(R.id.btn_save).performClick();
        Host.settle(activity);
        assertEquals("Please enter a code", String.valueOf(((EditText) activity.findViewById(R.id.redeem_code)).getError()));
        ((EditText) activity.findViewById(R.id.redeem_code)).setText("NOPE1");
        activity.findViewById(R.id.btn_save).performClick();
        Host.settle(activity);
        assertTrue(dialogTexts().contains("Invalid code"));
        // Dismissing stops the error dialog from still showing, so later dialogTexts calls only
        // see the success dialog.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.redeem_code)).setText("welcome10");
        activity.findViewById(R.id.btn_save).performClick();
        Host.settle(activity);
        assertTrue(dialogTexts().contains("Code redeemed"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(activity);
        // The credit only shows after the confirmation button is pressed and the activity settles.
        assertTrue(Host.texts(activity).contains("£10"));
    }

    @Test
    public void contactsConnectFollowsAndUntickUnfollows() {
        // Registers Contacts under the contacts authority so the app's query for contact emails
        // reaches its two rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = tab(null, MainScreenTab.PROFILE);
        // Signed in with the tabs open: the startup checks then read the bookings cache, empty here.
        Host.signIn("ana@example.com");
        Host.settle(activity);
        activity.findViewById(R.id.addFriendsPanel).performClick();
        Host.settle(activity);
        assertTrue(Host.texts(activity).containsAll(Arrays.asList("Find friends in your contacts", "Sam Taylor", "Following")));
        activity.findViewById(R.id.btn_connect_contacts).performClick();
        Host.settle(activity);
        // An empty string means no dialog is showing, so connecting raised no error.
        assertEquals("", dialogTexts());
        assertTrue(Host.texts(activity).containsAll(Arrays.asList("Sam Taylor", "Leo Chen")));
        // Asks the server directly, so this checks the follow was saved, not just shown.
        assertTrue(device("ana@example.com").contains("\"following\":2"));
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        MenuItemCompat.expandActionView(search);
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("sam", false);
        Host.settle(activity);
        assertFalse(Host.texts(activity).contains("Leo Chen"));
        // The RecyclerView is looked up inside the content fragment's view, so a same-id view
        // elsewhere in the activity cannot match.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment).getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only clickable rows whose first text is exactly "Sam Taylor" are clicked; the
            // trailing pipe keeps a longer name with the same start from matching.
            if (list.getChildAt(i).hasOnClickListeners() && viewTexts(list.getChildAt(i)).startsWith("Sam Taylor|")) {
                list.getChildAt(i).performClick();
            }
        }
        Host.settle(activity);
        // The row now offers Follow again, showing the untick took effect on screen.
        assertTrue(Host.texts(activity).contains("Follow"));
        MenuItemCompat.collapseActionView(search);
        // The unfollow is checked on the server only after leaving the screen with back.
        activity.onBackPressed();
        Host.settle(activity);
        assertTrue(device("ana@example.com").contains("\"following\":1"));
    }

    /** What the server holds for the user now (its device call with a fresh session of the user's). */
    static String device(String email) {
        try {
            // A plain GET to the test server, made outside the app's API stack so the app's cached
            // state cannot affect the answer.
            HttpURLConnection http = (HttpURLConnection) new URL(HostApplication.server().baseUrl() + "/api/app/device/").openConnection();
            // A session created for the email is sent as the authorization header, so the call
            // runs as that user whatever session the app holds.
            http.setRequestProperty("AUTHORIZATION", HostApplication.server().createSession(email));
            try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
                // The "\A" delimiter matches only the start of input, so next() returns the whole
                // body. try-with-resources closes the scanner and, through it, the stream.
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void inviteTabSharesTheAppThroughThePickedApp() {
        // Mail is registered for both the text share and a mailto view, while Notes is registered
        // for the share only.
        ResolveInfo mail = app("com.example.mail", "Mail");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app("com.example.notes", "Notes"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.fromParts("mailto", "", null)), mail);
        MainActivity activity = tab(null, MainScreenTab.INVITE);
        // Signed out, the invite button leads to the login screen instead of the chooser.
        clickText(activity.findViewById(R.id.tabPager), "Invite friends");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Host.signIn("ana@example.com");
        Host.settle(activity);
        clickText(activity.findViewById(R.id.tabPager), "Invite friends");
        Host.settle(activity);
        // Collapsing repeated pipes removes empty text views between entries; Facebook is expected
        // even though only Mail and Notes were registered here.
        assertEquals("Share with|Facebook|Mail|Notes|", dialogTexts().replaceAll("\\|+", "|"));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser list holds Facebook, Mail and Notes in that order, so position 1 is Mail, as
        // the package check below confirms.
        chooser.getListView().performItemClick(null, 1, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.mail", share.getComponent().getPackageName());
        assertEquals("Discover the best events in London", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me on Galvaria and get credit towards your first booking.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    enum MainScreenTab { INVITE, PROFILE }

    private static MainActivity tab(String email, MainScreenTab tab) {
        if (email != null) {
            // Signing in before launch makes the activity start with the session already present.
            Host.signIn(email);
        }
        MainActivity activity = Host.launch();
        ((ViewPager) activity.findViewById(R.id.tabPager)).setCurrentItem(tab == MainScreenTab.INVITE ? 3 : 4, false);
        Host.settle(activity);
        return activity;
    }

    private static ResolveInfo app(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // The activity name only needs to exist so an intent built from this entry has a full
        // component.
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the chooser a label without any app resources.
        info.nonLocalizedLabel = label;
        return info;
    }

    private static boolean clickText(View view, String text) {
        // Hidden views and their subtrees are skipped, so a matching text on an off-screen pager
        // page is never clicked.
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // Only the first shown TextView with exactly this text is clicked; the true return
            // stops the depth-first search.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog has been shown or the latest one was dismissed.
        return d == null || !d.isShowing() ? "" : viewTexts(d.getWindow().getDecorView());
    }

    private static String viewTexts(View v) {
        // Any TextView subclass, such as a Button or EditText, adds its text and a pipe and is not
        // searched further. Texts join in child order, for example "Share with|Mail|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += viewTexts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The device's contacts: one email of a seeded user and one of nobody's. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's columns but each row has one value, so the query must
            // ask for exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI other than the email data one gets an empty cursor.
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                cursor.addRow(new Object[] {"leo@example.com"});
                cursor.addRow(new Object[] {"nobody@example.com"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries: type, insert, delete and update return null or
            // zero and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
