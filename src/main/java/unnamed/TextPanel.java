/*
 * Reads one scripted message panel from a data stream and shows it as a box of text drawn one
 * character per frame over the game screen, with an optional image or animated effect and an
 * optional label. open() lays out positions from screen and font sizes and loads the pictures.
 * step() then draws a frame through drawText, which repaints the scene, box, image, label and the
 * visible slice of text, and moves the page bounds pageStart and pageEnd. run() ties these
 * together, and throttleFrame holds the loop to about one frame per 33 ms using the frameTime that
 * step records.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextPanel extends ScriptElement {
	String label;
	int boxWidth;
	int overlayY;
	int boxX;
	int boxY;
	int imageX;
	int imageY;
	int textY;
	int line0Y;
	int line1Y;
	int line2Y;
	int line0Columns;
	int line1Columns;
	int line2Columns;
	SpriteAnimation animation;
	long lastFrameTime;
	Image image;
	Image overlayImage;
	long frameTime;
	int lineCount = 3;
	/**
	 * Height in pixels of the message box at the bottom of the screen; open() places overlayY this
	 * far above the bottom.
	 */
	int overlayHeight = 64;

	// each entry: color, start index, end index
	int[][] colorRanges;

	String text;
	int index;
	boolean autoStart;

	private boolean overlayEnabled;
	int duration;
	int displayType;

	boolean mirrored;
	int imageMode;
	boolean hasLabel;
	String labelText;
	private int labelColor;
	private int labelShadowColor;
	int labelStyle;
	int value;
	boolean hasExtra;
	String imageName;
	boolean hasSubImage;
	String subImageName;
	private int offsetX;
	private int offsetY;
	String spriteName;
	private boolean looping;
	int labelParamA;
	int labelParamB;
	int textX;
	/**
	 * The text shown is message[pageStart, pageEnd); pageEnd grows by one per frame while the page
	 * has room.
	 */
	int pageStart;
	int pageEnd;
	/**
	 * Set by open(); with autoStart, step() closes the panel once duration ms have passed since
	 * this time.
	 */
	private long openTime;

	TextPanel(DataInputStream stream) {
		type = 1;
		try {
			// Fields must be read in exactly the stream's order, and which optional fields follow
			// depends on the already read displayType, imageMode, hasSubImage, hasLabel and
			// labelStyle; the range count is one signed byte.
			colorRanges = new int[stream.readByte()][3];
			for (int i = 0; i < colorRanges.length; i++) {
				colorRanges[i][0] = stream.readInt();
				colorRanges[i][1] = stream.readInt();
				colorRanges[i][2] = stream.readInt();
			}
			text = stream.readUTF();
			index = stream.readInt();
			autoStart = stream.readBoolean();
			overlayEnabled = stream.readBoolean();
			duration = stream.readInt();
			switch (displayType = stream.readInt()) {
				case 2:
					value = stream.readInt();
					break;

				case 3:
				case 4:
					value = stream.readInt();
					hasExtra = stream.readBoolean();
			}
			if (displayType != 0) {
				mirrored = stream.readBoolean();
				switch (imageMode = stream.readInt()) {
					case 0:
						imageName = stream.readUTF();
						hasSubImage = stream.readBoolean();
						if (hasSubImage) {
							subImageName = stream.readUTF();
							offsetX = stream.readInt();
							offsetY = stream.readInt();
						}
						break;

					case 1:
					case 2:
						spriteName = stream.readUTF();
						looping = stream.readBoolean();
						break;
				}
			}
			hasLabel = stream.readBoolean();
			if (hasLabel) {
				labelText = stream.readUTF();
				labelColor = stream.readInt();
				labelShadowColor = stream.readInt();
				switch (labelStyle = stream.readInt()) {
					case 0:
						labelParamA = stream.readInt();
						break;
					case 1:
						labelParamB = stream.readInt();
						break;
				}
			}
		} catch (IOException e) {
			// On a read error, fields read so far keep their values, the rest stay at their
			// defaults, and the panel is still built.
			e.printStackTrace();
		}
	}

	// Draws a box from a nine-frame sprite (corners, edges and centre)
	public static void drawBox(int x, int y, int areaWidth, int areaHeight, Sprite sprite) {
		if (sprite == null) {
			System.out.println("null");
		} else {
			// The sprite's width is the tile size on both axes; e.g. x=0, areaWidth=64, width=8
			// gives endX=48, edge tiles at 8..48 and the right corner at 56, filling 0..64.
			int width = sprite.getWidth();
			int endX = x + areaWidth - (width << 1);
			int endY = y + areaHeight - (width << 1);
			sprite.setFrame(0);
			sprite.setPosition(x, y);
			sprite.paint(Game.instance.screenGraphics);
			sprite.setFrame(1);
			int cursorX = x;
			while (cursorX < endX) {
				cursorX += width;
				sprite.setPosition(cursorX, y);
				sprite.paint(Game.instance.screenGraphics);
			}
			sprite.setFrame(2);
			sprite.setPosition(cursorX + width, y);
			sprite.paint(Game.instance.screenGraphics);
			// Middle rows step down by one tile while y < endY, so with areaHeight 64 and tiles of
			// 8 they sit at y+8..y+48 and the bottom row at y+56.
			while (y < endY) {
				y += width;
				sprite.setFrame(3);
				sprite.setPosition(x, y);
				sprite.paint(Game.instance.screenGraphics);
				sprite.setFrame(4);
				int rowX = x;
				while (rowX < endX) {
					rowX += width;
					sprite.setPosition(rowX, y);
					sprite.paint(Game.instance.screenGraphics);
				}
				sprite.setFrame(5);
				sprite.setPosition(rowX + width, y);
				sprite.paint(Game.instance.screenGraphics);
			}
			int bottomY = y + width;
			sprite.setFrame(6);
			sprite.setPosition(x, bottomY);
			sprite.paint(Game.instance.screenGraphics);
			sprite.setFrame(7);
			while (x < endX) {
				x += width;
				sprite.setPosition(x, bottomY);
				sprite.paint(Game.instance.screenGraphics);
			}
			sprite.setFrame(8);
			sprite.setPosition(width + x, bottomY);
			sprite.paint(Game.instance.screenGraphics);
		}
	}

	/**
	 * Lays the panel out on the screen: the message box along the bottom with three text lines in
	 * it, the image above the box (on the right when mirrored) and the label box above its left
	 * end. Loads the image, or the effect named by spriteName, and starts at the first page.
	 */
	final void open() {
		int border = Game.instance.textBoxSprite.getWidth();
		overlayY = Timing.screenHeight - overlayHeight;
		textX = border + 2;
		line0Y = overlayY + border;
		line1Y = line0Y + Timing.lineHeight;
		line2Y = line1Y + Timing.lineHeight;
		// All three lines get the same column count; e.g. screen 240 wide, border 8 gives textX 10
		// and 220 / fontWidth columns.
		line0Columns = line1Columns = line2Columns = (Timing.screenWidth - 2 * textX) / Timing.fontWidth;
		imageY = overlayY;
		if (displayType != 0) {
			int width;
			if (imageMode == 0) {
				// Images are flipped once here when mirrored, so drawText draws them as they are.
				image = mirror(Timing.loadImage("/images/" + imageName));
				if (hasSubImage) {
					overlayImage = mirror(Timing.loadImage("/images/" + subImageName));
				}
				width = image.getWidth();
				imageY -= image.getHeight();
			} else {
				// spriteName must hold a decimal number, or Integer.parseInt throws
				// NumberFormatException.
				AnimationData data = DataTable.createEffect(Integer.parseInt(spriteName));
				animation = new SpriteAnimation(Timing.loadImage("/images/" + data.imageName), data);
				width = animation.getWidth();
				imageY -= animation.getHeight();
			}
			// The picture's bottom edge rests on the box top, at the left screen edge or, when
			// mirrored, flush with the right.
			imageX = mirrored ? Timing.screenWidth - width : 0;
		}
		// Only labelStyle 1 uses textY, placing the label 3 pixels inside the picture's top.
		textY = imageY + 3;
		if (hasLabel) {
			boxX = 0;
			boxY = overlayY - Game.instance.boxSprite.getHeight();
			// Width fits the label text plus one box tile on each side.
			boxWidth = Game.instance.screenGraphics.getFont().stringWidth(labelText) + 2 * Game.instance.boxSprite.getWidth();
		}
		pageStart = pageEnd = 0;
		openTime = lastFrameTime = System.currentTimeMillis();
	}

	private Image mirror(Image source) {
		return mirrored ? Image.createImage(source, 0, 0, source.getWidth(), source.getHeight(), Sprite.TRANS_MIRROR) : source;
	}

	/**
	 * Draws one frame: the page so far, one character longer than the last frame until the page is
	 * full; then fire turns to the next page, starting where this one stopped. False once fire
	 * closes the last page, or with autoStart once duration ms have passed.
	 */
	final boolean step(Graphics graphics, boolean fire) {
		frameTime = System.currentTimeMillis();
		boolean full = drawText(text, graphics, textX, pageStart, pageEnd, line0Columns);
		// Fire does nothing while the page is still growing; only a full page or the end of text
		// lets it act.
		if (!full && pageEnd < text.length()) {
			pageEnd++;
		} else if (fire) {
			if (pageEnd >= text.length()) {
				return false;
			}
			// The next page starts right after the last character the full page used.
			pageStart = pageEnd;
		}
		return !autoStart || frameTime - openTime < duration;
	}

	/**
	 * Shows the panel over the map until it closes.
	 */
	void run(Game game) {
		open();
		// Clears earlier presses so a key held before opening cannot turn the first page.
		game.clearKeys();
		while (step(game.screenGraphics, game.firePressed())) {
			game.flushGraphics();
			throttleFrame(frameTime);
		}
	}

	static void throttleFrame(long frameStart) {
		long elapsed = System.currentTimeMillis() - frameStart;
		// Sleeps the rest of a 33 ms frame; e.g. 20 ms of work gives a 13 ms sleep, and 33 ms or
		// more gives none.
		if (elapsed < 33L) {
			Timing.sleep((int) (33L - elapsed));
		}
	}

	final boolean drawText(String message, Graphics graphics, int x, int startIndex, int endIndex, int columns) {
		int lineIndex = 0;
		int column = 0;
		// With a two-line layout the second line is one column shorter than the first.
		if (lineCount == 2) {
			this.line0Columns = columns;
			this.line1Columns = columns - 1;
		}
		int charWidth = Timing.fontWidth;
		Game.instance.repaintFrame();
		// For displayType 4 the box is drawn after the picture instead, so it covers any overlap.
		if (overlayEnabled && displayType != 4) {
			drawBox(0, overlayY, Timing.screenWidth, overlayHeight, Game.instance.textBoxSprite);
		}
		if (displayType != 0) {
			switch (imageMode) {
				case 0:
					graphics.drawImage(image, imageX, imageY, 0);
					if (overlayImage != null) {
						// When mirrored, offsetX is measured from the picture's right edge; e.g. a
						// 60-wide picture, offsetX 10 and a 20-wide overlay put it at imageX+30.
						if (mirrored) {
							graphics.drawImage(
									overlayImage,
									imageX + image.getWidth() - offsetX - overlayImage.getWidth(),
									imageY + offsetY,
									0);
							break;
						}
						graphics.drawImage(overlayImage, imageX + offsetX, imageY + offsetY, 0);
					}
					break;
				case 1:
				case 2:
					animation.setPosition(imageX, imageY);
					animation.paint(graphics);
					// Advances once the current frame's duration has passed; without looping the
					// effect stops on its last frame.
					if (frameTime - lastFrameTime > animation.currentFrame().duration
							&& (looping || animation.frameIndex != animation.frames.length - 1)) {
						animation.nextFrame();
						lastFrameTime = System.currentTimeMillis();
					}
					break;
			}
		}
		if (overlayEnabled && displayType == 4) {
			drawBox(0, overlayY, Timing.screenWidth, overlayHeight, Game.instance.textBoxSprite);
		}
		if (hasLabel) {
			if (labelStyle == 0) {
				int bx = boxX;
				Game.instance.boxSprite.setFrame(0);
				Game.instance.boxSprite.setPosition(bx, boxY);
				Game.instance.boxSprite.paint(Game.instance.screenGraphics);
				Game.instance.boxSprite.setFrame(1);
				// Tiles frames 0, 1 and 2 across boxWidth like the top row of drawBox.
				int limit = boxWidth + bx - (Game.instance.boxSprite.getWidth() << 1);
				while (bx < limit) {
					bx += Game.instance.boxSprite.getWidth();
					Game.instance.boxSprite.setPosition(bx, boxY);
					Game.instance.boxSprite.paint(Game.instance.screenGraphics);
				}
				Game.instance.boxSprite.setFrame(2);
				int lastX = bx + Game.instance.boxSprite.getWidth();
				Game.instance.boxSprite.setPosition(lastX, boxY);
				Game.instance.boxSprite.paint(Game.instance.screenGraphics);
			}
			switch (labelStyle) {
				case 0:
					// Four copies offset by one pixel up, down, left and right form an outline in
					// the shadow color before the main text.
					graphics.setColor(labelShadowColor);
					graphics.drawString(labelText, boxX + Game.instance.boxSprite.getWidth(), boxY + 3 - 1, 0);
					graphics.drawString(labelText, boxX + Game.instance.boxSprite.getWidth(), boxY + 3 + 1, 0);
					graphics.drawString(labelText, boxX + Game.instance.boxSprite.getWidth() - 1, boxY + 3, 0);
					graphics.drawString(labelText, boxX + Game.instance.boxSprite.getWidth() + 1, boxY + 3, 0);
					graphics.setColor(labelColor);
					graphics.drawString(labelText, boxX + Game.instance.boxSprite.getWidth(), boxY + 3, 0);
					break;
				case 1:
					graphics.setColor(labelShadowColor);
					graphics.drawString(labelText, imageX + 3, textY - 1, 0);
					graphics.drawString(labelText, imageX + 3, textY + 1, 0);
					graphics.drawString(labelText, imageX + 3 - 1, textY, 0);
					graphics.drawString(labelText, imageX + 3 + 1, textY, 0);
					graphics.setColor(labelColor);
					graphics.drawString(labelText, imageX + 3, textY, 0);
					break;
			}
		}
		for (; startIndex < endIndex; startIndex++) {
			// Every range covering the index sets the color, so the last matching range in array
			// order wins; an uncovered index keeps the color last set.
			for (int range = 0; range < colorRanges.length; range++) {
				if (startIndex >= colorRanges[range][1] && startIndex < colorRanges[range][2]) {
					graphics.setColor(colorRanges[range][0]);
				}
			}
			// A newline is not drawn; it only moves to the next line, and characters past the last
			// line are skipped but still consumed.
			if (message.charAt(startIndex) == '\n') {
				lineIndex++;
				column = 0;
			} else if (lineIndex < lineCount) {
				switch (lineIndex) {
					case 0:
						graphics.drawChar(message.charAt(startIndex), column * charWidth + x, line0Y, 0);
						column++;
						if (column >= line0Columns) {
							lineIndex++;
							column = 0;
						}
						break;
					case 1:
						graphics.drawChar(message.charAt(startIndex), column * charWidth + x, line1Y, 0);
						column++;
						if (column >= line1Columns) {
							lineIndex++;
							column = 0;
						}
						break;
					case 2:
						graphics.drawChar(message.charAt(startIndex), column * charWidth + x, line2Y, 0);
						column++;
						// Column is not reset here since lineIndex now reaches lineCount in the
						// default three-line layout.
						if (column >= line2Columns) {
							lineIndex++;
						}
						break;
				}
			}
		}
		// True once all lines are used; e.g. with 20 columns and no newlines, 60 characters fill
		// the page while 45 do not.
		return lineIndex >= lineCount;
	}
}
