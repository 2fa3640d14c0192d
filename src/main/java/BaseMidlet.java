/*
 * Abstract MIDlet base whose constructor runs an overridable setup hook.
 */
import javax.microedition.midlet.MIDlet;

abstract class BaseMidlet extends MIDlet {
    protected BaseMidlet() {
        // Subclass overrides run before the subclass's own fields initialize.
        constructorMainApp();
    }

    public void constructorMainApp() {
    }
}
