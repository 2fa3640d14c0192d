/*
 * Static holder for ad state: init picks the ad adapter by class name and launches an AdLoader
 * thread, whose result onLoaded keeps as the single pending AdResponse. drawBanner and openLink
 * read that first pending entry, and openLink also starts a fresh load. Status screens go through
 * ScreenStack.pushScreen followed by markPending. load and onLoaded need init to have run, since
 * it creates the pending list and the adapter.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AdManager {
    private static HG midlet;
    private static Vector pending;
    private static Thread worker;
    private static AdSource adapter;
    private static boolean started = false;

    public static void init(HG midlet) {
        AdManager.midlet = midlet;
        pending = new Vector();
        ServerClient.readProperty("hg-ad-system", AdManager.midlet);
        String baseUrl = ServerClient.readProperty("hg-ad-server-url", AdManager.midlet);
        try {
            // A missing adapter class lands in the catch and shows screen 34 instead of starting a
            // load.
            adapter = (AdSource) Class.forName("PortalAdSource").newInstance();
            adapter.setBaseUrl(baseUrl);
            ScreenStack.pushScreen(31);
            ScreenStack.markPending();
            startWorker(true);
        } catch (Exception e) {
            ScreenStack.pushScreen(34);
            ScreenStack.markPending();
        }
    }

    // a retry, with no ad yet, goes on to screen 30 when the ad comes
    public static void load() {
        startWorker(pending.isEmpty());
    }

    private static void startWorker(boolean success) {
        worker = new Thread(new AdLoader(success));
        worker.start();
    }

    // drops the running loader
    public static void cancel() {
        // Only the reference is forgotten; the thread keeps running and its onLoaded or
        // clearWorker calls still take effect.
        worker = null;
    }

    public static boolean isRunning() {
        return worker != null;
    }

    protected static String getProperty(String name) {
        return ServerClient.readProperty(name, midlet);
    }

    public static void reportStatus(int code) {
        ScreenStack.pushScreen(code);
        ScreenStack.markPending();
    }

    /**
     * Returns the height of the first pending image, or 0 when there is none; a null Graphics
     * measures without drawing. The image is centred horizontally with its top at y.
     */
    public static int drawBanner(Graphics g, int y) {
        if (pending == null || pending.isEmpty())
            return 0;
        AdResponse ad = (AdResponse) pending.elementAt(0);
        if (ad == null || ad.getImage() == null)
            return 0;
        int h = ad.getImage().getHeight();
        if (g == null)
            return h;
        g.drawImage(ad.getImage(), Layout.screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        return h;
    }

    public static void openLink() {
        if (pending == null || pending.isEmpty())
            return;
        AdResponse ad = (AdResponse) pending.elementAt(0);
        String link;
        // When platformRequest returns true the MIDlet is destroyed; in every case a new load
        // starts without the success screen and the app pauses.
        if ((link = ad.url) != null) {
            try {
                if (midlet.platformRequest(link))
                    midlet.destroyApp(false);
            } catch (Exception e) {
                // ignored
            }
        }
        startWorker(false);
        midlet.pauseApp();
    }

    static AdSource getAdapter() {
        return adapter;
    }

    static void onLoaded(Object obj) {
        if (obj == null)
            return;
        if (obj instanceof AdResponse)
            pending.addElement((AdResponse) obj);
        // Reached with an empty list only when obj was not an AdResponse and nothing was held;
        // screen 35 is shown and worker stays set.
        if (pending.size() <= 0) {
            ScreenStack.pushScreen(35);
            ScreenStack.markPending();
            return;
        }
        // Keeps only the newest ad: after a second is added, the older one at index 0 is dropped.
        if (pending.size() > 1)
            pending.removeElementAt(0);
        worker = null;
    }

    /**
     * The argument is ignored; returning null lets callers assign the result.
     */
    static Thread clearWorker(Thread t) {
        worker = null;
        return null;
    }

    static Vector getPending() {
        return pending;
    }

    static void reportFailure(int code) {
        ScreenStack.pushScreen(code);
        ScreenStack.markPending();
    }

}
