/*
 * Collects per-stat wall-clock timings between start and stop calls and periodically logs
 * percentages and averages. The start, stop and report calls do nothing unless Game.timingEnabled
 * is set, though report can be forced. Each stat must be stopped after it is started, because stop
 * adds the time since the stored start. A report clears every accumulator, so each report covers
 * only the interval since the previous one.
 */
package com.prideto.rts.engine;

/**
 * A simple class to track and report on running timers.
 */
public final class Profiler
{

	// Tracking arrays for timing stats
	public static int SAMPLE_COUNT = 40;

	/**
	 * Indexed by TimingStat.ordinal(), so SAMPLE_COUNT must exceed the highest ordinal.
	 */
	public long[] startNanos = new long[SAMPLE_COUNT];
	// the sum of time
	public long[] totalNanos = new long[SAMPLE_COUNT];
	// summed time in ms since the last reporting cycle
	public float[] totalMs = new float[SAMPLE_COUNT];
	// count of samples between reporting cycles
	public long[] sampleCounts = new long[SAMPLE_COUNT];

	public int updateCount = 0;
	public int reportCount = 0;

	Game game;

	public Profiler(Game game)
	{
		this.game = game;
	}

	public final static long now()
	{
		return System.nanoTime();
	}

	public final static float elapsedMs(long start)
	{
		return (System.nanoTime() - start) / 1000000f;
	}

	public final static void logElapsed(String msg, long start)
	{
		float elapsed = elapsedMs(start);
		Game.debug(msg + formatMs(elapsed));
	}

	public final void start(TimingStat stat)
	{
		if (Game.timingEnabled)
		{
			startNanos[stat.ordinal()] = System.nanoTime();
		}
	}

	public final void stop(TimingStat stat)
	{
		if (Game.timingEnabled)
		{
			int index = stat.ordinal();
			totalNanos[index] += (System.nanoTime() - startNanos[index]);
			// This keeps the running total in milliseconds, not just the latest sample.
			totalMs[index] = totalNanos[stat.ordinal()] / 1000000f;
			sampleCounts[index]++;
			startNanos[index] = -999999999;
		}
	}

	public final static String formatMs(double d)
	{
		return d + "ms";
	}

	public final void report(boolean forced)
	{
		if ((!Game.timingEnabled && !forced))
		{
			return;
		}

		updateCount++;

		// An unforced report prints only on the 101st call since the last report, because the
		// counter resets to zero after each print.
		if ((updateCount <= 100) && (!forced))
		{
			return;
		}

		reportCount++;
		Game.log("Timing Stats", "/------------------------\\   i:" + reportCount);
		// This is the share of the total stat's time. If no total time was recorded, 0/0 in float
		// gives NaN.
		Game.log("Timing Stats", "Update - " + (((float) totalNanos[TimingStat.update.ordinal()]) / ((float) totalNanos[TimingStat.total.ordinal()]) * 100) + "%");
		Game.log("Timing Stats", "Draw - " + (((float) totalNanos[TimingStat.draw.ordinal()]) / ((float) totalNanos[TimingStat.total.ordinal()]) * 100) + "%");

		Game.log("Timing Stats", "---");

		String avgMsString;
		for (TimingStat stat : TimingStat.values())
		{
			if (sampleCounts[stat.ordinal()] == 0)
			{
				avgMsString = "NA";
			}
			else
			{
				// Example: 30,000,000 ns over 3 samples gives 10.0ms.
				avgMsString = formatMs((totalNanos[stat.ordinal()] / 1000000.0) / sampleCounts[stat.ordinal()]);
			}

			Game.log("Timing Stats", stat.getName() + " avg - " + avgMsString);
		}

		if (game.gameView != null)
		{
			Game.log("Timing Stats", "gameView:");
			String[] split = game.gameView.getStats().split("\n");
			for (String string : split)
			{
				Game.log("Timing Stats", string);
			}
		}

		Game.log("Timing Stats", "\\-------------------------/ ");
		Game.log("Timing Stats", "");
		// Clearing every slot starts the next interval fresh.
		for (int i = 0; i < totalNanos.length; i++)
		{
			totalNanos[i] = 0;
			totalMs[i] = 0;
			sampleCounts[i] = 0;
		}
		updateCount = 0;
	}
}
