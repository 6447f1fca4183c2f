/*
 * Checks the title flow after the sound prompt: the start screen's script, the title's fade-in and
 * blinking, its menu of items 1 to 6 with wrapping and the sound toggle, new game, the help and
 * about panels, and exit. title boots and answers the prompt, and menu waits for titleReady and
 * opens the menu with FIRE. select presses DOWN until the wanted item is selected. Private screen
 * fields are read by name through Game.get.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 3-7: the start screen's title, its menu, new game, help and about, exit. */
@RunWith(GameRunner.class)
public class TitleTest {
    /** Boots, answers the sound prompt with key and waits for the title (not yet faded in). */
    private static TitleScreen title(int key) {
        // The same boot as PlayTest.newGame, but it returns as soon as the TitleScreen is current,
        // before titleReady.
        Game.start();
        Game.until(() -> Game.scene() instanceof SoundPromptScreen && (Byte) Game.get(Game.scene(), "state") == 2);
        Game.press(key);
        Game.until(() -> Game.scene() instanceof TitleScreen);
        return (TitleScreen) Game.scene();
    }

    /** The title, faded in, with its menu open. */
    private static TitleScreen menu() {
        TitleScreen t = title(Game.FIRE);
        Game.until(() -> (Boolean) Game.get(t, "titleReady"));
        // FIRE once the title is ready opens the menu, and the frame lets it take effect.
        Game.press(Game.FIRE);
        Game.frames(1);
        return t;
    }

    private static void select(TitleScreen t, int item) {
        // item must be one of the menu's 1 to 6, since DOWN only moves within that range.
        while (t.selected != item) {
            Game.press(Game.DOWN);
            Game.frames(1);
        }
    }

    @Test
    public void startScreenScriptShowsTheTitle() {
        // SOFT_RIGHT at the prompt leaves sound off. The start screen from startInfo is loaded,
        // with a Stage as the active page behind the title.
        title(Game.SOFT_RIGHT);
        assertFalse(GameData.soundOn);
        assertEquals(GameData2.startInfo.screen, GameData.screenId);
        assertTrue(GameScene.activePage instanceof Stage);
    }

    @Test
    public void titleFadesInBlinksAndRunsTheMenu() {
        TitleScreen t = title(Game.FIRE);
        // FIRE before titleReady is ignored, so started stays false.
        Game.press(Game.FIRE);
        Game.frames(1);
        assertFalse((Boolean) Game.get(t, "started"));
        Game.until(() -> (Boolean) Game.get(t, "titleReady"));
        // blinkCounter advances by one per frame once the title is ready.
        int blink = (Integer) Game.get(t, "blinkCounter");
        Game.frames(3);
        assertEquals(blink + 3, Game.get(t, "blinkCounter"));
        assertFalse((Boolean) Game.get(t, "started"));
        // The '7' key also opens the menu, with item 1 selected.
        Game.press('7');
        Game.frames(1);
        assertTrue((Boolean) Game.get(t, "started"));
        assertEquals(1, t.selected);
        // On item 3 the cursor frame is 3 with sound on. LEFT turns sound off and sets bit 3,
        // giving 3 | 8 = 11, which also becomes the layer's frameIndex.
        select(t, 3);
        assertTrue(GameData.soundOn);
        assertEquals(3, t.cursorSprite.frame);
        Game.press(Game.LEFT);
        Game.frames(1);
        assertFalse(GameData.soundOn);
        assertEquals(3 | 1 << 3, t.cursorSprite.frame);
        assertEquals(t.cursorSprite.frame, t.cursorSprite.layer.frameIndex);
    }

    @Test
    public void newGameNeedsCodeZeroThenOpensScreen23() {
        // FIRE on new game without code 0 paid leaves the title up. After pay(0) it loads screen
        // 23 with both pools at 20000, and 12 frames later the player stands at (5, 6).
        TitleScreen t = menu();
        Game.press(Game.FIRE);
        Game.frames(2);
        assertTrue(Game.scene() == t);
        Game.pay(0);
        Game.press(Game.FIRE);
        Game.until(() -> GameData.loadedScreenId == 23 && Game.scene() instanceof GameScene);
        assertEquals(23, GameData.screenId);
        assertTrue(GameScene.activePage instanceof Stage);
        assertEquals(20000, GameData.values[16]);
        assertEquals(20000, GameData.values[17]);
        Game.frames(12);
        assertEquals(5, GameData.player.cellX);
        assertEquals(6, GameData.player.cellY);
    }

    @Test
    public void helpAndAboutShowTheirTextOverTheTitle() {
        // Items 4 and 5 open a PausePanel over the title. Its lines, joined with line breaks
        // removed, equal /help.txt or /about.txt.
        TitleScreen t = menu();
        String[] files = {"/help.txt", "/about.txt"};
        for (int item = 4; item <= 5; item++) {
            select(t, item);
            Game.press(Game.FIRE);
            Game.frames(1);
            assertTrue(Game.scene() instanceof PausePanel);
            assertTrue(Game.get(Game.scene(), "parent") == t);
            TextPanel p = (TextPanel) Game.get(Game.scene(), "panel");
            String[] lines = (String[]) Game.get(p, "lines");
            assertEquals(text(files[item - 4]), String.join("", lines).replace("\n", ""));
            if (item == 4) {
                // On help, DOWN scrolls top to 1 and UP back to 0. SOFT_RIGHT then closes the
                // panel back to the title.
                Game.press(Game.DOWN);
                Game.frames(1);
                assertEquals(1, Game.get(p, "top"));
                Game.press(Game.UP);
                Game.frames(1);
                assertEquals(0, Game.get(p, "top"));
            }
            Game.press(Game.SOFT_RIGHT);
            Game.frames(1);
            assertTrue(Game.scene() == t);
        }
    }

    @Test
    public void exitEndsTheMidlet() {
        // Item 6 is exit.
        TitleScreen t = menu();
        select(t, 6);
        Game.press(Game.FIRE);
        Game.until(Game::destroyed);
    }

    @Test
    public void menuWrapsAtBothEndsAndSoundTogglesOnlyOnItem3() {
        TitleScreen t = menu();
        // UP from item 1 wraps to 6, and DOWN from 6 wraps to 1. RIGHT away from item 3 leaves
        // sound alone, while on item 3 each RIGHT toggles it.
        Game.press(Game.UP);
        Game.frames(1);
        assertEquals(6, t.selected);
        Game.press(Game.DOWN);
        Game.frames(1);
        assertEquals(1, t.selected);
        Game.press(Game.RIGHT);
        Game.frames(1);
        assertTrue(GameData.soundOn);
        select(t, 3);
        Game.press(Game.RIGHT);
        Game.frames(1);
        assertFalse(GameData.soundOn);
        Game.press(Game.RIGHT);
        Game.frames(1);
        assertTrue(GameData.soundOn);
    }

    @Test
    public void textPanelWrapsToItsWidthAndStopsAtBothEnds() {
        // Every wrapped line fits in 200 px, and UP at the top keeps top at 0. After one DOWN per
        // line, top stops at lines.length minus the lines that fit in 200 px; for example, 20
        // lines of height 20 stop at 10.
        select(menu(), 4);
        Game.press(Game.FIRE);
        Game.frames(1);
        TextPanel p = (TextPanel) Game.get(Game.scene(), "panel");
        String[] lines = (String[]) Game.get(p, "lines");
        for (String line : lines)
            assertTrue(line, Fonts.defaultFont.stringWidth(line) <= 200);
        Game.press(Game.UP);
        Game.frames(1);
        assertEquals(0, Game.get(p, "top"));
        for (int i = 0; i < lines.length; i++) {
            Game.press(Game.DOWN);
            Game.frames(1);
        }
        assertEquals(lines.length - 200 / Fonts.defaultFont.getHeight(), Game.get(p, "top"));
    }

    private static String text(String path) {
        // Reads the whole resource in one token using the start-of-input delimiter, then drops CR
        // and LF so it compares with the joined panel lines.
        return new java.util.Scanner(TitleTest.class.getResourceAsStream(path), "UTF-8").useDelimiter("\\A").next()
                .replace("\r", "").replace("\n", "");
    }
}
