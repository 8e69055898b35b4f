/*
 * Adapts a Callable or a Runnable to the Future interface by running it on the calling thread
 * inside get(), with no background execution. Nothing is cached, so each call to get() runs the
 * work again.
 */
package com.melmetro.app.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncFuture<V> implements Future<V>
{
	public final Callable<V> callable;
	public final Runnable runnable;
	
	public SyncFuture(Callable<V> callable) {
		this.runnable = null;
		this.callable = callable;
	}
	
	public SyncFuture(Runnable runnable) {
		this.runnable = runnable;
		this.callable = null;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		// The Runnable path, and a future with neither task set, both return null.
		V returnVal = null;
		
		if (this.runnable != null) {
			this.runnable.run();
		} else if (this.callable != null) {
			try {
				returnVal = this.callable.call();
			} catch (Exception e) {
				throw new ExecutionException(e);
			}
		}
		
		return returnVal;
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		throw new UnsupportedOperationException("get with timeout is not supported");
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		// Always false, even after get() has returned, because completion is never recorded.
		return false;
	}

}
