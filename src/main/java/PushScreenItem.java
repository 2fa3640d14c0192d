public final class PushScreenItem extends ImageItem
{

    public PushScreenItem( MenuScreen parent, Rect bounds,
                           int[] menuItem )
    {
        super( parent, bounds, menuItem );
    }

    public final void onSelect()
    {
        ScreenStack.pushScreen( screen );
    }

}
