/*
 * Follows a voice-on favourite from its geofence to speech. A long press makes Market Street Lot a
 * favourite. A GPS position inside the lot makes the app start GeofenceTransitionsIntentService,
 * and speak() runs that service by hand, then the services it starts, then completes the
 * text-to-speech engine's start so the prompt is spoken. The tests then read the spoken parts, the
 * posted notification and the nearest-valet panel on the map fragment, or check that nothing
 * starts for exits, errors or voice-off favourites. The voice service's early stops are driven
 * directly through TTSService with the extras that prompt() builds.
 */
package com.zalvevo.park.app;

import static com.zalvevo.park.app.MapScreen.ALMADEN;
import static com.zalvevo.park.app.MapScreen.MARKET;
import static com.zalvevo.park.app.MapScreen.MARKET_ID;
import static com.zalvevo.park.app.MapScreen.WEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalvevo.park.AppTestRunner;
import com.zalvevo.park.R;
import com.zalvevo.park.TestSupport;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.ShowNearestValetEvent;
import com.zalvevo.park.api.http.event.ToggleFavoriteEvent;
import com.zalvevo.park.api.http.models.MarkerData;
import com.zalvevo.park.services.GeofenceTransitionsIntentService;
import com.zalvevo.park.services.TTSService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Voice guidance: geofences of voice-on favourites, the transition service, the spoken
 * area prompt with its notification and the nearest-valet panel.
 */
@RunWith(AppTestRunner.class)
public class VoiceGuidanceTest {
    private MapScreen screen;

    @Before
    public void openMap() throws Exception {
        // Marks US English as available to the shadow text-to-speech engine before any voice
        // service creates one.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        screen = new MapScreen();
        // Runs the services queued while the map opened, so later peeks at started services see
        // only what the test itself causes.
        TestSupport.runServices();
    }

    @After
    public void closeMap() {
        if (screen != null) {
            screen.close();
        }
    }

    @Test
    public void arrivingAtAFavouriteSpeaksItsPromptNotifiesAndOffersTheNearestValet() {
        // Favouriting the lot and then moving onto it gives the entry that the voice path starts
        // from.
        screen.longPress(MARKET);
        screen.moveTo(MARKET);

        List<String> spoken = speak();
        // The lot sentence and the valet sentence are spoken as separate utterances, and the
        // second keeps its leading space.
        assertEquals(Arrays.asList("Market Street Lot has very few spots left",
                " the valet at the Market Street entrance can park your car"), spoken);
        // The notification is posted with the lot id as its tag and 1 as its id; its text is the
        // valet sentence without the leading space.
        Notification notification = shadowOf((NotificationManager) screen.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(MARKET_ID, 1);
        assertEquals("Market Street Lot", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("the valet at the Market Street entrance can park your car",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        View panel = screen.fragment.getView().findViewById(R.id.valet_recommended_container);
        // The panel appears on its own some time after the entry, so the test waits for it.
        TestSupport.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Few spots left here. Try the valet: Valet stand A2",
                ((TextView) panel.findViewById(R.id.valet_name_text)).getText().toString());
        // At zoom 18 the spot markers show, including the marker of the suggested valet.
        screen.zoom(18);
        TestSupport.waitFor(() -> valet() != null && valet().isVisible());
        // Go hides the panel and moves the camera onto the valet at zoom 17.5 with its info window
        // open; the position is checked to within 1e-4 degrees.
        panel.findViewById(R.id.go_to_button).performClick();
        screen.idle(0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(37.3354, screen.map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(-121.8928, screen.map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(17.5f, screen.map.getCameraPosition().zoom, 0.01f);
        assertTrue(valet().isInfoWindowShown());

        // The panel can also be raised from the bus with a "lat,lng" string; while it shows, the
        // location button is hidden, and dismissing the panel brings the button back.
        BusProvider.getInstance().post(new ShowNearestValetEvent(MARKET.latitude + "," + MARKET.longitude));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, screen.fragment.getView().findViewById(R.id.location_button).getVisibility());
        panel.findViewById(R.id.dismiss_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, screen.fragment.getView().findViewById(R.id.location_button).getVisibility());
    }

    @Test
    public void onlyVoiceOnFavouritesAreWatched() {
        screen.longPress(MARKET);
        // Almaden Lot is outside the favourite, so no service starts.
        screen.moveTo(ALMADEN);
        assertNull(shadowOf(screen.app).peekNextStartedService());

        // The toggle turns the favourite's voice off, so entering the lot starts nothing.
        BusProvider.getInstance().post(new ToggleFavoriteEvent(MARKET_ID));
        screen.moveTo(MARKET);
        assertNull(shadowOf(screen.app).peekNextStartedService());

        // Leaving first means that returning to MARKET after voice is back on counts as a new
        // entry.
        screen.moveTo(ALMADEN);
        BusProvider.getInstance().post(new ToggleFavoriteEvent(MARKET_ID));
        screen.moveTo(MARKET);
        // With voice on again, the entry starts the transition service.
        assertEquals(GeofenceTransitionsIntentService.class.getName(),
                shadowOf(screen.app).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aLotWithSpotsToSpareIsToldItsCountAndNoValetIsOffered() {
        // The user shows chargers too: they count among the lot's vacant spots, as valets do not.
        ((View) MapScreen.withText(screen.fragment.getView(), "Valet").getParent()).performClick();
        ((View) MapScreen.withText(screen.fragment.getView(), "Electric Vehicle").getParent()).performClick();
        // With valets hidden and chargers shown, the section is favourited and entered at zoom 16.
        screen.zoom(16);
        screen.longPress(WEST);
        screen.moveTo(WEST);

        // The section announces two vacant spots and names row B as holding the nearest.
        assertEquals(Arrays.asList("West Section has 2 vacant spots", " the nearest in row B"), speak());
        // A fixed 200 ms settle gives a late panel time to appear before its absence is checked.
        TestSupport.settle(200);
        assertEquals(View.GONE, screen.fragment.getView().findViewById(R.id.valet_recommended_container).getVisibility());
    }

    @Test
    public void exitsAndGeofencingErrorsStartNoPrompt() {
        // An exit for the lot, and a copy turned into an entry that carries an error code; neither
        // may start the voice service.
        Intent exit = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new String[] {MARKET_ID});
        Intent error = new Intent(exit).putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000);
        // handleIntent runs the service's work on the test thread, so anything it started is
        // visible to the check below.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, exit).create().handleIntent();
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, error).create().handleIntent();
        assertNull(shadowOf(screen.app).peekNextStartedService());
    }

    @Test
    public void theVoiceServiceStopsWhenNoPromptCanBeHad() {
        // A start with only the id, without the maps the transition service adds, makes the
        // service stop itself at once.
        ServiceController<TTSService> noMaps = Robolectric.buildService(TTSService.class, new Intent().putExtra("id", MARKET_ID)).create().startCommand(0, 1);
        assertTrue(shadowOf(noMaps.get()).isStoppedBySelf());

        ServiceController<TTSService> failed = Robolectric.buildService(TTSService.class, prompt()).create().startCommand(0, 1);
        // The server cuts short its next answer, so the prompt request made after the engine is
        // ready gets no answer and the service stops once that error arrives.
        TestSupport.server().cutShortNext(1);   // the prompt request fails
        engineReady(TextToSpeech.SUCCESS);
        TestSupport.waitFor(() -> shadowOf(failed.get()).isStoppedBySelf());

        ServiceController<TTSService> mute = Robolectric.buildService(TTSService.class, prompt()).create().startCommand(0, 1);
        // An engine that starts with ERROR cannot speak, so the service stops straight away.
        engineReady(TextToSpeech.ERROR);
        assertTrue(shadowOf(mute.get()).isStoppedBySelf());

        // A later start without the maps, while the first id waits for the engine.
        ServiceController<TTSService> replaced = Robolectric.buildService(TTSService.class, prompt()).create().startCommand(0, 1);
        // The second start replaces the waiting id with one that has no maps, so when the engine
        // is ready there is nothing to speak and the service stops.
        replaced.withIntent(new Intent().putExtra("id", "another lot")).startCommand(0, 2);
        engineReady(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(replaced.get()).isStoppedBySelf());
    }

    /** The last voice service's engine reports its start, and the service's retry runs. */
    private void engineReady(int status) {
        // Uses the most recently created engine, which belongs to the last service built; the
        // one-second idle gives the retry time to run on the main looper.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(status);
        screen.idle(1000);
    }

    /** What the transition service hands on for Market Street Lot. */
    private static Intent prompt() {
        // Each map is keyed by the lot id. They are wrapped in HashMap so that putExtra's
        // Serializable overload applies, since no overload takes a plain Map.
        return new Intent().putExtra("id", MARKET_ID)
                .putExtra("clusterTitle", new HashMap<>(Map.of(MARKET_ID, "Market Street Lot")))
                .putExtra("clusterinfo", new HashMap<>(Map.of(MARKET_ID, MARKET_ID)))
                .putExtra("valetSuggestionSpotCount", new HashMap<>(Map.of(MARKET_ID, 3)))
                .putExtra("rows", new HashMap<>(Map.of(MARKET_ID, "A")))
                .putExtra("centerPoint", new HashMap<>(Map.of(MARKET_ID, "37.3354,-121.8928")));
    }

    /** Runs the services that a geofence entry starts and gives what was spoken. */
    private List<String> speak() {
        // getNextStartedService consumes the queued start, which must be the transition service.
        Intent entered = shadowOf(screen.app).getNextStartedService();
        assertEquals(GeofenceTransitionsIntentService.class.getName(), entered.getComponent().getClassName());
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, entered).create().handleIntent();
        // Runs what the transition service started, the voice service among them.
        TestSupport.runServices();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Completes the engine's start by hand with SUCCESS, then idles so the service can go on
        // to speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        screen.idle(1000);
        // Waits until at least the two parts of the prompt have been spoken.
        TestSupport.waitFor(() -> shadowOf(tts).getSpokenTextList().size() >= 2);
        return shadowOf(tts).getSpokenTextList();
    }

    /** The marker of the valet that the panel suggests, Valet stand A2, once it is on the map. */
    private Marker valet() {
        for (Marker marker : screen.map.getMarkers()) {
            // The suggested valet is found by the puck id in its marker's data.
            if ("PK-0002".equals(((MarkerData) marker.getData()).getPuckID())) {
                return marker;
            }
        }
        // Stays null until the spot markers for the current zoom are drawn, which is why callers
        // poll it.
        return null;
    }
}
