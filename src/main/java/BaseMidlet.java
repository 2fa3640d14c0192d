import javax.microedition.midlet.MIDlet;

abstract class BaseMidlet extends MIDlet {
    public void constructorMainApp() {
    }
}
