/*
 * Fades the screen over eight frames, then loads the next scene on a background thread while
 * showing a wait text and, for a GameScene, a random tip. The volatile loading flag is the only
 * handoff between the two. run clears it after nextScreen.enter() returns, and update then makes
 * nextScreen current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Scene, Runnable {
    public Thread thread = null;
    public volatile boolean loading;
    public int frame = 0;
    private Scene nextScreen;
    private String[] lines = new String[]{""};

    public static final String[] tips = new String[]{"走到雕像处，不妨仔细研究一下，也许会有新的发现哦！", "重重机关是否让您心有余力不足？神奇的蘑菇可以帮您迅速回复体力", "红色蘑菇是魔力蘑菇，会让食用者产生奇特变化，草菇可以帮助您迅速回复体力！", "阴冷的古堡内藏着许多神秘的钥匙，想要取得钥匙并非一个简单的事情。", "有些机关隐藏在墙的后面，必须通过镜子的反射才能看到，请注意。", "许多地方有沉在水底的石板，想办法让水流走，就可以拿到它们。", "面对箱子或门时，打开包裹界面选择对应道具使用，就可以用钥匙打开它们。", "想要打出完美结局必须在最终的时刻持有一把额外的小钥匙，动动脑筋回忆哪处的小钥匙可以省下来不用吧！"};

    public LoadingScreen(Scene nextScreen) {
        this.nextScreen = nextScreen;
        this.loading = true;
        this.frame = 0;
        this.lines = Flags.wrapText(new String[]{tips[ImageUtil.randomInRange(0, tips.length - 1)]}, Fonts.defaultFont, 210);
    }

    private void startThread() {
        (this.thread = new Thread(this)).start();
    }

    public final void run() {
        this.thread = null;
        this.nextScreen.enter();
        this.loading = false;
    }

    public final void render(Graphics g) {
        if (this.frame < 8) {
            // fade to black: darker translucent strips over the whole screen each frame
            int[] shade = ImageUtil.createFilledArray(240, 16, this.frame * 32 << 24);
            for (int row = 0; row < 21; ++row) {
                g.drawRGB(shade, 0, 240, 0, 16 * row, 240, 16, true);
            }
        } else {
            g.setFont(Fonts.defaultFont);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (this.frame > 38) {
                g.setGrayScale(255);
                // The number of dots cycles from 0 to 3 with frame % 4.
                switch (this.frame % 4) {
                    case 0:
                        g.drawString("请等待", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    case 1:
                        g.drawString("请等待.", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    case 2:
                        g.drawString("请等待..", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                        break;
                    case 3:
                        g.drawString("请等待...", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                }

                if (this.nextScreen instanceof GameScene) {
                    g.setColor(16777215);

                    for (int i = 0; i < this.lines.length; ++i) {
                        g.drawString(this.lines[i], 10, 10 + 20 * i, Graphics.TOP | Graphics.LEFT);
                    }
                }

            }
        }
    }

    public final void update() {
        ++this.frame;
        // frame only counts up, so it equals 8 once and a single loader thread starts. Before
        // that, loading stays true from the constructor, so no scene switch can happen.
        if (this.frame == 8) {
            this.startThread();
        }

        if (!this.loading) {
            GameCanvas2.setScene(this.nextScreen);
            this.thread = null;
        }

    }

    public final void enter() {
    }
}
