import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void boot() {
        Phone.start();
    }

    @Test
    public void startsOnTheAdsNotice() {
        Phone.waitFor("screen 29", () -> ScreenStack.isPending() && ScreenStack.getCurrentScreen() == 29);
    }
}
