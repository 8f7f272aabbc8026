/*
 * Supplies the five main-screen tab fragments to a ViewPager, together with each tab's icon, tab
 * colour and status-bar colour, all keyed by the same position constants. getItem builds a fresh
 * page through instantiateTabPage. instantiateItem records whatever fragment the pager actually
 * returns in a position map. That map backs getPageAt and refreshPages, so a page can be reached
 * only after the pager has instantiated it.
 */
package com.galvaria.ui;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.ui.favourites.FavouritesFragment;
import com.galvaria.ui.fragment.HomeFragment;
import com.galvaria.ui.fragment.ProfileMeFragment;
import com.galvaria.ui.invite.InviteFragment;
import com.galvaria.ui.tickets.MyTicketsFragment;

import java.util.HashMap;
import java.util.Map;

public class MainScreenPagerAdapter extends FragmentPagerAdapter {

    public static final int PAGE_COUNT = 5;

    public static final int POSITION_EXPLORE = 0, POSITION_FAVORITES = 1, POSITION_TICKETS = 2, POSITION_INVITE = 3, POSITION_PROFILE = 4;

    /**
     * Maps a position to the page last returned for it; a later instantiation at the same position
     * overwrites the entry, and this class never removes one.
     */
    private Map<Integer, TabPage> pageFragments = new HashMap<>();



    public MainScreenPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }



    /**
     * All fragments that currently exist as part of ViewPager will be refreshed
     */
    public void refreshPages()
    {

        // Only pages already in the map are refreshed; before any page is instantiated the loop
        // does nothing.
        for (TabPage fragment:
             pageFragments.values()) {
            fragment.refreshPage();
        }
    }

    public TabPage getPageAt(int position)
    {
        // Returns null for a position that has not been instantiated yet or is outside 0 to 4.
        return pageFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {

        // Every page type built below must also be a Fragment, or this cast throws
        // ClassCastException.
        Fragment fragment = (Fragment) instantiateTabPage(position);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment that the FragmentManager already holds instead of
        // calling getItem, so the map is filled here to capture restored fragments too.
        Object obj = super.instantiateItem(container, position);

        // The instanceof check keeps any returned object that is not a TabPage out of the map.
        if(obj instanceof  TabPage)
        {
            pageFragments.put(position, (TabPage) obj);
        }


        return  obj;
    }

    private TabPage instantiateTabPage(int position)
    {
        TabPage fragment;

        if(position == POSITION_EXPLORE)
        {
            fragment = HomeFragment.newInstance();
        }
        else if(position == POSITION_FAVORITES)
        {
            fragment =  FavouritesFragment.newInstance();
        }
        else if(position == POSITION_TICKETS)
        {
            fragment =  MyTicketsFragment.newInstance(null);
        }
        else if(position == POSITION_INVITE)
        {
            fragment =  InviteFragment.newInstance();
        }
        else if(position == POSITION_PROFILE)
        {
            fragment =  new ProfileMeFragment();
        }
        else
        {
            // Positions outside 0 to 4 throw here; getCount returning 5 keeps the pager from
            // asking for them.
            throw new IllegalArgumentException("No page found for that position");
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // This must equal the number of position branches in instantiateTabPage, or the pager
        // would request a position that throws.
        return PAGE_COUNT;
    }

    @DrawableRes
    public int getPageIconDrawableRes(int position) {

        if(position == POSITION_EXPLORE)
        {
            return R.drawable.ic_logo;
        }
        else if(position == POSITION_FAVORITES)
        {
            return R.drawable.ic_favorite;
        }
        else if(position == POSITION_TICKETS)
        {
            return R.drawable.ic_tickets;
        }
        else if(position == POSITION_INVITE)
        {
            return R.drawable.ic_invite;
        }
        else if(position == POSITION_PROFILE)
        {
            return R.drawable.ic_profile;
        }

        // Unknown positions get -1, which is not a valid drawable resource, so callers should pass
        // only 0 to 4.
        return -1;
    }




    @ColorRes
    public int getColorOfTabAt(int position)
    {
        if(position == POSITION_EXPLORE)
        {
            return R.color.YRed;
        }
        else if(position == POSITION_FAVORITES)
        {
            return R.color.btnPurpleNormal;
        }
        else if(position == POSITION_TICKETS)
        {
            return R.color.btnTealNormal;
        }
        else if(position == POSITION_INVITE)
        {
            return R.color.btnBlueNormal;
        }
        else if(position == POSITION_PROFILE)
        {
            return R.color.btnGunmetalNormal;
        }


        // Unknown positions fall back to transparent rather than failing.
        return R.color.transparent;
    }

    @ColorRes
    public int getColorOfStatusBarAt(int position)
    {
        if(position == POSITION_EXPLORE)
        {
            return R.color.status_red;
        }
        else if(position == POSITION_FAVORITES)
        {
            return R.color.status_purple;
        }
        else if(position == POSITION_TICKETS)
        {
            return R.color.status_teal;
        }
        else if(position == POSITION_INVITE)
        {
            return R.color.status_blue;
        }
        else if(position == POSITION_PROFILE)
        {
            return R.color.status_gunmetal;
        }


        // Unknown positions fall back to transparent, just like the tab colour lookup.
        return R.color.transparent;
    }
}
