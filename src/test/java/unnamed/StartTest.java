package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 1 and 2: the plain start ends at the protected splash; behind it, loading and the sound prompt. */
@RunWith(GameRunner.class)
public class StartTest {
    @Test
    public void plainStartWithoutSplashResourceEndsTheMidlet() {
        Game.startPlain();
        assertTrue(Game.destroyed());
        assertEquals(null, GameCanvas2.currentScene);
    }

    @Test
    public void behindTheCheckLoadingLeadsToTheSoundPrompt() {
        Game.start();
        assertTrue(Game.scene() instanceof LoadingScreen);
        Game.until(() -> Game.scene() instanceof SoundPromptScreen);
        Game.until(() -> (Byte) Game.get(Game.scene(), "state") == 2);
        assertTrue(!Game.destroyed());
    }
}
