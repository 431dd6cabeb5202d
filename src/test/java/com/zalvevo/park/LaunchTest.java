/*
 * Checks a cold start: the application is an OttoPilotApplication, the cookie exists, the default
 * Realm opens, and MainActivity sends a user who has not signed in to RegistrationActivity.
 */
package com.zalvevo.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.app.registration.RegistrationActivity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Test
    public void applicationStartsAndLauncherSendsANewUserToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OttoPilotApplication);
        assertNotNull(ZalveVoCookie.Cookie);
        // Opening and closing the default instance shows the Realm configuration is in place at
        // launch.
        Realm.getDefaultInstance().close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The intent MainActivity started while it was set up.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
    }
}
