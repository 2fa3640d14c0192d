/*
 * Draws a full-screen menu background: a frame of tiled border images, a colour-cycling title bar
 * with an optional centred icon, and particles streaming out from a point near the top centre. The
 * constructor writes the icon id and margins into static fields, so all instances share them and
 * the last one built wins; paint reads them each frame. drawParticles keeps particle state in a
 * static array across frames, spawning, advancing and freeing slots one call at a time. On screens
 * 33 and 32 the frame is replaced by a plain fill, and particles cover the whole screen.
 */
import javax.microedition.lcdui.Graphics;

public final class StarburstBackground extends Widget
{
	/**
	 * Height is the icon height plus 10 when config[1] is non-negative, else 0; MenuView.build
	 * subtracts this height again so the background takes no layout space.
	 */
	public StarburstBackground(final int[] config)
    {
        iconId = config[1];
		bounds = new Bounds(0, 0, 0, 0);
		if (iconId >= 0)
			bounds.height = Layout.getImageHeight(iconId) + 10;
		topMargin = Layout.getImageHeight(96);
		bottomMargin = Layout.getImageHeight(101);
    }


    /**
     * Draws the particles flying out from the centre. Each particle packs
     * its x, y and depth into three 10-bit fields; 0 means inactive.
     */
    public static void drawParticles(Graphics g, int clipX, int clipY, int clipW, int clipH)
    {
        int x1;
        int y1;
        int angle;
        int j;
        int step;
        int x2;
        int y2;
        int x3;
        int y3;
        int px;
        int py;
        int pz;
        int depth;
        int jitter;

		// An x or y of -1 selects the area inside the side, top and bottom border images, the same
		// area MenuView.build uses for its bounds.
		if (clipX == -1 || clipY == -1) {
			clipX = Layout.getImageWidth(98);
			clipY = topMargin;
			clipW = Layout.screenWidth - (Layout.getImageWidth(98) << 1);
			clipH = Layout.screenHeight - (bottomMargin + topMargin);
		}
		g.setClip(clipX, clipY, clipW, clipH);

		g.setColor(Layout.getColor(30));

        jitter = Layout.screenWidth / 20;
		x1 = Layout.screenWidth >> 1;
		y1 = rowHeight + (Layout.screenWidth >> 1);
		depth = Layout.screenWidth >> 2;
        // With 60 slots the step is 6 degrees, so slot j spawns within the wedge starting at j*6
        // degrees.
        step = 360 / particles.length;
        for (j=0; j<particles.length; j++)
        {
            angle = j * step;
            if (particles[j] <= 0)
            {
				// A free slot refills only on frames divisible by j+1 and when random(2) returns
				// 0, so higher slots refill less often.
				if ((HG.frameCounter % (j + 1)) == 0 && GameActions.random(2) == 0) {
					angle += GameActions.random(step >> 1);
                    px = (Layout.screenWidth >> 1)
                                + (GameActions.cos(angle) * 5 / 255)
                                + GameActions.randomRange(-jitter*3, jitter*3);
                    py = (Layout.screenWidth >> 1)
                                + (GameActions.sin(angle) * 5 / 255)
								+ rowHeight
                                + GameActions.randomRange(-jitter*3, jitter*3);
                    pz = Layout.screenWidth >> 1;
                    // x sits in bits 0-9, y in 10-19 and z in 20-29, so each must stay within
                    // 0..1023; a packed 0 marks the slot free.
                    particles[j] = px | (py << 10) | (pz << 20);
                }
            }
            else
            {
                px = particles[j] & 0x3ff;
                py = (particles[j] >> 10) & 0x3ff;
                pz = (particles[j] >> 20) & 0x3ff;

				// Capping the divisor at -1 keeps it from reaching zero. Example: depth 60, pz 70,
				// px - x1 = 30: x2 = 1800 / -10 = x1 - 180, x3 = 1800 / -9 = x1 - 200, so streaks
				// grow as pz nears depth.
				x2 = (px - x1) * depth / Math.min(depth - pz, -1) + x1;
				y2 = (py - y1) * depth / Math.min(depth - pz, -1) + y1;
				x3 = (px - x1) * depth / Math.min(depth - pz + 1, -1) + x1;
				y3 = (py - y1) * depth / Math.min(depth - pz + 1, -1) + y1;

				// The slot is freed before drawing once pz falls to depth, so a particle spawned
				// at screenWidth/2 lasts about screenWidth/4 frames.
				if (pz <= depth) {
					particles[j] = 0;
                    continue;
                }
                pz--;
				particles[j] = px | (py << 10) | (pz << 20);
                // Five one-pixel-offset lines thicken the streak into a plus-shaped brush.
                g.drawLine(x2, y2, x3, y3);
                g.drawLine(x2+1, y2, x3+1, y3);
                g.drawLine(x2, y2+1, x3, y3+1);
                g.drawLine(x2-1, y2, x3-1, y3);
                g.drawLine(x2, y2-1, x3, y3-1);
            }
        }
    }

    public final void paint(Graphics g)
    {
        int y = 0;
        int m = 0;
        int z = 0;
        
		if (ScreenStack.getCurrentScreen() == 33 || ScreenStack.getCurrentScreen() == 32) {
			g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
			g.setColor(HG.backgroundColor);
			g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);

		} else {
			g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
			g.setColor(Layout.getColor(25));
			g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);

			g.setColor(Layout.getColor(26));
			g.fillRect(Layout.getImageWidth(98) - 10, 0,
							  Layout.screenWidth - (Layout.getImageWidth(98) << 1) + 10,
							  Layout.screenHeight);

			// Top edge: image 95 at the left, 96 tiled across, 97 at the right; the bottom edge
			// repeats this with 100, 101 and 102.
			y = Layout.getImageWidth(95);
			z = Layout.getImageWidth(97);
			m = Layout.getImageWidth(96);
			Layout.drawImage(g, 0, 0, 95);
			for (; y <= Layout.screenWidth - z; y += m)
				Layout.drawImage(g, y, 0, 96);

			Layout.drawImage(g, Layout.screenWidth, 0, 97);

			m = Layout.getImageHeight(98);
			for (y = Layout.getImageHeight(95); y <= Layout.screenHeight - m; y += Layout.getImageHeight(98))
			{
				Layout.drawImage(g, 0, y, 98);
				Layout.drawImage(g, Layout.screenWidth, y, 99);
			}

			Layout.drawImage(g, 0, Layout.screenHeight, 100);
			y = Layout.getImageWidth(95);
			z = Layout.getImageWidth(97);
			m = Layout.getImageWidth(96);
			for (; y <= Layout.screenWidth - z; y += m)
				Layout.drawImage(g, y, Layout.screenHeight, 101);

			Layout.drawImage(g, Layout.screenWidth, Layout.screenHeight, 102);

			y = 13;
			m = 10;

			g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
            // The phase advances 30 per paint over a period of 300, so each colour blends into the
            // next over 10 frames; at phase 450 colour 1 blends toward colour 2 at weight 50 of
            // 100.
            colorPeriod = 300;
			g.setColor(Layout.blendColors(colors[(colorPhase / colorPeriod) % colors.length],
                            colors[(colorPhase / colorPeriod + 1) % colors.length],
                       (colorPhase % colorPeriod) * 100 / colorPeriod, 100));
            colorPhase += 30;
			g.fillRect(13, 10, Layout.screenWidth - 26, Layout.getImageHeight(94));

			Layout.drawImage(g, y, m, 93);

			Layout.drawImage(g, Layout.screenWidth - y, m, 94);
			if (iconId >= 0)
				Layout.drawImage(g, Layout.screenWidth >> 1, m, iconId);
		}
		if (ScreenStack.getCurrentScreen() == 33 || ScreenStack.getCurrentScreen() == 32)
			drawParticles(g, 0, 0, Layout.screenWidth, Layout.screenHeight);
		else
			drawParticles(g, -1, -1, -1, -1);
    }

    /**
     * Set by the constructor; drawParticles uses them for its default clip.
     */
    public static int topMargin = 0;
    public static int bottomMargin = 0;

    /**
     * Vertical shift of the particle centre, added both to spawn y and to the projection centre
     * y1.
     */
    private static final int rowHeight = Layout.screenHeight / 6;
    private static int[] particles = new int[60];
    private static final int[] colors = { Layout.getColor(27),
												Layout.getColor(28),
												Layout.getColor(27),
												Layout.getColor(29) };
    private static int iconId;
    private static int colorPeriod;
    private static int colorPhase;
}
