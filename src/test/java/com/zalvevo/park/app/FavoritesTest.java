/*
 * Drives the favourites features of the map through MapScreen. A long press on a lot's point
 * toggles it as a favourite stored in Realm and shows a snackbar with UNDO. A press on a lot
 * nested with an existing favourite raises an override dialog instead. Each test gets a fresh
 * MapScreen in openMap and closes it in closeMap. Favourites are read back from Realm by title.
 * Dialogs are found in the activity's fragment manager, by tag for the list and the tutorial and
 * by type for the override alert, and the main looper is idled after clicks so posted work runs.
 */
package com.zalvevo.park.app;

import static com.zalvevo.park.app.MapScreen.ALMADEN;
import static com.zalvevo.park.app.MapScreen.MARKET;
import static com.zalvevo.park.app.MapScreen.WEST;
import static com.zalvevo.park.app.MapScreen.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalvevo.park.AppTestRunner;
import com.zalvevo.park.R;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.ui.dialogs.ZalvevoAlertDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourites: long press on the map, the override dialog, the snackbar and its UNDO, the
 * tutorial and the favourites list.
 */
@RunWith(AppTestRunner.class)
public class FavoritesTest {
    /**
     * Point of the Front Row lot, pressed at zoom 16; it is the lot that the refusal toast names
     * as one that can be a favourite.
     */
    private static final LatLng FRONT_ROW = new LatLng(37.33115, -121.889);
    private MapScreen screen;

    @Before
    public void openMap() throws Exception {
        screen = new MapScreen();
    }

    @After
    public void closeMap() {
        // The MapScreen constructor can throw before screen is assigned, and the null check keeps
        // teardown from hiding that error behind a NullPointerException.
        if (screen != null) {
            screen.close();
        }
    }

    @Test
    public void longPressFavouritesALotAndTheListZoomsToItAndTogglesItsVoice() {
        screen.longPress(MARKET);
        // A newly added favourite starts with voice on.
        assertTrue(screen.favorite("Market Street Lot").isVoiceActivated());
        assertNotNull(screen.snackbar("Market Street Lot added to Favorites"));

        // While the tutorial is unfinished, the favourites menu opens the tutorial and not the
        // list; the got-it click below records it as finished in UserProfile.
        View tutorial = openFavorites("TutorialDialogFragment");
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(1);
        // The pager is moved to its second page before the got-it button is looked up, because
        // withText only finds views that are visible.
        screen.idle(0);
        withText(tutorial, screen.activity.getString(R.string.got_it)).performClick();
        screen.idle(0);
        assertTrue(screen.realm.where(UserProfile.class).findFirst().isTutorialFinished());

        View list = openFavorites("FavoriteDialogFragment");
        // The first laid-out row is the only favourite, Market Street Lot.
        View row = ((RecyclerView) list.findViewById(R.id.favorites_recyclerview)).getChildAt(0);
        assertEquals("Market Street Lot", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The toggle writes the voice flag to Realm at once; no idle is needed before it is read.
        row.findViewById(R.id.toggle_button).performClick();
        assertFalse(screen.favorite("Market Street Lot").isVoiceActivated());
        // Tapping the row closes the list and moves the camera onto the lot; the zoom must be at
        // least 15 × 1.05 = 15.75.
        row.performClick();
        screen.idle(0);
        assertNull(dialog("FavoriteDialogFragment"));
        assertEquals(MARKET, screen.map.getCameraPosition().target);
        assertTrue(screen.map.getCameraPosition().zoom >= 15 * 1.05f);
    }

    @Test
    public void undoTakesTheNewFavouriteBackAndASecondLongPressRemovesIt() {
        screen.longPress(MARKET);
        // snackbar() runs looper tasks one at a time until UNDO is shown, so the click lands while
        // the snackbar is still on screen.
        screen.snackbar("UNDO").performClick();
        assertNull(screen.favorite("Market Street Lot"));

        screen.longPress(MARKET);
        assertNotNull(screen.favorite("Market Street Lot"));
        // A long press on a lot that is already a favourite removes it and announces the removal.
        screen.longPress(MARKET);
        assertNull(screen.favorite("Market Street Lot"));
        assertNotNull(screen.snackbar("Market Street Lot removed from Favorites"));
    }

    @Test
    public void aFavouriteOverAChildOrParentFavouriteAsksBeforeReplacingIt() {
        // West Section is favourited at zoom 16. At zoom 10 a press at MARKET takes Market Street
        // Lot, which contains it, so the app asks before replacing the section.
        screen.zoom(16);
        screen.longPress(WEST);
        screen.zoom(10);
        screen.longPress(MARKET);
        assertEquals("\"Market Street Lot\" will override \"West Section\". Would you like to proceed?",
                ((TextView) alert().findViewById(R.id.error_label)).getText().toString());
        // Declining keeps the existing favourite and adds nothing.
        alert().findViewById(R.id.negative_button).performClick();
        screen.idle(0);
        assertNull(screen.favorite("Market Street Lot"));
        assertNotNull(screen.favorite("West Section"));

        screen.longPress(MARKET);
        alert().findViewById(R.id.positive_button).performClick();
        assertNotNull(screen.favorite("Market Street Lot"));
        assertNull(screen.favorite("West Section"));

        // The reverse case: favouriting the section over its lot asks in the same way, with the
        // names swapped.
        screen.zoom(16);
        screen.longPress(WEST);
        assertEquals("\"West Section\" will override \"Market Street Lot\". Would you like to proceed?",
                ((TextView) alert().findViewById(R.id.error_label)).getText().toString());
        alert().findViewById(R.id.positive_button).performClick();
        assertNotNull(screen.favorite("West Section"));
        assertNull(screen.favorite("Market Street Lot"));
    }

    @Test
    public void theOverrideDialogAfterARotationClosesOnYes() {
        screen.zoom(16);
        screen.longPress(WEST);
        screen.zoom(10);
        screen.longPress(MARKET);
        screen.idle(0);
        // recreate() rebuilds the activity as a rotation does. The alert comes back as a restored
        // fragment of the new activity, so it is looked up there and not through alert(), which
        // reads screen.activity.
        screen.controller.recreate();
        screen.idle(0);
        ZalvevoAlertDialog dialog = null;
        for (Fragment fragment : screen.controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZalvevoAlertDialog) {
                dialog = (ZalvevoAlertDialog) fragment;
            }
        }
        dialog.getDialog().findViewById(R.id.positive_button).performClick();
        screen.idle(0);
        // The yes click must also dismiss the restored dialog, so it is no longer added.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aLotThatCannotBeAFavouriteNamesTheOnesThatCan() {
        screen.longPress(ALMADEN);
        // A lot that cannot be a favourite is refused with a toast that lists the lots that can.
        assertEquals("This lot cannot be a favorite. These lots can: Front Row", ShadowToast.getTextOfLatestToast());
        assertNull(screen.favorite("Almaden Lot"));
        screen.zoom(16);
        screen.longPress(FRONT_ROW);
        assertNotNull(screen.favorite("Front Row"));
    }

    @Test
    public void aRowRecycledForAFavouriteWithItsVoiceOffLeavesItOff() {
        screen.longPress(MARKET);
        screen.zoom(16);
        screen.longPress(FRONT_ROW);
        // Writes to a managed Realm object must run inside a transaction.
        screen.realm.executeTransaction(r -> screen.favorite("Front Row").setVoiceActivated(false));
        FavoriteRecyclerAdapter adapter = new FavoriteRecyclerAdapter(screen.activity,
                Arrays.asList(screen.favorite("Market Street Lot"), screen.favorite("Front Row")), () -> { });
        // As scrolling does: the row of the first favourite is bound again for the second.
        FavoriteRecyclerAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(screen.activity), 0);
        // Binding the Market row and then rebinding the same holder for Front Row must leave each
        // stored voice flag as it was: on for Market, off for Front Row.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertTrue(screen.favorite("Market Street Lot").isVoiceActivated());
        assertFalse(screen.favorite("Front Row").isVoiceActivated());
    }

    private View openFavorites(String tag) {
        // Clicks the options-menu item through the activity's shadow, then idles so the dialog
        // fragment's commit runs before it is looked up by tag.
        shadowOf(screen.activity).clickMenuItem(R.id.action_favorites);
        screen.idle(0);
        return dialog(tag).getDialog().getWindow().getDecorView();
    }

    private DialogFragment dialog(String tag) {
        // Gives null when no fragment has the tag, which the check that the list has closed relies
        // on.
        return (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View alert() {
        screen.idle(0);
        // Only an added alert is returned, so a dismissed one is passed over.
        for (Fragment fragment : screen.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZalvevoAlertDialog && fragment.isAdded()) {
                return ((ZalvevoAlertDialog) fragment).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no override dialog");
    }
}
