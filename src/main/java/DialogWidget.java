import javax.microedition.lcdui.Graphics;

public final class DialogWidget extends Widget
{
    private Sprite icon;
    private static int boxX;
    private static int boxWidth;


    public DialogWidget( MenuScreen parent, Rect bounds, int[] menuItem )
    {
        this.parent = parent;
        this.bounds = bounds;

        if ( this.bounds.width < 0 )
            this.bounds.width = Device.width - 26;

        if ( this.bounds.height < 0 )
            this.bounds.height = Text
                .getFontHeight( 1 ) + 4;

        icon = new Sprite(Text.getString( menuItem[ 1 ] ),
                               this.bounds.width, this.bounds.height, 1,
                               1052, 1052 );

        boxX = 13;
        boxWidth = Device.width - 26;
    }

    public final int getHeight()
    {
      return 0;
    }

    protected final int getDefaultHeight()
    {
      return Text.getFontHeight( 1 ) + 4;
    }

    protected final int getDefaultWidth()
    {
      return Device.width - 26;
    }

    public final void paint( Graphics g )
    {
      g.setClip( 0, 0, Device.width, Device.height );

      g.setColor(Device.color( 1 ));
      g.fillRect( boxX, 40, boxWidth,
                  32 );

      int x =
        ( Device.width - bounds.width ) / 2;
      icon.draw( g, x, 44,
                     Device.color( 2 ), Device.color( 2 ), false );

        parent.applyClip( g );
    }
}
