/*
 * Boots the game once per JVM in a windowless MicroEmulator. It hands tests the running MIDlet, a
 * separate Game built on a new map, or fresh GameData set on the MIDlet. Keys reach the game in
 * two ways: press sends real key events through the emulator's display, while keys builds a canvas
 * whose polled key states follow a script. start runs before the others, since they read
 * RPGMIDlet.instance.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import current.GameData;
import current.RPGMIDlet;

/**
 * Starts the game in MicroEmulator without a window, as the README's headless command does, and
 * gives the tests keys.
 */
final class Emulator {

	static synchronized RPGMIDlet start() throws InterruptedException {
		// The emulator starts only while no MIDlet instance exists, so later calls reuse the
		// running game.
		if (RPGMIDlet.instance == null) {
			Headless.main(new String[] { "--appclassloader", "system", "current.RPGMIDlet" });
		}
		// Polls at most 100 times at 50 ms, about five seconds, for the game canvas to exist. On
		// timeout it returns anyway.
		for (int i = 0; i < 100 && Game.instance == null; i++) {
			Thread.sleep(50);
		}
		return RPGMIDlet.instance;
	}

	/**
	 * A game of its own for a test, not shown and not running its thread, on a new game's map.
	 */
	static Game newGame() throws InterruptedException {
		start();
		Game game = new Game();
		game.newGame();
		return game;
	}

	static GameData newGameData() throws InterruptedException {
		RPGMIDlet midlet = start();
		// Each call replaces the MIDlet's data, so a test starts from a new game's money and stock
		// rather than from what earlier tests left.
		midlet.gameData = new GameData(new DataTable());
		return midlet.gameData;
	}

	/**
	 * Presses and releases a key on the shown screen, as the emulator's keyboard does.
	 */
	static void press(int keyCode) {
		MIDletBridge.getMIDletAccess(RPGMIDlet.instance).getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess(RPGMIDlet.instance).getDisplayAccess().keyReleased(keyCode);
	}

	/**
	 * A canvas whose key states are the given ones in turn, then 0.
	 */
	static GameCanvas keys(final int... states) {
		return new GameCanvas(false) {
			private int next;

			public int getKeyStates() {
				// Each poll uses up one state. For states {64, 256} the polls return 64, then 256,
				// then 0 from then on, which reads as no key held.
				return next < states.length ? states[next++] : 0;
			}
		};
	}
}
