/*
 * Runs the whole game on one thread. run loops once per frame: it draws the title until FIRE
 * starts newGame, then calls mapFrame, and throttles each frame through TextPanel. newGame builds
 * the DataTable and GameData, runs the opening common event, loads the first Stage and places the
 * player and event actors; only then does it set stage, which switches the loop to the map. Keys
 * arrive on the event thread through keyPressed and keyReleased into volatile fields, which
 * getKeyStates, firePressed and clearKeys read. Event pages and the options screen run inside
 * mapFrame and hold up the loop until they return.
 */
package unnamed;

import current.GameData;
import current.RPGMIDlet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The game's full-screen canvas and its thread: the title screen, then the map, where the player
 * walks, talks to events and opens the options.
 */
public final class Game extends GameCanvas implements Runnable {
	public static Game instance;
	// Facings in sheet-row order: down, left, right, up.
	private static final int[] DX = { 0, -1, 1, 0 };
	private static final int[] DY = { 1, 0, 0, -1 };

	Graphics screenGraphics;
	DataInputStream mapStream;
	Actor characterView;
	/**
	 * Set by repaintFrame each time the map is drawn; while no map is loaded they keep their last
	 * values.
	 */
	int offsetX;
	int offsetY;
	Sprite textBoxSprite;
	Sprite boxSprite;
	DataTable table;
	Stage stage;
	/**
	 * Only quit clears it, and the loop then exits after its current frame.
	 */
	private boolean running = true;
	/**
	 * The frames left in the current step, from 4 down to 0; input is read only at 0.
	 */
	private int walkSteps;
	private Vector actors = new Vector();
	/**
	 * The last soft key or '*' pressed, or 0. It is written on the event thread and read on the
	 * game thread, so it is volatile.
	 */
	private volatile int softKey;
	private volatile boolean softKeyHeld;
	/**
	 * Latched by keyPressed on FIRE and cleared when read, so a press made between two frames is
	 * not lost.
	 */
	private volatile boolean fired;

	public Game() {
		// Passing false keeps key events coming to keyPressed and keyReleased, which the soft-key
		// and FIRE latches depend on.
		super(false);
		instance = this;
		setFullScreenMode(true);
		screenGraphics = getGraphics();
		Font font = screenGraphics.getFont();
		// The width of one full-width character becomes the text cell width, and the font height
		// becomes the line height.
		Timing.fontWidth = font.charWidth('中');
		Timing.lineHeight = font.getHeight();
		Image image = Timing.loadImage("/images/system/text_box.png");
		// Both box images are split into 3 x 3 equal frames.
		textBoxSprite = new Sprite(image, image.getWidth() / 3, image.getHeight() / 3);
		image = Timing.loadImage("/images/system/label_box.png");
		boxSprite = new Sprite(image, image.getWidth() / 3, image.getHeight() / 3);
	}

	public void run() {
		while (running) {
			long frameStart = System.currentTimeMillis();
			// With no stage, the title is drawn every frame and FIRE starts a new game.
			if (stage == null) {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, Timing.screenWidth, Timing.screenHeight);
				screenGraphics.setColor(0xFFFFFF);
				screenGraphics.drawString(StringTable.getTitle(), Timing.screenWidth / 2, Timing.screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
				if (firePressed()) {
					newGame();
				}
			} else {
				mapFrame();
			}
			flushGraphics();
			TextPanel.throttleFrame(frameStart);
		}
	}

	/**
	 * A new game: its data, the opening common event, then the first map with the player on its
	 * origin and each event on its spawn tile.
	 */
	final void newGame() {
		// A fresh DataTable and GameData, so a new game started after returning to the title
		// begins from scratch.
		table = new DataTable();
		RPGMIDlet.instance.gameData = new GameData(table);
		// The opening runs while stage is still null, so repaintFrame draws only black behind it.
		EventPage opening = Stage.loadSequence(0);
		if (opening != null) {
			opening.run(this);
		}
		mapStream = new DataInputStream(getClass().getResourceAsStream("/map/" + table.startStage));
		Stage level = new Stage(table.startStage);
		characterView = new Actor(1, table.defaultImage);
		// The player is placed before being added, so its first drawn position is already on the
		// origin tile.
		place(characterView, level.originX, level.originY);
		level.addObject(characterView);
		// Event k's spawn type serves as both its kind and part of its sheet name: type 2 gives
		// character02.png. A map with no spawn arrays gets no event actors.
		for (int k = 0; level.spawnX != null && k < level.spawnX.length; k++) {
			// groups must list the events in the same order as the spawn arrays.
			MapEvent event = (MapEvent) level.groups.elementAt(k);
			event.actor = new Actor(level.spawnType[k], "character0" + level.spawnType[k] + ".png");
			place(event.actor, level.spawnX[k], level.spawnY[k]);
			level.addObject(event.actor);
		}
		// stage is set last, so the loop keeps showing the title until the map is fully built;
		// clearKeys drops the FIRE press that started the game.
		walkSteps = 0;
		level.playBgm();
		clearKeys();
		stage = level;
	}

	private static void place(Actor actor, int tileX, int tileY) {
		// Centres the sprite across the tile and rests its bottom on the tile's bottom edge: a 24
		// x 32 sprite on tile (2, 3) goes to (48 + 0, 72 + 24 - 32) = (48, 64).
		actor.setPosition(tileX * 24 + (24 - actor.getWidth()) / 2, tileY * 24 + 24 - actor.getHeight());
	}

	private static int tileX(Actor actor) {
		// The tile under the sprite's horizontal centre: x 48 with width 24 gives (48 + 12) / 24 =
		// 2.
		return (actor.getX() + actor.getWidth() / 2) / 24;
	}

	private static int tileY(Actor actor) {
		// The tile holding the sprite's bottom pixel row: y 64 with height 32 gives (64 + 31) / 24
		// = 3, which matches place.
		return (actor.getY() + actor.getHeight() - 1) / 24;
	}

	/**
	 * The event whose actor stands on the tile, or null.
	 */
	final MapEvent eventAt(int x, int y) {
		// Scans the events in groups order and returns the first match; an event without an actor
		// is never found.
		for (int k = 0; k < stage.groups.size(); k++) {
			MapEvent event = (MapEvent) stage.groups.elementAt(k);
			if (event.actor != null && tileX(event.actor) == x && tileY(event.actor) == y) {
				return event;
			}
		}
		return null;
	}

	/**
	 * Off the map, a non-zero collision cell or an event's actor stops the player.
	 */
	final boolean blocked(int x, int y) {
		// The bounds checks come first, so collisionGrid, indexed [row][column], is never read
		// outside the map.
		return x < 0 || y < 0 || x >= stage.mapWidth || y >= stage.mapHeight || stage.collisionGrid[y][x] != 0
				|| eventAt(x, y) != null;
	}

	/**
	 * One frame on the map: a step of 24 px takes four frames; when none is under way the left soft
	 * key opens the options, FIRE runs the first page of the event faced, and an arrow turns the
	 * player and starts a step when the tile ahead is free.
	 */
	private void mapFrame() {
		int keys = getKeyStates();
		// facing is the sheet row of the standing frame: frame 7 gives 7 / 3 = 2.
		int facing = characterView.defaultFrame / 3;
		// Input is read only between steps, so a started step always completes its four frames.
		if (walkSteps == 0) {
			if (keys == -6) {
				// Waiting for release first keeps the held soft key from reaching the options
				// screen as its first input.
				Timing.waitForKeyRelease(this);
				new OptionsScreen(this, screenGraphics).runMenu();
				// Clearing keys after the menu keeps the press that closed it from acting on the
				// map.
				clearKeys();
			} else if (firePressed()) {
				// The tile checked is one step along the facing from the player's tile.
				MapEvent event = eventAt(tileX(characterView) + DX[facing], tileY(characterView) + DY[facing]);
				// Only the event's first page runs; an event with no pages is ignored.
				if (event != null && event.pages.size() > 0) {
					((EventPage) event.pages.elementAt(0)).run(this);
					clearKeys();
				}
			} else {
				// When several arrows are held, down wins over left, left over right, and right
				// over up; the result is the sheet row.
				int direction = (keys & DOWN_PRESSED) != 0 ? 0 : (keys & LEFT_PRESSED) != 0 ? 1
						: (keys & RIGHT_PRESSED) != 0 ? 2 : (keys & UP_PRESSED) != 0 ? 3 : -1;
				// keys > 0 excludes the negative soft-key codes that getKeyStates can return. '*'
				// arrives as 42, whose bits include those of RIGHT_PRESSED and UP_PRESSED, so it
				// is excluded to keep it from turning the player.
				if (direction >= 0 && keys > 0 && keys != KEY_STAR) {
					facing = direction;
					// The player turns even when the tile ahead is blocked; only the step needs a
					// free tile.
					characterView.defaultFrame = facing * 3 + 1;
					if (!blocked(tileX(characterView) + DX[facing], tileY(characterView) + DY[facing])) {
						walkSteps = 4;
					}
				}
			}
		}
		// A page or screen run above can leave stage null by returning to the title; the map is
		// then not drawn.
		if (stage == null) {
			return;
		}
		if (walkSteps > 0) {
			// Six pixels on each of four frames makes one 24 px tile.
			characterView.move(DX[facing] * 6, DY[facing] * 6);
			// After each move walkSteps reads 3, 2, 1 and then 0. Below, its bit 2 picks the
			// column: 3 and 2 give +1, 1 gives -1, and 0 stands in the middle.
			walkSteps--;
		}
		// Walking shows the left and right columns in turn; standing shows the middle one.
		characterView.currentFrame = characterView.defaultFrame + (walkSteps == 0 ? 0 : (walkSteps & 2) - 1);
		repaintFrame();
	}

	/**
	 * Draws the map behind whatever is shown on it: the three tile layers with the actors, in
	 * Stage.sortByY order, between the second and the third, scrolled to keep the player in view.
	 * Before a map is loaded the screen is black.
	 */
	final void repaintFrame() {
		Graphics g = screenGraphics;
		g.setColor(0);
		// The whole screen is cleared first, so the margins around a small map stay black.
		g.fillRect(0, 0, Timing.screenWidth, Timing.screenHeight);
		if (stage != null) {
			offsetX = scroll(Timing.screenWidth, stage.pixelWidth, characterView.getX() + characterView.getWidth() / 2);
			offsetY = scroll(Timing.screenHeight, stage.pixelHeight, characterView.getY() + characterView.getHeight() / 2);
			// Tile animation advances once per repaint, so it also runs while a mini-game calls
			// repaintFrame.
			animateTiles(stage.layer1, stage.animTable1);
			animateTiles(stage.layer2, stage.animTable2);
			animateTiles(stage.layer3, stage.animTable3);
			// The draw list is rebuilt from the stage's three object vectors every frame, so added
			// or removed actors show at once.
			actors.removeAllElements();
			addAll(stage.typeOneObjects);
			addAll(stage.typeTwoObjects);
			addAll(stage.typeThreeObjects);
			Stage.sortByY(actors);
			// The offset is undone at the end, so anything drawn afterwards uses screen
			// coordinates.
			g.translate(offsetX, offsetY);
			stage.layer1.paint(g);
			stage.layer2.paint(g);
			for (int i = 0; i < actors.size(); i++) {
				Actor actor = (Actor) actors.elementAt(i);
				// The frame is applied just before painting, so any change to currentFrame made
				// between frames shows.
				actor.setFrame(actor.currentFrame);
				actor.paint(g);
			}
			stage.layer3.paint(g);
			g.translate(-offsetX, -offsetY);
		}
		// The colour is left at textColor for whatever draws next.
		g.setColor(Timing.textColor);
	}

	private void addAll(Vector objects) {
		for (int i = 0; i < objects.size(); i++) {
			actors.addElement(objects.elementAt(i));
		}
	}

	/**
	 * The offset that centres the point on the screen, kept so the map fills it; a map smaller
	 * than the screen is centred.
	 */
	private static int scroll(int screen, int map, int centre) {
		// A smaller map is centred: screen 176 and map 120 give (176 - 120) / 2 = 28.
		if (map <= screen) {
			return (screen - map) / 2;
		}
		// Screen 176, map 480 and centre 100 give min(0, 88 - 100) = -12, which stays above the
		// lower bound of 176 - 480 = -304.
		return Math.max(screen - map, Math.min(0, screen / 2 - centre));
	}

	/**
	 * A table row is four tiles, the frames each shows, then the place in the cycle and the frames
	 * counted there. Row i drives animated tile -(i+1) of its layer.
	 */
	private static void animateTiles(TiledLayer layer, short[][] table) {
		for (int i = 0; i < table.length; i++) {
			short[] row = table[i];
			// The state lives in the table itself: row[6] counts frames, and when it reaches
			// row[4] the cycle moves on through the four tiles row[0] to row[3], wrapping from 3
			// to 0. With row[4] = 5, each tile shows for five frames.
			if (++row[6] >= row[4]) {
				row[6] = 0;
				row[5] = (short) ((row[5] + 1) % 4);
				// Animated tile indexes are negative: row 0 drives -1 and row 1 drives -2. The
				// layer must already have those animated tiles.
				layer.setAnimatedTile(-(i + 1), row[row[5]]);
			}
		}
	}

	/**
	 * Ends the MIDlet.
	 */
	final void quit() {
		Stage.stopMusic(false, 1);
		// The run loop finishes its current frame and then exits.
		running = false;
		RPGMIDlet.instance.notifyDestroyed();
	}

	/**
	 * Leaves the map for the title screen, fading the music out when asked.
	 */
	final void returnToTitle(boolean fade) {
		Stage.stopMusic(fade, 2);
		// With stage null, the run loop draws the title on its next frame.
		stage = null;
		clearKeys();
	}

	/**
	 * GameCanvas's key states, or the left or right soft key or '*' while one is held or since it
	 * was pressed last, so the screens can compare them with -6, -7 and 42.
	 */
	public int getKeyStates() {
		// The parent states are read every time, so GameCanvas's latched states are consumed even
		// when a soft key is returned instead.
		int states = super.getKeyStates();
		int key = softKey;
		if (key != 0) {
			// A soft key that has been released is returned once more and then forgotten, so a
			// quick press between two polls is still seen.
			if (!softKeyHeld) {
				softKey = 0;
			}
			return key;
		}
		return states;
	}

	protected void keyPressed(int keyCode) {
		// GameCanvas key states have no bits for these three keys, so their raw codes are kept
		// instead.
		if (keyCode == -6 || keyCode == -7 || keyCode == KEY_STAR) {
			softKey = keyCode;
			softKeyHeld = true;
		} else if (getGameAction(keyCode) == FIRE) {
			fired = true;
		}
	}

	protected void keyReleased(int keyCode) {
		// Only the release of the stored key ends the hold; softKey itself stays until it is read
		// or cleared.
		if (keyCode == softKey) {
			softKeyHeld = false;
		}
	}

	/**
	 * True once for each FIRE press.
	 */
	final boolean firePressed() {
		boolean pressed = fired;
		fired = false;
		return pressed;
	}

	final void clearKeys() {
		fired = false;
		softKey = 0;
		// Reading the parent states discards any presses GameCanvas has latched since the last
		// read.
		super.getKeyStates();
	}
}
