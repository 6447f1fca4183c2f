/*
 * Steps a sprite through its frames over a parent scene and returns to the parent after step 15.
 * Depending on the step number, the sprite sits at the centre, at 240,320 or at 0,0. Waiting steps
 * set ready after 16 ticks and then accept key mask 49184 to advance. Steps 3, 6, 9 and 12 advance
 * by themselves after 10 ticks. Each advance raises both frame and step by one and sets the
 * sprite's layer frame from frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransitionScreen implements Scene {
    private int frame;
    public Scene parent;
    private boolean ready;
    private Sprite sprite;
    private int step;
    private int timer;

    public TransitionScreen(Scene scene) {
        this.parent = scene;
        this.sprite = new Sprite(GameData2.images[85]);
        this.sprite.setPosition(120, 160);
        this.sprite.setFrame(0);
        this.frame = 0;
        this.sprite.layer.setFrame(this.frame);
        this.step = 0;
        this.timer = 0;
    }

    public void render(Graphics g) {
        this.parent.render(g);
        this.sprite.draw(g);
    }

    public void update() {
        // consume is evaluated first, so a press made while ready is false is used up and the step
        // logic runs instead.
        if (!KeyState.consume(49184) || !this.ready) {
            boolean waited;
            // Steps 0, 1, 2, 7, 8, 13, 14 and 15 sit at the centre, 4 and 5 at 240,320, and 10 and
            // 11 at 0,0. The other steps take the automatic branch.
            switch (this.step) {
                case 0:
                case 1:
                case 2:
                case 7:
                case 8:
                case 13:
                case 14:
                case 15:
                    this.sprite.setPosition(120, 160);
                    this.timer++;
                    // Once timer passes 15 it keeps growing, so ready stays true until the next
                    // advance.
                    if (this.timer > 15) {
                        waited = true;
                    } else {
                        waited = false;
                    }
                    this.ready = waited;
                    return;
                case 4:
                case 5:
                    this.sprite.setPosition(240, 320);
                    this.timer++;
                    if (this.timer > 15) {
                        waited = true;
                    } else {
                        waited = false;
                    }
                    this.ready = waited;
                    return;
                case 10:
                case 11:
                    this.sprite.setPosition(0, 0);
                    this.timer++;
                    if (this.timer > 15) {
                        waited = true;
                    } else {
                        waited = false;
                    }
                    this.ready = waited;
                    return;
                default:
                    this.timer++;
                    // The automatic advance clears ready and timer, so the next step's wait starts
                    // fresh; a press has no effect during these steps because ready is false.
                    if (this.timer == 10) {
                        this.frame++;
                        this.sprite.layer.setFrame(this.frame);
                        this.sprite.animate();
                        this.sprite.setPosition(240, 320);
                        this.step++;
                        this.timer = 0;
                        this.ready = false;
                        return;
                    }
                    return;
            }
        } else if (this.step == 15) {
            finish();
        } else {
            this.frame++;
            this.sprite.layer.setFrame(this.frame);
            this.sprite.animate();
            this.step++;
            this.timer = 0;
            this.ready = false;
        }
    }

    public void enter() {
    }

    private void finish() {
        GameCanvas2.setScene(this.parent);
    }
}
