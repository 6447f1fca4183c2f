/*
 * Plays one of four short sprite sequences over a parent scene and returns to that parent after a
 * key press. The constructor picks the sequence from kind. It builds sprite3 for every kind and,
 * depending on kind, sprite1, sprite2 or a logo image. Each tick, update hands off to one step
 * method per kind, and render paints the parent first, then the sprites, the logo and the hint.
 * The step methods share timer, phase and ready: timer counts ticks, phase selects the stage, and
 * ready gates both the key press (mask 49184) and the hint image. exit drops the images and makes
 * the parent the current scene through GameCanvas2.setScene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimScene implements Scene {
    /**
     * Scene drawn beneath this one and restored by exit.
     */
    public Scene parent;
    private Sprite sprite1;
    private Sprite sprite2;
    private Sprite sprite3;
    /**
     * Values 0 to 3 select a sequence; any other value builds only sprite3, and update then does
     * nothing.
     */
    private int kind;
    /**
     * Stage within the current sequence; kinds 0, 1 and 3 use it, while kind 2 ignores it.
     */
    private int phase;
    private int timer;
    /**
     * Set once a stage has run long enough; only then does a key press advance, and render shows
     * the hint.
     */
    private boolean ready;
    public Image hintImage;
    public Image logoImage;
    public int logoX;
    public int logoY;

    public AnimScene(int kind, Scene parent) {
        this.parent = parent;
        this.kind = kind;
        this.hintImage = ImageUtil.loadImage("/ui/canpress.png");
        // sprite3 exists for every kind, so render draws it without a null check.
        this.sprite3 = new Sprite(GameData2.images[84]);
        this.sprite3.setPosition(120, 160);
        switch (kind) {
            case 0:
                this.sprite3.setFrame(0);
                this.sprite1 = new Sprite(GameData2.images[1]);
                this.sprite1.setPosition(120, 160);
                this.sprite1.setFrame(0);
                break;
            case 1:
                this.sprite3.setFrame(12);
                this.sprite1 = new Sprite(GameData2.images[1]);
                this.sprite1.setPosition(120, 160);
                this.sprite1.setFrame(2);
                this.sprite2 = new Sprite(GameData2.images[12]);
                this.sprite2.setPosition(120, 140);
                this.sprite2.setFrame(1);
                break;
            case 2:
                this.sprite3.setFrame(10);
                this.sprite1 = new Sprite(GameData2.images[1]);
                this.sprite2 = new Sprite(GameData2.images[2]);
                this.sprite1.setPosition(120, 160);
                this.sprite1.setFrame(0);
                this.sprite2.setPosition(120, 140);
                this.sprite2.setFrame(0);
                break;
            case 3:
                this.sprite3.setFrame(14);
                // Kind 3 has no sprite1 or sprite2; render skips null sprites, and updateFourth
                // animates only sprite3.
                this.logoImage = ImageUtil.loadImage("/ui/h03.png");
                this.logoX = 120;
                this.logoY = 160;
                break;
            default:
                break;
        }
        this.phase = 0;
        this.ready = false;
    }

    public void render(Graphics g) {
        // The parent is drawn first so this scene overlays it.
        this.parent.render(g);
        this.sprite3.draw(g);
        if (this.sprite2 != null) {
            this.sprite2.draw(g);
        }
        if (this.sprite1 != null) {
            this.sprite1.draw(g);
        }
        if (this.logoImage != null) {
            g.drawImage(this.logoImage, this.logoX, this.logoY, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (this.ready) {
            g.drawImage(this.hintImage, 120, 250, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void update() {
        switch (this.kind) {
            case 0:
                updateFirst();
                return;
            case 1:
                updateSecond();
                return;
            case 2:
                updateThird();
                return;
            case 3:
                updateFourth();
                return;
            default:
                return;
        }
    }

    /**
     * Phase 0 waits 16 ticks because timer must exceed 15. Phase 1 then cycles sprite3 through
     * frames 1 to 4, with sprite1 three frames ahead. Phase 2 cycles frames 6 to 9, with sprite1
     * two frames behind.
     */
    private void updateFirst() {
        switch (this.phase) {
            case 0:
                this.timer++;
                if (this.timer > 15) {
                    this.timer = 0;
                    this.phase = 1;
                    this.sprite3.setFrame(1);
                    this.sprite1.setFrame(4);
                    return;
                }
                return;
            case 1:
                // consume is evaluated before ready, so a press made while ready is false is used
                // up and has no effect.
                if (KeyState.consume(49184) && this.ready) {
                    this.phase = 2;
                    this.sprite3.setFrame(6);
                    this.sprite1.setFrame(4);
                    this.ready = false;
                    return;
                }
                int i;
                this.timer++;
                if (this.timer > 15) {
                    this.timer = 0;
                    i = this.sprite3.layer.frameIndex;
                    // 4 wraps to 1, giving 1, 2, 3, 4, 1 and so on; sprite1 gets i + 3, for
                    // example frame 2 pairs with frame 5.
                    i = i == 4 ? 1 : i + 1;
                    this.sprite3.setFrame(i);
                    this.sprite1.setFrame(i + 3);
                }
                // ready stays true once frame 4 has been reached; it is cleared only on the move
                // to phase 2.
                if (this.sprite3.layer.frameIndex == 4) {
                    this.ready = true;
                }
                this.sprite1.animate();
                return;
            case 2:
                if (KeyState.consume(49184) && this.ready) {
                    exit();
                    return;
                }
                this.timer++;
                if (this.timer > 15) {
                    this.timer = 0;
                    i = this.sprite3.layer.frameIndex;
                    // 9 wraps to 6; sprite1 gets i - 2, so sprite3 frame 7 pairs with sprite1
                    // frame 5.
                    i = i == 9 ? 6 : i + 1;
                    this.sprite3.setFrame(i);
                    this.sprite1.setFrame(i - 2);
                }
                if (this.sprite3.layer.frameIndex == 9) {
                    this.ready = true;
                }
                this.sprite1.animate();
                return;
            default:
                return;
        }
    }

    /**
     * In each phase, ready becomes true once timer passes 30, after 31 ticks, and it stays true.
     * In phase 0 a press switches sprite3 to frame 13 and moves to phase 1; in phase 1 a press
     * exits.
     */
    private void updateSecond() {
        switch (this.phase) {
            case 0:
                if (KeyState.consume(49184) && this.ready) {
                    this.phase = 1;
                    this.sprite3.setFrame(13);
                    this.ready = false;
                    return;
                }
                this.timer++;
                if (this.timer > 30) {
                    this.ready = true;
                    this.timer = 0;
                    break;
                }
                break;
            case 1:
                if (KeyState.consume(49184) && this.ready) {
                    exit();
                    return;
                }
                this.timer++;
                if (this.timer > 30) {
                    this.ready = true;
                    this.timer = 0;
                    break;
                }
                break;
            default:
                break;
        }
        // Reached only through break; ticks that change phase or exit return before animating.
        this.sprite3.animate();
        this.sprite1.animate();
        this.sprite2.animate();
    }

    /**
     * A single stage that loops every 31 ticks. At timer values 15 to 18 the two sprites move
     * toward each other, trade places and settle, so each ends where the other started. ready is
     * set at the first wrap of timer.
     */
    private void updateThird() {
        if (KeyState.consume(49184) && this.ready) {
            exit();
            return;
        }
        if (this.timer == 15) {
            this.sprite1.setPosition(115, 155);
            this.sprite2.setPosition(125, 145);
        }
        if (this.timer == 16) {
            this.sprite1.setPosition(112, 150);
            this.sprite2.setPosition(128, 150);
        }
        if (this.timer == 17) {
            // Swapping the references rather than the positions also swaps the draw order, because
            // render draws sprite2 before sprite1.
            Sprite tmp = this.sprite1;
            this.sprite1 = this.sprite2;
            this.sprite2 = tmp;
            this.sprite2.setPosition(115, 145);
            this.sprite1.setPosition(125, 155);
        }
        if (this.timer == 18) {
            this.sprite2.setPosition(120, 140);
            this.sprite1.setPosition(120, 160);
        }
        this.timer++;
        if (this.timer > 30) {
            this.ready = true;
            this.timer = 0;
        }
        this.sprite3.animate();
        this.sprite1.animate();
        this.sprite2.animate();
    }

    /**
     * Phase 0 moves the logo while timer is 31 to 60, then switches to phase 1 and sprite3 frame
     * 11 once timer exceeds 60. Phase 1 waits 31 ticks before accepting the exit press.
     */
    private void updateFourth() {
        switch (this.phase) {
            case 0:
                if (this.timer > 60) {
                    this.phase = 1;
                    this.timer = 0;
                    this.sprite3.setFrame(11);
                    return;
                }
                // From the start at 120,160, x hits its 216 cap after 14 steps (120 + 98 = 218,
                // clamped) and y hits 24 after exactly 17 steps, both within the 30 moving ticks.
                if (this.timer > 30) {
                    int coord = this.logoX + 7;
                    if (coord >= 216) {
                        coord = 216;
                    }
                    this.logoX = coord;
                    coord = this.logoY - 8;
                    if (coord <= 24) {
                        coord = 24;
                    }
                    this.logoY = coord;
                }
                this.timer++;
                break;
            case 1:
                if (KeyState.consume(49184) && this.ready) {
                    exit();
                    return;
                }
                this.timer++;
                if (this.timer > 30) {
                    this.ready = true;
                    this.timer = 0;
                    break;
                }
                break;
            default:
                break;
        }
        this.sprite3.animate();
    }

    public void enter() {
    }

    /**
     * Drops the image references and makes the parent the current scene again.
     */
    private void exit() {
        this.hintImage = null;
        this.logoImage = null;
        GameCanvas2.setScene(this.parent);
    }
}
