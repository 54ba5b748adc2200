/*
 * A single static name shared by all code in the process; it starts empty.
 */
package com.game.sibin.bingomultiplayer.add;

/**
 * The name of the player whose turn it is.
 */
public class CurrentPlayer {
    public static String name = "";
}
