package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.device.j2se.J2SEMutableImage;

import cn.com.garrevel.GameMIDlet;

/**
 * The game in MicroEmulator, for tests run with {@code @RunWith(GameRunner.class)}. Each test
 * method has a game of its own (fresh statics, empty record stores) and may use the game's
 * classes and statics directly (GameData.values[16], GameCanvas2.currentScene, ...).
 * <pre>
 * Game.start()         starts GameMIDlet behind the protected splash: nothing is decoded, no key
 *                      is used; GameCanvas gets the state the splash leaves (initLevel 1, midlet,
 *                      guards equal), then startGame's two calls run. The game's loop thread is
 *                      stopped: the test runs the frames.
 * Game.startPlain()    starts GameMIDlet as a user does (startApp, the protected splash)
 * Game.frames(n)       runs n frames (GameCanvas2's tick: scene update, paint) on the test thread,
 *                      each after the display's pending events; an exception of the game's
 *                      update fails the test (the game's own loop would print it and go on)
 * Game.until(cond)     runs frames until cond holds; fails after 30 s
 * Game.press(key)      key down and up; Game.keyDown(key), Game.keyUp(key) hold and release.
 *                      Keys: UP DOWN LEFT RIGHT FIRE SOFT_LEFT SOFT_RIGHT, or '0'..'9', '*', '#'
 * Game.scene()         GameCanvas2.currentScene
 * Game.pay(code)       makes the purchase code paid through the billing stand-in (Flags.setPaid)
 * Game.destroyed()     whether the MIDlet has ended itself (notifyDestroyed)
 * Game.screen()        the last painted screen (240x320)
 * Game.get(obj, name), Game.set(obj, name, v)   a field, private too; obj is a Class for statics
 * Game.midlet          the running MIDlet
 * </pre>
 * start() returns at the game's first frame or so (its loop thread may run one before the test
 * takes over). Tests are not instrumented by MicroEmulator: lambdas are fine. After each test
 * GameRunner ends the MIDlet (stop()).
 * Example:
 * <pre>
 * &#64;RunWith(GameRunner.class)
 * public class TitleTest {
 *     &#64;Test public void soundPrompt() {
 *         Game.start();
 *         Game.until(() -> Game.scene() instanceof SoundPromptScreen);
 *         Game.press(Game.FIRE);
 *     }
 * }
 * </pre>
 */
public final class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static GameMIDlet midlet;

    /** The test's MIDlet: its first startApp leaves the splash's state instead of showing it. */
    public static class Behind extends GameMIDlet {
        public void startApp() {
            if (launchCount != 0) {
                super.startApp();
                return;
            }
            launchCount++;
            String[] strings = (String[]) get(GameCanvas.class, "encodedStrings");
            Arrays.fill(strings, "");
            long hash = (Integer) call(GameCanvas.class, "hashString", "") - (Long) get(GameCanvas.class, "elapsed");
            set(GameCanvas.class, "guardInt18", (int) hash);
            set(GameCanvas.class, "guardLong7", hash);
            set(GameCanvas.class, "guardInt16", (int) hash);
            set(GameCanvas.class, "midlet", this);
            set(GameCanvas.class, "initLevel", 1);
            initialize();
            resumeGame();
        }
    }

    public static void start() {
        launch(Behind.class);
        frames(0);
    }

    public static void startPlain() {
        try {
            launch(GameMIDlet.class);
        } catch (RuntimeException e) {
            if (!destroyed())
                throw e;
        }
    }

    private static void launch(Class<? extends GameMIDlet> type) {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        try {
            midlet = type.newInstance();
            MIDletBridge.getMIDletAccess(midlet).startApp();
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            Thread.interrupted();
            MIDletBridge.setThreadMIDletContext(null);
        }
    }

    public static void frames(int n) {
        if (destroyed())
            throw new AssertionError("the MIDlet has ended");
        GameCanvas2 canvas = GameMIDlet.canvas;
        Thread loop = (Thread) get(canvas, "gameThread");
        if (loop != null) {
            set(canvas, "gameThread", null);
            synchronized (canvas) {
                canvas.notifyAll();
            }
            try {
                loop.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        for (int i = 0; i < n; i++) {
            // Display events (setCurrent, show/hide) are done before each frame.
            CountDownLatch settled = new CountDownLatch(1);
            GameMIDlet.display.callSerially(settled::countDown);
            try {
                settled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            call(canvas, "tick");
            Thread.interrupted(); // set if the game quit in this frame (GameRunner)
        }
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; scene: " + scene());
            frames(1);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void keyDown(int key) {
        frames(0);
        GameMIDlet.canvas.keyPressed(key);
    }

    public static void keyUp(int key) {
        GameMIDlet.canvas.keyReleased(key);
    }

    public static void press(int key) {
        keyDown(key);
        keyUp(key);
    }

    public static Scene scene() {
        return GameCanvas2.currentScene;
    }

    public static void pay(int code) {
        Flags.setPaid((byte) code, true);
    }

    public static boolean destroyed() {
        return (Boolean) get(MIDlet.class, midlet, "destroyed");
    }

    public static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) GameRunner.context.getDisplayComponent().getDisplayImage()).getImage();
    }

    /** Called by GameRunner after each test: stops the loop and ends the MIDlet's context. */
    public static void stop() throws Exception {
        if (midlet != null && !destroyed()) {
            if (GameMIDlet.canvas != null)
                frames(0);
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    public static Object get(Object target, String name) {
        return get(target instanceof Class ? (Class<?>) target : target.getClass(), target, name);
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target instanceof Class ? (Class<?>) target : target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object get(Class<?> type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Calls a method, private too, with String or no arguments; the game's exceptions pass through. */
    private static Object call(Object target, String name, String... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            Method m = type.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target, (Object[]) args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error)
                throw (Error) e.getCause();
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
