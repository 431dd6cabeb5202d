package com.zalvevo.park.stubserver;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Stands in for the app's server's two websockets (AreaPuckStatusSocketService's and
 * BlobSocketService's), served on one port of 127.0.0.1 for both; what the app sends first tells
 * them apart. A socket whose "q" cookie names no session is told to sign in again (and one whose
 * user must verify again, to verify) and closed. Otherwise an area request gets the statuses of
 * the pucks within its radius (in kilometres) of its point, and later changes of those pucks; a
 * blob request stores the blob update it carries and gets the user's blob back.
 */
class ParkSockets extends WebSocketServer {

    static final String FORCE_AUTH = "c7afec97-6b7a-4303-a834-c7c8988d8d18";
    static final String FORCE_VERIFICATION = "edda9230-83a5-4a61-b03c-8fe8a6851000";
    private static final String ALL_PUCKS = "83f4c4be-f2ad-451e-b8c4-5f78242c0661";
    private static final String AVAILABLE_PUCKS = "56e4e53d-1ff4-493a-a548-e640e8804905";
    private static final String BLOB_REQUEST = "ed600c7f-3c5d-434b-9f1f-684edccb3c08";
    private static final String BLOB_UPDATE = "4b7931cf-2ee1-4b57-ad2a-69b05eb0c228";
    private static final String PUCK_STATUS = "6abafe-c22d-46b7-8f6c-0812ea58ef8a";

    private final ParkServer server;
    private final CountDownLatch started = new CountDownLatch(1);

    /** What one connection is: its user, and once it has asked, which socket and which area. */
    private static class Conn {
        final String user;
        String kind;
        double lat, lng, radiusKm;

        Conn(String user) {
            this.user = user;
        }
    }

    ParkSockets(ParkServer server) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.server = server;
        setDaemon(true);
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        started.await();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake handshake) {
        String user = server.userOfSession(ParkServer.cookieQ(handshake.getFieldValue("Cookie")));
        if (user == null || server.mustVerify(user)) {
            ws.send(message(user == null ? FORCE_AUTH : FORCE_VERIFICATION, null));
            ws.close();
            return;
        }
        ws.setAttachment(new Conn(user));
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        Conn conn = ws.getAttachment();
        if (conn == null) {
            return;
        }
        JsonObject request = ParkServer.parseObject(text);
        String type = ParkServer.text(request, "EntityTypeID");
        JsonObject entity = ParkServer.parseObject(ParkServer.text(request, "Entity"));
        if (type.equals(ALL_PUCKS) || type.equals(AVAILABLE_PUCKS)) {
            conn.kind = "puck";
            conn.lat = entity.get("Lat").getAsDouble();
            conn.lng = entity.get("Long").getAsDouble();
            conn.radiusKm = entity.get("Radius").getAsDouble();
            List<JsonObject> near = server.pucksNear(conn.lat, conn.lng, conn.radiusKm, type.equals(AVAILABLE_PUCKS));
            for (JsonObject status : near) {
                ws.send(message(PUCK_STATUS, status));
            }
        } else if (type.equals(BLOB_REQUEST)) {
            conn.kind = "blob";
            JsonObject blob = server.updateBlob(conn.user, entity);
            String reply = blobMessage(conn.user, blob);
            // A real change goes to each of the user's blob sockets; a plain request only back.
            for (WebSocket other : getConnections()) {
                Conn c = other.getAttachment();
                if (other == ws || (entity.size() > 0 && c != null && "blob".equals(c.kind) && c.user.equals(conn.user))) {
                    other.send(reply);
                }
            }
        }
    }

    int openSockets(String kind) {
        int count = 0;
        for (WebSocket ws : getConnections()) {
            Conn c = ws.getAttachment();
            if (c != null && kind.equals(c.kind)) count++;
        }
        return count;
    }

    /** Sends a puck's new status to each puck socket whose area holds it. */
    void pushPuck(JsonObject status) {
        JsonObject p = status.getAsJsonObject("Point");
        for (WebSocket ws : getConnections()) {
            Conn c = ws.getAttachment();
            if (c != null && "puck".equals(c.kind) && ParkServer.metres(c.lat, c.lng,
                    p.get("Lat").getAsDouble(), p.get("Long").getAsDouble()) <= c.radiusKm * 1000) {
                ws.send(message(PUCK_STATUS, status));
            }
        }
    }

    /** Sends a forced sign-in or verification to the user's open sockets and closes them. */
    void pushToUser(String user, String typeId) {
        for (WebSocket ws : getConnections()) {
            Conn c = ws.getAttachment();
            if (c != null && c.user.equals(user)) {
                ws.send(message(typeId, null));
                ws.close();
            }
        }
    }

    private String blobMessage(String user, JsonObject blob) {
        JsonObject update = new JsonObject();
        update.addProperty("ID", "blob:" + user);
        update.addProperty("TypeID", BLOB_UPDATE);
        update.addProperty("Blob", blob.toString());
        update.add("Timestamp", blob.get("TimeStamp"));
        update.addProperty("UserID", user);
        return message(BLOB_UPDATE, update);
    }

    /** The socket message shape: EntityTypeID, and Entity holding its JSON as a string. */
    private static String message(String typeId, JsonObject entity) {
        JsonObject m = new JsonObject();
        m.addProperty("EntityTypeID", typeId);
        if (entity != null) {
            m.addProperty("Entity", entity.toString());
        }
        return m.toString();
    }

    @Override
    public void onClose(WebSocket ws, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket ws, Exception e) {
        System.out.println("[park-server] websocket error: " + e);
    }
}
