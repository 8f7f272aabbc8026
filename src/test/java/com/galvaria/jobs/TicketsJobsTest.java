package com.galvaria.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvaria.Host;
import com.galvaria.R;
import com.galvaria.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TicketsJobsTest {

    static void tab(MainActivity activity, int position) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0);
        strip.getChildAt(position).performClick();
        Host.settle(activity);
        // The pager keeps its scroll while Robolectric lays it out no more; move it to the selected page for reading.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tabPager);
        pager.scrollTo(pager.getWidth() * pager.getCurrentItem(), 0);
        Host.settle(activity, 1);
    }

    static void p(String k, Object o) { System.out.println(k + " " + o); }

    static View withText(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().trim().equals(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void tap(MainActivity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Host.settle(activity);
    }

    @Test
    public void explore() {
        Host.signIn("sam@example.com");
        MainActivity activity = Host.launch();
        activity.onBackPressed();
        Host.settle(activity);
        tab(activity, 2);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tabPager);
        p("PAGER", pager.getScrollX() + " " + pager.getWidth() + " " + pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) p("CH", pager.getChildAt(i).getLeft() + " " + pager.getChildAt(i).isShown());
        p("TICKETS", Host.texts(activity));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ticketsListView);
        list.getChildAt(0).findViewById(R.id.btn_archive).performClick();
        Host.settle(activity);
        list = (RecyclerView) activity.findViewById(R.id.ticketsListView);
        p("ARCH", list.getChildCount() + " " + list.getChildAt(0).findViewById(R.id.event_title) + " " + ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.event_title)).getText());
        p("ARCHT", Host.texts(activity));
        list.getChildAt(0).findViewById(R.id.btn_unarchive).performClick();
        Host.settle(activity);
        p("UNARCH", Host.texts(activity));
        list = (RecyclerView) activity.findViewById(R.id.ticketsListView);
        list.getChildAt(0).findViewById(R.id.frame).performClick();
        Host.settle(activity);
        ViewGroup tickets = (ViewGroup) activity.findViewById(R.id.tickets);
        tickets.getChildAt(0).findViewById(R.id.sendTicket).performClick();
        Host.settle(activity);
        p("FRIENDS", Host.texts(activity));
        tap(activity, "Ana Silva");
        p("CONFIRM", Host.texts(activity));
        tap(activity, "Send ticket");
        p("SENT", Host.texts(activity));
        tickets = (ViewGroup) activity.findViewById(R.id.tickets);
        tickets.getChildAt(0).findViewById(R.id.sendTicket).performClick();
        Host.settle(activity);
        p("CLAIMEDBACK", Host.texts(activity));
        tickets.getChildAt(1).findViewById(R.id.sendTicket).performClick();
        Host.settle(activity);
        tap(activity, "Ana Silva");
        tap(activity, "Send ticket");
        p("SENT2", Host.texts(activity));

        Host.signIn("ana@example.com");
        activity = Host.launch();
        tab(activity, 2);
        p("ANA", Host.texts(activity));
        list = (RecyclerView) activity.findViewById(R.id.ticketsListView);
        list.getChildAt(0).findViewById(R.id.accept_btn).performClick();
        Host.settle(activity);
        p("ACCEPTED", Host.texts(activity));
        list = (RecyclerView) activity.findViewById(R.id.ticketsListView);
        list.getChildAt(0).findViewById(R.id.frame).performClick();
        Host.settle(activity);
        p("ANADETAIL", Host.texts(activity));
        tab(activity, 0);
        p("EXPLORE", Host.texts(activity));
    }
}
