/*
 * Runs the app from a cold start as a user would and prints what each screen shows. It builds the
 * launcher, fills the e-mail sign-in and the six-digit code that the server issued, passes through
 * setup, and waits until the map has markers. It walks each screen's visible views to print their
 * text, then draws the map screen into a PNG file. The NATIVE graphics mode makes Robolectric
 * really draw the views, which the screenshot needs.
 */
package com.zalvevo.park;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.zalvevo.park.api.websocket.AreaPuckStatusSocketService;
import com.zalvevo.park.app.ZalveVoMapFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in server, opens the launcher activity as Android
 * does, signs in by e-mail code as a user would, finishes setup, then prints what each screen shows
 * and writes the map screen to target/start-screen.png. Left out of the default test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server: " + TestSupport.server().httpUrl());
        // This makes the launcher's bind to the puck status service reach a real instance.
        TestSupport.bindable(AreaPuckStatusSocketService.class);
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();

        // Arguments are evaluated left to right: RegistrationActivityOf only peeks at the started
        // intent, then getNextStartedActivity consumes that same intent to build the activity.
        Activity signIn = Robolectric.buildActivity(RegistrationActivityOf(launcher.get()), shadowOf(launcher.get()).getNextStartedActivity()).setup().get();
        print("Sign-in", signIn);
        ((EditText) signIn.findViewById(R.id.email_edittext)).setText(TestSupport.USER);
        signIn.findViewById(R.id.action_button).performClick();
        // The first code box exists only once the screen has moved to the code step, which happens
        // after the server answers the e-mail.
        TestSupport.waitFor(() -> signIn.findViewById(R.id.inputtext1) != null);
        print("Code", signIn);
        // Each of the six boxes takes one character of the code, so the code must have at least
        // six characters or substring throws.
        String code = TestSupport.server().lastCodeFor(TestSupport.USER);
        int[] boxes = {R.id.inputtext1, R.id.inputtext2, R.id.inputtext3, R.id.inputtext4, R.id.inputtext5, R.id.inputtext6};
        for (int i = 0; i < 6; i++) {
            ((EditText) signIn.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        // Filling the last box leads the sign-in activity to finish itself.
        TestSupport.waitFor(signIn::isFinishing);
        shadowOf(launcher.get()).receiveResult(new Intent(launcher.get(), signIn.getClass()), Activity.RESULT_CANCELED, null);

        // The wait only confirms that the launcher started something next; the setup activity is
        // then built directly, not from that intent.
        TestSupport.waitFor(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
        Activity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // The pause gives the spot-type list time to fill before the screen is printed.
        TestSupport.settle(200);
        print("Setup", setup);
        setup.findViewById(R.id.button).performClick();

        // A fresh launcher now opens the map, and runServices starts the socket services it asked
        // for, which bring the markers.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.runServices();
        TestSupport.waitFor(() -> mapOf(main.get()) != null && !mapOf(main.get()).getMarkers().isEmpty());
        // After the first markers, the longer pause lets further answers draw before the
        // screenshot.
        TestSupport.settle(1000);
        print("Map", main.get());
        System.out.println("Map markers: " + mapOf(main.get()).getMarkers().size()
                + ", lots drawn: " + mapOf(main.get()).getPolygons().size());
        // The path is relative to the working directory of the test run.
        screenshot(main.get(), new File("target/start-screen.png"));
    }

    /**
     * The sign-in class is taken from the launcher's intent rather than named here; peek leaves
     * the intent in place for the caller to consume.
     */
    private static Class<? extends Activity> RegistrationActivityOf(Activity launcher) throws ClassNotFoundException {
        return Class.forName(shadowOf(launcher).peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * This reads the fragment's private mMap field by reflection. It returns null while the
     * fragment is absent or the map isn't ready, which callers poll for; a reflection failure
     * fails the test.
     */
    private static GoogleMap mapOf(MainActivity activity) {
        ZalveVoMapFragment fragment = (ZalveVoMapFragment) activity.getSupportFragmentManager().findFragmentByTag(ZalveVoMapFragment.TAG);
        if (fragment == null) {
            return null;
        }
        try {
            Field map = ZalveVoMapFragment.class.getDeclaredField("mMap");
            map.setAccessible(true);
            return (GoogleMap) map.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * This is a depth-first walk in which a hidden view skips its whole subtree. The indent is
     * never deepened, so the output is flat. EditText extends TextView, so typed text is printed
     * too.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * The decor view must already be laid out, since a zero width or height makes createBitmap
     * throw. PNG is lossless, so the quality of 100 has no effect, and try-with-resources closes
     * the stream.
     */
    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
