/*
 * Runs the options menu as its own blocking loop on a GameCanvas: the constructor loads the
 * background, sprites and strings, and runMenu then reads keys, updates state and redraws every
 * frame until finished is set. page selects what is shown: 0 for the main menu with money, cursor,
 * sound state and volume bar, 1 and 2 for the two scrolling lists, and 3 for the info lines.
 * Settings are written straight into DataTable's static fields, and leaving either just ends the
 * loop or calls Game.instance.quit or returnToTitle.
 */
package unnamed;

import current.GameData;
import current.RPGMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class OptionsScreen extends LayoutConfig {

	/**
	 * Counts frames since the last key; input is handled only once it passes 3 and is reset by any
	 * key, so a held key acts every fourth frame.
	 */
	private int repeatCounter = 0;
	private int panelWidth = 168;
	private int panelHeight = 18;
	private int visibleRows = 6;

	private GameCanvas canvas;
	private Graphics graphics;
	private GameData gameData;

	private Image background;

	private boolean finished;
	private boolean soundOn;
	private int scrollTop;
	private int scrollMax;
	private int stepDown;
	private int stepUp;

	private int[] bufferPixels;

	private Sprite numberSprite;
	private Sprite cursorSprite;
	private Sprite arrowSprite;

	private byte page;
	private int cursorIndex;
	private byte initialDelay;

	public OptionsScreen(GameCanvas canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;

		try {
			gameData = RPGMIDlet.instance.gameData;

			try {
				background = Image.createImage("/images/system/info_bg.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 168 x 18 = 3024 pixels of emptyColor, drawn over the selected main-menu row.
			int[] buffer = new int[panelWidth * panelHeight];
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = emptyColor;
			}
			this.bufferPixels = buffer;

			// A 7 x 7 frame size splits the digit strip into frames, while 0, 0 makes loadSprite
			// use the whole image as one frame.
			numberSprite = loadSprite(numberSprite, "system/", "number_s_white.png", 7, 7);
			cursorSprite = loadSprite(cursorSprite, "system/", "title_cursor.png", 0, 0);
			arrowSprite = loadSprite(arrowSprite, "system/", "info_updown.png", 15, 12);

			listItemsB = StringTable.loadListB();
			listItemsA = StringTable.loadListA();
			infoLines = StringTable.loadInfoLines();

			menuItems = StringTable.loadMenuItems();

			cursorIndex = 0;

			System.gc();

			initialDelay = 5;
		} catch (Exception e) {
			// A failure here leaves later fields null; runMenu's per-frame catch then skips the
			// rest of each frame's work.
			e.printStackTrace();
		}

		finished = false;
		soundOn = DataTable.soundEnabled;
	}

	private static Sprite loadSprite(Sprite sprite, String folder, String fileName, int frameWidth, int frameHeight) {
		// A sprite that is already loaded is returned unchanged; on any load error the result is
		// null.
		if (sprite == null) {
			try {
				if (frameWidth >= 1 && frameHeight >= 1) {
					Image image = Image.createImage("/images/" + folder + fileName);
					sprite = new Sprite(image, frameWidth, frameHeight);
				} else {
					Image image = Image.createImage("/images/" + folder + fileName);
					sprite = new Sprite(image);
				}
			} catch (Exception e) {
				System.out.println("path = " + folder + " err!!");
				System.err.println("image's name = " + fileName + " err!!");
				e.printStackTrace();
				sprite = null;
			}
		}
		return sprite;
	}

	public final void runMenu() {
		while (!finished) {
			try {
				int keyStates = canvas.getKeyStates();

				repeatCounter++;
				if (repeatCounter > 3) {

					// getKeyStates is a bit mask, so == ignores two keys held at once.
					if (keyStates == GameCanvas.UP_PRESSED) {
						switch (page) {
						default:
							break;
						case 0:
							cursorIndex--;

							if (cursorIndex < 0) {
								// The main-menu cursor wraps, so Up on the first item goes to the
								// last.
								cursorIndex = menuItems.length - 1;
							}

							break;
						case 1:
						case 2:
							scrollTop--;

							if (scrollTop < 0) {
								scrollTop = 0;
							}
							break;
						}
					} else if (keyStates == GameCanvas.DOWN_PRESSED) {

						switch (page) {
						default:
							break;
						case 0:
							cursorIndex++;

							if (cursorIndex > menuItems.length - 1) {
								cursorIndex = 0;
							}

							break;
						case 1:
						case 2:
							scrollTop++;

							if (scrollTop > scrollMax) {
								scrollTop = scrollMax;
							}
						}
					} else if (keyStates == GameCanvas.LEFT_PRESSED) {

						switch (page) {
						default:
							break;
						case 0:
							switch (cursorIndex) {
							default:
								break;
							case 1:
								stepUp = 0;
								// stepDown is reset only by Right, so each Left press or repeat
								// grows the step: from 70 the volume goes 69, 67, 64.
								stepDown++;
								DataTable.setVolume(Stage.musicPlayer, DataTable.getVolume() - stepDown);
							}
						}
					} else if (keyStates == GameCanvas.RIGHT_PRESSED) {
						switch (page) {
						default:
							break;
						case 0:
							switch (cursorIndex) {
							default:
								break;
							case 1:
								stepUp++;
								stepDown = 0;
								DataTable.setVolume(Stage.musicPlayer, DataTable.getVolume() + stepUp);
								break;
							}
						}
					} else if (keyStates == GameCanvas.FIRE_PRESSED || keyStates == leftSoftKey) {

						switch (page) {
						default:
							break;
						case 0:
							switch (cursorIndex) {
							default:
								break;
							// Main-menu items by index: 0 toggles sound, 1 is the volume row, 2
							// and 3 open the lists, 4 the info page, 5 quits and 6 returns to the
							// title.
							case 5:
								finished = true;
								Game.instance.quit();
								break;
							case 6:
								finished = true;
								Game.instance.returnToTitle(false);
								break;
							case 0:
								DataTable.soundEnabled = soundOn = !soundOn;
								DataTable.applySound();
								break;
							case 2:
								page = 1;
								scrollTop = 0;
								// Drawing shows listItemsA[scrollTop + 0..5], so with 10 entries
								// scrollMax is 4 and the last top row shows entries 4 to 9; every
								// row exists only if the list has at least six entries.
								scrollMax = listItemsA.length - visibleRows;
								break;
							case 3:
								scrollTop = 0;
								scrollMax = listItemsB.length - visibleRows;
								page = 2;
								break;
							case 4:
								page = 3;
								break;
							}

							break;
						}

					} else if (keyStates == -7 || keyStates == GameCanvas.KEY_STAR) {
						// Back leaves the loop from the main menu and returns to the main menu
						// from any other page.
						switch (page) {
						default:
							break;
						case 0:
							finished = true;
							break;
						case 1:
						case 2:
						case 3:
							page = 0;
							break;
						}
					}

					if (keyStates != 0) {
						repeatCounter = 0;
					}
				}

				this.graphics.drawImage(this.background, Timing.originX, Timing.originY, Graphics.TOP | Graphics.LEFT);

				if (page == 0) {
					Sprite sprite = this.numberSprite;
					int num = this.gameData.money;
					int startX = this.arrowPos[2];
					int startY = this.arrowPos[3];
					int spacing = this.directionSteps[0];

					// The do-while counts at least one digit, so 0 still draws a single 0.
					int absValue = Math.abs(num);
					int digitCount = 0;

					if (num < 0) {
						num = -num;
					}

					do {
						digitCount++;
						absValue /= 10;
					} while (absValue != 0);

					// Right-aligns the number to end at arrowPos[2]: with 7-pixel frames and
					// spacing -1 each digit takes 6 pixels, so 1250 starts 24 pixels to the left.
					int x = startX - (sprite.getWidth() + spacing) * digitCount;

					for (int i = digitCount; i > 0; i--) {
						int digit;
						if (i == 1) {
							digit = num % 10;
						} else {
							// The divisor becomes 10^(i-1); for 1250 and i = 4 it is 1000, giving
							// digit 1.
							int divisor = 1;
							for (int j = i; j > 1; j--) {
								divisor *= 10;
							}
							digit = num / divisor % 10;
						}
						sprite.setFrame(digit);
						sprite.setPosition(x + (digitCount - i) * (sprite.getWidth() + spacing), startY);
						sprite.paint(this.graphics);
					}

					// Both the highlight and the cursor move down by stepY per item, so they
					// follow cursorIndex.
					this.graphics.drawRGB(this.bufferPixels, 0, this.panelWidth, this.menuPos[6], this.menuPos[7] + this.stepY * this.cursorIndex, this.panelWidth, this.panelHeight, true);

					this.cursorSprite.setPosition(this.menuPos[6], this.menuPos[7] + this.stepY * this.cursorIndex);

					this.cursorSprite.paint(this.graphics);

					this.graphics.setColor(Timing.textColor);

					for (int i = 0; i < this.menuItems.length; i++) {
						this.graphics.drawString(this.menuItems[i], this.menuPos[0], this.menuPos[1] + this.stepY * i, Graphics.TOP | Graphics.LEFT);
					}

					this.graphics.drawString(soundOn ? "ON" : "OFF", this.menuPos[2], this.menuPos[3], Graphics.TOP | Graphics.LEFT);

					// drawRect covers 51 x 8 pixels, so after the 50 x 7 fills only its right and
					// bottom edges remain; the last fill's width scales with volume, e.g. 70 gives
					// 35 pixels.
					this.graphics.setColor(4733454);
					this.graphics.drawRect(this.menuPos[20], this.menuPos[21], 50, 7);

					this.graphics.setColor(5639951);
					this.graphics.fillRect(this.menuPos[20], this.menuPos[21], 50, 7);

					this.graphics.setColor(15256174);
					this.graphics.fillRect(this.menuPos[20], this.menuPos[21], 50 * DataTable.getVolume() / 100, 7);

				} else if (page == 1) {
					int i;

					// 滚动列表
					for (i = 0; i < this.visibleRows; i++) {
						this.graphics.setColor(Timing.textColor);
						this.graphics.drawString(this.listItemsA[this.scrollTop + i], this.menuPos[10], this.menuPos[11] + this.stepY * i, Graphics.TOP | Graphics.LEFT);
					}

					// 上下箭头
					if (this.scrollTop > 0) {
						this.arrowSprite.setFrame(0);
						this.arrowSprite.setPosition(this.menuPos[16], this.menuPos[17]);
						this.arrowSprite.paint(this.graphics);
					}

					if (this.scrollTop < this.scrollMax) {
						this.arrowSprite.setFrame(1);
						this.arrowSprite.setPosition(this.menuPos[18], this.menuPos[19]);
						this.arrowSprite.paint(this.graphics);
					}
				} else if (page == 2) {
					int i;

					// 滚动列表
					this.graphics.setColor(Timing.textColor);
					for (i = 0; i < this.visibleRows; i++) {
						this.graphics.drawString(this.listItemsB[this.scrollTop + i], this.menuPos[12], this.menuPos[13] + this.stepY * i, Graphics.HCENTER | Graphics.TOP);
					}

					if (this.scrollTop > 0) {
						this.arrowSprite.setFrame(0);
						this.arrowSprite.setPosition(this.menuPos[16], this.menuPos[17]);
						this.arrowSprite.paint(this.graphics);
					}

					if (this.scrollTop < this.scrollMax) {
						this.arrowSprite.setFrame(1);
						this.arrowSprite.setPosition(this.menuPos[18], this.menuPos[19]);
						this.arrowSprite.paint(this.graphics);
					}
				} else if (page == 3) {
					this.graphics.setColor(Timing.textColor);

					for (int i = 0; i < this.infoLines.length; i++) {
						this.graphics.drawString(this.infoLines[i], this.menuPos[14], this.menuPos[15] + this.stepY * i, Graphics.HCENTER | Graphics.TOP);
					}
				}
			} catch (Exception e) {
				// Catching per frame keeps the flush, the sleep and the loop going after an input
				// or drawing error.
				e.printStackTrace();
			}

			this.canvas.flushGraphics();

			try {
				// Sleeping frameDelay milliseconds paces both drawing and the key repeat count.
				Thread.sleep(this.frameDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
