import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A wrapped text. Only the first label of a screen becomes an item; a later
 * one adds its text to that first one. A text taller than the menu crawls up.
 */
public final class LabelItem extends Widget
{
    private static LabelItem first;

    private String text;
    private Vector lines;
    private int crawl;

    public LabelItem( MenuView parent, Bounds bounds, boolean firstLabel,
                      int[] menuItem, int textId )
    {
        this( parent, bounds, firstLabel, Resources.getString( textId ), textId );
    }

    public LabelItem( MenuView parent, Bounds bounds, boolean firstLabel,
                      String text, int textId )
    {
        this.parent = parent;
        this.bounds = bounds;

        if ( firstLabel )
        {
            first = this;
            addFlag( 1 );
            setText( text );
        }
        else
        {
            first.setText( first.text + "\n" + text );
        }
    }

    private void setText( String text )
    {
        this.text = text;
        lines = Resources.wrapText( text, Resources.fonts[ 0 ], bounds.width - 4, null );
        bounds.height = lines.size() * Resources.getFontHeight( 0 ) + 4;
    }

    // the label of the ad screens stands for the ad: fire opens its link
    public final void onSelect()
    {
        if ( ScreenStack.getCurrentScreen() == 32 || ScreenStack.getCurrentScreen() == 33 )
        {
            AdManager.openLink();
        }
    }

    public final void paint( Graphics g )
    {
        int lineHeight = Resources.getFontHeight( 0 );
        int y = bounds.y + parent.getScrollOffset() + 2;
        parent.applyClip( g );
        g.setFont( Resources.fonts[ 0 ] );
        g.setColor( Layout.getColor( 18 ) );
        for ( int i = 0; i < lines.size(); i++ )
        {
            g.drawString( ( String )lines.elementAt( i ), bounds.x + ( bounds.width >> 1 ),
                          y + i * lineHeight, Graphics.TOP | Graphics.HCENTER );
        }

        int area = parent.getBounds()[ 3 ];
        int overflow = bounds.height - area;
        if ( overflow > 0 )
        {
            // pause at the top, crawl to the end, pause, start again
            crawl = ( crawl + 1 ) % ( ( overflow + 60 ) * 3 );
            parent.scrollTo( bounds.y + area
                             + Math.max( 0, Math.min( crawl / 3 - 30, overflow ) ) );
        }
    }
}
