/*
 * Tests the user session against the server reached through TestSupport.server(). It covers a
 * sign-in or verification that the server forces over the launcher's sockets, the dialog that asks
 * the user, and the registration screen that opens afterwards. It also checks the session cookie
 * that requests carry and that the server can clear. Each test drives Android's main looper
 * through waitFor and settle, and it tells when sockets have answered by counting the broadcasts
 * the application has sent for an action. The helpers work in sequence: dialog finds the
 * ForceSignIn fragment, agree presses its positive button, and screenOpened builds the
 * registration activity from the intent the launcher then started.
 */
package com.zalvevo.park;

import static com.zalvevo.park.TestSupport.USER;
import static com.zalvevo.park.TestSupport.server;
import static com.zalvevo.park.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.GetSpotTypesEvent;
import com.zalvevo.park.api.http.models.request.FeedbackRequest;
import com.zalvevo.park.app.registration.RegistrationActivity;
import com.zalvevo.park.app.registration.RegistrationLoginFragment;
import com.zalvevo.park.app.registration.RegistrationVerifyFragment;
import com.zalvevo.park.services.BlobSocketService;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The session: a socket's forced sign-in or verification, asked through the launcher's dialog, the
 * profile socket, and the "q" cookie that every request carries and that the server can blank.
 */
@RunWith(AppTestRunner.class)
public class SessionTest {

    @Test
    public void socketForcesSignInThenVerificationThroughTheDialog() throws Exception {
        MainActivity main = TestSupport.openMap();
        // The server's force message only goes out once blob data has arrived and at least one
        // puck status broadcast was sent, because both sockets must already be connected to
        // receive it.
        waitFor(() -> main.getBlobData() != null && broadcasts("PUCK_STATUS_EVENT") > 0);   // both sockets open
        try {
            server().forceSignIn(USER);
            // Two FORCE_AUTH_EVENT broadcasts are counted, one from each open socket; the count is
            // a running total over the whole test.
            waitFor(() -> broadcasts("FORCE_AUTH_EVENT") >= 2);
            TestSupport.settle(300);                                     // any other socket's too
            // agree also asserts that exactly one DialogFragment exists, so two sockets forcing
            // sign-in must still produce a single dialog.
            agree(main);
            assertFalse(ZalveVoCookie.Cookie.isSessionSet());
            assertNull(OttoPilotApplication.getStoredEmailAddress(main));
            assertTrue(screenOpened(main) instanceof RegistrationLoginFragment);

            TestSupport.signIn(USER);
            server().forceVerification(USER);
            // Back from sign-in, the launcher opens its socket again, which the server tells to verify.
            shadowOf(main).receiveResult(new Intent(main, RegistrationActivity.class), Activity.RESULT_OK, null);
            TestSupport.runServices();
            agree(main);
            // Unlike a forced sign-in, a forced verification keeps the session cookie and opens
            // the verify screen instead of the login screen.
            assertTrue(ZalveVoCookie.Cookie.isSessionSet());
            assertTrue(screenOpened(main) instanceof RegistrationVerifyFragment);
        } finally {
            // This runs even when an assertion fails, so the next test finds the user signed in on
            // the server.
            server().signIn(USER);                                       // verified again
        }
    }

    @Test
    public void theForcedSignInDialogAfterARotationClosesOnLater() throws Exception {
        MainActivity main = TestSupport.openMap();
        waitFor(() -> main.getBlobData() != null && broadcasts("PUCK_STATUS_EVENT") > 0);
        try {
            server().forceSignIn(USER);
            waitFor(() -> dialog(main) != null && dialog(main).getDialog().isShowing());
            // recreate plays a rotation, so the dialog the user sees is the restored fragment's,
            // not the one first shown.
            main.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // After recreation, ShadowDialog.getLatestDialog returns the dialog the restored
            // fragment built; pressing its negative button must dismiss it.
            Dialog restored = ShadowDialog.getLatestDialog();
            restored.findViewById(R.id.dialog_notification_negativebtn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(restored.isShowing());
        } finally {
            server().signIn(USER);
        }
    }

    @Test
    public void requestsCarryTheSessionCookieAndABlankOneEndsTheSession() throws Exception {
        TestSupport.signIn(USER);
        // nanoTime makes the details unique, so feedbackWith picks out this test's feedback among
        // all the feedback the server has received.
        String details = "cookie check " + System.nanoTime();
        BusProvider.getInstance().post(new FeedbackRequest("Comment", details));
        waitFor(() -> feedbackWith(details) != null);
        // The server fills the User field from the session the request carried, so a match shows
        // the cookie identified the user.
        assertEquals(USER, feedbackWith(details).get("User").getAsString());
        assertTrue(ZalveVoCookie.Cookie.isSessionSet());

        server().forceSignIn(USER);                                      // the server ends it
        // Any request works here; the spot-type download is simply one the server answers with a
        // blank cookie once sign-in is forced.
        BusProvider.getInstance().post(new GetSpotTypesEvent("SessionTest"));
        waitFor(() -> !ZalveVoCookie.Cookie.isSessionCookieSet());
        assertFalse(ZalveVoCookie.Cookie.isSessionTokenSet());
        // A new ZalveVoCookie built from the application must also see no session, not only the
        // static Cookie.
        assertFalse(new ZalveVoCookie(RuntimeEnvironment.getApplication()).isSessionSet());
    }

    @Test
    public void aNewProfileSocketTakesTheLastOnesPlaceAndClosesWithTheService() throws Exception {
        TestSupport.signIn(USER);
        // Two start commands on one service controller each open a profile socket; after both
        // updates the server must count just one open socket.
        ServiceController<BlobSocketService> blob = Robolectric.buildService(BlobSocketService.class).create().startCommand(0, 1);
        waitFor(() -> broadcasts("BLOB_UPDATE_EVENT") == 1);
        blob.startCommand(0, 2);
        waitFor(() -> broadcasts("BLOB_UPDATE_EVENT") == 2);
        // This pause gives the first socket's close time to reach the server before the count.
        TestSupport.settle(200);
        assertEquals(1, server().openSockets("blob"));
        blob.destroy();
        waitFor(() -> server().openSockets("blob") == 0);
    }

    /** Waits for the launcher's one forced sign-in dialog and presses its positive button. */
    private static void agree(MainActivity main) {
        // The dialog fragment can exist before its Dialog is shown, so the wait checks both.
        waitFor(() -> dialog(main) != null && dialog(main).getDialog().isShowing());
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).count());
        dialog(main).getDialog().findViewById(R.id.dialog_notification_positivebtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This returns null until the launcher adds the fragment; callers check for that before use.
     */
    private static DialogFragment dialog(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ForceSignIn");
    }

    /** Opens the sign-in activity the launcher asked for and gives the screen it shows. */
    private static Fragment screenOpened(MainActivity main) {
        // getNextStartedActivity consumes the intent, so each call sees the next activity started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the whole lifecycle, so by return the registration activity has put its first
        // screen in the container.
        RegistrationActivity signIn = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        return signIn.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * This counts every broadcast with this action that the application has sent in the test so
     * far.
     */
    private static long broadcasts(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).count();
    }

    /**
     * It returns null while the server has no matching feedback, which is what waitFor polls on.
     */
    private static JsonObject feedbackWith(String details) {
        for (JsonObject feedback : server().feedbackReceived()) {
            if (feedback.get("Details").getAsString().equals(details)) {
                return feedback;
            }
        }
        return null;
    }
}
