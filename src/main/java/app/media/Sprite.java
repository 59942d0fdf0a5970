/*
 * Draws one rectangular region of a shared image at an offset from an anchor point, optionally
 * flipped. loadRegion fills the geometry from a ten-value array. draw clips the source rectangle
 * to the image and calls drawRegion, and getAnchorX and getAnchorY return the same top-left offset
 * that draw applies.
 */
package app.media;

public class Sprite {

	public static final int ALIGN_START = 0x0000;
	public static final int ALIGN_CENTER = 0x0001;
	public static final int ALIGN_END = 0x0002;
	private javax.microedition.lcdui.Image image;
	public short originX, originY, width, height, code, glyphOriginY,
			advance, metric;
	private short srcX, srcY;
	public static boolean dirty = false;

	Sprite(javax.microedition.lcdui.Image sourceImage) {
		image = sourceImage;
	}

	// Layout: originX, originY, srcX, srcY, width, height, then four extra values.
	final void loadRegion(short regionData[]) {
		originX = regionData[0];
		originY = regionData[1];
		srcX = regionData[2];
		srcY = regionData[3];
		width = regionData[4];
		height = regionData[5];
		code = regionData[6];
		glyphOriginY = regionData[7];
		advance = regionData[8];
		metric = regionData[9];
	}

	public final void draw(javax.microedition.lcdui.Graphics graphics, int destX, int destY, int transform) {
		// Keeping the two low bits limits drawRegion to the MIDP transforms 0 (none), 1 (mirror
		// plus 180-degree rotation, a vertical flip), 2 (mirror) and 3 (180-degree rotation).
		transform &= 3;
		if ((transform & 2) != 0) {
			// A mirrored region lands on the other side of the anchor. With originX -5, width 20
			// and destX 100, the left edge is at 95 unflipped but at 100 - 15 = 85 mirrored.
			destX -= originX + width;
		} else {
			destX += originX;
		}
		if ((transform & 1) != 0) {
			destY -= originY + height;
		} else {
			destY += originY;
		}
		int drawW = width;
		int drawH = height;
		int srcX = this.srcX;
		int srcY = this.srcY;
		if (srcX < 0) {
			drawW += srcX;
			destX += srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			drawH += srcY;
			destY += srcY;
			srcY = 0;
		}
		int overflowW;
		// Trims width and height so the region never reads past the image's right or bottom edge;
		// nothing is drawn if either ends up zero or negative.
		if ((overflowW = srcX + drawW - image.getWidth()) > 0) {
			drawW -= overflowW;
		}
		int overflowH;
		if ((overflowH = srcY + drawH - image.getHeight()) > 0) {
			drawH -= overflowH;
		}
		if (drawW > 0 && drawH > 0) {
			graphics.drawRegion(image, srcX, srcY, drawW, drawH, transform, destX, destY,
					javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
	}

	public final int getAnchorX(int transform) {
		if ((transform & 2) == 0) {
			return originX;
		} else {
			return -(originX + width);
		}
	}

	public final int getAnchorY(int transform) {
		if ((transform & 1) == 0) {
			return originY;
		} else {
			return -(originY + height);
		}
	}
}
