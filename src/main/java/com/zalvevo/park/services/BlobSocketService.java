/*
 * Keeps one WebSocket open to the blob endpoint, sends an update request as soon as it connects,
 * and turns each incoming message into a broadcast. onStartCommand gives the connection work to a
 * new thread. The adapter registered there handles the library's callbacks, and every message,
 * text or binary, goes through onTextMessage. The only shared state is mSocket: the worker thread
 * swaps it and onDestroy disconnects it, and both do so while holding the service's monitor. Each
 * message carries an EntityTypeID that selects a re-authentication, re-verification or blob update
 * broadcast, and connection failures become a connect error broadcast.
 */
package com.zalvevo.park.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.api.http.models.BlobData;
import com.zalvevo.park.api.http.models.BlobSocketUpdateRequest;
import com.zalvevo.park.api.http.models.BlobUpdateResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Each start command opens a new WebSocket on its own thread, which takes the place of the earlier
 * one. Every result reaches the app only as a broadcast limited to this package.
 */
public class BlobSocketService extends Service {
    private static final String TAG = "BlobSocketService";
    /**
     * Holds the latest connected socket. It is read and written only under the service's lock, so
     * a newer start command's socket replaces it and onDestroy closes whichever one is current.
     */
    private WebSocket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startID) {
        // A start with an edited blob sends it as the update request's entity.
        final String blob = intent != null ? intent.getStringExtra("blob") : null;

        // The socket is created and connected on a worker thread so the main thread is not
        // blocked. Once a repeated start command's socket is open, the earlier one is closed.
        Thread thread = new Thread(new Runnable() {
           @Override
           public void run() {

               try {
                   WebSocketFactory factory = new WebSocketFactory();
                   // The endpoint comes from a system property when one is set, and from the
                   // built-in address otherwise. The second argument is the connect timeout in
                   // milliseconds, here five seconds.
                   WebSocket ws = factory.createSocket(System.getProperty("zalvevo.url.blob_socket", "wss://www.parkservice.example/data/ws"), 5000);
                   ws.addHeader("Origin", "https://www.parkservice.example:443/api/");
                   // The session cookie is read each time a socket is built, not cached by this
                   // service, and is sent under the cookie name q.
                   ws.addHeader("Cookie", String.format("q=%s", ZalveVoCookie.Cookie.getSessionCookie()));
                   ws.addListener(new WebSocketAdapter() {
                       @Override
                       public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                           super.onConnected(websocket, headers);

                           // With no blob extra, the no-argument request is sent instead. Either
                           // way, exactly one request goes out per connection, right after the
                           // handshake.
                           BlobSocketUpdateRequest blobSocketUpdateRequest = blob != null
                                   ? new BlobSocketUpdateRequest(blob) : new BlobSocketUpdateRequest();

                           // Only fields marked with Gson's Expose annotation are written, so the
                           // request's other fields stay out of the message.
                           GsonBuilder builder = new GsonBuilder();
                           builder.excludeFieldsWithoutExposeAnnotation();
                           Gson gson = builder.create();

                           websocket.sendText(gson.toJson(blobSocketUpdateRequest));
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

                           /* Intent to be broadcasted to any listening activity */
                           Intent broadcastIntent;

                           BlobData blobData = null;
                           String eventType;

                           // Only a JSON null, or a JSON object whose EntityTypeID is a string, is
                           // handled. Any other shape, such as an array, a bare value or a missing
                           // EntityTypeID, makes the parse or the field access throw out of this
                           // method, and no broadcast is sent.
                           final JsonParser parser = new JsonParser();

                           // The text null parses to JsonNull, which leads to the else branch
                           // below instead of the dispatch.
                           boolean isJsonEmpty = parser.parse(text).isJsonNull();

                           if (!isJsonEmpty) {
                               final JsonObject parsedResponse = parser.parse(text).getAsJsonObject();

                               // The identifiers are compared as exact strings. Any difference in
                               // case or formatting falls to the default branch, where it is only
                               // logged and nothing is broadcast.
                               eventType = parsedResponse.get("EntityTypeID").getAsString();

                               switch (eventType) {
                                   // Two distinct identifiers lead to the same re-authentication
                                   // broadcast.
                                   case "c7afec97-6b7a-4303-a834-c7c8988d8d18":
                                   case "9c2a261d-99e2-404a-9856-72ffbcb92d77":
                                       /* Notify observers that the socket needs to reauthenticate */
                                       broadcastIntent = new Intent();
                                       broadcastIntent.setAction("FORCE_AUTH_EVENT");
                                       broadcastIntent.setPackage(getPackageName());
                                       sendBroadcast(broadcastIntent);
                                       break;

                                   case "edda9230-83a5-4a61-b03c-8fe8a6851000":
                                       /* Notify observers that socket needs reverification */
                                       broadcastIntent = new Intent();
                                       broadcastIntent.setAction("FORCE_VERIFICATION_EVENT");
                                       broadcastIntent.setPackage(getPackageName());
                                       sendBroadcast(broadcastIntent);
                                       break;

                                   case "4b7931cf-2ee1-4b57-ad2a-69b05eb0c228":

                                       // Entity holds a JSON string, not an object. It is decoded
                                       // into a BlobUpdateResponse, and that response's blob
                                       // string is decoded a second time into BlobData.
                                       String entity = parsedResponse.get("Entity").getAsString();
                                       Gson gson = new Gson();

                                       // Malformed JSON at either level is only logged. Gson also
                                       // returns null for a null blob string, and both outcomes
                                       // leave blobData null for the fallback below.
                                       try {
                                           BlobUpdateResponse blobUpdateResponse = gson.fromJson(entity, BlobUpdateResponse.class);
                                           blobData = gson.fromJson(blobUpdateResponse.getBlobString(), BlobData.class);
                                       } catch (JsonSyntaxException e) {
                                           Log.e(TAG, "JsonSyntax: " + e);
                                       }

                                       // On this path listeners always receive a BlobData object,
                                       // an empty one when decoding failed, so the extra is never
                                       // null.
                                       if (blobData == null) {
                                           blobData = new BlobData();
                                       }

                                       /* Broadcast a blob update event */
                                       broadcastIntent = new Intent();
                                       broadcastIntent.setAction("BLOB_UPDATE_EVENT");
                                       broadcastIntent.setPackage(getPackageName());
                                       broadcastIntent.putExtra("blob", blobData);
                                       sendBroadcast(broadcastIntent);

                                       break;

                                   default:
                                       Log.e(TAG, "Unexpected Type Id: " + eventType);
                                       break;
                               }
                           } else {
                               /* Empty json: Send an empty blob update event */
                               blobData = new BlobData();

                               broadcastIntent = new Intent();
                               broadcastIntent.setAction("BLOB_UPDATE_EVENT");
                               broadcastIntent.setPackage(getPackageName());
                               broadcastIntent.putExtra("blob", blobData);
                               sendBroadcast(broadcastIntent);
                           }
                       }

                       @Override
                       public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
                           super.onBinaryMessage(websocket, binary);
                           // Binary frames are decoded with the platform default charset and then
                           // handled exactly like text frames, including the EntityTypeID
                           // dispatch.
                           onTextMessage(websocket, new String(binary));
                       }

                       @Override
                       public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
                           super.onStateChanged(websocket, newState);
                       }

                       @Override
                       public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                           super.onConnectError(websocket, exception);
                       }
                   });
                   // connect blocks this worker thread through the handshake and throws
                   // WebSocketException if the handshake fails, so the swap below runs only for a
                   // connected socket.
                   ws.connect();
                   // A failed attempt never reaches this block, so the previous socket stays in
                   // place. The lock is the same monitor that the synchronized onDestroy uses, so
                   // the swap and the teardown never interleave.
                   synchronized (BlobSocketService.this) {
                       if (mSocket != null) {
                           mSocket.disconnect();
                       }
                       mSocket = ws;
                   }

               } catch (IOException e) {
                   // Both failure kinds send CONNECT_ERROR_EVENT and leave mSocket untouched.
                   Log.e(TAG, "IOException: " + e);
                   Intent broadcastIntent = new Intent();
                   broadcastIntent.setAction("CONNECT_ERROR_EVENT");
                   broadcastIntent.setPackage(getPackageName());
                   sendBroadcast(broadcastIntent);
               } catch (WebSocketException e) {
                   Log.e(TAG, "WebSocketException: " + e);
                   Intent broadcastIntent = new Intent();
                   broadcastIntent.setAction("CONNECT_ERROR_EVENT");
                   broadcastIntent.setPackage(getPackageName());
                   sendBroadcast(broadcastIntent);
               }
           }
        });
        thread.start();
        // This returns at once. Whether the connection succeeds is reported later, and only
        // through broadcasts.
        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // Only the socket stored in mSocket is closed here. Because this shares the worker
        // thread's monitor, it sees either the old socket or the new one, never a swap halfway
        // done.
        if (mSocket != null) {
            mSocket.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.i(TAG, "onBind");

        // Binding is not supported: returning null means clients can only start this service.
        return null;
    }


}
