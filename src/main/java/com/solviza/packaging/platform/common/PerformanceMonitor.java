/*
 * Turns the frameTimes samples into a Form listing up to 25 of the largest entries as
 * "index:value". Each value is scaled by the time elapsed since startTimeMillis. The Reset command
 * zeroes the samples, restarts the clock and returns to the Displayable that was current. While
 * savedDisplayable is non-null a report is up, and showReport returns at once.
 */
package com.solviza.packaging.platform.common;

public class PerformanceMonitor implements javax.microedition.lcdui.CommandListener
{
	private static final int MAX_SAMPLES = 100;
	
	private static long startTimeMillis = System.currentTimeMillis();
	public static long [] frameTimes = new long[MAX_SAMPLES];
	public static javax.microedition.midlet.MIDlet midlet;
	private static javax.microedition.lcdui.Displayable savedDisplayable;
	
	public static void showReport()
	{
		if (savedDisplayable != null)
		{
			return;
		}
		
		if (midlet == null)
		{
			// Falls back to the platform's MIDlet when none was assigned.
			midlet = com.solviza.packaging.platform.PlatformBridge.midlet;
		}
		
		long endTime = System.currentTimeMillis();
		
		savedDisplayable = 
			javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent(); 
		
		StringBuffer sb = new StringBuffer();
		
		long duration = (endTime - startTimeMillis);
		
		long previousMaxFrameSamples = Long.MAX_VALUE;
		
		int report = 25;
		
		// Each pass picks the largest sample strictly below the previous pick, so a value shared
		// by several slots is listed once, under its first index.
		for (int j = 0; j < report; j++)
		{
			int nextIndex = -1;
			
			long maxFrameTimeSamples = Long.MIN_VALUE;
			
			for (int i = 0; i < MAX_SAMPLES; i++)
			{
				if (frameTimes[i] < previousMaxFrameSamples)
				{
					if (frameTimes[i] > maxFrameTimeSamples)
					{
						maxFrameTimeSamples = frameTimes[i];
						nextIndex = i;
					}	
				}
			}
			
			if (nextIndex == -1)
			{
				break;	
			}
			
			// Example: frameTimes[3] = 400 over a duration of 8000 ms gives 400*1000/8000, listed
			// as "3:50".
			sb.append("" + nextIndex + ":" + (maxFrameTimeSamples * 1000/duration) + "\n");
			
			previousMaxFrameSamples = maxFrameTimeSamples;
		}
				
		javax.microedition.lcdui.Form f = new javax.microedition.lcdui.Form("JP");
		f.append(sb.toString());
		f.addCommand(new javax.microedition.lcdui.Command("Reset", javax.microedition.lcdui.Command.ITEM, 1));
		f.setCommandListener(new PerformanceMonitor());	
		javax.microedition.lcdui.Display d = 
			javax.microedition.lcdui.Display.getDisplay(
					midlet);
		d.setCurrent(f);
	}
	
	public void commandAction(
			javax.microedition.lcdui.Command c, 
			javax.microedition.lcdui.Displayable d)
	{
		for (int i = 0; i < MAX_SAMPLES; i++)
		{
			frameTimes[i] = 0;	
		}	
		
		startTimeMillis = System.currentTimeMillis();
		
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(savedDisplayable);
		
		savedDisplayable = null;
	}
}
