/*
 * Draws one line of text clipped to its own box, with a shadow copy one pixel down and right drawn
 * first. A text that fits is centred. A wider text is shifted left by offset, which grows by one
 * pixel on each selected draw and wraps back to 0. The caller's clip is saved and restored around
 * the drawing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text label of a fixed size: the text is centred in it, with a shadow;
 * a text wider than the label scrolls while the label is selected.
 */
public final class Sprite
{
    /**
     * Pixels the text is shifted left. ImageItem.update sets it back to 0.
     */
    public int offset;

    private String text;
    private int width;
    private int height;
    private int font;
    private int shadow;
    private int selectedShadow;

    public Sprite( String text, int width, int height, int font,
                   int shadow, int selectedShadow )
    {
        this.text = text;
        this.width = width;
        this.height = height;
        this.font = font;
        this.shadow = shadow;
        this.selectedShadow = selectedShadow;
    }

    public final void draw( Graphics g, int x, int y, int colour,
                            int selectedColour, boolean selected )
    {
        Font f = Resources.fonts[ font ];
        int textWidth = f.stringWidth( text );
        int left = x + ( ( width - textWidth ) >> 1 );
        if ( textWidth > width )
        {
            left = x - offset;
            // The increment comes after left is computed, so the new offset shows on the next
            // draw. A 100-pixel text in an 80-pixel label shows offsets 0 to 20, then starts again
            // at 0.
            if ( selected && ++offset > textWidth - width )
            {
                offset = 0;
            }
        }
        int top = y + ( ( height - f.getHeight() ) >> 1 );

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so the text also stays inside the caller's
        // clip.
        g.clipRect( x, y, width, height );
        g.setFont( f );
        g.setColor( selected ? selectedShadow : shadow );
        g.drawString( text, left + 1, top + 1, Graphics.TOP | Graphics.LEFT );
        g.setColor( selected ? selectedColour : colour );
        g.drawString( text, left, top, Graphics.TOP | Graphics.LEFT );
        g.setClip( clipX, clipY, clipWidth, clipHeight );
    }
}
