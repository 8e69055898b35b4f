package com.melmetro.app.overlays;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

/**
 * Animates a progress bar from a start progress up to an end progress.
 */
public class ProgressBarAnimation {
  /**
   * Replaced on every moveProgress call; the handler stops only the most recent thread.
   */
  ProgressThread progressThread;
  private int endProgress;
  
  ProgressBar progressBar;

  /**
   * A handler used to update the completed amount on the progress bar
   */
  final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int total = msg.arg1;
      progressBar.setProgress(total);
      // Stopping happens on the handler's thread, so the worker may post a few extra messages past
      // endProgress before it sees STATE_DONE.
      if (total >= endProgress) {
        progressThread.setState(ProgressThread.STATE_DONE);
      }
    }
  };

  public ProgressBarAnimation(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  /**
   * Starts the thread to move the progress from current progress to
   * the given progress
   * 
   * @param endProgress - the end progress of the progress bar
   */
  public void moveProgress(int currentProgress, int endProgress) {
    progressBar.setProgress(currentProgress);
    this.endProgress = endProgress;
    if (progressThread != null) {
      progressThread.setState(ProgressThread.STATE_DONE);
    }
    progressThread = new ProgressThread(handler);
    // Counting starts from currentProgress, one step per roughly 20 ms; moving from 10 to 60 takes
    // about 50 steps, near one second.
    progressThread.total = currentProgress;
    progressThread.start();
  }

  /**
   * A thread that updates the progress bar animation
   */
  class ProgressThread extends Thread {
    // Class constants defining state of the thread
    final static int STATE_DONE = 0;
    final static int STATE_RUNNING = 1;

    // Handler for the thread
    Handler mHandler;

    // Current level of progress achieved in the thread
    int total;

    // Current state of the thread
    int mState;

    /**
     * Constructor for the Thread class
     *
     * @param h A Handler to send messages to update the progress bar
     */
    ProgressThread(Handler h) {
      mHandler = h;
      total = 0;
    }

    @Override
    public void run() {
      mState = STATE_RUNNING;
      // mState is not volatile, so the worker thread is not guaranteed to see a STATE_DONE written
      // by another thread.
      while (mState == STATE_RUNNING) {
        // The method Thread.sleep throws an InterruptedException if
        // Thread.interrupt() were to be issued while thread is sleeping;
        // the exception must be caught.
        try {
          // Control speed of update (but precision of delay not guaranteed)
          Thread.sleep(20);
        } catch (InterruptedException e) {
        }
        // Send message to update progress bar
        Message msg = mHandler.obtainMessage();
        msg.arg1 = total;
        mHandler.sendMessage(msg);
        total++;
      }
    }

    /**
     * Sets the current state for the thread,
     * used to stop the thread
     */
    public void setState(int state) {
      mState = state;
    }
  }
}
