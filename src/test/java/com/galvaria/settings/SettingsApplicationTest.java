/*
 * Robolectric checks of the settings stored on the device: the first-open flag, the user's staff
 * flag and the session.
 */
package com.galvaria.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsApplicationTest {

    @Test
    public void firstTimeAppOpenedIsTrueUntilCheckedOnce() {
        Context ctx = RuntimeEnvironment.getApplication();
        SettingsApplication settings = new SettingsApplication(ctx);
        assertTrue(settings.isFirstTimeAppOpened());
        assertTrue(settings.isFirstTimeAppOpened());
        // isFirstTimeAppOpened only reads the flag, while checkFirstTimeAppOpenedAndUpdate returns
        // it and then clears it. A new instance over the same context must see the cleared value.
        assertTrue(settings.checkFirstTimeAppOpenedAndUpdate());
        assertFalse(settings.checkFirstTimeAppOpenedAndUpdate());
        assertFalse(new SettingsApplication(ctx).isFirstTimeAppOpened());
    }

    @Test
    public void staffFlagReportsChangesAndCleanAllWipesUser() {
        SettingsUser user = new SettingsUser(RuntimeEnvironment.getApplication());
        user.setSession("key");
        // setIsStaff returns true only when the stored value changes, so setting true a second
        // time returns false.
        assertTrue(user.setIsStaff(true));
        assertFalse(user.setIsStaff(true));
        assertTrue(user.setIsStaff(false));
        // cleanAll must clear both the session and the staff flag.
        user.cleanAll();
        assertNull(user.getSession());
        assertFalse(user.isStaff());
    }
}
