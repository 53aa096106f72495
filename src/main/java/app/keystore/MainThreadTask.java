/*
 * Runs a subclass's background work on whichever thread calls run(), then posts the task to one
 * shared handler bound to the main looper, which calls onMainThread() there. Because run() is
 * final, that order always holds.
 */
package app.keystore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A task that will be run in background, then it will return to main thread.
 */
public abstract class MainThreadTask implements Runnable {

    private static final MainHandler mainHandler = new MainHandler();

    public abstract void runInBackground();

    public abstract void onMainThread();

    @Override
    public final void run() {
        runInBackground();
        mainHandler.sendMessage(mainHandler.obtainMessage(MainHandler.MESSAGE_COMPLETE, this));
    }

    private static class MainHandler extends Handler {

        private static final int MESSAGE_COMPLETE = 0;

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message message) {
            Object object = message.obj;
            if (object instanceof MainThreadTask) {
                MainThreadTask task = (MainThreadTask) message.obj;

                // Only MESSAGE_COMPLETE triggers the callback; a message that carries a task with
                // any other code is ignored.
                if (message.what == MESSAGE_COMPLETE) {
                    task.onMainThread();
                }
            }
        }
    }
}
