/*
 * Tests where the launcher sends a user at start: to setup for a new profile, or straight to the
 * map once setup is finished. It also checks how the stored Realm file is migrated and how
 * downloaded spot types are merged with the user's choices. The setup screen's list and toggles
 * are tested as well. Database files are written as JSON before Realm's first open in a test and
 * read back afterwards. SpotTypesHeard listens on the Otto bus for the spot-type response, which
 * tells a test when the start's download has finished, whether it succeeded or failed.
 */
package com.zalvevo.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.GetSpotTypesResponseEvent;
import com.zalvevo.park.api.http.models.Feedback;
import com.zalvevo.park.api.http.models.SpotType;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.api.websocket.AreaPuckStatusSocketService;
import com.zalvevo.park.app.ZalveVoMapFragment;

import io.realm.Realm;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Start and setup from the launcher: routing to setup or the map, the Realm migration of a stored
 * database, the spot-type download, and the setup screen.
 */
@RunWith(AppTestRunner.class)
public class StartSetupTest {
    /**
     * These are the ids of three spot types as the server sends them, used to look up rows in
     * Realm.
     */
    private static final String VALET = "bef06ff0-6d0a-4613-8c4a-499f6d270351";
    private static final String NORMAL = "6513270e-269e-4d37-b2a7-4de452e6b438";
    private static final String EV = "d23f0824-128b-4f33-8c5c-7fd0a6a3a450";

    @Test
    public void newProfileChoosesSpotTypesInSetupAndTheNextStartOpensTheMap() throws Exception {
        TestSupport.signIn(TestSupport.USER);
        TestSupport.bindable(AreaPuckStatusSocketService.class);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertStarted(SetupActivity.class, launcher);
        assertTrue(launcher.isFinishing());

        Realm realm = Realm.getDefaultInstance();
        // Six types are stored, but the setup list below shows five rows; the names are compared
        // as a set, since row order is not asserted.
        assertEquals(6, realm.where(SpotType.class).findAll().size());
        SpotType ev = realm.where(SpotType.class).equalTo("id", EV).findFirst();
        assertEquals("Electric Vehicle", ev.getAttributes().getDisplayName());
        assertEquals("EV", ev.getAttributes().getAttribute());
        assertEquals("0f36f807-d580-4d23-861b-47702468d082", ev.getAttributes().getFilterIconID());
        assertEquals("#27AE60", ev.getAttributes().getColor());
        // A newly downloaded type starts unchecked unless the app gives it a default.
        assertFalse(ev.isChecked());

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        RecyclerView list = (RecyclerView) setup.findViewById(R.id.spot_type_recyclerview);
        assertEquals(5, list.getAdapter().getItemCount());
        // The adapter reports five items at once, but rows exist only after the looper has run
        // layout.
        TestSupport.waitFor(() -> list.getChildCount() == 5);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Valet", "Electric Vehicle", "Accessible",
                "Expectant Mother", "Vanpool")), names);
        // Valet and the NORMAL type come checked before the user touches anything, and Valet's
        // toggle shows it.
        assertTrue(checked(VALET) && checked(NORMAL));
        assertTrue(((ToggleButton) item(list, "Valet").findViewById(R.id.icon)).isChecked());

        View evItem = item(list, "Electric Vehicle");
        // Each click flips both the stored isChecked and the row's toggle, so two clicks bring EV
        // back to unchecked.
        evItem.performClick();
        assertTrue(checked(EV));
        assertTrue(((ToggleButton) evItem.findViewById(R.id.icon)).isChecked());
        evItem.performClick();
        assertFalse(checked(EV));
        // As scrolling does: Valet's row is bound again for Electric Vehicle, whose choice stays.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding the same holder to Valet (checked) and then to EV must not carry Valet's checked
        // toggle into EV's stored choice.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, list.getChildAdapterPosition(item(list, "Valet")));
        adapter.bindViewHolder(row, list.getChildAdapterPosition(evItem));
        assertFalse(checked(EV));

        // Pressing the button marks the profile's setup finished and starts the launcher again.
        setup.findViewById(R.id.button).performClick();
        assertTrue(realm.where(UserProfile.class).findFirst().isSetupFinished());
        assertStarted(MainActivity.class, setup);
        assertTrue(setup.isFinishing());
        realm.close();

        // The listener is registered before the next launcher is built, so the response posted
        // during its start is not missed.
        SpotTypesHeard heard = hear();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> heard.event != null);
        assertNotNull(next.getSupportFragmentManager().findFragmentByTag(ZalveVoMapFragment.TAG));
        // openedSetup drains every started intent, so the map's permission request does not hide
        // or fake a setup start.
        assertFalse(openedSetup(next));
    }

    @Test
    public void setupOpenedBeforeAnySpotTypeIsStoredListsNone() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) setup.findViewById(R.id.spot_type_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void returningUserStartsOnTheMapInTheAppFontWithTheCurrentDatabaseUntouched() throws Exception {
        // This writes a file already at schema version 2, holding a finished profile and an EV
        // type that is checked but has an old display name.
        store("{\"schemaVersion\":2,\"schema\":{},\"objects\":{"
                + "\"com.zalvevo.park.api.http.models.UserProfile\":[{\"id\":\"p\",\"firstName\":\"Dana\",\"setupFinished\":true}],"
                + "\"com.zalvevo.park.api.http.models.SpotType\":[{\"id\":\"" + EV + "\",\"isChecked\":true,"
                + "\"attributes\":{\"displayName\":\"EV\"}}]}}");
        TestSupport.signIn(TestSupport.USER);
        TestSupport.bindable(AreaPuckStatusSocketService.class);
        SpotTypesHeard heard = hear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> heard.event != null);

        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ZalveVoMapFragment.TAG));
        assertFalse(openedSetup(main));
        // The application's default font reaches the launcher's views.
        assertSame(TypefaceUtils.load(main.getAssets(), "fonts/zalvevo_medium.otf"),
                ((TextView) main.findViewById(R.id.go_to_button)).getTypeface());
        Realm realm = Realm.getDefaultInstance();
        assertEquals("Dana", realm.where(UserProfile.class).findFirst().getFirstName());
        // The download updates a stored type but keeps the user's choice.
        assertEquals("Electric Vehicle", realm.where(SpotType.class).equalTo("id", EV).findFirst().getAttributes().getDisplayName());
        assertTrue(checked(EV));
        realm.close();
        JsonObject file = stored();
        // The file stays at version 2 with no Feedback class, so no migration step ran on a
        // current file.
        assertEquals(2, file.get("schemaVersion").getAsInt());
        assertFalse(file.getAsJsonObject("schema").has("Feedback"));
    }

    @Test
    public void versionZeroDatabaseGoesThroughBothSteps() throws Exception {
        store("{\"schemaVersion\":0,\"schema\":{},\"objects\":{}}");
        // Opening and closing Realm once is enough to run migration on the stored file.
        Realm.getDefaultInstance().close();

        JsonObject schema = assertMigrated();
        JsonObject feedback = schema.getAsJsonObject("Feedback");
        // The first step adds Feedback with id as primary key; assertMigrated above checks the
        // second step's classes.
        assertTrue(feedback.getAsJsonObject("id").get("primaryKey").getAsBoolean());
        assertTrue(feedback.has("feedbackType") && feedback.has("details"));
    }

    @Test
    public void versionZeroDatabaseThatHoldsFeedbackStillGetsTheSecondStep() throws Exception {
        store("{\"schemaVersion\":0,\"schema\":{\"Feedback\":{"
                + "\"id\":{\"type\":\"INTEGER\",\"primaryKey\":true},\"feedbackType\":{\"type\":\"STRING\",\"nullable\":true},"
                + "\"details\":{\"type\":\"STRING\",\"nullable\":true}}},\"objects\":{"
                + "\"com.zalvevo.park.api.http.models.Feedback\":[{\"id\":1,\"feedbackType\":\"Bug\",\"details\":\"Gate sticks\"}]}}");
        Realm realm = Realm.getDefaultInstance();
        // The existing Feedback row reads back after migration, and the second step must still
        // apply to the file.
        assertEquals("Gate sticks", realm.where(Feedback.class).equalTo("id", 1).findFirst().getDetails());
        realm.close();

        assertMigrated();
    }

    @Test
    public void failedSpotTypeDownloadPostsNullAndTheMapStillOpens() throws Exception {
        TestSupport.signIn(TestSupport.USER);
        TestSupport.bindable(AreaPuckStatusSocketService.class);
        SpotTypesHeard heard = hear();
        // The server refuses the spot-type download until the finally block re-enables it for
        // later tests.
        TestSupport.server().refuseSpotTypes(true);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestSupport.waitFor(() -> heard.event != null);

            // A failed download still posts a response, with a null list, and the launcher neither
            // opens setup nor finishes.
            assertNull(heard.event.getSpotTypes());
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ZalveVoMapFragment.TAG));
            assertFalse(openedSetup(main));
            assertFalse(main.isFinishing());
        } finally {
            TestSupport.server().refuseSpotTypes(false);
        }
        Realm realm = Realm.getDefaultInstance();
        // Nothing is stored after the failure, since the test began with no spot types.
        assertNull(realm.where(SpotType.class).findFirst());
        realm.close();
    }

    /** Hears the spot types that the API manager posts, beside the app's own subscribers. */
    public static class SpotTypesHeard {
        /**
         * This field is set on the main thread when the bus delivers and is read by tests after
         * waitFor.
         */
        GetSpotTypesResponseEvent event;

        @Subscribe
        public void onSpotTypes(GetSpotTypesResponseEvent event) {
            this.event = event;
        }
    }

    private static SpotTypesHeard hear() {
        SpotTypesHeard heard = new SpotTypesHeard();
        BusProvider.getInstance().register(heard);
        return heard;
    }

    /**
     * Each call opens and closes its own Realm instance, so it reads what is stored at that
     * moment.
     */
    private static boolean checked(String id) {
        Realm realm = Realm.getDefaultInstance();
        boolean checked = realm.where(SpotType.class).equalTo("id", id).findFirst().isChecked();
        realm.close();
        return checked;
    }

    /**
     * Rows are matched by their visible text; a missing name fails the test with an AssertionError
     * instead of returning null.
     */
    private static View item(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.text)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    /** Whether the activity started the setup screen (the map also asks for permissions). */
    private static boolean openedSetup(Activity from) {
        // The loop consumes every started intent until one names SetupActivity; intents without a
        // component are skipped, and later calls will not see consumed ones.
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null
                    && SetupActivity.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void assertStarted(Class<? extends Activity> expected, Activity from) {
        // This consumes the next started intent, so it must be the first one the activity started.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The stored database as the next first open of Realm in the process finds it. */
    private static void store(String json) throws Exception {
        // The write only takes effect if Realm has not yet been opened in this test.
        Files.write(realmFile().toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject stored() throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(realmFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static File realmFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm");
    }

    /** The stored file is at the current version with the classes of the second step; its schema. */
    private static JsonObject assertMigrated() throws Exception {
        JsonObject file = stored();
        assertEquals(2, file.get("schemaVersion").getAsInt());
        JsonObject schema = file.getAsJsonObject("schema");
        assertTrue(schema.has("SpotTypeAttributes") && schema.has("SpotType") && schema.has("UserProfile"));
        assertTrue(schema.getAsJsonObject("SpotTypeAttributes").has("filterIconID"));
        JsonObject spotType = schema.getAsJsonObject("SpotType");
        assertFalse(spotType.getAsJsonObject("isChecked").get("nullable").getAsBoolean());
        assertEquals("SpotTypeAttributes", spotType.getAsJsonObject("attributes").get("linkedClass").getAsString());
        assertFalse(schema.getAsJsonObject("UserProfile").getAsJsonObject("setupFinished").get("nullable").getAsBoolean());
        return schema;
    }
}
