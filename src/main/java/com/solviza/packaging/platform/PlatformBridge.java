/*
 * Static helpers shared across a MIDlet: byte and image caches keyed by name or content, a modal
 * text dialog that runs a task in the background, throttled canvas repaints, loading resources
 * from string-packed classes, and small drawing and memory pauses. All state is static, so every
 * caller shares the caches, the single pending dialog task and one repaint timestamp. The caches
 * grow without limit except where loadCachedStream clears the byte cache on OutOfMemoryError.
 */
package com.solviza.packaging.platform;

import com.solviza.packaging.platform.common.ByteArrayStream;
import com.solviza.packaging.platform.common.BinaryResourceLoader;
import com.solviza.packaging.platform.common.CompletionTask;
import com.solviza.packaging.platform.common.MessageHandler;
import com.solviza.packaging.platform.common.TextScreen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet-local cache and related shortcuts and work-arounds.
 */
public class PlatformBridge {

    public static Hashtable imageCache  = new Hashtable();
    public static MIDlet midlet;
    private static long repaintInterval = 0;
    private static long lastRepaintTime = 0;
   
   
    static boolean dialogShown =false;
    static Canvas previousCanvas=null;
    
    public static Hashtable resourceCache = new Hashtable();
    
    static CompletionTask completionTask = null;
  
    
    /**
     * Caches resource bytes by file name alone, so two classes asking for the same name share one
     * entry. When the bytes cannot be loaded, or memory runs out, the plain class resource stream
     * is returned instead.
     */
    public static InputStream loadCachedStream(Class clazz, String file)
    {
    	ByteArrayStream result =null;
    	byte[] arr = (byte[]) resourceCache.get(file);
    	if(arr != null)
    	{
    		return new ByteArrayStream(arr);
    	}
    	else
    	{
    		try 
    		{
    		arr = BinaryResourceLoader.loadBytes(clazz, file);
    		// result stays null only when the loader returned null, which sends the request to
    		// getResourceAsStream below.
    		if (arr != null)
    		{
    			resourceCache.put(file, arr);
    			result = new ByteArrayStream(arr);
    		}
    		if (result != null)
    		{
    			return result;
    		}
    		else
    		{
    			return clazz.getResourceAsStream(file);
    		}
    		}
    		catch (OutOfMemoryError e) 
    		{
    			// Drops every cached resource, not just this one, to free memory before the
    			// uncached fallback.
    			resourceCache.clear();
    			return clazz.getResourceAsStream(file);
			}
    	}
    }

    public static boolean showDialog(String text, String ok, String cancel, int okCommandType, int cancelCommandType, int which, int textColor, int backgroundColor, CompletionTask ct, MIDlet midlet ){
    	return showDialog(new String[]{text},ok,cancel,okCommandType,cancelCommandType,which,textColor,backgroundColor,ct,midlet);       
    }
    /**
     * Returns true without showing anything while a previous task is still running; otherwise
     * shows the screen and returns false. which picks the button that triggers the task: 1 for ok,
     * 2 for cancel, and any other value means no button does.
     */
    public static boolean showDialog(String[] text, final String ok, final String cancel, int okCommandType, int cancelCommandType, final int which, int textColor, int backgroundColor, CompletionTask ct, final MIDlet midlet){
    	if(dialogShown){
    		return true;
    	}
        final Display display = Display.getDisplay(midlet);
        // The cast requires the current displayable to be a Canvas, because the handler restores
        // and repaints it.
        previousCanvas= (Canvas)display.getCurrent();
        display.setCurrent(new TextScreen(text,ok,cancel,okCommandType,cancelCommandType,textColor,backgroundColor, new MessageHandler(){
            public void handle(String s)
            {
                display.setCurrent(previousCanvas);
                previousCanvas.repaint();
                previousCanvas.serviceRepaints();
                if((which==1 && s.equals(ok))|| (which==2 && s.equals(cancel)))
                { 
                    // Set before the thread starts so another showDialog call made while the task
                    // runs is refused.
                    dialogShown =true;                
                    Thread alertThread = new Thread(new Runnable(){
                        public void run()
                        {
                        	// Reads the static field when the button is pressed, so it uses the
                        	// task stored by the latest showDialog call.
                        	completionTask.execute();
                        	dialogShown =false;
                        }
                    });
                    alertThread.start();
                }
                
            }
        }));
    	// Assigned after the screen is shown; the handler only reads it later, when a button is
    	// pressed.
    	completionTask =ct;
    	
    	return false;
    }
    
    public static boolean showDialog(String text, String ok, String cancel, int which, int textColor, int backgroundColor, CompletionTask ct, MIDlet midlet ){
    	return showDialog(new String[]{text},ok,cancel,which,textColor,backgroundColor,ct,midlet);       
    }
    public static boolean showDialog(String[] text, String ok, String cancel, int which, int textColor, int backgroundColor, CompletionTask ct, final MIDlet midlet){
    		return showDialog(text,ok,cancel, Command.OK, Command.CANCEL, which, textColor, backgroundColor,ct,midlet);
    }

    public static void logPluginError(String pluginId, String message) {
        System.out.println("(" + pluginId + ")" + "PLUGIN ERROR: " +
                message);
    }
    public static void setRepaintInterval(long ms) 
    {
        repaintInterval = ms;
    }
    
    /**
     * Requests arriving within the interval are dropped, not deferred. With an interval of 100 and
     * a last repaint at 1000, a call at 1050 is skipped and one at 1101 repaints. The timestamp is
     * shared with repaintRegionThrottled and across all canvases.
     */
    public static void repaintThrottled(Canvas canvas) 
    {
        if (repaintInterval > 0) 
        {
            long now = System.currentTimeMillis();
            if (now - lastRepaintTime > repaintInterval) 
            {
                canvas.repaint();
                lastRepaintTime = now;
            }
        }
        else 
        {
            canvas.repaint();
        }
    }
    
    public static void repaintRegionThrottled(Canvas canvas, int x, int y, int width, int height) 
    {
        if (repaintInterval > 0) 
        {
            long now = System.currentTimeMillis();
            if (now - lastRepaintTime > repaintInterval) 
            {
                canvas.repaint(x, y, width, height);
                lastRepaintTime = now;
            }
        }
        else 
        {
            canvas.repaint(x, y, width, height);
        }
    }

    /**
	 * Loads a resource stored as an encoded string in a class named after the file,
	 * falling back to the regular resource.
	 * 
	 * @param aClass
	 * @param name
	 * @return InputStream
	 */
	public static InputStream loadClassStream(Class aClass, String name) 
	{
		InputStream inputStream = null;
		try {
			String className = name;
			// Keeps only the last path segment, e.g. "img/logo.png" becomes "logo.png" and then
			// "logo_png".
			if (className.lastIndexOf('/') != -1) 
			{
				className = className.substring(className.lastIndexOf('/') + 1);
			}
			if (className.lastIndexOf('.') != -1) 
			{
				// replace changes every dot, not only the extension dot.
				className = className.replace('.', '_');
			}
			// The class's toString result is taken as the packed text; any failure here, including
			// a missing class, falls to the catch.
			Object obj = Class.forName(className).newInstance();		
			inputStream = new ByteArrayInputStream(decodeBitPacked(obj.toString()));
		} 
		catch (Exception e) 
		{
			// If above code fails, attempt to load via
			// standard resource load.
			inputStream = aClass.getResourceAsStream(name);
		}
		return inputStream;
	}


	/**
	 * This method converts encoded string to byte array after decoding.
	 * 
	 * @param classInfo
	 * @return byte[]
	 */
	public static byte[] decodeBitPacked(String classInfo) 
	{
		int bitIndex = 0;
		int packIndex = 0;
		// The text is "<length>-", then length data characters, then pack characters that each
		// give the high bit of the next seven bytes.
		int realLen = Integer.parseInt(classInfo.substring(0, classInfo.indexOf("-")));
		char[] charArray = classInfo.toCharArray();
		byte[] byteArray = new byte[realLen];
		// For a length of 10 the prefix "10-" puts data at indexes 3 to 12 and pack characters at
		// 13 and 14.
		byte packVal = (byte) charArray[realLen + packIndex + classInfo.indexOf("-")+ 1];
		for (int k = 0; k < realLen; k++) {
			char realByte = charArray[k + classInfo.indexOf("-") + 1];
			bitIndex++;
			// bitIndex runs 1 to 7, so each pack character covers seven bytes, using its bits 6
			// down to 0.
			if (bitIndex == 8) {
				bitIndex = 1;
				packIndex++;
				packVal = (byte) charArray[realLen + packIndex + classInfo.indexOf("-")+ 1];
			}
			// The & binds before the |, so only bit 7 is taken from the pack character and OR'd
			// into the data character; the cast then keeps its low eight bits.
			byteArray[k] = (byte) ((byte) (realByte | ((byte)(packVal >> (7 - bitIndex) << 7)) & 0x80));
		}
		return byteArray;
	}
    
    
    public static void setMidlet(MIDlet midlet)
    {
        PlatformBridge.midlet = midlet; 
    }
    
    
    /**
     * Synchronized because imageCache is also filled by createCachedImage, and the check and put
     * must not interleave.
     */
    public static synchronized Image loadImage(String file) throws IOException 
    {
    	Image img;
        if(imageCache.containsKey(file))
        {
            img = (Image)imageCache.get(file);
        }
        else
        {
            img = Image.createImage(file);
            imageCache.put(file, img);
        }
        return img;
    }
    
    public static synchronized Image createCachedImage(byte[] imageData, int offset, int length) 
    {
    	String hashKey = null;
    	StringBuffer sBuffer = new StringBuffer();
    	// The key spells out every byte, so building it takes time in proportion to length. Bytes
    	// {1,2} at offset 0 give "1,2,02", since offset and length are appended with no separator.
    	for (int iIndex = offset; iIndex < offset + length; iIndex++)
    	{
    		sBuffer.append(imageData[iIndex]).append(',');
    	}
    	sBuffer.append(offset);
    	sBuffer.append(length);
    	hashKey = sBuffer.toString();
    	Image img;
        if(imageCache.containsKey(hashKey))
        {
            img = (Image)imageCache.get(hashKey);
        }
        else
        {
            img = Image.createImage(imageData, offset, length);
            imageCache.put(hashKey, img);
        }
        return img;
    }
    
    public static Image createEmptyImage(int width,int height) 
    {
    	return Image.createImage(width,height);
    }
    
    public static void drawArcInset(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) 
    {
        // Positive sizes are reduced by one; zero or negative sizes are passed unchanged.
        g.drawArc(x, y, width > 0 ? width - 1 : width,height > 0 ? height - 1 : height,startAngle,arcAngle);
    }
    
    public static void fillArcInset(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) 
    {
        g.fillArc(x, y, width > 0 ? width - 1 : width, height > 0 ? height - 1 : height, startAngle, arcAngle);
    }


	/**
	 * Interruption prints the trace and ends the sleep early.
	 */
	public static void collectGarbageAndSleep(long sleepMillis, long reserved) 
	{
		System.gc();
		try 
		{
			Thread.sleep(sleepMillis);
        }
        catch (InterruptedException e) 
        {
            e.printStackTrace();
        }
	}

	  public static void pauseAfterGc() 
	  {
	            try
	            {
	            	// The pause is fixed at 50 ms, and an interruption is silently ignored.
	            	System.gc();
	            	Thread.sleep(50);
	            } 
	            catch (InterruptedException e)
	            {
	            }
	  }


}
