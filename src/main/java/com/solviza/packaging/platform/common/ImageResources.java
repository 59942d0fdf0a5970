package com.solviza.packaging.platform.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Exposes a set of static funtions used to load images from media files and
 * read binary data from the various media files.
 * 
 */
public class ImageResources {
	/**
	 * One packed file. readBinaryRange reopens it on every call, while readFromBinary reads it
	 * once and keeps it in binaryData. resourceIndex is not created in this class; it must be set
	 * before any load or lookup, or containsKey throws NullPointerException. Its keys start with
	 * "/", so "img/a.png" is looked up as "/img/a.png".
	 */
	static final String RESOURCE_PATH = "/ImagesBin.bin";

	/**
	 * A Hashtable storing binary array index information, where the key is the
	 * file name, and the value is the range of bytes in the binary array where
	 * it can be found.
	 */
	public static Hashtable resourceIndex;

	/**
	 * Byte array containing the whole binary data file
	 */
	static byte[] binaryData;

	// Image-related methods

	/**
	 * Creates and returns a mutable image of the given width and height.
	 */
	public static Image newMutableImage(int width, int height) {
		return Image.createImage(width, height);
	}

	/**
	 * Creates and returns an immutable copy of the given image.
	 */
	public static Image newImageCopy(Image source) {
		return Image.createImage(source);
	}

	/**
	 * Creates an immutable image from the given image data.
	 */
	public static Image newImageFromBytes(byte[] imageData, int imageOffset,
			int imageLength) {
		return Image.createImage(imageData, imageOffset, imageLength);
	}

	/**
	 * Loads an image from the binary array and returns it. The image is loaded
	 * from the array if it is there. If it is not present in the array it would
	 * simply be loaded from the JAR resources.
	 * 
	 * @param path
	 *            The name of the binary file to be loaded. This must include
	 *            the resource path as well. For example:
	 *            "/resources/images/1.PNG"
	 * @return The image as a normal MIDP image object.
	 * @throws java.io.IOException
	 *             Is thrown when createImage(arrayBinary, 0, arrayBinary.length) fails.
	 */
	public static Image loadImage(String path) throws java.io.IOException {
		// if the path does not start with a slash
		if (!path.startsWith("/")) {
			// add a slash before
			path = "/" + path;
		}

		Image image = null;

		// if path is not present in the array
		if (!resourceIndex.containsKey(path)) {
			// load it from the JAR resources instead
			image = Image.createImage(path);
		}
		else
		{
			byte[] arrayBinary = null;

			// add the binary data if present
			ResourceLocation rl;
			rl = (ResourceLocation) resourceIndex.get(path);
			// Reads only this entry's bytes from a freshly opened stream. Nothing stays cached.
			arrayBinary = readBinaryRange(rl.range);

			// make binary data into image
			image = Image.createImage(arrayBinary, 0, arrayBinary.length);

			// dispose binary array for immediate garbage collection
			arrayBinary = null;

			// run garbage collector
			System.gc();
		}

		return image;
	}

	public static byte[] loadBytes(String path) {
		// if the path does not start with a slash
		if (!path.startsWith("/")) {
			// add a slash before
			path = "/" + path;
		}

		byte[] arrayBinary = null;

		// if path is not present in the array
		if (!resourceIndex.containsKey(path)) {
			// null tells openResourceFromBin to fall back to the JAR resource.
			arrayBinary = null;
		}
		else
		{
		
			// add the binary data if present
			ResourceLocation rl;
			rl = (ResourceLocation) resourceIndex.get(path);
			arrayBinary = readBinaryRange(rl.range);
		}

		return arrayBinary;
	}

	/**
	 * Reads the given specified range of bytes from the binary file
	 * 
	 * @param range
	 *            The offset and the length of the bytes to read.
	 * @return The binary data in a byte array.
	 */
	public static byte[] readBinaryRange(long[] range) {
		// Allocated before the file is opened. If the resource is missing or the read fails, the
		// caller still gets range[1] bytes, zero wherever nothing was read.
		byte[] ret = new byte[(int) range[1]];

		// The path is absolute, so the lookup does not depend on the package of the class used.
		InputStream is = Thread.currentThread().getClass().getResourceAsStream(RESOURCE_PATH);

		if (is != null)
		{
			try
			{
				DataInputStream in = new DataInputStream(is);
				// The offset is from the start of the packed file, e.g. range {1200, 300} returns
				// bytes 1200 to 1499.
				in.skipBytes((int) range[0]);
				in.readFully(ret);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}

		return ret;
	}

	/**
	 * Creates and returns a mutable image of the given width and height.
	 * 
	 * @param width
	 *            The width of the new image.
	 * @param height
	 *            The height of the new image.
	 * @return A new mutable image of the given width and height.
	 */
	public static Image createEmptyImage(int width, int height) {
		return Image.createImage(width, height);
	}

	/**
	 * Creates and returns an immutable image created from the given image. The
	 * resulting image may be used in Graphics.drawImage().
	 * 
	 * @param source
	 *            The image to be copied.
	 * @return A new immutable copy of the given image.
	 */
	public static Image copyImage(Image source) {
		return Image.createImage(source);
	}

	/**
	 * Creates an immutable image from decoded image data obtained from the
	 * named resource.
	 * 
	 * @param imageData
	 *            A byte array of image data in a supported image format.
	 * @param imageOffset
	 *            The offset of the start of the data in the imageData array.
	 * @param imageLength
	 *            The length of the data in the imageData array.
	 * @return A new immutable image which may be used in
	 *         Graphics.drawImage().
	 */
	public static Image createImageFromBytes(byte[] imageData, int imageOffset,
			int imageLength) {
		return Image.createImage(imageData, imageOffset, imageLength);
	}

	// IO-related methods

	/**
	 * Does nothing.
	 */
	public static void preload() {
	}

	/**
	 * Loads an image from the binary array and returns it. The image is loaded
	 * from the array if it is there. If it is not present in the array it would
	 * simply be loaded from the JAR resources. The binary array is read whole
	 * and kept in memory.
	 * 
	 * @param path
	 *            The name of the binary file to be loaded. This must include
	 *            the resource path as well. For example:
	 *            "/resources/images/1.PNG"
	 * @return The image as a normal MIDP image object.
	 * @throws java.io.IOException
	 *             Is thrown when Image.createImage(arrayBinary, 0,
	 *arrayBinary.length) fails.
	 */
	public static Image loadIndexedImage(String path) throws IOException {
		// if the path does not start with a slash
		if (!path.startsWith("/")) {
			// add a slash before
			path = "/" + path;
		}

		Image image = null;

		// if path is not present in the array
		if (!resourceIndex.containsKey(path)) {
			// load it from the JAR resources instead
			image = Image.createImage(path);
		}
		else
		{
			byte[] arrayBinary = null;
	
			// add the binary data if present
			ResourceLocation rl;
	
			rl = (ResourceLocation) resourceIndex.get(path);
			// Unlike loadImage, this keeps the whole packed file in memory after the first call
			// until releaseBinary.
			arrayBinary = readFromBinary(rl.range);
	
			// make binary data into image
			image = Image.createImage(arrayBinary, 0, arrayBinary.length);
	
			// dispose binary array for immediate garbage collection
			arrayBinary = null;
	
			// run garbage collector
			System.gc();
		}

		return image;
	}

	/**
	 * Returns an open InputStream to read data from the named resource. The
	 * InputStream class provides functionality to read binary data from the
	 * resource data as stream of byte values.
	 * 
	 * @param path
	 *            The name of the binary file to be loaded. This must include
	 *            the resource path as well. For example:
	 *            "/resources/images/1.PNG"
	 * @return An InputStream to read from.
	 */
	public static InputStream openResource(Class myself, String path) {
		byte[] arrayBinary = null;
		InputStream is = null;

		// Indexed paths are served from a memory copy; all others come from the JAR through the
		// given class.
		if ((arrayBinary = getResourceBytes(path)) == null) {
			is = myself.getResourceAsStream(path);
		}
		else
		{
			is = new ByteArrayInputStream(arrayBinary);
		}

		return is;
	}

	/**
	 * Returns an open InputStream to read data from the named resource. The
	 * InputStream class provides functionality to read binary data from the
	 * resource data as stream of byte values.
	 * 
	 * @param path
	 *            The name of the binary file to be loaded. This must include
	 *            the resource path as well. For example:
	 *            "/resources/images/1.PNG"
	 * @return An InputStream to read from.
	 */
	public static InputStream openResourceFromBin(Class myself, String path) {
		byte[] arrayBinary = null;
		InputStream is = null;

		// Same as openResource, but through loadBytes, which reads the file on each call instead
		// of caching it.
		if ((arrayBinary = loadBytes(path)) == null) {
			is = myself.getResourceAsStream(path);
		}
		else
		{
			is = new ByteArrayInputStream(arrayBinary);
		}

		return is;
	}

	/**
	 * Reads the data of the given resource from the binary array.
	 * 
	 * @param path
	 *            of the resource file , relative to the JAR file root
	 * @return A byte array containing the read data, or null if the given path
	 *         was not found.
	 */
	public static byte[] getResourceBytes(String path) {
		// if the path does not start with a slash
		if (!path.startsWith("/")) {
			// add a slash before
			path = "/" + path;
		}

		byte[] arrayBinary = null;

		// if path is not present in the array
		if (!resourceIndex.containsKey(path)) {
			arrayBinary = null;
		}
		else
		{
			// add the binary data if present
			ResourceLocation rl;
	
			rl = (ResourceLocation) resourceIndex.get(path);
			arrayBinary = readFromBinary(rl.range);
		}

		return arrayBinary;
	}

	/**
	 * Reads the given specified range of bytes from the binary file
	 * 
	 * @param range
	 *            The offset and the length of the bytes to read.
	 * @return The binary data in a byte array.
	 */
	public static byte[] readFromBinary(long[] range) {
		// if binary data is not present
		if (binaryData == null) {
			// read it now
			binaryData = BinaryResourceLoader.readFile(RESOURCE_PATH);
		}

		// set the size
		byte[] ret = new byte[(int) range[1]];

		// set arraycopy parameters
		int srcPos = (int) range[0];
		// e.g. range {1200, 300} copies binaryData[1200..1499] into ret[0..299]. A range past the
		// end of the file throws ArrayIndexOutOfBoundsException.
		int destPos = 0;
		int length = (int) range[1];

		// copy the array from the binary data using the given parameters
		System.arraycopy(binaryData, srcPos, ret, destPos, length);

		return ret;
	}

	/**
	 * Dereferences the binary array so that binary can be garbage collected.
	 * Then it invokes the garbage collector.
	 */
	public static void releaseBinary() {
		// disconnect static referece
		binaryData = null;

		// start garbage collector
		System.gc();
	}
}
