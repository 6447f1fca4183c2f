/*
 * Startup sequence with three states: one white frame, then each splash entry in turn, then a
 * prompt asking whether to enable sound. The splash state blocks inside update: for each entry it
 * forces a repaint and sleeps for the entry's duration, so render draws that image and colour
 * while update waits. The answer to the prompt sets GameData.soundOn and then moves to a
 * LoadingScreen.
 */
package unnamed;

import cn.com.garrevel.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundPromptScreen implements Scene {

    private int color;
    private Image image;
    private byte state;
    /**
     * Each entry holds an image path, a display time in milliseconds and a background colour as a
     * hex string.
     */
    private static final String[][] splashEntries = new String[][]{
        {"/ui/290.png", "2000", "99cc00"},
        {"/ui/292.png", "2000", "ffa800"}
    };
    private static final int splashCount = splashEntries.length;
    private int frameCounter = 0;

    public final void update() {
        switch (this.state) {
            case 0:
                this.state = 1;
                return;

            case 1:
                for (int i = 0; i < splashCount; i++) {
                    image = ImageUtil.loadImage(splashEntries[i][0]);
                    // The hex text is parsed in base 16 into an RGB int for setColor.
                    color = Integer.parseInt(splashEntries[i][2], 16);
                    // serviceRepaints waits until the paint is done, so the screen shows this
                    // entry before the sleep starts.
                    GameMIDlet.canvas.repaint();
                    GameMIDlet.canvas.serviceRepaints();
                    try {
                        Thread.sleep(Long.parseLong(splashEntries[i][1]));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                this.state = 2;
                return;

            case 2:
                // render also increments frameCounter in state 2, so the wait before keys are
                // accepted, and before the soft keys appear, counts both calls.
                if (++this.frameCounter < 15) {
                    return;
                }
                // Either key starts the same scene; the two differ only in soundOn.
                if (KeyState.consume(49184)) {
                    GameData.soundOn = true;
                    GameCanvas2.setScene(new LoadingScreen(new GameScene(true, false)));
                    return;
                } else if (KeyState.consume(65536)) {
                    GameData.soundOn = false;
                    GameCanvas2.setScene(new LoadingScreen(new GameScene(true, false)));
                    return;
                }
        }
    }

    public final void render(Graphics g) {
        switch (this.state) {
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, 240, 320);
                break;

            case 1:
                g.setColor(color);
                g.fillRect(0, 0, 240, 320);
                if (image != null) {
                    g.drawImage(image, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;

            case 2:
                g.setFont(Fonts.font);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("是否开启声音？", 120, 160, Graphics.TOP | Graphics.HCENTER);
                if (++this.frameCounter < 15) {
                    return;
                }
                ImageUtil.drawSoftKeys(g, "开启", "静音"); // soft keys
                break;
        }

    }

    public final void enter() {
    }
}
