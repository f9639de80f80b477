/*
 * Starts each given task on its own new Thread, with no pooling, queueing or cancellation.
 */
package com.selsavik;

import android.os.Handler;

public class AsynchUtil {

    public static void runAsynchronously(Runnable asynchronousRunnable) {

        new Thread(asynchronousRunnable).start();

    }

    public static void runAsynchronously(final Handler androidUIHandler, final Runnable longTask, final Runnable onFinishedTask) {

        final Runnable all = new Runnable() {

            public void run() {

                longTask.run();
                // onFinishedTask runs only if longTask returns normally, and it is posted to
                // androidUIHandler so it executes on that Handler's thread rather than on the
                // worker thread.
                if (onFinishedTask != null) {
                    androidUIHandler.post(new Runnable() {
                        public void run() {
                            onFinishedTask.run();
                        }
                    });
                }

            }

        };

        new Thread(all).start();

    }
}
