/*
 * Starts the game as a MIDlet: the first startApp hands itself to a new GameCanvas and calls
 * start2, and later starts re-show the shared GameCanvas2. The static instance, canvas and display
 * are set in setupGame, reached through initialize, and must be set before showCanvas, pauseApp or
 * quitApp run.
 */
package cn.com.garrevel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameCanvas2;

public class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;

    public static GameCanvas2 canvas;

    public static Display display;

    public static int launchCount = 0;

    public void startApp() {
        if (launchCount == 0) {
            GameCanvas gameCanvas = new GameCanvas(this);
            gameCanvas.start2();
            launchCount++;
        } else {
            // On a later start, startLoop starts a fresh loop thread, and the old loop ends
            // because gameThread no longer matches it.
            showCanvas();
        }
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void setupGame() {
        instance = this;
        canvas = new GameCanvas2();
        display = Display.getDisplay(this);
    }

    public void showCanvas() {
        display.setCurrent(canvas);
        canvas.startLoop();
    }

    public void initialize() {
        setupGame();
    }

    public void resumeGame() {
        showCanvas();
    }
}
