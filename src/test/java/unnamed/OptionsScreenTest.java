/*
 * Runs OptionsScreen.runMenu on scripted key states and checks the sound flag and volume it leaves
 * in DataTable. It also checks that the volume is clamped, and that leaving a list page returns to
 * the menu instead of closing it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class OptionsScreenTest {

	/**
	 * The menu reads a key on every fourth frame only, so each key comes after three empty ones.
	 */
	private static void runMenu(int... keys) {
		// Keys {256, -7} give the states {0, 0, 0, 256, 0, 0, 0, -7}.
		int[] states = new int[keys.length * 4];
		for (int i = 0; i < keys.length; i++) {
			states[i * 4 + 3] = keys[i];
		}
		new OptionsScreen(Emulator.keys(states), Image.createImage(176, 220).getGraphics()).runMenu();
	}

	@Test(timeout = 30000)
	public void theSoundAndVolumeRowsSetDataTable() throws Exception {
		Emulator.newGameData();
		DataTable.soundEnabled = false;
		DataTable.setVolume(null, 70);
		// FIRE on sound, DOWN to volume, RIGHT twice (+1, +2), LEFT (-1), F2 closes
		runMenu(256, 64, 32, 32, 4, -7);
		assertTrue(DataTable.soundEnabled);
		// The second RIGHT adds 2, so 70 + 1 + 2 - 1 = 72.
		assertEquals(72, DataTable.getVolume());
		// the left soft key selects too; '*' closes
		runMenu(-6, 42);
		// The left soft key on the sound row turns the sound back off.
		assertFalse(DataTable.soundEnabled);
	}

	@Test
	public void theVolumeStaysWithinNoughtToAHundred() {
		// Values outside 0 to 100 are clamped: 150 becomes 100 and -5 becomes 0.
		DataTable.setVolume(null, 150);
		assertEquals(100, DataTable.getVolume());
		DataTable.setVolume(null, -5);
		assertEquals(0, DataTable.getVolume());
	}

	@Test(timeout = 30000)
	public void backFromAListPageReturnsToTheMenu() throws Exception {
		Emulator.newGameData();
		DataTable.setVolume(null, 50);
		// DOWN twice to list A, FIRE opens it, DOWN scrolls, F2 back to the menu, UP to volume,
		// RIGHT, F2 closes
		runMenu(64, 64, 256, 64, -7, 2, 32, -7);
		// Had F2 on the list closed the whole menu, UP and RIGHT would not have reached the
		// volume. One RIGHT gives 50 + 1.
		assertEquals(51, DataTable.getVolume());
	}
}
