import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: full screen, painted by HG.paintOverlay, keys fed to KeyState.
 */
public class Display2 extends Canvas {
	public Display2() {
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		HG.paintOverlay(g);
	}

	protected void keyPressed(int keyCode) {
		KeyState.updateKey(keyCode, true);
	}

	protected void keyReleased(int keyCode) {
		KeyState.updateKey(keyCode, false);
	}
}
