/*
 * Drives the running game through the emulator. FIRE on the title loads map 3, the arrow keys walk
 * the character, pausing and resuming the MIDlet restarts the music, and blocked and eventAt judge
 * tiles of a separate game. The first two tests share Game.instance and so depend on name order;
 * the last builds its own game. Positions are compared in tiles through tileX, and waitFor gives
 * the game thread time to finish a step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The start runs first: the test after it puts a game of its own in Game.instance.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	/**
	 * Returns the tile column of an actor's centre with 24-pixel tiles. An actor at x 72 that is
	 * 24 wide gives (72 + 12) / 24 = 3.
	 */
	private static int tileX(Actor actor) {
		return (actor.getX() + actor.getWidth() / 2) / 24;
	}

	/**
	 * Polls up to 100 times at 20 ms for the column, then waits 200 ms more. That way a step that
	 * never reaches the column, such as one into a wall, has ended before the caller checks.
	 */
	private static void waitFor(Game game, int x) throws InterruptedException {
		for (int i = 0; i < 100 && tileX(game.characterView) != x; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	@Test(timeout = 30000)
	public void fireOnTheTitleStartsANewGameOnTheFirstMapAndTheArrowsWalkToTheWall() throws Exception {
		Emulator.start();
		Game game = Game.instance;
		assertNotNull(game);
		Emulator.press(game.getKeyCode(Canvas.FIRE));
		for (int i = 0; i < 200 && game.stage == null; i++) {
			Thread.sleep(50);
		}
		Stage stage = game.stage;
		assertNotNull(stage);
		// Map 3 is the one the tools write as map/3, with 12 columns, 11 rows and a wall at its
		// top-left corner.
		assertEquals(3, stage.levelIndex);
		assertEquals(12, stage.layer1.getColumns());
		assertEquals(11, stage.layer3.getRows());
		assertEquals(1, stage.collisionGrid[0][0]);
		// There are six events, one per character of the tools' EVENTS, and each stands on its
		// spawn column with its spawn type.
		assertEquals(6, stage.groups.size());
		for (int k = 0; k < 6; k++) {
			Actor actor = ((MapEvent) stage.groups.elementAt(k)).actor;
			assertEquals(stage.spawnX[k], tileX(actor));
			assertEquals(stage.spawnType[k], actor.kind);
		}
		assertEquals(1, stage.typeOneObjects.size());
		assertSame(game.characterView, stage.typeOneObjects.elementAt(0));
		// The origin '@' sits in column 3, so the character starts there.
		assertEquals(3, stage.originX);
		assertEquals(3, tileX(game.characterView));

		int left = game.getKeyCode(Canvas.LEFT);
		for (int x = 2; x >= 1; x--) {
			Emulator.press(left);
			waitFor(game, x);
			assertEquals(x, tileX(game.characterView));
		}
		// Column 0 is wall, so the third step leaves the character on column 1, and waitFor uses
		// up all its polls.
		Emulator.press(left);
		waitFor(game, 0);
		assertEquals(1, tileX(game.characterView));
		assertEquals(4, game.characterView.defaultFrame);
	}

	@Test(timeout = 30000)
	public void pausingAndResumingTheMidletPlaysTheMapMusicAgainButNotMusicThatWasStopped() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess(Emulator.start());
		Game game = Game.instance;
		// The game is already on the map when the first test ran before this one; otherwise FIRE
		// starts it.
		if (game.stage == null) {
			Emulator.press(game.getKeyCode(Canvas.FIRE));
		}
		for (int i = 0; i < 200 && (game.stage == null || Stage.musicPlayer == null); i++) {
			Thread.sleep(50);
		}
		assertEquals(Player.STARTED, Stage.musicPlayer.getState());
		access.pauseApp();
		// Pausing keeps the player prefetched rather than releasing it, and resuming starts it
		// again.
		assertEquals(Player.PREFETCHED, Stage.musicPlayer.getState());
		access.startApp();
		assertEquals(Player.STARTED, Stage.musicPlayer.getState());
		assertEquals("field.mid", Stage.musicName);
		// After the music has been stopped, resuming must not bring a player back.
		Stage.stopMusic(false, 1);
		access.pauseApp();
		access.startApp();
		assertNull(Stage.musicPlayer);
	}

	@Test(timeout = 30000)
	public void wallsEventsAndTheMapEdgeBlockAStep() throws Exception {
		Game game = Emulator.newGame();
		// On the 12 by 11 plan, (0, 6) is wall and (2, 2) holds the first event. (-1, 3) and (3,
		// 11) lie outside the map, and (2, 3) is floor.
		assertTrue(game.blocked(0, 6));
		assertTrue(game.blocked(2, 2));
		assertTrue(game.blocked(-1, 3));
		assertTrue(game.blocked(3, 11));
		assertFalse(game.blocked(2, 3));
		assertSame(game.stage.groups.elementAt(0), game.eventAt(2, 2));
	}
}
