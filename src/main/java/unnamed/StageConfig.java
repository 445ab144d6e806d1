/*
 * Reads a mini-game's settings in a fixed field order. When run, it drives a MiniGameStage frame
 * by frame until that stage's done flag is set. Each frame repaints the map, calls the update
 * method for stageType 0, 1 or 2, and passes a FIRE press to fire. It then shows the frame and
 * records the elapsed time before throttling.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Opcode 49: a mini-game's settings, read from the map. Running it plays the game on the map until
 * it is done.
 */
public final class StageConfig extends ScriptElement {
	int stageType;
	String stage0Anim;
	boolean stage0Instant;
	String stage1Anim;
	boolean stage1Instant;
	String stage4Anim;
	String stage5Anim;
	String stage6Anim;
	boolean stage6Instant;
	String bgmFile;
	String successSound;
	String failSound;
	// item id, weight in percent pairs
	int[] rewardTable;

	StageConfig(DataInputStream stream) throws IOException {
		stageType = stream.readInt();
		stage0Anim = stream.readUTF();
		stage0Instant = stream.readBoolean();
		stage1Anim = stream.readUTF();
		stage1Instant = stream.readBoolean();
		stage4Anim = stream.readUTF();
		stage5Anim = stream.readUTF();
		stage6Anim = stream.readUTF();
		stage6Instant = stream.readBoolean();
		bgmFile = stream.readUTF();
		successSound = stream.readUTF();
		failSound = stream.readUTF();
		// The reward table is length-prefixed: a count, then that many ints read as id and weight
		// pairs.
		rewardTable = new int[stream.readInt()];
		for (int i = 0; i < rewardTable.length; i++) {
			rewardTable[i] = stream.readInt();
		}
	}

	void run(Game game) {
		MiniGameStage miniGame = new MiniGameStage(this, game.screenGraphics);
		// Keys are cleared first, so the FIRE press that ran the page is not taken as the
		// mini-game's first input.
		game.clearKeys();
		while (!miniGame.done) {
			long frameStart = System.currentTimeMillis();
			game.repaintFrame();
			switch (stageType) {
			case 0:
				miniGame.updateBuoyStage();
				break;
			case 1:
				miniGame.updateStepStage();
				break;
			case 2:
				miniGame.updateGiftStage();
				break;
			}
			if (game.firePressed()) {
				miniGame.fire();
			}
			game.flushGraphics();
			// elapsedTicks is the frame's working time in ms, measured before the throttle wait.
			miniGame.elapsedTicks = (int) (System.currentTimeMillis() - frameStart);
			TextPanel.throttleFrame(frameStart);
		}
	}
}
