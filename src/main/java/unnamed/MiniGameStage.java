/*
 * Runs one of three timed button minigames beside the character, picked by context.stageType: 0
 * stops a spinning buoy inside a closing circle, 1 waits for a run of step sprites to reach its
 * last step, 2 stops a sliding gift over a target point. The caller drives it once per frame
 * through the update method for that type and calls fire() on the FIRE key; both read and write
 * the byte state, which starts at -1 and moves through intro banner, play, result banner, reward
 * text and finish, where done is set true. setStage plays the configured animation, music or sound
 * for a phase only when the phase changes. On success pickReward draws a weighted item from the
 * context's table, adds one to the game data and feeds drawRewardText. One tick counter paces
 * moveSpriteToStep, drawRewardText and the update methods, each resetting it on its own schedule.
 */
package unnamed;

import current.RPGMIDlet;
import current.RewardItem;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MiniGameStage
{
	/**
	 * Music name read from Stage.musicName at construction; phase 6 restarts it after a stage
	 * track, but only when it is neither null nor empty.
	 */
	private String bgm;
	/**
	 * Last phase code handed to setStage, -1 before the first one; setStage compares against it so
	 * repeated calls with the same phase do nothing.
	 */
	private int currentStage;
	private Random random;
	private Graphics graphics;
	private Image tempImage;
	private Sprite startSprite;
	private Sprite successSprite;
	private Sprite failSprite;
	private Sprite[] stepSprites;
	/**
	 * Beat limits for the step game, one per entry of stepSprites; a step is left once its beat
	 * count exceeds its limit.
	 */
	private byte[] stepThresholds;
	private Sprite finalStepSprite;
	Sprite circleSprite;
	Sprite buoySprite;
	private Sprite bgSprite;
	private Sprite houseSprite;
	private Sprite barSprite;
	private Sprite houseFrontSprite;
	Sprite giftSprite;
	Sprite pointSprite;
	private Sprite arrowSprite;
	private Sprite countDownSprite;
	/**
	 * Pixels the gift moves per call while it is still far from the point; replaced by
	 * giftSpeedBase once the gift is within pointRange pixels to the left of the point.
	 */
	private int giftSpeed;
	private int giftSpeedBase;
	private int pointRange;
	private int moveStep;
	/**
	 * Four target Y positions, filled in the constructor and walked in order by moveSpriteToStep.
	 */
	private int[] stepYs;
	/**
	 * Step game counters: index 0 holds beats spent on the current step, index 1 the current step
	 * index.
	 */
	byte[] stepCounters;
	boolean done;
	/**
	 * Buoy spin steps left before the circle starts closing; drawn at random in the constructor
	 * and counted down in buoy state 1.
	 */
	private int moveCount;
	/**
	 * Number of rewardText characters already revealed by drawRewardText.
	 */
	private int textIndex;
	boolean textDone;
	private String rewardText;
	private Image rewardImage;
	private int textHeight;
	private int[] rewardIds;
	private int[] rewardWeights;
	private boolean rewardFound;
	/**
	 * Whoever acts on it resets it to 0, so a new state can take its first step early if the
	 * previous state left it high.
	 */
	byte tick;
	/**
	 * Next entry of stepYs that moveSpriteToStep aims for; wraps to 0 after the last so the next
	 * banner starts from the first target.
	 */
	private int stepIndex;
	/**
	 * Outcome of the round, set by fire() or by a timeout inside the update methods, and read by
	 * the result states to choose banner, sound and reward.
	 */
	boolean succeeded;
	StageConfig context;
	private Sprite animSprite;
	private AnimationData frameData;
	private Image currentImage;
	private int frameIndex;
	/**
	 * Pacing sum for the effect animation and for the gift countdown; cleared each time it
	 * triggers a frame or count.
	 */
	private int frameAccum;
	private String imagePath;
	private String defaultAnim;
	/**
	 * Starts at 30; each paced call adds baseDelay minus elapsedTicks when that is positive,
	 * otherwise baseDelay, and then 15 more.
	 */
	int baseDelay;
	byte state;
	long lastTime;
	/**
	 * Not assigned by this class; with it at 0 each paced call adds baseDelay plus 15, which is 45
	 * by default.
	 */
	int elapsedTicks;

	/**
	 * Loads the shared banners, fills stepYs and then only the sprites of the chosen game type;
	 * each image load failure is printed and leaves the affected sprites null.
	 */
	public MiniGameStage(final StageConfig context, final Graphics graphics) {
		this.imagePath = "/images/";
		this.baseDelay = 30;
		// State -1 makes the first update call run setStage(0) before anything is drawn.
		this.state = -1;
		this.stepSprites = new Sprite[5];
		this.stepYs = new int[4];
		this.stepCounters = new byte[3];
		this.currentStage = -1;
		this.textIndex = 0;
		this.random = new Random();
		this.graphics = graphics;
		this.context = context;
		this.bgm = Stage.musicName;
		this.defaultAnim = Game.instance.characterView.defaultAnimName;
		try {
            this.startSprite = new Sprite(Image.createImage("/images/game1_start.png"));
            // Centres the banner horizontally over the character and puts its top at the
            // character's top, in screen coordinates through the game offsets; the success and
            // fail banners reuse this spot.
            this.startSprite.setPosition(Game.instance.characterView.getX() + Game.instance.offsetX + (Game.instance.characterView.getWidth() - this.startSprite.getWidth()) / 2, Game.instance.characterView.getY() + Game.instance.offsetY);
			this.successSprite = new Sprite(Image.createImage("/images/game1_sucess.png"));
            this.successSprite.setPosition(this.startSprite.getX(), this.startSprite.getY());
			this.failSprite = new Sprite(Image.createImage("/images/game1_fail.png"));
            this.failSprite.setPosition(this.startSprite.getX(), this.startSprite.getY());
        }
		catch (Exception ex) {
            ex.printStackTrace();
        }

        // Y positions the start/result banners bounce through
        this.stepYs[0] = Game.instance.characterView.getY() + Game.instance.offsetY - 30;
        this.stepYs[1] = this.stepYs[0] + 10;
        this.stepYs[2] = this.stepYs[1] - 5;
        this.stepYs[3] = this.stepYs[2] + 2;
		if (context.stageType == 0) {
			try {
                this.tempImage = Image.createImage("/images/game1_circle.png");
                // The circle strip holds 10 equal frames side by side; the buoy strip holds 6 and
                // is centred inside the circle.
                this.circleSprite = new Sprite(this.tempImage, this.tempImage.getWidth() / 10, this.tempImage.getHeight());
                this.circleSprite.setPosition(Game.instance.characterView.getX() + Game.instance.offsetX + 34, Game.instance.characterView.getY() + Game.instance.offsetY + 25);
				this.tempImage = Image.createImage("/images/game1_buoy_move.png");
                this.buoySprite = new Sprite(this.tempImage, this.tempImage.getWidth() / 6, this.tempImage.getHeight());
                this.buoySprite.setPosition(this.circleSprite.getX() + (this.circleSprite.getWidth() - this.buoySprite.getWidth()) / 2, this.circleSprite.getY() + (this.circleSprite.getHeight() - this.buoySprite.getHeight()) / 2);
                // Spin length is the random value's remainder by 10 plus 10, so an absolute value
                // of 1234 gives 14 spins.
                this.moveCount = Math.abs(this.random.nextInt()) % 10 + 10;
            }
			catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
		else if (context.stageType == 1) {
            // The step game builds all its sprites in loadSteps, including the thresholds that
            // pace it.
            this.loadSteps();
        }
		else if (context.stageType == 2) {
			try {
                this.bgSprite = new Sprite(Image.createImage("/images/game3_bg.png"));
                // The background is centred on the screen width and starts one pixel below the
                // character's top.
                this.bgSprite.setPosition((Timing.screenWidth - this.bgSprite.getWidth()) / 2, Game.instance.characterView.getY() + Game.instance.offsetY + 1);
				this.tempImage = Image.createImage("/images/game3_house.png");
                this.houseSprite = new Sprite(this.tempImage, this.tempImage.getWidth() / 3, this.tempImage.getHeight());
                this.houseSprite.setPosition(this.bgSprite.getX() + 2, this.bgSprite.getY() + 1);
                this.barSprite = new Sprite(Image.createImage("/images/game3_bar.png"));
                this.barSprite.setPosition(this.houseSprite.getX() + 18, this.houseSprite.getY() + 28);
				this.tempImage = Image.createImage("/images/game3_house_forward.png");
                this.houseFrontSprite = new Sprite(this.tempImage, this.tempImage.getWidth() / 3, this.tempImage.getHeight());
                this.houseFrontSprite.setPosition(this.houseSprite.getX() + 17, this.houseSprite.getY() + 17);
				this.tempImage = Image.createImage("/images/game3_gift.png");
                this.giftSprite = new Sprite(this.tempImage, this.tempImage.getWidth() / 2, this.tempImage.getHeight());
                // The gift sits on the bar's left end, overlapping its top by 3 pixels.
                this.giftSprite.setPosition(this.barSprite.getX(), this.barSprite.getY() - this.giftSprite.getHeight() + 3);
                this.pointSprite = new Sprite(Image.createImage("/images/game3_point.png"));
                // The point goes at the bar centre plus a remainder below a third of the bar
                // width; for a 60-pixel bar that puts it 30 to 49 pixels from the bar's left edge.
                this.pointSprite.setPosition(this.barSprite.getX() + this.barSprite.getWidth() / 2 + Math.abs(this.random.nextInt() % (this.barSprite.getWidth() / 3)), this.barSprite.getY() - this.pointSprite.getHeight());
                this.arrowSprite = new Sprite(Image.createImage("/images/game3_arrow.png"));
				this.tempImage = Image.createImage("/images/game3_countDown.png");
                this.countDownSprite = new Sprite(this.tempImage, this.tempImage.getWidth() / 2, this.tempImage.getHeight());
                this.countDownSprite.setPosition(this.barSprite.getX() + (this.barSprite.getWidth() - this.countDownSprite.getWidth()) / 2, this.barSprite.getY() + (this.barSprite.getHeight() - this.countDownSprite.getHeight()) / 2);
                // The countdown starts on frame 1 and gift state 1 steps it down to 0 before the
                // gift moves, so two counts are shown.
                this.countDownSprite.setFrame(1);
                // Each speed comes from a random remainder; absolute values of 7, 7 and 7 would
                // give giftSpeed 3, giftSpeedBase 3 and pointRange 27.
                this.giftSpeed = Math.abs(this.random.nextInt()) % 2 + 2;
                this.giftSpeedBase = Math.abs(this.random.nextInt()) % 5 + 1;
                this.pointRange = Math.abs(this.random.nextInt()) % 15 + 20;
            }
			catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        // Drops the reference to the last loaded strip before asking for a collection; the sprites
        // still hold the images they were built from.
        this.tempImage = null;
		System.gc();
    }

	/**
	 * Phase codes: 0 intro, 1 play start, 2 success, 3 fail, 4 after the success banner, 5 after
	 * the fail banner, 6 finish. Cases 0, 4, 5 and 6 block the caller when they play a full
	 * effect, because each frame is drawn, flushed and slept for in place.
	 */
	private void setStage(final int currentStage) {
		if (this.currentStage != currentStage) {
			switch (currentStage) {
                case 0: {
					// An empty or "0" name means no special animation: the character returns to
					// its default animation and any effect sprite left from an earlier phase is
					// hidden.
					if (this.context.stage0Anim.equals("") || this.context.stage0Anim.equals("0")) {
                        Game.instance.characterView.setAnimation(this.defaultAnim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        if (this.animSprite != null) {
                            this.animSprite.setVisible(false);
                        }
                        break;
                    }
					// Instant animations run on the character itself instead of a separate effect
					// sprite, so nothing blocks.
					if (this.context.stage0Instant) {
                        Game.instance.characterView.setAnimation(this.context.stage0Anim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        break;
                    }
					// Otherwise the name is an effect number; a non-numeric value makes parseInt
					// throw NumberFormatException out of setStage.
					this.frameData = DataTable.createEffect(Integer.parseInt(this.context.stage0Anim));
                    this.currentImage = Timing.loadImage(this.imagePath + this.frameData.imageName);
					this.animSprite = new Sprite(this.currentImage, this.currentImage.getWidth() / this.frameData.frameCount, this.currentImage.getHeight());
                    // Anchors the effect on a 24-pixel grid: centred on the character's bottom
                    // cell, then shifted left and up by the effect's column and row offsets. A
                    // character at x 50 and 32 wide with offsetColumn 1 gives 50 + 4 - 24 = 30
                    // before the screen offset.
                    this.animSprite.setPosition(Game.instance.characterView.getX() + (Game.instance.characterView.getWidth() - 24) / 2 - this.frameData.offsetColumn * 24 + Game.instance.offsetX, Game.instance.characterView.getY() + Game.instance.characterView.getHeight() - 24 - this.frameData.offsetRow * 24 + Game.instance.offsetY);
                    this.animSprite.setVisible(true);
                    Game.instance.characterView.setVisible(false);
					// Plays every frame once, blocking; intro state 0 then holds the effect on its
					// last frame under the start banner.
					for (int i = 0; i < this.frameData.frameCount; ++i) {
						Game.instance.repaintFrame();
                        this.animSprite.paint(Game.instance.screenGraphics);
						Game.instance.flushGraphics();
                        this.animSprite.nextFrame();
						Timing.sleep(this.frameData.frameDelays[i]);
					}
					break;
				}
                case 1: {
					// A named stage track replaces the current music for the play phase; phase 6
					// brings back the music remembered in bgm.
					if (!this.context.bgmFile.equals("")) {
						Stage.stopMusic(false, 1);
						Stage.playMusic("/sound/", this.context.bgmFile, -1);
					}
					if (this.context.stage1Anim.equals("") || this.context.stage1Anim.equals("0")) {
                        Game.instance.characterView.setAnimation(this.defaultAnim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        if (this.animSprite != null) {
                            this.animSprite.setVisible(false);
                        }
                        break;
                    }
					if (this.context.stage1Instant) {
                        Game.instance.characterView.setAnimation(this.context.stage1Anim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        break;
                    }
					// Unlike the other effect cases, no frames are played here; the play states
					// advance animSprite per call through frameAccum.
					this.frameData = DataTable.createEffect(Integer.parseInt(this.context.stage1Anim));
					this.currentImage = Timing.loadImage(this.imagePath + this.frameData.imageName);
					this.animSprite = new Sprite(this.currentImage, this.currentImage.getWidth() / this.frameData.frameCount, this.currentImage.getHeight());
					this.animSprite.setPosition(Game.instance.characterView.getX() + (Game.instance.characterView.getWidth() - 24) / 2 - this.frameData.offsetColumn * 24 + Game.instance.offsetX, Game.instance.characterView.getY() + Game.instance.characterView.getHeight() - 24 - this.frameData.offsetRow * 24 + Game.instance.offsetY);
                    this.animSprite.setVisible(true);
                    Game.instance.characterView.setVisible(false);
					break;
				}
                case 2: {
					// Success and fail only stop the music and play the configured sound; with no
					// sound named they change nothing.
					if (!this.context.successSound.equals("")) {
						Stage.stopMusic(false, 1);
						Stage.playSound(this.context.successSound, 1);
						break;
					}
					break;
				}
                case 3: {
					if (!this.context.failSound.equals("")) {
						Stage.stopMusic(false, 1);
						Stage.playSound(this.context.failSound, 1);
						break;
					}
					break;
				}
                case 4: {
					if (this.context.stage4Anim.equals("") || this.context.stage4Anim.equals("0")) {
                        Game.instance.characterView.setAnimation(this.defaultAnim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        if (this.animSprite != null) {
                            this.animSprite.setVisible(false);
                        }
                        break;
                    }
					if (this.context.stage1Instant) {
                        Game.instance.characterView.setAnimation(this.context.stage4Anim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        break;
                    }
					// Played in full while the character is hidden, then the character is made
					// visible again for the rest of the game.
					this.frameData = DataTable.createEffect(Integer.parseInt(this.context.stage4Anim));
					this.currentImage = Timing.loadImage(this.imagePath + this.frameData.imageName);
					this.animSprite = new Sprite(this.currentImage, this.currentImage.getWidth() / this.frameData.frameCount, this.currentImage.getHeight());
					this.animSprite.setPosition(Game.instance.characterView.getX() + (Game.instance.characterView.getWidth() - 24) / 2 - this.frameData.offsetColumn * 24 + Game.instance.offsetX, Game.instance.characterView.getY() + Game.instance.characterView.getHeight() - 24 - this.frameData.offsetRow * 24 + Game.instance.offsetY);
                    this.animSprite.setVisible(true);
                    Game.instance.characterView.setVisible(false);
					Game.instance.flushGraphics();
					for (int i = 0; i < this.frameData.frameCount; ++i) {
						Game.instance.repaintFrame();
                        this.animSprite.paint(Game.instance.screenGraphics);
						Game.instance.flushGraphics();
                        this.animSprite.nextFrame();
						Timing.sleep(this.frameData.frameDelays[i]);
					}
                    Game.instance.characterView.setVisible(true);
					break;
				}
                case 5: {
					if (this.context.stage5Anim.equals("") || this.context.stage5Anim.equals("0")) {
                        Game.instance.characterView.setAnimation(this.defaultAnim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        if (this.animSprite != null) {
                            this.animSprite.setVisible(false);
                        }
                        break;
                    }
					if (this.context.stage1Instant) {
                        Game.instance.characterView.setAnimation(this.context.stage5Anim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        break;
                    }
					this.frameData = DataTable.createEffect(Integer.parseInt(this.context.stage5Anim));
					this.currentImage = Timing.loadImage(this.imagePath + this.frameData.imageName);
					this.animSprite = new Sprite(this.currentImage, this.currentImage.getWidth() / this.frameData.frameCount, this.currentImage.getHeight());
					this.animSprite.setPosition(Game.instance.characterView.getX() + (Game.instance.characterView.getWidth() - 24) / 2 - this.frameData.offsetColumn * 24 + Game.instance.offsetX, Game.instance.characterView.getY() + Game.instance.characterView.getHeight() - 24 - this.frameData.offsetRow * 24 + Game.instance.offsetY);
                    this.animSprite.setVisible(true);
                    Game.instance.characterView.setVisible(false);
					Game.instance.flushGraphics();
					for (int i = 0; i < this.frameData.frameCount; ++i) {
						Game.instance.repaintFrame();
                        this.animSprite.paint(Game.instance.screenGraphics);
						Game.instance.flushGraphics();
                        this.animSprite.nextFrame();
						Timing.sleep(this.frameData.frameDelays[i]);
					}
                    Game.instance.characterView.setVisible(true);
					break;
				}
                case 6: {
					// Music is restored only when a stage track was named, since only then did
					// phase 1 replace it.
					if (!this.context.bgmFile.equals("")) {
						Stage.stopMusic(false, 1);
						Stage.stopSound(0);
						if (this.bgm != null && !this.bgm.equals("")) {
							Stage.playMusic("/sound/", this.bgm, -1);
						}
					}
					if (this.context.stage6Anim.equals("") || this.context.stage6Anim.equals("0")) {
                        Game.instance.characterView.setAnimation(this.defaultAnim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        if (this.animSprite != null) {
                            this.animSprite.setVisible(false);
                        }
                        break;
                    }
					if (this.context.stage6Instant) {
                        Game.instance.characterView.setAnimation(this.context.stage6Anim, 3, 4);
                        Game.instance.characterView.currentFrame = Game.instance.characterView.defaultFrame;
                        Game.instance.characterView.setVisible(true);
                        break;
                    }
					this.frameData = DataTable.createEffect(Integer.parseInt(this.context.stage6Anim));
					this.currentImage = Timing.loadImage(this.imagePath + this.frameData.imageName);
					this.animSprite = new Sprite(this.currentImage, this.currentImage.getWidth() / this.frameData.frameCount, this.currentImage.getHeight());
					this.animSprite.setPosition(Game.instance.characterView.getX() + (Game.instance.characterView.getWidth() - 24) / 2 - this.frameData.offsetColumn * 24 + Game.instance.offsetX, Game.instance.characterView.getY() + Game.instance.characterView.getHeight() - 24 - this.frameData.offsetRow * 24 + Game.instance.offsetY);
                    this.animSprite.setVisible(true);
                    Game.instance.characterView.setVisible(false);
					for (int i = 0; i < this.frameData.frameCount; ++i) {
						Game.instance.repaintFrame();
                        this.animSprite.paint(Game.instance.screenGraphics);
						Game.instance.flushGraphics();
                        this.animSprite.nextFrame();
						Timing.sleep(this.frameData.frameDelays[i]);
					}
                    Game.instance.characterView.setVisible(true);
					break;
				}
				default:
					break;
            }
			// Recorded after the case has finished, including any blocking playback.
			this.currentStage = currentStage;
		}
	}

	// Moves the sprite towards the next step Y; returns true once all steps are passed
	private boolean moveSpriteToStep(final Sprite sprite) {
		// Acts on every second call. Moving up closes half the gap plus 3 pixels; a target at or
		// below the sprite is reached in one snap. From y 100 to target 70 the sprite goes 82, 73,
		// 69, then snaps to 70; it then snaps to 80, moves to 75, snaps to 75 and snaps to 77.
		boolean passedAll = false;
		if (this.tick++ > 0) {
			this.tick = 0;
			if (this.stepYs[this.stepIndex] < sprite.getY()) {
                // Java division truncates toward zero, so a gap of -3 gives -1 before the extra 3
                // is subtracted.
                this.moveStep = (this.stepYs[this.stepIndex] - sprite.getY()) / 2;
				if (this.stepYs[this.stepIndex] - sprite.getY() > 0) {
                    this.moveStep += 3;
                }
				else if (this.stepYs[this.stepIndex] - sprite.getY() < 0) {
                    this.moveStep -= 3;
                }
                sprite.setPosition(sprite.getX(), sprite.getY() + this.moveStep);
            }
			else {
                // Once the sprite is at or above the target it is placed exactly on it, undoing
                // any overshoot such as 69 to 70, and the next target is taken.
                sprite.setPosition(sprite.getX(), this.stepYs[this.stepIndex]);
				++this.stepIndex;
				// True is returned only on the call that passes the last target.
				if (this.stepIndex == this.stepYs.length) {
                    this.stepIndex = 0;
                    passedAll = true;
                }
			}
		}
		return passedAll;
	}

	/**
	 * Builds five 3-frame step sprites from game2_step1 to game2_step5, all 80 pixels above the
	 * character's top and horizontally centred, plus the 5-frame closing sprite at the same spot.
	 */
	private void loadSteps() {
		try {
			for (int i = 0; i < this.stepSprites.length; ++i) {
                this.tempImage = Image.createImage("/images/game2_step" + (i + 1) + ".png");
                this.stepSprites[i] = new Sprite(this.tempImage, this.tempImage.getWidth() / 3, this.tempImage.getHeight());
                this.stepSprites[i].setPosition(Game.instance.characterView.getX() + Game.instance.offsetX + (Game.instance.characterView.getWidth() - this.stepSprites[i].getWidth()) / 2, Game.instance.characterView.getY() + Game.instance.offsetY - 80);
            }
            this.tempImage = Image.createImage("/images/game2_step6.png");
            this.finalStepSprite = new Sprite(this.tempImage, this.tempImage.getWidth() / 5, this.tempImage.getHeight());
            this.finalStepSprite.setPosition(this.stepSprites[0].getX(), this.stepSprites[0].getY());
            // Step 0 lasts until its count exceeds 13, that is 14 beats; with a beat every third
            // call that is 42 calls. The array needs one entry per step sprite.
            this.stepThresholds = new byte[] { 13, 10, 7, 4, 7 };
        }
		catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	// Reveals the reward text one character at a time inside a text box
	private void drawRewardText() {
		// A character is added on every second call; textDone is set only on the reveal step after
		// the last character, so a 5-character text needs six reveal steps before FIRE can end it.
		if (this.tick++ > 0) {
			if (this.textIndex < this.rewardText.length()) {
                ++this.textIndex;
            }
			else {
				this.textIndex = this.rewardText.length();
                this.textDone = true;
			}
            this.tick = 0;
		}
		// The box is centred vertically across the full screen width.
		TextPanel.drawBox(0, (Timing.screenHeight - this.textHeight) / 2, Timing.screenWidth, this.textHeight, Game.instance.textBoxSprite);
		if (this.rewardImage == null) {
			Game.instance.screenGraphics.setColor(0, 0, 0);
			Game.instance.screenGraphics.drawSubstring(this.rewardText, 0, this.textIndex, 5, (Timing.screenHeight - this.textHeight) / 2 + (this.textHeight - Timing.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
		}
		else {
			this.graphics.drawImage(this.rewardImage, 5, (Timing.screenHeight - this.textHeight) / 2 + 5, Graphics.TOP | Graphics.LEFT);
			Game.instance.screenGraphics.setColor(0, 0, 0);
			Game.instance.screenGraphics.drawSubstring(this.rewardText, 0, this.textIndex, this.rewardImage.getWidth() + 5, (Timing.screenHeight - this.textHeight) / 2 + (this.textHeight - Timing.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	// The reward table holds (item id, weight in percent) pairs; rolls until an item is hit
	private void pickReward() {
        // Splits the flat table into parallel id and weight arrays; an odd trailing value has no
        // partner and is dropped.
        this.rewardIds = new int[this.context.rewardTable.length / 2];
        this.rewardWeights = new int[this.context.rewardTable.length / 2];
		for (int i = 0; i < this.rewardIds.length; ++i) {
            this.rewardIds[i] = this.context.rewardTable[i << 1];
            this.rewardWeights[i] = this.context.rewardTable[(i << 1) + 1];
		}
		// Repeats whole rolls until one lands inside some entry's range; rewardFound is cleared
		// before each roll.
		while (this.rewardIds.length != 0) {
            this.rewardFound = false;
			// The roll is 1 to 100 and each entry owns the range (running total, running total +
			// weight]. For the table {7,30,9,50}, rolls 1-30 give item 7, 31-80 give item 9, and
			// 81-100 roll again. An empty table skips the loop and adds no item; with rewardFound
			// false, the game then ends without the reward text.
			final int roll = Math.abs(this.random.nextInt() % 100) + 1;
			int rangeEnd;
			for (int i = 0, rangeStart = 0; i < this.rewardIds.length; ++i) {
				rangeEnd = this.rewardWeights[i] + rangeStart;
				if (roll > rangeStart && roll <= rangeEnd) {
                    this.rewardFound = true;
					// Looks the item up, loads its picture when it has one and sizes the text box
					// from it.
					final RewardItem rewardItem = RPGMIDlet.instance.gameData.getItem(this.rewardIds[i]);
					if (rewardItem.hasImage) {
						try {
							this.rewardImage = Image.createImage("/images/" + rewardItem.imageFile);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
                        // The box spans the whole text-box tiles that fit in the picture width,
                        // plus one: width 24 with 16-pixel tiles gives (1 + 1) * 16 = 32.
                        this.textHeight = (this.rewardImage.getWidth() / Game.instance.textBoxSprite.getHeight() + 1) * Game.instance.textBoxSprite.getHeight();
					}
					else {
                        this.rewardImage = null;
                        // Text-only rewards use a box three tiles tall.
                        this.textHeight = Game.instance.textBoxSprite.getHeight() * 3;
					}
					// One copy is added as soon as the item is drawn, before any text is shown.
					RPGMIDlet.instance.gameData.addItems(rewardItem, 1);
                    // The text is a fixed prefix followed by the item name.
                    this.rewardText = "獲得" + rewardItem.name;
					break;
				}
				rangeStart = rangeEnd;
			}
			if (this.rewardFound) {
				break;
            }
		}
	}

	/**
	 * FIRE decides the game. Buoy: succeeds while the buoy sinks (the circle on its last frame),
	 * fails while it still turns. Steps: succeeds on the last step, fails on an earlier one. Gift:
	 * stops the gift, which succeeds with its centre over the point. Once the reward text is shown
	 * in full, FIRE ends the game.
	 */
	final void fire() {
		// State codes differ by game: buoy and gift use 4 for the result banner, 5 for reward text
		// and 6 to finish; steps use 2 for the closing animation, then 3, 4 and 5. FIRE in any
		// other state changes nothing.
		switch (this.context.stageType) {
			case 0:
				if (this.state == 1 || this.state == 2) {
					// A press in state 1, while the buoy still spins, gives false here, as does
					// state 2 before the circle reaches its last frame.
					this.succeeded = this.state == 2 && this.circleSprite.getFrame() == this.circleSprite.getFrameSequenceLength() - 1;
					this.state = 4;
				}
				else if (this.state == 5 && this.textDone) {
					this.state = 6;
				}
				break;
			case 1:
				if (this.state == 1) {
					// Only step index 4, the fifth, wins; the closing animation of state 2 plays
					// before the result either way.
					this.succeeded = this.stepCounters[1] == this.stepSprites.length - 1;
					this.state = 2;
				}
				else if (this.state == 4 && this.textDone) {
					this.state = 5;
				}
				break;
			case 2:
				if (this.state == 2) {
					final int centre = this.giftSprite.getX() + this.giftSprite.getWidth() / 2;
					// The gift centre must fall inside the point's width: gift x 40 and 16 wide
					// gives centre 48, which a point at x 45 and 6 wide, covering 45 to 50,
					// accepts.
					this.succeeded = centre >= this.pointSprite.getX() && centre < this.pointSprite.getX() + this.pointSprite.getWidth();
					this.state = 3;
				}
				else if (this.state == 5 && this.textDone) {
					this.state = 6;
				}
				break;
		}
	}

	/**
	 * Buoy game per frame: -1 runs the intro phase, 0 raises the start banner, 1 spins the buoy
	 * alone, 2 closes the circle around it, 4 shows the result banner, 5 the reward text and 6
	 * finishes.
	 */
	final void updateBuoyStage() {
		switch (this.state) {
			case -1: {
                this.setStage(0);
                this.state = 0;
				break;
			}
			case 0: {
				// A non-instant intro effect already played in full inside setStage(0); here it is
				// held on its last frame beneath the banner.
				if (!this.context.stage0Anim.equals("") && !this.context.stage0Anim.equals("0") && !this.context.stage0Instant) {
                    this.animSprite.setFrame(this.animSprite.getFrameSequenceLength() - 1);
                    this.animSprite.paint(this.graphics);
                }
				if (this.moveSpriteToStep(this.startSprite)) {
                    this.state = 1;
                }
                this.startSprite.paint(this.graphics);
				break;
			}
			case 1: {
                // Called every frame but acts only on the first, because of the currentStage check
                // in setStage.
                this.setStage(1);
				if (!this.context.stage1Anim.equals("") && !this.context.stage1Anim.equals("0") && !this.context.stage1Instant) {
                    this.animSprite.paint(this.graphics);
					// The effect advances when the pacing sum passes the current frame's delay.
					// With baseDelay 30 and elapsedTicks 10 a call adds 20 + 15 = 35, so a delay
					// of 100 advances on the third call, at 105.
					if (this.baseDelay > this.elapsedTicks) {
                        this.frameAccum += this.baseDelay - this.elapsedTicks;
                    }
					else {
                        this.frameAccum += this.baseDelay;
                    }
                    this.frameAccum += 15;
					if (this.frameAccum > this.frameData.frameDelays[this.frameIndex]) {
                        this.animSprite.nextFrame();
                        this.frameIndex = this.animSprite.getFrame();
                        this.frameAccum = 0;
                    }
                }
                this.buoySprite.paint(this.graphics);
				// Acts on every fourth call; moveCount is tested before its decrement, so a count
				// of 14 gives 14 buoy frames and the switch to state 2 on the fifteenth step.
				if (this.tick++ > 2) {
					if (this.moveCount-- != 0) {
                        this.buoySprite.nextFrame();
                    }
					else {
                        this.state = 2;
                    }
                    this.tick = 0;
				}
				break;
			}
			case 2: {
				if (!this.context.stage1Anim.equals("") && !this.context.stage1Anim.equals("0") && !this.context.stage1Instant) {
                    this.animSprite.paint(this.graphics);
					if (this.baseDelay > this.elapsedTicks) {
                        this.frameAccum += this.baseDelay - this.elapsedTicks;
                    }
					else {
                        this.frameAccum += this.baseDelay;
                    }
                    this.frameAccum += 15;
					if (this.frameAccum > this.frameData.frameDelays[this.frameIndex]) {
                        this.animSprite.nextFrame();
                        this.frameIndex = this.animSprite.getFrame();
                        this.frameAccum = 0;
                    }
                }
                // Unlike state 1, the circle is drawn here, beneath the buoy.
                this.circleSprite.paint(this.graphics);
                this.buoySprite.paint(this.graphics);
				if (this.tick++ > 2) {
					// Reaching the last frame of both the circle and the buoy ends the round as a
					// fail.
					if (this.buoySprite.getFrame() == this.buoySprite.getFrameSequenceLength() - 1 && this.circleSprite.getFrame() == this.circleSprite.getFrameSequenceLength() - 1) {
                        this.succeeded = false;
                        this.state = 4;
                    }
                    this.buoySprite.nextFrame();
					// When the circle is one frame from its end, the spinning buoy is swapped for
					// the 5-frame sinking strip, restarted at frame 0 and re-centred; from then on
					// the circle stays on its last frame, the window in which FIRE succeeds.
					if (this.circleSprite.getFrame() == this.circleSprite.getFrameSequenceLength() - 2) {
						try {
                            this.tempImage = Image.createImage("/images/game1_buoy_down.png");
                            this.buoySprite = new Sprite(this.tempImage, this.tempImage.getWidth() / 5, this.tempImage.getHeight());
                            this.buoySprite.setPosition(this.circleSprite.getX() + (this.circleSprite.getWidth() - this.buoySprite.getWidth()) / 2, this.circleSprite.getY() + (this.circleSprite.getHeight() - this.buoySprite.getHeight()) / 2);
                            this.buoySprite.setFrame(0);
                        }
						catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
					if (this.circleSprite.getFrame() == this.circleSprite.getFrameSequenceLength() - 1) {
                        this.circleSprite.setFrame(this.circleSprite.getFrameSequenceLength() - 1);
                    }
					else {
                        this.circleSprite.nextFrame();
                    }
                    this.tick = 0;
				}
				break;
			}
			case 4: {
				// The result phase is set once; the banner then bounces through stepYs, and only
				// when it finishes does the game move on.
				if (this.succeeded) {
                    this.setStage(2);
                }
				else {
                    this.setStage(3);
                }
				if (!this.context.stage1Anim.equals("") && !this.context.stage1Anim.equals("0") && !this.context.stage1Instant) {
                    this.animSprite.paint(this.graphics);
                }
				if (this.succeeded) {
                    this.successSprite.paint(this.graphics);
                }
				else {
                    this.failSprite.paint(this.graphics);
                }
				if (this.succeeded) {
					if (this.moveSpriteToStep(this.successSprite)) {
                        // setStage(4) may block while its effect plays, before the reward is
                        // drawn.
                        this.setStage(4);
                        this.pickReward();
                        // Without a reward the text phase is skipped and the game finishes
                        // directly.
                        this.state = (byte) (this.rewardFound ? 5 : 6);
                    }
				}
				else if (this.moveSpriteToStep(this.failSprite)) {
                    this.setStage(5);
                    this.state = 6;
                }
				break;
			}
			case 5: {
				// The reward text stays until fire() sees textDone and moves to state 6.
				if (!this.context.stage6Anim.equals("") && !this.context.stage6Anim.equals("0") && !this.context.stage6Instant) {
                    this.animSprite.paint(this.graphics);
                }
                drawRewardText();
				break;
			}
			case 6: {
                // Finishing runs setStage(6) and sets done; the state stays 6, so later calls
                // repeat this while setStage does nothing.
                this.setStage(6);
                this.done = true;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Step game per frame with its own state numbers: -1 intro phase, 0 start banner, 1 steps
	 * advance, 2 closing animation, 3 result banner, 4 reward text, 5 finish.
	 */
	final void updateStepStage() {
		switch (this.state) {
			case -1: {
                this.setStage(0);
                this.state = 0;
				break;
			}
			case 0: {
				if (!this.context.stage0Anim.equals("") && !this.context.stage0Anim.equals("0") && !this.context.stage0Instant) {
                    this.animSprite.setFrame(this.animSprite.getFrameSequenceLength() - 1);
                    this.animSprite.paint(this.graphics);
                }
				if (this.moveSpriteToStep(this.startSprite)) {
                    this.state = 1;
                }
                this.startSprite.paint(this.graphics);
				break;
			}
			case 1: {
                this.setStage(1);
				if (!this.context.stage1Anim.equals("") && !this.context.stage1Anim.equals("0") && !this.context.stage1Instant) {
                    this.animSprite.paint(this.graphics);
					if (this.baseDelay > this.elapsedTicks) {
                        this.frameAccum += this.baseDelay - this.elapsedTicks;
                    }
					else {
                        this.frameAccum += this.baseDelay;
                    }
                    this.frameAccum += 15;
					if (this.frameAccum > this.frameData.frameDelays[this.frameIndex]) {
                        this.animSprite.nextFrame();
                        this.frameIndex = this.animSprite.getFrame();
                        this.frameAccum = 0;
                    }
                }
				// stepCounters[0] counts ticks on the current step, stepCounters[1] is the step index
				if (this.tick++ > 1) {
                    this.tick = 0;
					++this.stepCounters[0];
					// Running past the last step counts as a fail and pulls the index back to 4,
					// the last valid step, so the drawing below and the later states index a real
					// sprite.
					if (this.stepThresholds[this.stepCounters[1]] < this.stepCounters[0]) {
                        this.stepCounters[0] = 0;
						++this.stepCounters[1];
						if (this.stepCounters[1] == this.stepSprites.length) {
                            this.succeeded = false;
							--this.stepCounters[1];
                            this.state = 2;
                        }
                    }
                }
				if (this.stepCounters[1] < this.stepSprites.length) {
                    this.stepSprites[this.stepCounters[1]].paint(this.graphics);
                }
				// tick has already been incremented or reset, so the current step sprite advances
				// one frame in each three-call cycle, on the call where tick becomes 2.
				if (this.tick > 1) {
                    this.stepSprites[this.stepCounters[1]].nextFrame();
                }
				break;
			}
			case 2: {
				if (!this.context.stage1Anim.equals("") && !this.context.stage1Anim.equals("0") && !this.context.stage1Instant) {
                    this.animSprite.paint(this.graphics);
                }
                // The closing sprite plays for a win or a loss; it advances every fourth call and
                // ends the state on its last frame.
                this.finalStepSprite.paint(this.graphics);
				if (this.tick++ > 2) {
                    this.finalStepSprite.nextFrame();
                    this.tick = 0;
					if (this.finalStepSprite.getFrame() == this.finalStepSprite.getFrameSequenceLength() - 1) {
                        this.state = 3;
                        break;
                    }
                    break;
                }
                break;
            }
			case 3: {
				// As in the other games, the sound is set once and the chosen banner bounces
				// through stepYs before the game moves on.
				if (this.succeeded) {
                    this.setStage(2);
                }
				else {
                    this.setStage(3);
                }
				if (!this.context.stage1Anim.equals("") && !this.context.stage1Anim.equals("0") && !this.context.stage1Instant) {
                    this.animSprite.paint(this.graphics);
                }
				if (this.succeeded) {
                    this.successSprite.paint(this.graphics);
                }
				else {
                    this.failSprite.paint(this.graphics);
                }
				if (this.succeeded) {
					if (this.moveSpriteToStep(this.successSprite)) {
                        this.setStage(4);
                        this.pickReward();
                        // Without a reward the game jumps straight to state 5 and finishes.
                        this.state = (byte) (this.rewardFound ? 4 : 5);
                    }
				}
				else if (this.moveSpriteToStep(this.failSprite)) {
                    this.setStage(5);
                    this.state = 5;
                }
				break;
			}
			case 4: {
				// The reward text stays until fire() sees textDone and moves to state 5.
				if (!this.context.stage6Anim.equals("") && !this.context.stage6Anim.equals("0") && !this.context.stage6Instant) {
                    this.animSprite.paint(this.graphics);
                }
                drawRewardText();
				break;
			}
			case 5: {
                // Finishing runs setStage(6) and sets done; state 5 is kept, so later calls repeat
                // this while setStage does nothing.
                this.setStage(6);
                this.done = true;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Gift game per frame: -1 intro phase, 0 start banner, 1 countdown, 2 gift slides, 3 gift
	 * settles, 4 result banner, 5 reward text, 6 finish. The scene is painted back to front each
	 * frame, with the house front last so it covers the gift.
	 */
	final void updateGiftStage() {
		switch (this.state) {
			case -1: {
                this.setStage(0);
                this.state = 0;
				break;
			}
			case 0: {
				if (!this.context.stage0Anim.equals("") && !this.context.stage0Anim.equals("0") && !this.context.stage0Instant) {
                    this.animSprite.setFrame(this.animSprite.getFrameSequenceLength() - 1);
                    this.animSprite.paint(this.graphics);
                }
				if (this.moveSpriteToStep(this.startSprite)) {
                    this.state = 1;
                }
                this.startSprite.paint(this.graphics);
				break;
			}
			case 1: {
				// The countdown keeps the intro effect held on its last frame; the play phase
				// starts only with state 2.
				if (!this.context.stage0Anim.equals("") && !this.context.stage0Anim.equals("0") && !this.context.stage0Instant) {
                    this.animSprite.setFrame(this.animSprite.getFrameSequenceLength() - 1);
                    this.animSprite.paint(this.graphics);
                }
				// count down roughly once per second
				if (this.baseDelay > this.elapsedTicks) {
                    this.frameAccum += this.baseDelay - this.elapsedTicks;
                }
				else {
                    this.frameAccum += this.baseDelay;
                }
                this.frameAccum += 15;
				// Each time the sum passes 1000 the countdown drops a frame, and from frame 0 the
				// gift starts; at 45 per call that happens every 23 calls, since 22 calls reach
				// only 990.
				if (this.frameAccum > 1000) {
					if (this.countDownSprite.getFrame() == 0) {
                        this.state = 2;
                    }
					else {
                        this.countDownSprite.setFrame(this.countDownSprite.getFrame() - 1);
                    }
                    this.frameAccum = 0;
                }
                this.bgSprite.paint(this.graphics);
                this.houseSprite.paint(this.graphics);
                this.barSprite.paint(this.graphics);
                this.pointSprite.paint(this.graphics);
                this.houseFrontSprite.paint(this.graphics);
                this.countDownSprite.paint(this.graphics);
				break;
			}
			case 2: {
                // Play phase starts here, after the countdown, so a stage track begins with the
                // sliding gift.
                this.setStage(1);
				if (!this.context.stage1Anim.equals("") && !this.context.stage1Anim.equals("0") && !this.context.stage1Instant) {
                    this.animSprite.paint(this.graphics);
					if (this.baseDelay > this.elapsedTicks) {
                        this.frameAccum += this.baseDelay - this.elapsedTicks;
                    }
					else {
                        this.frameAccum += this.baseDelay;
                    }
                    this.frameAccum += 15;
					if (this.frameAccum > this.frameData.frameDelays[this.frameIndex]) {
                        this.animSprite.nextFrame();
                        this.frameIndex = this.animSprite.getFrame();
                        this.frameAccum = 0;
                    }
                }
				// The gift keeps moving while its left edge is short of the bar's right end;
				// reaching it without FIRE hides the gift and fails.
				if (this.giftSprite.getX() < this.barSprite.getX() + this.barSprite.getWidth()) {
					// Near the point the gift switches to giftSpeedBase: with the point at x 80
					// and pointRange 25 the change comes once x passes 55.
					if (this.giftSprite.getX() > this.pointSprite.getX() - this.pointRange) {
                        this.giftSpeed = this.giftSpeedBase;
                    }
                    this.giftSprite.move(this.giftSpeed, 0);
				}
				else {
                    this.giftSprite.setVisible(false);
                    this.succeeded = false;
                    this.state = 3;
                }
                this.bgSprite.paint(this.graphics);
                this.houseSprite.paint(this.graphics);
                this.barSprite.paint(this.graphics);
                this.pointSprite.paint(this.graphics);
				// A trail of arrows fills the bar behind the gift: 30 pixels along with 8-pixel
				// arrows gives 3 arrows, placed 8, 16 and 24 pixels left of the gift.
				final int n = (this.giftSprite.getX() - this.barSprite.getX()) / this.arrowSprite.getWidth();
				for (int i = 0; i < n; ++i) {
                    this.arrowSprite.setPosition(this.giftSprite.getX() - this.arrowSprite.getWidth() * (i + 1), this.giftSprite.getY() + 2);
                    this.arrowSprite.paint(this.graphics);
				}
                this.giftSprite.paint(this.graphics);
                this.houseFrontSprite.paint(this.graphics);
				// House, gift and house front animate every fourth call.
				if (this.tick++ > 2) {
                    this.houseSprite.nextFrame();
                    this.giftSprite.nextFrame();
                    this.houseFrontSprite.nextFrame();
                    this.tick = 0;
                }
				break;
			}
			case 3: {
				if (this.succeeded) {
					// A win lifts the gift up onto the point by half the gap plus 1 per call: gift
					// y 100 and point y 90 go 96, 94, 93, then state 4. A loss goes on at once.
					if (this.giftSprite.getY() > this.pointSprite.getY() + 3) {
                        this.giftSprite.move(0, (this.pointSprite.getY() - this.giftSprite.getY()) / 2 + 1);
                    }
					else {
                        this.state = 4;
                    }
				}
				else {
                    this.state = 4;
                }
                // The arrow trail is no longer drawn once the gift has stopped.
                this.bgSprite.paint(this.graphics);
                this.houseSprite.paint(this.graphics);
                this.barSprite.paint(this.graphics);
                this.pointSprite.paint(this.graphics);
                this.giftSprite.paint(this.graphics);
                this.houseFrontSprite.paint(this.graphics);
				break;
			}
			case 4: {
				// The sound is set once and the chosen banner bounces through stepYs before the
				// game moves on.
				if (this.succeeded) {
                    this.setStage(2);
                }
				else {
                    this.setStage(3);
                }
				if (!this.context.stage1Anim.equals("") && !this.context.stage1Anim.equals("0") && !this.context.stage1Instant) {
                    this.animSprite.paint(this.graphics);
                }
				if (this.succeeded) {
                    this.successSprite.paint(this.graphics);
                }
				else {
                    this.failSprite.paint(this.graphics);
                }
				if (this.succeeded) {
					if (this.moveSpriteToStep(this.successSprite)) {
                        this.setStage(4);
                        this.pickReward();
                        // Without a reward the text phase is skipped and the game finishes
                        // directly.
                        this.state = (byte) (this.rewardFound ? 5 : 6);
                    }
				}
				else if (this.moveSpriteToStep(this.failSprite)) {
                    this.setStage(5);
                    this.state = 6;
                }
				break;
			}
			case 5: {
				// The reward text stays until fire() sees textDone and moves to state 6.
				if (!this.context.stage6Anim.equals("") && !this.context.stage6Anim.equals("0") && !this.context.stage6Instant) {
                    this.animSprite.paint(this.graphics);
                }
                drawRewardText();
				break;
			}
			case 6: {
                // Finishing runs setStage(6) and sets done; the state stays 6, so later calls
                // repeat this while setStage does nothing.
                this.setStage(6);
                this.done = true;
				break;
			}
			default:
				break;
		}
	}
}
