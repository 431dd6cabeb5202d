/*
 * Drives the sign-in screen end to end under Robolectric. Each test builds the launcher, captures
 * the intent it starts for a result, and builds a RegistrationActivity from that intent. Tests
 * then act through small helpers that tap, fill the e-mail field or the six code boxes, and read
 * the error label. The main looper is pumped after each tap, and waitFor polls for work that ends
 * off the main thread. The test server from TestSupport hands out codes and can be told to fail
 * its next calls, which is how the error paths are reached.
 */
package com.zalvevo.park.app.registration;

import static com.zalvevo.park.TestSupport.USER;
import static com.zalvevo.park.TestSupport.server;
import static com.zalvevo.park.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.zalvevo.park.AppTestRunner;
import com.zalvevo.park.MainActivity;
import com.zalvevo.park.OttoPilotApplication;
import com.zalvevo.park.R;
import com.zalvevo.park.SetupActivity;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.services.BlobSocketService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Sign-in as a user runs it from the launcher against the stand-in server: e-mail and code,
 * Google, Facebook, the terms of use, and the error paths these rest on.
 */
@RunWith(AppTestRunner.class)
public class SignInTest {
    /**
     * The code box ids in digit order. Index i in box() and typeCode() is the i-th digit, so the
     * array length fixes the code at six characters.
     */
    private static final int[] BOXES = {R.id.inputtext1, R.id.inputtext2, R.id.inputtext3,
            R.id.inputtext4, R.id.inputtext5, R.id.inputtext6};

    private MainActivity launcher;
    private Intent signInIntent;
    private RegistrationActivity signIn;

    @Before
    public void openSignInFromTheLauncher() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The exact intent is kept so the first test can hand a result back to the launcher
        // through receiveResult.
        signInIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // Takes the same intent off the plain started-activity queue. Later peeks on the launcher
        // then see only what starts after this point.
        shadowOf(launcher).getNextStartedActivity();
        signIn = Robolectric.buildActivity(RegistrationActivity.class, signInIntent).setup().get();
    }

    @Test
    public void emailAndCodeSignInLetsTheLauncherGoOn() {
        // "dana.driver@mail" leaves the action button disabled while USER enables it, so the
        // button follows the field's validity as its text changes.
        enter("dana.driver@mail");
        assertFalse(view(R.id.action_button).isEnabled());
        enter(USER);
        assertTrue(view(R.id.action_button).isEnabled());
        click(R.id.action_button);
        // The code boxes appear once the code fragment replaces the e-mail form, and by then the
        // address has been stored and shown.
        waitFor(() -> view(R.id.inputtext1) != null);
        assertEquals(USER, OttoPilotApplication.getStoredEmailAddress(signIn));
        assertEquals(USER, text(R.id.email_label));

        // The server's last code for USER is the one just sent. Filling the sixth box submits
        // without a click, and a correct code finishes the activity.
        typeCode(server().lastCodeFor(USER));
        waitFor(signIn::isFinishing);
        assertTrue(ZalveVoCookie.Cookie.isSessionSet());
        assertFalse(ZalveVoCookie.Cookie.getSessionCookie().contains(";"));      // no cookie attributes

        // A canceled result with no data still lets the launcher start the socket service and then
        // SetupActivity, with the session set above.
        shadowOf(launcher).receiveResult(signInIntent, Activity.RESULT_CANCELED, null);
        assertEquals(BlobSocketService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // SetupActivity starts later than the service, so the test polls instead of reading the
        // queue at once.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(SetupActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeBoxesAdvanceAndGoBackWrongCodeResendAndChangeEmail() {
        enter(USER);
        click(R.id.action_button);
        waitFor(() -> view(R.id.inputtext1) != null);
        String code = server().lastCodeFor(USER);

        // Filling one box moves focus to the next box.
        box(0).setText("1");
        assertTrue(box(1).isFocused());
        box(1).setText("2");
        // Delete pressed in the empty third box clears the second box and moves focus back to it.
        box(2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", box(1).getText().toString());
        assertTrue(box(1).isFocused());

        // Only the first digit is changed, so the code is wrong by exactly one digit. For example,
        // "123456" becomes "923456" and "912345" becomes "012345".
        typeCode((code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.error_user_invalid_verification), shownError());
        // While the error shows, the boxes' row is hidden. OK clears the error and brings the
        // boxes back, all emptied.
        assertEquals(View.GONE, view(R.id.input6).getVisibility());
        click(R.id.action_button);
        assertNull(shownError());
        assertTrue(view(R.id.action_button).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.input6).getVisibility());
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals("", box(i).getText().toString());
        }

        // Resend reports success through the same error label, so that message also needs OK.
        click(R.id.resend_code_button);
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.resent_verification_comm), shownError());
        click(R.id.action_button);

        // An unavailable resend shows error_api_generic, while an unavailable verify below shows
        // error_verify_generic. The two calls map a server failure to different messages.
        server().unavailableNext(1);            // an error status has no body to read
        click(R.id.resend_code_button);
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.error_api_generic), shownError());
        click(R.id.action_button);
        server().unavailableNext(1);
        typeCode(code);
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.error_verify_generic), shownError());
        click(R.id.action_button);

        // Change e-mail puts RegistrationLoginFragment back in the container with the e-mail field
        // visible.
        click(R.id.change_email_button);
        assertTrue(signIn.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegistrationLoginFragment);
        assertEquals(View.VISIBLE, view(R.id.email_edittext).getVisibility());
    }

    @Test
    public void aSoftKeyboardGetsTheBoxesTextTypeAndAnEmptyCommitAtTheStartKeepsTheDigit() {
        enter(USER);
        click(R.id.action_button);
        waitFor(() -> view(R.id.inputtext1) != null);
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info the way a keyboard would receive it.
        InputConnection keyboard = box(0).onCreateInputConnection(info);
        // Only the class bits are compared, so any flags added on top of TYPE_CLASS_TEXT do not
        // matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
        box(0).setText("5");
        box(0).setSelection(0);
        keyboard.commitText("", 1);             // nothing before the cursor to take
        assertEquals("5", box(0).getText().toString());
    }

    @Test
    public void eachLoginAnswerShowsItsMessageAndBusyRetries() {
        // The keyboard's Go key logs in with the token held, here none: invalid token.
        enter(USER);
        pressGo();
        waitFor(() -> shownError() != null);
        // An invalid token shows error_user_generic under the oops header and hides the e-mail
        // field. OK brings the field back.
        assertEquals(signIn.getString(R.string.error_user_generic), shownError());
        assertEquals(signIn.getString(R.string.oops), text(R.id.circle_header_label));
        assertEquals(View.GONE, view(R.id.email_edittext).getVisibility());
        ok();
        assertEquals(View.VISIBLE, view(R.id.email_edittext).getVisibility());

        enter("dana@mail.x1");                  // good enough for the app, not for the server
        click(R.id.action_button);
        waitFor(() -> shownError() != null);
        // The server's own message is shown verbatim here, not a resource string.
        assertEquals("That e-mail address is not valid", shownError());
        ok();

        // An unknown address gives the same message as an invalid token.
        enter("nobody@mail.example");
        click(R.id.action_button);
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.error_user_generic), shownError());
        ok();

        server().cutShortNext(1);               // a failed call: the login's answer is unreadable
        enter(USER);
        // An unreadable answer and an answer with no body both end in error_api_generic.
        pressGo();
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.error_api_generic), shownError());
        ok();

        server().unavailableNext(1);            // an error status: the login's answer has no body
        enter(USER);
        pressGo();
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.error_api_generic), shownError());
        ok();

        // The mail service answers busy once, and the screen still reaches the code boxes. The
        // finally resets the busy count so a failed wait leaves nothing set on the server.
        server().mailBusyFor(1);
        try {
            enter(USER);
            click(R.id.action_button);
            waitFor(() -> view(R.id.inputtext1) != null);
        } finally {
            server().mailBusyFor(0);
        }
    }

    @Test
    public void googleSignInThenOAuthLoginClosesSignIn() {
        // The Google button fetches a token first and only then starts the sign-in request, which
        // nextRequest waits for.
        click(R.id.google_login_button);
        IntentForResult request = nextRequest();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        assertEquals(signIn.getString(R.string.server_client_id), request.intent.getStringExtra(GoogleSignInApi.EXTRA_SERVER_CLIENT_ID));
        // The ID token is built as three dot-separated parts, with the claims JSON
        // base64url-encoded without padding in the middle. "h" and "s" fill the outer parts.
        String claims = "{\"email\":\"" + USER + "\",\"name\":\"Dana Driver\"}";
        Intent result = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN,
                "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".s")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, USER);
        // An OK result carrying the token and e-mail leads to the OAuth login. Success finishes
        // the screen and stores the address.
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitFor(signIn::isFinishing);
        assertTrue(ZalveVoCookie.Cookie.isSessionSet());
        assertEquals(USER, OttoPilotApplication.getStoredEmailAddress(signIn));
    }

    @Test
    public void facebookSignInThenOAuthLoginClosesSignIn() {
        click(R.id.facebook_login_button);
        IntentForResult request = nextRequest();
        assertEquals(LoginManager.ACTION_LOGIN, request.intent.getAction());
        // The Facebook result carries a token, user id, name and e-mail. The screen is then
        // checked for the same session and stored address as the Google path.
        Intent result = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "1001").putExtra(LoginManager.EXTRA_NAME, "Dana Driver")
                .putExtra(LoginManager.EXTRA_EMAIL, USER);
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitFor(signIn::isFinishing);
        assertTrue(ZalveVoCookie.Cookie.isSessionSet());
        assertEquals(USER, OttoPilotApplication.getStoredEmailAddress(signIn));
    }

    @Test
    public void cancelErrorDeclinedPermissionAndFailedTokenGiveTheButtonsBack() {
        click(R.id.google_login_button);
        // A canceled Google result re-enables its button and hides the progress bar.
        shadowOf(signIn).receiveResult(nextRequest().intent, Activity.RESULT_CANCELED, null);
        assertTrue(view(R.id.google_login_button).isEnabled());
        assertEquals(View.GONE, view(R.id.indeterminate_progress_bar_view).getVisibility());

        click(R.id.facebook_login_button);
        shadowOf(signIn).receiveResult(nextRequest().intent, Activity.RESULT_CANCELED, null);
        assertTrue(view(R.id.facebook_login_button).isEnabled());
        click(R.id.facebook_login_button);
        // An error extra under RESULT_OK is still treated as a failure.
        shadowOf(signIn).receiveResult(nextRequest().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
        assertTrue(view(R.id.facebook_login_button).isEnabled());
        assertEquals(View.GONE, view(R.id.indeterminate_progress_bar_view).getVisibility());
        click(R.id.facebook_login_button);
        // A token granted with the e-mail permission declined also gives the button back without
        // signing in.
        shadowOf(signIn).receiveResult(nextRequest().intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putStringArrayListExtra(LoginManager.EXTRA_DENIED_PERMISSIONS, new ArrayList<>(List.of("email"))));
        assertTrue(view(R.id.facebook_login_button).isEnabled());
        assertEquals(View.GONE, view(R.id.indeterminate_progress_bar_view).getVisibility());

        server().cutShortNext(1);               // the token request fails
        click(R.id.google_login_button);
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.error_api_generic), shownError());
        assertTrue(view(R.id.google_login_button).isEnabled());
        // No sign-in request is started when the token fetch fails.
        assertNull(shadowOf(signIn).getNextStartedActivityForResult());

        ok();
        click(R.id.google_login_button);
        IntentForResult request = nextRequest();
        server().unavailableNext(1);            // the OAuth login's answer is an error status
        // An error status on the OAuth login surfaces as error_api_generic, the same message as a
        // failed token fetch.
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "h.e30.s"));
        waitFor(() -> shownError() != null);
        assertEquals(signIn.getString(R.string.error_api_generic), shownError());
    }

    @Test
    public void termsOfUseOpenInAViewIntent() {
        click(R.id.termsOfUse_TextView);
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the file name is checked, so the host and path may change freely.
        assertTrue(intent.getData().toString().endsWith("terms-of-use.pdf"));
    }

    private View view(int id) {
        return signIn.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private EditText box(int i) {
        return (EditText) view(BOXES[i]);
    }

    /** The error the screen shows, or null when it shows none. */
    private String shownError() {
        // Visibility decides, not text, so text left in a hidden label reads as null.
        View label = view(R.id.error_label);
        return label.getVisibility() == View.VISIBLE ? text(R.id.error_label) : null;
    }

    private void enter(String address) {
        ((EditText) view(R.id.email_edittext)).setText(address);
    }

    private void pressGo() {
        ((EditText) view(R.id.email_edittext)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // Idles so the editor action's posted work has run before the caller starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps as a user does; Butter Knife takes the next tap only after the main looper has run. */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK on an error: the e-mail screen fetches a token first, then puts the form back. */
    private void ok() {
        click(R.id.action_button);
        // The wait covers the token fetch that comes before the form returns.
        waitFor(() -> shownError() == null);
    }

    private void typeCode(String code) {
        // Each box gets one character in order. A code shorter than six characters throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < BOXES.length; i++) {
            box(i).setText(code.substring(i, i + 1));
        }
    }

    /** The sign-in request that the fragment starts once its token has come. */
    private IntentForResult nextRequest() {
        // Polls because the request starts only after the token arrives. The get call takes the
        // request off the queue, so the next call sees the next one.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivityForResult() != null);
        return shadowOf(signIn).getNextStartedActivityForResult();
    }
}
