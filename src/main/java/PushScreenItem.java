/**
 * Image item that, when selected, pushes its inherited screen onto ScreenStack; construction
 * defers wholly to ImageItem.
 */
public final class PushScreenItem extends ImageItem
{

    public PushScreenItem( MenuView parent, Bounds bounds,
                           int[] menuItem )
    {
        super( parent, bounds, menuItem );
    }

    public final void onSelect()
    {
        ScreenStack.pushScreen( screen );
    }

}
