/*
 * Holds the layout for a screen: string arrays that a subclass fills, frame timing, and many
 * screen positions stored as pixel offsets from Timing.originX and Timing.originY captured at
 * construction. Most position arrays are flat x, y pairs that a subclass reads by index;
 * OptionsScreen, for example, reads menuPos and arrowPos.
 */
package unnamed;

import java.util.Random;

public class LayoutConfig {

	String[] menuItems;
	String[] listItemsA;
	String[] listItemsB;
	String[] infoLines;

	/**
	 * Milliseconds slept per frame by OptionsScreen.runMenu, so at most about 30 frames per second
	 * before drawing time.
	 */
	long frameDelay = 33;
	/**
	 * Seeded from the clock, so each object gives a different sequence.
	 */
	Random random = new Random(System.currentTimeMillis());
	int maxCount = 64;

	/**
	 * These are copied from Timing once, when the object is built, so later changes to the base
	 * do not move an existing layout. They must stay above every initializer that uses them, since
	 * Java rejects forward references in field initializers.
	 */
	int offsetX = Timing.originX;
	int offsetY = Timing.originY;

	int[] buttonPosA = {offsetX + 37, offsetY + 78, offsetX + 69, offsetY + 87};
	int[] buttonPosB = {offsetX + 73, offsetY + 75, offsetX + 96, offsetY + 77};

	/**
	 * Compared in OptionsScreen against the getKeyStates value, alongside FIRE_PRESSED, to confirm
	 * a menu choice.
	 */
	int leftSoftKey = -6;
	int defaultValue = 0x34;
	int[] textPositions = {offsetX + 6, offsetY + 23, offsetX + 56, offsetY + 23, offsetX + 56, offsetY + 27, offsetX + 85, offsetY + 42, offsetX + 121, offsetY + 42, offsetX + 57, offsetY + 50, offsetX + 85, offsetY + 55, offsetX + 121, offsetY + 55, offsetX + 57, offsetY + 63, offsetX + 155, offsetY + 36, offsetX + 170, offsetY + 50, offsetX + 170, offsetY + 62};
	/**
	 * OptionsScreen uses the first entry, -1, as the gap between money digits, so each digit
	 * overlaps the one before by one pixel.
	 */
	int[] directionSteps = {-1, 0, 1};
    int[] arrowPos = {offsetX + 115, offsetY + 178, offsetX + 166, offsetY + 181};
    int[] titlePos = {offsetX + 42, offsetY + 72, offsetX + 106, offsetY + 72};
    int[][] sidePos = {{offsetX + 44, offsetY + 72, offsetX + 52, offsetY + 72},{offsetX + 108, offsetY + 72, offsetX + 116, offsetY + 72}};
	int[] barPos = {offsetX + 9, offsetY + 83, offsetX + 25, offsetY + 81, offsetX + 80, offsetY + 73, offsetX + 80, offsetY + 71, offsetX + 80, offsetY + 184, offsetX + 80, offsetY + 186};

	int titleWidth = 82;
	int rowHeight = 18;
	int[] iconPos = {offsetX + 7, offsetY + 75, offsetX + 55, offsetY + 78, offsetX + 55, offsetY + 91, offsetX + 55, offsetY + 104, offsetX + 55, offsetY + 117, offsetX + 55, offsetY + 130, offsetX + 55, offsetY + 143, offsetX + 55, offsetY + 156, offsetX + 55, offsetY + 169, offsetX + 69, offsetY + 75, offsetX + 121, offsetY + 75, offsetX + 116, offsetY + 78, offsetX + 168, offsetY + 78};
	int[] boxPos = {offsetX + 10, offsetY + 70, offsetX + 11, offsetY + 73, offsetX + 26, offsetY + 72, offsetX + 1, offsetY + 74, offsetX + 6, offsetY + 182, offsetX + 157, offsetY + 167, offsetX + 159, offsetY + 87, offsetX + 159, offsetY + 167};
	int boxWidth = 75;
	int boxHeight = 18;
	int itemCount = 5;
	int[] labelPos = {offsetX + 70, offsetY + 91, 18, offsetX + 86, offsetY + 90, 18};

	int leftX = offsetX + 4;
	int leftY = offsetY + 22;
	int rightX = offsetX + 42;
	int rightY = offsetY + 27;
	int selected = 0;
	int padding = 4;
	int gap = 16;
	int fadeLevel = 53;
	int lineSpacing = 30;

	int hintX = offsetX + 10;
	int hintY = offsetY + 4;
	int cancelX = offsetX + 60;
	int cancelY = offsetY + 94;
	int confirmX = offsetX + 4;
	int confirmY = offsetY + 85;

	int[] footerPos = {offsetX + 4, offsetY + 82, offsetX + 21, offsetY + 85, offsetX + 35, offsetY + 84};
	/**
	 * Row pitch used by OptionsScreen for menu lines, list rows and the cursor.
	 */
	int stepY = 18;
	int closeX = offsetX + 6;
	int closeY = offsetY + 175;

	int screenState = 2;
	int cursorStep = 5;
	/**
	 * An ARGB value with alpha 0x88, so the row highlight drawn from it with processAlpha true is
	 * partly see-through.
	 */
	int emptyColor = 0x88571f0f;

	/**
	 * In OptionsScreen, pairs [0,1] place the first menu line, [2,3] the ON/OFF text, [6,7] the
	 * cursor and highlight row, [10,11] and [12,13] the two scrolling lists, [14,15] the info
	 * lines, [16..19] the up and down arrows and [20,21] the volume bar.
	 */
	int[] menuPos = new int[] {
			offsetX+41, offsetY+51,
			offsetX+115, offsetY+51,
			offsetX+100, offsetY+54,
			offsetX+4, offsetY+52,
			offsetX+4, offsetY+40,
			offsetX+24, offsetY+60,
			offsetX+88, offsetY+60,
			offsetX+88, offsetY+20,
			offsetX+83, offsetY+46,
			offsetX+83, offsetY+176,
			offsetX+121,offsetY+76,};
	int[] optionPos = new int[] {
			offsetX+30, offsetY+40,
			offsetX+104, offsetY+40,
			offsetX+4, offsetY+42,
			offsetX+4, offsetY+41,
			offsetX+4, offsetY+40,
			offsetX+24, offsetY+48,
			offsetX+88, offsetY+48,
			offsetX+88, offsetY+50,
			offsetX+83, offsetY+35,
			offsetX+83, offsetY+155,
			offsetX+104,offsetY+65,};
	int[] dialogPos = new int[] {
			offsetX+4, offsetY+35,
			offsetX+26, offsetY+38,
			offsetX+41, offsetY+37,
			offsetX+160, offsetY+38,
			offsetX+6,offsetY+36,};
	int[] dialogPosAlt = new int[] {
			offsetX+4, offsetY+35,
			offsetX+28, offsetY+38,
			offsetX+43, offsetY+37,
			offsetX+160, offsetY+38,
			offsetX+6, offsetY+36,};
	int[] scrollPos = new int[] {
			offsetX+115, offsetY+85,
			offsetX+115, offsetY+148,};
}
