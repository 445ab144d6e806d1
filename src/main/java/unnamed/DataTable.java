/*
 * Holds game-wide settings as static fields and per-instance byte arrays keyed by skill id. Volume
 * is private and changed through setVolume, which clamps it and pushes it to a media Player;
 * applySound reacts to the soundEnabled flag. createEffect builds a fresh AnimationData for effect
 * ids 1 to 18, and getTable maps each id in skillIds to one of the instance's byte arrays.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class DataTable {
	static String saveKey;
	static String saveName;

	public static int version = 2;

	public static int maxGold = 500000;
	static boolean debugMode = true;
	public static boolean soundEnabled = false;
	public static boolean audioEnabled = true;
	/**
	 * Starts at 70 and stays within 0..100 once set through setVolume; other classes read it
	 * through getVolume.
	 */
	private static int volume = 70;
	static boolean cheatMode = false;
	public static boolean fastMode = false;
	public static boolean skipIntro = false;
	public static int maxLevel = 52;

	public String defaultImage = "character01.png";
	public byte maxHp = 10;
	public int startLevel = 2;
	public byte startStage = 3;
	public byte partySize = 5;
	public byte speedLevel = 4;
	public byte maxSkills = 4;
	/**
	 * Both start all false and all zero, and their sizes bound any index a caller may use.
	 */
	public boolean[] clearedFlags = new boolean[149];
	public int[] counts = new int[39];

	/**
	 * Each id listed here has a case in getTable, so getTable returns a non-null array for every
	 * entry; the order matches that switch except that 50/51 and 62/63 appear swapped.
	 */
	public short[] skillIds = { 2, 4, 5, 7, 8, 78, 10, 38, 39, 42, 40, 43, 69, 70, 71, 41, 44, 65, 55, 60, 64, 66, 67, 68, 76, 72, 73,

    12, 17, 14, 34, 35, 36, 37,

    15, 57, 58, 59,

    27,

    77,

    45, 46, 47, 48, 49, 50, 51, 62, 63 };

	/**
	 * Sizes are fixed here, and each field is returned by getTable for the id in its name.
	 */
	private byte[] table2 = new byte[1];
	private byte[] table4 = new byte[7];
	private byte[] table5 = new byte[6];
	private byte[] table7 = new byte[1];
	private byte[] table8 = new byte[10];
	private byte[] table78 = new byte[4];
	private byte[] table10 = new byte[23];
	private byte[] table38 = new byte[16];
	private byte[] table39 = new byte[3];
	private byte[] table42 = new byte[2];
	private byte[] table40 = new byte[9];
	private byte[] table43 = new byte[2];
	private byte[] table69 = new byte[6];
	private byte[] table70 = new byte[6];
	private byte[] table71 = new byte[6];
	private byte[] table41 = new byte[4];
	private byte[] table44 = new byte[2];
	private byte[] table65 = new byte[4];
	private byte[] table55 = new byte[9];
	private byte[] table60 = new byte[6];
	private byte[] table64 = new byte[8];
	private byte[] table66 = new byte[4];
	private byte[] table67 = new byte[4];
	private byte[] table68 = new byte[5];
	private byte[] table76 = new byte[7];
	private byte[] table72 = new byte[12];
	private byte[] table73 = new byte[1];
	private byte[] table12 = new byte[9];
	private byte[] table17 = new byte[12];
	private byte[] table14 = new byte[20];
	private byte[] table34 = new byte[12];
	private byte[] table35 = new byte[17];
	private byte[] table36 = new byte[13];
	private byte[] table37 = new byte[12];
	private byte[] table15 = new byte[19];
	private byte[] table57 = new byte[22];
	private byte[] table58 = new byte[23];
	private byte[] table59 = new byte[23];
	private byte[] table27 = new byte[1];
	private byte[] table77 = new byte[1];
	private byte[] table45 = new byte[15];
	private byte[] table46 = new byte[14];
	private byte[] table47 = new byte[13];
	private byte[] table48 = new byte[27];
	private byte[] table49 = new byte[23];
	private byte[] table50 = new byte[17];
	private byte[] table51 = new byte[14];
	private byte[] table62 = new byte[13];
	private byte[] table63 = new byte[11];

	/**
	 * Returns the last clamped value, which reflects setVolume calls even when no player was
	 * passed.
	 */
	public static int getVolume() {
		return volume;
	}

	/**
	 * Keeps the volume within 0..100 and sets it on the player, when there is one.
	 */
	public static void setVolume(Player player, int level) {
		// Example: a level of 105 becomes 100 and -3 becomes 0, so callers may step past the
		// limits.
		volume = Math.max(0, Math.min(100, level));
		// With no player only the stored value changes; otherwise the VolumeControl is fetched by
		// its name string and cast from the Control that getControl returns.
		if (player != null) {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
		}
	}

	/**
	 * Stops the sound effect that plays once sound is turned off.
	 */
	public static void applySound() {
		// Turning sound on makes no call here; only the off state leads to Stage.stopSound(0).
		if (!soundEnabled) {
			Stage.stopSound(0);
		}
	}

  /**
   * Builds a new AnimationData on each call and returns null for any id outside 1 to 18.
   */
  public static AnimationData createEffect(final int id) {
    AnimationData result;

    // The cases are not in numeric order, but the switch still covers every id from 1 to 18.
    switch (id) {
    case 1:
      // In every case the fourth argument equals the number of values in the int array that
      // follows, e.g. 6 here with six values.
      result = new AnimationData("effect02001.png", 0, 2, 6, new int[] {
          50, 100, 50, 50, 300, 50 });
      break;
    case 4:
      result = new AnimationData("effect02004.png", 0, 2, 6, new int[] {
          50, 100, 100, 50, 300, 50 });
      break;
    case 5:
      result = new AnimationData("effect01001.png", 1, 1, 7, new int[] {
          50, 200, 200, 200, 50, 50, 50 });
      break;
    case 2:
      result = new AnimationData("effect02002.png", 0, 2, 6, new int[] {
          50, 100, 100, 50, 300, 50 });
      break;
    case 6:
      result = new AnimationData("effect01002.png", 1, 1, 5, new int[] {
          200, 200, 200, 200, 50 });
      break;
    case 7:
      result = new AnimationData("effect01003.png", 2, 1, 7, new int[] {
          150, 150, 150, 150, 50, 50, 50 });
      break;
    case 8:
      result = new AnimationData("effect01004.png", 1, 1, 8, new int[] {
          50, 100, 100, 100, 50, 50, 50, 50 });
      break;
    case 9:
      result = new AnimationData("effect01005.png", 1, 1, 4, new int[] {
          200, 200, 200, 50 });
      break;
    case 10:
      result = new AnimationData("effect01006.png", 1, 1, 4, new int[] {
          200, 200, 50, 200 });
      break;
    case 11:
      result = new AnimationData("effect01007.png", 1, 1, 6, new int[] {
          200, 300, 200, 200, 50, 50 });
      break;
    case 12:
      result = new AnimationData("effect01008.png", 1, 1, 8, new int[] {
          100, 100, 100, 50, 50, 300, 50, 50 });
      break;
    case 13:
      result = new AnimationData("effect01009.png", 1, 1, 6, new int[] {
          100, 100, 250, 250, 50, 50 });
      break;
    case 14:
      result = new AnimationData("effect02005.png", 0, 2, 6, new int[] {
          50, 100, 100, 50, 300, 50 });
      break;
    case 15:
      result = new AnimationData("effect02006.png", 0, 2, 6, new int[] {
          50, 100, 100, 50, 300, 50 });
      break;
    case 3:
      result = new AnimationData("effect02003.png", 0, 2, 6, new int[] {
          50, 100, 100, 50, 300, 50 });
      break;
    case 16:
      result = new AnimationData("effect02007.png", 0, 2, 6, new int[] {
          50, 100, 50, 50, 300, 50 });
      break;
    case 17:
      result = new AnimationData("effect02008.png", 1, 1, 2, new int[] {
          200, 50 });
      break;
    case 18:
      result = new AnimationData("effect02009.png", 0, 2, 4, new int[] {
          100, 100, 50, 50 });
      break;
    default:
      result = null;
    }

    return result;
  }

	/**
	 * Returns the instance's own array rather than a copy, so writes by the caller change this
	 * object's table.
	 */
	public final byte[] getTable(int id) {
		byte[] result;
		// Each case returns one field, so a new skill id has no table until both a field and a
		// case for it exist.
		switch (id) {
		case 2:
			result = table2;
			break;
		case 4:
			result = table4;
			break;
		case 5:
			result = table5;
			break;
		case 7:
			result = table7;
			break;
		case 8:
			result = table8;
			break;
		case 78:
			result = table78;
			break;
		case 10:
			result = table10;
			break;
		case 38:
			result = table38;
			break;
		case 39:
			result = table39;
			break;
		case 42:
			result = table42;
			break;
		case 40:
			result = table40;
			break;
		case 43:
			result = table43;
			break;
		case 69:
			result = table69;
			break;
		case 70:
			result = table70;
			break;
		case 71:
			result = table71;
			break;
		case 41:
			result = table41;
			break;
		case 44:
			result = table44;
			break;
		case 65:
			result = table65;
			break;
		case 55:
			result = table55;
			break;
		case 60:
			result = table60;
			break;
		case 64:
			result = table64;
			break;
		case 66:
			result = table66;
			break;
		case 67:
			result = table67;
			break;
		case 68:
			result = table68;
			break;
		case 76:
			result = table76;
			break;
		case 72:
			result = table72;
			break;
		case 73:
			result = table73;
			break;
		case 12:
			result = table12;
			break;
		case 17:
			result = table17;
			break;
		case 14:
			result = table14;
			break;
		case 34:
			result = table34;
			break;
		case 35:
			result = table35;
			break;
		case 36:
			result = table36;
			break;
		case 37:
			result = table37;
			break;
		case 15:
			result = table15;
			break;
		case 57:
			result = table57;
			break;
		case 58:
			result = table58;
			break;
		case 59:
			result = table59;
			break;
		case 27:
			result = table27;
			break;
		case 77:
			result = table77;
			break;
		case 45:
			result = table45;
			break;
		case 46:
			result = table46;
			break;
		case 47:
			result = table47;
			break;
		case 48:
			result = table48;
			break;
		case 49:
			result = table49;
			break;
		case 51:
			result = table51;
			break;
		case 50:
			result = table50;
			break;
		case 63:
			result = table63;
			break;
		case 62:
			result = table62;
			break;
		// Unknown ids, such as 1 or 3, which createEffect accepts but skillIds does not list, give
		// null.
		default:
			result = null;
		}

		return result;
	}
}
