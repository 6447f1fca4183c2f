/*
 * Runs the title menu: a fade-in from black, then a blinking prompt until any input, then a cursor
 * sprite over six entries. render advances the fade and blink counters as well as drawing, so
 * their timing is per frame drawn. update ignores input until the fade sets titleReady. update
 * also starts or stops music each tick according to GameData.soundOn. Choosing an entry replaces
 * the scene through GameCanvas2.setScene or quits through GameMIDlet.quitApp. enter must run
 * before render or update, because it loads the images and sprites they use.
 */
package unnamed;

import cn.com.garrevel.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen implements Scene {
    public Image background;
    public Image logo;
    public Sprite menuSprite;
    public Sprite cursorSprite;
    public byte selected;
    public byte soundOff;
    /**
     * During the fade it counts steps 0 to 9; it is then reset and counts renders for the prompt
     * blink.
     */
    private int blinkCounter;
    private boolean titleReady;
    private boolean started;

    public void render(Graphics g) {
        int[] pixels;
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.menuSprite.draw(g);
        if (this.started) {
            this.cursorSprite.draw(g);
        } else if (this.titleReady) {
            // The prompt is drawn on 10 of every 20 renders.
            int i = this.blinkCounter;
            this.blinkCounter = i + 1;
            if (i % 20 < 10) {
                ImageUtil.drawOutlinedString(g, "\u6309\u4efb\u610f\u952e\u5f00\u59cb", 120, 280, Graphics.TOP | Graphics.HCENTER, 16777215, 13369344);
            }
        }
        g.drawImage(this.logo, 120, 65, Graphics.HCENTER | Graphics.VCENTER);
        if (!this.titleReady) {
            int i;
            // Counter values 0 to 2 paint solid black. After that, a black overlay covers the
            // screen as 20 strips of 16 rows, with alpha 0xFF minus (counter - 2) * 32. Counter 3
            // gives alpha 0xDF and counter 9 gives 0x1F.
            if (this.blinkCounter <= 2) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
            } else {
                int alphaDrop = ((this.blinkCounter - 2) * 32) << 24;
                pixels = ImageUtil.createFilledArray(240, 16, 0xFF000000 - alphaDrop);
                for (i = 0; i < 20; i++) {
                    g.drawRGB(pixels, 0, 240, 0, 16 * i, 240, 16, true);
                }
            }
            // Ten renders complete the fade, after which the counter is reused for the blink.
            this.blinkCounter++;
            if (this.blinkCounter >= 10) {
                this.blinkCounter = 0;
                this.titleReady = true;
            }
            // Input is cleared on every fade frame, so presses made during the fade do not carry
            // into the menu.
            KeyState.clearInput();
        }
    }

    public void update() {
        // Checked every tick, so a change to soundOn takes effect on the next update.
        if (GameData.soundOn) {
            GameData.music.playAndSetVolume(GameData.music.volumeLevel);
        } else {
            GameData.music.stopPlayback();
        }
        if (!this.titleReady) {
            return;
        }
        if (this.started) {
            // The selection wraps within 1 to 6: 1024 from 1 goes to 6, and 2048 from 6 goes to 1.
            if (KeyState.consume(1024)) {
                this.selected = (byte) (this.selected - 1);
                this.selected = (byte) (this.selected < (byte) 1 ? 6 : this.selected);
            } else if (KeyState.consume(2048)) {
                this.selected = (byte) (this.selected + 1);
                this.selected = (byte) (this.selected > (byte) 6 ? 1 : this.selected);
            }
            // Entry 3 toggles sound with 4096 or 8192; the confirm switch below has no case for
            // it.
            if (this.selected == (byte) 3 && (KeyState.consume(4096) || KeyState.consume(8192))) {
                GameData.soundOn = !GameData.soundOn;
            }
            if (KeyState.consume(49184)) {
                boolean z;
                switch (this.selected) {
                    case (byte) 1:
                        // Entry 1 starts a game only if one of the two Flags calls returns true;
                        // otherwise the press does nothing.
                        z = Flags.check((byte) 0) || Flags.test((byte) 0);
                        if (z) {
                            startGame();
                            GameCanvas2.setScene(new LoadingScreen(new GameScene(false, true)));
                            return;
                        }
                        return;
                    case (byte) 2:
                        z = false;
                        GameCanvas2.setScene(new SaveScene(this, z));
                        return;
                    case (byte) 4:
                        GameCanvas2.setScene(new PausePanel(this, "/help.txt"));
                        break;
                    case (byte) 5:
                        GameCanvas2.setScene(new PausePanel(this, "/about.txt"));
                        break;
                    case (byte) 6:
                        GameMIDlet.quitApp();
                        break;
                    default:
                        break;
                }
            }
        } else if (KeyState.anyInput()) {
            this.started = true;
            KeyState.clearInput();
        }
        // Recomputed after a possible toggle, so the cursor frame reflects the new sound state in
        // the same tick.
        this.soundOff = GameData.soundOn ? (byte) 0 : (byte) 1;
        // The frame packs the selection into the low 3 bits and soundOff above them. For example,
        // selection 4 with soundOff 1 gives frame 12.
        this.cursorSprite.setFrame(this.selected | (this.soundOff << 3));
        this.cursorSprite.animate();
        this.menuSprite.animate();
    }

    /**
     * Resets and reloads data through GameData2, then sets screenId, loadSlot and values 16 and
     * 17; because these assignments come last, they win over anything the loads set.
     */
    private static void startGame() {
        GameData2.resetProgress();
        GameData2.loadDefaults();
        GameData2.loadItems();
        GameData.screenId = 23;
        GameData.loadSlot = -1;
        GameData.values[16] = 20000;
        GameData.values[17] = 20000;
    }

    public void enter() {
        this.background = MediaLoader.getImage(1, 2);
        this.menuSprite = new Sprite(GameData2.images[39]);
        this.cursorSprite = new Sprite(GameData2.images[40]);
        this.cursorSprite.setPosition(120, 200);
        this.selected = (byte) 1;
        GameData.playMusic(6, -1, 75);
        this.soundOff = GameData.soundOn ? (byte) 0 : (byte) 1;
        this.logo = ImageUtil.loadImage("/ui/title.png");
    }
}
