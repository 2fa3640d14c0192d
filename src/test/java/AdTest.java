/*
 * Runs the ad flow with the server up: the first ad and the client id it leaves behind, the banner
 * between menus and its link, then leaving it for the main menu. The tests run in name order, each
 * on the screen the one before left.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    @Test
    public void a_theAdLoadsBeforeTheSoundQuestionAndTheClientIdIsKept() throws Exception {
        Phone.waitScreen(29);
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        Phone.waitScreen(30);
        // The request string doubles as the failure message, so a mismatch shows the URL that was
        // actually sent.
        assertTrue(AdServer.requests.get(0), AdServer.requests.get(0).contains("&cid=-1&w=176&h=220"));
        assertTrue("the client id is in record 20", HG.recordExists(20));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(5);

        // the next start reads record 20 and sends the id the server gave
        PortalAdSource next = new PortalAdSource();
        next.setBaseUrl("http://127.0.0.1:" + Phone.AD_PORT + "/");
        next.fetch();
        assertTrue(AdServer.requests.get(1), AdServer.requests.get(1).contains("&cid=1001&"));
    }

    @Test
    public void b_theBannerShowsBetweenMenusAndFireOpensItsLink() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitScreen(0);
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);  // the settings panel and back
        Phone.waitScreen(32);
        assertEquals(44, AdManager.drawBanner(null, 0));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the ad's link", () -> Phone.messages.toString().contains("http://localhost/ad?n="));
        // Three requests in all: the first ad, the direct fetch made in a_, and the one made after
        // the link opens.
        Phone.waitFor("the next ad", () -> AdServer.requests.size() == 3);
    }

    @Test
    public void c_skipAndNextGoOnToTheMenu() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(0);
        assertFalse(AdManager.isRunning());
    }
}
