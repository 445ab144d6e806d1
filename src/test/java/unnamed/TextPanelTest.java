/*
 * Checks TextPanel's paging on the map's first message and on the opening sequence. step draws one
 * frame and returns false once the panel has closed. pageStart and pageEnd bound the shown text,
 * and pageEnd grows as the text is revealed. A page holds three lines of line0Columns characters
 * each, and a newline ends a line early.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextPanelTest {
	private Graphics graphics;

	/**
	 * Steps until the page is shown in full; FIRE is not pressed meanwhile.
	 */
	private void reveal(TextPanel panel) {
		int end;
		do {
			// Stops at the first step that reveals nothing new, with FIRE never pressed meanwhile.
			end = panel.pageEnd;
			assertTrue(panel.step(graphics, false));
		} while (panel.pageEnd != end);
	}

	@Test(timeout = 30000)
	public void pagesBreakAtTheThirdLineAndFireClosesTheLast() throws Exception {
		Game game = Emulator.newGame();
		graphics = Image.createImage(176, 220).getGraphics();
		EventPage page = (EventPage) ((MapEvent) game.stage.groups.elementAt(0)).pages.elementAt(0);
		TextPanel panel = (TextPanel) page.commands.elementAt(0);
		panel.open();
		String text = panel.text;
		int columns = panel.line0Columns;
		// The columns per line are the width inside the left and right margins divided by one
		// character's width.
		assertEquals((176 - 2 * panel.textX) / Timing.fontWidth, columns);

		// Two newlines end the first two lines, the third wraps after a full line.
		reveal(panel);
		int secondNewline = text.indexOf('\n', text.indexOf('\n') + 1);
		// Two lines end at newlines and the third is full, so the page ends one full line past the
		// character after the second newline.
		assertEquals(secondNewline + 1 + columns, panel.pageEnd);
		assertEquals(0, panel.pageStart);
		assertTrue(panel.step(graphics, true));
		// FIRE on a full page starts the next page where the last one ended.
		assertEquals(secondNewline + 1 + columns, panel.pageStart);

		reveal(panel);
		assertEquals(Math.min(text.length(), panel.pageStart + 3 * columns), panel.pageEnd);
		while (panel.pageEnd < text.length()) {
			assertTrue(panel.step(graphics, true));
			reveal(panel);
		}
		// FIRE on the last fully shown page closes the panel.
		assertFalse(panel.step(graphics, true));
	}

	@Test(timeout = 30000)
	public void theOpeningClosesByItselfAfterItsDuration() throws Exception {
		Emulator.newGame();
		graphics = Image.createImage(176, 220).getGraphics();
		// Sequence 0 is the opening common event, which the tools write to start by itself and
		// last 3000 ms.
		TextPanel panel = (TextPanel) Stage.loadSequence(0).commands.elementAt(0);
		assertTrue(panel.autoStart);
		long start = System.currentTimeMillis();
		panel.open();
		while (panel.step(graphics, false)) {
			// Frames are paced by frameTime, so the duration passes in real time.
			TextPanel.throttleFrame(panel.frameTime);
		}
		// The panel closes by itself only after its duration, having shown all its text.
		assertTrue(System.currentTimeMillis() - start >= panel.duration);
		assertEquals(panel.text.length(), panel.pageEnd);
	}
}
