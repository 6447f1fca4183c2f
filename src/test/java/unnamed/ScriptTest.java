/*
 * Plays screens 23 and 24 to check the script interpreter: messages with titles, choices and
 * bubbles, branches and loops, items and the bag, object and camera commands, picture sequences,
 * level changes and routes. Movement and dialog handling come from PlayTest's static helpers, and
 * toMage with mage gives a shared path into the mage's menu of scripted demos. Several tests
 * instead replace an object's commands with hand-built ObjectPair arrays made by op. They restart
 * the object's interpreter with setScript and, after a few frames, read the results from
 * GameData.values and switches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.PlayTest.answer;
import static unnamed.PlayTest.close;
import static unnamed.PlayTest.key;
import static unnamed.PlayTest.newGame;
import static unnamed.PlayTest.object;
import static unnamed.PlayTest.rgb;
import static unnamed.PlayTest.shown;
import static unnamed.PlayTest.until;
import static unnamed.PlayTest.walk;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 11-14 through the scripts of screen 23 (the old man, the door, the mage) and screen 24. */
@RunWith(GameRunner.class)
public class ScriptTest {
    /** From the start cell to the cell above the mage, facing him. */
    private static void toMage() {
        // Starts from the new-game cell (5, 6) that TitleTest checks.
        walk(Game.DOWN, 2);
        walk(Game.RIGHT, 3);
        walk(Game.DOWN, 3);
        key(Game.DOWN);
    }

    /** Confirm facing the mage and pick his answer n. */
    private static void mage(int n) {
        // FIRE opens the mage's choice; answer then waits for it to start before picking.
        key(Game.FIRE);
        answer(n);
    }

    /**
     * Builds one command: code selects it, and items carries its arguments as boxed values in the
     * order given.
     */
    private static ObjectPair op(int code, Object... items) {
        ObjectPair p = new ObjectPair();
        p.code = code;
        p.items = items;
        return p;
    }

    @Test
    public void messagesShowTitlesChoicesYesNoBubblesAndCloseByThemselves() {
        newGame();
        walk(Game.RIGHT, 2);
        key(Game.FIRE);
        until("年轻人");
        assertEquals("老人", SpeechBubble.title);
        // The old man's message carries a title and a portrait 44 px wide.
        assertEquals(44, SpeechBubble.portrait.getWidth());
        close();
        // After the first message closes, a choice follows.
        Game.until(() -> (Boolean) Game.get(GameData.dialog, "started"));
        assertTrue(GameData.choiceShown);
        // Two DOWN presses leave selected at index 1.
        key(Game.DOWN);
        key(Game.DOWN);
        assertEquals(1, GameData.dialog.selected);
        key(Game.FIRE);
        until("路上小心");
        close();
        until("要我的钥匙吗");
        // A yes/no message labels its right soft key, and SOFT_RIGHT takes that answer. listA[0],
        // which taking the key raises in the next test, stays 0.
        assertEquals("不要", GameData.dialog.rightLabel);
        key(Game.SOFT_RIGHT);
        until("那就算了");
        close();
        assertEquals(0, GameData.listA[0]);
        // The route to the mage from two cells right of the start.
        walk(Game.DOWN, 2);
        walk(Game.RIGHT, 1);
        walk(Game.DOWN, 3);
        key(Game.DOWN);
        // Answer 1 shows coded text. The check runs on the text after codes are applied, with the
        // stamina number matched as digits; the first colour change is 0xff6600, the first speed
        // change 4, and the box sits at y 8.
        mage(1);
        until("红字");
        assertTrue(shown().matches("红字，慢慢地说：阿杰和小雪，体力\\d+，火纹。"));
        assertEquals(0xff6600, ((int[][]) Game.get(GameData.dialog, "colorChanges"))[0][1]);
        assertEquals(4, ((int[][]) Game.get(GameData.dialog, "speedChanges"))[0][1]);
        assertEquals(8, Game.get(GameData.dialog, "bubbleY"));
        close();
        // Closing that message leaves the default alignment at 2.
        assertEquals(2, SpeechBubble.defaultAlignment);
        // A bubble over the mage. After a frame its top lies above its tail, and the tail lies
        // above the mage's on-screen y, which is posY minus the camera's offsetY.
        until("看我头顶");
        assertTrue(GameData.spriteTextShown);
        Game.frames(1);
        int top = (Integer) Game.get(GameData.dialog, "bubbleY"), tail = (Integer) Game.get(GameData.dialog, "tailY");
        assertTrue(top < tail && tail < object(6).posY - GameData.renderer.offsetY);
        close();
        // This message closes with no input, so waiting for shown() to return null is enough.
        until("这句话会自己消失");
        Game.until(() -> shown() == null);
    }

    @Test
    public void branchesLoopsBlocksItemsAndTheKeyFromTheBag() {
        newGame();
        walk(Game.RIGHT, 2);
        key(Game.FIRE);
        until("年轻人");
        close();
        // Answer 0 leads to the key offer, and SOFT_LEFT accepts it.
        answer(0);
        until("要我的钥匙吗");
        key(Game.SOFT_LEFT);
        // The gift shows as an ItemPopup scene, raises listA[0] to 1 and sets switch 20. FIRE
        // dismisses it back to the GameScene.
        Game.until(() -> Game.scene() instanceof ItemPopup);
        assertEquals("获得了小钥匙", Game.get(Game.scene(), "text"));
        assertEquals(1, GameData.listA[0]);
        assertTrue(GameData.switches[20]);
        key(Game.FIRE);
        assertTrue(Game.scene() instanceof GameScene);
        // The door: its script branches on switch 60 and values[60], which the bag sets.
        walk(Game.DOWN, 2);
        walk(Game.RIGHT, 2);
        walk(Game.DOWN, 12);
        walk(Game.RIGHT, 10);
        key(Game.DOWN);
        key(Game.FIRE);
        until("铁门锁着");
        close();
        // SOFT_RIGHT opens the bag, where DOWN and three FIREs pick and use the key.
        key(Game.SOFT_RIGHT);
        Game.until(() -> Game.scene() instanceof BagScreen);
        key(Game.DOWN);
        key(Game.FIRE);
        key(Game.FIRE);
        key(Game.FIRE);
        until("门开了");
        // The door script clears map tile [21][19] to 0, spends the key and clears switch 60
        // again. The door object then goes inactive, and the player can walk two cells down to row
        // 22.
        assertEquals(0, ((Stage) GameScene.activePage).mapTiles[21][19]);
        assertEquals(0, GameData.listA[0]);
        assertFalse(GameData.switches[60]);
        close();
        assertFalse(object(3).isActive());
        walk(Game.DOWN, 2);
        assertEquals(22, GameData.player.cellY);
        // The mage: a common block, a loop left by command 7, a counted loop ended by end (9).
        walk(Game.UP, 2);
        walk(Game.LEFT, 10);
        walk(Game.UP, 9);
        walk(Game.LEFT, 1);
        key(Game.DOWN);
        // Answer 2 runs the common block, leaves the first loop, then laps three times. values[14]
        // ends at 3, and the mage's interpreter is empty a frame after the last close.
        mage(2);
        until("这里什么也没有");
        until("跳出循环");
        for (int lap = 1; lap <= 3; lap++)
            until("第" + lap + "圈");
        close();
        Game.frames(1);
        assertEquals(3, GameData.values[14]);
        assertFalse(object(6).interpreter.hasCommands());
    }

    @Test
    public void objectsAndCameraFromScriptsThenStairsToTheDarkCellar() {
        newGame();
        toMage();
        Stage st = (Stage) GameScene.activePage;
        Anchor mage = object(6), guard = object(5);
        // Answer 0 starts a fill (white at the screen centre), then a sway, then a camera move
        // that settles at offset (144, 160).
        mage(0);
        assertTrue(st.fillActive);
        assertEquals(0xffffff, rgb(120, 160));
        Game.until(() -> st.swayActive);
        Game.until(() -> GameData.cameraMoving);
        Game.until(() -> !GameData.cameraMoving);
        assertEquals(144, GameData.renderer.offsetX);
        assertEquals(160, GameData.renderer.offsetY);
        // By the time the mage starts moving, the camera is back at offsetX 16.
        Game.until(() -> mage.active);
        assertEquals(16, GameData.renderer.offsetX);
        // The mage steps to 120 and back to 136 before going idle.
        Game.until(() -> mage.posX == 120);
        Game.until(() -> !mage.active);
        assertEquals(136, mage.posX);
        // While the guard is hidden it is absent from itemList, checked a frame later; it then
        // shows again.
        Game.until(() -> !guard.visible);
        Game.frames(1);
        for (int i = 0; i < GameData.itemList.size; i++)
            assertNotEquals(guard, GameData.itemList.get(i));
        Game.until(() -> guard.visible);
        Game.until(() -> mage.sprite.layer.frameIndex == 4);
        until("表演结束");
        close();
        // After the show the guard keeps moving, so its posX changes within two frames.
        int x = guard.posX;
        Game.frames(2);
        assertNotEquals(x, guard.posX);
        // Three cells right and sixteen down reach the stairs. Screen 24 loads with the player at
        // (2, 1), facing 3, and switch 4 set.
        walk(Game.RIGHT, 3);
        walk(Game.DOWN, 16);
        Game.until(() -> Game.scene() instanceof GameScene && GameData.loadedScreenId == 24 && (Boolean) Game.get(Game.scene(), "fadeDone"));
        assertEquals(2, GameData.player.cellX);
        assertEquals(1, GameData.player.cellY);
        assertEquals(3, GameData.player.direction);
        assertTrue(GameData.switches[4]);
        // listA[5] is recorded so the pickup below can be checked as exactly one more.
        int red = GameData.listA[5];
        walk(Game.DOWN, 2);
        // Near the player the cellar shows a lit colour while farther points are black. After
        // pay(5) the point (150, 100) is lit too, while points farther out stay black.
        assertEquals(0x6b5a45, rgb(56, 70));
        assertEquals(0, rgb(150, 100));
        Game.pay(5);
        Game.frames(1);
        assertEquals(0x8a8a96, rgb(150, 100));
        assertEquals(0, rgb(200, 100));
        assertEquals(0, rgb(100, 200));
        // One step right triggers the pickup: an ItemPopup appears and listA[5] rises by one.
        // After FIRE, object 1 is inactive.
        walk(Game.RIGHT, 1);
        Game.until(() -> Game.scene() instanceof ItemPopup);
        assertEquals(red + 1, GameData.listA[5]);
        key(Game.FIRE);
        assertFalse(object(1).isActive());
        // Up two and left two leave by the stairs for screen 23 at (11, 26), facing 2, with switch
        // 4 cleared.
        walk(Game.UP, 2);
        walk(Game.LEFT, 2);
        Game.until(() -> GameData.loadedScreenId == 23 && GameScene.activePage instanceof Stage);
        assertFalse(GameData.switches[4]);
        assertEquals(11, GameData.player.cellX);
        assertEquals(26, GameData.player.cellY);
        assertEquals(2, GameData.player.direction);
    }

    @Test
    public void theFourPictureSequencesAndTheGuideReturnOnConfirmOnceReady() {
        newGame();
        toMage();
        // Answer 3 plays picture sequences of kinds 0 to 3 and then a TransitionScreen. Each one
        // opens over the GameScene, which stays its parent.
        mage(3);
        for (int k = 0; k <= 4; k++) {
            Game.until(() -> !(Game.scene() instanceof GameScene));
            Scene o = Game.scene();
            assertTrue(k < 4 ? (Integer) Game.get(o, "kind") == k : o instanceof TransitionScreen);
            // The first FIRE does not skip: phase, or step for the transition, is still 0. After
            // that, presses are sent only while ready is true, until the scene closes.
            key(Game.FIRE);
            assertEquals(0, Game.get(o, k < 4 ? "phase" : "step"));
            while (Game.scene() == o) {
                Game.until(() -> (Boolean) Game.get(o, "ready"));
                key(Game.FIRE);
            }
            assertTrue(Game.get(o, "parent") instanceof GameScene);
        }
        // Two frames after the last one the game scene is current again and the mage script has
        // finished.
        Game.frames(2);
        assertTrue(Game.scene() instanceof GameScene);
        assertFalse(object(6).interpreter.hasCommands());
    }

    @Test
    public void choiceAndBranchBlocksRunTheirAbsoluteRangesAndTheScriptGoesOnAfter() {
        newGame();
        Anchor a = object(2);
        a.commands = new ObjectPair[]{
                op(17, 40, 0, 0, 1),
                op(2, 2, "甲", 2, 4, "乙", 5, 8),
                op(17, 41, 0, 0, 10),
                op(5, 1, false, 4, 4, 4, 4, 40, 1, (byte) 0),
                op(17, 42, 0, 0, 1),
                op(5, 0, true, 6, 6, 7, 8, 40, true, (byte) 0),
                op(17, 43, 0, 0, 1),
                op(17, 43, 0, 0, 2),
                op(100),
                op(17, 44, 1, 0, 1)};
        int[] v = GameData.values;
        a.interpreter.setScript(a);
        Game.frames(1);
        // Answer 1 takes the second label's range. values[44] rises by one on each run (1, then
        // 2), which shows the command after the blocks runs every time.
        answer(1);
        Game.frames(1);
        assertEquals("0 0 2 1", v[41] + " " + v[42] + " " + v[43] + " " + v[44]);
        a.interpreter.setScript(a);
        Game.frames(1);
        // Answer 0 takes the first range, which writes values[41] as 10 and values[42] as 1.
        // values[43] keeps the 2 from the first run.
        answer(0);
        Game.frames(1);
        assertEquals("10 1 2 2", v[41] + " " + v[42] + " " + v[43] + " " + v[44]);
        // A loop left by command 7, then a branch block in the same nested interpreter.
        a.commands = new ObjectPair[]{
                op(6, 1, 3),
                op(17, 45, 1, 0, 1),
                op(7),
                op(100),
                op(5, 0, false, 5, 5, 5, 5, 40, false, (byte) 0),
                op(17, 46, 1, 0, 1),
                op(17, 47, 0, 0, 1)};
        // Three frames are enough for the loop to be left by command 7 and the branch after it to
        // run. values[45], [46] and [47] each end at 1, and the interpreter then holds no
        // commands.
        a.interpreter.setScript(a);
        Game.frames(3);
        assertEquals("1 1 1", v[45] + " " + v[46] + " " + v[47]);
        assertFalse(a.interpreter.hasCommands());
    }

    @Test
    public void levelChangesStayWithinOneAndTheMaximumAndReloadTheStats() {
        newGame();
        // Member 1 joins the party so the commands can reach it too.
        GameData.inParty[1] = true;
        Anchor a = object(2);
        a.commands = new ObjectPair[]{
                op(25, 0, true, true, 3),
                op(25, 0, false, true, 9),
                op(25, -1, true, true, 4),
                op(25, -1, false, true, 30),
                op(100)};
        a.interpreter.setScript(a);
        Game.frames(2);
        LevelState m = GameData.members[0], n = GameData.members[1];
        // After all four changes both members stand at level 1 with stats[0] reloaded to 100, and
        // member 1's bonus is 0.
        assertEquals("1 100 1 100 0", m.level + " " + m.stats[0] + " " + n.level + " " + n.stats[0] + " " + n.bonus);
    }

    @Test
    public void anAttachedRouteWaitsForAFreeCellAndItsEndReleasesTheScript() {
        newGame();
        // The player ends in cell 7, the column the mage's route moves it into from 136.
        walk(Game.DOWN, 2);
        walk(Game.RIGHT, 2);
        walk(Game.DOWN, 4);
        Anchor mage = object(6);
        // The script does not reach the command that sets switch 41 until the attached route has
        // ended.
        mage.commands = new ObjectPair[]{op(36, -1, false, false, 1, 2), op(1), op(3), op(37), op(16, 41, true), op(100)};
        mage.interpreter.setScript(mage);
        // After five frames the mage is active but still at 136, because the player occupies the
        // cell it moves into.
        Game.frames(5);
        assertTrue(mage.active);
        assertEquals(136, mage.posX);
        // Stepping up frees the cell. The mage moves to 120 and back to 136, and switch 41 is set
        // one frame after it goes idle.
        walk(Game.UP, 1);
        Game.until(() -> mage.posX == 120);
        assertFalse(GameData.switches[41]);
        Game.until(() -> !mage.active);
        assertEquals(136, mage.posX);
        Game.frames(1);
        assertTrue(GameData.switches[41]);
    }
}
