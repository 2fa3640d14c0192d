import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the MIDlet in MicroEmulator (headless, in this JVM), with the ad server
 * stand-in, and presses its keys.
 */
final class Phone {
    /**
     * Key codes as the canvas receives them. Characters such as '0' and '*' are passed as their
     * own codes.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final Vector messages = new Vector();  // what MicroEmulator tells the user: platformRequest's links

    static void start() throws Exception {
        // The ad server has to be up before the MIDlet starts, because its start-up shows an ad.
        startAdServer();
        boot();
    }

    // the tests' own ad server stand-in, on a port of their own
    static final String AD_PORT = "18765";

    static void startAdServer() throws Exception {
        AdServer.main(new String[] { AD_PORT });
    }

    // the shipped JAD, pointed at the tests' ad server
    static void boot() throws Exception {
        Message.addListener((level, title, text, thrown) -> messages.addElement(text));
        String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/HG.jad")), "UTF-8");
        Path test = Paths.get("target/test-HG.jad");
        // Only ":8765/" is rewritten, so the JAD's ad URLs go to port 18765. An AdServer run by
        // hand on its default port then does not clash.
        Files.write(test, jad.replace(":8765/", ":" + AD_PORT + "/").getBytes("UTF-8"));
        // The system class loader makes HG here the same class the MIDlet runs, so the tests can
        // read and set its static fields.
        Headless.main(new String[] { "--usesystemclassloader", "HG", "--propertiesjad", test.toString() });
        // Waiting for a few frames makes sure the canvas is current before it is fetched.
        waitFor("the start-up", () -> HG.instance != null && HG.frameCounter > 2);
        canvas = (Display2) Display.getDisplay(HG.instance).getCurrent();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    interface Block {
        void run() throws Exception;
    }

    // runs the block with the JAD's property read as the value
    static void withProperty(String name, String value, Block block) throws Exception {
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // Any call whose first argument equals name gets value back, not only property lookups.
        // Calls without arguments go to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, method, args) ->
                        name.equals(args == null ? null : args[0]) ? value : method.invoke(emulator, args)));
        try {
            block.run();
        } finally {
            // Restored even when the block fails, so later tests read the JAD again.
            MIDletBridge.setMicroEmulator(emulator);
        }
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // The condition is tested before any frame passes, so one that is already true returns at
        // once. Otherwise it waits up to 10 s, one frame per check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            frames(1);
        }
    }

    static void frames(int n) throws InterruptedException {
        int target = HG.frameCounter + n;
        long end = System.currentTimeMillis() + 2000;
        // Stops after 2 s without failing, so it also returns while the game is paused.
        while (HG.frameCounter < target && System.currentTimeMillis() < end)
            Thread.sleep(5);
    }

    static void waitScreen(int screen) throws Exception {
        waitFor("screen " + screen, () -> ScreenStack.isPending() && ScreenStack.getCurrentScreen() == screen);
    }

    static Display2 canvas;

    // a press and release, then a pause that keeps the next one from being a double press
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas.keyPressed(key);
            // Two frames on each side let the game loop see the key go down and then up.
            frames(2);
            canvas.keyReleased(key);
            frames(2);
            Thread.sleep(260);
        }
    }

    static MenuView top() throws Exception {
        Field stack = ScreenStack.class.getDeclaredField("stack");
        stack.setAccessible(true);
        // The top of the private stack is its last element. A top that is not a MenuView throws
        // ClassCastException.
        return (MenuView) ((Vector) stack.get(null)).lastElement();
    }

    // from the start: the splash, the ads notice, the ad, the sound question (yes) and the main menu
    static void toMainMenu() throws Exception {
        waitScreen(29);
        // FIRE only while the splash still runs.
        if (HG.splashState > 0)
            press(FIRE);
        press(LEFT_SOFT);
        waitScreen(30);
        press(LEFT_SOFT);
        waitScreen(5);
        press(FIRE);
        waitScreen(0);
    }
}
