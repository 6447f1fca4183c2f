/*
 * Drives the game through key presses in MicroEmulator to check the bag, saving and loading, the
 * shop, the castle map, the trade screen and pausing, asserting on game statics, scene fields and
 * screen pixels. Every test begins with newGame, then steers with the key, walk and open helpers,
 * each of which runs frames after its input so the scene's update sees it. Some tests set state
 * directly, such as item counts, values or the random source, before opening a screen, so the
 * outcome is known in advance.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import cn.com.garrevel.GameMIDlet;

/** Jobs 15-19 and 21: the bag, save and load, the shop, the castle map, the trade screen, pause. */
@RunWith(GameRunner.class)
public class MenuTest {
    /** Boots, answers the sound prompt with soundKey, starts a new game (code 0 paid), waits on screen 23. */
    private static void newGame(int soundKey) {
        Game.start();
        // The prompt is answered only once its state field reads 2, so the key is not pressed
        // while the prompt is in another state.
        Game.until(() -> Game.scene() instanceof SoundPromptScreen && (Byte) Game.get(Game.scene(), "state") == 2);
        Game.press(soundKey);
        title();
        // Code 0 is marked paid before the menu's FIRE, so anything the game checks for that code
        // when starting sees it as paid.
        Game.pay(0);
        key(Game.FIRE);
        // The wait ends only when the game scene is current, switch 3 is set and the scene's fade
        // has finished, so the test's first input reaches a settled scene.
        Game.until(() -> Game.scene() instanceof GameScene && GameData.switches[3] && (Boolean) Game.get(Game.scene(), "fadeDone"));
    }

    /** Waits for the title to fade in and opens its menu. */
    private static TitleScreen title() {
        Game.until(() -> Game.scene() instanceof TitleScreen && (Boolean) Game.get(Game.scene(), "titleReady"));
        key(Game.FIRE);
        return (TitleScreen) Game.scene();
    }

    /** Presses each key, one frame after each. */
    private static void key(int... keys) {
        for (int k : keys) {
            Game.press(k);
            // Running one frame after each press lets the scene's update handle that key before
            // the next press arrives.
            Game.frames(1);
        }
    }

    /**
     * Holds the key down for the given number of frames, then releases it and runs one more frame
     * so the release is handled before the next input.
     */
    private static void walk(int key, int frames) {
        Game.keyDown(key);
        Game.frames(frames);
        Game.keyUp(key);
        Game.frames(1);
    }

    /** Presses key and waits for a scene of that type. */
    private static <T> T open(int key, Class<T> type) {
        key(key);
        // until is used rather than a fixed frame count, because a scene change can take several
        // frames.
        Game.until(() -> type.isInstance(Game.scene()));
        return type.cast(Game.scene());
    }

    private static String message() {
        // Returns null when no message is up, so an assert against message() fails on null instead
        // of reading old dialog text.
        return GameData.messageShown ? (String) Game.get(GameData.dialog, "text") : null;
    }

    private static void closeMessage() {
        // Presses FIRE until the message flag clears, which also covers messages that need more
        // than one press.
        while (GameData.messageShown)
            key(Game.FIRE);
    }

    private static int rgb(int x, int y) {
        // The mask drops the alpha byte, so results compare directly with 0xRRGGBB constants.
        return Game.screen().getRGB(x, y) & 0xffffff;
    }

    /** Makes every ImageUtil.randomInRange(0, 4) roll r. */
    private static void roll(int r) {
        // Only nextInt() is overridden, so a draw through any other Random method stays random.
        Game.set(ImageUtil.class, "random", new Random() {
            public int nextInt() {
                return r;
            }
        });
    }

    /** Asks the mage in the hall for the trade (command 41). */
    private static BattleScreen trade() {
        // These walks, then RIGHT and FIRE, take the player from the new game's start cell to the
        // mage and begin the talk.
        walk(Game.RIGHT, 8);
        walk(Game.DOWN, 24);
        key(Game.RIGHT, Game.FIRE);
        Game.until(() -> GameData.messageShown);
        // The choice cursor is moved down to entry 4 before confirming.
        while (GameData.dialog.selected < 4)
            key(Game.DOWN);
        key(Game.FIRE);
        Game.until(() -> Game.scene() instanceof BattleScreen);
        return (BattleScreen) Game.scene();
    }

    @Test
    public void bagUsesAKeyEatsMushroomsViewsAnItemAndRunsTheSystemTab() {
        newGame(Game.SOFT_RIGHT);
        BagScreen b = open(Game.SOFT_RIGHT, BagScreen.class);
        assertEquals(0xdd2222, rgb(60, 142));
        assertEquals(0xffffff, rgb(77, 153));
        assertEquals(0x88aa44, rgb(116, 153));
        // The bag is closed, the player walks right and talks; answer confirms every prompt until
        // listA[0] becomes 1.
        key(Game.SOFT_RIGHT);
        walk(Game.RIGHT, 8);
        key(Game.FIRE);
        answer(() -> GameData.listA[0] == 1);
        walk(Game.DOWN, 4);
        open(Game.SOFT_RIGHT, BagScreen.class);
        // Using that item at this spot only shows a message; the later use, after the long walk,
        // is where it takes effect.
        key(Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals("没有任何效果。", message());
        closeMessage();
        key(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        // The walk ends facing down at the spot where the item works; after it is used, listA[0]
        // returns to 0 and mapTiles[21][19] becomes 0.
        walk(Game.DOWN, 24);
        walk(Game.RIGHT, 12);
        walk(Game.DOWN, 28);
        walk(Game.RIGHT, 36);
        key(Game.DOWN);
        open(Game.SOFT_RIGHT, BagScreen.class);
        key(Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals("使用了小钥匙", message());
        answer(() -> GameData.listA[0] == 0);
        assertEquals(0, ((Stage) GameScene.activePage).mapTiles[21][19]);

        // A known values[17] and a fixed roll of 3 make the effect of eating each mushroom
        // repeatable.
        GameData.values[17] = 5000;
        roll(3);
        b = open(Game.SOFT_RIGHT, BagScreen.class);
        key(Game.DOWN, Game.FIRE, Game.FIRE);
        // v is read after the item is chosen but before the final FIRE eats it, so the assert
        // measures only the eating.
        int v = GameData.values[17];
        key(Game.FIRE);
        assertEquals("吃下了红蘑菇", message());
        assertEquals(v - 2000, GameData.values[17]);
        assertEquals(1, GameData.listA[5]);
        closeMessage();
        key(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        int x = GameData.player.posX;
        key(Game.RIGHT);
        // After eating, RIGHT moves the player left by the speed, so this item reverses horizontal
        // movement.
        assertEquals(x - GameData2.status.speed, GameData.player.posX);

        open(Game.SOFT_RIGHT, BagScreen.class);
        key(Game.DOWN, Game.FIRE, Game.RIGHT, Game.FIRE);
        v = GameData.values[17];
        key(Game.FIRE);
        assertEquals("吃下了草菇", message());
        assertEquals(v + 9000, GameData.values[17]);
        assertEquals(0, GameData.listA[6]);
        closeMessage();
        key(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        x = GameData.player.posX;
        key(Game.RIGHT);
        // The second item undoes the first: RIGHT moves right again, and values[17] rises by 9000.
        assertEquals(x + GameData2.status.speed, GameData.player.posX);

        // Viewing an item opens a scene that holds its name; UP returns to the same bag object.
        b = open(Game.SOFT_RIGHT, BagScreen.class);
        key(Game.DOWN, Game.FIRE, Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals("红蘑菇", Game.get(Game.scene(), "name"));
        assertEquals(0xdd2222, rgb(120, 144));
        key(Game.UP);
        assertTrue(Game.scene() == b);
        // Mode 2 is the bag's system tab: its entries toggle sound, open a scene whose parent is
        // the bag, and return to the title.
        key(Game.LEFT, Game.DOWN, Game.FIRE);
        assertEquals(2, b.mode);
        key(Game.RIGHT, Game.FIRE);
        assertTrue(GameData.soundOn);
        key(Game.DOWN, Game.FIRE);
        assertTrue(Game.get(Game.scene(), "parent") == b);
        key(Game.SOFT_RIGHT);
        assertTrue(Game.scene() == b);
        key(Game.DOWN, Game.FIRE);
        Game.until(() -> Game.scene() instanceof TitleScreen);
    }

    @Test
    public void saveFromTheBagAndLoadFromTheTitle() {
        newGame(Game.SOFT_RIGHT);
        walk(Game.RIGHT, 8);
        walk(Game.UP, 2);
        BagScreen b = open(Game.SOFT_RIGHT, BagScreen.class);
        // This path opens SaveScene in save mode, and DOWN then FIRE save into slot 1.
        key(Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE);
        assertTrue(((SaveScene) Game.scene()).saveMode);
        // The save's stamp must match the minute either before or after, which allows for the
        // minute changing during the save.
        long before = System.currentTimeMillis();
        key(Game.DOWN, Game.FIRE);
        long after = System.currentTimeMillis();
        assertEquals("存档成功！", message());
        SaveSlot slot = GameData.saveSlots[1];
        assertTrue(slot.saved);
        String stamp = slot.year + "-" + slot.month + "-" + slot.day + " " + slot.hour + ":" + slot.minute;
        assertTrue(stamp, stamp.equals(beijing(before)) || stamp.equals(beijing(after)));
        // These copies are taken right after the save, to compare with what loading restores.
        int[] values = GameData.values.clone(), items = GameData.listA.clone();
        boolean[] switches = GameData.switches.clone();
        int cellX = GameData.player.cellX, cellY = GameData.player.cellY, facing = GameData.player.direction;
        closeMessage();
        assertEquals(0xffffff, rgb(62, 164));
        assertEquals(0x333333, rgb(62, 114));
        key(Game.SOFT_RIGHT);
        assertTrue(Game.scene() == b);

        // The player moves and uses an item after saving, so a load that restored nothing would
        // fail the array and position checks.
        key(Game.SOFT_RIGHT, Game.SOFT_RIGHT);
        walk(Game.DOWN, 8);
        open(Game.SOFT_RIGHT, BagScreen.class);
        key(Game.DOWN, Game.FIRE, Game.FIRE, Game.FIRE);
        closeMessage();
        key(Game.SOFT_RIGHT, Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE);
        TitleScreen t = title();
        key(Game.DOWN, Game.FIRE);
        assertFalse(((SaveScene) Game.scene()).saveMode);
        // Slot 0 was never saved in this test's fresh record stores; FIRE on it stays in SaveScene
        // and leaves listA[5] at 1.
        key(Game.FIRE);
        assertTrue(Game.scene() instanceof SaveScene);
        assertEquals(1, GameData.listA[5]);
        key(Game.SOFT_RIGHT);
        assertTrue(Game.scene() == t);
        // FIRE, DOWN, FIRE reopens loading and picks slot 1; the arrays already match while
        // LoadingScreen is up, and the position matches once screen 23 is loaded.
        key(Game.FIRE, Game.DOWN, Game.FIRE);
        assertTrue(Game.scene() instanceof LoadingScreen);
        assertArrayEquals(values, GameData.values);
        assertArrayEquals(switches, GameData.switches);
        assertArrayEquals(items, GameData.listA);
        Game.until(() -> Game.scene() instanceof GameScene && GameData.loadedScreenId == 23);
        assertEquals(23, GameData.screenId);
        assertEquals(cellX, GameData.player.cellX);
        assertEquals(cellY, GameData.player.cellY);
        assertEquals(facing, GameData.player.direction);
    }

    /** A save slot's stamp for the given moment, in Beijing time (UTC+8). */
    private static String beijing(long millis) {
        // The fields are joined without zero padding, in the same form the test builds from the
        // slot's fields.
        ZonedDateTime t = Instant.ofEpochMilli(millis).atZone(ZoneOffset.ofHours(8));
        return t.getYear() + "-" + t.getMonthValue() + "-" + t.getDayOfMonth() + " " + t.getHour() + ":" + t.getMinute();
    }

    @Test
    public void shopGrantsOnlyWhatBillingAnswersPaid() {
        newGame(Game.SOFT_RIGHT);
        ItemShop shop = open(Game.SOFT_LEFT, ItemShop.class);
        int[] items = GameData.listA.clone();
        // With no code paid, FIRE changes no item count and sets no message.
        key(Game.FIRE);
        assertArrayEquals(items, GameData.listA);
        assertNull(Game.get(shop, "message"));
        // After code 1 is paid, the same FIRE sets the shop's message.
        Game.pay(1);
        key(Game.FIRE);
        assertEquals("项目已激活", Game.get(shop, "message"));
        key(Game.FIRE, Game.DOWN);
        assertNull(Game.get(shop, "message"));
        // Code 2 is made purchasable instead of paid; buying it sets listA[9] to 1 and adds 2 to
        // listA[5] plus listA[6].
        Flags.setPurchasable((byte) 2, true);
        key(Game.FIRE);
        assertEquals(1, GameData.listA[9]);
        assertEquals(items[5] + items[6] + 2, GameData.listA[5] + GameData.listA[6]);
        key(Game.SOFT_RIGHT);
        assertTrue(Game.scene() instanceof GameScene);
    }

    @Test
    public void mapShowsBothArrowsAndTurnsPages() {
        newGame(Game.SOFT_RIGHT);
        // The '3' key opens the map on page 0.
        MenuCursor m = open('3', MenuCursor.class);
        assertEquals(0, m.index);
        assertEquals(0x334433, rgb(25, 35));
        assertEquals(0x3366ff, rgb(92, 139));
        assertEquals(0xff3366, rgb(102, 149));
        // UP goes to page 1 and DOWN back to page 0; the pixels at (25,35) and (92,139) change
        // with the page.
        key(Game.UP);
        assertEquals(1, m.index);
        assertEquals(0x333344, rgb(25, 35));
        assertEquals(0x333344, rgb(92, 139));
        key(Game.DOWN);
        assertEquals(0, m.index);
        assertEquals(0x3366ff, rgb(92, 139));
        key(Game.SOFT_RIGHT);
        assertTrue(Game.scene() instanceof GameScene);
    }

    @Test
    public void tradeSwapsOneItemBetweenThePilesAndViewsAnItem() {
        newGame(Game.SOFT_RIGHT);
        BattleScreen t = trade();
        // Two FIREs pick an item (mode 1); a third moves it and returns to mode 0, leaving the
        // piles as asserted.
        key(Game.FIRE, Game.FIRE);
        assertEquals(1, t.mode);
        key(Game.FIRE);
        assertEquals(0, t.mode);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 1, 2, 0, 0, 0}, GameData.listA);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 1, 0, 0, 0, 0}, GameData.listB);
        // Viewing from the other pile opens the item scene, and LEFT returns to the same trade
        // screen.
        key(Game.RIGHT, Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals("草菇", Game.get(Game.scene(), "name"));
        assertEquals(0x88aa44, rgb(120, 144));
        key(Game.LEFT);
        assertTrue(Game.scene() == t);
        // The first SOFT_RIGHT only clears confirmed; the second leaves the trade for the game
        // scene.
        key(Game.RIGHT, Game.FIRE);
        assertTrue(t.confirmed && !t.upperOccupied);
        key(Game.SOFT_RIGHT);
        assertFalse(t.confirmed);
        key(Game.SOFT_RIGHT);
        assertTrue(Game.scene() instanceof GameScene);
    }

    @Test
    public void pauseShowsTheOverlayStopsTheMusicAndAnyKeyResumes() throws Exception {
        newGame(Game.FIRE);
        Player music = (Player) Game.get(GameData.music, "player");
        assertEquals(Player.STARTED, music.getState());
        int x = GameData.player.posX;
        // pauseApp and startApp are called through MIDletBridge as the emulator would call them;
        // the music must leave STARTED while paused.
        MIDletBridge.getMIDletAccess(Game.midlet).pauseApp();
        assertTrue(music.getState() != Player.STARTED);
        // After resuming, the corner pixel is black and the box holds light pause text.
        MIDletBridge.getMIDletAccess(Game.midlet).startApp();
        Game.frames(2);
        assertEquals(0, rgb(10, 10));
        assertTrue(light(60, 140, 180, 180) > 20);
        // The first key only resumes: the player does not move, the overlay goes and the music
        // plays again.
        key(Game.RIGHT);
        Game.frames(1);
        assertEquals(x, GameData.player.posX);
        assertTrue(rgb(10, 10) != 0);
        assertEquals(Player.STARTED, music.getState());

        // Showing another Displayable hides the canvas and stops the music; returning to the
        // canvas brings back the overlay.
        GameMIDlet.display.setCurrent(new Form(""));
        Game.frames(1);
        assertTrue(music.getState() != Player.STARTED);
        GameMIDlet.display.setCurrent(GameMIDlet.canvas);
        Game.frames(1);
        assertTrue(light(60, 140, 180, 180) > 20);
        // A digit key resumes too, not only the direction keys.
        key('7');
        Game.frames(1);
        assertTrue(rgb(10, 10) != 0);
    }

    @Test
    public void saveRecordsReadBackFieldForField() {
        newGame(Game.SOFT_RIGHT);
        // Each saved field gets a value that differs from its default, so a field not written or
        // not read back changes state().
        LevelState r = GameData.members[1];
        GameData.inParty[1] = true;
        r.name = "x";
        r.flags[1] = true;
        r.items.add(Integer.valueOf(7));
        r.bonus = 3;
        r.level = 4;
        r.stats[2] = 5;
        r.totals[3] = 6;
        r.ids[1] = 2;
        r.rowCount = 8;
        r.spriteIndex = 9;
        GameData.listB[9] = 4;
        GameData.listC[1] = 2;
        GameData.mode = 5;
        GameData.values[99] = -7;
        GameData.switches[127] = true;
        GameData.player.direction = 3;
        GameData.player.cellX = 4;
        GameData.player.cellY = 9;
        GameData.player.lives = 2;
        PageSlot p = BaseScreen.slots[3];
        p.found = true;
        p.hp = 1;
        p.mp = 2;
        p.exp = 3;
        p.score = 4;
        p.level = 5;
        p.speed = 6;
        SpeechBubble.defaultLines = 3;
        String saved = state();
        // After saving, the statics are reset and the objects replaced, so a match after
        // loadGameState shows the values came from record 2.
        GameData.saveGameState(2);
        GameData2.resetProgress();
        GameData2.loadDefaults();
        GameData2.loadItems();
        GameData.player = new Player2();
        BaseScreen.slots[3] = new PageSlot();
        SpeechBubble.defaultLines = 2;
        GameData.loadGameState(2);
        assertEquals(saved, state());
        // Loading also copies the player's cell and direction into the start fields.
        assertEquals(4, GameData.startCellX);
        assertEquals(9, GameData.startCellY);
        assertEquals(3, GameData.startDirection);

        // Only slot 2 is marked; after the slot table is saved and read back, slots 0 and 1 stay
        // unsaved and every stamp field of slot 2 survives, including day 29 of month 2.
        GameData.saveSlots[2].saved = true;
        GameData.saveSlots[2].year = 2024;
        GameData.saveSlots[2].month = 2;
        GameData.saveSlots[2].day = 29;
        GameData.saveSlots[2].hour = 13;
        GameData.saveSlots[2].minute = 5;
        GameData.saveSaveSlots();
        GameData.loadSaveSlots();
        assertFalse(GameData.saveSlots[0].saved || GameData.saveSlots[1].saved);
        SaveSlot s = GameData.saveSlots[2];
        assertEquals("true 2024-2-29 13:5", s.saved + " " + s.year + "-" + s.month + "-" + s.day + " " + s.hour + ":" + s.minute);
    }

    /** What a save record holds, as text. */
    private static String state() {
        // Builds one string of every save-record field, so a single assertEquals compares them all
        // and a failure shows where they differ.
        StringBuilder b = new StringBuilder(Arrays.toString(GameData.inParty));
        for (LevelState r : GameData.members)
            b.append(r.name).append(r.levelIndex).append(Arrays.toString(r.flags)).append(Arrays.toString(r.items.toArray()))
                    .append(r.bonus).append(' ').append(r.level).append(Arrays.toString(r.stats)).append(Arrays.toString(r.totals))
                    .append(Arrays.toString(r.ids)).append(r.rowCount).append(' ').append(r.spriteIndex);
        b.append(Arrays.toString(GameData.listA)).append(Arrays.toString(GameData.listB)).append(Arrays.toString(GameData.listC))
                .append(GameData.mode).append(Arrays.toString(GameData.values)).append(Arrays.toString(GameData.switches))
                .append(GameData.screenId).append(' ').append(GameData.player.direction).append(' ').append(GameData.player.cellX)
                .append(' ').append(GameData.player.cellY).append(' ').append(GameData.player.lives);
        for (PageSlot p : BaseScreen.slots)
            b.append(p.found).append(p.hp).append(p.mp).append(p.exp).append(p.score).append(p.level).append(p.speed);
        return b.append(SpeechBubble.defaultLines).toString();
    }

    @Test
    public void tradeKeepsEachPileToEightKinds() {
        newGame(Game.SOFT_RIGHT);
        // listA starts with eight kinds held (indices 0 to 7) and listB with one kind.
        GameData.listA = new int[]{1, 1, 1, 1, 1, 1, 1, 2, 0, 0};
        GameData.listB = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 2, 0};
        trade();
        // In every listA the test asserts, no more than eight entries are non-zero; each step
        // trades or moves one item and checks both piles.
        key(Game.FIRE, Game.FIRE, Game.FIRE);
        assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1, 1, 2, 1, 0}, GameData.listA);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 0, 1, 0}, GameData.listB);
        key(Game.DOWN, Game.RIGHT, Game.RIGHT, Game.FIRE, Game.FIRE, Game.RIGHT, Game.FIRE);
        assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1, 1, 1, 2, 0}, GameData.listA);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0, 0, 0, 1, 0, 0}, GameData.listB);
        key(Game.RIGHT, Game.FIRE, Game.FIRE, Game.LEFT, Game.FIRE);
        assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 0}, GameData.listA);
        // Here listA drops to seven kinds while listB holds two of item 7.
        key(Game.LEFT, Game.FIRE, Game.FIRE, Game.RIGHT, Game.RIGHT, Game.FIRE);
        assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1, 1, 0, 1, 0}, GameData.listA);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 2, 1, 0}, GameData.listB);
    }

    @Test
    public void bagCursorStopsAtTheTabAndGridEdges() {
        newGame(Game.SOFT_RIGHT);
        BagScreen b = open(Game.SOFT_RIGHT, BagScreen.class);
        // UP on tab 0 stays on tab 0, and three DOWNs stop at tab 2.
        key(Game.UP);
        assertEquals(0, b.tab);
        key(Game.FIRE);
        assertEquals(0, b.mode);
        key(Game.DOWN, Game.DOWN, Game.DOWN);
        assertEquals(2, b.tab);
        key(Game.UP, Game.FIRE, Game.UP);
        assertEquals(1, b.mode);
        assertEquals(0, b.cursor);
        // UP from 7 gives 3, a step of four, so the second DOWN and the fourth RIGHT were stopped
        // at the grid's edges.
        key(Game.DOWN, Game.DOWN, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals(7, b.cursor);
        // FIRE at cursor 3 leaves detailOpen false, while FIRE at cursor 1 sets it.
        key(Game.UP, Game.FIRE);
        assertEquals(3, b.cursor);
        assertFalse(b.detailOpen);
        key(Game.LEFT, Game.LEFT, Game.FIRE);
        assertTrue(b.detailOpen);
        // LEFT from the grid's first column returns to the tab list (mode 0).
        key(Game.SOFT_RIGHT, Game.LEFT);
        assertEquals(1, b.mode);
        key(Game.LEFT);
        assertEquals(0, b.mode);
        key(Game.DOWN, Game.FIRE, Game.DOWN, Game.UP);
        assertEquals(0, b.cursor);
        key(Game.RIGHT, Game.DOWN, Game.DOWN, Game.UP);
        assertEquals(2, b.cursor);
        key(Game.DOWN, Game.LEFT);
        assertEquals(0, b.mode);
    }

    @Test
    public void mapPagesStopAtBothEndsAndKey56ShowsOnPagesZeroAndOne() {
        newGame(Game.SOFT_RIGHT);
        // values[0] and values[4] are set before opening, so the map starts on page 1 with both
        // markers, placed from positions rows 4 and 9.
        GameData.values[0] = 56;
        GameData.values[4] = 45;
        MenuCursor m = open('3', MenuCursor.class);
        assertEquals(1, m.index);
        assertTrue(m.showTo && m.showFrom);
        assertEquals(m.positions[4][0] * 1000 + m.positions[4][1], m.toX * 1000 + m.toY);
        assertEquals(m.positions[9][0] * 1000 + m.positions[9][1], m.fromX * 1000 + m.fromY);
        key(Game.UP);
        assertFalse(m.showTo || m.showFrom);
        // Pages stop at 3 going up and at 0 going down.
        key(Game.UP, Game.UP);
        assertEquals(3, m.index);
        key(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN);
        assertEquals(0, m.index);
        assertTrue(m.showTo && !m.showFrom);
        assertEquals(m.positions[3][0] * 1000 + m.positions[3][1], m.toX * 1000 + m.toY);
        key(Game.SOFT_RIGHT);
        // With switch 0 set and values[4] at 42, page 3 shows only the from marker.
        GameData.switches[0] = true;
        GameData.values[4] = 42;
        m = open('3', MenuCursor.class);
        assertEquals(0, m.index);
        key(Game.UP, Game.UP, Game.UP);
        assertTrue(m.showFrom && !m.showTo);
    }

    /** Light pixels in the box: the pause text. */
    private static int light(int x0, int y0, int x1, int y1) {
        // Counts pixels whose blue byte is above 0xc0; a count over 20 in the box means the pause
        // text is drawn.
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                n += (rgb(x, y) & 0xff) > 0xc0 ? 1 : 0;
        return n;
    }

    /** Answers each message, choice and popup with left soft (confirm, and yes) until done holds. */
    private static void answer(java.util.function.BooleanSupplier done) {
        // SOFT_LEFT is pressed only while a message or an ItemPopup is up; the loop ends only once
        // done holds, no message is shown and the game scene is current.
        Game.until(() -> {
            if (GameData.messageShown || Game.scene() instanceof ItemPopup)
                Game.press(Game.SOFT_LEFT);
            return done.getAsBoolean() && !GameData.messageShown && Game.scene() instanceof GameScene;
        });
    }
}
