/*
 * A menu entry drawn as a Sprite label one font-3 line tall. Each paint draws the label in the
 * selected or normal colour and, for kind 102, adds a box that is filled while sound flag item[2]
 * is on. Painting the selected entry also scrolls the menu so that entry stays in view.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A menu entry: on its own (kind 102) it toggles the sound flag item[2] and
 * shows its state in a box; its subclasses give item[2] another use.
 */
public class ImageItem extends Widget
{
    protected Sprite icon;
    protected int screen;
    private boolean toggle;

    public ImageItem( MenuView parent, Bounds bounds, int[] menuItem )
    {
        this.parent = parent;
        this.bounds = bounds;

        screen = menuItem[ 2 ];
        toggle = menuItem[ 0 ] == 102;
        // This overwrites the height in the caller's Bounds object, since only the reference is
        // stored.
        this.bounds.height = Resources.getFontHeight( 3 ) + 4;
        icon = new Sprite( Resources.getString( menuItem[ 1 ] ),
                           this.bounds.width, this.bounds.height, 3,
                           1052, 1052 );
        addFlag( 1 );
    }

    public void paint( Graphics g )
    {
        int y = bounds.y + parent.getScrollOffset();
        parent.applyClip( g );

        boolean selected = parent.getSelectedItem() == this;
        int colour = Layout.getColor( selected ? 19 : 18 );
        icon.draw( g, bounds.x, y, colour, colour, selected );

        if ( toggle )
        {
            // The box is a square of height minus 8 pixels, 4 pixels from the right edge; a
            // 20-pixel entry gets a 12-pixel box.
            int size = bounds.height - 8;
            int x = bounds.x + bounds.width - size - 4;
            g.setColor( colour );
            g.drawRect( x, y + 4, size, size );
            if ( HG.isSoundFlagOn( screen ) )
            {
                g.fillRect( x + 2, y + 6, size - 3, size - 3 );
            }
        }

        if ( selected )
        {
            // The menu scrolls to the entry's bottom edge, so the whole entry stays visible.
            parent.scrollTo( bounds.y + bounds.height );
        }
    }

    public void onSelect()
    {
        // Switches the flag between 1 and 0.
        HG.setSoundFlag( screen, HG.isSoundFlagOn( screen ) ? 0 : 1 );
    }

    public final void update()
    {
        icon.offset = 0;
    }

    public final int getKind()
    {
        return 2;
    }
}
