/*
 * Full-screen canvas that runs the game loop: a thread calls tick, which updates the static
 * currentScene and repaints it synchronously, then pads the frame to 50 ms. Scenes replace
 * themselves through setScene. Key events are folded into the KeyState bitmasks, and hideNotify
 * switches to a paused state that draws an overlay and resumes on any key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas implements Runnable
{
    private volatile Thread gameThread;
    public long frameTime;
    public static Scene currentScene;
    private boolean paused;
    public boolean suppressPause;
    
    /**
     * The sound player must exist before any scene runs, because scenes reach it through
     * GameData.music.
     */
    public GameCanvas2() {
        super();
        this.suppressPause = false;
        GameData.music = new SoundPlayer();
        this.setFullScreenMode(true);
        setScene(new LoadingScreen(new SoundPromptScreen()));
        GameData.loadSaveSlots();
    }
    
    public final void startLoop() {
        (this.gameThread = new Thread(this)).start();
    }
    
    public final void run() {
        final Thread currentThread = Thread.currentThread();
        // Each startLoop replaces gameThread, so an older loop ends after its current frame and
        // only the newest one keeps running.
        while (currentThread == this.gameThread) {
            try {
                this.frameTime = GameCanvas.timeNow();
                this.tick();
                // frameTime holds the start time before tick and the elapsed time after it; a 20
                // ms tick then waits 30 ms, while a 60 ms tick only yields.
                this.frameTime = GameCanvas.timeNow() - this.frameTime;
                // Keep a frame at least 50 ms long.
                if (this.frameTime < 50L) {
                    synchronized (this) {
                        this.wait(50L - this.frameTime);
                        continue;
                    }
                }
                Thread.yield();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    private void tick() {
        if (this.paused) {
            this.checkResume();
        }
        else {
            currentScene.update();
            this.repaint();
            // serviceRepaints waits for paint to finish, so the measured frame time includes
            // drawing and update never overlaps paint.
            this.serviceRepaints();
        }
    }
    
    public final void paint(final Graphics graphics) {
        if (this.paused) {
            drawPauseOverlay(graphics);
        }
        else {
            currentScene.render(graphics);
        }
    }
    
    public static void setScene(final Scene currentScene) {
        GameCanvas2.currentScene = currentScene;
    }
    
    public final void keyPressed(final int keyCode) {
        final int mask = KeyState.keyToMask(keyCode);
        // Both the key code's mask and its game action's mask are set, so either can be tested;
        // pressed then copies all held bits.
        KeyState.held |= mask;
        final int gameAction;
        if ((gameAction = this.getGameAction(keyCode)) != 0) {
            KeyState.held |= KeyState.keyToMask(gameAction);
        }
        KeyState.pressed = KeyState.held;
    }
    
    public final void keyReleased(final int keyCode) {
        final int mask = KeyState.keyToMask(keyCode);
        // XOR with -1 inverts the mask, clearing only these bits; pressed is not changed here.
        KeyState.held &= (mask ^ -1);
        final int gameAction;
        if ((gameAction = this.getGameAction(keyCode)) != 0) {
            KeyState.held &= (KeyState.keyToMask(gameAction) ^ -1);
        }
    }
    
    public static Scene getScene() {
        return currentScene;
    }
    
    private void checkResume() {
        if (KeyState.anyInput()) {
            this.paused = false;
            KeyState.clearInput();
        }
    }
    
    private static void drawPauseOverlay(final Graphics graphics) {
        graphics.setFont(Fonts.font);
        final int[] shade = ImageUtil.createFilledArray(240, 16, -1728053248);
        // Twenty strips of 16 rows cover the whole 240 by 320 screen.
        for (int i = 0; i < 20; ++i) {
            graphics.drawRGB(shade, 0, 240, 0, 16 * i, 240, 16, true);
        }
        graphics.setColor(16777215);
        // The two lines sit just above and just below y=160.
        graphics.drawString("游戏中断", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("按任意键恢复游戏", 120, 160, Graphics.TOP | Graphics.HCENTER);
    }
    
    public final void hideNotify() {
        if (!this.suppressPause) {
            GameData.music.stopPlayback();
            KeyState.clearInput();
            // While paused, tick only waits for input and paint only draws the overlay, so the
            // scene is neither updated nor drawn.
            this.paused = true;
        }
    }
    
    public final void showNotify() {
    }
}
