/*
 * Each test starts from TestSupport.openMap and reaches its screen through the menu and shown
 * helpers, which settle the main looper before reading the fragment in R.id.container. What the
 * app sent is checked on TestSupport.server(), toasts through ShadowToast and stored state through
 * Realm or SharedPreferences. The map and its markers are reached through the fragment's private
 * mMap field by reflection.
 */
package com.zalvevo.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.SendTokenEvent;
import com.zalvevo.park.api.http.models.BlobData;
import com.zalvevo.park.api.http.models.Feedback;
import com.zalvevo.park.api.http.models.MarkerData;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.app.FeedbackFragment;
import com.zalvevo.park.app.LogFragment;
import com.zalvevo.park.app.SettingsFragment;
import com.zalvevo.park.app.ZalveVoMapFragment;
import com.zalvevo.park.app.registration.RegistrationActivity;

import io.realm.Realm;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback, settings and debug log screens, opened from the map's menu
 * (and a spot's info window) of a signed-in user who has finished setup.
 */
@RunWith(AppTestRunner.class)
public class MenuScreensTest {
    /**
     * A new activity for each test, made by openMap in openMap().
     */
    private MainActivity main;

    @Before
    public void openMap() throws Exception {
        main = TestSupport.openMap();
    }

    @Test
    public void feedbackDraftIsKeptBothFieldsAreRequiredAndSubmitSendsIt() {
        // waitFor polls until the map exists and has markers, so the camera move below runs on a
        // loaded map.
        TestSupport.waitFor(() -> map() != null && !map().getMarkers().isEmpty());
        // Zoom 19 at this position; the test then waits for a spot marker before it opens the info
        // window.
        map().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(37.33525, -121.89265), 19, 0, 0)));
        TestSupport.waitFor(() -> spot() != null);
        // Calls the listener directly, as a tap on the spot's info window would.
        map().getOnInfoWindowClickListener().onInfoWindowClick(spot());
        FeedbackFragment feedback = shown(FeedbackFragment.class);
        RadioGroup type = feedback.getView().findViewById(R.id.feedback_radiogroup);
        EditText details = feedback.getView().findViewById(R.id.detail_edittext);
        String text = "Gate of row B sticks " + System.nanoTime();
        // The count before any submit; every later check compares against this baseline.
        int sent = TestSupport.server().feedbackReceived().size();

        // A type with no details is refused with a toast.
        type.check(R.id.suggestion);
        submit(feedback);
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());
        // Then details with no type, the other half of the rule.
        type.clearCheck();
        details.setText(text);
        // Clears the first toast so the second assert cannot pass on it.
        ShadowToast.reset();
        submit(feedback);
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());
        // Gives a wrongly sent form time to reach the server; the unchanged count shows neither
        // refused tap sent anything.
        TestSupport.settle(300);
        assertEquals(sent, TestSupport.server().feedbackReceived().size());

        // The draft must outlive leaving the screen: Bug is chosen, the screen is left, and a
        // reopened form must still show the type and text.
        type.check(R.id.bug);
        main.onBackPressed();
        feedback = menu(R.id.action_feedback, FeedbackFragment.class);
        type = feedback.getView().findViewById(R.id.feedback_radiogroup);
        assertEquals(R.id.bug, type.getCheckedRadioButtonId());
        assertEquals(text, ((TextView) feedback.getView().findViewById(R.id.detail_edittext)).getText().toString());

        submit(feedback);
        // get(sent) is the first entry after the baseline, the one this submit made.
        TestSupport.waitFor(() -> TestSupport.server().feedbackReceived().size() > sent);
        JsonObject received = TestSupport.server().feedbackReceived().get(sent);
        assertEquals("Bug", received.get("FeedbackType").getAsString());
        // The typed text is followed by device lines and ends with the app version line.
        assertTrue(received.get("Details").getAsString().startsWith(text + "\n\nDevice: "));
        assertTrue(received.get("Details").getAsString().endsWith("\nApp Version: 1.12(77)"));
        assertEquals(TestSupport.USER, received.get("User").getAsString());

        // A successful send returns to the map.
        TestSupport.waitFor(() -> shown(ZalveVoMapFragment.class) != null);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        Realm realm = Realm.getDefaultInstance();
        // No Feedback with id 1 is left in Realm after the send.
        assertNull(realm.where(Feedback.class).equalTo("id", 1).findFirst());
        realm.close();
        feedback = menu(R.id.action_feedback, FeedbackFragment.class);
        // -1 means no radio button is checked; with empty details this shows the form starts blank
        // after a send.
        assertEquals(-1, ((RadioGroup) feedback.getView().findViewById(R.id.feedback_radiogroup)).getCheckedRadioButtonId());
        assertEquals("", ((TextView) feedback.getView().findViewById(R.id.detail_edittext)).getText().toString());
    }

    @Test
    public void settingsShowTheProfileSaveKeepsEditsAndANewSessionShowsItsOwnProfile() throws Exception {
        // The profile comes with the blob data, so nothing below runs until it has loaded.
        TestSupport.waitFor(() -> main.getBlobData() != null);
        // On a device the blob broadcast reaches MainActivity through a parcel; Robolectric hands
        // over the object itself, so the parcel is checked here.
        Parcel parcel = Parcel.obtain();
        // The blob is written to a parcel and read back; setDataPosition(0) rewinds before
        // reading.
        parcel.writeParcelable(main.getBlobData(), 0);
        parcel.setDataPosition(0);
        BlobData carried = parcel.readParcelable(BlobData.class.getClassLoader());
        assertEquals("+1 408 555 0142", carried.getMainBlobData().getUserProfile().getPhoneNumber());

        // The address as the user typed it at sign-in; the profile holds it in lower case.
        OttoPilotApplication.setStoredEmailAddress(main, "Dana.Driver@mail.example");
        // The email field shows the stored address with its capitals, not the profile's lower-case
        // copy, and cannot be edited.
        SettingsFragment settings = menu(R.id.action_settings, SettingsFragment.class);
        EditText first = settings.getView().findViewById(R.id.first_name_edittext);
        EditText email = settings.getView().findViewById(R.id.email_edittext);
        EditText phone = settings.getView().findViewById(R.id.phone_edittext);
        assertEquals("Dana", first.getText().toString());
        assertEquals("Driver", ((TextView) settings.getView().findViewById(R.id.last_name_edittext)).getText().toString());
        assertEquals("+1 408 555 0142", phone.getText().toString());
        assertEquals("Dana.Driver@mail.example", email.getText().toString());
        assertFalse(email.isEnabled());

        first.setText("Danielle");
        ((EditText) settings.getView().findViewById(R.id.last_name_edittext)).setText("Dunmore");
        phone.setText("+1 408 555 0199");
        // The options menu is built by hand and prepared so the save item's state reflects the
        // open settings screen.
        Menu menu = new MenuBuilder(main);
        main.getMenuInflater().inflate(R.menu.menu_main, menu);
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_save).isVisible());
        // Selecting save updates the profile in the blob data at once and then disables the item.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_save));
        UserProfile profile = main.getBlobData().getMainBlobData().getUserProfile();
        assertEquals("Danielle", profile.getFirstName());
        assertEquals("+1 408 555 0199", profile.getPhoneNumber());
        assertFalse(menu.findItem(R.id.action_save).isEnabled());
        // The server keeps the edits, and a new start shows them.
        TestSupport.runServices();
        // Polls the server's copy of the user's blob until the new last name arrives.
        TestSupport.waitFor(() -> "Dunmore".equals(TestSupport.server().blobOf(TestSupport.USER)
                .getAsJsonObject("Main").getAsJsonObject("UserProfile").get("LastName").getAsString()));
        // A second MainActivity built from scratch must load the edited first name back.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runServices();
        TestSupport.waitFor(() -> restarted.getBlobData() != null);
        assertEquals("Danielle", restarted.getBlobData().getMainBlobData().getUserProfile().getFirstName());

        // Logging out clears the session and the stored address and starts RegistrationActivity.
        settings.getView().findViewById(R.id.log_out_button).performClick();
        assertFalse(ZalveVoCookie.Cookie.isSessionSet());
        assertNull(OttoPilotApplication.getStoredEmailAddress(main));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        // Another user signs in and MainActivity gets RESULT_OK for the registration intent, so it
        // loads and shows that user's profile.
        TestSupport.signIn("sam.commuter@mail.example");
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, null);
        TestSupport.runServices();
        TestSupport.waitFor(() -> main.getBlobData() != null);
        settings = menu(R.id.action_settings, SettingsFragment.class);
        assertEquals("Sam", ((TextView) settings.getView().findViewById(R.id.first_name_edittext)).getText().toString());
        assertEquals("+1 408 555 0187", ((TextView) settings.getView().findViewById(R.id.phone_edittext)).getText().toString());
    }

    @Test
    public void aTokenReachingSettingsBeforeAnySaveOrWhilePausedKeepsTheProfile() throws Exception {
        TestSupport.waitFor(() -> main.getBlobData() != null);
        UserProfile profile = main.getBlobData().getMainBlobData().getUserProfile();
        String first = profile.getFirstName();
        String phone = profile.getPhoneNumber();
        menu(R.id.action_settings, SettingsFragment.class);
        // The token is posted once with settings showing before any save and once after main is
        // paused; neither may change the profile's name or phone.
        BusProvider.getInstance().post(new SendTokenEvent(ZalveVoCookie.Cookie.getSessionToken()));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        BusProvider.getInstance().post(new SendTokenEvent(ZalveVoCookie.Cookie.getSessionToken()));
        assertEquals(first, profile.getFirstName());
        assertEquals(phone, profile.getPhoneNumber());
    }

    @Test
    public void logUpdatesClearsAndSendsItsBufferKeptAcrossVisits() {
        // The buffer as an earlier update left it.
        main.getSharedPreferences("ZalveVo::LogFragment", 0).edit()
                .putString("DEBUG_LOG_BUFFER", "earlier line").commit();
        // Opening the log shows the buffer kept in preferences.
        LogFragment log = menu(R.id.action_log, LogFragment.class);
        TextView shown = log.getView().findViewById(R.id.fragment_log_textView);
        assertEquals("earlier line", shown.getText().toString());

        // Update appends new lines after the stored buffer and a line separator.
        log.getView().findViewById(R.id.fragment_log_updateButton).performClick();
        String updated = shown.getText().toString();
        assertTrue(updated.startsWith("earlier line" + System.lineSeparator()));
        // The map registered its logger, and its lines come in; an unregistered tag's do not.
        assertTrue(updated.contains("I/ZalveVoMapFragment: onCreate"));
        assertFalse(updated.contains("/QKIE: "));
        // Leaving and reopening the screen shows the same updated text.
        main.onBackPressed();
        log = menu(R.id.action_log, LogFragment.class);
        shown = log.getView().findViewById(R.id.fragment_log_textView);
        assertEquals(updated, shown.getText().toString());

        // Send starts a plain-text ACTION_SEND whose text is the whole buffer.
        log.getView().findViewById(R.id.fragment_log_sendButton).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(updated, send.getStringExtra(Intent.EXTRA_TEXT));

        // Clear empties the view, and the empty log on reopening shows the stored buffer was
        // cleared too.
        log.getView().findViewById(R.id.fragment_log_clearButton).performClick();
        assertEquals("", shown.getText().toString());
        main.onBackPressed();
        log = menu(R.id.action_log, LogFragment.class);
        assertEquals("", ((TextView) log.getView().findViewById(R.id.fragment_log_textView)).getText().toString());
    }

    /** Picks the screen from the options menu as a tap on its item would. */
    private <T extends Fragment> T menu(int item, Class<T> screen) {
        // clickMenuItem returns false when no handler takes the item, and the test fails there.
        assertTrue(shadowOf(main).clickMenuItem(item));
        T fragment = shown(screen);
        assertNotNull(fragment);
        return fragment;
    }

    private <T extends Fragment> T shown(Class<T> screen) {
        // Runs queued looper tasks so pending fragment transactions are applied before the
        // container is read; a fragment of another type gives null.
        TestSupport.settle(0);
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return screen.isInstance(fragment) ? screen.cast(fragment) : null;
    }

    private static void submit(FeedbackFragment feedback) {
        feedback.getView().findViewById(R.id.submit_button).performClick();
        // Butter Knife takes the next click only once the main looper has run.
        TestSupport.settle(0);
    }

    /**
     * mMap is null until the map is ready; reflection errors become an AssertionError so the test
     * fails.
     */
    private GoogleMap map() {
        try {
            Field map = ZalveVoMapFragment.class.getDeclaredField("mMap");
            map.setAccessible(true);
            return (GoogleMap) map.get(main.getSupportFragmentManager().findFragmentByTag(ZalveVoMapFragment.TAG));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A spot's marker on the map, once the puck socket has placed one. */
    private Marker spot() {
        // With no map yet this returns null, so waitFor keeps polling.
        if (map() == null) {
            return null;
        }
        for (Marker marker : map().getMarkers()) {
            // The first marker whose data is MarkerData of type NORMAL_MARKER; any other marker is
            // passed over.
            if (marker.getData() instanceof MarkerData && ((MarkerData) marker.getData()).getMarkerType() == MarkerData.NORMAL_MARKER) {
                return marker;
            }
        }
        return null;
    }
}
