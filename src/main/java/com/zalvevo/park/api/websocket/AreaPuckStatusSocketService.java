/*
 * Streams live puck status updates for a map area to the rest of the app. getPucksWithData builds
 * a SpotsInAreaRequest and hands it to startAreaStatusSocket, which connects a WebSocket on a
 * worker thread, sends the request after the handshake and turns each incoming message into an app
 * broadcast chosen by its EntityTypeID. Connection state changes reach the Otto bus on the main
 * thread. mSocket is shared by worker threads and onDestroy under the service's own lock.
 */
package com.zalvevo.park.api.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.ShowSocketIndicatorEvent;
import com.zalvevo.park.api.http.models.PuckStatus;
import com.zalvevo.park.api.http.models.SpotsInAreaRequest;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaPuckStatusSocketService extends Service {

  private static final String TAG = "PuckStatusService";
  /**
   * Returned from every onBind; getService hands same-process clients this service instance.
   */
  private final IBinder mBinder = new LocalBinder();
  private Thread mThread;
  /**
   * Most recently connected socket; null until a connect succeeds, and read or replaced only while
   * holding this service's monitor.
   */
  private WebSocket mSocket;
  private Bus mBus = BusProvider.getInstance();

  @Override
  public void onCreate() {
    super.onCreate();
  }

  public class LocalBinder extends Binder {
    public AreaPuckStatusSocketService getService() {
      return AreaPuckStatusSocketService.this;
    }
  }

  /**
   * Every call starts a new thread and socket and overwrites mThread; once the new socket is open,
   * the earlier one is closed.
   */
  public void startAreaStatusSocket(final SpotsInAreaRequest request) {

    // Captured by the listener, so every callback of this socket shares one Gson and parser.
    final Gson gson = new Gson();
    final JsonParser jsonParser = new JsonParser();

    mThread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          // The endpoint can be overridden through the zalvevo.url.puck_socket system property;
          // 5000 is the connect timeout in milliseconds.
          WebSocket ws = new WebSocketFactory()
                  .createSocket(System.getProperty("zalvevo.url.puck_socket", "wss://www.parkhost.example/data/ws"), 5000);

          ws.addHeader("Origin", "https://www.parkhost.example:443/api/");
          // Headers must be added before connect so they go out with the handshake; the session
          // cookie is sent under the name q.
          ws.addHeader("Cookie", String.format("q=%s", ZalveVoCookie.Cookie.getSessionCookie()));

          Log.e(TAG, "Connecting....");

          ws.addListener(new WebSocketAdapter() {

            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
              super.onConnected(websocket, headers);
              // The request is sent once per connection, right after the handshake, as Gson's
              // default JSON form of the SpotsInAreaRequest.
              websocket.sendText(gson.toJson(request));
            }

            @Override
            public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
              super.onSendError(websocket, cause, frame);
            }

            @Override
            public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {
              super.onTextMessageError(websocket, cause, data);
            }

            @Override
            public void onTextMessage(WebSocket websocket, String text) throws Exception {
              super.onTextMessage(websocket, text);
              // A frame that is not a JSON object, or whose EntityTypeID is absent, throws out of
              // this callback before anything is broadcast.
              JsonObject json = jsonParser.parse(text).getAsJsonObject();
              String typeId = json.get("EntityTypeID").getAsString();
              switch (typeId) {
                // puck status entity
                case "6abafe-c22d-46b7-8f6c-0812ea58ef8a":

                  // Entity holds the puck as JSON text inside a string, so it is parsed twice:
                  // into PuckStatus, then as a tree for Attributes.
                  String entityString = json.get("Entity").getAsString();
                  PuckStatus puck = gson.fromJson(entityString, PuckStatus.class);

                  JsonElement attributes = jsonParser.parse(entityString).getAsJsonObject().get("Attributes");
                  // A missing Attributes key and an explicit JSON null are both skipped.
                  if (attributes != null && !attributes.isJsonNull()) {
                    // Gson yields Boolean for JSON booleans, so a string "true" fails the checks
                    // below. Example: {"Valet":false,"EV":true} calls only
                    // setIsElectricVehicle(true); {} calls setIsNormal(true).
                    HashMap<String, Object> result = gson.fromJson(attributes, HashMap.class);

                    // Only the first flag that is true is applied, in this order; a puck with both
                    // Valet and EV gets only the Valet flag. The casts assume JSON booleans.
                    if (Boolean.TRUE.equals(result.get("Valet"))) {
                      puck.setIsValet((boolean) result.get("Valet"));
                    } else if (Boolean.TRUE.equals(result.get("ExpectantMother"))) {
                      puck.setIsExpectantMother((boolean) result.get("ExpectantMother"));
                    } else if (Boolean.TRUE.equals(result.get("EV"))) {
                      puck.setIsElectricVehicle((boolean) result.get("EV"));
                    } else if (Boolean.TRUE.equals(result.get("ADA"))) {
                      puck.setIsADA((boolean) result.get("ADA"));
                    } else if (Boolean.TRUE.equals(result.get("Vanpool"))) {
                      puck.setIsVanpool((boolean) result.get("Vanpool"));
                    } else {
                      puck.setIsNormal(true);
                    }
                    puck.setAttributes(result);
                  }
                  // Splitting "A,B" gives [A, B]; an empty string is handled apart because split
                  // would yield one empty entry instead of an empty list.
                  if (!puck.getClusterInfo().isEmpty()) {
                    puck.setGrouping(new ArrayList<>(Arrays.asList(puck.getClusterInfo().split(","))));
                  } else {
                    puck.setGrouping(new ArrayList<String>());
                  }

                  // Statuses equal to either support constant are dropped here; every other status
                  // is broadcast with the puck as the puckStatus extra.
                  if (!puck.getCurrentStatusTypeId().equals(PuckStatus.PUCK_EVENT_SUPPORT_OCCUPIED)
                      && !puck.getCurrentStatusTypeId().equals(PuckStatus.PUCK_EVENT_SUPPORT_VACANT)) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("PUCK_STATUS_EVENT");
                    broadcastIntent.putExtra("puckStatus", puck);
                    sendBroadcast(broadcastIntent);
                  }

                  break;

                // Both entity types raise the same FORCE_AUTH_EVENT broadcast, with no extras and
                // nothing taken from the message.
                case "c7afec97-6b7a-4303-a834-c7c8988d8d18":
                case "9c2a261d-99e2-404a-9856-72ffbcb92d77":
                  Intent reqAuthIntent = new Intent();
                  reqAuthIntent.setAction("FORCE_AUTH_EVENT");
                  sendBroadcast(reqAuthIntent);
                  break;

                case "edda9230-83a5-4a61-b03c-8fe8a6851000":
                  Intent reqVerificationIntent = new Intent();
                  reqVerificationIntent.setAction("FORCE_VERIFICATION_EVENT");
                  sendBroadcast(reqVerificationIntent);
                  break;

                // Unknown type IDs are only logged; the socket stays open.
                default:
                  Log.e(TAG, "Unexpected Type Id: " + typeId);
              }
            }

            @Override
            public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
              super.onBinaryMessage(websocket, binary);
              // Binary frames are decoded with the platform default charset and handled exactly
              // like text frames.
              onTextMessage(websocket, new String(binary));
            }

            @Override
            public void onStateChanged(WebSocket websocket, final WebSocketState newState) throws Exception {
              super.onStateChanged(websocket, newState);
              Log.e(TAG, "state:" + newState);

              // Listener callbacks run off the main thread, so the event is reposted to the main
              // looper before reaching the bus.
              Handler handler = new Handler(Looper.getMainLooper());
              handler.post(new Runnable() {
                @Override
                public void run() {
                  mBus.post(new ShowSocketIndicatorEvent(newState));
                }
              });
            }
          });

          // Blocks until the handshake completes; on failure it throws, so the swap below is
          // skipped and any earlier socket stays current.
          ws.connect();
          // The earlier socket is closed without telling the indicator.
          synchronized (AreaPuckStatusSocketService.this) {
            if (mSocket != null) {
              mSocket.clearListeners();
              mSocket.disconnect();
            }
            mSocket = ws;
          }

        } catch (IOException e) {
          Log.e(TAG, "IOException: " + e);
        } catch (WebSocketException e) {
          Log.e(TAG, "WebSocketException: " + e);
        }
      }

    });
    // The method returns at once, before the socket connects.
    mThread.start();
  }

  /**
   * Shares the monitor with the worker's swap, so it disconnects whichever socket is current; its
   * listeners stay attached, so closing states still reach the bus.
   */
  @Override
  public synchronized void onDestroy() {
    super.onDestroy();
    if (mSocket != null) {
      mSocket.disconnect();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.i(TAG, "onBind");
    return mBinder;
  }

  /**
   * Zero means unset for each argument, so that setter is skipped; a real coordinate of exactly 0
   * is skipped too. Example: (0, 10.5, 14) sets only longitude 10.5 and radius 14.
   */
  public void getPucksWithData(double latitude, double longitude, float zoom) {
    SpotsInAreaRequest spotsInAreaRequest = new SpotsInAreaRequest();
    if (latitude != 0) {
      spotsInAreaRequest.getAreaRequestEntity().setLatitude(latitude);
    }

    if (longitude != 0) {
      spotsInAreaRequest.getAreaRequestEntity().setLongitude(longitude);
    }

    if (zoom != 0) {
      spotsInAreaRequest.getAreaRequestEntity().setRadius(zoom);
    }
    // Pass the spotsInAreaRequest body to socket
    spotsInAreaRequest.setAreaRequestString(
        spotsInAreaRequest.getAreaRequestEntity().toString());

    startAreaStatusSocket(spotsInAreaRequest);

  }
}
