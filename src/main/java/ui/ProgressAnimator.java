package ui;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

public class ProgressAnimator {
    public ProgressBar progressBar;
    public int endProgress;

    public final Handler handler;
    public CounterThread thread;

    public ProgressAnimator(ProgressBar progressBar) {
        // Messages are handled on the Looper of the constructing thread, so build this on the main
        // thread so that setProgress can touch the bar. Reaching endProgress stops the current
        // counter thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != thread) {
                    return;
                }

                int progress = msg.arg1;

                ProgressAnimator.this.progressBar.setProgress(progress);

                if (progress >= endProgress) {
                    thread.setState(CounterThread.STATE_STOPPED);
                }
            }
        };

        this.progressBar = progressBar;
    }

    /**
     * Starts a progress animation that spans the specified range.
     * @param startPosition The starting position of the progress bar.
     * @param endPosition The ending position of the progress bar.
     */
    public void startProgress(int startPosition, int endPosition) {
        // Set the starting progress on the bar
        this.progressBar.setProgress(startPosition);

        this.endProgress = endPosition;

        // Start the thread, which will send messages to move progress
        if (thread != null) {
            thread.setState(CounterThread.STATE_STOPPED);
        }

        thread = new CounterThread(handler);
        // Counting starts at startPosition and rises by 1 every 20 ms, so going from 0 to 60 takes
        // about 1.2 s.
        thread.progress = startPosition;
        thread.start();
    }

    // Thread that runs the progress animation - it updates the progress bar to new location, then waits
    // 20ms until increasing it again.
    public class CounterThread extends Thread {
        public static final int STATE_STOPPED = 0;
        public static final int STATE_RUNNING = 1;

        public Handler handler; // this receives messages from this thread
        public int progress;

        public volatile int state;

        public CounterThread(Handler handler) {
            this.handler = handler;
            progress = 0;
            state = STATE_RUNNING;
        }

        public void setState(int state) { this.state = state; }

        @Override
        public void run() {
            while (state == STATE_RUNNING) {
                try {
                    // An interrupt only cuts the sleep short. The loop ends only when state leaves
                    // STATE_RUNNING.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // ignore
                }

                Message msg = handler.obtainMessage();
                msg.arg1 = progress;
                msg.obj = this;
                handler.sendMessage(msg);

                progress++;
            }
        }
    }
}
