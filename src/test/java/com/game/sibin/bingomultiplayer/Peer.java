/*
 * Stands in for the other phone over real WebSocket connections on port 3001, either dialling the
 * app's server or accepting the app's connection. Every text message arrives on a library thread
 * and goes into one queue, which expect drains in order, so a test reads replies by prefix
 * whichever role the peer plays. send uses the client if there is one, else the host side, which
 * exists only once the app has connected.
 */
package com.game.sibin.bingomultiplayer;

import static org.junit.Assert.fail;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The other phone, as a plain WebSocket peer on 127.0.0.1:3001: a client of the host, or the host. */
public class Peer {
    final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    WebSocketClient client;
    WebSocketServer server;
    /**
     * Written on the server's thread when the app connects and read by send on the test thread,
     * hence volatile; a later connection replaces it.
     */
    volatile WebSocket hostSide;

    /** Joins the app's server as the named player. */
    public static Peer join(String name) throws Exception {
        Peer peer = new Peer();
        // Retries up to 50 times, one second each, because the app's server may not be listening
        // yet. A failed attempt is closed before the next one.
        for (int tries = 0; peer.client == null && tries < 50; tries++) {
            CountDownLatch opened = new CountDownLatch(1);
            WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:3001"), new Draft_6455()) {
                public void onOpen(ServerHandshake handshake) {
                    opened.countDown();
                }

                public void onMessage(String message) {
                    peer.received.add(message);
                }

                public void onClose(int code, String reason, boolean remote) {
                }

                public void onError(Exception ex) {
                }
            };
            client.connect();
            if (opened.await(1, TimeUnit.SECONDS)) peer.client = client;
            else client.close();
        }
        // Waits for the greeting before announcing the player. If no attempt opened, nothing
        // arrives and expect fails after its 5 seconds.
        peer.expect("CONNECTED_TO_SERVER:");
        peer.send("CB|NEWPLAYER|" + name + ":0|CLIENT|" + name);
        return peer;
    }

    /** Hosts a group that the app joins. */
    public static Peer host() throws Exception {
        Peer peer = new Peer();
        peer.server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 3001)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                peer.hostSide = conn;
                conn.send("CONNECTED_TO_SERVER:");
            }

            public void onMessage(WebSocket conn, String message) {
                peer.received.add(message);
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onError(WebSocket conn, Exception ex) {
            }

            public void onStart() {
            }
        };
        // Lets a new server bind port 3001 right after the previous test's server was stopped.
        peer.server.setReuseAddr(true);
        peer.server.start();
        return peer;
    }

    public void send(String message) {
        if (client != null) client.send(message);
        else hostSide.send(message);
    }

    /** Waits for the next message that starts with the prefix, skipping others, and returns it. */
    public String expect(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        String message;
        // The 5-second limit covers the whole wait, not each message. Skipped messages are dropped
        // from the queue and cannot be expected later.
        while ((message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (message.startsWith(prefix)) return message;
        }
        fail("no message " + prefix);
        return null;
    }

    public void close() throws Exception {
        if (client != null) client.close();
        // Waits up to 100 × 20 ms, two seconds in all, for the client to reach CLOSED before any
        // server is stopped.
        for (int i = 0; client != null && client.getReadyState() != WebSocket.READYSTATE.CLOSED && i < 100; i++) {
            Thread.sleep(20);
        }
        if (server != null) server.stop();
    }
}
