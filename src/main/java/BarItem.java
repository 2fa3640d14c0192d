import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu entry that runs the command item[2]; the entries MenuLoader adds
 * carry item[3], whose high byte marks an icon.
 */
public final class BarItem extends ImageItem
{
    private Image image;

    public BarItem( MenuView parent, Bounds bounds, int[] menuItem )
    {
        super( parent, bounds, menuItem );

        if ( menuItem.length > 3 && ( menuItem[ 3 ] & 0xff00 ) != 0 )
        {
            image = MenuLoader.getIcon( menuItem[ 3 ] & 0xff );
        }
    }

    public final void paint( Graphics g )
    {
        super.paint( g );
        if ( image != null )
        {
            g.drawImage( image, bounds.x + 2,
                         bounds.y + parent.getScrollOffset() + ( bounds.height >> 1 ),
                         Graphics.LEFT | Graphics.VCENTER );
        }
    }

    public final void onSelect()
    {
        ScreenStack.handleCommand( screen );
    }
}
