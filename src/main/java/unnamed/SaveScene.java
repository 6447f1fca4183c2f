/*
 * Shows three save slots over the scene it was opened from, and saves or loads the chosen one as
 * saveMode says. render draws the return scene first, dims it with translucent strips and draws
 * each slot with its saved date. update moves the selection, confirms, or goes back by setting
 * returnScene as the scene; while a dialog shows, only the dialog updates.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SaveScene implements Scene
{
    public Scene returnScene;
    public Sprite slotSprite;
    public Image numberImage;
    public boolean saveMode;
    public int selected;
    public int slotX;
    public int slotY;
    private int[] background;
    
    public SaveScene(final Scene returnScene, final boolean saveMode) {
        super();
        this.returnScene = returnScene;
        this.saveMode = saveMode;
        this.selected = 0;
        this.slotX = 120;
        this.slotY = 110;
        // Built once and reused each frame: render draws this 240 by 16 strip twenty times to
        // cover the 240 by 320 screen.
        this.background = ImageUtil.createFilledArray(240, 16, -1728053248);
        this.slotSprite = new Sprite(GameData2.images[77]);
        this.numberImage = ImageUtil.loadImage("/ui/num01.png");
    }
    
    public final void render(final Graphics graphics) {
        this.returnScene.render(graphics);
        graphics.setFont(Fonts.font);
        for (int i = 0; i < 20; ++i) {
            graphics.drawRGB(this.background, 0, 240, 0, 16 * i, 240, 16, true);
        }
        this.drawSlots(graphics);
        if (GameData.messageShown) {
            GameData.dialog.paint(graphics);
        }
    }
    
    private void drawSlots(final Graphics graphics) {
        for (int i = 0; i < 3; ++i) {
            // Slots sit 50 pixels apart, at y 110, 160 and 210 with the default slotY.
            final int slotTop = this.slotY + i * 50;
            // Frame encodes slot index, whether it holds a save and whether it is selected.
            final int frame = i << 2 | (GameData.saveSlots[i].saved ? 1 : 0) << 1 | (this.selected == i ? 1 : 0);
            // For example, slot 1 saved and selected gives 1 << 2 | 1 << 1 | 1 = 7, and an empty
            // unselected slot 0 gives 0, so frames run from 0 to 11.
            this.slotSprite.setPosition(this.slotX, slotTop);
            this.slotSprite.setFrameNow(frame);
            this.slotSprite.draw(graphics);
            if (GameData.saveSlots[i].saved) {
                // Date parts are drawn left to right from slotX - 59: a four-digit year, then
                // two-digit month, day, hour and minute.
                ImageUtil.drawNumber(graphics, this.numberImage, GameData.saveSlots[i].year, this.slotX - 59, slotTop + 4, Graphics.TOP | Graphics.LEFT, 4);
                ImageUtil.drawNumber(graphics, this.numberImage, GameData.saveSlots[i].month, this.slotX - 22, slotTop + 4, Graphics.TOP | Graphics.LEFT, 2);
                ImageUtil.drawNumber(graphics, this.numberImage, GameData.saveSlots[i].day, this.slotX, slotTop + 4, Graphics.TOP | Graphics.LEFT, 2);
                ImageUtil.drawNumber(graphics, this.numberImage, GameData.saveSlots[i].hour, this.slotX + 22, slotTop + 4, Graphics.TOP | Graphics.LEFT, 2);
                ImageUtil.drawNumber(graphics, this.numberImage, GameData.saveSlots[i].minute, this.slotX + 42, slotTop + 4, Graphics.TOP | Graphics.LEFT, 2);
            }
        }
    }
    
    public final void update() {
        if (GameData.messageShown) {
            GameData.dialog.update();
            return;
        }
        if (KeyState.consume(65536)) {
            this.leave();
        }
        // Selection stays within 0 to 2: mask 2048 moves down only below 2 and mask 1024 moves up
        // only above 0.
        if (this.selected != 2 && KeyState.consume(2048)) {
            ++this.selected;
        }
        if (this.selected != 0 && KeyState.consume(1024)) {
            --this.selected;
        }
        if (KeyState.consume(49184)) {
            if (this.saveMode) {
                this.saveSlot(this.selected);
            }
            else {
                loadSlot(this.selected);
            }
        }
    }
    
    /**
     * An empty slot does nothing. loadSlot is set to -1 so the new scene's enter does not call
     * loadGameState a second time.
     */
    private static void loadSlot(final int slot) {
        if (GameData.saveSlots[slot].saved) {
            // Progress is reset and defaults and items reloaded before the saved state is read
            // over them; GameScene(false, true) then keeps that state instead of taking the start
            // position.
            GameData2.resetProgress();
            GameData2.loadDefaults();
            GameData2.loadItems();
            GameData.loadGameState(slot);
            GameData.loadSlot = -1;
            GameCanvas2.setScene(new LoadingScreen(new GameScene(false, true)));
        }
    }
    
    private void saveSlot(final int slot) {
        // The game state is written first; stampTime then records the time and stores the slot
        // table, so the slot shows as saved with its time.
        GameData.saveGameState(slot);
        GameData.saveSlots[slot].saved = true;
        stampTime(slot);
        GameData.showDialog("存档成功！", 1, 1);
    }
    
    private static void stampTime(final int slot) {
        // Beijing time: the GMT calendar is set eight hours ahead. MONTH is zero-based, so January
        // is stored as 1. HOUR_OF_DAY runs 0 to 23.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(System.currentTimeMillis() + 8 * 3600000L));
        GameData.saveSlots[slot].year = calendar.get(Calendar.YEAR);
        GameData.saveSlots[slot].month = calendar.get(Calendar.MONTH) + 1;
        GameData.saveSlots[slot].day = calendar.get(Calendar.DATE);
        GameData.saveSlots[slot].hour = calendar.get(Calendar.HOUR_OF_DAY);
        GameData.saveSlots[slot].minute = calendar.get(Calendar.MINUTE);
        GameData.saveSlots[slot].saved = true;
        GameData.saveSaveSlots();
    }
    
    public final void enter() {
    }
    
    private void leave() {
        this.slotSprite = null;
        GameCanvas2.setScene(this.returnScene);
    }
}
