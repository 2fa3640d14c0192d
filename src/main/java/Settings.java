/**
 * The settings panel: its entry pulses in the main menu and opens screen 11,
 * whose keys it runs while HG is on screen 11.
 */
public final class Settings
{
    public boolean enabled = true;

    public final String getLabel()
    {
        return Resources.getString( 17 );
    }

    public final void open()
    {
        ScreenStack.pushScreen( 11 );
    }

    public final void tick()
    {
        ScreenStack.handleInput();
    }
}
