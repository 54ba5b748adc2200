package com.game.sibin.bingomultiplayer.base;

import android.os.Handler;
import android.os.Looper;

public class MainHandlerHolder extends com.squareup.otto.Bus {

        public MainHandlerHolder() {
        }

        /**
         * Bound to the main looper, so anything posted runs on the UI thread.
         */
        private final Handler mainHandler = new Handler(
                Looper.getMainLooper());

        /**
         * Registers the screen on the bus.
         */
        public void attach(Object screen) {
                register(screen);
        }

}
