/*
 * Starts the game on the first startApp: it records itself in instance, shows a new Game canvas
 * and starts that canvas's thread. Later startApp calls, which follow a pause, only restart the
 * current music that pauseApp paused. destroyApp stops the music.
 */
package current;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.Stage;

/**
 * The start: shows the game's canvas and runs it on its own thread.
 */
public final class RPGMIDlet extends MIDlet {
	public static RPGMIDlet instance;
	public GameData gameData;
	private Game game;

	protected void startApp() {
		if (game == null) {
			instance = this;
			game = new Game();
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		} else if (Stage.musicPlayer != null) {
			Stage.playMusic("/sound/", Stage.musicName, -1);
		}
	}

	protected void pauseApp() {
		Stage.pauseMusic();
	}

	protected void destroyApp(boolean unconditional) {
		Stage.stopMusic(false, 1);
	}
}
