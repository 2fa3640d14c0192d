/*
 * Holds the screen size, a colour table and a table of strip images. Each image is found by id and
 * cut into equal-width frames, and a frame is drawn with the anchor stored in the table. init must
 * run first: it copies width and height into screenWidth and screenHeight and loads every strip.
 * All lookups go through find, so an id missing from the table, or an image that failed to load,
 * makes the later call throw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen's size, the colour table and the images: each image id is a
 * file "/id.png" holding its frames side by side, drawn at its anchor.
 */
public final class Layout {
    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
    public static int topMargin;
    public static int bottomMargin;

    // 1-2 dialog title box and text, 18-19 menu items, 20-24 the game,
    // 25-30 the menu background, title and particles, 33 the splash
    static int[] colors = { 0x000000, 0x203060, 0xffffff, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0xd0d0d0, 0xffd040,
            0xffffff, 0x40a0ff, 0x000018, 0x8080a0, 0xff4020, 0x101020, 0x182848, 0x3050a0, 0x5070c0, 0x7040a0,
            0x8090c0, 0, 0, 0x000000 };

    // { image id, frames, anchor }
    private static int[][] images = {
            { 71, 4, Graphics.HCENTER | Graphics.VCENTER },    // beam charge
            { 90, 9, Graphics.HCENTER | Graphics.BOTTOM },     // soft key labels
            { 93, 1, Graphics.TOP | Graphics.LEFT },           // title box ends
            { 94, 1, Graphics.TOP | Graphics.RIGHT },
            { 95, 1, Graphics.TOP | Graphics.LEFT },           // frame: top
            { 96, 1, Graphics.TOP | Graphics.LEFT },
            { 97, 1, Graphics.TOP | Graphics.RIGHT },
            { 98, 1, Graphics.TOP | Graphics.LEFT },           // frame: sides
            { 99, 1, Graphics.TOP | Graphics.RIGHT },
            { 100, 1, Graphics.BOTTOM | Graphics.LEFT },       // frame: bottom
            { 101, 1, Graphics.BOTTOM | Graphics.LEFT },
            { 102, 1, Graphics.BOTTOM | Graphics.RIGHT },
            { 110, 1, Graphics.HCENTER | Graphics.VCENTER },   // the player
            { 111, 1, Graphics.HCENTER | Graphics.VCENTER },   // enemies
            { 112, 1, Graphics.HCENTER | Graphics.VCENTER },
            { 113, 1, Graphics.HCENTER | Graphics.VCENTER },
            { 115, 1, Graphics.HCENTER | Graphics.VCENTER },   // shots
            { 116, 1, Graphics.HCENTER | Graphics.VCENTER },
            { 117, 1, Graphics.HCENTER | Graphics.VCENTER },
            { 118, 1, Graphics.HCENTER | Graphics.VCENTER },
            { 119, 1, Graphics.HCENTER | Graphics.VCENTER },
            { 123, 1, Graphics.TOP | Graphics.HCENTER } };     // title
    /**
     * Slot i holds the image for images[i]. A file that fails to load leaves null there.
     */
    private static Image[] loaded = new Image[images.length];

    public static void init() {
        screenWidth = width;
        screenHeight = height;
        // Each load stands alone, so the order of the loop does not matter.
        for (int i = images.length; --i >= 0;) {
            try {
                loaded[i] = Image.createImage("/" + images[i][0] + ".png");
            } catch (Exception e) {
            }
        }
    }

    public static int getColor(int index) {
        return colors[index];
    }

    /**
     * Searches from the end and returns -1 when no entry has the id. Callers then index with -1
     * and throw.
     */
    private static int find(int id) {
        int i = images.length;
        while (--i >= 0 && images[i][0] != id)
            ;
        return i;
    }

    /**
     * Gives the width of one frame: strip width divided by frame count. A 180-pixel strip with 9
     * frames gives 20.
     */
    public static int getImageWidth(int id) {
        int i = find(id);
        return loaded[i].getWidth() / images[i][1];
    }

    public static int getImageHeight(int id) {
        return loaded[find(id)].getHeight();
    }

    /**
     * The attribute is a column of the table: 0 is the id, 1 the frame count, 2 the anchor.
     */
    public static int getAttribute(int id, int attribute) {
        return images[find(id)][attribute];
    }

    /**
     * The table is static, so the new anchor applies to every later draw of this id.
     */
    public static void setAttribute(int id, int anchor) {
        images[find(id)][2] = anchor;
    }

    public static void drawFrame(Graphics g, int x, int y, int id, int frame) {
        int i = find(id);
        int w = loaded[i].getWidth() / images[i][1];
        // Frame n starts at n times the frame width; frame 2 of 20-pixel frames starts at x 40.
        // Transform 0 draws it unturned.
        g.drawRegion(loaded[i], frame * w, 0, w, loaded[i].getHeight(), 0, x, y, images[i][2]);
    }

    public static void drawImage(Graphics g, int x, int y, int id) {
        drawFrame(g, x, y, id, 0);
    }

    // the frame is the high byte of a packPair
    public static void drawSprite(Graphics g, int x, int y, int id, int packed) {
        // packPair(3, 5) gives 0x0305, so frame 3 is drawn.
        drawFrame(g, x, y, id, packed >> 8);
    }

    public static int packPair(int high, int low) {
        // Each half is cut to 8 bits, so packPair(0x1ff, 2) gives 0xff02.
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    /**
     * Mixes blue, green and red separately as from plus the difference times part over whole,
     * using integer division. Anything above the low 24 bits is dropped, and a whole of 0 throws.
     * From 0x000000 to 0xffffff with part 1 of 2, each channel gets 255*1/2 = 127, giving
     * 0x7f7f7f.
     */
    public static int blendColors(int from, int to, int part, int whole) {
        int blended = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xff;
            int b = (to >> shift) & 0xff;
            blended |= (a + (b - a) * part / whole) << shift;
        }
        return blended;
    }
}
