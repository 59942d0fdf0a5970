/*
 * Wraps image creation and drawing so that each load records a line with the memory used and the
 * image size, and the first draw of each loaded image records a "drw" line. The lines collect in
 * loggedMessages, and imageNames maps each loaded Image back to its name. setCurrentForm appends
 * every logged line to a Form and shows it. After that, the static alertShown flag makes the
 * class's other display calls do nothing.
 */
package com.solviza.packaging.platform.common;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Creates and draws images while keeping a log of the created and drawn
 * images, which can be shown in a Form.
 */

public class ImageLogger
{
	public static Vector loggedMessages = new Vector();
	public static Hashtable imageNames = new Hashtable();

	public static Image loadLoggedImage(String name) throws IOException
	{
		Runtime rt = Runtime.getRuntime();
		// Memory used is the drop in free memory across the load: 500000 free before and 480000
		// after logs "use mem=20000".
		long freeMemStart = rt.freeMemory();
		Image ret = Image.createImage(name);
		long freeMemStop = rt.freeMemory();
		loggedMessages.addElement("crt " + name + " use mem=" + (freeMemStart-freeMemStop) + " tot fr mem=" + freeMemStop + " w=" + ret.getWidth() + " h=" + ret.getHeight());
		imageNames.put(ret, name);
		return ret;
	}
	
	public static void drawLoggedImage(Graphics g, Image img, int x, int y, int anchor)
	{
		// each drawn image is logged only once
		String s = (String)imageNames.get(img);
		// Images not loaded through loadLoggedImage have no name here and are drawn without
		// logging.
		if(s != null)
		{
			s = "drw " + s;

			boolean found = false;
            // This scans the whole log, so each draw costs more as the number of logged lines
            // grows.
            Enumeration e = loggedMessages.elements();
            while(e.hasMoreElements())
            {
            	if ( ((String)e.nextElement()).equals(s) )
            	{
            		found = true;
            		break;
            	}
            }
            if (!found)	
			{
				loggedMessages.addElement(s);
			}
		}
		
		g.drawImage(img, x, y, anchor);
	}
	
	public static Image copyImage(Image src)
	{
		return Image.createImage(src);
	}
	
	public static Image createBlankImage(int w, int h)
	{
		return Image.createImage(w, h);
	}
	
	public static Image createImageFromBytes(byte[] imageData, int imageOffset, int imageLength)
	{
		return Image.createImage(imageData, imageOffset, imageLength);
	}
	
	public static void setCurrentForm(Display display, Form form)
	{
		// Nothing happens when the form is already current, so its lines are not appended again
		// while it is shown.
		if (display.getCurrent() != form)
		{
			Enumeration e = loggedMessages.elements();
			while(e.hasMoreElements())
			{
				String s = (String)e.nextElement();
				form.append(s);
			}
			setCurrentDisplayable(display, form);
			// Set after the form is shown, so from here on setCurrentWithAlert and
			// setCurrentDisplayable leave the display unchanged.
			alertShown = true;
		}
	}
	
	public static void setCurrentWithAlert(Display display, Alert alert, Displayable nextDisplayable)
	{
		if(!alertShown)
			display.setCurrent(alert, nextDisplayable);	
	}
	
	public static void setCurrentDisplayable(Display display, Displayable nextDisplayable)
	{
		if(!alertShown)
			display.setCurrent(nextDisplayable);	
	}
	
    public static void drawImageRegion(DirectGraphics dg, Image img, int x, int y, int anchor, int manipulation)
    {
    	dg.drawImage(img, x, y, anchor, manipulation);
    }
	
	private static boolean alertShown = false;
}
