/*
 * Keeps per-installation values in their own settings store through the getter and setter helpers
 * of Settings. These cover account and device identity, support and city details taken from a
 * Market, rating and push bookkeeping, an A/B test config, and one-time flags for first login,
 * first open, onboarding, city choice, tags and favourites. Each getter supplies the value to
 * return when nothing is stored. containsField lets callers tell a field never written from one
 * written as false.
 */
package com.galvaria.settings;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.galvaria.proto.Market;

import org.json.JSONObject;

// This class will store some general information relative to an installation of the program
public class SettingsApplication extends Settings {

    private static final String APP_SETTINGS_PREFS = "PrefsFileApp";

    /**
     * Keys for the one-time flags; the other fields use inline string keys.
     */
    private static final String HAS_LOGGED_IN_BEFORE = "hasLoggedInBefore";
    private static final String HAS_APP_BEEN_OPENED_BEFORE = "hasAppBeenOpenedBefore";
    private static final String SHOULD_SHOW_ONBOARDING = "shouldShowOnboarding";
    private static final String HAS_ONBOARDING_PERMISSION_SNACKBAR_BEEN_SHOWN = "hasOnboardingPermSbShown";
    private static final String HAS_CITY_BEEN_SELECTED = "hasCityBeenSelected";
    private static final String SHOULD_SHOW_TAGS = "shouldShowTags";
    private static final String HAS_ADDED_FAVOURITE_BEFORE = "hasAddedFavouriteBefore";

    public SettingsApplication(Context ctx) {
        super(ctx, APP_SETTINGS_PREFS);
    }

    public String getDeviceId() {
        return getFieldAsString("deviceId", "");
    }

    public void setDeviceId(String value) {
        putField("deviceId", value);
    }

    public String getUserLogin() {
        // Looks further only when no login is stored. With GET_ACCOUNTS granted, it returns the
        // first device account whose name matches Android's email pattern, or the empty stored
        // value if none matches; without the permission it returns an empty string. A found
        // account is not written back, so the lookup repeats on each call until setUserLogin
        // stores a value.
        String res = getFieldAsString("userLogin", "");
        if (TextUtils.isEmpty(res)) {
            if (ActivityCompat.checkSelfPermission(ctx,
                    Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                Account[] accounts = AccountManager.get(ctx).getAccounts();
                for (Account account : accounts)
                    if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
                        return account.name;

                return res;
            }
            else {
                return "";
            }
        }
        return res;
    }

    public void setUserLogin(String value) {
        putField("userLogin", value);
    }

    public String getFaqUrl() {
        // The default points to an HTML page bundled in the app's assets until another URL is
        // stored; the privacy and terms getters follow the same pattern.
        return getFieldAsString("faqUrl", "file:///android_asset/YPFAQ.html");
    }

    public void setFaqUrl(String value) {
        putField("faqUrl", value);
    }

    public String getPrivacyUrl() {
        return getFieldAsString("privacyUrl", "file:///android_asset/YPPrivacy.html");
    }

    public void setPrivacyUrl(String value) {
        putField("privacyUrl", value);
    }

    public String getTerms() {
        return getFieldAsString("terms", "file:///android_asset/YPTerms.html");
    }

    public void setTerms(String value) {
        putField("terms", value);
    }

    public void setMarket(Market market) {
        // Writes six fields, one per putField call; getCityLatitude and getCityLongitude read
        // latitude and longitude back as doubles.
        putField("supportPhone", market.getSupportPhone());
        putField("supportEmail", market.getSupportEmail());
        putField("cityName", market.getName());
        putField("twitter", market.getTwitter());
        putField("latitude", market.getLatitude());
        putField("longitude", market.getLongitude());
    }

    public String getSupportPhone() {
        return getFieldAsString("supportPhone", "");
    }

    public String getSupportEmail() {
        return getFieldAsString("supportEmail", "support@example.com");
    }

    public String getCityName() {
        return getFieldAsString("cityName", "London");
    }

    /**
     * Reads the same key as getCityName(), but the caller chooses the fallback.
     */
    public String getCityName(String defaultName) {
        return getFieldAsString("cityName", defaultName);
    }

    public double getCityLatitude() {
        // Gives 0 for both coordinates when no market has been stored.
        return getFieldAsDouble("latitude", 0);
    }

    public double getCityLongitude() {
        return getFieldAsDouble("longitude", 0);
    }

    public String getTwitterId() {
        return getFieldAsString("twitter", "@ExampleCo");
    }

    public int getNumOfPastBookings() {
        return getFieldAsInt("numOfPastBookings", 0);
    }

    public void setNumOfPastBookings(int value) {
        putField("numOfPastBookings", value);
    }

    @SuppressWarnings("unused")
    public long getNextRatingTime() {
        // Reads as Long.MAX_VALUE, the largest long, when never set, rather than 0.
        return getFieldAsLong("nextRatingTime", Long.MAX_VALUE);
    }

    public void setNextRatingTime(long value) {
        putField("nextRatingTime", value);
    }

    /**
     * Stores a start count and a time together so the two stay paired; their getters default to 1
     * and 0.
     */
    public void setRatingAppStarts(int numStart, long time) {
        putField("ratingNumAppStarts", numStart);
        putField("ratingLastAppStart", time);
    }

    @SuppressWarnings("unused")
    public int getRatingNumAppStarts() {
        return getFieldAsInt("ratingNumAppStarts", 1);
    }

    @SuppressWarnings("unused")
    public long getRatingLastAppStart() {
        return getFieldAsLong("ratingLastAppStart", 0);
    }

    public String getPushRegistrationId() {
        // Unlike most string getters here, returns null rather than an empty string when nothing
        // is stored.
        return getFieldAsString("pushRegId", null);
    }

    public void setPushRegistrationId(String registration) {
        putField("pushRegId", registration);
    }

    public boolean setHasRegisteredAccount(boolean value) {
        return putField("hasRegisteredAccount", value);
    }

    public String getLastPushUri() {
        return getFieldAsString("lastPushUri", "");
    }

    public void setLastPushUri(String uri) {
        putField("lastPushUri", uri);
    }

    public boolean hasRegisteredAccount() {
        return getFieldAsBoolean("hasRegisteredAccount", false);
    }

    public void setABTestConfig(JSONObject testConfig) {
        putField("ABTestConfig", testConfig);
    }

    private boolean isTestEnabled(String testName, String testAlternative) {
        JSONObject  testConfig = getFieldAsObject("ABTestConfig", null);
        // A missing config gives false. A missing test name reads as an empty string, so it
        // matches only an empty alternative. For example, config {"x":"b"} gives true for
        // ("x","b") and false for ("x","a").
        return testConfig != null && TextUtils.equals(testConfig.optString(testName, ""), testAlternative);
    }

    public boolean checkIsFirstTimeLoginAndUpdate() {
        // The first call, with the flag absent or false, writes true and returns true; each later
        // call returns false.
        boolean hasLoggedInBefore = getFieldAsBoolean(HAS_LOGGED_IN_BEFORE, false);
        if (!hasLoggedInBefore) {
            putField(HAS_LOGGED_IN_BEFORE, true);
        }
        return !hasLoggedInBefore;
    }

    /**
     * Read-only: stays true until checkFirstTimeAppOpenedAndUpdate has run once.
     */
    public boolean isFirstTimeAppOpened() {
        return !getFieldAsBoolean(HAS_APP_BEEN_OPENED_BEFORE, false);
    }

    /**
     * Like checkIsFirstTimeLoginAndUpdate: true once per installation, false afterwards.
     */
    public boolean checkFirstTimeAppOpenedAndUpdate() {
        boolean firstTime = isFirstTimeAppOpened();
        if (firstTime) {
            putField(HAS_APP_BEEN_OPENED_BEFORE, true);
        }
        return firstTime;
    }

    public boolean shouldShowOnboarding() {
        // Defaults to true, so onboarding shows until something stores false.
        return getFieldAsBoolean(SHOULD_SHOW_ONBOARDING, true);
    }

    public void setShouldShowOnboarding(boolean value) {
        putField(SHOULD_SHOW_ONBOARDING, value);
    }

    public boolean isShouldShowOnboardingSet(){
        // True once any value has been stored, even false, which shouldShowOnboarding alone cannot
        // tell apart from the unset default.
        return containsField(SHOULD_SHOW_ONBOARDING);
    }

    public boolean hasPermissionSnackbarBeenShown() {
        return getFieldAsBoolean(HAS_ONBOARDING_PERMISSION_SNACKBAR_BEEN_SHOWN, false);
    }

    public void setPermissionSnackbarBeenShown() {
        putField(HAS_ONBOARDING_PERMISSION_SNACKBAR_BEEN_SHOWN, true);
    }

    public boolean hasCityBeenSelected() {
        return getFieldAsBoolean(HAS_CITY_BEEN_SELECTED, false);
    }

    public boolean isThereASetValueFOrCitySelected(){
        // Lets callers tell "never decided" (no field) from "must be selected" (a field stored as
        // false by setCityMustBeSelected).
        return containsField(HAS_CITY_BEEN_SELECTED);
    }
    public void setCityMustBeSelected() {
        putField(HAS_CITY_BEEN_SELECTED, false);
    }
    public void setCityHasBeenSelected() {
        putField(HAS_CITY_BEEN_SELECTED, true);
    }

    public boolean shouldShowTags() {
        // Defaults to true; setTagsHaveBeenShown stores false to turn it off, and
        // isThereASetValueForShowTags tells whether either was ever written.
        return getFieldAsBoolean(SHOULD_SHOW_TAGS, true);
    }
    public void setTagsHaveBeenShown() {
        putField(SHOULD_SHOW_TAGS, false);
    }
    public void setTagsShouldBeShown() {
        putField(SHOULD_SHOW_TAGS, true);
    }
    public boolean isThereASetValueForShowTags(){
        return containsField(SHOULD_SHOW_TAGS);
    }

    public boolean hasFavouriteBeenAddedBefore() {
        return getFieldAsBoolean(HAS_ADDED_FAVOURITE_BEFORE, false);
    }
    public void setFavouriteAdded() {
        putField(HAS_ADDED_FAVOURITE_BEFORE, true);
    }

}
