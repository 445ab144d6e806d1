/*
 * Builds the map's three mini-games from a new game's event pages and checks what FIRE does in
 * each. It sets state and sprite positions directly instead of playing frames. It also runs the
 * steps game through its frames to a win and checks the reward and the switch to the game's music
 * and back. Last, it checks that an empty opening animation and an empty reward table still let
 * the game end. Rewards are read from RPGMIDlet.instance.gameData.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import current.RPGMIDlet;

public class MiniGameStageTest {
	private Game game;

	@Before
	public void newGame() throws Exception {
		game = Emulator.newGame();
	}

	/**
	 * The mini-game of the map's event 3 + type, as its page holds it.
	 */
	private MiniGameStage miniGame(int type) {
		// Events 3, 4 and 5 of the map are mini-games 0, 1 and 2. The first command of each one's
		// first page is its StageConfig.
		MapEvent event = (MapEvent) game.stage.groups.elementAt(3 + type);
		StageConfig config = (StageConfig) ((EventPage) event.pages.elementAt(0)).commands.elementAt(0);
		assertEquals(type, config.stageType);
		return new MiniGameStage(config, Image.createImage(176, 220).getGraphics());
	}

	@Test(timeout = 30000)
	public void buoyFireWinsOnlyWhileTheBuoySinks() {
		MiniGameStage buoy = miniGame(0);
		// FIRE in state 1 loses and moves on to state 4.
		buoy.state = 1;
		buoy.fire();
		assertFalse(buoy.succeeded);
		assertEquals(4, buoy.state);

		buoy = miniGame(0);
		buoy.state = 2;
		// One frame before the last of the sinking sequence still loses; only the last frame wins.
		buoy.circleSprite.setFrame(buoy.circleSprite.getFrameSequenceLength() - 2);
		buoy.fire();
		assertFalse(buoy.succeeded);

		buoy = miniGame(0);
		buoy.state = 2;
		buoy.circleSprite.setFrame(buoy.circleSprite.getFrameSequenceLength() - 1);
		buoy.fire();
		assertTrue(buoy.succeeded);
		assertEquals(4, buoy.state);
	}

	@Test(timeout = 30000)
	public void stepsFireWinsOnlyOnTheLastStep() {
		MiniGameStage steps = miniGame(1);
		steps.state = 1;
		// In state 1 a counter of 3 loses and moves to state 2, while 4 wins.
		steps.stepCounters[1] = 3;
		steps.fire();
		assertFalse(steps.succeeded);
		assertEquals(2, steps.state);

		steps = miniGame(1);
		steps.state = 1;
		steps.stepCounters[1] = 4;
		steps.fire();
		assertTrue(steps.succeeded);
	}

	@Test(timeout = 30000)
	public void giftFireWinsWithTheGiftOverThePoint() {
		MiniGameStage gift = miniGame(2);
		gift.state = 2;
		// Centring the gift on the point's x wins and moves to state 3; shifting it a full width
		// to the left loses.
		gift.giftSprite.setPosition(gift.pointSprite.getX() - gift.giftSprite.getWidth() / 2, gift.giftSprite.getY());
		gift.fire();
		assertTrue(gift.succeeded);
		assertEquals(3, gift.state);

		gift = miniGame(2);
		gift.state = 2;
		gift.giftSprite.setPosition(gift.pointSprite.getX() - gift.giftSprite.getWidth(), gift.giftSprite.getY());
		gift.fire();
		assertFalse(gift.succeeded);
	}

	/**
	 * As StageConfig.run: the update of each frame, FIRE on the last step, then frames until the
	 * reward text is shown in full or the game ends.
	 */
	private static void winSteps(MiniGameStage steps) {
		// Updates at most 100 frames for the game to reach state 1 and one more frame in it. Then
		// it sets the counter to the winning 4 before FIRE.
		for (int i = 0; i < 100 && steps.state != 1; i++) {
			steps.updateStepStage();
		}
		steps.updateStepStage();
		steps.stepCounters[1] = 4;
		steps.fire();
		// Runs up to 300 more frames, stopping once the reward text is shown in full or the game
		// is done.
		for (int i = 0; i < 300 && !steps.textDone && !steps.done; i++) {
			steps.updateStepStage();
		}
	}

	@Test(timeout = 30000)
	public void aWinPicksTheRewardAndFireAfterItsTextEndsTheGameWithTheMapMusicBack() {
		MiniGameStage steps = miniGame(1);
		winSteps(steps);
		// the steps table is {2, 100}: item 2 every time
		assertEquals(1, RPGMIDlet.instance.gameData.findItemStock(2)[1]);
		// While the mini-game runs, its own music plays. FIRE after the text and one more frame
		// end the game, and the map's music returns.
		assertEquals("game.mid", Stage.musicName);
		steps.fire();
		steps.updateStepStage();
		assertTrue(steps.done);
		assertEquals("field.mid", Stage.musicName);
	}

	@Test(timeout = 30000)
	public void anEmptyOpeningEffectAndAnEmptyRewardTableLetAWinEndWithoutAReward() {
		MiniGameStage steps = miniGame(1);
		// setStage takes an empty animation for the default one, as it takes "0"
		steps.context.stage0Anim = "";
		// With no reward pairs nothing is given, yet a win still ends the game.
		steps.context.rewardTable = new int[0];
		winSteps(steps);
		assertTrue(steps.succeeded);
		assertTrue(steps.done);
		assertNull(RPGMIDlet.instance.gameData.findItemStock(2));
	}
}
