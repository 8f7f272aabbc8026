package com.galvaria.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.EndPointList;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.ui.favourites.FavouritesFragment;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.HomeFragment;
import com.galvaria.ui.fragment.LoginFragment;
import com.galvaria.ui.fragment.ProfileMeFragment;
import com.galvaria.ui.fragment.SettingsFragment;
import com.galvaria.ui.invite.InviteFragment;
import com.galvaria.ui.marketselector.MarketSelectorFragment;
import com.galvaria.ui.onboarding.OnboardingFragment;
import com.galvaria.ui.search.SearchActivity;
import com.galvaria.ui.tickets.MyTicketsFragment;
import com.galvaria.ui.widget.MainScreenTabLayout;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Hosts the main tab pager and a fragment stack in R.id.contentFragment; while any fragment is on
 * the stack the tabs are hidden and the action bar is shown.
 */
public class MainActivity extends FragmentLauncherActivity implements FragmentLauncher, FragmentManager.OnBackStackChangedListener, TabHolder, FabButtonHolder {

    public static final String ARG_TAB_TO_OPEN = "tabToOpen";

    /**
     * Holds the latest created instance so a newer MainActivity can finish an older one; cleared
     * in onDestroy only if it still points to this activity.
     */
    private static MainActivity singleInstance;

    @Bind(R.id.tabLayout)
    MainScreenTabLayout tabLayout;


    @Bind(R.id.tabPager)
    ViewPager tabPager;

    @Bind(R.id.fab_search)
    FloatingActionButton fabSearch;


    /**
     * Set in onDestroy so a fragment launch posted to the UI handler can be skipped once the
     * activity is gone.
     */
    private boolean isDestroyed;


    @Override
    protected int onProvideContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second MainActivity finishes the previous one, so at most one stays alive through this
        // path.
        if(singleInstance != null)
        {
            singleInstance.finish();
        }

        singleInstance = this;


        //Pressing on tab indicator causes second touchdown on the tab's view
        //Fix is to disable split touch inside window
        View rootLayout = findViewById(R.id.coordinatorLayout);
        BaseFragment.disableSplitTouch(rootLayout.getRootView());

        // The FAB starts hidden; the pager's scroll listener and HomeFragment decide when it
        // appears.
        fabSearch.hide();


        //Report user's last known location to server
        reportUserLocationToServer();

        //Show onboarding automatically if app started for first time
        handleOnboardingAndCitySelection();

        // The adapter must be set before showMainScreen, which reads it through
        // onProvideStatusBarColor.
        showContent();

        showMainScreen();

    }


    private void onTabPageViewed(int position)
    {
        // getPageAt returns null for a position not yet instantiated, so this relies on the page
        // having been created before it settles.
        MainScreenPagerAdapter pagerAdapter = (MainScreenPagerAdapter) tabPager.getAdapter();

        Timber.d("Page %d fully visible to the user", position);
        pagerAdapter.getPageAt(position).trackPageVisited();
    }

    /**
     * @param intent
     * @return tab index in the MainActivity to open
     */
    private int getTabToOpenFromIntent(Intent intent)
    {
        // -2 is the "no tab requested" marker, chosen so that -1 stays out of the comparison.
        return intent.getIntExtra(ARG_TAB_TO_OPEN, -2);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //Handle intent flags to perform additional operations such as switching to certain tab

        int tabToOpen = getTabToOpenFromIntent(intent);


        // selectTabAt ignores indices with no tab, so an out-of-range extra does nothing.
        if(tabToOpen != -2)
        {
            selectTabAt(tabToOpen);

        }



    }

    @Override
    protected int onProvideStatusBarColor() {
        MainScreenPagerAdapter mainScreenPagerAdapter = (MainScreenPagerAdapter) tabPager.getAdapter();
        // Maps the current tab to its status bar colour resource, then resolves it to a colour
        // value.
        return ContextCompat.getColor(this, mainScreenPagerAdapter.getColorOfStatusBarAt(tabPager.getCurrentItem()));
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;

        // Only clear the static reference if a newer instance has not already replaced it.
        if(singleInstance == this)
        {
            singleInstance = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNoFragmentsShown() {
        showMainScreen();
    }

    //This is the entry method for all fragments to launch
    @Override
    public BaseFragment startFragment(Class<? extends BaseFragment> fragClass, @NonNull Bundle data, Fragment callingFrag, int reqCode, boolean resetStack) {
        // May return an already shown or back-stack fragment rather than a new one; a new one is
        // added to the screen only on the next UI handler cycle.
        BaseFragment res = launchFragment(fragClass, data);


        if(callingFrag != null && !isInTargetChain(callingFrag, res))
        {
            res.setTargetFragment(callingFrag, reqCode);
        }

        // Stored on the fragment and read when the posted launch runs, where true pops the stack
        // below it.
        res.setRootOfStack(resetStack);

        //Briefly block touches while the fragment is being launched
        disableTouch(300);

        return res;
    }


    @Override
    public void finishFragment(BaseFragment frag, int resultCode) {
        super.finishFragment(frag, resultCode);


        // Runs after the base class finishes the fragment, so the tabs refresh only once the
        // result is delivered.
        handleSessionState(frag, resultCode);

    }


    @Override
    public void onBackPressed() {

        //No fragment shown, close the activity
        if(getTopFragment() == null)
        {
            finish();
            return;
        }

        //Pass it to the fragment first
        if (getTopFragment().onBackPressed()) {
            return;
        }




        //Handle fragment frame layout pop
        if (getBackStackEntryCount() == 0) {
            finish();
        }
        else {


            getTopFragment().finish(0);


            // With one entry left, finishing it empties the stack, so the tabs are shown again.
            if(getBackStackEntryCount() == 1)
            {
                showMainScreen();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keeps only the low 16 bits, since a request code started from a support fragment carries
        // the fragment index in the upper bits.
        int r = requestCode & 65535;


        // Only refreshes tabs when no fragment is on top; results while a fragment is shown are
        // left to that fragment.
        if(getTopFragment() == null)
        {
            switch (r)
            {
                case InviteFragment.REQUEST_CODE_SIGN_IN:
                case ProfileMeFragment.REQUEST_CODE_SIGN_IN:
                case MyTicketsFragment.REQUEST_CODE_SIGN_IN:
                case FavouritesFragment.REQUEST_CODE_SIGN_IN:
                    if(resultCode == RESULT_OK)
                    {
                        //If ticket has been modified, refresh tabs
                        MainScreenPagerAdapter pagerAdapter = (MainScreenPagerAdapter) tabPager.getAdapter();
                        pagerAdapter.refreshPages();

                    }

                    break;

                default:
                    break;

            }
        }


    }

    @Override
    public FloatingActionButton getFab() {
        return fabSearch;
    }

    /**
     *
     * @param fragClass
     * @param arguments
     * @return instantiated fragment, or fragment of the same type that is already on top
     */
    private BaseFragment launchFragment(Class<? extends BaseFragment> fragClass, Bundle arguments) {


        String fragName = fragClass.getName();
        if(arguments == null)
        {
            arguments = new Bundle();
        }

        BaseFragment curFragment = getTopFragment();


        //Find last fragment in the chain that's shown to user
        while (curFragment != null && curFragment.getTargetFragment() != null)
        {

            curFragment = (BaseFragment) curFragment.getTargetFragment();
        }


        //Check if we should just reload existing fragment
        if(curFragment != null && curFragment.getClass() == fragClass)
        {
            //Update existing fragment. Don't open new one
            Bundle oldArguments = curFragment.getArguments();
            // Arguments are replaced in place, because a fragment's Bundle cannot be swapped with
            // setArguments once it is attached.
            oldArguments.clear();
            oldArguments.putAll(arguments);

            /*
                Notify fragment that Arguments have been changed
             */

            curFragment.onNewArguments();

            return curFragment;

        }
        //No need to launch existing fragment, check if one is in the backstack
        else
        {
            //Search through fragments

            BaseFragment existingFrag = getBackStackFragment(fragName);


            //Clear stack until we find the requested fragment
            if(existingFrag != null)
            {



                setArguments(existingFrag, arguments);
                // Pops everything above the entry with that name but keeps the entry itself
                // (inclusive flag false), so it becomes the top.
                popBackStack(fragName, false);



                return existingFrag;
            }
            else
            {


                BaseFragment newFragment = null;


                try {
                    newFragment = fragClass.newInstance();
                } catch (Throwable t) {
                    t.printStackTrace();

                    Timber.e(t, "Can't instantiate fragment %s", fragName);

                }


                // If newInstance failed, newFragment is null and this call throws.
                setArguments(newFragment, arguments);


                final BaseFragment launchFrag = newFragment;

                //Launch fragment on next cycle to start execution as soon as possible
                YPlanApplication.getInstance().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        //Try launch it later
                        hideMainScreen();

                        launchFragment(launchFrag);

                    }
                });


                return newFragment;

            }


        }
    }

    /**
     *
     * Called when we need to launch a fragment
     *
     * @param newFragment
     */
    private void launchFragment(BaseFragment newFragment)
    {
        // The posted launch may run after the activity is finishing or destroyed; committing then
        // would act on a dead FragmentManager.
        if(!isFinishing() && ! isDestroyed)
        {
            String fragName = newFragment.getClass().getName();



            boolean isRootFrag = newFragment.isRootOfStack();
            int topFragIdx = getBackStackEntryCount() - 1;

            //Clear the stack below if we're the first in the chain
            if(isRootFrag && topFragIdx > 0)
            {
                topFragIdx = 0;
                popBackStack();
            }

            // Obtain the FragmentManager
            android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();


            //Reset the stack
            if (getBackStackEntryCount() == 0) {
                transaction.replace(R.id.contentFragment, newFragment, fragName);
            } else {
                transaction.add(R.id.contentFragment, newFragment, fragName);



                if(newFragment.isFullScreen())
                {
                    for (int i = topFragIdx; i >= 0; i--) {

                        Fragment frag = getBackStackFragment(i);
                        // A root fragment hides every remaining entry; otherwise only those still
                        // visible are hidden.
                        if (!frag.isHidden() || isRootFrag) {
                            transaction.hide(frag);
                        }
                    }
                }


            }


            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Add this transaction to the back stack (name is optional)
            transaction.addToBackStack(fragName);

            // Commit the transaction
            transaction.commitAllowingStateLoss();


            // Runs the commit at once so getTopFragment and the back stack count reflect the new
            // fragment right away.
            manager.executePendingTransactions();
        }
    }


    private BaseFragment getTopFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    private boolean isInTargetChain(Fragment start, Fragment frag) {
        for (Fragment f = start; f != null; f = f.getTargetFragment()) {
            if (f == frag) {
                return true;
            }
        }
        return false;
    }

    private void setArguments(BaseFragment frag, Bundle args) {
        // An existing Bundle is refilled in place; a new one is set only when the fragment has
        // none.
        Bundle oldArgs = frag.getArguments();


        if(oldArgs == null)
        {
            frag.setArguments(args);
        }
        else
        {
            oldArgs.clear();
            oldArgs.putAll(args);
        }


    }


    private void showMainScreen()
    {


        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            // The status bar takes the current tab's colour when returning to the tabs.
            transitionStatusBarColor(onProvideStatusBarColor());

        }

        cleanAppBar();

        tabPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void hideMainScreen()
    {

        if(getSupportActionBar()!=null){
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            int curColor = ContextCompat.getColor(this, R.color.status_red);
            transitionStatusBarColor(curColor);
        }




        // The pager is INVISIBLE rather than GONE, so it keeps its layout while a fragment covers
        // it.
        tabPager.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.GONE);
    }



    @Override
    public void selectTabAt(int position) {
        TabLayout.Tab tabAt = tabLayout.getTabAt(position);
        if(tabAt != null)
        {
            tabAt.select();
        }

    }


    @OnClick(R.id.fab_search)
    public void onSearchClicked() {
        startActivity(SearchActivity.class, new Bundle());
    }


    private void popBackStack() {
        android.support.v4.app.FragmentManager fragMan = getSupportFragmentManager();


        // Pops to the id of the first entry without the inclusive flag, leaving exactly one entry.
        int stackEntryId = fragMan.getBackStackEntryAt(0).getId();
        fragMan.popBackStack(stackEntryId, 0);
    }


    private BaseFragment getBackStackFragment(String fragName) {
        BaseFragment res = null;

        android.support.v4.app.FragmentManager fragMan = getSupportFragmentManager();


        // Scans entries by name and, on a match, returns the fragment by the same tag; both use
        // the class name in launchFragment.
        for (int i = 0; i < fragMan.getBackStackEntryCount(); i++) {
            android.support.v4.app.FragmentManager.BackStackEntry entry = fragMan.getBackStackEntryAt(i);

            if (TextUtils.equals(entry.getName(), fragName)) {
                res = (BaseFragment) fragMan.findFragmentByTag(fragName);
                break;
            }
        }

        return res;
    }

    private void handleOnboardingAndCitySelection()
    {

        SettingsApplication settingsApplication = YPlanApplication.getInstance().getApiProvider().getSettingsApplication();


        //Special flags that user sees for the first time
        if(settingsApplication.checkFirstTimeAppOpenedAndUpdate())
        {
            settingsApplication.setShouldShowOnboarding(true);
            settingsApplication.setCityMustBeSelected();
            settingsApplication.setTagsShouldBeShown();
        }
        else
        {
            //No stored onboarding flag yet, so don't show onboarding
            if(!settingsApplication.isShouldShowOnboardingSet())
            {
                settingsApplication.setShouldShowOnboarding(false);
            }

            //No stored value for city selection yet, treat city as already selected
            if(!settingsApplication.isThereASetValueFOrCitySelected())
            {
                settingsApplication.setCityHasBeenSelected();
            }

            if(!settingsApplication.isThereASetValueForShowTags())
            {
                settingsApplication.setTagsHaveBeenShown();
            }

        }

        //Show onboarding automatically if it has not been showed yet
        if(settingsApplication.shouldShowOnboarding())
        {
            getFeatureKeeper().showOnboarding();
        }
        else if(!settingsApplication.hasCityBeenSelected()) //Select city if it has not been selected
        {
            getFeatureKeeper().showCitySelector();
        }
        else if( settingsApplication.shouldShowTags() && getFeatureKeeper().isLoggedIn()) //Ask user about their preferences too
        {
            getFeatureKeeper().showTagsScreen();
        }

    }


    /**
     * Sends current location to the customer_interest API
     */

    private void reportUserLocationToServer()
    {
        Location lastLocation = YPlanApplication.getInstance().getGeoLocation().getLastKnownLocation();

        if(lastLocation != null)
        {
            HashMap<String, String> data = new HashMap<>();
            data.put("interest_type", "location");
            data.put("accuracy", String.valueOf(lastLocation.getAccuracy()));
            data.put("latitude", String.valueOf(lastLocation.getLatitude()));
            data.put("longitude", String.valueOf(lastLocation.getLongitude()));

            YPlanApplication.getInstance().getApiProvider().getEndPointProvider(EndPointList.CUSTOMER_INTEREST_POST).postData(data);
        }


    }

    private void showContent() {

        // Keeps all five pages alive (current plus four), so pages stay in pageFragments once
        // created.
        tabPager.setOffscreenPageLimit(4);


        final MainScreenPagerAdapter adapter = new MainScreenPagerAdapter(getSupportFragmentManager());
        tabPager.setAdapter(adapter);

        tabPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // This holds the last selected position
            public int lastViewedPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);



                // positionOffset is 0 only when a page is fully settled; lastViewedPosition keeps
                // repeat callbacks for the same page from tracking it twice.
                if(position != lastViewedPosition && positionOffset == 0)
                {
                    //Page has been completely settled
                    onTabPageViewed(position);
                    lastViewedPosition = position;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {


                //Two scenarios:
                //ViewPager is NOT dragging , so we can show FAB if home screen is showing
                //Or ViewPager IS dragging or is animating, so we hide FAB

                if(state == ViewPager.SCROLL_STATE_IDLE)
                {
                    //ViewPager not being dragged or not animating, determine fab visibility here
                    if(tabPager.getCurrentItem() == MainScreenPagerAdapter.POSITION_EXPLORE)
                    {
                        // Cast holds because POSITION_EXPLORE is always built as a HomeFragment.
                        HomeFragment homeFragment = (HomeFragment) adapter.getPageAt(MainScreenPagerAdapter.POSITION_EXPLORE);

                        homeFragment.refreshFabSearchVisibility();
                    }
                }
                else if(state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING)
                {
                    //Hide fab search as animation may still be in progress
                    fabSearch.hide();
                }

            }
        });

        tabLayout.setupWithViewPagerAndWindow(tabPager, getWindow());

        //Open a certain tab if the launching intent asks for it
        int tabToOpen = getTabToOpenFromIntent(getIntent());

        // The tab from the launching intent is applied here; later intents go through onNewIntent.
        if(tabToOpen != -2)
        {
            tabPager.setCurrentItem(tabToOpen);
        }

    }


    private void handleSessionState(BaseFragment frag, int resultCode)
    {

        // OnboardingFragment counts as a login, since a RESULT_OK from it is treated the same as
        // LoginFragment.
        boolean loginSuccessful = (frag instanceof OnboardingFragment || frag instanceof LoginFragment) && resultCode == RESULT_OK;
        boolean settingsSuccessful = frag instanceof SettingsFragment && resultCode == RESULT_OK || frag instanceof MarketSelectorFragment && resultCode == MarketSelectorFragment.RESULT_MARKET_SELECTED;

        //if user has just logged in or settings have been saved, we need to refresh contents of the tabs,
        //as all tickets and favorites will be changed
        if(loginSuccessful || settingsSuccessful)
        {
            //Refresh pages
            MainScreenPagerAdapter pagerAdapter = (MainScreenPagerAdapter) tabPager.getAdapter();

            //Callback to each of the tabs to refresh its content
            //Only tabs that have already been instantiated are refreshed
            pagerAdapter.refreshPages();
        }

    }

}
