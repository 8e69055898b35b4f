/*
 * A bitmap result queue that hands every call to one inner concurrent linked deque, so items come
 * out in the order they went in. The nested queues have private constructors, so they can only be
 * created here. Neither nested queue keeps a blur threshold: the getter always reports 0 and the
 * setter discards its value, so enqueue never filters frames by sharpness. Dequeuing from an empty
 * queue throws instead of returning null, so callers check isEmpty first.
 */
package com.microblink;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BitmapQueue implements CameraFrameQueue<BitmapResult> {

    public static class BitmapLinkedQueue implements CameraFrameQueue<BitmapResult> {
        private ConcurrentLinkedQueue<BitmapResult> queue = new ConcurrentLinkedQueue<>();

        private BitmapLinkedQueue() {
        }

        @Override
        public int blurScore() {
            return 0;
        }

        @Override
        public void blurScore(int blurScore) {
        }

        @Override
        public void clear() {
            this.queue.clear();
        }

        @Override
        public BitmapResult dequeue() {
            // remove() throws NoSuchElementException when the queue is empty.
            return this.queue.remove();
        }

        @Override
        public void enqueue(@NonNull BitmapResult result) {
            this.queue.add(result);
        }

        @Override
        public boolean isEmpty() {
            return this.queue.isEmpty();
        }

        @Override
        public int size() {
            return this.queue.size();
        }
    }

    public static class BitmapLinkedDeque implements CameraFrameQueue<BitmapResult> {
        private ConcurrentLinkedDeque<BitmapResult> queue = new ConcurrentLinkedDeque<>();

        private BitmapLinkedDeque() {
        }

        @Override
        public int blurScore() {
            return 0;
        }

        @Override
        public void blurScore(int blurScore) {
        }

        @Override
        public void clear() {
            this.queue.clear();
        }

        @Override
        public BitmapResult dequeue() {
            // pop() takes from the head while add appends at the tail, so this deque behaves first
            // in, first out; it throws NoSuchElementException when empty.
            return this.queue.pop();
        }

        @Override
        public void enqueue(@NonNull BitmapResult result) {
            this.queue.add(result);
        }

        @Override
        public boolean isEmpty() {
            return this.queue.isEmpty();
        }

        @Override
        public int size() {
            return this.queue.size();
        }
    }

    /**
     * Every public method delegates here; the linked-queue variant would give the same ordering
     * and empty-queue behavior.
     */
    private CameraFrameQueue<BitmapResult> queue = new BitmapLinkedDeque();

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
    public void enqueue(@NonNull BitmapResult result) {
        this.queue.enqueue(result);
    }

    @Override
    public boolean isEmpty() {
        return this.queue.isEmpty();
    }

    @Override
    public int size() {
        return this.queue.size();
    }
}
