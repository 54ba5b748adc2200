/*
 * Keeps the Context passed to its constructor in a package-visible field.
 */
package com.game.sibin.bingomultiplayer.base;

import android.content.Context;

public class ContextHolder
{
    Context context;

    public ContextHolder(Context ctx) {
        context = ctx;
    }

}
