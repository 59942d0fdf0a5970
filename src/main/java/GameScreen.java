/*
 * Builds a scrolling tile-map scene from resource pack 1 and moves a player sprite over it. The
 * constructor fills the map from a byte resource, loads sprites, animations, font and text lines,
 * and starts the player at the map's centre. Each frame, updateScene reads the keys, clamps the
 * player inside the map and calls placePlayer, which recentres the view and rebuilds the sprite
 * layer.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import app.media.GameEngine;
import app.media.MusicPlayer;
import app.media.Sprite;

// The game screen: the arrows walk the player over the tile map; left soft opens the gameroom, right soft exits
public class GameScreen extends GameEngine {

	// pack "1": tile image, map (u8 width, u8 height, one byte a cell), player image, sprites, animations, font
	private static final int TILES = 1 << 10 | 0;
	/**
	 * Each id is 1024 plus the item's index in the pack, so MAP is 1025.
	 */
	private static final int MAP = 1 << 10 | 1;
	private static final int PLAYER_SPRITES = 1 << 10 | 3;
	private static final int PLAYER_ANIMS = 1 << 10 | 4;
	private static final int FONT = 1 << 10 | 6;
	private static final int VIEW_HEIGHT = 192;
	private static final int STEP = 4;

	private Sprite[] playerSprites;
	private MusicPlayer music;
	private short[] parts = new short[8];
	private int playerX;
	private int playerY;
	private int playerTransform;

	public GameScreen(MIDlet midlet) {
		super(midlet);
		byte[] map = readBytes(MAP);
		int mapW = map[0] & 0xFF;
		// The sizes are masked to 0..255 so that a size above 127 does not turn negative.
		int mapH = map[1] & 0xFF;
		initTilemap(mapW, mapH, loadImage(TILES), 16, 16);
		// Cell (x, y) is read from byte 2 + y * width + x; with width 20, cell (3, 1) is byte 25.
		for (int y = 0; y < mapH; y++) {
			for (int x = 0; x < mapW; x++)
				setTile(x, y, map[2 + y * mapW + x] & 0xFF);
		}
		setBackBufferSize(SCREEN_WIDTH, VIEW_HEIGHT);
		playerSprites = loadSprites(PLAYER_SPRITES);
		loadCharSet(PLAYER_ANIMS);
		setAnimState(0, PLAYER_ANIMS, 0);
		setCharMetrics(loadSprites(FONT));
		loadLines("/lines.txt");
		music = new MusicPlayer(this, 2);
		// Tiles are 16 pixels wide, so width * 8 is half the map's pixel width and the player
		// starts in the middle.
		playerX = mapW * 8;
		playerY = mapH * 8;
		placePlayer();
	}

	public void handleAppEvent(int event) {
		super.handleAppEvent(event);
		if (event == 0 || event == 5)
			music.play(0, 0);
	}

	public void updateScene() {
		flushKeyState();
		int pressed = getPressedKeys();
		if ((pressed & KEY_BIT_SOFT_LEFT) != 0) {
			GameCanvas gameroom = GameCanvas.getInstance();
			// This flag lets the gameroom's back key return to the game, and the return skips
			// movement for this frame.
			gameroom.returnToGameroom = true;
			gameroom.setScreen(GameCanvas.SCREEN_GAMEROOM);
			Display.getDisplay(midlet).setCurrent(gameroom);
			return;
		}
		if ((pressed & KEY_BIT_SOFT_RIGHT) != 0) {
			setPauseState(3);
			return;
		}
		if ((pressed & KEY_BIT_FIRE) != 0)
			music.play(0, 1);
		int held = getHeldKeys();
		// Opposite keys held together cancel out to 0.
		int dx = ((held & KEY_BIT_RIGHT) != 0 ? STEP : 0) - ((held & KEY_BIT_LEFT) != 0 ? STEP : 0);
		int dy = ((held & KEY_BIT_DOWN) != 0 ? STEP : 0) - ((held & KEY_BIT_UP) != 0 ? STEP : 0);
		if (dx != 0 || dy != 0) {
			if (dx != 0)
				playerTransform = dx < 0 ? 2 : 0;
			// x stays 8 pixels inside either map edge, and y runs from 16 to the map's bottom
			// edge; on a 20-tile-wide map, x is kept within 8..312.
			playerX = Math.max(8, Math.min(getMapWidth() * getTileWidth() - 8, playerX + dx));
			playerY = Math.max(16, Math.min(getMapHeight() * getTileHeight(), playerY + dy));
			stepAnimation(0, getFrameRate());
			placePlayer();
		}
	}

	// Centres the view on the player within the map and puts the player's frame into the sprite layer
	private void placePlayer() {
		// The view's left edge is playerX - SCREEN_WIDTH / 2, clamped to 0..map width -
		// SCREEN_WIDTH. For example, a 320-pixel map on a 176-pixel screen with playerX 160 gives
		// 72, so the offset is -72.
		setScrollOffset(-Math.max(0, Math.min(getMapWidth() * getTileWidth() - SCREEN_WIDTH, playerX - SCREEN_WIDTH / 2)),
				-Math.max(0, Math.min(getMapHeight() * getTileHeight() - VIEW_HEIGHT, playerY - 8 - VIEW_HEIGHT / 2)));
		// Each part takes four shorts: the sprite index, the x and y offsets from the player, and
		// a last value passed on to addSprite. The eight-short buffer holds two parts.
		int count = getFrameParts(parts, 0, playerTransform);
		resetSprites(count);
		for (int part = 0; part < count * 4; part += 4)
			addSprite(playerSprites[parts[part]], playerX + parts[part + 1], playerY + parts[part + 2], parts[part + 3]);
	}

	public void renderScene(Graphics g) {
		paintTiles(g);
		g.setColor(0);
		// Clears the strip below the view, where the two text lines are drawn at the bottom
		// corners.
		g.fillRect(0, VIEW_HEIGHT, SCREEN_WIDTH, SCREEN_HEIGHT - VIEW_HEIGHT);
		drawString(g, getLine(0), 2, SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.LEFT);
		drawString(g, getLine(1), SCREEN_WIDTH - 2, SCREEN_HEIGHT - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
