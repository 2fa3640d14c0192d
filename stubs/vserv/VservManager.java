import java.util.Hashtable;

/**
 * Stand-in for the Vserv ad manager (the real SDK is not to be had): it shows
 * no ad. At the start it hands back to the MIDlet, whose startApp then starts
 * the game; at the end it closes the MIDlet.
 */
public class VservManager {
	private HG midlet;

	public VservManager(HG midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		midlet.startApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
