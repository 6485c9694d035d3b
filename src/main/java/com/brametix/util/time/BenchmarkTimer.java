package com.brametix.util.time;

/** Measures the time between start() and stop(). */
public class BenchmarkTimer {
	private long startNanos;
	private long stopNanos;

	public void start() {
		startNanos = System.nanoTime();
	}

	public void stop() {
		stopNanos = System.nanoTime();
	}

	public long getMilliseconds() {
		return (stopNanos - startNanos) / 1_000_000;
	}
}
