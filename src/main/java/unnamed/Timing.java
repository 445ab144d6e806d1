/*
 * Holds static values shared by every screen: the screen size, the origin of the 176 x 208
 * layouts, text metrics and the text colour. It also has helpers for loading images, sleeping,
 * waiting for keys to be released and showing a debug frame-time overlay.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Screen metrics, frame timing and image loading shared by the screens.
 */
public final class Timing {
	public static int screenWidth = 176;
	public static int screenHeight = 220;
	/**
	 * Where the 176 x 208 layouts sit: centred on the screen.
	 */
	public static int originX = (screenWidth - 176) / 2;
	public static int originY = (screenHeight - 208) / 2;
	/**
	 * Set from the screen's font when the game starts.
	 */
	public static int fontWidth = 12;
	public static int lineHeight = 16;
	public static int textColor = 0xFFFFFF;
	private static long lastOverlay;

	/**
	 * Null when the image cannot be read.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("image " + path + " err!!");
			return null;
		}
	}

	public static void sleep(int ms) {
		// An interrupt only ends the sleep early.
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * In debug mode, shows the time since the last overlay in the bottom right corner of the layout.
	 */
	public static void drawOverlay(Graphics graphics) {
		long now = System.currentTimeMillis();
		if (DataTable.debugMode && lastOverlay != 0) {
			graphics.setColor(0xFFFFFF);
			graphics.drawString((now - lastOverlay) + "ms", originX + 174, originY + 198, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// lastOverlay is updated even when nothing is drawn, so the first debug call shows nothing
		// and each later one shows the gap since the call before it.
		lastOverlay = now;
	}

	public static void waitForKeyRelease(GameCanvas canvas) {
		// Polls every 10 ms; with Game's getKeyStates, a held soft key keeps this waiting until it
		// is released.
		while (canvas.getKeyStates() != 0) {
			sleep(10);
		}
	}
}
