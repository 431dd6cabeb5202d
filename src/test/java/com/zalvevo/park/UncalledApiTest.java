/*
 * Exercises three public entry points with no screen involved: the vacant-spot count request, the
 * directions request and the parking state holder. The count and directions tests talk to the
 * server that TestSupport runs. The count answer arrives through an asynchronous callback, so the
 * helper polls until the body is stored. The directions call runs synchronously through execute,
 * and its encoded overview polyline is then decoded. The state holder test records every listener
 * callback in order to check which setState calls get reported.
 */
package com.zalvevo.park;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.zalvevo.park.api.http.ZalveVoApiManager;
import com.zalvevo.park.api.http.ZalveVoDirectionsAPI;
import com.zalvevo.park.api.http.models.DirectionsResponse;
import com.zalvevo.park.api.http.models.request.CountRequest;
import com.zalvevo.park.app.ParkingStateHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The public calls that nothing in the app calls yet, each through its own class against
 * the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class UncalledApiTest {
    /**
     * Two ids joined by a comma, passed as the lot argument of every count request.
     */
    private static final String WEST_SECTION = "7f150524-34b9-45df-9e77-69b10f4205b4,c6f87718-6d76-407e-881e-d162ae2eb154";
    /**
     * The spot-type id sent with every count request.
     */
    private static final String VALET = "bef06ff0-6d0a-4613-8c4a-499f6d270351";

    @Test
    public void getCountGivesTheVacantSpotsOfARowTypeAndLot() {
        // Row A of the west section has one vacant and one occupied valet spot; row B has none.
        assertEquals(1, count("A"));
        assertEquals(0, count("B"));
    }

    private int count(String row) {
        // A one-element array lets the anonymous callback hand back the body, since a captured
        // local must be effectively final; it stays null until onResponse runs.
        final JsonObject[] answer = new JsonObject[1];
        new ZalveVoApiManager().getCount(new CountRequest(row, VALET, WEST_SECTION), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                answer[0] = response.body();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        // Polls until onResponse has stored a body; a response whose body is null leaves answer[0]
        // null, so this keeps waiting.
        TestSupport.waitFor(() -> answer[0] != null);
        // Reads the Count field as an int: 1 for row A, 0 for row B.
        return answer[0].get("Count").getAsInt();
    }

    @Test
    public void directionsGiveARouteThatTheModelReads() throws Exception {
        // execute() runs the request on this thread, so no wait is needed; origin and destination
        // are given as "latitude,longitude" strings.
        JsonObject json = ZalveVoDirectionsAPI.Directions.getDirections("37.335,-121.893", "37.3355,-121.8923", true).execute().body();
        // Mapping the JsonObject into DirectionsResponse also checks that the model's fields match
        // the response's names.
        DirectionsResponse directions = new Gson().fromJson(json, DirectionsResponse.class);

        // The first route's points must start within 1e-5 degrees of the origin and end within
        // 1e-5 of the destination that were asked for.
        List<LatLng> route = PolyUtil.decode(directions.routes.get(0).overviewPolyLine.points);
        assertEquals(37.335, route.get(0).latitude, 1e-5);
        assertEquals(-121.893, route.get(0).longitude, 1e-5);
        assertEquals(37.3355, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(-121.8923, route.get(route.size() - 1).longitude, 1e-5);
    }

    @Test
    public void parkingStateHolderTellsEachChangeOnce() {
        // Each stateChanged callback appends its state, so the list keeps the reports in call
        // order.
        final List<String> told = new ArrayList<>();
        ParkingStateHolder holder = new ParkingStateHolder(new ParkingStateHolder.StateChangeListener() {
            @Override
            public void stateChanged(String state) {
                told.add(state);
            }
        });
        holder.setState(ParkingStateHolder.NONE);
        holder.setState(ParkingStateHolder.FOUND_SPOT);
        // A repeated FOUND_SPOT is no change and must not be reported, so five setState calls give
        // four entries.
        holder.setState(ParkingStateHolder.FOUND_SPOT);
        holder.setState(ParkingStateHolder.PARK_HERE);
        holder.setState(ParkingStateHolder.NONE);
        assertEquals(List.of("NONE", "FOUND_SPOT", "PARK_HERE", "NONE"), told);
    }
}
