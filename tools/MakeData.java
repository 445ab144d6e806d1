/*
 * Builds every resource the game and its tests load, writing each binary file through one shared
 * DataOutputStream. begin opens a fresh in-memory buffer, the writers append fields in the exact
 * order the game reads them, and end copies the buffer to a path under root. main runs the map,
 * the common event, the item file, the images and the sounds in turn, and root must be set before
 * any of them. The map plan, its events and the item prices here are the values the tests check.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into the folder it is given (src/main/resources): the map /map/3,
 * the opening common event /text/ce0 and the item file /data/items in the layouts Stage and
 * GameData read, the blank placeholder images and the smallest valid sounds.
 * Run: java tools/MakeData.java src/main/resources
 */
public class MakeData {
	/**
	 * The output folder comes from the first argument, and every path is made relative to it.
	 */
	static File root;
	/**
	 * These hold the current writer and its buffer. Only one file is built at a time, and each
	 * begin drops the previous buffer.
	 */
	static DataOutputStream out;
	static ByteArrayOutputStream bytes;

	public static void main(String[] args) throws IOException {
		root = new File(args[0]);
		map();
		commonEvent();
		items();
		images();
		sounds();
	}

	static void begin() {
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
	}

	static void end(String path) throws IOException {
		File file = new File(root, path);
		// Parent folders are made first, so a fresh output folder needs no setup.
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bytes.writeTo(stream);
		}
	}

	/**
	 * The map size in tiles: the plan must have H rows, each W characters long.
	 */
	static final int W = 12, H = 11;
	/**
	 * '#' is wall, '.' floor, '@' the player's start, and each character of EVENTS marks an
	 * event's tile. find reads positions from this plan, so moving a character here moves what it
	 * marks.
	 */
	static final String[] PLAN = {
			"############",
			"#..........#",
			"#.M...S..B.#",
			"#..........#",
			"#...##.....#",
			"#..........#",
			"#..@.......#",
			"#..........#",
			"#.0...1..2.#",
			"#..........#",
			"############" };
	/**
	 * The order here sets each event's index: M is 0, S is 1, B is 2, and the mini-games 0, 1 and
	 * 2 are 3 to 5. The pages written at the end of map follow the same order.
	 */
	static final String EVENTS = "MSB012";

	static void map() throws IOException {
		begin();
		out.writeUTF("village");
		out.writeInt(3);
		out.writeUTF("tile1.png");
		out.writeUTF("tile2.png");
		out.writeUTF("tile3.png");
		// animated tiles: four tiles of the cycle, then the frames each shows
		out.writeShort(1);
		shorts(1, 1, 1, 1, 10);
		out.writeShort(0);
		out.writeShort(1);
		shorts(1, 0, 1, 0, 8);
		out.writeByte(0);
		out.writeInt(W);
		out.writeInt(H);
		out.writeInt(0);
		out.writeInt(EVENTS.length());
		for (int k = 0; k < EVENTS.length(); k++) {
			int[] at = find(EVENTS.charAt(k));
			out.writeInt(at[0]);
			out.writeInt(at[1]);
			// The first two events, M and S, get 2 and the others get 3.
			out.writeInt(k < 2 ? 2 : 3);
		}
		int[] origin = find('@');
		out.writeInt(origin[0]);
		out.writeInt(origin[1]);
		out.writeUTF("field.mid");
		// Four W by H layers follow in row order. The first is collision bytes, 1 for walls. Next
		// come a layer of tile 1 everywhere and a layer with tile 1 on walls. The last has -1 only
		// in row 1, at columns 1 and W - 2.
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				out.writeByte(PLAN[y].charAt(x) == '#' ? 1 : 0);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				out.writeShort(1);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				out.writeShort(PLAN[y].charAt(x) == '#' ? 1 : 0);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				out.writeShort(y == 1 && (x == 1 || x == W - 2) ? -1 : 0);
		// The event pages are written in the order of EVENTS.
		messageEvent();
		// The buy shop offers items 1 and 2 and equipment 101 and 102 at a multiplier of 2. The
		// selling shop, mode 2, lists nothing.
		shop(1, 2, new int[] { 1, 2 }, new int[] { 101, 102 }, "商店", "歡迎光臨！");
		shop(2, 2, new int[0], new int[0], "收購", "什麼都收喔！");
		// Reward tables are pairs whose second values add up to 100 within each table: 60 + 40,
		// 100, and 50 + 50.
		miniGame(0, "5", false, "0", false, new int[] { 1, 60, 2, 40 });
		miniGame(1, "6", false, "character04.png", true, new int[] { 2, 100 });
		miniGame(2, "0", false, "17", false, new int[] { 1, 50, 2, 50 });
		end("map/3");
	}

	/**
	 * Returns {column, row} from the first row that holds c, so '@' in row 6 gives {3, 6}. A
	 * character missing from the plan throws.
	 */
	static int[] find(char c) {
		for (int y = 0; y < H; y++)
			if (PLAN[y].indexOf(c) >= 0)
				return new int[] { PLAN[y].indexOf(c), y };
		throw new IllegalArgumentException("" + c);
	}

	static void shorts(int... values) throws IOException {
		for (int v : values)
			out.writeShort(v);
	}

	/**
	 * Every event page is opened by pageStart and closed by pageEnd, with its commands in between.
	 */
	static void pageStart() throws IOException {
		out.writeByte(-1);
		out.writeByte(-3);
		out.writeByte(0);
	}

	static void pageEnd() throws IOException {
		out.writeByte(-5);
		out.writeByte(-2);
	}

	static final int TEXT = 0x47270A, RED = 0xC81E1E, BLUE = 0x1E3CC8, WHITE = 0xFFFFFF;

	/**
	 * A message (opcode -6 type 1, then -7 to add it to the page). ranges: color, start, end.
	 */
	static void panel(int[][] ranges, String text, boolean autoStart, int duration, int displayType, boolean mirrored,
			int imageMode, String image, String subImage, String label, int labelStyle) throws IOException {
		out.writeByte(-6);
		out.writeByte(1);
		// The number of ranges is written in a single byte, followed by three ints per range.
		out.writeByte(ranges.length);
		for (int[] range : ranges)
			for (int v : range)
				out.writeInt(v);
		out.writeUTF(text);
		out.writeInt(0);
		out.writeBoolean(autoStart);
		out.writeBoolean(true);
		out.writeInt(duration);
		out.writeInt(displayType);
		// Display types 2, 3 and 4 carry extra fields, and type 0 has no image block at all.
		if (displayType == 2) {
			out.writeInt(0);
		} else if (displayType == 3 || displayType == 4) {
			out.writeInt(0);
			out.writeBoolean(false);
		}
		if (displayType != 0) {
			out.writeBoolean(mirrored);
			out.writeInt(imageMode);
			// Image mode 0 writes a file name and a flag for an optional sub-image, which is
			// followed by the ints 6 and 20. Other modes write the name and a true flag.
			if (imageMode == 0) {
				out.writeUTF(image);
				out.writeBoolean(subImage != null);
				if (subImage != null) {
					out.writeUTF(subImage);
					out.writeInt(6);
					out.writeInt(20);
				}
			} else {
				out.writeUTF(image);
				out.writeBoolean(true);
			}
		}
		// The label is a presence flag, then the text, white, a zero, the style and another zero.
		out.writeBoolean(label != null);
		if (label != null) {
			out.writeUTF(label);
			out.writeInt(WHITE);
			out.writeInt(0);
			out.writeInt(labelStyle);
			out.writeInt(0);
		}
		out.writeByte(-7);
	}

	/**
	 * The text has two newlines and then a long line, so its first page breaks inside the third
	 * line, as the text panel test expects.
	 */
	static final String FIRST = "歡迎來到幻想之旅！\n這裡是村莊的廣場。\n商人、收購商和三個小遊戲都在這附近，"
			+ "按確定鍵就能看下一頁，看完最後一頁再按一次確定鍵就會關上。";

	static void messageEvent() throws IOException {
		pageStart();
		// Each range is {colour, start, end}: red and blue cover parts of the text that is laid
		// out in the base colour.
		panel(new int[][] { { TEXT, 0, FIRST.length() }, { RED, 4, 8 }, { BLUE, 25, 27 } }, FIRST, false, 0, 0, false, 0,
				null, null, "村長", 0);
		String second = "這張畫像是左右相反的，眼睛也跟著翻過來了。";
		panel(new int[][] { { TEXT, 0, second.length() } }, second, false, 0, 1, true, 0, "face01.png", "face01_eye.png",
				"少女", 1);
		String third = "這是一段會不斷重播的動畫效果。";
		panel(new int[][] { { BLUE, 0, third.length() } }, third, false, 0, 1, false, 1, "1", null, null, 0);
		String fourth = "類型四：訊息框畫在圖片的上面。";
		panel(new int[][] { { TEXT, 0, fourth.length() } }, fourth, false, 0, 4, false, 0, "face02.png", null, null, 0);
		pageEnd();
	}

	static void shop(int mode, int multiplier, int[] itemIds, int[] equipmentIds, String title, String header)
			throws IOException {
		pageStart();
		// A shop page holds opcode -9, one -17 per item id and one -16 per equipment id, then the
		// title, header, four empty strings, mode and multiplier, closed by -7.
		out.writeByte(-9);
		for (int id : itemIds) {
			out.writeByte(-17);
			out.writeInt(id);
		}
		for (int id : equipmentIds) {
			out.writeByte(-16);
			out.writeInt(id);
		}
		out.writeByte(3);
		out.writeUTF(title);
		out.writeUTF(header);
		for (int i = 0; i < 4; i++)
			out.writeUTF("");
		out.writeInt(mode);
		out.writeInt(multiplier);
		out.writeByte(-7);
		pageEnd();
	}

	static void miniGame(int type, String stage0, boolean instant0, String stage1, boolean instant1, int[] rewards)
			throws IOException {
		pageStart();
		// Opcode 49 starts a mini-game config, and the fields after the type follow the order in
		// which StageConfig is read.
		out.writeByte(49);
		out.writeInt(type);
		out.writeUTF(stage0);
		out.writeBoolean(instant0);
		out.writeUTF(stage1);
		out.writeBoolean(instant1);
		out.writeUTF("0");
		out.writeUTF("0");
		out.writeUTF("0");
		out.writeBoolean(false);
		out.writeUTF("game.mid");
		out.writeUTF("success.wav");
		out.writeUTF("fail.wav");
		out.writeInt(rewards.length);
		for (int v : rewards)
			out.writeInt(v);
		out.writeByte(-7);
		pageEnd();
	}

	static void commonEvent() throws IOException {
		begin();
		// The common event is one auto-starting panel of 3000 ms, written after a leading byte and
		// short, with no page brackets.
		out.writeByte(0);
		out.writeShort(0);
		String text = "很久很久以前，在一個遙遠的國度……";
		panel(new int[][] { { TEXT, 0, text.length() }, { RED, 11, 13 } }, text, true, 3000, 0, false, 0, null, null,
				null, 0);
		end("text/ce0");
	}

	static void items() throws IOException {
		begin();
		// This count must match the number of good calls below.
		out.writeInt(6);
		good(0, 1, "藥草", "回復少量體力的草藥。", 10, 0, true, false, "");
		good(0, 2, "回復藥", "回復大量體力的藥水，冒險者的必需品，長長的說明文字會捲動。", 30, 1, true, false, "item_potion.png");
		good(0, 3, "古老的鑰匙", "打開某扇門的鑰匙。", 100, 2, true, true, "");
		good(1, 101, "木劍", "木頭做的劍。", 50, 3, true, false, "");
		good(1, 102, "皮盾", "皮革做的盾。", 40, 4, true, false, "");
		// The clothes are not sellable, so the selling list leaves them out.
		good(1, 103, "布衣", "布做的衣服。", 20, 5, false, false, "");
		end("data/items");
	}

	static void good(int kind, int id, String name, String description, int price, int icon, boolean sellable,
			boolean locked, String image) throws IOException {
		// The field order is the one the item file is read in. The tests fetch kind 0 ids with
		// getItem and kind 1 ids with getEquipment.
		out.writeByte(kind);
		out.writeInt(id);
		out.writeUTF(name);
		out.writeUTF(description);
		out.writeInt(price);
		out.writeByte(icon);
		out.writeBoolean(sellable);
		out.writeBoolean(locked);
		out.writeUTF(image);
	}

	static void images() throws IOException {
		String[][] list = {
				// name, width, height, colour
				{ "system/info_bg", "176", "208", "304060" }, { "system/info_bg2", "176", "200", "d8c090" },
				{ "system/number_s_white", "70", "7", "ffffff" }, { "system/title_cursor", "10", "18", "e04040" },
				{ "system/info_updown", "30", "12", "e04040" }, { "system/trade_number_money", "70", "9", "ffe060" },
				{ "system/info_cursor", "12", "12", "e04040" }, { "system/item_icon", "96", "16", "60a0e0" },
				{ "system/info_money_bg", "64", "16", "806040" }, { "system/arrow", "16", "8", "e04040" },
				{ "system/text_box", "24", "24", "f0e8d0" }, { "system/label_box", "48", "48", "604020" },
				{ "tile1", "24", "24", "60a040" }, { "tile2", "24", "24", "808080" }, { "tile3", "24", "24", "f0f060" },
				{ "character01", "72", "128", "2040c0" }, { "character02", "72", "128", "c06020" },
				{ "character03", "72", "128", "a020a0" }, { "character04", "72", "128", "20c0c0" },
				{ "face01", "64", "64", "f0c0a0" }, { "face01_eye", "16", "8", "203060" }, { "face02", "64", "64", "a0c0f0" },
				{ "item_potion", "32", "32", "e03060" },
				{ "game1_start", "80", "20", "40c040" }, { "game1_sucess", "80", "20", "f0d020" },
				{ "game1_fail", "80", "20", "c03030" }, { "game1_circle", "400", "40", "4080ff" },
				{ "game1_buoy_move", "96", "16", "ff8000" }, { "game1_buoy_down", "80", "16", "ff0080" },
				{ "game2_step1", "72", "24", "a0a0ff" }, { "game2_step2", "72", "24", "8080ff" },
				{ "game2_step3", "72", "24", "6060ff" }, { "game2_step4", "72", "24", "4040ff" },
				{ "game2_step5", "72", "24", "2020ff" }, { "game2_step6", "120", "24", "ff2020" },
				{ "game3_bg", "160", "60", "c0a080" }, { "game3_house", "60", "40", "a06040" },
				{ "game3_bar", "100", "6", "404040" }, { "game3_house_forward", "60", "30", "805030" },
				{ "game3_gift", "24", "12", "ff4040" }, { "game3_point", "8", "8", "40ff40" },
				{ "game3_arrow", "8", "6", "ffff40" }, { "game3_countDown", "32", "16", "ffffff" } };
		// Each row is a name, width, height and hex colour, and every image is one solid colour.
		for (String[] image : list)
			png(image[0], Integer.parseInt(image[1]), Integer.parseInt(image[2]), Integer.parseInt(image[3], 16));
		// the effects of DataTable.createEffect: sheet and frame count; frames are 48 x 48
		String[] effects = { "effect02001:6", "effect02002:6", "effect02003:6", "effect02004:6", "effect02005:6",
				"effect02006:6", "effect02007:6", "effect02008:2", "effect02009:4", "effect01001:7", "effect01002:5",
				"effect01003:7", "effect01004:8", "effect01005:4", "effect01006:4", "effect01007:6", "effect01008:8",
				"effect01009:6" };
		for (String effect : effects) {
			String[] parts = effect.split(":");
			// A sheet holds its frames side by side: effect02008 with 2 frames is 96 by 48.
			png(parts[0], 48 * Integer.parseInt(parts[1]), 48, 0xffa0ff);
		}
	}

	static void png(String name, int width, int height, int rgb) throws IOException {
		// TYPE_INT_RGB has no alpha, so every pixel is opaque.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, rgb);
		File file = new File(root, "images/" + name + ".png");
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	static void sounds() throws IOException {
		// a MIDI header and one empty track
		byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, -1, 47, 0 };
		for (String name : new String[] { "field.mid", "game.mid" }) {
			begin();
			out.write(midi);
			end("sound/" + name);
		}
		for (String name : new String[] { "success.wav", "fail.wav" }) {
			begin();
			out.writeBytes("RIFF");
			// DataOutputStream writes big-endian while WAV fields are little-endian, hence the
			// reversed bytes. 36 is the RIFF size of an empty file: 4 for WAVE, 24 for the fmt
			// chunk and 8 for the data header.
			out.writeInt(Integer.reverseBytes(36));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			// The fmt fields are PCM, one channel, 8000 samples a second, 8000 bytes a second, one
			// byte per block and 8 bits a sample.
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeInt(Integer.reverseBytes(8000));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 8));
			out.writeBytes("data");
			// A data size of zero leaves the sound with no samples, and zero reads the same in
			// either byte order.
			out.writeInt(0);
			end("sound/" + name);
		}
	}
}
