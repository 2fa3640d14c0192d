import java.util.Hashtable;

/**
 * Stand-in for the Vserv analytics agent (the real SDK is not to be had):
 * it takes the configuration and reports nothing.
 */
public class VservAgent {
	public VservAgent(HG midlet, Hashtable config) {
	}

	public void showAtStart() {
	}

	public void showAtEnd() {
	}
}
