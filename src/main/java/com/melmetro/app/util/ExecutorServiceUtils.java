/*
 * Submits a Callable to a caller-supplied ExecutorService and returns the Future that holds its
 * result.
 */
package com.melmetro.app.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ExecutorServiceUtils {
	public static <T> Future<T> submit(Callable<T> callable, ExecutorService service) {
		return service.submit(callable);
	}
}
