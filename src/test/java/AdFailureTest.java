/*
 * Drives the ad flow while things fail: first with no ad server, then with a source that throws,
 * then with the server started, and lastly calls the tag parser, the fetch retry and the pack
 * decoder directly. The tests run in name order and share one phone, so each screen-level test
 * starts on the screen the one before left, and the server only exists from c_ on.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdFailureTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();  // the ad server is not there yet
    }

    @Test
    public void a_withoutTheServerTheFailureScreenOffersRetry() throws Exception {
        Phone.waitScreen(29);
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        Phone.waitScreen(35);
    }

    @Test
    public void b_aSecurityErrorShowsItsScreen() throws Exception {
        // adapter is private and static, so reflection swaps in a source whose fetch throws
        // SecurityException, and the saved value is put back afterwards for the later tests.
        Field adapter = AdManager.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        Object portal = adapter.get(null);
        adapter.set(null, new AdSource() {
            public Object fetch() {
                throw new SecurityException();
            }

            public void setBaseUrl(String url) {
            }
        });
        // run() is called on the test thread, so the screen can be checked as soon as it returns,
        // with no wait.
        new AdLoader(true).run();
        assertEquals(37, ScreenStack.getCurrentScreen());
        adapter.set(null, portal);
    }

    @Test
    public void c_retrySucceedsOnceTheServerRuns() throws Exception {
        Phone.startAdServer();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(30);
    }

    @Test
    public void d_withoutItsPropertiesThereIsNoSource() throws Exception {
        Phone.withProperty("hg-ad-property-aid", null, () -> {
            ScreenStack.handleCommand(33);
            assertEquals(34, ScreenStack.getCurrentScreen());
        });
    }

    @Test
    public void e_parsingReadsTheTagsAndSkipsMissingOnes() {
        // "tns:Image" is asked for but absent, "tns:Extra" is present but not asked for, and the
        // space in "tns:Client Id" is part of the tag name.
        Hashtable tags = ServerClient.parseTags(new String[] { "tns:Text", "tns:URL", "tns:Client Id", "tns:Image" },
                new StringBuffer("<tns:Ad><tns:Text>Hi</tns:Text><tns:URL>http://a/?x=1&amp;y=2</tns:URL>"
                        + "<tns:Client Id>77</tns:Client Id><tns:Extra \"x\"/></tns:Ad>"));
        assertEquals("Hi", tags.get("tns:Text"));
        // The entity &amp; comes back exactly as written.
        assertEquals("http://a/?x=1&amp;y=2", tags.get("tns:URL"));
        assertEquals("77", tags.get("tns:Client Id"));
        assertNull(tags.get("tns:Image"));
    }

    @Test
    public void ea_aFailedFetchIsRetriedThenReportedAsAnError() throws Exception {
        PortalAdSource noServerUrl = new PortalAdSource();
        noServerUrl.setBaseUrl(null);
        try {
            noServerUrl.fetch();
            fail();
        } catch (IOException expected) {
        }
        int before = AdServer.requests.size();
        try {
            ServerClient.fetchData("http://127.0.0.1:" + Phone.AD_PORT + "/clientRequestAd?cid=1", 1);
            fail("an answer that is no image is no success");
        } catch (Exception expected) {
            // fail() throws an Error, which this catch does not take, and any exception other than
            // IOException fails the assertion.
            assertTrue(expected instanceof IOException);
        }
        // Counted from the size before the call, one call with the argument 1 makes six requests
        // reach the server before the error comes out.
        assertEquals(6, AdServer.requests.size() - before);
    }

    @Test
    public void f_packsDecodeToFramesAndAnythingElseIsNotAPack() throws Exception {
        InputStream in = getClass().getResourceAsStream("/110.png");
        byte[] png = new byte[in.available()];
        in.read(png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream pack = new DataOutputStream(bytes);
        // Pack layout: the bytes FPAK, a 16-bit frame count, then per frame a 32-bit time, a
        // 32-bit length and that many PNG bytes; the times 100 and 200 give the two frames the
        // count names.
        pack.writeBytes("FPAK");
        pack.writeShort(2);
        for (int time = 100; time <= 200; time += 100) {
            pack.writeInt(time);
            pack.writeInt(png.length);
            pack.write(png);
        }
        PackDecoder decoder = new PackDecoder();
        assertEquals(0, decoder.decode(bytes.toByteArray()));
        Vector frames = decoder.getFrames();
        assertEquals(2, frames.size());
        assertEquals(200, ((FrameImage) frames.elementAt(1)).time);
        assertEquals(14, ((FrameImage) frames.elementAt(0)).image.getWidth());

        assertEquals("a PNG is not a pack", -1, new PackDecoder().decode(png));
        // Dropping the last 10 bytes cuts into the second frame's PNG, shorter than the length its
        // header gives, which must make decode return -2.
        byte[] cut = new byte[bytes.size() - 10];
        System.arraycopy(bytes.toByteArray(), 0, cut, 0, cut.length);
        assertEquals("a pack cut short is broken", -2, new PackDecoder().decode(cut));
    }
}
