package unnamed;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runner.manipulation.Filter;
import org.microemu.EmulatorContext;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a test class of the game (@RunWith(GameRunner.class); the test API is {@link Game}).
 * MicroEmulator is started once, headless, with the large device (240x320) and record stores
 * in memory. Each test method then runs in a class loader of its own: a MicroEmulator
 * MIDletClassLoader over target/classes that also defines the test classes, so the game's
 * classes are instrumented as in MicroEmulator (its resource calls find the game's files), the
 * test sees the game's static state directly, and every test starts with fresh statics and
 * empty record stores. JUnit, MicroEmulator and this runner come from the parent loader. Test
 * classes are defined without instrumentation (MicroEmulator's ASM does not read lambdas).
 * MicroEmulator's log shows from INFO up (the MIDlet's own output and caught exceptions).
 */
public class GameRunner extends BlockJUnit4ClassRunner {
    public static EmulatorContext context;
    static Common common;

    public GameRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    // @BeforeClass and class rules run in each test's own loader instead.
    protected Statement classBlock(RunNotifier notifier) {
        return childrenInvoker(notifier);
    }

    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        if (isIgnored(method)) {
            notifier.fireTestIgnored(describeChild(method));
            return;
        }
        try {
            Class<?> c = load(getTestClass().getJavaClass());
            BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(c);
            runner.filter(Filter.matchMethodDescription(describeChild(method)));
            try {
                runner.run(notifier);
            } finally {
                c.getClassLoader().loadClass("unnamed.Game").getMethod("stop").invoke(null);
            }
        } catch (Throwable e) {
            notifier.fireTestFailure(new Failure(describeChild(method),
                    e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e));
        }
    }

    static synchronized void boot() throws Exception {
        if (common == null) {
            java.lang.reflect.Field f = Headless.class.getDeclaredField("context");
            f.setAccessible(true);
            context = (EmulatorContext) f.get(new Headless());
            // The frame in which the game quits would wait for a paint that never comes (its
            // display is closed): interrupting the thread that ended the MIDlet ends that wait.
            common = new Common(context) {
                public void notifyDestroyed(MIDletContext midletContext) {
                    super.notifyDestroyed(midletContext);
                    Thread.currentThread().interrupt();
                }
            };
            common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--device",
                    "org/microemu/device/large/device.xml")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            Logger.removeAllAppenders();
            Logger.addAppender(e -> {
                if (e.getLevel() > LoggingEvent.DEBUG && !e.getMessage().startsWith("Loading MIDlet class")) {
                    System.err.println(e.getMessage());
                    if (e.getThrowable() != null)
                        e.getThrowable().printStackTrace();
                }
            });
        }
        ((MemoryRecordStoreManager) common.getRecordStoreManager()).deleteStores();
    }

    /** Loads the test class in a new MIDlet class loader over the game's classes. */
    static Class<?> load(Class<?> testClass) throws Exception {
        boot();
        final ClassLoader parent = GameRunner.class.getClassLoader();
        final String tests = GameRunner.class.getProtectionDomain().getCodeSource().getLocation().toString();
        final String game = parent.getResource("cn/com/garrevel/GameMIDlet.class").toString()
                .replace("cn/com/garrevel/GameMIDlet.class", "");
        MIDletClassLoader loader = new MIDletClassLoader(parent) {
            public boolean classLoadByParent(String name) {
                URL url = parent.getResource(name.replace('.', '/') + ".class");
                return url == null || name.startsWith(GameRunner.class.getName())
                        || !url.toString().startsWith(game) && !url.toString().startsWith(tests);
            }

            protected Class findClass(String name) throws ClassNotFoundException {
                URL url = parent.getResource(name.replace('.', '/') + ".class");
                if (classLoadByParent(name) || !url.toString().startsWith(tests))
                    return super.findClass(name);
                try (InputStream in = url.openStream()) {
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; )
                        out.write(buf, 0, n);
                    return defineClass(name, out.toByteArray(), 0, out.size());
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        loader.addURL(new URL(game));
        MIDletResourceLoader.classLoader = loader;
        return loader.loadClass(testClass.getName());
    }
}
