/*
 * An Otto Bus subclass that adds only a handler on the main looper; it overrides nothing, so
 * posting and registering work as in the plain Bus.
 */
package com.game.sibin.bingomultiplayer.base;

import android.os.Handler;
import android.os.Looper;

public class MainThreadBus extends com.squareup.otto.Bus {

        public MainThreadBus() {
        }

        /**
         * Bound to the main looper, so anything posted runs on the UI thread.
         */
        private final Handler mainHandler = new Handler(
                Looper.getMainLooper());

}
