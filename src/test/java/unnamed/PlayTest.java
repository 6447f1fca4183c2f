/*
 * Drives the game through its test runner to check walking and blocking, the two stamina pools and
 * the HUD, object scripts, a picture page, music and the revive rule on screens 23, 62 and 63. The
 * static helpers here (newGame, walk, key, shown, answer, close, until) are also imported by
 * ScriptTest, and every test here begins with newGame, so play starts on a faded-in screen 23. The
 * helpers move the game forward only through Game.press, Game.frames and Game.until. They read
 * state from public GameData fields, or from private fields by name through Game.get, so a renamed
 * field fails at run time rather than at compile time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 8, 9, 10, 20, 22 on the shipped screens 23, 30, 62 and 63, and the rules they rest on. */
@RunWith(GameRunner.class)
public class PlayTest {
    /** Answers the sound prompt with key, then a new game from the title (code 0 paid): screen 23 faded in. */
    static void newGame(int key) {
        // The key is pressed only once the prompt's state byte reads 2.
        Game.start();
        Game.until(() -> Game.scene() instanceof SoundPromptScreen && (Byte) Game.get(Game.scene(), "state") == 2);
        Game.press(key);
        // Once the title is ready, the first FIRE opens the menu and the frame lets it take the
        // press. pay(0) then grants code 0, and the second FIRE picks item 1, the new game, which
        // TitleTest shows is selected first.
        Game.until(() -> Game.scene() instanceof TitleScreen && (Boolean) Game.get(Game.scene(), "titleReady"));
        Game.press(Game.FIRE);
        Game.frames(1);
        Game.pay(0);
        Game.press(Game.FIRE);
        // Waiting for fadeDone as well as the screen id keeps callers from acting while screen 23
        // is still fading in.
        Game.until(() -> Game.scene() instanceof GameScene && GameData.loadedScreenId == 23 && (Boolean) Game.get(Game.scene(), "fadeDone"));
    }

    /**
     * SOFT_RIGHT at the prompt leaves sound off, as TitleTest checks.
     */
    static void newGame() {
        newGame(Game.SOFT_RIGHT);
    }

    /** Holds an arrow for a cell's worth of steps per cell (4 px a step, 16 px cells). */
    static void walk(int key, int cells) {
        // For example, walk(LEFT, 1) holds the key for 4 frames and takes posX from 88 to 72. The
        // extra frame after release lets the game see the key go up before the caller reads state.
        Game.keyDown(key);
        Game.frames(4 * cells);
        Game.keyUp(key);
        Game.frames(1);
    }

    /**
     * The two frames after the press give the game time to act on it before the caller checks
     * anything.
     */
    static void key(int key) {
        Game.press(key);
        Game.frames(2);
    }

    /**
     * Searches the active page's objects in order by id and returns null when none matches, so
     * callers that call methods on the result need the id to exist on the current page.
     */
    static Anchor object(int id) {
        for (Anchor a : GameScene.activePage.objects)
            if (a.id == id)
                return a;
        return null;
    }

    /** The text of the message or bubble up, as shown (codes applied), or null. */
    static String shown() {
        // Either a message or a sprite bubble being up counts. The text is copied out of the
        // dialog's private chars buffer.
        return GameData.messageShown || GameData.spriteTextShown ? new String((char[]) Game.get(GameData.dialog, "chars")) : null;
    }

    /** Picks answer n (from 0) of the choice up. */
    static void answer(int n) {
        // Waits until the dialog has started so the DOWN presses reach the choice. It then presses
        // DOWN n times and confirms.
        Game.until(() -> (Boolean) Game.get(GameData.dialog, "started"));
        for (int i = 0; i < n; i++)
            key(Game.DOWN);
        key(Game.FIRE);
    }

    /** Confirms until the message up closes (the first press shows the rest of the page). */
    static void close() {
        // Stops as soon as a different dialog object replaces this one or nothing is shown, so a
        // follow-up message is left for the caller.
        SpeechBubble d = GameData.dialog;
        while (GameData.dialog == d && shown() != null)
            key(Game.FIRE);
    }

    /** Closes messages until one starting with start is up. */
    static void until(String start) {
        // Caps the wait at 300 rounds. Each round either advances one frame while nothing is up or
        // closes the message that is up. If the cap runs out, the assert fails with the shown text
        // as its message.
        for (int i = 0; i < 300 && (shown() == null || !shown().startsWith(start)); i++)
            if (shown() == null)
                Game.frames(1);
            else
                close();
        assertTrue(shown(), shown() != null && shown().startsWith(start));
        // Waits for the matched message to start, so a following close, answer or key press acts
        // on it.
        Game.until(() -> (Boolean) Game.get(GameData.dialog, "started"));
    }

    static int rgb(int x, int y) {
        // Masks off alpha so colours compare as plain 0xRRGGBB values.
        return Game.screen().getRGB(x, y) & 0xffffff;
    }

    @Test
    public void walkingCostsStaminaStopsAtWallsAndObjectsAndTheCameraFollows() {
        newGame();
        Player2 p = GameData.player;
        assertEquals(88, p.posX);
        // Both pools are read before moving, so the difference of the two drops isolates the cost
        // of moving.
        int a16 = GameData.values[16], a17 = GameData.values[17];
        walk(Game.LEFT, 1);
        assertEquals(72, p.posX);
        assertEquals(4, p.cellX);
        // Switch 115 drains both pools every step; each of the 4 moves costs the active one more.
        assertEquals(4, (a17 - GameData.values[17]) - (a16 - GameData.values[16]));
        // Six more cells would take posX from 72 to -24, but it stops at 24, so something blocks
        // the way before the map edge. Direction 1 is what walking left leaves.
        walk(Game.LEFT, 6);
        assertEquals(24, p.posX);
        assertEquals(1, p.direction);
        // From 24, nine cells right would reach 168, yet posX ends at 120 in cell 7, so the player
        // is stopped there.
        walk(Game.RIGHT, 9);
        assertEquals(120, p.posX);
        assertEquals(7, p.cellX);
        // After two rows down and five cells right, posX is 200 and the camera keeps the player
        // 120 px from the left edge, giving offsetX = 200 - 120 = 80.
        walk(Game.DOWN, 2);
        walk(Game.RIGHT, 5);
        assertEquals(200 - 120, GameData.renderer.offsetX);
        walk(Game.RIGHT, 10);
        assertEquals(22, p.cellX);
        // At the right edge the camera clamps at 24 * 16 - 240 = 144 instead of following the
        // player further.
        assertEquals(24 * 16 - 240, GameData.renderer.offsetX);
        assertEquals(0, GameData.renderer.offsetY);
    }

    @Test
    public void hudShowsBothPoolsWarnsBelow6000AndAnEmptyPoolEndsTheGame() {
        newGame();
        // One frame so the HUD is drawn before sampling.
        Game.frames(1);
        // One sample lies near the top and one near the bottom; both are green while both pools
        // are high.
        assertEquals(0x33cc33, rgb(100, 11));
        assertEquals(0x33cc33, rgb(150, 307));
        // values[16] drops by one per frame: three frames take 3 off.
        int v = GameData.values[16];
        Game.frames(3);
        assertEquals(v - 3, GameData.values[16]);
        // Setting 5999 puts values[17] just under the 6000 warning line.
        GameData.values[17] = 5999;
        // The red warning text: a pixel whose red stands well above its green and blue, however
        // the machine's font draws and smooths the glyphs.
        boolean warned = false;
        // Scanning 21 frames rather than one lets the check pass whenever the red text is drawn
        // during that span.
        for (int f = 0; f < 21; f++, Game.frames(1))
            for (int x = 100; x < 190; x++)
                for (int y = 280; y < 300; y++) {
                    int c = rgb(x, y);
                    warned |= (c >> 16) - Math.max(c >> 8 & 0xff, c & 0xff) > 0x80;
                }
        assertTrue(warned);
        // The bottom sample turns grey once the pool is low.
        assertEquals(0x333333, rgb(150, 307));
        // With 2 left the pool soon runs out. Play moves to screen 63, and closing its message
        // returns to the title with track 6 playing.
        GameData.values[17] = 2;
        Game.until(() -> GameData.loadedScreenId == 63 && Game.scene() instanceof GameScene);
        until("体力耗尽了");
        close();
        Game.until(() -> Game.scene() instanceof TitleScreen);
        assertEquals(6, GameData.music.currentTrack);
    }

    @Test
    public void autorunTouchAndActionObjectsRunTheirScripts() {
        newGame();
        // The first visit's autorun ran once and its own condition now keeps it away.
        assertTrue(GameData.switches[3] && GameData.switches[27] && GameData.switches[114] && GameData.switches[115]);
        assertEquals(5, GameData.values[4]);
        // The autorun leaves object 1 inactive and object 5 active.
        assertFalse(object(1).isActive());
        assertTrue(object(5).isActive());
        // Three cells down lands on a touch object that shows its message. One more step down
        // shows nothing, and stepping back onto that cell shows the message again.
        walk(Game.DOWN, 3);
        until("咔哒");
        close();
        walk(Game.DOWN, 1);
        assertEquals(null, shown());
        walk(Game.UP, 1);
        until("咔哒");
        close();
        walk(Game.UP, 3);
        // Two cells right puts the player beside the old man, and FIRE runs his action script. His
        // direction becomes 1, the same value walking left gives the player.
        walk(Game.RIGHT, 2);
        key(Game.FIRE);
        until("年轻人");
        assertEquals("老人", SpeechBubble.title);
        assertEquals(1, object(2).direction);
    }

    @Test
    public void aPicturePageShowsItsPanelAndItsScriptChangesIt() {
        newGame();
        walk(Game.UP, 5);
        walk(Game.RIGHT, 7);
        key(Game.UP);
        key(Game.FIRE);
        // Confirming there swaps the active page for a MapScene. Its panel starts at frame 0, and
        // the page's script has set frame 3 by the time its message is up.
        Game.until(() -> GameScene.activePage instanceof MapScene);
        MapScene page = (MapScene) GameScene.activePage;
        assertEquals(0, page.panel.layer.frameIndex);
        until("画中的人影");
        assertEquals(3, page.panel.layer.frameIndex);
        close();
        // Closing the message returns to screen 23 with the player at cell (12, 1), facing
        // direction 2.
        Game.until(() -> GameScene.activePage instanceof Stage && GameData.loadedScreenId == 23);
        assertEquals(12, GameData.player.cellX);
        assertEquals(1, GameData.player.cellY);
        assertEquals(2, GameData.player.direction);
    }

    @Test
    public void musicFollowsTheTitleTheScreensTheSoundSettingAndCommand13() {
        // FIRE at the prompt turns sound on, so title track 0 plays with musicLoops at -1.
        newGame(Game.FIRE);
        SoundPlayer s = GameData.music;
        assertEquals(0, s.currentTrack);
        assertEquals(-1, GameData.musicLoops);
        assertTrue(GameData.musicPlaying);
        Player p = (Player) Game.get(s, "player");
        assertEquals(Player.STARTED, p.getState());
        // A change to soundOn is picked up on the next frame, which leaves the player stopped.
        GameData.soundOn = false;
        Game.frames(1);
        assertTrue(p.getState() != Player.STARTED);
        GameData.soundOn = true;
        // The path to the mage, whose answer 5 switches to track 3 for one loop.
        walk(Game.DOWN, 2);
        walk(Game.RIGHT, 3);
        walk(Game.DOWN, 3);
        key(Game.DOWN);
        key(Game.FIRE);
        answer(5);
        until("换一首曲子");
        assertEquals(3, s.currentTrack);
        assertEquals(1, GameData.musicLoops);
        // The listener is called directly with END_OF_MEDIA instead of waiting for the track to
        // end. That call alone clears musicPlaying, and the player is released by the time the
        // next message is up.
        s.playerUpdate((Player) Game.get(s, "player"), PlayerListener.END_OF_MEDIA, null);
        assertFalse(GameData.musicPlaying);
        until("音乐停了");
        assertEquals(null, Game.get(s, "player"));
        // Closing that message brings the screen music back: track 0 restarts within a frame.
        close();
        Game.frames(1);
        assertEquals(0, s.currentTrack);
        assertTrue(GameData.musicPlaying);
        assertEquals(Player.STARTED, ((Player) Game.get(s, "player")).getState());
    }

    @Test
    public void blockedCellsStopAtTheCellCentreAndCornersSlide() {
        newGame();
        Player2 p = GameData.player;
        // A blocked cell stops the player at the centre of the last free cell: 40 is 2 * 16 + 8.
        walk(Game.LEFT, 3);
        assertEquals(40, p.posX);
        // A single press moves only 4 px in its two frames, leaving the player off-centre at 44.
        key(Game.RIGHT);
        assertEquals(44, p.posX);
        // Walking up from 44 slides posX back to the column centre 40 while rising to cell row 3.
        walk(Game.UP, 3);
        assertEquals(40, p.posX);
        assertEquals(3, p.cellY);
        walk(Game.UP, 3);
        assertEquals(24, p.posY);
        walk(Game.RIGHT, 3);
        key(Game.LEFT);
        assertEquals(84, p.posX);
        // Walking down from 84 slides the player to the centre 88 in the same way.
        walk(Game.DOWN, 3);
        assertEquals(88, p.posX);
        walk(Game.RIGHT, 3);
        walk(Game.DOWN, 3);
        // Blocked below, posY stops at 88 = 5 * 16 + 8, one cell above 104.
        assertEquals(104 - 16, p.posY);
        assertEquals(8, p.cellX);
    }

    @Test
    public void lifeAtZeroRevivesWhenBoughtElseTheFirstEmptyPoolPicksTheScreen() {
        newGame();
        // listA[6] goes up by one when the purchased item revives the player, and both pools
        // refill above 19990 without leaving screen 23.
        int n = GameData.listA[6];
        Flags.setPurchasable((byte) 7, true);
        GameData.values[17] = 1;
        Game.frames(3);
        assertTrue(GameData.values[16] > 19990 && GameData.values[17] > 19990);
        assertEquals(n + 1, GameData.listA[6]);
        assertEquals(23, GameData.screenId);
        // Without the purchase and with both pools at 1, play moves to screen 62, whereas
        // values[17] alone running out in the HUD test led to 63.
        Flags.setPurchasable((byte) 7, false);
        GameData.values[16] = GameData.values[17] = 1;
        Game.until(() -> GameData.loadedScreenId == 62 && Game.scene() instanceof GameScene);
        until("体力耗尽了");
    }
}
