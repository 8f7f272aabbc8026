/*
 * Stores signed-in user details in their own settings store: the session, the two name parts, the
 * staff flag, notification choices and a few account flags. Names are trimmed on read, and the
 * single-string setUserName splits a full name into the two stored parts.
 */
package com.galvaria.settings;

import android.content.Context;
import android.text.TextUtils;

public class SettingsUser extends Settings {

    private static final String USER_SETTINGS_PREFS = "PrefsFileUser";

    public SettingsUser(Context ctx) {
        super(ctx, USER_SETTINGS_PREFS);
    }

    public String getSession() {
        // Returns null rather than an empty string when no session is stored.
        return getFieldAsString("session", null);
    }

    public void setSession(String value) {
        putField("session", value);
    }

    public String getFirstName() {
        return getFieldAsString("firstName", "").trim();
    }

    public String getLastName() {
        return getFieldAsString("lastName", "").trim();
    }

    public String getFullName() {
        // Trimming after the join drops the separating space when a part is empty, so first "A"
        // with last "" gives "A".
        return (getFirstName() + " " + getLastName()).trim();
    }

    public void setUserName(String firstName, String lastName) {
        putField("firstName", firstName);
        putField("lastName", lastName);
    }

    public void setUserName(String value) {
        // Null or empty input leaves both stored names unchanged.
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
            // After the trim, index 0 cannot be a space, so spaceIdx is -1 or positive. The value
            // splits at the first space: "  A B C " gives first "A" and last "B C", while "A"
            // alone gives last "".
            int spaceIdx = value.indexOf(' ');
            setUserName(spaceIdx > 0 ? value.substring(0, spaceIdx) : value,
                    spaceIdx > 0 ? value.substring(spaceIdx + 1, value.length()) : "");
        }
    }

    public boolean setIsStaff(boolean value) {
        return putField("isStaff", value);
    }

    public boolean isStaff() {
        return getFieldAsBoolean("isStaff", false);
    }

    public boolean isStartsSoonNotifications() {
        // A boolean switch under its own key, on by default; the String overloads hold a separate
        // JSON string under another key.
        return getFieldAsBoolean("startsSoonNotification", true);
    }

    public void setStartsSoonNotifications(boolean on) {
        putField("startsSoonNotification", on);
    }

    public String getStartsSoonNotifications() {
        // Null when no JSON has been stored.
        return getFieldAsString("startsSoonNotificationsJson", null);
    }

    public void setStartsSoonNotifications(String json) {
        putField("startsSoonNotificationsJson", json);
    }

    public String getLastSplashRatedEvent() {
        return getFieldAsString("lastSplashRatedEvent", null);
    }

    public void setLastSplashRatedEvent(String id) {
        putField("lastSplashRatedEvent", id);
    }

    public boolean setAllowContactConnection(boolean value) {
        return putField("hasAllowedContactConnection", value);
    }

    public boolean hasAllowContactConnection() {
        return getFieldAsBoolean("hasAllowedContactConnection", false);
    }

    public boolean setHasGoogleLogin(boolean value) {
        return putField("hasGoogleLogin", value);
    }

    public boolean hasGoogleLogin() {
        return getFieldAsBoolean("hasGoogleLogin", false);
    }

}
