/*
 * Times nested stages: the pushed items are TimedLabel objects, and recordAndPop pops the top one,
 * measures the milliseconds from its start time to now, and stores a TraceEntry with the free heap
 * at that moment and the given stage. flushReport joins every stored entry, each followed by a
 * break tag, into one report for BinaryResourceLoader.writeReport; entries stay stored after a
 * flush.
 */
package com.solviza.packaging.platform.common;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

class ProfilerStack extends Stack
{
  private Vector entries = new Vector();

  public void recordAndPop(int stage)
  {
    TimedLabel nextItem = (TimedLabel) super.pop();
    long duration = 
       System.currentTimeMillis() - nextItem.getStartTime();
    entries.addElement( new TraceEntry(nextItem.getTitle(),
                                      nextItem.getSubtitle(),
                                      nextItem.getEndTime(),
                                      Runtime.getRuntime().freeMemory(),
                                      duration, stage) );
  }
  
  public void flushReport(String name, String type)
  {
    Enumeration e = null;
    StringBuffer buffer = new StringBuffer();
    buffer.append( "Flushing Stack:\n" + System.currentTimeMillis() );
    e = entries.elements();
    while (e.hasMoreElements())
    {
      TraceEntry entry = (TraceEntry) e.nextElement();
      buffer.append( entry.toString() + "<br>\n");
    }
    BinaryResourceLoader.writeReport(name, type, buffer.toString());
  }
}
