/*
 * Runs one map screen: enter loads the screen resource into activePage, then each frame handles
 * music, menu shortcuts, dialogs and the page's step, while drawing adds dialogs and a fade-in.
 * When the page changes GameData.screenId, the scene replaces itself with a new one behind a
 * LoadingScreen. The two-argument constructor starts a new or loaded game; the no-argument one is
 * what checkSceneChange builds, and its enter always loads screen data.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameScene implements Scene
{
    private int fadeStep;
    private boolean fadeDone;
    private boolean keepProgress;
    /**
     * Static so the page outlives the scene object; the no-argument constructor clears it before
     * the next screen is loaded.
     */
    public static BaseScreen activePage;
    
    /**
     * A fresh start (keepProgress false) takes screen, cellX and cellY from GameData2.startInfo. A
     * loadedScreenId of -1 marks that no screen has been loaded yet.
     */
    public GameScene(final boolean resetData, final boolean keepProgress) {
        super();
        this.keepProgress = keepProgress;
        if (resetData) {
            GameData2.loadDefaults();
            GameData2.loadItems();
        }
        if (this.keepProgress) {
            MediaLoader.reload();
        }
        else {
            GameData.loadedScreenId = -1;
            GameData.screenId = GameData2.startInfo.screen;
            GameData.startCellX = GameData2.startInfo.cellX;
            GameData.startCellY = GameData2.startInfo.cellY;
            MediaLoader.reload();
        }
    }
    
    public GameScene() {
        super();
        GameScene.activePage = null;
        this.keepProgress = false;
    }
    
    private static void loadScreenData(final int screenIndex) {
        try {
            // The index is appended to a fixed path, so index 3 reads /screen/s_d_screen3. Layout:
            // a skipped UTF string, a music flag, track, volume and a page type byte; the page
            // constructor reads the rest.
            final DataInputStream dataInputStream = new DataInputStream(new Object().getClass().getResourceAsStream(new StringBuffer().append("/screen/s_d_screen").append(screenIndex).toString()));
            dataInputStream.readUTF();
            final boolean hasMusic = dataInputStream.readBoolean();
            final int track = dataInputStream.readInt();
            final int volume = dataInputStream.readInt();
            if (hasMusic) {
                GameData.playMusic(track, -1, volume);
            }
            GameData.pageType = dataInputStream.readByte();
            // Type 0 builds a Stage and type 1 a MapScene; any other type only closes the stream
            // and leaves activePage as it was.
            switch (GameData.pageType) {
                default: {
                    dataInputStream.close();
                    break;
                }
                case 0: {
                    GameScene.activePage = new Stage(dataInputStream);
                    dataInputStream.close();
                    break;
                }
                case 1: {
                    GameScene.activePage = new MapScene(dataInputStream);
                    dataInputStream.close();
                    break;
                }
            }
        }
        catch (Exception ex) {}
        // This runs even when reading failed. loadedScreenId then matches screenId, so
        // checkSceneChange does not start a reload every frame.
        GameData.loadedScreenId = GameData.screenId;
    }
    
    private void checkSceneChange() {
        // loadedScreenId remembers which screen index was loaded. When the page changes screenId,
        // the scene is rebuilt through a LoadingScreen.
        if (GameData.loadedScreenId != GameData.screenId) {
            MediaLoader.reload();
            GameCanvas2.setScene(new LoadingScreen(new GameScene()));
            this.fadeDone = false;
            KeyState.clearInput();
        }
    }
    
    public final void render(final Graphics graphics) {
        graphics.setFont(Fonts.font);
        this.drawScene(graphics);
    }
    
    private static void pushMenuIfRequested() {
        if (GameData.paused) {
            GameCanvas2.setScene(new LoadingScreen(new BattleScreen(GameCanvas2.getScene())));
        }
    }
    
    public final void update() {
        // Controls run during the black frames (fadeStep 0 to 2) and after the fade, but not
        // during steps 3 to 9, so the page is not stepped while the shade lightens.
        if (this.fadeDone || this.fadeStep <= 2) {
            this.handleControls();
        }
    }
    
    public final void enter() {
        if (this.keepProgress) {
            // A loaded game restores its state from GameData.loadSlot here instead of reading
            // screen data.
            if (GameData.loadSlot > -1) {
                GameData.loadGameState(GameData.loadSlot);
            }
        }
        else {
            loadScreenData(GameData.screenId);
        }
    }
    
    private void drawScene(final Graphics graphics) {
        // Checked on every draw: when GameData.paused is set, a BattleScreen wrapping the current
        // scene is pushed behind a LoadingScreen.
        pushMenuIfRequested();
        GameScene.activePage.draw(graphics);
        if (GameData.messageShown) {
            GameData.dialog.paint(graphics);
        }
        if (GameData.spriteTextShown) {
            GameData.dialog.paintWithTail(graphics);
        }
        if (!this.fadeDone) {
            // Frames with fadeStep 0 to 2 are fully black; steps 3 to 9 draw a shade whose top
            // byte is 255 - (fadeStep - 2) * 32, e.g. 223 at step 3 and 31 at step 9, and reaching
            // step 10 ends the fade.
            if (this.fadeStep <= 2) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
            }
            else {
                final int[] shade = ImageUtil.createFilledArray(240, 16, 255 - (this.fadeStep - 2) * 32 << 24);
                for (int i = 0; i < 20; ++i) {
                    graphics.drawRGB(shade, 0, 240, 0, 16 * i, 240, 16, true);
                }
            }
            ++this.fadeStep;
            if (this.fadeStep >= 10) {
                this.fadeStep = 0;
                this.fadeDone = true;
            }
            KeyState.clearInput();
        }
    }
    
    private void handleControls() {
        // This is called every frame, so music follows soundOn at volumeLevel without a separate
        // toggle.
        if (GameData.soundOn) {
            GameData.music.playAndSetVolume(GameData.music.volumeLevel);
        }
        else {
            GameData.music.stopPlayback();
        }
        if (!GameData.messageShown && !GameData.spriteTextShown) {
            if (GameData.playerFree && GameData.switches[3]) {
                // These shortcuts work only with no message or sprite text showing, the player
                // free and the matching switches set.
                if (KeyState.consume(65536)) {
                    GameCanvas2.setScene(new LoadingScreen(new BagScreen(this)));
                }
                else if (KeyState.consume(32768)) {
                    GameCanvas2.setScene(new LoadingScreen(new ItemShop(this)));
                }
            }
            if (GameData.playerFree && GameData.switches[114] && KeyState.consume(8)) {
                GameCanvas2.setScene(new LoadingScreen(new MenuCursor(this)));
            }
        }
        else {
            GameData.dialog.update();
        }
        // The page steps before the scene change check, so a screen change it makes is acted on in
        // the same frame.
        GameScene.activePage.step();
        this.checkSceneChange();
    }
}
