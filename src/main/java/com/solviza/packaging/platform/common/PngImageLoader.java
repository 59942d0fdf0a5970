/*
 * Builds flipped and quarter-turned copies of PNG resources. It unpacks IDAT data held as zlib
 * stored (uncompressed) blocks, rearranges the samples and writes a new PNG, again with stored
 * blocks. addFrame records, per resource name, the wanted transforms with the Adler-32 and chunk
 * CRC to emit. loadImage builds each copy and files it under the returned Image in imageFrames,
 * and drawFrame picks from there. Calls share static state: position is the cursor of decodeFrame
 * and readShort, dataLength passes readResource's byte count to loadImage, and crc is the running
 * checksum.
 */
package com.solviza.packaging.platform.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;


import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads PNG images and can prepare rotated (by multiples of 90 degrees)
 * and flipped copies of them, which are kept per image and drawn in
 * place of the original when a transform is requested.
 */
public class PngImageLoader {
    public static final int ROTATE_90 = 0x5a;
    public static final int ROTATE_180 = 0xb4;
    public static final int ROTATE_270 = 0x10e;
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    /**
     * Table-driven CRC-32 with the reflected polynomial 0xEDB88320 used by PNG chunks. crc holds
     * the running value, which starts at all ones.
     */
    private static long[] crcTable = new long[256];
    private static long crc = -1L;

    static {
	// Each entry is the value left after eight shift-and-xor steps on its index.
	for (int n=0; n<256; n++) {
	    int c = n;
	    for (int k=0; k<8; k++) {
		if ((c&1)==1)
		    c = 0xedb88320 ^ (c >>> 1);
		else
		    c = c >>> 1;
		crcTable[n] = c;
	    }
	}
    }
	
    public static void resetCrc() {
	crc=-1L;
    }

    public static void updateCrc(byte[] a, int offset, int len) {
	for (int n=0; n<len; n++)
	    crc = crcTable[(int)((crc^(a[offset+n]&0xff))&0xff)] ^ ((crc>>8)&0xffffffL);
    }

    /**
     * The final complement gives the chunk CRC; resetCrc must precede the first updateCrc of each
     * chunk.
     */
    public static int getCrc() {
	return (int)~crc;
    }

    /**
     * Packs four characters big-endian, so "IEND" compares equal to the type word read from the
     * file.
     */
    static int fourCC(String s) {
	return (s.charAt(0)<<24) | (s.charAt(1)<<16) | (s.charAt(2)<<8) | s.charAt(3);
    }

    private static final int idatType = fourCC("IDAT");
    private static final int iendType = fourCC("IEND");
    
    static int position;
    /**
     * Consumes one 5-byte stored-block header: it skips the header byte, returns the little-endian
     * LEN and skips NLEN.
     */
    private static int readShort(byte[] pngImage) throws IOException {
	position++;
	int chunkLength = ((char)(pngImage[position++])&0xff);
	chunkLength += ((char)(pngImage[position++])&0xff)<<8;
	position += 2;
	return chunkLength;
    }

    /**
     * pngImage must begin with the signature and IHDR. The two checksums are written unchanged, so
     * the caller must supply values that match the transformed data.
     */
    public static byte[] decodeFrame (byte[] pngImage, int rotations, int zlibChecksum, int idatCrc)
    throws IOException {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream daos = new DataOutputStream(baos);

	position = 0;
	byte[] infoHeader = new byte[1000];

	System.arraycopy(pngImage, position, infoHeader, 0, 12);
	position += 12;
	daos.write(infoHeader, 0, 12);

	// These 21 bytes are "IHDR", its 13 data bytes and its CRC. Width is infoHeader[4..7], height
	// [8..11] and bit depth [12]; only the low 16 bits of each dimension are read.
	System.arraycopy(pngImage, position, infoHeader, 0, 9+8+4);
	position += 9+8+4;

	int width = (infoHeader[6]<<8) + (infoHeader[7]&0xff);
	int height = (infoHeader[10]<<8) + (infoHeader[11]&0xff);
	byte bitDepth = infoHeader[12];

	// ROTATE_90 (90) and ROTATE_270 (270%180 = 90) swap the dimensions; ROTATE_180 does not.
	boolean rotate = ((rotations&0xFFF)%180 > 0);

	if (rotate) {
	    byte temp = infoHeader[6];
	    infoHeader[6] = infoHeader[10];
	    infoHeader[10] = temp;
	    temp = infoHeader[7];
	    infoHeader[7] = infoHeader[11];
	    infoHeader[11] = temp;

	    // The CRC covers the type and the data, 17 bytes, so it is recomputed after the swap.
	    resetCrc();
	    updateCrc(infoHeader, 0, 9+8);
	    long n = getCrc();
	    infoHeader[9+8+0] = (byte)(n>>24);
	    infoHeader[9+8+1] = (byte)(n>>16);
	    infoHeader[9+8+2] = (byte)(n>>8);
	    infoHeader[9+8+3] = (byte)(n>>0);
	}

	daos.write(infoHeader, 0, 9+8+4);

	loop:
	for(;;) {
	    // read the length and type of the chunk.
	    int chunkLength = (pngImage[position++]<<24) | ((pngImage[position++]<<16)&0xff0000) | ((pngImage[position++]<<8)&0xff00) | (pngImage[position++]&0xff);

	    int chunkType = (pngImage[position++]<<24) | ((pngImage[position++]<<16)&0xff0000) | ((pngImage[position++]<<8)&0xff00) | (pngImage[position++]&0xff);

	    // Other chunks, IEND included, are copied with their data and CRC; IEND ends the loop.
	    if (chunkType != idatType) {
		daos.writeInt(chunkLength);
		daos.writeInt(chunkType);

		if (chunkLength+4 > infoHeader.length)
		    infoHeader = new byte[chunkLength+4];
		System.arraycopy(pngImage, position, infoHeader, 0, chunkLength+4);
		position += chunkLength+4;
		daos.write(infoHeader, 0, chunkLength+4);

		if (chunkType==iendType)
		    break loop;
		continue loop;
	    }

	    // The two zlib header bytes stay in infoHeader[0..1] to be written again with the new
	    // chunk.
	    System.arraycopy(pngImage, position, infoHeader, 0, 2);
	    position += 2;

	    // One byte per sample in source orientation; rawWidth and rawHeight are the output
	    // dimensions.
	    byte[] pixels = new byte[width*height];
	    int target = 0;
	    int index = 0;

	    int rawWidth = (rotate?height:width);
	    int rawHeight = (rotate?width:height);
	    int stride = (rawWidth*bitDepth+7)/8;
	    int products = stride*(8/bitDepth);
	    int shift = 8-bitDepth;
	    int and = 0xff >> shift;;
	    int temp = 0;
	    // blockType counts the chunk bytes consumed: 2 for the zlib header plus 5 and the length
	    // of each block. r counts bytes read in the current block, and a new header is read when r
	    // reaches blockLength.
	    int blockLength = readShort(pngImage);
	    int blockType = 7+blockLength;
	    int r=0, x;

	    for (int y = 0; y < height; y++) {
		if (r == blockLength) {
		    blockLength = readShort(pngImage);
		    blockType += 5+blockLength;
		    r = 0;
		}

		// skip the filter byte
		position++;
		r++;

		target = y * width;
		for (x = 0; x < width; x++) {
		    // Each source byte yields 8/bitDepth samples, taken from the high bits down. For
		    // example, bitDepth 2 gives shift 6, mask 3 and four samples per byte. Padding bits at
		    // a row's end are dropped, because the next row starts at a fresh byte.
		    if (x%(8/bitDepth) == 0) {
			if (r==blockLength) {
			    blockLength = readShort(pngImage);
			    blockType += 5+blockLength;
			    r = 0;
			}
			if (blockLength > 0) {
			    temp = pngImage[position++];
			    r++;
			}
		    }
		    pixels[target++] = (byte)((temp>>shift) & and);
		    temp = temp << bitDepth;
		}
	    }

	    // The bytes left before the 4-byte Adler-32 are consumed as 5-byte empty stored-block
	    // headers.
	    for (x=blockType;x+4<chunkLength;x+=5)
		readShort(pngImage);

	    // skip the zlib checksum and the chunk CRC
	    position += 4;
	    position += 4;

	    // A half turn equals flipping both ways, so 180 is subtracted and both flip bits (0x6000)
	    // are toggled. For example, ROTATE_270 becomes both flips plus 90.
	    if ((rotations&0xFFF) >= 180) {
		rotations = ((rotations&0xF000)^0x6000) + ((rotations&0xFFF)-180);
	    }
	    if ((rotations&FLIP_HORIZONTAL) > 0) {
		for (int y = 0; y < height; y++) {
		    target = y * width;
		    index = ((y+1) * width) - 1;
		    for (x = 0; x < width/2; x++) {
			temp = pixels[target];
			pixels[target] = pixels[index];
			pixels[index] = (byte) temp;
			target++;
			index--;
		    }
		}
	    }
	    if ((rotations&FLIP_VERTICAL) > 0) {
		for (int y = 0; y < height/2; y++) {
		    target = y * width;
		    index = (height-y-1) * width;
		    for (x = 0; x < width; x++) {
			temp = pixels[target];
			pixels[target] = pixels[index];
			pixels[index] = (byte) temp;
			target++;
			index++;
		    }
		}
	    }
	    // Source (x, y) goes to row width-1-x, column y of an image that is height pixels wide.
	    // With width 3 and height 2, source (0,0) lands at index 4, which is row 2, column 0.
	    if ((rotations&0xFFF) > 0) {
		byte[] reordered = new byte[width*height];
		int key = height;
		int offset = width-1;
		for (int y = 0; y < height; y++) {
		    index = (offset * key) + y;
		    target = y * width;
		    for (x = 0; x < width; x++) {
			reordered[index] = pixels[target++];
			index = index - key;
		    }
		}
		pixels = reordered;
		reordered = null;
		System.gc();
	    }

	    // pack the pixels into unfiltered scanlines
	    int dataLength = (rotate?rawHeight:rawHeight);
	    byte[] data = new byte[dataLength*(stride+1)];
	    index = 0;

	    for (int y = 0; y < dataLength; y++) {
		data[index++] = 0;
		temp = 0;

		// products counts pixels up to the byte boundary. For example, rawWidth 5 at bitDepth 2
		// gives stride 2 and products 8, so three zero pixels pad the row after its filter byte 0.
		for (x = 0; x < products; x++) {
		    temp = temp<<bitDepth;
		    temp = temp | (x < rawWidth ? pixels[(y*rawWidth)+x] : 0);

		    if (x%(8/bitDepth) == 8/bitDepth-1)
			data[index++] = (byte)(temp&0xff);
		}
	    }

	    pixels = null;
	    System.gc();

	    dataLength = data.length;
	    // Blocks hold at most 64000 bytes so each fits the 16-bit LEN; 130000 bytes make 3 blocks,
	    // the last 2000 long.
	    index = (dataLength-1)/64000+1;
	    int lastBlockLength = (dataLength%64000);
	    if (lastBlockLength==0) lastBlockLength = 64000;
	    // The chunk length counts 5 bytes per block header, the data, the 4-byte Adler-32 and the
	    // 2 zlib header bytes.
	    temp = 5*index+dataLength+4+2;
	    daos.writeInt(temp);
	    daos.writeInt(chunkType);
	    daos.write(infoHeader, 0, 2);

	    for (int i = 1; i <= index; i++) {
		// Header byte 1 marks the final stored block. LEN is written little-endian, followed by
		// its one's complement.
		infoHeader[0] = (byte)((i==index)?1:0);
		int l = (i==index)?lastBlockLength:64000;
		infoHeader[1] = (byte)(l&0xff);
		infoHeader[2] = (byte)(l>>8);
		infoHeader[3] = (byte)(255-infoHeader[1]);
		infoHeader[4] = (byte)(255-infoHeader[2]);

		daos.write(infoHeader, 0, 5);
		daos.write(data, (i-1)*64000, l);
	    }

	    byte[] endOfData = new byte[4];
	    long endTemp = zlibChecksum;
	    endOfData[0] = (byte)(endTemp>>24);
	    endOfData[1] = (byte)(endTemp>>16);
	    endOfData[2] = (byte)(endTemp>>8);
	    endOfData[3] = (byte)(endTemp);
	    daos.write(endOfData, 0, 4);

	    endTemp = idatCrc;
	    endOfData[0] = (byte)(endTemp>>24);
	    endOfData[1] = (byte)(endTemp>>16);
	    endOfData[2] = (byte)(endTemp>>8);
	    endOfData[3] = (byte)(endTemp);
	    daos.write(endOfData, 0, 4);
	}

	byte[] result = baos.toByteArray();
	baos.close();
	daos.close();
	baos = null;
	daos = null;
	System.gc();
	return result;
    }

    /**
     * Folds 180 degrees as decodeFrame does, then maps the flags to a slot from 0 to 7. Bit 0 is
     * the horizontal flip, bit 1 the vertical flip and bit 2 a quarter turn, so ROTATE_270 gives
     * 7.
     */
    private static int transformIndex(int rotations) {
	if ((rotations&0xFFF) >= 180) {
	    rotations = ((rotations&0xF000)^0x6000) + ((rotations&0xFFF)-180);
	}
	return ((rotations&FLIP_HORIZONTAL)>0?1:0) |
		       ((rotations&FLIP_VERTICAL)>0?2:0) |
		       (((rotations&0xFFF)%180)>0?4:0);
    }

    /**
     * Inverse of transformIndex: slot 7 yields both flips plus ROTATE_90, which decodeFrame
     * renders the same as the 270 case.
     */
    private static int transformToFlags(int transform) {
	return ((transform&1)>0?FLIP_HORIZONTAL:0)|
		       ((transform&2)>0?FLIP_VERTICAL:0)|
		       ((transform&4)>0?ROTATE_90:0);
    }

    public static Hashtable frameSpecs = new Hashtable();

    /**
     * Registering a transform again overwrites that slot's checksums.
     */
    public static void addFrame(String imageName, int rotations, int zlibChecksum, int idatCrc) {
	SlotState spec = (SlotState)frameSpecs.get(imageName);
	if (spec==null) {
	    spec = new SlotState();
	    frameSpecs.put(imageName, spec);
	}
	int frameIndex = transformIndex(rotations);
	spec.activeFlags[frameIndex] = true;
	spec.zlibChecksums[frameIndex] = zlibChecksum;
	spec.idatCrcs[frameIndex] = idatCrc;
    }

    static int dataLength;

    public static Hashtable imageFrames = new Hashtable();

    public static Image loadImage(String filename) throws IOException {
	SlotImages objects = null;
	try {
	    SlotState spec = (SlotState)frameSpecs.get(filename);

	    if (spec==null)
		return Image.createImage(filename);

	    byte[] buffer = null;
	    buffer = readResource(filename);

	    for (int n=0; n<spec.activeFlags.length; n++) {
		if (spec.activeFlags[n]) {
		    byte[] b = decodeFrame(buffer, transformToFlags(n), spec.zlibChecksums[n], spec.idatCrcs[n]);
		    System.gc();
		    if (objects==null)
			objects = new SlotImages();
		    objects.slotImages[n] = Image.createImage(b, 0, b.length);
		}
	    }

	    // dataLength, set by readResource, limits the original to the bytes actually read, since
	    // buffer has slack at its end.
	    Image image = Image.createImage(buffer, 0, dataLength);

	    if (objects!=null)
		imageFrames.put(image, objects);

	    return image;
	}
	catch (IOException e) {
	    // Drops any copies already built, then rethrows carrying only the message text.
	    if (objects != null) {
		for (int n=0; n< objects.slotImages.length; n++)
		    objects.slotImages[n] = null;
		System.gc();
	    }
	    throw new IOException(e.toString());
	}
    }

    public static byte[] readResource(String filename) throws IOException {
	// Lookup goes through String.class, so a name without a leading slash resolves relative to
	// that class's package.
	InputStream in = filename.getClass().getResourceAsStream(filename);

	if (in == null) {
	    throw new IOException();
	}

	// These 29 bytes reach IHDR's width (16..19), height (20..23) and bit depth (24).
	byte[] infoHeader = new byte[9+8+4+8];
	new DataInputStream(in).readFully(infoHeader);

	in.close();

	int width = (infoHeader[18]<<8) + (infoHeader[19]&0xff);
	int height = (infoHeader[22]<<8) + (infoHeader[23]&0xff);
	byte bitDepth = infoHeader[24];

	infoHeader = null;
	in = null;
	System.gc();

	// Estimates the buffer from the packed sample size plus 2000 bytes; e.g. 100x50 at depth 1
	// gives 668, so 2668 bytes. The stream is opened again because the first was closed. Reading
	// stops at end of stream or when the buffer is full.
	int m = (width+7)*height*bitDepth/8;
	byte[] buffer = new byte[m+2000];

	in = filename.getClass().getResourceAsStream(filename);
	int n;
	dataLength = 0;
	while ((n = in.read(buffer, dataLength, buffer.length-dataLength)) > 0)
	    dataLength += n;
	in.close();
	return buffer;
    }

    public static Image copyImage(Image image) {
	return Image.createImage(image);
    }

    public static Image createEmptyImage(int width, int height) {
	return Image.createImage(width, height);
    }

    public static Image createImageFromBytes(byte[] imageBytes, int i, int n) {
	return Image.createImage(imageBytes, i, n);
    }

    public static void drawFrame(Graphics g, Image image, int x, int y, int anchor,
				 int transform) {
	// With a transform set, only a prepared copy is drawn; if that slot was never loaded, nothing
	// is drawn.
	if (transform==0)
	    g.drawImage(image, x, y, anchor);
	else {
	    SlotImages frames = (SlotImages)imageFrames.get(image);
	    if (frames != null) {
		int frameIndex = transformIndex(transform);
		Image frameImage = frames.slotImages[frameIndex];
		if (frameImage != null)
		    g.drawImage(frameImage, x, y, anchor);
	    }
	}
    }

    public static void drawPlain(Graphics g, Image image, int x, int y, int anchor,
				 int transform) {
	GraphicsRecorder.drawImage(g, image, x, y, anchor);
    }

    /**
     * Clears and unregisters the copies; the original Image itself is untouched.
     */
    public static void releaseFrames(Image image) {
	SlotImages frames = (SlotImages)imageFrames.get(image);
	if (frames != null) {
	    for (int n=0; n<frames.slotImages.length; n++)
		frames.slotImages[n] = null;
	    imageFrames.remove(image);
	    frames = null;
	    System.gc();
	}
    }
}
