/*
 * Loads one map and its scripted events from a binary stream, and holds the static audio players
 * shared by the whole game. The constructor reads a header from the game's map stream. loadLayers
 * then builds three tiled layers and a collision grid, and loadObjects decodes an opcode stream
 * into map events whose pages hold command objects. loadSequence decodes a standalone event
 * resource with the same opcode scheme. playMusic, pauseMusic and stopMusic share musicPlayer,
 * while playSound and stopSound share soundPlayer; each static field holds at most one player at a
 * time.
 */
package unnamed;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

public class Stage {
	/**
	 * Static, so one music player outlives any single Stage; stopMusic closes it and sets it back
	 * to null, and playMusic only creates a new one while it is null.
	 */
	public static Player musicPlayer;
	/**
	 * Holds at most one sound effect; while it is non-null, playSound ignores new requests until
	 * stopSound closes it and clears it.
	 */
	private static Player soundPlayer;
	/**
	 * Set to the requested name by playMusic and to the empty string by stopMusic, even when no
	 * player is created.
	 */
	static String playingMusic;
	/**
	 * Recorded on every playMusic call, before any check on the player or the name.
	 */
	public static String musicName;
	/**
	 * Map size in pixels, set by loadLayers as tile count times 24.
	 */
	public int pixelWidth;
	public int pixelHeight;
	byte[] rawBytes;
	TiledLayer layer1;
	private Image tileImage1;
	private MapEvent currentEvent;
	private EventPage sequence;
	private ScriptElement currentEntry;
	/**
	 * One byte per tile, indexed [row][column], read from the map stream by loadLayers.
	 */
	public byte[][] collisionGrid;
	TiledLayer layer2;
	private Image tileImage2;
	/**
	 * Allocated by loadLayers with the same [row][column] shape as collisionGrid but not filled
	 * there, so its cells start at zero.
	 */
	public byte[][] tileGrid;
	TiledLayer layer3;
	private Image tileImage3;
	/**
	 * Entry list under construction for the current page; opcode -4 replaces it with a fresh
	 * Vector instead of clearing it, because earlier pages and commands keep the old reference.
	 */
	private Vector entryList;
	/**
	 * Completed MapEvent objects, appended by opcode -2 in stream order.
	 */
	public Vector groups = new Vector();
	/**
	 * Filled only by addObject, according to each Actor's kind of 1, 2 or 3.
	 */
	public Vector typeOneObjects = new Vector();
	public Vector typeTwoObjects = new Vector();
	public Vector typeThreeObjects = new Vector();
	/**
	 * Nine arrays of ten branch lists each, so a slot index read from the stream must lie in 0..9;
	 * arrays 0 to 2 feed condition commands and arrays 3 to 8 feed choice commands.
	 */
	private Vector[] objectsSlot0;
	private Vector[] objectsSlot1;
	private Vector[] objectsSlot2;
	private Vector[] objectsSlot3;
	private Vector[] objectsSlot4;
	private Vector[] objectsSlot5;
	private Vector[] objectsSlot6;
	private Vector[] objectsSlot7;
	private Vector[] objectsSlot8;
	/**
	 * Items and equipment collected for the next item-list command (opcode 3); opcode -9 starts a
	 * new list.
	 */
	private Vector pendingList;
	int levelIndex;
	public String mapName;
	private String[] imagePaths;
	/**
	 * Each row keeps five shorts read from the stream in a row of seven; column 0 is the static
	 * tile passed to createAnimatedTile.
	 */
	public short[][] animTable1;
	public short[][] animTable2;
	public short[][] animTable3;
	byte variant;
	public int mapWidth;
	public int mapHeight;
	int[] spawnX;
	int[] spawnY;
	int[] spawnType;
	/**
	 * Read only when the map has at least one spawn point; otherwise it stays 0.
	 */
	int originX;
	int originY;
	private String bgmFile;

	/**
	 * The game's map stream must already be positioned at this map's record; the constructor reads
	 * the header, layers and events in that order and then closes the stream.
	 */
	public Stage(int level) {
		this.objectsSlot0 = new Vector[10];
		this.objectsSlot1 = new Vector[10];
		this.objectsSlot2 = new Vector[10];
		this.objectsSlot3 = new Vector[10];
		this.objectsSlot4 = new Vector[10];
		this.objectsSlot5 = new Vector[10];
		this.objectsSlot6 = new Vector[10];
		this.objectsSlot7 = new Vector[10];
		this.objectsSlot8 = new Vector[10];
		this.pendingList = null;
		// The stream is shared through Game.instance, so a second Stage cannot read from it after
		// this one closes it.
		DataInputStream stream = Game.instance.mapStream;
		try {
			this.levelIndex = level;
			this.mapName = stream.readUTF();
			// Image paths come first; loadLayers uses entries 0 to 2, so the map needs at least
			// three.
			this.imagePaths = new String[stream.readInt()];
			for (int i = 0; i < this.imagePaths.length; ++i)
				this.imagePaths[i] = stream.readUTF();
			// The row count is read as a short, then five shorts are read per row.
			this.animTable1 = new short[stream.readShort()][7];
			for (int i = 0; i < this.animTable1.length; ++i) {
				for (int j = 0; j < 5; ++j) {
					this.animTable1[i][j] = stream.readShort();
				}

			}
			this.animTable2 = new short[stream.readShort()][7];
			for (int i = 0; i < this.animTable2.length; ++i) {
				for (int j = 0; j < 5; ++j) {
					this.animTable2[i][j] = stream.readShort();
				}

			}
			this.animTable3 = new short[stream.readShort()][7];
			for (int i = 0; i < this.animTable3.length; ++i) {
				for (int j = 0; j < 5; ++j) {
					this.animTable3[i][j] = stream.readShort();
				}

			}
			// After the three animation tables come the variant byte, the width and height in
			// tiles, and one int that is read and discarded to keep the stream aligned.
			this.variant = stream.readByte();
			this.mapWidth = stream.readInt();
			this.mapHeight = stream.readInt();
			stream.readInt();
			// Each spawn point is an x, y, type triple, for example two spawns take six ints; the
			// origin pair follows only when the count is positive.
			int spawnCount = stream.readInt();
			if (spawnCount > 0) {
				this.spawnX = new int[spawnCount];
				this.spawnY = new int[spawnCount];
				this.spawnType = new int[spawnCount];
				for (int k = 0; k < spawnCount; ++k) {
					this.spawnX[k] = stream.readInt();
					this.spawnY[k] = stream.readInt();
					this.spawnType[k] = stream.readInt();
				}

				this.originX = stream.readInt();
				this.originY = stream.readInt();
			}
			// File name under /sound/ that playBgm later hands to playMusic.
			this.bgmFile = stream.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Layers must be read before objects because both sections follow each other in the same
		// stream.
		this.loadLayers(stream);
		this.loadObjects(stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Reads a shared event from "/text/ce<id>" as a stream of opcodes
	public static EventPage loadSequence(int id) {
		// Local slot arrays, so branch lists built in one resource never leak into another call or
		// into a Stage's own slots.
		Vector[] slots0 = new Vector[10];
		Vector[] slots1 = new Vector[10];
		Vector[] slots2 = new Vector[10];
		Vector[] slots3 = new Vector[10];
		Vector[] slots4 = new Vector[10];
		Vector[] slots5 = new Vector[10];
		Vector[] slots6 = new Vector[10];
		Vector[] slots7 = new Vector[10];
		Vector[] slots8 = new Vector[10];
		Vector pending = null;
		InputStream stream = MIDletBridge.getResourceAsStream(Stage.class,
				new StringBuffer().append("/text/ce").append(id).toString());
		DataInputStream dataStream = new DataInputStream(stream);
		EventPage sequence;
		try {
			// The resource starts with a type byte and a short parameter for the EventPage; the
			// rest is opcodes until no bytes remain.
			byte type = dataStream.readByte();
			short param = dataStream.readShort();
			sequence = new EventPage(type, param);
			Vector entries = null;
			ScriptElement command = null;
			// Unlike loadObjects, there are no event or page opcodes here: every -7 appends to the
			// single returned page.
			while (dataStream.available() > 0) {
				byte code = dataStream.readByte();
				switch (code) {
				// Opcodes -24 to -29 append the current command to the branch list at the read
				// index in slot arrays 3 to 8, which must already exist.
				case -29:
					slots8[dataStream.readInt()].addElement(command);
					continue;
				case -28:
					slots7[dataStream.readInt()].addElement(command);
					continue;
				case -27:
					slots6[dataStream.readInt()].addElement(command);
					continue;
				case -26:
					slots5[dataStream.readInt()].addElement(command);
					continue;
				case -25:
					slots4[dataStream.readInt()].addElement(command);
					continue;
				case -24:
					slots3[dataStream.readInt()].addElement(command);
					continue;
				// Opcodes -18 to -23 start a new branch list at the read index in slot arrays 3 to
				// 8.
				case -23:
					slots8[dataStream.readInt()] = new Vector();
					continue;
				case -22:
					slots7[dataStream.readInt()] = new Vector();
					continue;
				case -21:
					slots6[dataStream.readInt()] = new Vector();
					continue;
				case -20:
					slots5[dataStream.readInt()] = new Vector();
					continue;
				case -19:
					slots4[dataStream.readInt()] = new Vector();
					continue;
				case -18:
					slots3[dataStream.readInt()] = new Vector();
					continue;
				// Opcodes -16 and -17 look up equipment or items by id from the game data and add
				// them to the pending list created by -9.
				case -17:
					pending.addElement(RPGMIDlet.instance.gameData.getItem(dataStream
							.readInt()));
					continue;
				case -16:
					pending.addElement(RPGMIDlet.instance.gameData.getEquipment(dataStream
							.readInt()));
					continue;
				case -15:
					slots2[dataStream.readInt()].addElement(command);
					continue;
				case -14:
					slots1[dataStream.readInt()].addElement(command);
					continue;
				case -13:
					slots0[dataStream.readInt()].addElement(command);
					continue;
				case -12:
					slots2[dataStream.readInt()] = new Vector();
					continue;
				case -11:
					slots1[dataStream.readInt()] = new Vector();
					continue;
				case -10:
					slots0[dataStream.readInt()] = new Vector();
					continue;
				case -9:
					pending = new Vector();
					continue;
				case -8:
					entries.addElement(new ListEntry(dataStream));
					continue;
				case -7:
					sequence.commands.addElement(command);
					continue;
				// Builds a command from its type byte and leaves it in command, where a later -7
				// or slot opcode places it.
				case -6: {
					byte commandType = dataStream.readByte();
					switch (commandType) {
					case 0:
						command = new BasicCommand(dataStream);
						break;
					case 1:
						command = new TextPanel(dataStream);
						break;
					case 14:
						command = new ExtendedCommand(dataStream);
						break;
					default:
						command = new GenericCommand(dataStream, commandType);
					}
					continue;
				}
				case -4:
					entries = new Vector();
					continue;
				// A condition may carry up to three branch lists from slot arrays 0 to 2, all at
				// one shared index, each chosen by its own flag.
				case 2: {
					int conditionId = dataStream.readInt();
					if (dataStream.readBoolean()) {
						Vector branch0 = null;
						Vector branch1 = null;
						Vector branch2 = null;
						int slot = dataStream.readInt();
						if (dataStream.readBoolean()) {
							branch0 = slots0[slot];
						}
						if (dataStream.readBoolean()) {
							branch1 = slots1[slot];
						}
						if (dataStream.readBoolean()) {
							branch2 = slots2[slot];
						}
						command = new ConditionCommand(new int[] { conditionId }, branch0,
								branch1, branch2);
						continue;
					}
					command = new ConditionCommand(new int[] { conditionId }, null, null,
							null);
					continue;
				}
				case 3: {
					String text1 = dataStream.readUTF();
					String text2 = dataStream.readUTF();
					String text3 = dataStream.readUTF();
					String text4 = dataStream.readUTF();
					String text5 = dataStream.readUTF();
					String text6 = dataStream.readUTF();
					int value1 = dataStream.readInt();
					int value2 = dataStream.readInt();
					command = new ItemListCommand(pending, text1, text2, text3,
							text4, text5, text6, value1,
							value2);
					continue;
				}
				case 9:
					command = new EntryListCommand(entries, dataStream);
					continue;
				case 11: {
					int value1 = dataStream.readInt();
					int value2 = dataStream.readInt();
					command = new ValueCommand(value1, value2);
					continue;
				}
				// The fall-through gathers choiceCount lists from slot arrays 3 onward, each
				// insert going to the front, so for 3 choices the result is [slots3, slots4,
				// slots5] at that index; counts outside 2..6 give an empty branch list.
				case 20: {
					int slot = dataStream.readInt();
					int eventId = dataStream.readInt();
					int choiceCount = dataStream.readInt();
					String[] labels = new String[choiceCount];
					int[] values = new int[choiceCount];
					for (int counter = 0; counter < choiceCount; counter++) {
						labels[counter] = dataStream.readUTF();
						values[counter] = dataStream.readInt();
					}
					int extra = dataStream.readInt();
					Vector branches = new Vector();
					switch (choiceCount) {
					case 6:
						branches.insertElementAt(slots8[slot], 0);
					case 5:
						branches.insertElementAt(slots7[slot], 0);
					case 4:
						branches.insertElementAt(slots6[slot], 0);
					case 3:
						branches.insertElementAt(slots5[slot], 0);
					case 2:
						branches.insertElementAt(slots4[slot], 0);
						branches.insertElementAt(slots3[slot], 0);
						break;
					default:
						break;
					}
					command = new ChoiceCommand(eventId, branches, labels,
							values, choiceCount, extra);
					continue;
				}
				// Each condition is an int array whose first element is its tag; a tag outside 0,
				// 1, 2, 5, 7 and 8 adds a null entry.
				case 38: {
					byte count = dataStream.readByte();
					Vector conditions = new Vector();
					for (int index = 0; index < count; index++) {
						int[] condition = null;
						switch (dataStream.readByte()) {
						case 0:
							condition = new int[] { 0, dataStream.readInt(),
									dataStream.readInt() };
							break;
						case 1:
							condition = new int[] { 1, dataStream.readInt(),
									dataStream.readInt() };
							break;
						case 2:
							condition = new int[] { 2, dataStream.readInt(),
									dataStream.readInt() };
							break;
						case 5:
							condition = new int[] { 5, dataStream.readInt() };
							break;
						case 7:
							// For tag 7 the read length includes the tag slot, so a length of 3
							// means the tag plus two ints.
							condition = new int[dataStream.readInt()];
							condition[0] = 7;
							for (int k = 1; k < condition.length; k++) {
								condition[k] = dataStream.readInt();
							}
							break;
						case 8:
							condition = new int[] { 8, dataStream.readInt(),
									dataStream.readInt(), dataStream.readInt() };
							break;
						}
						conditions.addElement(condition);
					}
					int slot = dataStream.readInt();
					// Branches come from slot arrays 0 and 1 at the index read after the
					// conditions.
					command = new MultiConditionCommand(conditions, slots0[slot],
							slots1[slot]);
					continue;
				}
				case 48:
					command = new ValuePairCommand(dataStream.readInt(),
							dataStream.readInt());
					continue;
				case 49:
					command = new StageConfig(dataStream);
					continue;
				case 51:
					command = new BranchTableCommand(dataStream, slots0, slots1);
					continue;
				}
			}
			dataStream.close();
		} catch (Exception error) {
			error.printStackTrace();
			// Any read or parse error makes the method return null instead of a partial page.
			sequence = null;
			try {
				dataStream.close();
			} catch (Exception closeError) {
				closeError.printStackTrace();
			}
		}
		return sequence;
	}

	/**
	 * Waits through Timing.sleep for the given delay, then stops and closes the effect; clearing
	 * the field afterwards lets playSound start the next one.
	 */
	public static void stopSound(int delay) {
		if (Stage.soundPlayer != null) {
			try {
				Timing.sleep(delay);
				Stage.soundPlayer.stop();
				Stage.soundPlayer.close();
			} catch (MediaException error) {
				error.printStackTrace();
			}
			Stage.soundPlayer = null;
		}
	}

	// Stops at the first read error, leaving the remaining cells empty
	private static void readLayerCells(int W, int H, DataInputStream in,
			TiledLayer layer) {
		// Cells are read row by row, with x varying fastest; negative values refer to animated
		// tiles created earlier in loadLayers.
		for (int y = 0; y < H; ++y) {
			int x = 0;
			while (x < W) {
				try {
					layer.setCell(x, y, in.readShort());
					++x;
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	private void loadLayers(DataInputStream in) {
		try {
			// Image names are resolved under /images/ in the same order as the three layers.
			this.tileImage1 = Timing.loadImage(new StringBuffer()
					.append("/images/")
					.append(this.imagePaths[0]).toString());
			this.tileImage2 = Timing.loadImage(new StringBuffer()
					.append("/images/")
					.append(this.imagePaths[1]).toString());
			this.tileImage3 = Timing.loadImage(new StringBuffer()
					.append("/images/")
					.append(this.imagePaths[2]).toString());
			// All three layers use 24 by 24 pixel tiles, so a 20 by 15 map is 480 by 360 pixels.
			this.layer1 = new TiledLayer(this.mapWidth, this.mapHeight,
					this.tileImage1, 24, 24);
			this.layer2 = new TiledLayer(this.mapWidth,
					this.mapHeight, this.tileImage2, 24, 24);
			this.layer3 = new TiledLayer(this.mapWidth,
					this.mapHeight, this.tileImage3, 24, 24);
			this.pixelWidth = this.mapWidth * 24;
			this.pixelHeight = this.mapHeight * 24;
			this.tileGrid = new byte[this.mapHeight][this.mapWidth];
			this.collisionGrid = new byte[this.mapHeight][this.mapWidth];
			// TiledLayer numbers animated tiles -1, -2 and so on in creation order, so row i of a
			// table becomes animated index -(i+1) on its layer.
			for (int i = 0; i < this.animTable1.length; ++i) {
				this.layer1.createAnimatedTile(this.animTable1[i][0]);
			}
			for (int j = 0; j < this.animTable2.length; ++j) {
				this.layer2.createAnimatedTile(this.animTable2[j][0]);
			}
			for (int k = 0; k < this.animTable3.length; ++k) {
				this.layer3.createAnimatedTile(this.animTable3[k][0]);
			}
			// The collision grid comes first in the stream, one byte per cell; a 20 by 15 map
			// takes 300 bytes here, then 300 shorts per layer.
			for (int row = 0; row < this.mapHeight; ++row) {
				for (int column = 0; column < this.mapWidth; ++column) {
					this.collisionGrid[row][column] = in.readByte();
				}
			}
			readLayerCells(this.mapWidth, this.mapHeight, in, this.layer1);
			readLayerCells(this.mapWidth, this.mapHeight, in, this.layer2);
			readLayerCells(this.mapWidth, this.mapHeight, in, this.layer3);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Prints a fixed message after the stack trace; the layers stay partly built.
			System.out.println("\u5730\u5716\u7684\u5716\u6709\u554f\u984c");
		}
	}

	/**
	 * Plays a file from /sound/ only when audio and sound are both enabled, no effect is already
	 * playing and the name is not empty.
	 */
	public static void playSound(String name, int n) {
		if (DataTable.audioEnabled && DataTable.soundEnabled && Stage.soundPlayer == null && !name.equals("")) {
			// The extension is everything after the first dot, so a name with no dot uses the
			// whole name and gets a null content type.
			String extension = name.substring(name.indexOf(".") + 1, name.length());
			String contentType = extension.toLowerCase().equals("mid") ? "audio/midi"
					: (extension.toLowerCase().equals("wav") ? "audio/x-wav"
					: (extension.toLowerCase().equals("mp3") ? "audio/mpeg"
					: null));
			try {
				Stage.soundPlayer = Manager
						.createPlayer(MIDletBridge.getResourceAsStream(Stage.class,
								new StringBuffer().append("/sound/").append(name)
										.toString()), contentType);
				// Realizing first lets the loop count and volume control be set, and prefetching
				// before start shortens the delay on start; a loop count of -1 repeats until
				// stopped.
				Stage.soundPlayer.realize();
				Stage.soundPlayer.setLoopCount(n);
				Stage.soundPlayer.prefetch();
				Stage.soundPlayer.start();
				((VolumeControl) Stage.soundPlayer.getControl("VolumeControl")).setLevel(DataTable.getVolume());
			} catch (IOException ex) {
				System.out.println("\u53d6\u5f97\u97f3\u6548\u6a94\u6848\u8cc7\u6e90\u6709\u8aa4");
			} catch (MediaException ex2) {
				System.out.println("\u97f3\u6548\u64ad\u653e\u6709\u554f\u984c");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("\u97f3\u6548\u65b9\u6cd5\u6709\u554f\u984c");
			}
		}
	}

	/**
	 * The path is prepended to the name as given, so it needs its trailing slash, as in playBgm.
	 */
	public static void playMusic(String path, String name, int n) {
		Stage.musicName = name;
		// An existing player is resumed with start instead of being replaced, so a name passed
		// while music is loaded only updates musicName.
		if (Stage.musicPlayer == null) {
			if (name != null && !name.equals("")) {
				String contentType = null;
				String extension = name.substring(name.indexOf(".") + 1, name.length());
				if (extension.toLowerCase().equals("mid")) {
					contentType = "audio/midi";
				} else if (extension.toLowerCase().equals("wav")) {
					contentType = "audio/x-wav";
				} else if (extension.toLowerCase().equals("mp3")) {
					contentType = "audio/mpeg";
				}

				Stage.playingMusic = name;
				try {
					// With audio disabled the name is still recorded in playingMusic but no player
					// is created.
					if (DataTable.audioEnabled) {
						Stage.musicPlayer = Manager
								.createPlayer(MIDletBridge.getResourceAsStream(Stage.class,
										new StringBuffer().append(path).append(name)
												.toString()), contentType);
						Stage.musicPlayer.realize();
						Stage.musicPlayer.setLoopCount(n);
						Stage.musicPlayer.prefetch();
						Stage.musicPlayer.start();
						((VolumeControl) Stage.musicPlayer
								.getControl("VolumeControl")).setLevel(DataTable.getVolume());
					}
				} catch (IOException ex) {
					System.out.println("\u53d6\u5f97\u97f3\u6a02\u6a94\u6848\u8cc7\u6e90\u6709\u8aa4");
				} catch (MediaException ex2) {
					System.out.println("\u97f3\u6a02\u64ad\u653e\u6709\u554f\u984c");
				} catch (Exception ex3) {
					System.out.println("\u97f3\u6a02\u65b9\u6cd5\u6709\u554f\u984c");
				}
			}
		} else {
			try {
				if (DataTable.audioEnabled) {
					Stage.musicPlayer.start();
				}
			} catch (MediaException ex4) {
				ex4.printStackTrace();
			}
		}
	}

	/**
	 * Bubble sort on getY in ascending order that stops after a pass with no swaps; only strictly
	 * smaller values swap, so actors with equal y keep their order. Example: y values 30, 10, 20
	 * become 10, 20, 30 after two passes.
	 */
	static void sortByY(Vector v) {
		boolean swapped = true;
		int i = 0;
		while (i < v.size() - 1 && swapped) {
			swapped = false;
			int j = 0;
			while (j < v.size() - i - 1) {
				Actor upper = (Actor) v.elementAt(j);
				Actor lower = (Actor) v.elementAt(j + 1);
				if (lower.getY() < upper.getY()) {
					v.setElementAt(upper, j + 1);
					v.setElementAt(lower, j);
					swapped = true;
				}
				++j;
			}
			++i;
		}
	}

	/**
	 * When fading, steps must be positive, since the level is divided by it.
	 */
	public static void stopMusic(boolean fade, int steps) {
		Stage.playingMusic = "";
		if (Stage.musicPlayer != null) {
			try {
				if (fade) {
					VolumeControl control = (VolumeControl) Stage.musicPlayer
							.getControl("VolumeControl");
					int level = control.getLevel();
					// Integer division, so with level 100 and 3 steps the levels go 67, 34, 1,
					// with one second each, before stop; with 4 steps they reach 0.
					int stepSize = level / steps;
					int i = 0;
					while (i < steps) {
						control.setLevel(level -= stepSize);
						try {
							Thread.sleep(1000L);
						} catch (Exception ex) {
						}
						++i;
					}
				}
				Stage.musicPlayer.stop();
				Stage.musicPlayer.close();
			} catch (MediaException ex2) {
				ex2.printStackTrace();
			}
			// Clearing the field makes the next playMusic create a new player instead of resuming
			// this one.
			Stage.musicPlayer = null;
		}
	}

	/**
	 * Stops without closing, so a later playMusic call resumes this player from where it stopped.
	 */
	public static void pauseMusic() {
		if (Stage.musicPlayer != null) {
			try {
				Stage.musicPlayer.stop();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
	}

	// Reads the map's events as a stream of opcodes
	private void loadObjects(DataInputStream in) {
		try {
			// Reads opcodes until the stream is empty; an unknown opcode consumes only its own
			// byte.
			while (in.available() > 0) {
				byte b = in.readByte();
				switch (b) {
				// -1 starts a new event; later opcodes build its pages, and -2 files it into
				// groups once it is done.
				case -1: {
					this.currentEvent = new MapEvent(this);
					break;
				}
				case -2: {
					this.groups.addElement(this.currentEvent);
					break;
				}
				// The sub-byte picks a page with no entry list (0) or with the current one (1);
				// any other value keeps the previous page.
				case -3: {
					switch (in.readByte()) {
					case 0: {
						this.sequence = new EventPage(this.currentEvent, null);
						break;
					}
					case 1: {
						this.sequence = new EventPage(this.currentEvent,
								this.entryList);
						break;
					}
					}
					break;
				}
				case -4: {
					this.entryList = new Vector();
					break;
				}
				case -5: {
					this.currentEvent.pages.addElement(this.sequence);
					break;
				}
				// Builds a command from its type byte into currentEntry; -7 or a slot opcode then
				// places it.
				case -6: {
					byte commandType = in.readByte();
					switch (commandType) {
					case 0: {
						this.currentEntry = new BasicCommand(in);
						break;
					}
					case 1: {
						this.currentEntry = new TextPanel(in);
						break;
					}
					case 14: {
						this.currentEntry = new ExtendedCommand(in);
						break;
					}
					default: {
						this.currentEntry = new GenericCommand(in, commandType);
						break;
					}
					}
					break;
				}
				case -7: {
					this.sequence.commands.addElement(this.currentEntry);
					break;
				}
				case -8: {
					this.entryList.addElement(new ListEntry(in));
					break;
				}
				case -9: {
					this.pendingList = new Vector();
					break;
				}
				// Slot opcodes hold nested commands: a branch list is created at an index,
				// commands are added into it, and the owning command (2, 20, 38 or 51) is read
				// afterwards and takes those lists.
				case -10: {
					int n = in.readInt();
					this.objectsSlot0[n] = new Vector();
					break;
				}
				case -11: {
					int n = in.readInt();
					this.objectsSlot1[n] = new Vector();
					break;
				}
				case -12: {
					int n = in.readInt();
					this.objectsSlot2[n] = new Vector();
					break;
				}
				case -13: {
					int n = in.readInt();
					// Adds to a list that an earlier -10 must have created at the same index.
					this.objectsSlot0[n].addElement(this.currentEntry);
					break;
				}
				case -14: {
					int n = in.readInt();
					this.objectsSlot1[n].addElement(this.currentEntry);
					break;
				}
				case -15: {
					int n = in.readInt();
					this.objectsSlot2[n].addElement(this.currentEntry);
					break;
				}
				// Equipment and items are looked up by id in the game data at load time, so the
				// pending list holds the objects themselves.
				case -16: {
					this.pendingList.addElement(RPGMIDlet.instance.gameData
							.getEquipment(in.readInt()));
					break;
				}
				case -17: {
					this.pendingList.addElement(RPGMIDlet.instance.gameData.getItem(in
							.readInt()));
					break;
				}
				case -18: {
					int n = in.readInt();
					this.objectsSlot3[n] = new Vector();
					break;
				}
				case -19: {
					int n = in.readInt();
					this.objectsSlot4[n] = new Vector();
					break;
				}
				case -20: {
					int n = in.readInt();
					this.objectsSlot5[n] = new Vector();
					break;
				}
				case -21: {
					int n = in.readInt();
					this.objectsSlot6[n] = new Vector();
					break;
				}
				case -22: {
					int n = in.readInt();
					this.objectsSlot7[n] = new Vector();
					break;
				}
				case -23: {
					int n = in.readInt();
					this.objectsSlot8[n] = new Vector();
					break;
				}
				case -24: {
					int n = in.readInt();
					this.objectsSlot3[n].addElement(this.currentEntry);
					break;
				}
				case -25: {
					int n = in.readInt();
					this.objectsSlot4[n].addElement(this.currentEntry);
					break;
				}
				case -26: {
					int n = in.readInt();
					this.objectsSlot5[n].addElement(this.currentEntry);
					break;
				}
				case -27: {
					int n = in.readInt();
					this.objectsSlot6[n].addElement(this.currentEntry);
					break;
				}
				case -28: {
					int n = in.readInt();
					this.objectsSlot7[n].addElement(this.currentEntry);
					break;
				}
				case -29: {
					int n = in.readInt();
					this.objectsSlot8[n].addElement(this.currentEntry);
					break;
				}
				case 2: {
					int stat = in.readInt();
					if (in.readBoolean()) {
						// Three flags choose which of slot arrays 0 to 2 become branches; slots 0
						// and 1 are then cleared at that index so the next block can reuse it.
						int slot = in.readInt();
						Vector branch0 = in.readBoolean() ? this.objectsSlot0[slot] : null;
						Vector branch1 = in.readBoolean() ? this.objectsSlot1[slot] : null;
						Vector branch2 = in.readBoolean() ? this.objectsSlot2[slot] : null;
						this.currentEntry = new ConditionCommand(
								new int[] { stat }, branch0, branch1, branch2);
						this.objectsSlot0[slot] = null;
						this.objectsSlot1[slot] = null;
						break;
					}
					this.currentEntry = new ConditionCommand(new int[] { stat }, null, null,
							null);
					break;
				}
				case 3: {
					String text1 = in.readUTF();
					String text2 = in.readUTF();
					String text3 = in.readUTF();
					String text4 = in.readUTF();
					String text5 = in.readUTF();
					String text6 = in.readUTF();
					int value1 = in.readInt();
					int value2 = in.readInt();
					// The command keeps the pending list itself, so the next -9 must make a fresh
					// list rather than clear this one.
					this.currentEntry = new ItemListCommand(this.pendingList, text1,
							text2, text3, text4, text5, text6, value1,
							value2);
					break;
				}
				case 9: {
					this.currentEntry = new EntryListCommand(this.entryList, in);
					break;
				}
				case 11: {
					int value1 = in.readInt();
					int value2 = in.readInt();
					this.currentEntry = new ValueCommand(value1, value2);
					break;
				}
				case 20: {
					int slot = in.readInt();
					int eventId = in.readInt();
					int choiceCount = in.readInt();
					String[] labels = new String[choiceCount];
					int[] values = new int[choiceCount];
					for (int l = 0; l < choiceCount; ++l) {
						labels[l] = in.readUTF();
						values[l] = in.readInt();
					}
					int extra = in.readInt();
					Vector sequences = new Vector();
					// The fall-through inserts each list at the front, ending with [slot3, slot4,
					// ...]; for 4 choices that is slots 3 to 6, and counts outside 2..6 give no
					// branches.
					switch (choiceCount) {
					case 6: {
						sequences.insertElementAt(
								this.objectsSlot8[slot], 0);
					}
					case 5: {
						sequences.insertElementAt(
								this.objectsSlot7[slot], 0);
					}
					case 4: {
						sequences.insertElementAt(
								this.objectsSlot6[slot], 0);
					}
					case 3: {
						sequences.insertElementAt(
								this.objectsSlot5[slot], 0);
					}
					case 2: {
						sequences.insertElementAt(
								this.objectsSlot4[slot], 0);
						sequences.insertElementAt(
								this.objectsSlot3[slot], 0);
						break;
					}
					}
					this.currentEntry = new ChoiceCommand(eventId, sequences, labels, values,
							choiceCount, extra);
					// All six choice slot arrays are cleared at this index, whatever the choice
					// count, so the next block can reuse it.
					this.objectsSlot3[slot] = null;
					this.objectsSlot4[slot] = null;
					this.objectsSlot5[slot] = null;
					this.objectsSlot6[slot] = null;
					this.objectsSlot7[slot] = null;
					this.objectsSlot8[slot] = null;
					break;
				}
				case 38: {
					byte count = in.readByte();
					Vector conditions = new Vector();
					for (int i = 0; i < count; ++i) {
						int[] condition = null;
						switch (in.readByte()) {
						case 0: {
							condition = new int[] { 0, in.readInt(),
									in.readInt() };
							break;
						}
						case 1: {
							condition = new int[] { 1,
									in.readInt(),
									in.readInt() };
							break;
						}
						case 2: {
							condition = new int[] { 2,
									in.readInt(),
									in.readInt() };
							break;
						}
						case 5: {
							condition = new int[] { 5,
									in.readInt() };
							break;
						}
						case 7: {
							condition = new int[in
									.readInt()];
							condition[0] = 7;
							int j = 1;
							while (j < condition.length) {
								condition[j] = in.readInt();
								++j;
							}
							break;
						}
						case 8: {
							condition = new int[] { 8, in.readInt(),
									in.readInt(), in.readInt() };
							break;
						}
						}
						conditions.addElement(condition);
					}
					int slot = in.readInt();
					// Condition arrays are built as in loadSequence; branches come from slot
					// arrays 0 and 1 at the index read after them, and these slots are not cleared
					// here.
					this.currentEntry = new MultiConditionCommand(conditions,
							this.objectsSlot0[slot],
							this.objectsSlot1[slot]);
					break;
				}
				case 48: {
					int first = in.readInt();
					int second = in.readInt();
					this.currentEntry = new ValuePairCommand(first, second);
					break;
				}
				case 49: {
					this.currentEntry = new StageConfig(in);
					break;
				}
				case 51: {
					// Gets the whole slot arrays 0 and 1 to pick its branches from.
					this.currentEntry = new BranchTableCommand(in, this.objectsSlot0,
							this.objectsSlot1);
					break;
				}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * A loop count of -1 makes the background music repeat until stopMusic or pauseMusic.
	 */
	public final void playBgm() {
		playMusic("/sound/", this.bgmFile, -1);
	}

	/**
	 * Sorts an actor into one of three lists by its kind; any other kind is not stored.
	 */
	final void addObject(Actor object) {
		switch (object.kind) {
		case 1:
			this.typeOneObjects.addElement(object);
			break;
		case 2:
			this.typeTwoObjects.addElement(object);
			break;
		case 3:
			this.typeThreeObjects.addElement(object);
			break;
		}
	}
}
