/*
 * Draws a settings entry inside a MenuView, pulses its colour while it is selected, and opens the
 * settings screen when chosen. The constructor decides whether there is anything to show. With
 * settings enabled it builds a Sprite from the settings label and sets flag 1. Otherwise it sets
 * flag 4, shrinks to zero size and leaves icon null, so paint draws nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class PulseButton extends Widget
{
    private Sprite icon;
    private int pulse;
    private int pulseStep;

    public PulseButton( MenuView parent, Bounds bounds )
    {
        this.parent = parent;
        this.bounds = bounds;

        pulse = 0;
        pulseStep = 4;

        // A negative width or height means use the default; the fallback height is the same one
        // getDefaultHeight returns.
        if ( this.bounds.width < 0 )
            this.bounds.width = getDefaultWidth();

        if ( this.bounds.height < 0 )
            this.bounds.height = Resources
                              .getFontHeight( 3 ) + 4;

        if ( HG.settings != null && HG.settings.enabled )
       
        {
            icon = new Sprite(
                HG.settings.getLabel(),
                this.bounds.width, this.bounds.height,
                        3,
        1052, 1052 );

            addFlag( 1 );
        }
        else
        {
            addFlag( 4 );
            this.bounds.width = 0; // Nothing to show.
            this.bounds.height = 0;
        }
    }

    protected final int getDefaultHeight()
    {
      return Resources
        .getFontHeight( 3 ) + 4;
    }

    public final void paint( Graphics g )
    {
        if ( icon == null )
        {
            return;
        }

        int y = bounds.y + parent.getScrollOffset();
        parent.applyClip( g );

        boolean selected =
                parent.getSelectedItem() == this;

        int colour = 0;

        if ( selected )
        {
            colour = Layout.blendColors(
                Layout.getColor( 19 ),
                Layout.getColor( 18 ), pulse, 100 );
            // pulse bounces between 0 and 100 by 4 per paint, so the painted values run 96, 100,
            // 100, 96. After 100 is painted, 104 is clamped back to 100 and the step flips to -4.
            pulse += pulseStep;

            if ( pulse < 0 )
            {
                pulse = 0;
                pulseStep = -pulseStep;
            }
            else if ( pulse > 100 )
            {
                pulse = 100;
                pulseStep = -pulseStep;
            }

            icon.draw( g, bounds.x, y, colour, colour, true );

            // Keeps the selected button's bottom edge scrolled into view on every paint.
            parent.scrollTo( bounds.y + bounds.height );
        }
        else
        {
            icon.draw( g, bounds.x, y, Layout.getColor( 18 ),
                    Layout.getColor( 18 ), false );
        }
    }


    public final void onSelect()
    {
        ScreenStack.clearPending();
        HG.setScreen( 11 );
        HG.settings.open();
    }

    public final void update()
    {
        pulse = 0;
        pulseStep = 4;
        icon.offset = 0;
    }

    public final int getKind()
    {
        return 2;
    }
}
