/*
 * Runs the in-game bag scene. enter loads the current items and sprites, update reads keys each
 * frame, and render draws a stamina header, a four-column item grid and a bottom bar of options.
 * Input goes by mode: mode 0 picks one of three tabs, mode 1 moves a cursor over the grid and
 * opens a two-button popup, and mode 2 moves over four option entries. Confirming a tab copies its
 * index into mode, so tab and mode stay equal once a tab is entered. Stamina is kept in
 * GameData.values 16 or 17 and the mushroom target in GameData.mushroom or mushroomAlt, both
 * chosen by GameData.switches[0].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BagScreen implements Scene {
	/**
	 * Scene restored by close; it stays null when the no-argument constructor is used.
	 */
	private Scene parent;
	public int originX;
    public int originY;
	
	/**
	 * Selected tab, kept in 0..2 by updateTabs; tab 0 sets the low bit of the header frame and tab
	 * 2 shifts the bottom bar frame by one.
	 */
	public int tab;
	/**
	 * In mode 1 a grid index whose bits 0-1 give the column and bit 2 the row, so 6 is column 2,
	 * row 1; in mode 2 an option entry from 0 to 3.
	 */
	public int cursor;
	public int mode;
	/**
	 * Last option entry 0-2 the mode 2 cursor stood on, so leaving entry 3 with key 1024 goes back
	 * to it.
	 */
	public int lastChoice;
	/**
	 * Whether the popup under the cursor cell is open; subChoice is its selected button, where 0
	 * uses the item and 1 opens a TransitionScene for it.
	 */
	public boolean detailOpen;
	public int subChoice;

    /**
     * mapView lists the item ids shown in the grid, in drawing order, and activeTable holds counts
     * indexed by item id.
     */
    public StageLoader bag = new StageLoader();
    
	public int panelX, panelY;
	public Sprite frameSprite;
	public int labelX, labelY;
	public Sprite labelSprite;
	/**
	 * Set to 0 or 1 from switches[0] in enter; paintInfo uses it to pick between header frames 0-1
	 * and 2-3.
	 */
	public int frame;
    public Image numberImage;

	public BagScreen() {
	}

	public BagScreen(Scene parent) {
		this.parent = parent;
	}
	
	/**
     * Draws all UI elements: title, panel, item icons, info bar, and dialog.
     */
    public final void render(Graphics graphics) {
        // Clears the whole 240x320 screen first; the dialog is painted last so it lies over the
        // bag.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        paintTitle(graphics);
        paintPanel(graphics);
        paintInfo(graphics);
        if (GameData.messageShown) GameData.dialog.paint(graphics);
    }

    /**
     * Sets the screen's origin and recalculates panel/label positions.
     */
    private void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        this.panelX = x;
        // With enter's origin (34, 56) the panel starts at y 133 and the bottom bar at y 208.
        this.panelY = this.originY + 77;
        this.labelX = x;
        this.labelY = this.panelY + 75;
    }

    /**
     * Draws the header frame and a gauge for the current value.
     */
    private void paintInfo(Graphics graphics) {
        this.frameSprite.setPosition(this.originX, this.originY);
        // Frame is frame*2 plus 1 on tab 0: frame 1 with tab 0 gives frame 3, frame 0 with tab 2
        // gives frame 0.
        this.frameSprite.setFrame((this.frame << 1) | (this.tab == 0 ? 1 : 0));
        this.frameSprite.draw(graphics);
        // The same values index that addStamina changes, chosen by switches[0].
        int stamina = GameData.switches[0] ? GameData.values[16] : GameData.values[17];
        this.labelSprite.setPosition(this.originX + 85, this.originY + 21);
        // Above 12000 gives frame 0, below 6000 frame 2, otherwise frame 1; exactly 6000 or 12000
        // both give frame 1.
        this.labelSprite.setFrame(stamina > 12000 ? 0 : (stamina < 6000 ? 2 : 1));
        this.labelSprite.animate();
        this.labelSprite.draw(graphics);
        graphics.setColor(0);
        // The width rounds stamina/400 up, so 20000 gives 50 pixels and 401 gives 2; it is filled
        // in colour 0 at offset (17, 24) over the label sprite.
        graphics.fillRect((this.originX + 85) + 17, (this.originY + 21) + 24, (stamina + 399) / 400, 5);
    }

    /**
     * Draws the item grid panel and its contents.
     * The title row may get highlighted if the player is focused on this panel.
     */
    private void paintPanel(Graphics graphics) {
        this.frameSprite.setPosition(this.panelX, this.panelY);
        // Frame 5 only when tab XOR mode is 1, e.g. tab 1 while still in mode 0; once that tab is
        // entered mode equals tab, the XOR is 0 and frame 4 is used.
        this.frameSprite.setFrame(4 + (((this.tab ^ this.mode) == 1) ? 1 : 0));
        this.frameSprite.draw(graphics);
        paintSlots(graphics);
    }

    // 屏幕格子
    private void paintSlots(Graphics graphics) {
        // Cursor 5 is column 1, row 1, so its cell sits 39 and 35 pixels from the grid corner at
        // panel + (21, 4).
        int cellX = 39 * (this.cursor & 3);
        int cellY = 35 * (this.cursor >> 2);
        // The highlight is drawn before the items so the icons lie on top of it.
        if (this.mode == 1) {
            this.frameSprite.setFrame(16);
            this.frameSprite.setPosition((this.panelX + 21) + cellX, (this.panelY + 4) + cellY);
            this.frameSprite.draw(graphics);
        }
        paintItems(graphics);
        // The popup goes 30 pixels below the selected cell, after the items; frame 14 or 15 shows
        // which button is chosen.
        if (this.detailOpen) {
            this.frameSprite.setFrame(14 + this.subChoice);
            this.frameSprite.setPosition((this.panelX + 21) + cellX, ((this.panelY + 4) + cellY) + 30);
            this.frameSprite.draw(graphics);
        }
    }

    /**
     * Loops through the current item list and draws each item's icon
     * + quantity (if stackable) at the proper grid slot.
     */
    private void paintItems(Graphics graphics) {
        int[] itemIds = bag.mapView.toArray();
        // Item i goes to column i & 3 and row i >> 2 with the cursor's spacing, 3 pixels inside
        // the cell.
        for (int i = 0; i < itemIds.length; i++) {
            int itemX = (this.panelX + 21) + 3 + 0 + (39 * (i & 3));
            int itemY = ((this.panelY + 4) + 3 + 0) + (35 * (i >> 2));
            graphics.drawImage(MediaLoader.getImage(4, GameData2.items[itemIds[i]].iconId), itemX, itemY, Graphics.TOP | Graphics.LEFT);
			int count;
            // The count is looked up by the id from mapView.get(i); a single item shows no number.
            if ((count = bag.activeTable[bag.mapView.get(i)]) > 1) { 
				//If the quantity table (bag.activeTable) says you have more than 1 of that item, draw the amount number in the corner
                ImageUtil.drawNumber(graphics, numberImage, count, itemX + 24, itemY + 24, Graphics.BOTTOM | Graphics.RIGHT, 0); // 字型圖片數數字
            }
        }
    }

    /**
     * Draws the title bar below the item grid.
     * It shows which tab is active and the state of the option toggle.
     */
    private void paintTitle(Graphics graphics) {
        this.frameSprite.setPosition(this.labelX, this.labelY);
        // Frame 6, plus 1 on tab 2, plus 1 + cursor in mode 2: tab 2 in mode 2 with cursor 3 gives
        // frame 11.
        this.frameSprite.setFrame(6 + (this.tab == 2 ? 1 : 0) + (this.mode == 2 ? 1 + this.cursor : 0));
        this.frameSprite.draw(graphics);
        // The sound toggle is a second frame at the same spot, 13 with sound on and 12 with it
        // off; option entry 1 flips it.
        this.frameSprite.setFrame(GameData.soundOn ? 13 : 12);
        this.frameSprite.animate();
        this.frameSprite.draw(graphics);
    }

    public final void update() {
        // While a message or a sprite's text is shown, the dialog takes all input and the bag
        // does not move.
        if (GameData.messageShown || GameData.spriteTextShown) {
            GameData.dialog.update();
        } else {
            switch (this.mode) {
                case 0:
                    updateTabs();
                    return;
                case 1:
                    updateGrid();
                    return;
                case 2:
                    updateMenu();
                    return;
                default:
                    return;
            }
        }
    }

    private void updateTabs() {
        if (KeyState.consume(65536)) {
            close();
            return;
        }
        if (KeyState.consume(2048)) {
            // Increment then clamp: tab 2 becomes 3 and is set back to 2, so the tabs do not wrap.
            this.tab = ++this.tab > 2 ? 2 : this.tab;
        } else if (KeyState.consume(1024)) {
            this.tab = --this.tab < 0 ? 0 : this.tab;
        }
        // Confirm enters the tab's mode with the cursor reset; on tab 0 mode stays 0, so the tab
        // row keeps control.
        if (KeyState.consume(57376)) {
            this.mode = this.tab;
            this.cursor = 0;
        }
    }

    /**
     * Handles input while navigating inside the item grid.
     * Supports moving the cursor and entering a detail state for specific slots.
     */
    private void updateGrid() {
        if (this.detailOpen) {
            // While the popup is open, keys 1024 and 2048 select button 0 or 1 and key 65536
            // closes it.
            this.subChoice = KeyState.consume(1024) ? 0 : this.subChoice;
            this.subChoice = KeyState.consume(2048) ? 1 : this.subChoice;
            this.detailOpen = !KeyState.consume(65536);
            // Confirm runs the selected button once and then closes the popup; useItem may already
            // have left the bag through close.
            if (KeyState.consume(49184)) {
                switch (this.subChoice) {
                    case 0: // 使用物品
                        useItem(this.cursor);
                        break;
                    case 1:
                        GameCanvas2.setScene(new TransitionScene(this, this.bag.mapView.get(this.cursor)));
                        break;
                }
                this.detailOpen = false;
                return;
            }
            return;
        }
        if (KeyState.consume(65536)) {
            this.mode = 0;
            return;
        }
        // Only two rows are reachable: 2048 sets bit 2 from row 0 and 1024 clears it from row 1,
        // and because && short-circuits each key is consumed only on its matching row.
        this.cursor = this.cursor >> 2 == 0 && KeyState.consume(2048) ? this.cursor | 4 : this.cursor;
		this.cursor = this.cursor >> 2 == 1 && KeyState.consume(1024) ? this.cursor ^ 4 : this.cursor;
        // Key 8192 moves right except from column 3; it is consumed whether or not the move
        // happens.
        this.cursor = KeyState.consume(8192) && (this.cursor & 3) != 3 ? this.cursor + 1 : this.cursor;
        if (KeyState.consume(4096)) {
            // Key 4096 in column 0 returns to the tab row and leaves the cursor where it is.
            this.mode = (this.cursor & 3) == 0 ? 0 : this.mode;
            this.cursor = (this.cursor & 3) != 0 ? this.cursor - 1 : this.cursor;
        }
        // The popup opens only on an occupied cell: with 3 items cells 0-2 open it and cell 3 does
        // not; subChoice restarts at 0 each frame the popup is closed.
        this.detailOpen = KeyState.consume(49184) && this.cursor < this.bag.mapView.size();
        this.subChoice = 0;
    }

    /**
     * Uses an item in the inventory.
     * Effect 0 triggers the blocker's handler; effect 1 consumes the item.
     */
    private void useItem(int slot) {
        // The slot maps to an item id through mapView, in the same order paintItems draws.
        int itemId = this.bag.mapView.get(slot);
        boolean consumable = GameData2.items[itemId].consumable;
        switch (GameData2.items[itemId].effect) {
            case 0: {
                Anchor blocker;
                // Effect 0 needs GameData.player.blocker; without one only a message is shown and
                // the count is left as is.
                if ((blocker = GameData.player.blocker) == null) {
                    GameData.showDialog("没有任何效果。", 1, 1);
                    return;
                }
                // The item id and its consumable flag reach the blocker's script through switches
                // 60-61 and values[60], set before setScript; this path does not decrement the
                // count itself.
                GameData.switches[60] = true; // 遊戲開關指數60
                GameData.switches[61] = consumable; // 遊戲開關指數61
                GameData.values[60] = itemId; // var index60
                blocker.interpreter.setScript(blocker);
                close();
                GameData.showDialog("使用了" + GameData2.items[itemId].name, 1, 1);
                return;
            }
            case 1: {
                // Effect 1 consumes one of the item first; ids other than 5 and 6 then only show
                // the message.
                this.bag.mapView.decrement(this.bag.activeTable, slot);
                GameData.showDialog("吃下了" + GameData2.items[itemId].name, 1, 1);
                Heading mushroom = GameData.switches[0] ? GameData.mushroomAlt : GameData.mushroom;
                switch (itemId) {
                    case 5:
                        int roll;
                        // The roll picks both the mushroom effect and the staminaTable entry with
                        // the same index, e.g. roll 3 reverses the mushroom and adds -2000.
                        switch (roll = ImageUtil.randomInRange(0, 4)) {
                            case 0:
                                mushroom.speedUpSmall();
                                break;
                            case 1:
                                mushroom.speedUpMedium();
                                break;
                            case 2:
                                mushroom.speedUpLarge();
                                break;
                            case 3:
                                mushroom.reverse();
                                break;
                            case 4:
                                mushroom.cure();
                                break;
                        }
                        // 更新體力
                        addStamina(GameData.staminaTable[roll]);
                        return;
                    case 6:
                        mushroom.cure();
                        // Item 6 always cures and adds staminaTable[5], which is 9000.
                        addStamina(GameData.staminaTable[5]);
                        return;
                }
            }
        }
    }

    /**
     * Adds to the current value, capped at 20000.
     */
    private static void addStamina(int amount) {
        int stamina = GameData.switches[0] ? GameData.values[16] : GameData.values[17];
        // Only the top is clamped: 19000 + 4000 stores 20000, while 1500 - 2000 stores -500.
        stamina = (stamina += amount) > 20000 ? 20000 : stamina;
        if (GameData.switches[0]) {
            GameData.values[16] = stamina;
        } else {
            GameData.values[17] = stamina;
        }
    }

    /**
     * Manages input and menu states for the main top section.
     * Handles saving, switching modes, and returning to title or help.
     */
    private void updateMenu() {
        if (KeyState.consume(65536)) {
            this.mode = 0;
            return;
        }
        // Entry 0 saves, 1 toggles soundOn, 2 opens help and 3 returns to the title screen.
        if (KeyState.consume(49184)) {
            switch (this.cursor) {
                case 0:
                    GameCanvas2.setScene(new SaveScene(this, true));
                    return;
                case 1:
                    GameData.soundOn = !GameData.soundOn;
                    return;
                case 2:
                    GameCanvas2.setScene(new PausePanel(this, "/help.txt"));
                    return;
                case 3:
                    GameCanvas2.setScene(new LoadingScreen(new TitleScreen()));
                    return;
            }
        }
        // From 0, 2048 goes to 3 and 8192 to 1; from 1, 2048 to 2 and 4096 to 0; from 2, 4096 to
        // 0, 2048 to 3 and 1024 to 1; 4096 on entry 0 or 3 leaves the options. When several keys
        // are down, the later assignment wins.
        switch (this.cursor) {
            case 0:
                this.lastChoice = 0;
                this.cursor = KeyState.consume(2048) ? 3 : this.cursor;
                this.cursor = KeyState.consume(8192) ? 1 : this.cursor;
                this.mode = KeyState.consume(4096) ? 0 : this.mode;
                return;
            case 1:
                this.lastChoice = 1;
                this.cursor = KeyState.consume(2048) ? 2 : this.cursor;
                this.cursor = KeyState.consume(4096) ? 0 : this.cursor;
                return;
            case 2:
                this.lastChoice = 2;
                this.cursor = KeyState.consume(4096) ? 0 : this.cursor;
                this.cursor = KeyState.consume(2048) ? 3 : this.cursor;
                this.cursor = KeyState.consume(1024) ? 1 : this.cursor;
                return;
            case 3:
                this.cursor = KeyState.consume(1024) ? this.lastChoice : this.cursor;
                this.mode = KeyState.consume(4096) ? 0 : this.mode;
                return;
            default:
                return;
        }
    }

    // 進入場景
    public final void enter() {
        // enter must run before render, because every paint method uses the sprites and number
        // image created here.
        this.bag.load(); // 加載目前可用的物品
        this.frameSprite = new Sprite(GameData2.images[41]);
        this.labelSprite = new Sprite(GameData2.images[44]);
        this.frame = GameData.switches[0] ? 0 : 1;
        setOrigin(34, 56);
        numberImage = ImageUtil.loadImage("/ui/num01.png");
    }

    private void close() {
        // When the guard returns true the bag stays open and nothing is released.
        if (GameCanvas.verifyGuard0()) { // GUARD
            return;
        }
        // frameSprite is dropped on leaving and enter creates it again, so the scene can be
        // reopened.
        this.frameSprite = null;
        GameCanvas2.setScene(this.parent);
    }
}
