/*
 * Draws a fixed dialog box, a filled strip at y 40 inside 13-pixel screen margins, with a
 * resource-string sprite centered over it. The constructor fills negative bounds with defaults,
 * builds the sprite and sets the static box geometry that paint uses.
 */
import javax.microedition.lcdui.Graphics;

public final class DialogWidget extends Widget
{
    private Sprite icon;
    private static int boxX;
    private static int boxWidth;


    public DialogWidget( MenuView parent, Bounds bounds, int[] menuItem )
    {
        this.parent = parent;
        this.bounds = bounds;

        // Negative means unset: width becomes screen width minus 26, so a 240-pixel screen gives
        // 214.
        if ( this.bounds.width < 0 )
            this.bounds.width = Layout.screenWidth - 26;

        if ( this.bounds.height < 0 )
            this.bounds.height = Resources
                .getFontHeight( 1 ) + 4;

        icon = new Sprite(Resources.getString( menuItem[ 1 ] ),
                               this.bounds.width, this.bounds.height, 1,
                               1052, 1052 );

        // These fields are static, so each new dialog resets the box for every instance.
        boxX = 13;
        boxWidth = Layout.screenWidth - 26;
    }

    public final int getHeight()
    {
      return 0;
    }

    protected final int getDefaultHeight()
    {
      return Resources.getFontHeight( 1 ) + 4;
    }

    protected final int getDefaultWidth()
    {
      return Layout.screenWidth - 26;
    }

    public final void paint( Graphics g )
    {
      g.setClip( 0, 0, Layout.screenWidth, Layout.screenHeight );

      g.setColor(Layout.getColor( 1 ));
      g.fillRect( boxX, 40, boxWidth,
                  32 );

      int x =
        ( Layout.screenWidth - bounds.width ) / 2;
      icon.draw( g, x, 44,
                     Layout.getColor( 2 ), Layout.getColor( 2 ), false );

        // Restores the parent's clip after the full-screen clip set above.
        parent.applyClip( g );
    }
}
