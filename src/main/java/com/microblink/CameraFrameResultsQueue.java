/*
 * Single-slot frame buffer that keeps only the sharpest acceptable camera frame and hands every
 * call to a concurrent linked deque. A frame is accepted if its blur score reaches the threshold,
 * which starts at 70, or if it is a TakePictureResult. An accepted frame goes into an empty queue,
 * or replaces the stored frame only if its score is higher. Every call that reads or changes the
 * queue runs under one lock, and dequeue returns null when nothing is stored. The linked-queue
 * variant applies the same rules but finds its last element by walking the queue.
 */
package com.microblink;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

final class CameraFrameResultsQueue implements CameraFrameQueue<BitmapResult> {
    private static final int MAX_QUEUE_CAPACITY = 1;
    /**
     * Only the deque variant is used here; both nested classes have private constructors, so this
     * class is the only place they can be created.
     */
    private CameraFrameQueue<BitmapResult> queue = new ConcurrentCameraFrameLinkedDeque();

    public CameraFrameResultsQueue() {
    }

    public static final class ConcurrentCameraFrameLinkedDeque implements CameraFrameQueue<BitmapResult> {
        /**
         * The threshold that each incoming frame's blur score is compared with. It is atomic, so
         * it can be read and changed outside the lock, and a new value only affects later
         * enqueues.
         */
        private final AtomicInteger atomicBlurScore = new AtomicInteger(70);
        private final Object lock = new Object();
        private final ConcurrentLinkedDeque<BitmapResult> queue = new ConcurrentLinkedDeque<>();

        private ConcurrentCameraFrameLinkedDeque() {
        }

        @Override
        public int blurScore() {
            return this.atomicBlurScore.get();
        }

        @Override
        public void blurScore(int blurScore) {
            this.atomicBlurScore.set(blurScore);
        }

        @Override
        public void clear() {
            synchronized (this.lock) {
                this.queue.clear();
            }
        }

        @Override
        public BitmapResult dequeue() {
            // Checking emptiness and removing under the lock makes the pair atomic, so an empty
            // queue yields null instead of NoSuchElementException.
            synchronized (this.lock) {
                if (!this.queue.isEmpty()) {
                    BitmapResult bitmapResult = this.queue.remove();
                    return bitmapResult;
                }
                return null;
            }
        }

        @Override
        public void enqueue(@NonNull BitmapResult bitmapResult) {
            synchronized (this.lock) {
                try {
                    int currentFrameBlurScore = bitmapResult.blurScore();
                    // A TakePictureResult skips the threshold but still competes by score below.
                    // Example with threshold 70: a normal frame scoring 65 is dropped, while a
                    // TakePictureResult scoring 10 is accepted.
                    if (currentFrameBlurScore >= blurScore() || (bitmapResult instanceof TakePictureResult)) {
                        if (!this.queue.isEmpty()) {
                            BitmapResult lastFrame = this.queue.getLast();
                            // A frame scoring no higher than the stored one is not kept: with 80
                            // stored, a new 75 or 80 leaves the queue unchanged.
                            if (lastFrame == null || currentFrameBlurScore <= lastFrame.blurScore()) {
                                if (this.queue.size() < 1) {
                                    this.queue.add(bitmapResult);
                                }
                            } else {
                                // A sharper frame replaces the stored one and the size stays at
                                // one: with 80 stored, a new 90 takes its place.
                                this.queue.removeLast();
                                this.queue.add(bitmapResult);
                            }
                        } else {
                            this.queue.add(bitmapResult);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as one thrown by the frame's blurScore(), is logged and
                    // the frame is dropped without reaching the caller.
                    Timberland.e(e);
                }
            }
        }

        @Override
        public boolean isEmpty() {
            boolean isEmpty;
            // Reading under the lock avoids seeing the brief empty moment between removeLast and
            // add while a frame is being replaced.
            synchronized (this.lock) {
                isEmpty = this.queue.isEmpty();
            }
            return isEmpty;
        }

        @Override
        public int size() {
            int size;
            synchronized (this.lock) {
                size = this.queue.size();
            }
            return size;
        }
    }

    public static final class ConcurrentCameraFrameLinkedQueue implements CameraFrameQueue<BitmapResult> {
        private AtomicInteger blurScore = new AtomicInteger(70);
        private final Object lock = new Object();
        private ConcurrentLinkedQueue<BitmapResult> queue = new ConcurrentLinkedQueue<>();

        private ConcurrentCameraFrameLinkedQueue() {
        }

        /**
         * Walks the whole queue to reach the tail, since ConcurrentLinkedQueue has no getLast;
         * returns null when the queue is empty.
         */
        private BitmapResult getLast() {
            BitmapResult result = null;
            Iterator<BitmapResult> it = this.queue.iterator();
            while (it.hasNext()) {
                result = it.next();
            }
            return result;
        }

        @Override
        public int blurScore() {
            return this.blurScore.get();
        }

        @Override
        public void blurScore(int value) {
            this.blurScore.set(value);
        }

        @Override
        public void clear() {
            synchronized (this.lock) {
                this.queue.clear();
            }
        }

        @Override
        public BitmapResult dequeue() {
            synchronized (this.lock) {
                if (!this.queue.isEmpty()) {
                    BitmapResult bitmapResult = this.queue.remove();
                    return bitmapResult;
                }
                return null;
            }
        }

        @Override
        public void enqueue(@NonNull BitmapResult bitmapResult) {
            synchronized (this.lock) {
                try {
                    int currentFrameBlurScore = bitmapResult.blurScore();
                    if (currentFrameBlurScore >= blurScore() || (bitmapResult instanceof TakePictureResult)) {
                        if (!this.queue.isEmpty()) {
                            BitmapResult lastFrame = getLast();
                            if (lastFrame == null || currentFrameBlurScore <= lastFrame.blurScore()) {
                                if (this.queue.size() < 1) {
                                    this.queue.add(bitmapResult);
                                }
                            } else {
                                // remove(Object) drops the first element equal to lastFrame; with
                                // at most one stored frame, that element is the tail.
                                this.queue.remove(lastFrame);
                                this.queue.add(bitmapResult);
                            }
                        } else {
                            this.queue.add(bitmapResult);
                        }
                    }
                } catch (Exception e) {
                    Timberland.e(e);
                }
            }
        }

        @Override
        public boolean isEmpty() {
            boolean isEmpty;
            synchronized (this.lock) {
                isEmpty = this.queue.isEmpty();
            }
            return isEmpty;
        }

        @Override
        public int size() {
            int size;
            synchronized (this.lock) {
                size = this.queue.size();
            }
            return size;
        }
    }

    @Override
    public int blurScore() {
        return this.queue.blurScore();
    }

    @Override
    public void blurScore(int blurScore) {
        this.queue.blurScore(blurScore);
    }

    @Override
    public void clear() {
        this.queue.clear();
    }

    @Override
    public BitmapResult dequeue() {
        return this.queue.dequeue();
    }

    @Override
    public void enqueue(@NonNull BitmapResult bitmapResult) {
        this.queue.enqueue(bitmapResult);
    }

    @Override
    public boolean isEmpty() {
        return this.queue.isEmpty();
    }

    @Override
    public int size() {
        return this.queue.size();
    }

    @Override
    public String toString() {
        return "CameraFrameResultsQueue{queue=" + this.queue + '}';
    }
}
