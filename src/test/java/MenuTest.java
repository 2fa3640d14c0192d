/*
 * Walks the main menu and its screens on the emulated phone: selection and wrapping, help, about,
 * sound settings, the settings panel, a menu with nothing selectable, the link entry and exit. The
 * tests run in name order and share the menu's selection, so each key sequence assumes the entry
 * the one before left selected; h_ closes the MIDlet and has to stay last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        Phone.waitFor("the splash", () -> HG.splashState > 0 && HG.currentImage != null);
        Phone.toMainMenu();
    }

    @Test
    public void a_selectionMovesAndWraps() throws Exception {
        MenuView menu = Phone.top();
        // Selection runs 1, the PulseButton entry, 3; three UPs then step back past 1 and wrap to
        // 8, and DOWN from 8 wraps to 1.
        assertEquals(1, menu.getSelectedIndex());
        Phone.press(Phone.DOWN);
        assertTrue(menu.getSelectedItem() instanceof PulseButton);
        Phone.press(Phone.DOWN);
        assertEquals(3, menu.getSelectedIndex());
        Phone.press(Phone.UP, Phone.UP, Phone.UP);
        assertEquals("UP from the first entry wraps to the JAD's entry", 8, menu.getSelectedIndex());
        Phone.press(Phone.DOWN);
        assertEquals(1, menu.getSelectedIndex());
    }

    @Test
    public void b_helpPagesOpenAndGoBack() throws Exception {
        // Four DOWNs from entry 1, where a_ left the selection, reach the entry that opens screen
        // 19.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitScreen(19);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitScreen(21);
        String controls = ScreenStack.getScreenText(5);
        assertTrue(controls, controls.startsWith("Move, up/down/left/right:"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(19);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(0);
    }

    @Test
    public void c_aboutShowsAuthorsYearNameAndVersion() throws Exception {
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitScreen(3);
        // The whole text of screen 3's item 1 is compared, line breaks included.
        assertEquals("\u00a9 2012,\nExampleStudio\nHG\n1.0.0", ScreenStack.getScreenText(1));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(0);
    }

    @Test
    public void d_soundSettingsToggleSaveAndCancel() throws Exception {
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.waitScreen(2);
        Phone.press(Phone.FIRE);
        assertFalse(HG.isSoundFlagOn(0));
        Phone.press(Phone.RIGHT_SOFT);  // cancel drops the toggle
        Phone.waitScreen(0);
        assertTrue(HG.isSoundFlagOn(0));

        Phone.press(Phone.FIRE);
        Phone.waitScreen(2);
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);  // save keeps it
        Phone.waitScreen(0);
        assertFalse(HG.isSoundFlagOn(1));
        // Reloading the flags from storage shows the save reached record 1, not only the flags in
        // memory.
        HG.loadSoundFlags();
        assertFalse("record 1 holds the saved flags", HG.isSoundFlagOn(1));
    }

    @Test
    public void f_settingsPanelOpensAndGoesBack() throws Exception {
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        // Both HG.currentScreen and the stack's top have to reach 11, and leaving the panel passes
        // through screen 32 before the menu.
        Phone.waitFor("the settings panel", () -> HG.currentScreen == 11 && ScreenStack.getCurrentScreen() == 11);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(32);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(0);
    }

    @Test
    public void fa_screenOneOpensOverTheMainMenuAndGoesBack() throws Exception {
        ScreenStack.handleCommand(23);
        Phone.waitScreen(1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(0);
    }

    /**
     * The timeout fails the test instead of hanging the run if painting a menu with nothing
     * selectable never returns.
     */
    @Test(timeout = 5000)
    public void fb_aMenuWithNothingToSelectPaints() throws Exception {
        // Built straight from a two-row table, outside the screen stack, and painted into an
        // offscreen 176 by 220 image.
        MenuView menu = MenuView.build(new int[][] { { 203, 123 }, { 50, 63 } }, 3);
        menu.paint(Image.createImage(176, 220).getGraphics());
        assertNull(menu.getSelectedItem());
    }

    @Test
    public void g_theJadEntryOpensItsLink() throws Exception {
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor("the link", () -> Phone.messages.toString().contains("http://localhost/more-games"));
    }

    @Test
    public void h_exitConfirmedClosesTheMidlet() throws Exception {
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitScreen(17);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to close", () -> org.microemu.MIDletBridge.getMIDletContext(HG.instance) == null);
    }
}
