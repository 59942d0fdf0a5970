/*
 * Provides an abstract full-screen game canvas with a game loop thread, resource loading, text
 * drawing, a scrolling tile map with a sprite layer, a compact animation format and key tracking.
 * showNotify starts a thread that runs run(); each pass handles pending pause or resume requests,
 * measures and clamps the frame time, calls updateScene and the optional controller, then repaints
 * so that paint calls renderScene. Key events arrive on the platform thread and collect in
 * synchronized accumulators; flushKeyState copies them into the per-frame snapshot read by the
 * game thread. Resource ids hold a file number above bit 10 and a chunk index below it. Images,
 * sprite sets, streams and animation sets are all cut from the chunk data of the file currently
 * loaded. The tile map is drawn into a wrap-around back buffer that is redrawn only in the strips
 * uncovered by scrolling; sprites are drawn over the tiles in the same pass.
 */
package app.media;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Subclasses supply renderScene and updateScene; the class itself is the Runnable behind the game
 * loop thread that showNotify starts.
 */
public abstract class GameEngine extends com.solviza.canvas.GameCanvas implements Runnable {
    /**
     * Filled by loadLines with one String per text line and read by getLine.
     */
    String[] lines = null;
    public static boolean DEBUG_MODE = false;
    /**
     * Reference screen size; setCanvasSize and paint use it to center a smaller canvas and draw
     * bars around it.
     */
    public static int SCREEN_WIDTH = 176;
    /**
     * Height counterpart of SCREEN_WIDTH, used the same way for vertical centering and the top and
     * bottom bars.
     */
    public static int SCREEN_HEIGHT = 208;
    /**
     * Movement since the previous stepAnimation call, written on every step; deltaY is its
     * vertical counterpart.
     */
    public int deltaX;
    public int deltaY;
    /**
     * Time of the previous frame in run, used to measure the interval for the next frame.
     */
    private long lastFrameTime;
    public MIDlet midlet;
    /**
     * Optional; run stops it on exit and pause and calls it once per frame when it is non-null.
     */
    MusicPlayer controller;
    /**
     * Set once syncSettings has read record store -9, so later reads return the cached flags
     * without touching storage.
     */
    private boolean settingsLoaded;
    boolean soundOn;
    private boolean vibrationOn;
    public static final int NO_KEY = -1;
    public static final byte ACTION_0 = 0;
    public static final byte ACTION_1 = 1;
    public static final byte ACTION_2 = 2;
    public static final byte ACTION_3 = 3;
    public static final byte ACTION_4 = 4;
    public static final byte ACTION_5 = 5;
    public static final byte ACTION_6 = 6;
    public static final byte ACTION_7 = 7;
    public static final byte ACTION_8 = 8;
    public static final byte ACTION_9 = 9;
    public static final byte ACTION_10 = 10;
    public static final byte ACTION_11 = 11;
    public static final byte ACTION_12 = 12;
    public static final byte ACTION_13 = 13;
    public static final byte DIR_NEG_1 = -1;
    public static final byte DIR_NEG_2 = -2;
    public static final byte DIR_NEG_3 = -3;
    public static final byte DIR_NEG_4 = -4;
    public static final byte DIR_NEG_5 = -5;
    public static final byte DIR_NEG_6 = -6;
    public static final byte DIR_NEG_7 = -7;
    public static final byte DIR_NEG_8 = -8;
    public static final byte DIR_NEG_9 = -9;
    /**
     * File number whose chunks are in chunkSizes and chunkData; -1 when none is loaded, 0 after a
     * direct readChunk call.
     */
    private int chunkIndex = -1;
    /**
     * Byte length of each chunk; chunks lie back to back in chunkData, so a chunk's offset is the
     * sum of the sizes before it.
     */
    private int[] chunkSizes;
    private byte[] chunkData;
    /**
     * One type byte per chunk, read from the file just after the size table.
     */
    protected byte[] chunkTypes;
    public static final byte NO_DIR = -1;
    private byte[] textData;
    private short[] textIndex;
    public static final int ALIGN_0 = 0;
    public static final int ALIGN_1 = 1;
    public static final int ALIGN_2 = 2;
    public static final int ALIGN_3 = 3;
    public static final int ALIGN_4 = 4;
    public static final int ALIGN_5 = 5;
    /**
     * Built on first use by setFontStyle; each byte packs font face, style and size under separate
     * bit masks.
     */
    private byte[] fontStyles;
    /**
     * Bitmap font sprites, searched by binary search on their code; when non-null they replace the
     * system font, and entries 0, 1 and 2 hold height, baseline and default advance in their
     * metric field.
     */
    private Sprite[] glyphs;
    /**
     * Shared scratch buffer for the text methods; ensureCharBuffer grows it and never shrinks it.
     */
    private char[] charBuffer;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int fontIndex = 1;
    /**
     * 8x8 ordered-dither threshold table, built once and indexed as column + row * 8.
     */
    private static byte[] ditherMatrix;
    /**
     * Graphics of backBuffer; all tile and sprite drawing goes through it.
     */
    private Graphics bufferGraphics;
    /**
     * Size of both the back buffer and the visible map window in pixels; viewHeight is the
     * vertical counterpart.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Map-space position of the window's top-left corner; setScrollOffset stores the negated
     * arguments here.
     */
    private int scrollX;
    private int scrollY;
    /**
     * When true, the next updateBuffer redraws the whole buffer instead of only the newly exposed
     * strips.
     */
    private boolean bufferDirty;
    private int spriteCount;
    private Sprite[] sprites;
    private short[] spriteXs;
    private short[] spriteYs;
    private byte[] spriteTransforms;
    /**
     * Per sprite, the position along the sort axis shifted left 16 bits, ORed with the sprite
     * index; drawSprites sorts and searches these.
     */
    private int[] sortKeys;
    /**
     * Largest sprite extent along the sort axis; drawSprites starts its search this far before the
     * window so that sprites starting earlier but reaching into it are not missed.
     */
    private int sortKeyBase;
    private boolean sortNeeded;
    /**
     * True when the map is taller than it is wide in pixels, so sprites are ordered by top edge;
     * otherwise they are ordered by left edge.
     */
    private boolean sortVertical;
    /**
     * Scratch list of indices of the sprites that overlap the area being redrawn.
     */
    private int[] visibleSprites;
    private Image tileImage;
    /**
     * Source corner in tileImage of each tile, with tiles numbered row by row; tileSrcY holds the
     * matching y values.
     */
    private int[] tileSrcX;
    private int[] tileSrcY;
    /**
     * Row-major mapWidth * mapHeight entries; 0 leaves the cell empty and a value n draws tile n -
     * 1.
     */
    private short[] tileMap;
    private int tileWidth;
    private int tileHeight;
    private int mapWidth;
    private int mapHeight;
    /**
     * While true, drawViewport draws neither tiles nor sprites.
     */
    private boolean renderDisabled;
    /**
     * Scroll position the back buffer contents currently match; updateBuffer compares it with
     * scrollX and scrollY.
     */
    private int lastScrollX;
    private int lastScrollY;
    /**
     * Wrap-around copy of the view: map pixel (x, y) lives at (x mod viewWidth, y mod viewHeight).
     */
    private Image backBuffer;
    /**
     * Resource id of each loaded animation set; its position here is the set index into every
     * per-set table below.
     */
    private char[] animSetIds;
    /**
     * Per set and animation: first frame in the high 16 bits, a signed 6-bit loop count in bits 10
     * to 15 and the frame count in the low 10 bits.
     */
    private int[][] animations;
    /**
     * Per frame: duration table index in the low 6 bits and a priority in bits 6 and 7.
     */
    private byte[][] frameInfo;
    /**
     * Per frame: layer index in bits 22 to 31, signed x offset in bits 12 to 21, signed y offset
     * in bits 2 to 11; stepAnimation interpolates when the low two bits are nonzero.
     */
    private int[][] frameOffsets;
    /**
     * Per layer, the index of its first module, a running sum of the module counts.
     */
    private char[][] layerStarts;
    /**
     * Per layer: first part index in the high 16 bits, module count from bit 8 and part count in
     * the low byte.
     */
    private int[][] layers;
    /**
     * Per part: sprite index in bits 22 to 31, signed x and y offsets in bits 12 to 21 and 2 to
     * 11, and transform flags in the low two bits.
     */
    private int[][] layerParts;
    /**
     * Per module: a signed value in bits 21 to 31, a second signed value in bits 10 to 20 and an
     * unsigned value ORed into the low bits.
     */
    private int[][] moduleData;
    /**
     * Per module: the first unsigned value shifted left 6 bits, ORed with the second.
     */
    private char[][] moduleExtra;
    /**
     * Per set, the frame duration table in milliseconds, indexed by the low six bits of frameInfo.
     */
    private char[][] durations;
    /**
     * Open only while loadCharSet runs; the value readers below read from it.
     */
    private DataInputStream animStream;
    /**
     * Eight shorts per animation slot; setAnimState grows it as slots are used.
     */
    private short[] animStates;
    /**
     * Set index of the slot last passed to currentFrameIndex; getFrameParts and drawAnimFrame read
     * it right after that call.
     */
    private int currentSet;
    public static final byte KEY_INDEX_1 = 1;
    public static final byte KEY_INDEX_2 = 2;
    public static final byte KEY_INDEX_3 = 3;
    public static final byte KEY_INDEX_4 = 4;
    public static final byte KEY_INDEX_5 = 5;
    public static final byte KEY_INDEX_6 = 6;
    public static final byte KEY_INDEX_7 = 7;
    public static final byte KEY_INDEX_8 = 8;
    public static final byte KEY_INDEX_9 = 9;
    public static final byte KEY_INDEX_10 = 10;
    public static final byte KEY_INDEX_11 = 11;
    public static final byte KEY_INDEX_12 = 12;
    public static final byte KEY_INDEX_13 = 13;
    public static final byte KEY_INDEX_14 = 14;
    public static final byte KEY_INDEX_15 = 15;
    public static final byte KEY_INDEX_16 = 16;
    public static final byte KEY_INDEX_17 = 17;
    public static final byte KEY_INDEX_18 = 18;
    public static final byte KEY_INDEX_19 = 19;
    public static final byte KEY_INDEX_20 = 20;
    public static final byte KEY_INDEX_21 = 21;
    public static final byte KEY_INDEX_22 = 22;
    public static final byte KEY_INDEX_23 = 23;
    public static final byte KEY_INDEX_24 = 24;
    public static final byte KEY_INDEX_25 = 25;
    public static final byte KEY_INDEX_26 = 26;
    public static final byte KEY_INDEX_27 = 27;
    public static final byte KEY_INDEX_28 = 28;
    public static final byte KEY_INDEX_29 = 29;
    public static final byte KEY_INDEX_30 = 30;
    public static final byte KEY_INDEX_31 = 31;
    public static final int KEY_BIT_UP = 2;
    public static final int KEY_BIT_LEFT = 4;
    public static final int KEY_BIT_3 = 8;
    public static final int KEY_BIT_4 = 16;
    public static final int KEY_BIT_RIGHT = 32;
    public static final int KEY_BIT_DOWN = 64;
    public static final int KEY_BIT_7 = 128;
    public static final int KEY_BIT_FIRE = 256;
    public static final int KEY_BIT_9 = 512;
    public static final int KEY_BIT_10 = 1024;
    public static final int KEY_BIT_11 = 2048;
    public static final int KEY_BIT_12 = 4096;
    public static final int KEY_BIT_13 = 8192;
    public static final int KEY_BIT_14 = 16384;
    public static final int KEY_BIT_15 = 32768;
    public static final int KEY_BIT_16 = 65536;
    public static final int KEY_BIT_17 = 131072;
    public static final int KEY_BIT_18 = 262144;
    public static final int KEY_BIT_19 = 524288;
    public static final int KEY_BIT_20 = 1048576;
    public static final int KEY_BIT_21 = 2097152;
    public static final int KEY_BIT_22 = 4194304;
    public static final int KEY_BIT_23 = 8388608;
    public static final int KEY_BIT_24 = 16777216;
    public static final int KEY_BIT_25 = 33554432;
    public static final int KEY_BIT_26 = 67108864;
    public static final int KEY_BIT_SOFT_LEFT = 134217728;
    public static final int KEY_BIT_28 = 268435456;
    public static final int KEY_BIT_SOFT_RIGHT = 536870912;
    public static final int KEY_BIT_30 = 1073741824;
    public static final int KEY_BIT_31 = -2147483648;
    // Device key code for each key bit index
    private static final byte[] keyCodes = new byte[32];
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    /**
     * Keys pressed this frame or still down, built by flushKeyState.
     */
    private volatile int heldKeys;
    /**
     * Keys newly pressed since the previous flush.
     */
    private volatile int pressedKeys;
    /**
     * Keys released since the previous flush.
     */
    private volatile int releasedKeys;
    /**
     * Presses gathered by the event thread since the last flush.
     */
    private volatile int newPresses;
    /**
     * Keys the event thread currently sees as down.
     */
    private volatile int downKeys;
    /**
     * Releases gathered by the event thread since the last flush.
     */
    private volatile int newReleases;
    /**
     * True while the eight-entry ring in queuedKeys and queuedPressed holds events that have not
     * been applied yet.
     */
    private volatile boolean queueActive;
    /**
     * Oldest queued entry; queueTail is the next free slot, and both wrap with & 7.
     */
    private volatile int queueHead;
    private volatile int queueTail;
    private volatile int[] queuedKeys = new int[8];
    private volatile boolean[] queuedPressed = new boolean[8];
    /**
     * Length of the current frame in milliseconds, kept between minFrameTime and maxFrameTime by
     * run.
     */
    private int frameTime = 10;
    private int minFrameTime = 10;
    private int maxFrameTime = 100;
    /**
     * Makes the next frame use minFrameTime instead of a measured interval, after a pause or while
     * hidden.
     */
    private boolean resetTiming;
    /**
     * Logical drawing area; offsetX and offsetY center it on the screen.
     */
    private int canvasWidth;
    private int canvasHeight;
    private int offsetX;
    private int offsetY;
    /**
     * True during a paint that follows markRepaint or setCanvasSize; wasPainted reports it.
     */
    private boolean fullRepaint;
    private boolean repaintRequested;
    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    public static final int PHASE_4 = 4;
    public static final int PHASE_5 = 5;
    private Thread thread;
    /**
     * Set by run; setPauseState ignores pause and resume requests before then.
     */
    private volatile boolean started;
    /**
     * Ends the loop in run once set.
     */
    private volatile boolean destroyed;
    /**
     * Time of the latest pause or resume request; a resume waits 750 ms from here.
     */
    private volatile long pendingStateTime;
    /**
     * Pending request: -1 none, 1 pause, 2 resume.
     */
    private volatile int pendingState = -1;
    /**
     * State last entered: 1 paused, 2 running.
     */
    private int currentState = 2;
    public static final int CMD_100 = 100;
    public static final int CMD_101 = 101;
    public static final int CMD_200 = 200;
    public static final int CMD_201 = 201;
    public static final int CMD_202 = 202;
    public static final int CMD_203 = 203;
    public static final int CMD_204 = 204;
    public static final int CMD_205 = 205;
    public static final int CMD_206 = 206;
    public static final int CODE_NEG_300 = -300;
    public static final int CODE_NEG_301 = -301;
    public static final int CODE_NEG_302 = -302;
    public static final int CODE_NEG_302_ALT = -302;
    public static final int CODE_NEG_303 = -303;
    public static final int CODE_NEG_304 = -304;
    public static final int CODE_NEG_305 = -305;
    public static final int CODE_NEG_307 = -307;
    public static final int CODE_NEG_400 = -400;
    public static final int CODE_NEG_401 = -401;
    public static final int CODE_NEG_402 = -402;
    public static final int CODE_NEG_403 = -403;
    public static final int CODE_NEG_404 = -404;
    public static final int CODE_NEG_405 = -405;
    public static final int CODE_NEG_406 = -406;
    public static final int CODE_NEG_407 = -407;
    public static final int CODE_NEG_408 = -408;
    public static final int CODE_NEG_409 = -409;
    public static final int CODE_NEG_410 = -410;
    public static final int CODE_NEG_411 = -411;
    public static final int CODE_NEG_412 = -412;
    public static final int CODE_NEG_413 = -413;
    public static final int CODE_NEG_414 = -414;
    public static final int CODE_NEG_415 = -415;
    public static final int CODE_NEG_416 = -416;
    public static final int CODE_NEG_417 = -417;
    public static final int CODE_NEG_500 = -500;
    public static final int CODE_NEG_501 = -501;
    public static final int CODE_NEG_502 = -502;
    public static final int CODE_NEG_503 = -503;
    public static final int CODE_NEG_504 = -504;
    public static final int CODE_NEG_505 = -505;
    public static final int KEY_NEG_1 = -1;
    public static final int KEY_NEG_2 = -2;
    public static final int KEY_NEG_3 = -3;
    public static final int KEY_NEG_4 = -4;
    public static final int KEY_NEG_5 = -5;
    public static final int KEY_NEG_6 = -6;
    public static final int KEY_NEG_7 = -7;
    public static final int KEY_NEG_8 = -8;
    public static final int KEY_NEG_9 = -9;
    public static final int KEY_NEG_10 = -10;
    public static final int KEY_NEG_11 = -11;
    public static final int KEY_NEG_12 = -12;
    public static final int KEY_NEG_13 = -13;
    public static final int KEY_NEG_14 = -14;
    public static final int KEY_NEG_15 = -15;
    public abstract void renderScene(Graphics g);
    public abstract void updateScene();
    /**
     * The first char gives the output length n, the next n chars give the bytes directly, and each
     * char after them adds one high bit to seven bytes in turn, taken from its bits 0 to 6. For
     * example, with n = 3 and a trailing char of value 5, bytes 0 and 2 get 0x80 ORed in.
     */
    public static byte[] packString(String s) {
        byte[] bytes = new byte[s.charAt(0)];
        int bitPos = 0;
        for (int index = 1; index < s.length(); index++) {
            char c = s.charAt(index);
            // Positions 1..n fill bytes 0..n-1, which is why the index is reduced by one.
            if (index <= bytes.length)
                bytes[index - 1] = (byte) c;
            else {
                // Remaining characters carry one high bit per byte
                for (int shift = 7; shift > 0 && bitPos < bytes.length; shift--) {
                    // A shift of 7 moves bit 0 into bit 7, and a shift of 1 moves bit 6; bitPos
                    // runs across the whole output over all trailing chars.
                    bytes[bitPos] |= (byte) (c << shift & 128);
                    bitPos++;
                }
            }
        }
        return bytes;
    }
    /**
     * Comb sort of the first count entries in ascending order, in place. The gap shrinks by
     * 197/256 each pass (10, 7, 5, 3, 2, 1 for count 10) and passes at gap 1 repeat until one
     * makes no swap. Counts of 0 or 1 exit after a single empty pass.
     */
    public static void combSort(int[] values, int count) {
        int gap = count;
        int last = count - 1;
        int swapped;
        do {
            // Once the gap is 1 it stays 1, so the loop ends only after a pass with no swap.
            if (gap != 1)
                gap = gap * 197 >> 8;
            swapped = 0;
            int low = last - gap;
            int high = last;
            while (low >= 0) {
                if (values[low] > values[high]) {
                    int tmp = values[low];
                    values[low] = values[high];
                    values[high] = tmp;
                    swapped = 1;
                }
                low--;
                high--;
            }
        } while (swapped != 0 || gap > 1);
    }
    /**
     * Half-open rectangle test; rectangles that only touch do not overlap. For example,
     * (0,0,10,10) and (10,0,5,5) fail on 10 < 10.
     */
    public static boolean rectsOverlap(int px, int py, int pw, int ph, int sx, int sy, int sw, int sh) {
        return px < sx + sw && sx < px + pw && py < sy + sh && sy < py + ph;
    }
    /**
     * Returns the records of the store named by the decimal id, concatenated in record order.
     * Returns null if the store is missing (it is opened without create) or any read fails; an
     * empty store gives an empty array.
     */
    public byte[] readRecordStore(int id) {
        RecordStore recordstore = null;
        byte[] bytes;
        try {
            recordstore = RecordStore.openRecordStore(String.valueOf(id), false);
            int recordCount = recordstore.getNumRecords();
            int totalSize = 0;
            // Record ids are taken as 1..n, so the sizes are summed first and the output allocated
            // once.
            for (int record = 1; record <= recordCount; record++)
                totalSize += recordstore.getRecordSize(record);
            // Collects garbage before the one large allocation.
            System.gc();
            bytes = new byte[totalSize];
            int offset = 0;
            for (int record = 1; record <= recordCount; record++)
                offset += recordstore.getRecord(record, bytes, offset);
        } catch (Throwable throwable) {
            bytes = null;
        }
        // The store is closed outside the try, so it is also closed when reading failed partway.
        if (recordstore != null) {
            try {
                recordstore.closeRecordStore();
            } catch (Throwable throwable) {
            }
        }
        return bytes;
    }
    /**
     * Replaces the whole store named by the decimal id: any existing store is deleted first, then
     * the data is written as records of at most 30336 bytes. A null array only deletes. Returns
     * false if any step throws; a failure after the delete leaves no store or a partial one.
     */
    public boolean writeRecordStore(int id, byte[] bytes) {
        String string = String.valueOf(id);
        RecordStore recordstore = null;
        boolean ok = true;
        try {
            String[] strings;
            // listRecordStores returns null when none exist, so the check avoids iterating a
            // missing list.
            if ((strings = RecordStore.listRecordStores()) != null) {
                for (int index = 0; index < strings.length; index++) {
                    if (string.equals(strings[index])) {
                        RecordStore.deleteRecordStore(string);
                        break;
                    }
                }
            }
            // An empty array creates an empty store, since chunkCount is then 0.
            if (bytes != null) {
                recordstore = RecordStore.openRecordStore(string, true);
                // For 70000 bytes, chunkCount = (70000 + 30335) / 30336 = 3, giving records of
                // 30336, 30336 and 9328 bytes.
                int chunkSize = 30336;
                int chunkCount = (bytes.length + chunkSize - 1) / chunkSize;
                int offset = 0;
                for (int chunk = 1; chunk <= chunkCount; chunk++) {
                    int length;
                    if ((length = bytes.length - offset) > chunkSize)
                        length = chunkSize;
                    recordstore.addRecord(bytes, offset, length);
                    offset += length;
                }
            }
        } catch (Throwable throwable) {
            ok = false;
        }
        if (recordstore != null) {
            try {
                recordstore.closeRecordStore();
            } catch (Throwable throwable) {
            }
        }
        return ok;
    }
    /**
     * Record -9 holds three bytes: sound, vibration and an unused third. A save writes the current
     * flags; a load runs only once, and a missing or wrongly sized record is replaced with all -1
     * bytes, so both flags start on. Synchronized so a load and a save cannot interleave.
     */
    final synchronized void syncSettings(boolean save) {
        if (save || !settingsLoaded) {
            if (save) {
                // The third byte stays 0 on save; only its presence matters, because a load checks
                // for length 3.
                byte[] bytes = new byte[3];
                bytes[0] = (byte) (soundOn ? 1 : 0);
                bytes[1] = (byte) (vibrationOn ? 1 : 0);
                writeRecordStore(-9, bytes);
            } else {
                settingsLoaded = true;
                byte[] bytes;
                // Any nonzero byte counts as on, so the -1 defaults read back as true.
                if ((bytes = readRecordStore(-9)) == null || bytes.length != 3) {
                    bytes = new byte[3];
                    bytes[0] = (byte) -1;
                    bytes[1] = (byte) -1;
                    bytes[2] = (byte) -1;
                    writeRecordStore(-9, bytes);
                }
                soundOn = bytes[0] != 0;
                vibrationOn = bytes[1] != 0;
            }
        }
    }
    /**
     * Loads the stored settings on first use before answering.
     */
    public final boolean isVibrationOn() {
        syncSettings(false);
        return vibrationOn;
    }
    /**
     * Writes to storage only when the value actually changes.
     */
    public final void setVibrationOn(boolean b) {
        if (isVibrationOn() != b) {
            vibrationOn = b;
            syncSettings(true);
        }
    }
    /**
     * Does nothing while vibration is off; any exception from the display is swallowed.
     */
    public final void vibrate(int duration) {
        if (isVibrationOn()) {
            try {
                Display.getDisplay(midlet).vibrate(duration);
            } catch (Throwable throwable) {
            }
        }
    }
    /**
     * Same as loadSpriteSet with no patch.
     */
    public final Sprite[] loadSprites(int id) {
        return loadSpriteSet(id, null);
    }
    /**
     * Reads a sprite table chunk: image id, a skipped byte, a length, a flags word and a count,
     * then the field data stored column by column. Each of the ten fields is absent, one byte or
     * two bytes wide, decided by the flags. Every sprite shares the one image decoded from
     * imageId. Returns null if anything fails.
     */
    public final Sprite[] loadSpriteSet(int id, byte[] patch) {
        Sprite[] result;
        try {
            DataInputStream datainputstream = openStream(id);
            char imageId = datainputstream.readChar();
            datainputstream.readByte();
            // The length word counts the flags and count chars as well, so four is subtracted to
            // get the data size.
            byte[] data = new byte[datainputstream.readShort() - 4];
            char flags = datainputstream.readChar();
            char count = datainputstream.readChar();
            datainputstream.readFully(data);
            // A clear flag bit means present, so each bit is inverted here.
            boolean[] present = new boolean[16];
            for (int bit = 0; bit < 16; bit++)
                present[bit] = 0 == (flags >> bit & 0x1);
            int wideFlag = 5;
            int field = 0;
            // Byte width of each of the 10 fields: 0 absent, 1 byte, 2 short
            int[] fieldSizes = new int[10];
            // Bits 0 to 2 enable the field groups (2, 4 and 4 fields). For each field of an
            // enabled group, the next bit from bit 5 upward picks two bytes over one, so wideFlag
            // advances only for enabled groups.
            for (int group = 0; group < 3; group++) {
                for (int member = 0; member < (group != 0 ? 4 : 2); member++)
                    fieldSizes[field++] = present[group] ? present[wideFlag++] ? 2 : 1 : 0;
            }
            Image image = loadImageData(imageId, patch);
            System.gc();
            short[] values = new short[10];
            result = new Sprite[count];
            // Each field's values for all sprites sit in one column of count * width bytes; an
            // absent field reads as 0.
            for (int index = 0; index < count; index++) {
                result[index] = new Sprite(image);
                int offset = 0;
                for (int f = 0; f < values.length; f++) {
                    int value = 0;
                    int shift;
                    if ((shift = fieldSizes[f] - 1) >= 0) {
                        // With count 3 and one-byte fields, sprite 1 reads data[offset + 1] and
                        // the next column starts at offset + 3.
                        int pos = offset + (index << shift);
                        if (shift == 0) {
                            value = data[pos];
                            // One-byte fields 0, 1, 6 and 7 keep their sign; the others are read
                            // as 0..255.
                            if (f > 1 && f != 6 && f != 7)
                                value &= 0xff;
                        } else
                            value = (data[pos] & 0xff) << 8 | data[pos + 1] & 0xff;
                        // pos plus the remaining (count - index) entries always lands at offset +
                        // count entries, the start of the next column.
                        offset = pos + (count - index << shift);
                    }
                    values[f] = (short) value;
                }
                result[index].loadRegion(values);
            }
        } catch (Throwable throwable) {
            result = null;
        }
        return result;
    }
    /**
     * Same as loadImageData with no patch.
     */
    public final Image loadImage(int id) {
        return loadImageData(id, null);
    }
    /**
     * Decodes the chunk's bytes as an image. A patch is swapped in before decoding and swapped
     * back after, so chunkData is left unchanged and the caller's patch array gets its own bytes
     * back.
     */
    public final Image loadImageData(int id, byte[] patch) {
        ensureChunk(id);
        id &= 1023;
        System.gc();
        int offset = chunkOffset(id);
        // The patch overwrites bytes starting 41 bytes into the chunk, for as many bytes as the
        // patch holds.
        swapPatch(chunkData, offset, patch);
        Image image = (Image.createImage(chunkData, offset,
                                         chunkSizes[id]));
        // Second swap restores both arrays; if createImage throws, this line is skipped and both
        // stay swapped.
        swapPatch(chunkData, offset, patch);
        return image;
    }
    // Swaps the patch bytes with the image bytes after a 41-byte header; calling twice restores both
    private static void swapPatch(byte[] data, int offset, byte[] patch) {
        if (patch != null) {
            for (int index = patch.length - 1; index >= 0; index--) {
                byte saved = data[offset + 41 + index];
                data[offset + 41 + index] = patch[index];
                patch[index] = saved;
            }
        }
    }
    /**
     * Returns a fresh copy of the chunk, so callers may modify it.
     */
    public final byte[] readBytes(int id) {
        ensureChunk(id);
        id &= 1023;
        System.gc();
        byte[] bytes = new byte[chunkSizes[id]];
        System.arraycopy(chunkData, chunkOffset(id), bytes, 0,
                         bytes.length);
        return bytes;
    }
    /**
     * The stream reads chunkData directly without copying it. Loading another file replaces the
     * array rather than its contents, so an open stream keeps reading the old data.
     */
    public final DataInputStream openStream(int id) {
        ensureChunk(id);
        id &= 1023;
        return new DataInputStream((new ByteArrayInputStream
                                    (chunkData, chunkOffset(id),
                                     chunkSizes[id])));
    }
    /**
     * Linear in the index; with sizes {10, 20, 5}, chunk 2 starts at 30.
     */
    private int chunkOffset(int index) {
        int offset = 0;
        while (--index >= 0)
            offset += chunkSizes[index];
        return offset;
    }
    // The upper bits of an id select the resource file holding it
    private void ensureChunk(int id) {
        int file;
        // The file is reloaded only when it differs from the one held, so consecutive loads from
        // one file parse it once.
        if ((file = id >> 10) != 0 && file != chunkIndex) {
            if (file > 0) {
                try {
                    // Errors from opening or reading are swallowed, and chunkIndex is set to the
                    // file number in every case.
                    DataInputStream datainputstream
                        = new DataInputStream(this.getClass()
                                                  .getResourceAsStream("" + file));
                    readChunk(datainputstream);
                    datainputstream.close();
                    datainputstream = null;
                    System.gc();
                } catch (Throwable throwable) {
                }
            } else
                readChunk(null);
            // Overrides the 0 or -1 that readChunk stores.
            chunkIndex = file;
        }
    }
    /**
     * Replaces the chunk tables with the contents of a stream: a flag byte, a char count, a size
     * table, one type byte per chunk, an int data length and the data. The old tables are released
     * before reading so their memory can be reclaimed before the new allocation. Null clears
     * everything and returns false; a read error returns false with the tables partly filled.
     */
    public boolean readChunk(DataInputStream datainputstream) {
        chunkSizes = null;
        chunkTypes = null;
        chunkData = null;
        System.gc();
        if (datainputstream == null) {
            chunkIndex = -1;
            return false;
        }
        chunkIndex = 0;
        try {
            // The shift binds after the addition, so bit 0 of the flag byte selects (1 + bit) <<
            // 1, giving 2- or 4-byte sizes.
            int sizeBytes = 1 + (datainputstream.read() & 0x1) << 1;
            char count = datainputstream.readChar();
            byte[] bytes = new byte[sizeBytes * count];
            datainputstream.readFully(bytes);
            chunkSizes = new int[count];
            int pos = 0;
            for (int entry = 0; entry < count; entry++) {
                // Sizes are big-endian; for two-byte sizes the first byte lands in bits 8 to 15.
                for (int shift = sizeBytes - 1; shift >= 0; shift--)
                    chunkSizes[entry] |= (bytes[pos++] & 0xff) << (shift << 3);
            }
            // The type bytes follow the size table directly.
            chunkTypes = new byte[count];
            datainputstream.readFully(chunkTypes);
            // The data length is read separately from the sizes, so the data block is taken as
            // stated.
            int dataLength = datainputstream.readInt();
            chunkData = new byte[dataLength];
            datainputstream.readFully(chunkData);
        } catch (Throwable throwable) {
            return false;
        }
        return true;
    }
    /**
     * Requires loadLines to have run; the index is not checked.
     */
    public final String getLine(int index) {
        return lines[index];
    }
    /**
     * Splits a text resource into lines on byte 10. At most 20000 bytes are read, and any read
     * error just ends the read. Null clears textData and textIndex but leaves lines as it is.
     */
    public final void loadLines(String string) {
        if (string == null) {
            textData = null;
            textIndex = null;
        } else {
            try {
                System.gc();
                InputStream inputstream = null;
                // The fixed buffer caps the read; a longer resource is cut off at 20000 bytes.
                byte[] bytes = new byte[20000];
                int length = 0;
                try {
                    inputstream = this.getClass()
                                      .getResourceAsStream(string);
                    if (inputstream != null)
                        for (int n; (n = inputstream.read(bytes, length, bytes.length - length)) > 0;)
                            length += n;
                } catch (Exception exception) {
                }
                int count = 0;
                int pos;
                for (pos = 0; pos < length; pos++) {
                    if (bytes[pos] == 10)
                        count++;
                }
                // One entry per newline, plus one when the data does not end with a newline.
                lines = new String[pos > 0 && bytes[pos - 1] != 10 ? count + 1 : count];
                int line = 0;
                int start = 0;
                for (int index = 0; index < length; index++) {
                    if (bytes[index] == 10) {
                        // Each line drops the byte just before its newline; for "ab\r\ncd" the
                        // first line is built from 3 - 0 - 1 = 2 bytes, "ab".
                        lines[line] = new String(bytes, start, index - start - 1);
                        start = index + 1;
                        line++;
                    }
                }
                // A final line without a newline keeps all its bytes.
                if (start < length)
                    lines[line] = new String(bytes, start, length - start);
                inputstream.close();
                inputstream = null;
                bytes = null;
                System.gc();
            } catch (Throwable throwable) {
            }
        }
    }
    /**
     * Installs a bitmap font. On first install, marked by sprite 3 holding metric 255 (then reset
     * to 0), each sprite's originX and originY pair is read as a 16-bit step (high and low byte)
     * and added to a running char code. The origins are then replaced by code and glyphOriginY.
     * For example, steps of 32 and 1 give codes 32 and 33, which keeps the codes ascending for
     * findGlyph.
     */
    public void setCharMetrics(Sprite[] sprites) {
        glyphs = sprites;
        // The 255 marker keeps the conversion from running twice on the same array.
        if (glyphs != null && sprites[3].metric == 255) {
            sprites[3].metric = 0;
            short code = 0;
            for (int index = 0; index < sprites.length; index++) {
                Sprite sprite = sprites[index];
                // The running sum is a short, so it wraps past 32767.
                code += (sprite.originX << 8) + (sprite.originY & 0xff);
                sprite.originX = sprite.code;
                sprite.originY = sprite.glyphOriginY;
                sprite.code = code;
            }
        }
    }
    /**
     * Switches back to the system font with the style byte at the given index. The default table
     * holds only size constants, so indexes 0, 1 and 2 give small, medium and large with the
     * system face and plain style.
     */
    public void setFontStyle(int index) {
        glyphs = null;
        // Built lazily, so only callers that choose a style pay for it.
        if (fontStyles == null)
            fontStyles = new byte[] { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
        byte style = fontStyles[index];
        // Masks split the byte into face (0x60), style (0x07) and size (0x18).
        font = Font.getFont((style & 0x60), (style & 0x7), (style & 0x18));
        fontIndex = index;
    }
    /**
     * Grows only when the current buffer is too short; existing contents are not kept.
     */
    private void ensureCharBuffer(int length) {
        if (charBuffer == null || charBuffer.length < length)
            charBuffer = new char[length];
    }
    public int measureString(String string) {
        return measureSubstring(string, 0, string.length());
    }
    /**
     * Copies through the shared buffer so that measureChars works on a char array for both fonts.
     */
    public int measureSubstring(String string, int offset, int length) {
        ensureCharBuffer(length);
        for (int index = 0; index < length; index++)
            charBuffer[index] = string.charAt(offset + index);
        return measureChars(charBuffer, 0, length);
    }
    public int measureChar(char c) {
        ensureCharBuffer(1);
        charBuffer[0] = c;
        return measureChars(charBuffer, 0, 1);
    }
    /**
     * With a bitmap font, sums glyph advances and uses glyphs[2].metric for chars that have no
     * glyph; otherwise asks the system font.
     */
    public int measureChars(char[] chars, int offset, int length) {
        if (glyphs != null) {
            int end = offset + length;
            int width = 0;
            for (; offset < end; offset++) {
                Sprite sprite = findGlyph(chars[offset]);
                // A missing glyph still takes space, so text laid out with measureChars matches
                // what drawChars does.
                if (sprite != null)
                    width += sprite.advance;
                else
                    width += glyphs[2].metric;
            }
            return width;
        }
        // Zero length returns 0 early, without calling the font.
        if (length == 0)
            return 0;
        return font.charsWidth(chars, offset, length);
    }
    /**
     * Binary search over glyph codes compared as unsigned chars; the glyph array must be sorted
     * ascending by code. Returns null when there is no match.
     */
    private Sprite findGlyph(char c) {
        int low = 0;
        int high = glyphs.length - 1;
        while (low <= high) {
            int mid = low + high >> 1;
            char code;
            // The code is cast to char so codes above 32767 compare as unsigned.
            if ((code = (char) glyphs[mid].code) < c)
                low = mid + 1;
            else if (code <= c)
                return glyphs[mid];
            else
                high = mid - 1;
        }
        return null;
    }
    /**
     * Bitmap fonts store the baseline in glyphs[1].metric.
     */
    public int getBaseline() {
        if (glyphs != null)
            return glyphs[1].metric;
        return font.getBaselinePosition();
    }
    /**
     * Bitmap fonts store the line height in glyphs[0].metric.
     */
    public int getFontHeight() {
        if (glyphs != null)
            return glyphs[0].metric;
        return font.getHeight();
    }
    /**
     * Draws the whole string; see drawStringBox.
     */
    public void drawString(Graphics graphics, String string, int x, int y,
                           int anchor) {
        drawStringBox(graphics, string, 0, string.length(), x, y, anchor);
    }
    /**
     * Copies the substring into the shared buffer and draws it, showing each '[' as a space.
     */
    public void drawStringBox(Graphics graphics, String string, int offset,
                              int length, int x, int y, int anchor) {
        ensureCharBuffer(length);
        for (int index = 0; index < length; index++) {
            charBuffer[index] = string.charAt(offset + index);
            // Only the drawn copy changes; the string itself is untouched.
            if (charBuffer[index] == '[')
                charBuffer[index] = ' ';
        }
        drawChars(graphics, charBuffer, 0, length, x, y, anchor);
    }
    /**
     * Applies the vertical and horizontal anchor itself, then draws from the top-left, so both
     * fonts share one anchoring rule.
     */
    public void drawChars(Graphics graphics, char[] chars, int offset, int length,
                          int x, int y, int anchor) {
        // BASELINE takes precedence over BOTTOM when both are set.
        if ((anchor & Graphics.BASELINE) != 0)
            y -= getBaseline();
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= getFontHeight();
        // HCENTER has the value 1, so the width is shifted right by 1 (halved) for centering and
        // by 0 for RIGHT; a 40-pixel string centered at x = 100 starts at x = 80.
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0)
            x -= measureChars(chars, offset, length) >> (anchor & Graphics.HCENTER);
        if (glyphs != null) {
            int end = length + offset;
            for (int index = offset; index < end; index++) {
                Sprite sprite;
                if ((sprite = findGlyph(chars[index])) != null) {
                    int glyphY = y;
                    // Chars whose low byte is 128 or more, cast to a signed byte, are drawn one
                    // pixel higher when y is below 110 on screen.
                    if ((byte) chars[index] < 0 && y > 110)
                        glyphY--;
                    sprite.draw(graphics, x, glyphY, 0);
                    x += sprite.advance;
                } else
                    x += glyphs[2].metric;
            }
        } else if (length != 0) {
            // Sets the font only when it differs, avoiding a call on every string.
            if (graphics.getFont() != font)
                graphics.setFont(font);
            // Anchoring is already applied above, so the platform draws from the top-left.
            graphics.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    public void drawRegionAt(Image image, int srcX, int srcY, int width,
                             int height, Graphics graphics, int destX,
                             int destY) {
        drawRegionTo(image, srcX, srcY, width, height, graphics, destX, destY);
    }
    /**
     * Draws an untransformed region with its top-left at the destination.
     */
    public static void drawRegionTo(Image image, int srcX, int srcY, int width,
                                    int height, Graphics graphics, int destX,
                                    int destY) {
        graphics.drawRegion(image, srcX, srcY, width, height, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
    }
    // Draws a vertical, ordered-dithered gradient from topColor to bottomColor
    public void fillGradientBar(Image image, int x, int y, int width,
                                int height, int topColor, int bottomColor) {
        // The table is built once and shared by all instances.
        if (ditherMatrix == null)
            ditherMatrix = packString("@\002\002\"\"\012\012**BBbbJJjj22\022\022::\032\032rrRRzzZZ\016\016..\006\006&&NNnnFFff>>\036\03666\026\026~~^^vvVV*+)-%5\025UU\000");
        // Channels are cut to multiples of 8 (mask 0xf8), so a row's exact value falls between two
        // such steps and the dither chooses between them.
        int red = topColor >> 16 & 0xf8;
        int green = topColor >> 8 & 0xf8;
        int blue = topColor & 0xf8;
        int redRange = (bottomColor >> 16 & 0xf8) - red;
        int greenRange = (bottomColor >> 8 & 0xf8) - green;
        int blueRange = (bottomColor & 0xf8) - blue;
        int rows = height;
        int remaining = width;
        // At most four columns are computed; the strip is then repeated across the full width.
        int stripWidth = Math.min(4, remaining);
        int[] ints = new int[stripWidth * rows];
        for (int row = 0; row < rows; row++) {
            // Dividing by rows - 1 puts the top colour on row 0 and the bottom colour on the last
            // row, so height must be at least 2.
            int r = red + redRange * row / (rows - 1);
            int g = green + greenRange * row / (rows - 1);
            int b = blue + blueRange * row / (rows - 1);
            int rFrac = r & 0x7;
            int gFrac = g & 0x7;
            int bFrac = b & 0x7;
            int rBase = r - rFrac;
            int gBase = g - gFrac;
            int bBase = b - bFrac;
            // The remainder 0..7 becomes a threshold of 0..224. For rows = 9 and red going from 0
            // to 248, row 1 has r = 31, so the base is 24, the threshold is 224, and the pixel
            // rounds up to 32 wherever the table entry is below 224.
            int rThreshold = rFrac << 5;
            int gThreshold = gFrac << 5;
            int bThreshold = bFrac << 5;
            for (int col = 0; col < stripWidth; col++) {
                // Only columns 0 to 3 of each 8-entry table row are used, since the strip is at
                // most four pixels wide.
                int dither = ditherMatrix[col + ((row & 7) << 3)] & 0xff;
                int rOut = rBase + (rThreshold <= dither ? 0 : 8);
                int gOut = gBase + (gThreshold <= dither ? 0 : 8);
                int bOut = bBase + (bThreshold <= dither ? 0 : 8);
                ints[col + row * stripWidth] = (0xff000000
                                                | ((rOut > 255 ? 255 : rOut)
                                                   << 16)
                                                | ((gOut > 255 ? 255 : gOut)
                                                   << 8)
                                                | (bOut > 255 ? 255 : bOut));
            }
        }
        // The strip is opaque because every pixel carries alpha 0xff.
        Image strip = createImageFromRgb(ints, stripWidth, rows, false);
        // The target image must be mutable, since drawing goes through its Graphics.
        Graphics graphics = image.getGraphics();
        graphics.setClip(x, y, width, height);
        // The clip keeps the last repeat of the strip from spilling past the given width.
        for (; remaining > 0; remaining -= stripWidth) {
            graphics.drawImage(strip, x, y, Graphics.TOP | Graphics.LEFT);
            x += stripWidth;
        }
        System.gc();
    }
    /**
     * Thin wrapper over Image.createRGBImage.
     */
    public Image createImageFromRgb(int[] ints, int width, int height,
                                    boolean processAlpha) {
        return Image.createRGBImage(ints, width, height, processAlpha);
    }
    /**
     * Clears the sprite list and, for a positive capacity, allocates room for that many sprites.
     * The sort axis is chosen from the map's pixel size, so the tile map must be set up first.
     * Also forces a full redraw of the back buffer.
     */
    public void resetSprites(int capacity) {
        spriteCount = 0;
        sprites = null;
        spriteXs = null;
        spriteYs = null;
        spriteTransforms = null;
        sortKeys = null;
        sortKeyBase = 0;
        sortNeeded = true;
        visibleSprites = null;
        bufferDirty = true;
        System.gc();
        // Zero or negative capacity leaves no arrays, so addSprite cannot be used until the next
        // positive reset.
        if (capacity > 0) {
            // Sorting along the longer axis spreads the keys out most, so the range search in
            // drawSprites skips more sprites.
            sortVertical = getMapHeight() * getTileHeight() > getMapWidth() * getTileWidth();
            sprites = new Sprite[capacity];
            spriteXs = new short[capacity];
            spriteYs = new short[capacity];
            spriteTransforms = new byte[capacity];
            sortKeys = new int[capacity];
            visibleSprites = new int[capacity];
        }
    }
    /**
     * Appends one sprite at map position (x, y) with a transform; at most the capacity passed to
     * resetSprites fit. Keys are sorted only on the first draw after resetSprites, so all sprites
     * should be added before that draw.
     */
    public void addSprite(Sprite sprite, int x, int y, int transform) {
        sprites[spriteCount] = sprite;
        spriteXs[spriteCount] = (short) x;
        spriteYs[spriteCount] = (short) y;
        spriteTransforms[spriteCount] = (byte) transform;
        // Sort key: position along the longer map axis in the high half, sprite index in the low half
        int position = (sortVertical
                        ? spriteTop(spriteCount) : spriteLeft(spriteCount));
        sortKeys[spriteCount] = position << 16 | spriteCount;
        // Keeps the longest extent seen so the range search in drawSprites reaches far enough
        // back.
        sortKeyBase
            = Math.max(sortKeyBase,
                       sortVertical ? sprites[spriteCount].height : sprites[spriteCount].width);
        spriteCount++;
    }
    /**
     * Left edge on the map: the stored x plus the sprite's anchor offset for its transform.
     */
    private int spriteLeft(int index) {
        return spriteXs[index] + (sprites[index].getAnchorX(spriteTransforms[index]));
    }
    /**
     * Top edge on the map, computed the same way as spriteLeft.
     */
    private int spriteTop(int index) {
        return spriteYs[index] + (sprites[index].getAnchorY(spriteTransforms[index]));
    }
    /**
     * Searches ints[0..high]. Returns the index of a match, or else the index of the first larger
     * element; for {10, 20, 30} and key 25 the result is 2.
     */
    static int binarySearch(int[] ints, int high, int key) {
        int low = 0;
        while (low <= high) {
            int mid = low + high >> 1;
            int value;
            if ((value = ints[mid]) < key)
                low = mid + 1;
            else if (value <= key)
                return mid;
            else
                high = mid - 1;
        }
        // After the loop, high + 1 is where the key would be inserted.
        return high + 1;
    }
    /**
     * Draws every sprite overlapping the map rectangle (x, y, width, height) into the buffer at
     * (destX, destY), in the order the sprites were added.
     */
    private void drawSprites(int x, int y, int destX, int destY,
                             int width, int height) {
        // The sort runs once after resetSprites and is skipped on later draws.
        if (sortNeeded) {
            combSort(sortKeys, spriteCount);
            sortNeeded = false;
        }
        // Sprites whose sort position is at or beyond the far edge of the area cannot overlap it,
        // so the scan stops there.
        int end = sortVertical ? y + height : x + width;
        int visibleCount = 0;
        // Starting sortKeyBase before the area still reaches sprites that begin earlier but extend
        // into it, because no sprite is longer than sortKeyBase.
        int index = binarySearch(sortKeys, spriteCount - 1,
                                 (sortVertical ? y : x) - sortKeyBase << 16);
        while (index < spriteCount
               && sortKeys[index] >> 16 < end) {
            // The low 16 bits of the key give back the sprite index.
            int sprite = sortKeys[index] & 0xffff;
            if (rectsOverlap(spriteLeft(sprite), spriteTop(sprite),
                             sprites[sprite].width,
                             sprites[sprite].height, x, y,
                             width, height))
                visibleSprites[visibleCount++] = sprite;
            index++;
        }
        // Subtracting these moves a sprite from map coordinates into buffer coordinates.
        int shiftX = x - destX;
        int shiftY = y - destY;
        // Sorting by index restores insertion order, so sprites added later are drawn on top.
        combSort(visibleSprites, visibleCount);
        int clipX = bufferGraphics.getClipX();
        int clipY = bufferGraphics.getClipY();
        int clipWidth = bufferGraphics.getClipWidth();
        int clipHeight = bufferGraphics.getClipHeight();
        // The clip keeps sprites inside the redrawn piece, so they do not overwrite buffer areas
        // that are still valid.
        bufferGraphics.setClip(destX, destY, width, height);
        for (int visible = 0; visible < visibleCount; visible++) {
            int sprite = visibleSprites[visible];
            sprites[sprite].draw(bufferGraphics,
                                 (spriteXs[sprite] - shiftX),
                                 (spriteYs[sprite] - shiftY),
                                 spriteTransforms[sprite]);
        }
        // Restores the caller's clip.
        bufferGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    /**
     * Starts a new map of the given size with every cell empty and the scroll at 0.
     */
    private void initTiles(int mapWidth, int mapHeight, Image image, int tileWidth,
                           int tileHeight) {
        scrollX = 0;
        scrollY = 0;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        System.gc();
        tileMap = new short[mapHeight * mapWidth];
        // Clearing the old tile table makes setTileImage see no previous tiles, so it does not
        // clear the fresh map again.
        tileSrcX = null;
        loadTileImage(image, tileWidth, tileHeight);
    }
    /**
     * Cuts the image into a grid of tiles numbered row by row; 64x32 pixels with 16x16 tiles gives
     * 8 tiles, with tile 5 at (16, 16). Image dimensions must be multiples of the tile size, since
     * the loops fill one entry per step up to the full image size. Returns true when the map was
     * cleared.
     */
    private boolean setTileImage(Image image, int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int oldCount = tileSrcX != null ? tileSrcX.length : 0;
        // Whole tiles only: floor(width / tileWidth) * floor(height / tileHeight).
        int newCount = imageWidth / this.tileWidth * (imageHeight / this.tileHeight);
        // When the new image has fewer tiles, every cell is cleared so no entry refers past the
        // new table.
        if (oldCount > newCount)
            fillTiles(0, 0, mapWidth, mapHeight, 0);
        tileImage = image;
        tileSrcX = new int[newCount];
        tileSrcY = new int[newCount];
        int tile = 0;
        for (int srcY = 0; srcY < imageHeight; srcY += this.tileHeight) {
            for (int srcX = 0; srcX < imageWidth; srcX += this.tileWidth) {
                tileSrcX[tile] = srcX;
                tileSrcY[tile] = srcY;
                tile++;
            }
        }
        return oldCount > newCount;
    }
    /**
     * Stores the view size, clamped at 0. A negative size also drops the tile image, tables and
     * map and returns true; any other size returns false.
     */
    private boolean setViewSize(int width, int height) {
        viewWidth = Math.max(0, width);
        viewHeight = Math.max(0, height);
        // A zero size keeps the tile data.
        if (width >= 0 && height >= 0)
            return false;
        tileImage = null;
        tileSrcX = null;
        tileSrcY = null;
        tileMap = null;
        return true;
    }
    /**
     * The arguments are negated, so setScrollOffset(-32, 0) shows map x = 32 at the left edge.
     */
    public void setScrollOffset(int x, int y) {
        scrollX = -x;
        scrollY = -y;
    }
    public int getTileWidth() {
        return tileWidth;
    }
    public int getTileHeight() {
        return tileHeight;
    }
    public int getMapWidth() {
        return mapWidth;
    }
    public int getMapHeight() {
        return mapHeight;
    }
    /**
     * Draws one map rectangle into the buffer: tiles first, then the sprites over them.
     */
    private void drawViewport(int x, int y, int destX, int destY,
                              int width, int height) {
        if (!renderDisabled) {
            drawTilesLayer(x, y, destX, destY, width, height);
            drawSprites(x, y, destX, destY, width, height);
        }
    }
    // Draws the map area at (x, y) into the back buffer: a partial top row, full rows, then a partial bottom row
    private void drawTilesLayer(int x, int y, int destX, int destY,
                                int width, int height) {
        // No bounds checks: the rectangle must lie inside the map, which paintTiles ensures by
        // clamping the scroll.
        int tileOffsetX = x % tileWidth;
        int tileOffsetY = y % tileHeight;
        int startX = destX;
        int index;
        // Map cell of the top-left corner; for 16-pixel tiles and x = 20 that is column 1, with a
        // 4-pixel offset into the tile.
        int rowStart = index = x / tileWidth + y / tileHeight * mapWidth;
        int rowsLeft = height;
        int firstWidth;
        // The first column is cut to the part of the tile right of the offset (12 pixels in that
        // example) and to the area width.
        if (tileOffsetX != 0) {
            if ((firstWidth = tileWidth - tileOffsetX) > width)
                firstWidth = width;
        } else
            firstWidth = 0;
        // A partial top row is drawn only when y is not on a tile boundary; its height is cut the
        // same way.
        if (tileOffsetY != 0) {
            int columnsLeft = width;
            int firstHeight;
            if ((firstHeight = tileHeight - tileOffsetY) > height)
                firstHeight = height;
            if (tileOffsetX != 0) {
                int tile;
                // Cell value 0 is skipped, and n draws tile n - 1 from the image.
                if ((tile = tileMap[index]) > 0) {
                    tile--;
                    bufferGraphics.drawRegion(tileImage, tileSrcX[tile] + tileOffsetX,
                                              tileSrcY[tile] + tileOffsetY,
                                              firstWidth, firstHeight, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                index++;
                columnsLeft -= firstWidth;
                destX += firstWidth;
            }
            while (columnsLeft >= tileWidth) {
                int tile;
                if ((tile = tileMap[index]) > 0) {
                    tile--;
                    bufferGraphics.drawRegion(tileImage, tileSrcX[tile],
                                              tileSrcY[tile] + tileOffsetY,
                                              tileWidth, firstHeight, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                index++;
                columnsLeft -= tileWidth;
                destX += tileWidth;
            }
            int tile;
            if (columnsLeft > 0 && (tile = tileMap[index]) > 0) {
                tile--;
                bufferGraphics.drawRegion(tileImage, tileSrcX[tile],
                                          tileSrcY[tile] + tileOffsetY, columnsLeft,
                                          firstHeight, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
            }
            // Moves down one map row and back to the left edge of the area.
            rowsLeft -= firstHeight;
            index = rowStart += mapWidth;
            destX = startX;
            destY += firstHeight;
        }
        // Full-height rows, each built from a partial first column, whole tiles and a partial last
        // column.
        for (; rowsLeft >= tileHeight; rowsLeft -= tileHeight) {
            int columnsLeft = width;
            if (tileOffsetX != 0) {
                int tile;
                if ((tile = tileMap[index]) > 0) {
                    tile--;
                    bufferGraphics.drawRegion(tileImage, tileSrcX[tile] + tileOffsetX,
                                              tileSrcY[tile], firstWidth,
                                              tileHeight, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                index++;
                columnsLeft -= firstWidth;
                destX += firstWidth;
            }
            while (columnsLeft >= tileWidth) {
                int tile;
                if ((tile = tileMap[index]) > 0) {
                    tile--;
                    bufferGraphics.drawRegion(tileImage, tileSrcX[tile],
                                              tileSrcY[tile], tileWidth,
                                              tileHeight, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                index++;
                columnsLeft -= tileWidth;
                destX += tileWidth;
            }
            int tile;
            if (columnsLeft > 0 && (tile = tileMap[index]) > 0) {
                tile--;
                bufferGraphics.drawRegion(tileImage, tileSrcX[tile],
                                          tileSrcY[tile], columnsLeft,
                                          tileHeight, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
            }
            index = rowStart += mapWidth;
            destX = startX;
            destY += tileHeight;
        }
        // The leftover rows at the bottom are drawn with the reduced height rowsLeft.
        if (rowsLeft > 0) {
            int columnsLeft = width;
            if (tileOffsetX != 0) {
                int tile;
                if ((tile = tileMap[index]) > 0) {
                    tile--;
                    bufferGraphics.drawRegion(tileImage, tileSrcX[tile] + tileOffsetX,
                                              tileSrcY[tile], firstWidth,
                                              rowsLeft, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                index++;
                columnsLeft -= firstWidth;
                destX += firstWidth;
            }
            while (columnsLeft >= tileWidth) {
                int tile;
                if ((tile = tileMap[index]) > 0) {
                    tile--;
                    bufferGraphics.drawRegion(tileImage, tileSrcX[tile],
                                              tileSrcY[tile], tileWidth,
                                              rowsLeft, 0, destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                index++;
                columnsLeft -= tileWidth;
                destX += tileWidth;
            }
            int tile;
            if (columnsLeft > 0 && (tile = tileMap[index]) > 0) {
                tile--;
                bufferGraphics.drawRegion(tileImage, tileSrcX[tile],
                                          tileSrcY[tile], columnsLeft, rowsLeft,
                                          0, destX, destY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    /**
     * Public entry point for initTiles; call it before resetSprites, which reads the map size.
     */
    public void initTilemap(int mapWidth, int mapHeight, Image image, int tileWidth,
                            int tileHeight) {
        initTiles(mapWidth, mapHeight, image, tileWidth, tileHeight);
    }
    /**
     * Changes the tile image and forces a full redraw, since the same map cells may now show
     * different pixels.
     */
    public void loadTileImage(Image image, int tileWidth, int tileHeight) {
        setTileImage(image, tileWidth, tileHeight);
        bufferDirty = true;
    }
    /**
     * Sets every cell in the rectangle to one tile value; no bounds checks.
     */
    public void fillTiles(int x, int y, int width, int height,
                          int tile) {
        int rowStart = y * mapWidth + x;
        for (int row = y; row < y + height; row++) {
            int index = rowStart;
            for (int col = x; col < x + width; col++) {
                tileMap[index] = (short) tile;
                bufferDirty = true;
                index++;
            }
            rowStart += mapWidth;
        }
    }
    /**
     * Creates a back buffer of the given size, which is also the visible map window. The old
     * buffer is dropped first so its memory can be reclaimed before the new one is created.
     */
    public void setBackBufferSize(int width, int height) {
        bufferGraphics = null;
        backBuffer = null;
        // A negative size here also discards the tile data.
        setViewSize(width, height);
        System.gc();
        // Zero or negative leaves no buffer, and paintTiles then draws nothing.
        if (width > 0 && height > 0) {
            backBuffer = Image.createImage(width, height);
            bufferGraphics = backBuffer.getGraphics();
            bufferDirty = true;
        }
    }
    /**
     * Row-major index y * mapWidth + x; any change marks the whole buffer for redraw.
     */
    public void setTile(int x, int y, int tile) {
        tileMap[y * mapWidth + x] = (short) tile;
        bufferDirty = true;
    }
    /**
     * Brings the back buffer up to date for the current scroll and copies it to the screen.
     */
    public void paintTiles(Graphics graphics) {
        if (backBuffer == null)
            return;
        // Clamp the scroll to the map edges and shift the output by the excess
        int excessX;
        // For a 320-pixel map, a 176-pixel view and scrollX = 200, excessX = 56: the view is drawn
        // from x = 144 and shifted 56 pixels left. A scroll of -10 draws from 0, shifted 10 pixels
        // right.
        if (scrollX < 0)
            excessX = scrollX;
        else if ((excessX = scrollX + viewWidth - mapWidth * tileWidth) < 0)
            excessX = 0;
        int excessY;
        if (scrollY < 0)
            excessY = scrollY;
        else if ((excessY = scrollY + viewHeight - mapHeight * tileHeight) < 0)
            excessY = 0;
        // Clamping also keeps scrollX and scrollY non-negative, which drawBuffer's modulo needs.
        if (excessX != 0 || excessY != 0) {
            scrollX -= excessX;
            scrollY -= excessY;
            graphics.translate(-excessX, -excessY);
        }
        // Update must come first so the buffer matches the clamped scroll before it is copied.
        updateBuffer();
        drawBuffer(graphics);
        // Restores the caller's scroll and translation, so the clamp does not last beyond this
        // call.
        if (excessX != 0 || excessY != 0) {
            scrollX += excessX;
            scrollY += excessY;
            graphics.translate(excessX, excessY);
        }
    }
    // The back buffer wraps around, so it is drawn in up to four pieces
    private void drawBuffer(Graphics graphics) {
        // Buffer column of the left view edge. For view 176 and scrollX 200 the split is 24:
        // buffer columns 24..175 go to 0..151, then columns 0..23 to 152..175.
        int splitX = scrollX % viewWidth;
        int splitY = scrollY % viewHeight;
        if (splitX == 0) {
            if (splitY == 0) {
                drawRegionTo(backBuffer, 0, 0, viewWidth, viewHeight, graphics,
                             0, 0);
                return;
            }
            int topHeight = viewHeight - splitY;
            drawRegionTo(backBuffer, 0, splitY, viewWidth, topHeight, graphics, 0,
                         0);
            drawRegionTo(backBuffer, 0, 0, viewWidth, splitY, graphics, 0,
                         topHeight);
        } else if (splitY == 0) {
            int leftWidth = viewWidth - splitX;
            drawRegionTo(backBuffer, splitX, 0, leftWidth, viewHeight, graphics, 0, 0);
            drawRegionTo(backBuffer, 0, 0, splitX, viewHeight, graphics, leftWidth, 0);
        } else {
            int topHeight = viewHeight - splitY;
            int leftWidth = viewWidth - splitX;
            drawRegionTo(backBuffer, splitX, splitY, leftWidth, topHeight, graphics, 0, 0);
            drawRegionTo(backBuffer, 0, splitY, splitX, topHeight, graphics, leftWidth, 0);
            drawRegionTo(backBuffer, splitX, 0, leftWidth, splitY, graphics, 0,
                         topHeight);
            drawRegionTo(backBuffer, 0, 0, splitX, splitY, graphics, leftWidth,
                         topHeight);
        }
    }
    // Redraws only the strips of the back buffer uncovered since the last scroll
    private void updateBuffer() {
        // Setting the last position a full view away makes the differences below equal the view
        // size, which triggers a full redraw.
        if (bufferDirty) {
            bufferDirty = false;
            lastScrollX = scrollX - viewWidth;
            lastScrollY = scrollY - viewHeight;
        }
        // Nothing is drawn when the scroll has not changed since the last update.
        if (lastScrollX != scrollX || lastScrollY != scrollY) {
            int stripX = scrollX;
            // Scrolling right from 100 to 108 with view 176 gives 8 columns at stripX = 108 + 168
            // = 276, the newly visible right edge.
            int columns = Math.min(viewWidth, Math.abs(lastScrollX - scrollX));
            if (lastScrollX < scrollX)
                stripX += viewWidth - columns;
            lastScrollX = scrollX;
            int stripY = scrollY;
            int rows = Math.min(viewHeight, Math.abs(lastScrollY - scrollY));
            if (lastScrollY < scrollY)
                stripY += viewHeight - rows;
            lastScrollY = scrollY;
            // A jump of a whole view or more redraws everything in one call.
            if (columns == viewWidth && rows == viewHeight)
                redrawArea(scrollX, scrollY, columns, rows);
            else {
                if (columns > 0)
                    redrawArea(stripX, scrollY, columns, viewHeight);
                if (rows > 0)
                    redrawArea(scrollX, stripY, viewWidth, rows);
            }
        }
    }
    /**
     * Draws a map rectangle into the buffer at its wrapped position, splitting it where it crosses
     * the buffer's right or bottom edge. With view 176, x = 350 and width 8: bufferX = 174,
     * overflowX = 6, so 2 columns go at 174 and 6 at 0.
     */
    private void redrawArea(int x, int y, int width, int height) {
        // Map coordinates must be non-negative for the modulo to give a buffer position.
        int bufferX = x % viewWidth;
        int bufferY = y % viewHeight;
        int overflowX = bufferX + width - viewWidth;
        int overflowY = bufferY + height - viewHeight;
        // When neither overflow is positive, the rectangle fits without wrapping and is drawn in
        // one call.
        if (overflowX <= 0) {
            if (overflowY <= 0)
                drawViewport(x, y, bufferX, bufferY, width, height);
            else {
                int topHeight = height - overflowY;
                drawViewport(x, y, bufferX, bufferY, width, topHeight);
                drawViewport(x, y + topHeight, bufferX, 0, width, overflowY);
            }
        } else {
            int leftWidth = width - overflowX;
            if (overflowY <= 0) {
                drawViewport(x, y, bufferX, bufferY, leftWidth, height);
                drawViewport(x + leftWidth, y, 0, bufferY, overflowX, height);
            } else {
                // When both edges are crossed, the rectangle is drawn as four pieces, one per
                // buffer quadrant.
                int topHeight = height - overflowY;
                drawViewport(x, y, bufferX, bufferY, leftWidth, topHeight);
                drawViewport(x, y + topHeight, bufferX, 0, leftWidth, overflowY);
                drawViewport(x + leftWidth, y + topHeight, 0, 0, overflowX,
                             overflowY);
                drawViewport(x + leftWidth, y + topHeight - topHeight, 0, bufferY,
                             overflowX, topHeight);
            }
        }
    }
    /**
     * Loads an animation set from a resource id, once per id, appending it to every per-set table
     * so its set index is its position in animSetIds. The stream supplies, in order: animations
     * and their frame counts and loop counts, per-frame info and offsets, layers with their parts
     * and part flags, module counts and five module columns, then the duration table. If reading
     * throws, the id stays registered with a partly filled set.
     */
    public void loadCharSet(int id) {
        System.gc();
        // A duplicate id returns at once, so repeated calls are cheap.
        if (animSetIds != null) {
            for (int index = animSetIds.length - 1; index >= 0; index--) {
                if (id == animSetIds[index])
                    return;
            }
        }
        // The id is registered before reading, which fixes the set index used below.
        animSetIds = appendChar(animSetIds, (char) id);
        int set = animSetIds.length - 1;
        try {
            animStream = openStream(id);
            // Skips the first byte of the stream.
            animStream.read();
            int value = animStream.readChar();
            animations = appendIntArray(animations, value);
            int[] animTable = animations[set];
            // Each animation gets its first frame and frame count; the return value is the total
            // number of frames.
            int frameCount = readRanges(animTable);
            // Loop counts are 6 bits wide, so -1 is stored as 63; setAnimState reads it back as
            // -1, which never counts down and so repeats forever.
            for (int index = 0; index < value; index++)
                animTable[index] |= (0x3f & readSignedValue()) << 10;
            frameInfo = appendByteArray(frameInfo, frameCount);
            byte[] bytes = frameInfo[set];
            frameOffsets = appendIntArray(frameOffsets, frameCount);
            int[] frameTable = frameOffsets[set];
            // The low byte of each value goes to frameInfo and the rest, shifted down by 8, goes
            // to the low bits of frameOffsets.
            for (int index = 0; index < frameCount; index++) {
                value = readUnsignedValue();
                bytes[index] = (byte) value;
                frameTable[index] = value >> 8;
            }
            // Adds each frame's layer index and x, y offsets above the bits just set.
            readPackedOffsets(frameTable);
            char layerCount = animStream.readChar();
            layerStarts = appendCharArray(layerStarts, layerCount);
            layers = appendIntArray(layers, layerCount);
            // Same layout as animations: first part and part count per layer.
            int partCount = readRanges(layers[set]);
            layerParts = appendIntArray(layerParts, partCount);
            int[] partTable = layerParts[set];
            // Flags are read from the high bits first; the byte 0b10011100 gives 2, 1, 3, 0.
            int bitsLeft = 0;
            // Part flags are packed four 2-bit values per byte
            for (int index = 0; index < partCount; index++) {
                if (bitsLeft == 0) {
                    value = readUnsignedValue();
                    bitsLeft = 8;
                }
                bitsLeft -= 2;
                partTable[index] = 3 & value >> bitsLeft;
            }
            readPackedOffsets(partTable);
            int moduleCount = 0;
            // Per-layer module counts go into bits 8 and up of layers, and their running sum into
            // layerStarts.
            for (int index = 0; index < layerCount; index++) {
                int size = readUnsignedValue();
                layers[set][index] |= size << 8;
                layerStarts[set][index] = (char) moduleCount;
                moduleCount += size;
            }
            // Each module column is read for all modules before the next column begins.
            moduleData = appendIntArray(moduleData, moduleCount);
            moduleExtra = appendCharArray(moduleExtra, moduleCount);
            int[] modules = moduleData[set];
            char[] chars = moduleExtra[set];
            // Bits 21 to 31 hold the first signed value.
            for (int index = 0; index < moduleCount; index++)
                modules[index] = readSignedValue() << 21;
            // Shifting left 21 and then right 11 without sign places an 11-bit two's-complement
            // value in bits 10 to 20.
            for (int index = 0; index < moduleCount; index++)
                modules[index] |= readSignedValue() << 21 >>> 11;
            for (int index = 0; index < moduleCount; index++)
                modules[index] |= readUnsignedValue();
            // The first unsigned value goes above bit 6 and the second is ORed below it.
            for (int index = 0; index < moduleCount; index++)
                chars[index] = (char) (readUnsignedValue() << 6);
            for (int index = 0; index < moduleCount; index++)
                chars[index] |= (char) readUnsignedValue();
            // The duration table has its own count, independent of the frame count.
            char durationCount = animStream.readChar();
            durations = appendCharArray(durations, durationCount);
            for (int index = 0; index < durationCount; index++)
                durations[set][index] = (char) readUnsignedValue();
        } catch (Exception exception) {
        }
        animStream = null;
    }
    // Fills each entry with (running start << 16 | count) and returns the total count
    private int readRanges(int[] ints)
        throws IOException {
        // With counts 3, 2, 4 the entries become 0<<16|3, 3<<16|2 and 5<<16|4, and 9 is returned.
        int total = 0;
        for (int index = 0; index < ints.length; index++) {
            int count = readUnsignedValue();
            ints[index] = total << 16 | count;
            total += count;
        }
        return total;
    }
    // Packs a 10-bit value into bits 22-31 and two signed 10-bit offsets into bits 12-21 and 2-11
    private void readPackedOffsets(int[] ints)
        throws IOException {
        // All values of one field are read for every entry before the next field begins.
        int length = ints.length;
        for (int index = 0; index < length; index++)
            ints[index] |= readUnsignedValue() << 22;
        // A value of -3 is stored as 0x3FD in bits 12 to 21; << 10 >> 22 restores -3 when reading.
        for (int index = 0; index < length; index++)
            ints[index] |= readSignedValue() << 22 >>> 10;
        for (int index = 0; index < length; index++)
            ints[index] |= readSignedValue() << 22 >>> 20;
    }
    // One unsigned byte, or a char after the escape byte 255
    private int readUnsignedValue()
        throws IOException {
        int value;
        // Values 0..254 take one byte; larger values take three.
        if ((value = animStream.read()) == 255)
            return animStream.readChar();
        return value;
    }
    // One signed byte, or a short after the escape byte -128
    private int readSignedValue()
        throws IOException {
        byte value;
        // Values -127..127 take one byte; others take three.
        if ((value = animStream.readByte()) == -128)
            return animStream.readShort();
        return value;
    }
    /**
     * Copies into a new array one longer on each call; a null input is treated as empty.
     */
    private static char[] appendChar(char[] chars, char c) {
        if (chars == null)
            chars = new char[0];
        char[] result = new char[chars.length + 1];
        System.arraycopy(chars, 0, result, 0, chars.length);
        result[chars.length] = c;
        return result;
    }
    /**
     * Appends a new zeroed row of the given length; existing rows are shared with the old outer
     * array, not copied.
     */
    private static int[][] appendIntArray(int[][] is, int length) {
        if (is == null)
            is = new int[0][];
        int[][] result = new int[is.length + 1][];
        System.arraycopy(is, 0, result, 0, is.length);
        result[is.length] = new int[length];
        return result;
    }
    private static byte[][] appendByteArray(byte[][] bytes,
                                            int length) {
        if (bytes == null)
            bytes = new byte[0][];
        byte[][] result = new byte[bytes.length + 1][];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        result[bytes.length] = new byte[length];
        return result;
    }
    private static char[][] appendCharArray(char[][] chars, int length) {
        if (chars == null)
            chars = new char[0][];
        char[][] result = new char[chars.length + 1][];
        System.arraycopy(chars, 0, result, 0, chars.length);
        result[chars.length] = new char[length];
        return result;
    }
    /**
     * Grows to exactly the requested length, keeping the contents and filling new entries with
     * zero; null counts as empty.
     */
    private static short[] ensureCapacity(short[] shorts, int length) {
        if (shorts == null)
            shorts = new short[0];
        if (length > shorts.length) {
            short[] result = new short[length];
            System.arraycopy(shorts, 0, result, 0, shorts.length);
            shorts = result;
        }
        return shorts;
    }
    /**
     * Drops all animation sets and slots; the next loadCharSet starts again at set index 0.
     */
    public void releaseCharData() {
        animSetIds = null;
        animations = null;
        frameInfo = null;
        frameOffsets = null;
        layerStarts = null;
        layers = null;
        layerParts = null;
        moduleData = null;
        moduleExtra = null;
        durations = null;
        animStates = null;
    }
    // Each slot holds 8 shorts: set, animation, frame, loops left, time, x, y, shown frame
    public void setAnimState(int slot, int setId, int animation) {
        // The set must already be loaded; otherwise the search runs past the end of animSetIds.
        int set = -1;
        while (setId != animSetIds[++set]) {
        }
        int base = slot * 8;
        animStates = ensureCapacity(animStates, (base + 8));
        animStates[base + 0] = (short) set;
        animStates[base + 1] = (short) animation;
        animStates[base + 2] = (short) 0;
        // << 16 >> 26 sign-extends bits 10 to 15, so a stored 63 reads as -1 (loop forever).
        animStates[base + 3]
            = (short) (animations[set][animation] << 16 >> 26);
        animStates[base + 4] = (short) 0;
        animStates[base + 5] = (short) 0;
        animStates[base + 6] = (short) 0;
        animStates[base + 7] = (short) 0;
    }
    /**
     * Advances a slot by elapsed milliseconds and returns whether it is still playing. deltaX and
     * deltaY receive the movement since the previous call, so callers can move an object by them.
     * Time carries across calls, so short steps add up to full frames.
     */
    public boolean stepAnimation(int slot, int elapsed) {
        int base = slot * 8;
        int loops;
        // A finished slot reports no movement and false.
        if ((loops = animStates[base + 3]) == 0) {
            deltaX = 0;
            deltaY = 0;
            return false;
        }
        short set = animStates[base + 0];
        int frame = animStates[base + 2];
        // Time is stored as an unsigned short, so it is masked back to 0..65535.
        int time = elapsed + (animStates[base + 4] & 0xffff);
        int prevX = animStates[base + 5];
        int prevY = animStates[base + 6];
        int animInfo;
        // The high 16 bits give the first frame of this animation within the set's frame tables.
        int firstFrame = (animInfo = animations[set][animStates[base + 1]]) >>> 16;
        int frameCount = animInfo & 0x3ff;
        int shownFrame = frame;
        // When the frame has changed since the last shown one, its priority is the floor that
        // later frames in this step must meet.
        int priority = frame != animStates[base + 7]
                       ? frameInfo[set][firstFrame + shownFrame] >> 6 & 0x3
                       : 0;
        char duration;
        // Several frames can pass in one step when elapsed exceeds their durations.
        while (time >= (duration = durations[set][frameInfo[set][firstFrame + frame] & 0x3f])) {
            time -= duration;
            if (++frame == frameCount) {
                // A finite loop count runs out on the last frame, which then stays shown with time
                // equal to its duration; a negative count never reaches 0.
                if (loops > 0 && --loops == 0) {
                    frame--;
                    time = duration;
                    break;
                }
                frame = 0;
                // Offsets are measured from the loop start, so on wrap the previous position is
                // moved back by the last frame's offset and the motion continues from where the
                // loop ended.
                int lastOffset = frameOffsets[set][firstFrame + (frameCount - 1)];
                prevX -= lastOffset << 10 >> 22;
                prevY -= lastOffset << 20 >> 22;
            }
            int framePriority;
            // The frame with the highest priority passed in this step is the one shown, so short
            // high-priority frames are not skipped; on equal priority the later frame wins.
            if ((framePriority = frameInfo[set][firstFrame + frame] >> 6 & 0x3) >= priority) {
                priority = framePriority;
                shownFrame = frame;
            }
        }
        int offset;
        // << 10 >> 22 sign-extends bits 12 to 21; << 20 >> 22 does the same for bits 2 to 11.
        int x = (offset = frameOffsets[set][firstFrame + frame]) << 10 >> 22;
        int y = offset << 20 >> 22;
        // Interpolate towards the next frame's position
        if ((offset & 3) > 0 && loops != 0 && (frame + 1 != frameCount || loops != 1)) {
            int baseX;
            int baseY;
            int nextFrame;
            // On the last frame the target is the next loop's first frame, so its offset is added
            // to this frame's position.
            if (frame + 1 == frameCount) {
                int current;
                baseX = (current = frameOffsets[set][firstFrame + frame]) << 10 >> 22;
                baseY = current << 20 >> 22;
                nextFrame = 0;
            } else {
                baseX = 0;
                baseY = 0;
                nextFrame = frame + 1;
            }
            int nextOffset = frameOffsets[set][firstFrame + nextFrame];
            int targetX = baseX + (nextOffset << 10 >> 22);
            int targetY = baseY + (nextOffset << 20 >> 22);
            // Progress is 12-bit fixed point; with x = 0, target 8 and 5 of 10 ms elapsed,
            // progress is 2048 and x becomes 4.
            int progress = (time << 12) / duration;
            x += (targetX - x) * progress >> 12;
            y += (targetY - y) * progress >> 12;
        }
        // The difference from the stored previous position gives this step's movement.
        deltaX = x - prevX;
        deltaY = y - prevY;
        animStates[base + 2] = (short) frame;
        animStates[base + 3] = (short) loops;
        animStates[base + 4] = (short) time;
        animStates[base + 5] = (short) x;
        animStates[base + 6] = (short) y;
        animStates[base + 7] = (short) shownFrame;
        return loops != 0;
    }
    // Writes (part, x, y, flags) quadruples for the shown frame and returns the part count
    public int getFrameParts(short[] shorts, int slot, int transform) {
        // Also sets currentSet, which the lines below rely on.
        int layer = currentFrameIndex(slot);
        int layerInfo;
        int index = (layerInfo = layers[currentSet][layer]) >>> 16;
        int[] ints = layerParts[currentSet];
        int count = layerInfo & 0xff;
        int end = index + count;
        int pos = 0;
        // Each part needs four shorts, so parts that do not fit are left out, but the full part
        // count is still returned.
        while (index < end && pos + 3 < shorts.length) {
            int part = ints[index++];
            shorts[pos++] = (short) (part >>> 22);
            // The caller's transform is XORed with the part's own flags; flag bit 2 negates x and
            // bit 1 negates y.
            int flags = part & 0x3 ^ transform;
            shorts[pos++]
                = (short) (((flags & 0x2) != 0 ? -1 : 1)
                           * (part << 10 >> 22));
            shorts[pos++]
                = (short) (((flags & 0x1) != 0 ? -1 : 1)
                           * (part << 20 >> 22));
            shorts[pos++] = (short) flags;
        }
        // May exceed the number of quadruples written when the array is short.
        return count;
    }
    /**
     * Draws every part of the slot's shown frame at (x, y), each part combining its own transform
     * with the given one.
     */
    public void drawAnimFrame(Graphics graphics, Sprite[] sprites, int slot,
                              int x, int y, int transform) {
        int layer = currentFrameIndex(slot);
        int layerInfo;
        int index = (layerInfo = layers[currentSet][layer]) >>> 16;
        int[] ints = layerParts[currentSet];
        int end = index + (layerInfo & 0xff);
        while (index < end) {
            int part;
            int offsetX = (part = ints[index++]) << 10 >> 22;
            int offsetY = part << 20 >> 22;
            Sprite sprite = sprites[part >>> 22];
            // Each part's offset is added to the shared sprite's origin only for the draw and
            // removed afterwards, so other users see the sprite unchanged.
            sprite.originX += offsetX;
            sprite.originY += offsetY;
            sprite.draw(graphics, x, y, (part & 0x3 ^ transform));
            sprite.originX -= offsetX;
            sprite.originY -= offsetY;
        }
    }
    /**
     * Returns the layer index of the slot's shown frame, and sets currentSet as a side effect.
     */
    private int currentFrameIndex(int slot) {
        int base = slot * 8;
        currentSet = animStates[base + 0];
        short animation = animStates[base + 1];
        int frame = (animations[currentSet][animation] >>> 16) + animStates[base + 7];
        return frameOffsets[currentSet][frame] >>> 22;
    }
    /**
     * Reads the last flushed snapshot, not keys pressed since.
     */
    public boolean hasPressedKeys() {
        return pressedKeys != 0;
    }
    /**
     * Drops every key state, but keys still held are reported as released after the next flush.
     */
    public synchronized void clearKeyState() {
        newPresses = 0;
        downKeys = 0;
        // Held keys move into the pending releases before heldKeys is zeroed.
        newReleases |= heldKeys;
        pressedKeys = 0;
        heldKeys = 0;
        releasedKeys = 0;
    }
    public int getHeldKeys() {
        return heldKeys;
    }
    public int getReleasedKeys() {
        return releasedKeys;
    }
    public int getPressedKeys() {
        return pressedKeys;
    }
    /**
     * Turns the events gathered since the last call into this frame's snapshot. heldKeys includes
     * keys pressed this frame, so a press and release within one frame still reads as held for
     * that frame.
     */
    public synchronized void flushKeyState() {
        pressedKeys = newPresses;
        newPresses = 0;
        // Keys released since the last flush stop counting as down.
        downKeys &= ~newReleases;
        heldKeys = pressedKeys | downKeys;
        releasedKeys = newReleases;
        newReleases = 0;
        // Queued events are applied only after the snapshot, so they count toward the next frame.
        processKeyQueue();
    }
    // Repeated presses within one frame are queued so that none is lost
    private void handleKey(int keyCode, boolean pressed) {
        // Key code 0 is ignored, which also keeps unused table entries from matching.
        if (keyCode != 0) {
            synchronized (this) {
                for (int index = 1; index < keyCodes.length;
                     index++) {
                    // Codes are compared by absolute value, so a code and its negation set the
                    // same bit.
                    if (Math.abs(keyCodes[index])
                        == Math.abs(keyCode)) {
                        int bit = 1 << index;
                        // Once a key is pressed a second time before a flush, that event and all
                        // later ones are queued until drained, keeping their order.
                        if (queueActive || pressed && (bit & newPresses) != 0) {
                            queueActive = true;
                            int next;
                            // When the ring is full, it is drained into the accumulators before
                            // the new event is stored.
                            if ((next = queueTail + 1 & 0x7)
                                == queueHead)
                                processKeyQueue();
                            queuedKeys[queueTail]
                                = bit;
                            queuedPressed[queueTail]
                                = pressed;
                            queueTail = next;
                        } else
                            applyKey(bit, pressed);
                    }
                }
            }
        }
    }
    /**
     * Applies queued events in order until the ring is empty. It stops early before a press of a
     * key already pressed this frame, leaving that press for after the next flush.
     */
    private void processKeyQueue() {
        while (queueActive) {
            applyKey(queuedKeys[queueHead],
                     queuedPressed[queueHead]);
            queueHead = queueHead + 1 & 0x7;
            if (queueHead == queueTail)
                queueActive = false;
            // After the last entry queueActive is false, so this test cannot keep the loop going.
            if (queuedPressed[queueHead]
                && (queuedKeys[queueHead] & newPresses) != 0)
                break;
        }
    }
    /**
     * Records one key event into the accumulators for the next flush.
     */
    private void applyKey(int bit, boolean pressed) {
        // Any event first marks every down key as released, so after a flush only the key from the
        // latest event remains down.
        newReleases |= downKeys;
        if (pressed) {
            newPresses |= bit;
            downKeys |= bit;
            newReleases &= ~bit;
        } else
            newReleases |= bit;
    }
    /**
     * The engine records the key before passing the event to the parent class.
     */
    protected void keyPressed(int keyCode) {
        handleKey(keyCode, true);
        super.keyPressed(keyCode);
    }
    protected void keyReleased(int keyCode) {
        handleKey(keyCode, false);
        super.keyReleased(keyCode);
    }
    /**
     * Repeats are passed on but not recorded in the key state.
     */
    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }
    /**
     * Longest frame time reported; longer gaps, such as after a stall, are cut to this.
     */
    public void setMaxFrameMs(int ms) {
        maxFrameTime = ms;
    }
    /**
     * Shortest frame time; run sleeps to fill up faster frames.
     */
    public void setTargetFrameRate(int ms) {
        minFrameTime = ms;
    }
    /**
     * Returns the length of the last frame in milliseconds, not frames per second.
     */
    public int getFrameRate() {
        return frameTime;
    }
    /**
     * Paints the bars around a smaller canvas on full repaints, moves the origin to the canvas
     * corner, clips to the canvas and calls renderScene.
     */
    public void paint(Graphics graphics) {
        if (graphics == null)
            return;
        // The request flag is latched here so wasPainted is true for this whole paint call.
        fullRepaint = repaintRequested;
        repaintRequested = false;
        // A canvas the same size as the screen skips both the bars and the translation.
        if (SCREEN_WIDTH != canvasWidth || SCREEN_HEIGHT != canvasHeight) {
            // Black bars around a canvas smaller than the screen
            if (fullRepaint) {
                // With screen height 208 and canvas 200: offsetY = 4, barHeight = (8 + 1) >>> 1 =
                // 4, filling rows 0..3 and 204..207.
                int barHeight = SCREEN_HEIGHT - canvasHeight + 1 >>> 1;
                graphics.setColor(-16777216);
                if (barHeight > 0) {
                    if (offsetY > 0)
                        graphics.fillRect(0, 0, SCREEN_WIDTH, offsetY);
                    graphics.fillRect(0, (SCREEN_HEIGHT - barHeight), SCREEN_WIDTH, barHeight);
                }
                int barWidth;
                if ((barWidth = SCREEN_WIDTH - canvasWidth + 1 >>> 1) > 0) {
                    if (offsetX > 0)
                        graphics.fillRect(0, offsetY, offsetX, canvasHeight);
                    graphics.fillRect((SCREEN_WIDTH - barWidth), offsetY, barWidth,
                                      canvasHeight);
                }
            }
            // Subsequent drawing uses canvas coordinates.
            graphics.translate(offsetX, offsetY);
        }
        setClipToCanvas(graphics);
        renderScene(graphics);
    }
    /**
     * Sets the logical canvas size, with zero or negative meaning the full screen, centers it and
     * requests a full repaint.
     */
    public void setCanvasSize(int width, int height) {
        repaintRequested = true;
        if (width <= 0)
            width = SCREEN_WIDTH;
        if (height <= 0)
            height = SCREEN_HEIGHT;
        canvasWidth = width;
        canvasHeight = height;
        offsetX = SCREEN_WIDTH - width;
        offsetY = SCREEN_HEIGHT - height;
        // For negative differences the increment makes the halving round toward zero: -5 becomes
        // -2, and 5 becomes 2.
        if (offsetX < 0)
            offsetX++;
        if (offsetY < 0)
            offsetY++;
        offsetX >>= 1;
        offsetY >>= 1;
    }
    /**
     * Clips to the canvas in the coordinates paint sets up.
     */
    public void setClipToCanvas(Graphics graphics) {
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
    }
    /**
     * True only during a paint requested by markRepaint or setCanvasSize.
     */
    public boolean wasPainted() {
        return fullRepaint;
    }
    /**
     * The next paint will also redraw the bars.
     */
    public void markRepaint() {
        repaintRequested = true;
    }
    /**
     * Event 3 stops the controller, ends the loop and tells the MIDlet it is destroyed. Events 0,
     * 1 and 2 (start, pause, resume) request a full repaint, reset frame timing and clear keys.
     * Other values, such as the 5 sent after resume, do nothing here.
     */
    public void handleAppEvent(int event) {
        if (event == 3) {
            if (controller != null)
                controller.stopAll();
            destroyed = true;
            midlet.notifyDestroyed();
        }
        // Key state is cleared so keys held across a pause or resume are not seen as still down.
        if (event == 0 || event == 1 || event == 2) {
            repaintRequested = true;
            resetTiming = true;
            clearKeyState();
        }
    }
    /**
     * Requests a pause; runPendingStates applies it on the game thread.
     */
    public final void hideNotify() {
        setPauseState(1);
    }
    /**
     * Requests a resume and starts the game thread the first time the canvas is shown.
     */
    public final void showNotify() {
        setPauseState(2);
        // The thread field is never cleared, so later shows reuse the running thread.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }
    /**
     * Event 3 is handled at once. Pause and resume requests before run has started are ignored;
     * afterwards both stop the controller and record the request with its time for
     * runPendingStates.
     */
    public synchronized void setPauseState(int state) {
        if (state == 3)
            handleAppEvent(state);
        else if (started && (state == 1 || state == 2)) {
            // Both branches stop the controller, so no audio continues while a transition is
            // pending.
            if (state == 1) {
                if (controller != null)
                    controller.stop(-1);
            } else if (controller != null)
                controller.stop(-1);
            // A newer request overwrites an older one that has not been handled yet.
            pendingState = state;
            pendingStateTime = System.currentTimeMillis();
        }
    }
    // Resumes only after the canvas has been shown for 750 ms
    private void runPendingStates() {
        // Runs on the game thread before each frame, while a request is pending.
        while (pendingState != -1) {
            // Any request passes through the paused state first, so a resume always follows a
            // pause event.
            if (currentState != 1) {
                handleAppEvent(1);
                currentState = 1;
            }
            // A pause needs nothing more once the paused state is entered.
            if (pendingState == 1)
                pendingState = -1;
            // A resume is completed only while the canvas is shown, polling every 250 ms.
            while (pendingState == 2 && isShown()) {
                int elapsed;
                if ((elapsed = (int) (System.currentTimeMillis() - pendingStateTime))
                    < 750) {
                    try {
                        Thread.sleep(250L);
                        Thread.yield();
                    } catch (Exception exception) {
                    }
                } else if (pendingState == 2) {
                    // Clears the request before sending the events, so a request arriving during
                    // them is kept.
                    pendingState = -1;
                    handleAppEvent(2);
                    currentState = 2;
                    handleAppEvent(5);
                }
            }
        }
    }
    /**
     * Game loop on its own thread until event 3. Each pass handles pending pause or resume,
     * measures the frame time, updates the scene and controller, waits 100 ms and paints
     * synchronously; while hidden it only sleeps.
     */
    public final void run() {
        started = true;
        handleAppEvent(0);
        while (!destroyed) {
            runPendingStates();
            if (isShown()) {
                long now = System.currentTimeMillis();
                // After a pause or a hidden period the first frame uses the minimum time instead
                // of the long gap.
                if (resetTiming) {
                    resetTiming = false;
                    frameTime = minFrameTime;
                } else {
                    int millis;
                    // A gap over the maximum, or a negative one from a clock change, counts as
                    // maxFrameTime.
                    if ((millis = (int) (now - lastFrameTime)) > maxFrameTime
                        || millis < 0)
                        millis = maxFrameTime;
                    frameTime = millis;
                    // With minimum 60: a measured 45 sleeps 15, and a measured 55 still sleeps the
                    // 10 ms floor; both report 60.
                    if (frameTime < minFrameTime) {
                        if ((millis = minFrameTime - frameTime) < 10)
                            millis = 10;
                        frameTime = minFrameTime;
                        try {
                            Thread.sleep(millis);
                        } catch (Exception exception) {
                        }
                    }
                }
                // The time is taken before the sleep, so the sleep counts toward the next frame's
                // interval.
                lastFrameTime = now;
                updateScene();
                if (controller != null)
                    controller.run();
                // Checked after the update because event 3 may have arrived during it.
                if (destroyed)
                    return;
                // Painting is skipped if the canvas was hidden during the update.
                if (isShown()) {
                    try {
                        Thread.sleep(50L);
                    } catch (Exception exception) {
                    }
                    try {
                        Thread.sleep(50L);
                    } catch (Exception exception) {
                    }
                    // serviceRepaints makes paint run before the next update, so each update is
                    // followed by its frame.
                    repaint();
                    serviceRepaints();
                }
            } else {
                try {
                    Thread.sleep(100L);
                } catch (Exception exception) {
                }
                // The first frame after being hidden does not count the hidden time.
                resetTiming = true;
            }
            Thread.yield();
        }
    }
    /**
     * Starts full-screen with the canvas as large as the reference screen.
     */
    public GameEngine(MIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        setCanvasSize(SCREEN_WIDTH, SCREEN_HEIGHT);
    }
    static {
        // Index n produces key bit 1 << n, matching the KEY_BIT constants: index 1 gives
        // KEY_BIT_UP (2), index 8 gives KEY_BIT_FIRE (256).
        keyCodes[1] = (byte) -1;
        keyCodes[2] = (byte) -3;
        keyCodes[3] = (byte) KEY_POUND;
        keyCodes[5] = (byte) -4;
        keyCodes[6] = (byte) -2;
        keyCodes[8] = (byte) -5;
        keyCodes[9] = (byte) -10;
        keyCodes[10] = (byte) KEY_STAR;
        // Digit d uses index 16 + d, so it sets bit 1 << (16 + d).
        for (int i = 0; i < 10; i++)
            keyCodes[16 + i] = (byte) (KEY_NUM0 + i);
        // Indices 27 and 29 line up with KEY_BIT_SOFT_LEFT and KEY_BIT_SOFT_RIGHT.
        keyCodes[27] = (byte) -6;
        keyCodes[28] = (byte) -23;
        keyCodes[29] = (byte) -7;
    }
}
