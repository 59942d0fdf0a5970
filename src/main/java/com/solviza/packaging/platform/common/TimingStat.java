/*
 * Keeps count, minimum, maximum, running average and total of durations, each taken as a value
 * passed to addSample minus a start value stored earlier by addToWindow in a 200-slot ring.
 */
package com.solviza.packaging.platform.common;

class TimingStat
{
	private String name;
	private long average;
	private long maxValue;
	private long minValue;
	private long count;
	private long totalSamples;
	private long[] window;
	private int windowSize = 200;
	private int windowIndex;
	private int windowHead;
	private long total;

	public TimingStat(String name) {
		windowIndex = 0;
		windowHead = 0;
		this.name = name;
		average = 0L;
		maxValue = 0L;
		minValue = 1000000L;
		count = 0L;
		totalSamples = 0L;
		window = new long[windowSize];
	}

	public String getName() {
		return name;
	}

	public void recordSample(long value) {
		// While the calls alternate, addToWindow(1000) then addSample(1016) gives 16; a result of
		// 0 or less counts as 1.
		long distance = value - window[windowIndex];
		long adjusted = distance > 0L ? distance : 1L;
		window[windowIndex] = 0L;
		windowIndex++;

		if((windowIndex >= windowSize)) {
			windowIndex = 0;
		}

		if((count == 0L)) {
			minValue = maxValue = average = total = adjusted;
		} else {
			if((adjusted < minValue))
				minValue = adjusted;

			if((adjusted > maxValue))
				maxValue = adjusted;

			// Integer running mean: average 10 over 2 samples plus 15 gives (20 + 15) / 3 = 11.
			average = (average * count + adjusted) / (count + 1L);
			total += adjusted;
		}
	}

	public long getAverage() {
		return average;
	}

	public long getTotal() {
		return total;
	}

	public String summarize() {
		return name + " " + total + " " + average + " " + totalSamples + " " + count + " " + maxValue + " " + minValue;
	}

	public void addToWindow(long value) {
		totalSamples++;
		window[windowHead] = value;
		windowHead++;

		if((windowHead >= window.length)) {
			windowHead = 0;
		}
	}

	public void addSample(long value) {
		recordSample(value);
		// count rises only after recordSample, so the first sample sees 0 and sets every
		// statistic.
		count++;
	}
}
