/*
 * Checks pausing with the 0 key and the code screen reached with ten presses of *: in the menus,
 * in a level, when the host pauses during a load, and in a demo build. The tests run in name order
 * on one phone, each resuming the level the one before left.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /**
     * Keys are sent as their character codes.
     */
    static final int ZERO = '0', STAR = '*';

    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    @Test
    public void a_inTheMenusPausingOnlyStopsTheSound() throws Exception {
        Phone.press(ZERO);
        assertFalse(HG.paused);
        Phone.waitScreen(0);
    }

    @Test
    public void aa_aLevelStartsOnAnEmptyStack() throws Exception {
        Phone.press(Phone.FIRE, Phone.FIRE);
        GameTest.playing(0);
        Phone.press(ZERO);
        for (int i = 0; i < 10; i++)
            Phone.press(STAR);
        // The stars are counted because the 0 pressed before them paused the level.
        Phone.waitScreen(28);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.RIGHT_SOFT);  // heavy shot leaves the codes up
        assertEquals("no menu from before the level", 28, ScreenStack.getCurrentScreen());
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        GameTest.playing(0);
    }

    @Test
    public void b_zeroPausesALevelAndResumesItWithItsMenu() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(4);
        HG.deleteRecord(2);
        Phone.press(ZERO);
        assertTrue(HG.paused);
        assertFalse("no menu while paused", ScreenStack.isPending());
        // Record 2 was deleted before the pause, so finding it again shows that pausing saved the
        // game.
        assertTrue("the game is saved", HG.recordExists(2));
        int scroll = Camera.scroll;
        Phone.frames(5);
        assertEquals("the level stands still", scroll, Camera.scroll);
        Phone.press(ZERO);
        assertFalse(HG.paused);
        Phone.waitScreen(4);
        Phone.press(Phone.RIGHT_SOFT);
        GameTest.playing(0);
    }

    @Test
    public void c_theHostsPauseWaitsForALoadToEnd() throws Exception {
        HG.pausePending = true;  // as HG.pauseApp leaves it during a load
        Phone.waitFor("the pause", () -> HG.paused);
        assertFalse(HG.pausePending);
        Phone.press(ZERO);
        // Outside a load the host's pauseApp pauses at once, without the pending step.
        MIDletBridge.getMIDletAccess(HG.instance).pauseApp();
        assertTrue(HG.paused);
        Phone.press(ZERO);
    }

    @Test
    public void d_tenStarsWhilePausedOpenTheCodesAndAnEntryResumesPlay() throws Exception {
        Phone.press(ZERO, STAR, STAR, STAR, Phone.FIRE);
        // FIRE between the stars sets the count back to 0, so the next ten stars are counted from
        // scratch.
        assertEquals("another key starts the count again", 0, Camera.pressCount);
        for (int i = 0; i < 10; i++)
            Phone.press(STAR);
        Phone.waitScreen(28);
        Phone.press(Phone.FIRE);  // spread shot
        GameTest.playing(0);
        // The first entry on screen 28 sets the code GameRulesTest checks as the spread shot, and
        // the player's spreadShot is on within two frames.
        assertEquals(4267656L, Progress.unlockCode);
        Phone.frames(2);
        assertTrue(((BattleStage) Camera.player).spreadShot);
    }

    @Test
    public void e_theOtherCodesChangeLivesSetsAndLevels() throws Exception {
        // Codes are set straight into Progress.unlockCode and the game applies them on its own
        // frames; this one is cleared to 0 once its extra life is given.
        Progress.unlockCode = 2376;
        int lives = Progress.session.lives;
        Phone.waitFor("an extra life", () -> Progress.session.lives == lives + 1 && Progress.unlockCode == 0);
        Progress.unlockCode = 82337;
        Phone.waitFor("unlimited lives", () -> Progress.session.unlimited);
        Progress.unlockCode = 759925537;
        Phone.waitFor("all sets", () -> Progress.completedSets == 31);
        Progress.unlockCode = 624926;
        GameTest.playing(1);
    }

    @Test
    public void f_aDemoKeepsNoCodeAndStopsAtLevelTen() throws Exception {
        Phone.withProperty("hg-demo", "true", () -> {
            Phone.press(ZERO);
            for (int i = 0; i < 10; i++)
                Phone.press(STAR);
            Phone.waitScreen(28);
            Phone.press(Phone.DOWN, Phone.FIRE);
            GameTest.playing(1);
            // In the demo the chosen code is not kept and play stops at maxLevel 10, so clearing
            // level 9 leads to screen 10, as clearing the last level does in GameTest.
            assertEquals(0L, Progress.unlockCode);
            assertEquals(10, Progress.maxLevel);
            HG.selectedLevel = 9;
            ScreenStack.handleCommand(1);
            GameTest.playing(9);
            GameTest.clearLevel();
            Phone.waitScreen(10);
        });
    }
}
