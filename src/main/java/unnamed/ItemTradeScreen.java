package unnamed;

import current.GameData;
import current.RPGMIDlet;
import current.RewardItem;
import current.ShopCategory;
import current.ShopEquipment;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Buy (mode 1) or sell (mode 2) shop panel drawn in a 176x200 area at Timing.originX/originY.
 * run() blocks until an exit key or an empty sell list ends it.
 */
public final class ItemTradeScreen {
    
    // --- Rendering state ---------------------------------------------------
    int visibleRows = 4;
    private Sprite cursorSprite;                // Yes/no selection cursor
    private Sprite backgroundSprite;            // Background panel
    private Sprite itemIconSprite;              // Item icon (6 frames)
    private Sprite moneyBgSprite;               // Money display background
    private Sprite digitSprite;                 // Digit sprites (10 frames: 0-9)
    private Sprite pageArrowSprite;             // Scroll arrows (2 frames: up, down)
    private Sprite quantityArrowSprite;         // Quantity +/- arrows (transformed)
    private ShopCategory[] categories;          // Loaded category data
    private Vector categoryList;

    // --- Input / selection state -------------------------------------------
    boolean running = true;
    int quantity;                         // Current trade quantity

    // --- Item / equipment details ------------------------------------------
    int firstVisibleIndex;                // Scroll offset for visible window
    private int priceMultiplier;          // Price scaling factor
    private RewardItem selectedItem;      // Selected item
    private ShopEquipment selectedEquipment;    // Selected equipment item
    private int charsPerLine;                // Max characters per line in text box
    int scrollOffset;                     // Current horizontal scroll position (pixels)
    private String header;                // Header text
    Vector items;                         // Item list for current mode

    // --- Position / layout (pixel offsets relative to canvas) --------------
    private int rowHeight = 18;                  // Pixel gap between list rows
    int[] stockInfo = new int[2];             // [0]=has stock, [1]=stock count
    private int nameX = Timing.originX + 14;   // X of header text
    private int nameY = Timing.originY + 6;   // Y of header text
    private int moneyX = Timing.originX + 150; // X of gold amount
    private int moneyY = Timing.originY + 14;  // Y of gold amount
    private int upArrowX = Timing.originX + 158;   // X of up scroll arrow
    private int upArrowY = Timing.originY + 38;   // Y of up scroll arrow
    private int downArrowX = Timing.originX + 158; // X of down scroll arrow
    private int downArrowY = Timing.originY + 112;  // Y of down scroll arrow
    private int iconX = Timing.originX + 7;        // X of item icons in list
    private int listTop = Timing.originY + 45;    // Y of first list row
    private int priceX = Timing.originX + 140;     // X of price column
    private int priceY = Timing.originY + 48;     // Y of first item price row
    private int rowTop;                   // Highlighted row Y position (for highlight bar)
    int selectedIndex;                    // Currently highlighted row (absolute)

    // --- Buy-list parameters -----------------------------------------------
    int scrollStartX = Timing.originX + 88; // Default scroll position (for names fitting in box)
    private int scrollY = Timing.originY + 176;  // Y of scrolling item name
    private String yesLabel = StringTable.yesText();
    private String noLabel = StringTable.noText();
    private String emptySellText = StringTable.nothingToSellText();
    private char[] stockTemplate = StringTable.stockTemplate();
    private char[] notOwnedTemplate = StringTable.notOwnedText();
    private char[] cannotCarryTemplate = StringTable.cannotCarryText();
    private char[] tooExpensiveTemplate = StringTable.notEnoughMoneyText();
    private int slashPos;                 // Index just past the last '/' in stockTemplate
    private String sellPrompt = StringTable.sellPromptText();
    private String buyPrompt = StringTable.buyPromptText();
    private int yesIconX = Timing.originX + 92;        // X for yes text
    private int noTextX = Timing.originX + 132;      // X for no text
    private int confirmY = Timing.originY + 141;        // Y for yes/no row
    private int yesCursorX = Timing.originX + 70;      // X for yes selection cursor
    private int noCursorX = Timing.originX + 112;      // X for no selection cursor

    // --- Message / status text ---------------------------------------------
    private char[] digitChars = StringTable.digitChars();
    private int promptX = Timing.originX + 57;              // X of confirmation prompt text
    private int promptY = Timing.originY + 122;        // Y of confirmation prompt text

    // --- Misc state --------------------------------------------------------
    GameCanvas canvas;
    Graphics graphics;
    private LayerManager layers = new LayerManager();
    private int textColor = 0x47270A;    // Dark brown text color
    private int highlightColor = 0xFFFFFF;          // Highlight/selection color (white)
    private int textStartX;               // Calculated X position to center text in box
    private int barWidth = 168;             // Highlight bar width in pixels
    private int barHeight = 18;                // Highlight bar height in pixels
    private int maxNameChars = 168 / Timing.fontWidth; // Max name length before scrolling
    int mode;                             // 1=Buy, 2=Sell

    // --- Pixel buffer for row background -----------------------------------
    private int[] panelPixels;

    public ItemTradeScreen(GameCanvas canvas, Graphics graphics, Vector entries, int screenMode, int multiplier, String title, String headerText, String stockText, String notOwnedText,
            String cannotCarryText, String tooExpensiveText) {
        this.canvas = canvas;
        this.graphics = graphics;
        this.items = entries;
        this.mode = screenMode;
        this.priceMultiplier = multiplier;
        this.header = headerText;

        // An empty argument keeps the StringTable default for that message.
        if (!stockText.equals("")) {
            this.stockTemplate = stockText.toCharArray();
        }
        if (!notOwnedText.equals("")) {
            this.notOwnedTemplate = notOwnedText.toCharArray();
        }
        if (!cannotCarryText.equals("")) {
            this.cannotCarryTemplate = cannotCarryText.toCharArray();
        }
        if (!tooExpensiveText.equals("")) {
            this.tooExpensiveTemplate = tooExpensiveText.toCharArray();
        }

        // Limits drawing to the 176x200 panel until run() restores the full-screen clip.
        graphics.setClip(Timing.originX, Timing.originY, 176, 200);

        loadImages();
        charsPerLine = 168 / Timing.fontWidth;
        // Centres the widest wrapped line in the 176 px panel. A 5 px font gives 33 chars and 165
        // px, so lines start at originX + 5.
        textStartX = Timing.originX + (176 - charsPerLine * Timing.fontWidth) / 2;
        // The colour is ARGB; drawRowArrows passes processAlpha true, so its alpha byte is
        // applied.
        this.panelPixels = createFilledPixels(barWidth, barHeight, 0x88571F0F);
        this.scrollOffset = this.scrollStartX;
    }

    /**
     * Draws the highlight bar at the row, then the quantity between two rotated arrows. The right
     * arrow sits at 176 - arrowWidth - 5, the digit one digit width left of it, and the left arrow
     * one arrow width further. With 8 px arrows and 7 px digits that gives originX + 163, 156 and
     * 148.
     */
    private void drawRowArrows(int row) {
        this.rowTop = listTop + rowHeight * row;
        // barWidth is also the scan length, matching the buffer built in the constructor.
        graphics.drawRGB(this.panelPixels, 0, barWidth, Timing.originX + 2, this.rowTop, barWidth, barHeight, true);

        quantityArrowSprite.setFrame(0);
        quantityArrowSprite.setPosition(176 - quantityArrowSprite.getWidth() - 5 + Timing.originX, listTop + rowHeight * row + 1);
        quantityArrowSprite.paint(graphics);

        drawNumber(quantity, 176 - quantityArrowSprite.getWidth() - digitSprite.getWidth() - 5 + Timing.originX, listTop + rowHeight * row + 3);

        quantityArrowSprite.setFrame(1);
        quantityArrowSprite.setPosition(176 - (quantityArrowSprite.getWidth() << 1) - digitSprite.getWidth() - 5 + Timing.originX, listTop + rowHeight * row + 1);
        quantityArrowSprite.paint(graphics);
    }

    /**
     * Draws a number character by character, right-aligned. Digits are drawn
     * from the last digit to the first (right to left).
     *
     * @param value the number to draw
     * @param x the X coordinate of the last digit
     * @param y the Y coordinate
     */
    private void drawNumber(int value, int x, int y) {
        digitSprite.setPosition(x, y);
        // Zero needs its own case, because the loop below draws nothing for it. Negative values
        // draw nothing.
        if (value == 0) {
            digitSprite.setFrame(0);
            digitSprite.paint(graphics);
        }
        // Each further digit moves one digit width left of x. 305 at x = 100 with 7 px digits puts
        // '5' at 100, '0' at 93 and '3' at 86.
        for (int remaining = value; remaining > 0;) {
            int digit = remaining % 10;
            digitSprite.setFrame(digit);
            digitSprite.paint(graphics);
            digitSprite.move(-digitSprite.getWidth(), 0);
            remaining = (remaining - digit) / 10;
        }
    }

    /**
     * Draws text wrapped into multiple lines with the item list as background.
     * Used for the stock line and status messages.
     *
     * @param text the full text chars to wrap and draw
     * @param charsPerLine maximum characters per line
     */
    private void drawWrappedText(char[] text, int charsPerLine) {
        // The line count rounds up; 30 chars at 21 per line gives 2 lines, of 21 and 9 chars.
        int lineCount = (int) Math.ceil((double) text.length / charsPerLine);
        // Repaints the list with draw set to false, so the message replaces the old bottom text.
        // false also keeps the list from calling back into this method.
        switch (this.mode) {
            case 1:
                drawBuyList(false);
                break;
            case 2:
                drawSellList(false);
                break;
        }
        int line = 0;
        // Each line starts charsPerLine chars further into the text and sits rowHeight px below
        // the previous one, starting from promptY.
        while (line < lineCount) {
            this.graphics.setColor(this.textColor);
            int min = Math.min(text.length - line * charsPerLine, charsPerLine);
            this.graphics.drawChars(text, line * charsPerLine, min, this.textStartX, rowHeight * line + this.promptY, 0);
            line++;
        }
    }

    private static int[] createFilledPixels(int width, int height, int color) {
        int[] pixels = new int[width * height];
        for (int pixelIndex = 0; pixelIndex < pixels.length; pixelIndex++) {
            pixels[pixelIndex] = color;
        }
        return pixels;
    }

    /**
     * Looks up item/equipment stock from inventory and copies its fields
     * [0] and [1] into stockInfo. If neither exists, zeros both fields.
     *
     * @param itemId the item/equipment ID to look up
     */
    private void loadItemStock(int itemId) {
        GameData gameData = RPGMIDlet.instance.gameData;
        int[] stock = gameData.findItemStock(itemId);
        // Items are checked before equipment, so an id found in both resolves to the item stock.
        if (stock == null) {
            stock = gameData.findEquipmentStock(itemId);
        }
        if (stock != null) {
            stockInfo[0] = stock[0];
            stockInfo[1] = stock[1];
        } else {
            // Zeroed info makes buy mode show the not-owned text and lifts the stock cap on the
            // sell quantity.
            stockInfo[0] = 0;
            stockInfo[1] = 0;
        }
    }

    /**
     * Loads all sprite images and constructs the LayerManager with a
     * background and three shop categories.
     */
    private void loadImages() {
        Image digitImage = Timing.loadImage("/images/system/trade_number_money.png");
        // Ten frames, selected by digit value in drawNumber.
        digitSprite = new Sprite(digitImage, digitImage.getWidth() / 10, digitImage.getHeight());

        Image cursorImage = Timing.loadImage("/images/system/info_cursor.png");
        cursorSprite = new Sprite(cursorImage, cursorImage.getWidth(), cursorImage.getHeight());

        Image itemIconImage = Timing.loadImage("/images/system/item_icon.png");
        // Six icon frames, so an icon value outside 0-5 makes setFrame throw.
        itemIconSprite = new Sprite(itemIconImage, itemIconImage.getWidth() / 6, itemIconImage.getHeight());

        Image moneyBgImage = Timing.loadImage("/images/system/info_money_bg.png");
        moneyBgSprite = new Sprite(moneyBgImage, moneyBgImage.getWidth(), moneyBgImage.getHeight());
        moneyBgSprite.setPosition(Timing.originX + 106, Timing.originY + 8);

        Image arrowImage = Timing.loadImage("/images/system/arrow.png");
        pageArrowSprite = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
        quantityArrowSprite = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
        // The rotation turns the vertical page arrows sideways for the quantity controls. Both
        // sprites share the same two-frame image.
        quantityArrowSprite.setTransform(Sprite.TRANS_ROT90);

        categoryList = RPGMIDlet.instance.gameData.categories;
        // Has room for three entries only; a shop with more than three categories throws here.
        categories = new ShopCategory[3];
        for (int index = 0; index < categoryList.size(); index++) {
            categories[index] = (ShopCategory) categoryList.elementAt(index);
        }

        Image backgroundImage = Timing.loadImage("/images/system/info_bg2.png");
        backgroundSprite = new Sprite(backgroundImage, backgroundImage.getWidth(), backgroundImage.getHeight());

        // The view window matches the constructor's clip, and paint shifts it by originX and
        // originY.
        layers.setViewWindow(0, 0, 176, 200);
        layers.append(backgroundSprite);
    }

    /**
     * Draws the shop header: header label at (nameX, nameY) and the
     * player's gold amount at (moneyX, moneyY).
     */
    private void drawHeader() {
        graphics.setColor(highlightColor);
        graphics.drawString(header, nameX, nameY, 0);
        moneyBgSprite.paint(graphics);
        drawNumber(RPGMIDlet.instance.gameData.money, moneyX, moneyY);
    }

    /**
     * Draws the selected item/equipment name with horizontal scrolling when
     * the name is too long to fit in the info box.
     */
    private void drawScrollingName() {
        if (selectedItem != null) {
            graphics.setColor(0);
            // Names longer than maxNameChars scroll left 2 px per draw, anchored at their left.
            // Shorter names are centred on scrollStartX, and the offset is reset.
            if (selectedItem.description.length() > maxNameChars) {
                scrollOffset -= 2;
                // Wraps once the whole text has passed left of originX, restarting at the right
                // edge of the box. A 40-char name in a 6 px font restarts when the offset drops
                // below originX - 240, and resumes at originX + 168.
                if (scrollOffset < -selectedItem.description.length() * Timing.fontWidth + Timing.originX) {
                    scrollOffset = Timing.fontWidth * maxNameChars + Timing.originX;
                }
                graphics.drawString(selectedItem.description, scrollOffset + 2, scrollY, Graphics.TOP | Graphics.LEFT);
            } else {
                scrollOffset = scrollStartX;
                graphics.drawString(selectedItem.description, scrollOffset + 2, scrollY, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (selectedEquipment != null) {
            graphics.setColor(0);
            if (selectedEquipment.description.length() > maxNameChars) {
                scrollOffset -= 2;
                if (scrollOffset < -selectedEquipment.description.length() * Timing.fontWidth + Timing.originX) {
                    scrollOffset = Timing.fontWidth * maxNameChars + Timing.originX;
                }
                graphics.drawString(selectedEquipment.description, scrollOffset + 2, scrollY, Graphics.TOP | Graphics.LEFT);
            } else {
                scrollOffset = scrollStartX;
                graphics.drawString(selectedEquipment.description, scrollOffset + 2, scrollY, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Draws scroll arrow indicators if there are items above or below the
     * visible window (firstVisibleIndex > 0 or more items below).
     */
    private void drawPageArrows() {
        if (firstVisibleIndex > 0) {
            pageArrowSprite.setPosition(upArrowX, upArrowY);
            pageArrowSprite.setFrame(0);
            pageArrowSprite.paint(graphics);
        }
        if (firstVisibleIndex + visibleRows < items.size()) {
            pageArrowSprite.setPosition(downArrowX, downArrowY);
            pageArrowSprite.setFrame(1);
            pageArrowSprite.paint(graphics);
        }
    }

    /**
     * Main screen loop: draws the initial list, then waits for input.
     * Handles arrow keys (quantity/scroll), the fire key (confirm the trade)
     * and the exit keys.
     */
    public final void run() {
        switch (this.mode) {
            case 1:
                drawBuyList(true);
                this.canvas.flushGraphics();
                break;
            case 2:
                // Sell mode rebuilds the list from current inventory on each run: unlocked
                // sellable items first, then sellable equipment. selectedIndex indexes this order,
                // and confirmSell removes entries from it in place.
                this.items = new Vector();
                int itemCount = RPGMIDlet.instance.gameData.itemStock.size();
                for (int index = 0; index < itemCount; index++) {
                    int[] entry = (int[]) RPGMIDlet.instance.gameData.itemStock.elementAt(index);
                    RewardItem rewardItem = RPGMIDlet.instance.gameData.getItem(entry[0]);
                    if (!rewardItem.locked && rewardItem.sellable) {
                        this.items.addElement(rewardItem);
                    }
                }
                int equipmentCount = RPGMIDlet.instance.gameData.equipmentStock.size();
                for (int index = 0; index < equipmentCount; index++) {
                    int[] entry = (int[]) RPGMIDlet.instance.gameData.equipmentStock.elementAt(index);
                    ShopEquipment shopEquipment = RPGMIDlet.instance.gameData.getEquipment(entry[0]);
                    if (shopEquipment.sellable) {
                        this.items.addElement(shopEquipment);
                    }
                }
                drawSellList(true);
                this.canvas.flushGraphics();
                break;
        }
        System.gc();
        while (this.running) {
            switch (this.mode) {
                case 1:
                    int buyKeys = this.canvas.getKeyStates();
                    // Keys are bit masks compared with ==, so a press counts only when no other
                    // key is held.
                    if (buyKeys == GameCanvas.UP_PRESSED) {
                        this.selectedIndex--;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }
                        // Moving up pulls the window top to the selection. Moving down shifts the
                        // window by one once the selection passes the last visible row. The draw
                        // loops index firstVisibleIndex + i without a bounds check, so the window
                        // has to stay inside the list.
                        if (this.selectedIndex < this.firstVisibleIndex) {
                            this.firstVisibleIndex = this.selectedIndex;
                        }
                        // A newly selected row starts at quantity 0, with its name at the default
                        // scroll position.
                        this.quantity = 0;
                        this.scrollOffset = this.scrollStartX;
                    } else if (buyKeys == GameCanvas.DOWN_PRESSED) {
                        this.selectedIndex++;
                        if (this.selectedIndex > this.items.size() - 1) {
                            this.selectedIndex = this.items.size() - 1;
                        }
                        if (this.selectedIndex > (this.firstVisibleIndex + this.visibleRows) - 1) {
                            this.firstVisibleIndex++;
                        }
                        this.quantity = 0;
                        this.scrollOffset = this.scrollStartX;
                    } else if (buyKeys == GameCanvas.LEFT_PRESSED) {
                        this.quantity--;
                        if (this.quantity < 0) {
                            this.quantity = 0;
                        }
                    } else if (buyKeys == GameCanvas.RIGHT_PRESSED) {
                        this.quantity++;
                        // Capped at 9 because drawRowArrows leaves room for a single digit between
                        // the arrows.
                        if (this.quantity > 9) {
                            this.quantity = 9;
                        }
                    } else if (buyKeys == GameCanvas.FIRE_PRESSED || buyKeys == -6) {
                        // Fire with quantity 0 does nothing.
                        if (this.quantity > 0) {
                            confirmBuy();
                        }
                    } else if (buyKeys == -7 || buyKeys == GameCanvas.KEY_STAR) {
                        this.running = false;
                    }
                    drawBuyList(true);
                    break;
                case 2:
                    int sellKeys = this.canvas.getKeyStates();
                    if (sellKeys == GameCanvas.UP_PRESSED) {
                        this.selectedIndex--;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex < this.firstVisibleIndex) {
                            this.firstVisibleIndex = this.selectedIndex;
                        }
                        this.quantity = 0;
                        this.scrollOffset = this.scrollStartX;
                    } else if (sellKeys == GameCanvas.DOWN_PRESSED) {
                        this.selectedIndex++;
                        if (this.selectedIndex > this.items.size() - 1) {
                            this.selectedIndex = this.items.size() - 1;
                        }
                        if (this.selectedIndex > (this.firstVisibleIndex + this.visibleRows) - 1) {
                            this.firstVisibleIndex++;
                        }
                        this.quantity = 0;
                        this.scrollOffset = this.scrollStartX;
                    } else if (sellKeys == GameCanvas.LEFT_PRESSED) {
                        this.quantity--;
                        if (this.quantity < 0) {
                            this.quantity = 0;
                        }
                    } else if (sellKeys == GameCanvas.RIGHT_PRESSED) {
                        this.quantity++;
                        if (this.quantity > 9) {
                            this.quantity = 9;
                        }
                        // Selling is also capped at the held count when stock info is present.
                        if (this.stockInfo[0] != 0 && this.quantity > this.stockInfo[1]) {
                            this.quantity = this.stockInfo[1];
                        }
                    } else if (sellKeys == GameCanvas.FIRE_PRESSED || sellKeys == -6) {
                        if (this.quantity > 0) {
                            confirmSell();
                        }
                    } else if (sellKeys == -7 || sellKeys == GameCanvas.KEY_STAR) {
                        this.running = false;
                    }
                    drawSellList(true);
                    break;
            }
            // One key read and one redraw per pass, then a 100 ms sleep, so a held key repeats at
            // most ten times a second.
            this.canvas.flushGraphics();
            Timing.sleep(100);
        }
        // Undoes the panel clip set in the constructor.
        this.graphics.setClip(0, 0, Timing.screenWidth, Timing.screenHeight);
    }

    /**
     * Draws the buy list with all items. Also draws header, page arrows,
     * and the stock text at the bottom.
     *
     * @param draw whether to also draw the bottom stock text
     */
    public final void drawBuyList(boolean draw) {
        int replaceCount = 0;
        this.layers.paint(this.graphics, Timing.originX, Timing.originY);
        drawHeader();
        int min = Math.min(this.items.size(), this.visibleRows);
        for (int i = 0; i < min; i++) {
            Object elementAt = this.items.elementAt(this.firstVisibleIndex + i);
            if (elementAt instanceof RewardItem) {
                RewardItem rewardItem = (RewardItem) elementAt;
                // Selection state (selectedItem or selectedEquipment, plus stockInfo) changes only
                // here, while the highlighted row is drawn. confirmBuy reads the selection left by
                // the last draw.
                if (this.selectedIndex == this.firstVisibleIndex + i) {
                    this.graphics.setColor(this.highlightColor);
                    drawRowArrows(i);
                    this.selectedItem = rewardItem;
                    this.selectedEquipment = null;
                    loadItemStock(rewardItem.id);
                    this.rowTop = this.listTop + (this.rowHeight * i);
                } else {
                    this.graphics.setColor(this.textColor);
                }
                this.itemIconSprite.setFrame(rewardItem.icon);
                this.itemIconSprite.setPosition(this.iconX, this.listTop + (this.rowHeight * i));
                this.itemIconSprite.paint(this.graphics);
                // Buy price is price times priceMultiplier; price 15 with multiplier 2 shows 30.
                drawNumber(rewardItem.price * this.priceMultiplier, this.priceX, this.priceY + (this.rowHeight * i));
                this.graphics.drawString(rewardItem.name, this.iconX + this.itemIconSprite.getWidth(), this.listTop + (this.rowHeight * i), 0);
            } else if (elementAt instanceof ShopEquipment) {
                ShopEquipment shopEquipment = (ShopEquipment) elementAt;
                if (this.selectedIndex == this.firstVisibleIndex + i) {
                    this.graphics.setColor(this.highlightColor);
                    drawRowArrows(i);
                    this.selectedEquipment = shopEquipment;
                    this.selectedItem = null;
                    loadItemStock(shopEquipment.id);
                } else {
                    this.graphics.setColor(this.textColor);
                }
                this.itemIconSprite.setFrame(shopEquipment.icon);
                this.itemIconSprite.setPosition(this.iconX, this.listTop + (this.rowHeight * i));
                this.itemIconSprite.paint(this.graphics);
                drawNumber(shopEquipment.price * this.priceMultiplier, this.priceX, this.priceY + (this.rowHeight * i));
                this.graphics.drawString(shopEquipment.name, this.iconX + this.itemIconSprite.getWidth(), this.listTop + (this.rowHeight * i), 0);
            }
        }
        drawScrollingName();
        drawPageArrows();
        if (draw) {
            this.graphics.setColor(this.textColor);
            // slashPos is a field because the step below overwrites the '/' itself. Later scans
            // may then find no '/', and slashPos keeps the value from the first scan. The template
            // needs a '/' before the first full draw, because with slashPos still 0 the index -1
            // throws.
            for (int index = 0; index < this.stockTemplate.length; index++) {
                if (this.stockTemplate[index] == '/') {
                    this.slashPos = index + 1;
                }
            }
            // Both cells are reset to digitChars[10] before the count is written, so a one-digit
            // count does not leave a digit of an earlier, longer count in slashPos - 1.
            this.stockTemplate[this.slashPos - 1] = this.digitChars[10];
            this.stockTemplate[this.slashPos] = this.digitChars[10];
            if (this.stockInfo[0] != 0) {
                int remaining = this.stockInfo[1];
                // Writes the count right to left, ending at slashPos. A count of 7 fills only
                // slashPos; 12 puts '1' at slashPos - 1 and '2' at slashPos. A count above 99
                // reaches cells left of slashPos - 1, which were not reset. A count of 0 writes
                // nothing and leaves both cells reset.
                while (remaining > 0) {
                    int digit = remaining % 10;
                    this.stockTemplate[this.slashPos - replaceCount] = this.digitChars[digit];
                    remaining = (remaining - digit) / 10;
                    replaceCount++;
                }
                drawWrappedText(this.stockTemplate, this.charsPerLine);
            } else {
                drawWrappedText(this.notOwnedTemplate, this.charsPerLine);
            }
        }
        Timing.drawOverlay(this.graphics);
    }

    /**
     * Handles the buy confirmation sub-flow: drains input, shows yes/no
     * prompt, then processes the purchase if confirmed. After processing,
     * reloads item data and redraws. If insufficient gold, shows error.
     */
    public final void confirmBuy() {
        boolean isYesSelected = false;
        // Waits until every key is released, so the fire press that opened the prompt does not
        // confirm it. getKeyStates also reports presses latched since the previous call, so those
        // are drained too.
        while (this.canvas.getKeyStates() != 0) {
        }
        int currentKeyStates = this.canvas.getKeyStates();
        // Only fire on its own leaves the prompt. LEFT picks yes, RIGHT picks no, and no is
        // the default. The list is redrawn every pass, so the name keeps scrolling under the
        // prompt.
        while (true) {
            if (currentKeyStates == GameCanvas.FIRE_PRESSED) {
                break;
            }
            currentKeyStates = this.canvas.getKeyStates();
            drawBuyList(false);
            this.graphics.setColor(this.textColor);
            this.graphics.drawString(this.buyPrompt, this.promptX, this.promptY, 0);
            this.graphics.drawString(this.yesLabel, this.yesIconX, this.confirmY, 0);
            this.graphics.drawString(this.noLabel, this.noTextX, this.confirmY, 0);
            switch (currentKeyStates) {
                case GameCanvas.LEFT_PRESSED:
                    isYesSelected = true;
                    break;
                case GameCanvas.RIGHT_PRESSED:
                    isYesSelected = false;
                    break;
            }
            if (isYesSelected) {
                this.graphics.setColor(228, 72, 72);
                this.graphics.drawString(this.yesLabel, this.yesIconX, this.confirmY, 0);
                this.cursorSprite.setPosition(this.yesCursorX, this.confirmY);
            } else {
                this.graphics.setColor(228, 72, 72);
                this.graphics.drawString(this.noLabel, this.noTextX, this.confirmY, 0);
                this.cursorSprite.setPosition(this.noCursorX, this.confirmY);
            }
            this.cursorSprite.paint(this.graphics);
            this.canvas.flushGraphics();
            Timing.sleep(100);
        }
        if (isYesSelected) {
            if (this.selectedItem != null) {
                // The full requested cost must be affordable, but addItems may add fewer, and only
                // the added count is charged. Price 10, multiplier 2, quantity 5 with 3 added
                // costs 60 and shows cannotCarryTemplate.
                if (this.selectedItem.price * this.quantity * this.priceMultiplier <= RPGMIDlet.instance.gameData.money) {
                    int added = RPGMIDlet.instance.gameData.addItems(this.selectedItem, this.quantity);
                    int cost = (this.selectedItem.price * this.priceMultiplier) * added;
                    // A partial add leaves the message on screen instead of redrawing the list
                    // with the new stock.
                    if (added < this.quantity) {
                        if (added > 0) {
                            RPGMIDlet.instance.gameData.spendMoney(cost);
                        }
                        drawWrappedText(this.cannotCarryTemplate, this.charsPerLine);
                    } else {
                        RPGMIDlet.instance.gameData.spendMoney(cost);
                        loadItemStock(this.selectedItem.id);
                        drawBuyList(true);
                    }
                } else {
                    drawWrappedText(this.tooExpensiveTemplate, this.charsPerLine);
                }
            } else if (this.selectedEquipment != null) {
                if (this.selectedEquipment.price * this.quantity * this.priceMultiplier <= RPGMIDlet.instance.gameData.money) {
                    int added = RPGMIDlet.instance.gameData.addEquipment(this.selectedEquipment, this.quantity);
                    int cost = (this.selectedEquipment.price * this.priceMultiplier) * added;
                    if (added < this.quantity) {
                        if (added > 0) {
                            RPGMIDlet.instance.gameData.spendMoney(cost);
                        }
                        drawWrappedText(this.cannotCarryTemplate, this.charsPerLine);
                    } else {
                        RPGMIDlet.instance.gameData.spendMoney(cost);
                        loadItemStock(this.selectedEquipment.id);
                        drawBuyList(true);
                    }
                } else {
                    drawWrappedText(this.tooExpensiveTemplate, this.charsPerLine);
                }
            }
        } else {
            drawBuyList(true);
        }
        // Keeps the result visible for one second, then drains keys again so run() does not read
        // the confirming press.
        this.canvas.flushGraphics();
        Timing.sleep(1000);
        while (this.canvas.getKeyStates() != 0) {
        }
    }

    /**
     * Draws the sell list with all sellable items. Items are combined from
     * both reward items and equipment. Also draws header, page arrows, and
     * the stock text at the bottom. Exits if sell list is empty.
     *
     * @param draw whether to also draw the bottom stock text
     */
    public final void drawSellList(boolean draw) {
        int replaceCount = 0;
        this.layers.paint(this.graphics, Timing.originX, Timing.originY);
        drawHeader();
        int min = Math.min(this.items.size(), this.visibleRows);
        for (int i = 0; i < min; i++) {
            Object elementAt = this.items.elementAt(this.firstVisibleIndex + i);
            if (elementAt instanceof RewardItem) {
                RewardItem rewardItem = (RewardItem) elementAt;
                if (this.selectedIndex == this.firstVisibleIndex + i) {
                    this.graphics.setColor(this.highlightColor);
                    drawRowArrows(i);
                    this.selectedItem = rewardItem;
                    this.selectedEquipment = null;
                    loadItemStock(rewardItem.id);
                } else {
                    this.graphics.setColor(this.textColor);
                }
                this.itemIconSprite.setFrame(rewardItem.icon);
                this.itemIconSprite.setPosition(this.iconX, this.listTop + (this.rowHeight * i));
                this.itemIconSprite.paint(this.graphics);
                // Sell price is price divided by priceMultiplier, rounded down; price 15 with
                // multiplier 2 shows 7. priceMultiplier must be nonzero here.
                drawNumber(rewardItem.price / this.priceMultiplier, this.priceX, this.priceY + (this.rowHeight * i));
                this.graphics.drawString(rewardItem.name, this.iconX + this.itemIconSprite.getWidth(), this.listTop + (this.rowHeight * i), 0);
            } else if (elementAt instanceof ShopEquipment) {
                ShopEquipment shopEquipment = (ShopEquipment) elementAt;
                if (this.selectedIndex == this.firstVisibleIndex + i) {
                    this.graphics.setColor(this.highlightColor);
                    drawRowArrows(i);
                    this.selectedEquipment = shopEquipment;
                    this.selectedItem = null;
                    loadItemStock(shopEquipment.id);
                } else {
                    this.graphics.setColor(this.textColor);
                }
                this.itemIconSprite.setFrame(shopEquipment.icon);
                this.itemIconSprite.setPosition(this.iconX, this.listTop + (this.rowHeight * i));
                this.itemIconSprite.paint(this.graphics);
                drawNumber(shopEquipment.price / this.priceMultiplier, this.priceX, this.priceY + (this.rowHeight * i));
                this.graphics.drawString(shopEquipment.name, this.iconX + this.itemIconSprite.getWidth(), this.listTop + (this.rowHeight * i), 0);
            }
        }
        drawScrollingName();
        drawPageArrows();
        if (draw) {
            this.graphics.setColor(this.textColor);
            for (int index = 0; index < this.stockTemplate.length; index++) {
                if (this.stockTemplate[index] == '/') {
                    this.slashPos = index + 1;
                }
            }
            this.stockTemplate[this.slashPos - 1] = this.digitChars[10];
            this.stockTemplate[this.slashPos] = this.digitChars[10];
            // An empty sell list shows emptySellText, blocks until a key is held, then ends the
            // run loop. Unlike buy mode, nothing is drawn when stockInfo[0] is 0.
            if (this.items.size() != 0) {
                if (this.stockInfo[0] != 0) {
                    int remaining = this.stockInfo[1];
                    while (remaining > 0) {
                        int digit = remaining % 10;
                        this.stockTemplate[this.slashPos - replaceCount] = this.digitChars[digit];
                        remaining = (remaining - digit) / 10;
                        replaceCount++;
                    }
                    drawWrappedText(this.stockTemplate, this.charsPerLine);
                }
            } else {
                drawWrappedText(this.emptySellText.toCharArray(), this.charsPerLine);
                this.canvas.flushGraphics();
                // Blocks inside the draw call, polling every 500 ms. Reached from run() before its
                // loop, an empty list ends the screen without entering the loop.
                while (Game.instance.getKeyStates() == 0) {
                    Timing.sleep(500);
                }
                this.running = false;
            }
        }
        Timing.drawOverlay(this.graphics);
    }

    /**
     * Handles the sell confirmation sub-flow: drains input, shows yes/no
     * prompt, then processes the sale if confirmed. After selling, removes
     * the sold item if no stock remains. Reloads data and redraws.
     */
    public final void confirmSell() {
        boolean isYesSelected = false;
        while (this.canvas.getKeyStates() != 0) {
        }
        int currentKeyStates = this.canvas.getKeyStates();
        while (true) {
            if (currentKeyStates == GameCanvas.FIRE_PRESSED) {
                break;
            }
            currentKeyStates = this.canvas.getKeyStates();
            drawSellList(false);
            this.graphics.setColor(this.textColor);
            this.graphics.drawString(this.sellPrompt, this.promptX, this.promptY, 0);
            this.graphics.drawString(this.yesLabel, this.yesIconX, this.confirmY, 0);
            this.graphics.drawString(this.noLabel, this.noTextX, this.confirmY, 0);
            switch (currentKeyStates) {
                case GameCanvas.LEFT_PRESSED:
                    isYesSelected = true;
                    break;
                case GameCanvas.RIGHT_PRESSED:
                    isYesSelected = false;
                    break;
            }
            if (isYesSelected) {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.yesLabel, this.yesIconX, this.confirmY, 0);
                this.cursorSprite.setPosition(this.yesCursorX, this.confirmY);
            } else {
                this.graphics.setColor(this.highlightColor);
                this.graphics.drawString(this.noLabel, this.noTextX, this.confirmY, 0);
                this.cursorSprite.setPosition(this.noCursorX, this.confirmY);
            }
            this.cursorSprite.paint(this.graphics);
            this.canvas.flushGraphics();
            Timing.sleep(100);
        }
        if (isYesSelected) {
            if (this.selectedItem != null) {
                // Pays only for what removeItems actually took, at the sell price of price /
                // priceMultiplier.
                int removed = RPGMIDlet.instance.gameData.removeItems(this.selectedItem.id, this.quantity);
                RPGMIDlet.instance.gameData.addMoney((this.selectedItem.price / this.priceMultiplier) * removed);
                // When none are left, the entry leaves the list and both selection and window step
                // back one, never below 0. This keeps the drawn rows inside the shorter list.
                // Clearing the selection lets the next draw take whichever row is highlighted.
                if (RPGMIDlet.instance.gameData.findItemStock(this.selectedItem.id) == null) {
                    this.items.removeElementAt(this.selectedIndex);
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }
                    this.firstVisibleIndex--;
                    if (this.firstVisibleIndex < 0) {
                        this.firstVisibleIndex = 0;
                    }
                    this.selectedItem = null;
                } else {
                    loadItemStock(this.selectedItem.id);
                }
            } else if (this.selectedEquipment != null) {
                int removed = RPGMIDlet.instance.gameData.removeEquipment(this.selectedEquipment.id, this.quantity);
                RPGMIDlet.instance.gameData.addMoney((this.selectedEquipment.price / this.priceMultiplier) * removed);
                if (RPGMIDlet.instance.gameData.findEquipmentStock(this.selectedEquipment.id) == null) {
                    this.items.removeElementAt(this.selectedIndex);
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }
                    this.firstVisibleIndex--;
                    if (this.firstVisibleIndex < 0) {
                        this.firstVisibleIndex = 0;
                    }
                    this.selectedEquipment = null;
                } else {
                    loadItemStock(this.selectedEquipment.id);
                }
            }
            // Quantity resets only after a yes.
            this.quantity = 0;
        }
        // If that removal emptied the list, this draw shows the empty message and ends the screen.
        drawSellList(true);
        this.canvas.flushGraphics();
        Timing.sleep(1000);
        Timing.waitForKeyRelease(this.canvas);
    }
}
