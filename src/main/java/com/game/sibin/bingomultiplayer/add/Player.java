/*
 * Plain holder for one player's state, filled and read by the code that builds, parses and shows
 * group lists; it checks nothing it is given.
 */
package com.game.sibin.bingomultiplayer.add;

import org.java_websocket.WebSocket;

/**
 * One player of a group. The server flag marks the host (read as admin too), and the active flag
 * marks a player the host has selected to play (read as selected and ready too).
 */
public class Player {
    private String name;
    private boolean server;
    private boolean configured;
    private int stars;
    /**
     * A new player starts active, so one that is never deselected counts as selected and ready. In
     * GameDataStoreTest, Sam's default shows as the trailing 1 in +Sam,1,0,2,1.
     */
    private boolean active = true;
    private boolean local;
    /**
     * getSocket hands back what setSocket was given, or null before that; the class never uses the
     * socket itself.
     */
    private WebSocket socket;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isServer() {
        return server;
    }

    public boolean isAdmin() {
        return server;
    }

    public void setServer(boolean server) {
        this.server = server;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSelected() {
        return active;
    }

    public boolean isReady() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelected(boolean selected) {
        this.active = selected;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public WebSocket getSocket() {
        return socket;
    }

    public void setSocket(WebSocket socket) {
        this.socket = socket;
    }
}
