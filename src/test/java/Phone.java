import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator (headless, in this JVM) and presses its keys.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void start() {
        if (HG.instance == null) {
            Headless.main(new String[] { "--usesystemclassloader", "HG", "--propertiesjad", "src/main/jad/HG.jad" });
        }
        waitFor("the start-up", () -> HG.instance != null && HG.frameCounter > 2);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            frames(1);
        }
    }

    static void frames(int n) {
        int target = HG.frameCounter + n;
        long end = System.currentTimeMillis() + 5000;
        while (HG.frameCounter < target && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Display2 canvas() {
        return (Display2) Display.getDisplay(HG.instance).getCurrent();
    }

    // a press and release, then a pause that keeps the next one from being a double press
    static void press(int... keys) {
        for (int key : keys) {
            canvas().keyPressed(key);
            frames(2);
            canvas().keyReleased(key);
            frames(2);
            try {
                Thread.sleep(260);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
