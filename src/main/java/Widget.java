/*
 * Base widget with no-op paint, update and onSelect hooks and screen-sized defaults; subclasses
 * set bounds and parent and override what they need.
 */
import javax.microedition.lcdui.Graphics;

public class Widget
{

  protected Bounds bounds;
  protected MenuView parent;

  private int flags;


  protected Widget()
  {
      }

  public void paint( Graphics g ) {}

  public boolean isFocusable()
  {
    return false;
  }

  public void update(){}

  public void onSelect(){}

  public int getKind()
  {
    return -1;
  }

  public int getHeight()
  {
    return bounds.height;
  }

  protected int getDefaultWidth()
  {
    return Layout.screenWidth;
  }

  protected int getDefaultHeight()
  {
    return Layout.screenHeight;
  }

  public final void addFlag( int flag )
  {
    flags |= flag;
  }

  public final boolean hasFlag( int flag )
  {
    // True only if every bit of flag is set: with flags 0b0110, flag 0b0100 gives true and 0b0101
    // gives false.
    return ( flags & flag ) == flag;
  }
}
