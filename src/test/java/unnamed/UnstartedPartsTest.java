/*
 * Checks two behaviours. First, a LineReader reads an int and a line from one byte stream, then
 * throws EOFException once the stream is used up. Second, a SpriteObject created while the player
 * has no sprite still gets its sprite on its first syncWithPlayer call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static unnamed.PlayTest.newGame;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Parts of the game that no job starts yet: the token reader and the sprite that mirrors the player. */
@RunWith(GameRunner.class)
public class UnstartedPartsTest {
    @Test
    public void theReaderEndsAtSeparatorsThatCloseTheStream() throws Exception {
        Constructor<LineReader> c = LineReader.class.getDeclaredConstructor(InputStream.class);
        // getDeclaredConstructor returns the constructor even when it is not public, so access is
        // opened before calling newInstance.
        c.setAccessible(true);
        // The tab ends the number and the carriage return ends "ab", so nothing remains after the
        // two reads.
        LineReader r = c.newInstance(new ByteArrayInputStream("12\tab\r".getBytes("UTF-8")));
        assertEquals(12, r.readInt());
        assertEquals("ab", r.readLine());
        try {
            // fail runs only if readLine returns; the test passes only when this read throws
            // EOFException.
            fail("read past the end: " + r.readLine());
        } catch (EOFException expected) {
        }
    }

    @Test
    public void aSpriteMadeWhileThePlayerHadNoneIsBuiltOnTheFirstSync() {
        newGame();
        Sprite own = GameData.player.sprite;
        // The player's sprite is null only while the object is constructed, then restored, so
        // syncWithPlayer sees a real sprite.
        GameData.player.sprite = null;
        SpriteObject o = new SpriteObject(0, 0);
        GameData.player.sprite = own;
        GameData.members[0].spriteIndex = 0;
        o.syncWithPlayer();
        assertNotNull(o.sprite);
    }
}
