import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A layout and state container for ordered, scrollable menu contents.
 * This class doesn't actually paint items itself - those are handled by
 * \see Widget and subclasses - rather, it serves as a container and
 * helper for height calculations, focusability, contents, commands, and
 * so on.
 */
public final class MenuView
{
    /**
     * Builds a menu contents container from the given configuration.
     * @param config The raw configuration for the menu.
     * @param screenId The screen id reported by getScreenId().
     * @return The constructed menu contents.
     */
    public static MenuView build(final int[][] config, int screenId)
    {
        MenuView menu = new MenuView();
        Vector menuItems = new Vector();
        Widget item;
        int j;
        int k = 0;
        Bounds b;
        String text;
        menu.selectedIndex = -1;
        menu.contentHeight = 0;
        menu.screenId = screenId;
        int top = Layout.getImageHeight(96);
        // bounds is {x, y, width, height}: the screen minus the side borders (image 98 width, both
        // sides), the top border (image 96 height) and the bottom border (image 101 height).
        menu.bounds = new int[4];
        menu.bounds[0] = Layout.getImageWidth(98);
        menu.bounds[1] = top;
        menu.bounds[2] = Layout.screenWidth - (Layout.getImageWidth(98) << 1);
        menu.bounds[3] = Layout.screenHeight - (Layout.getImageHeight(101) + Layout.getImageHeight(96));
        menu.leftAction = -1;
        menu.leftLabelFrame = -1;
        menu.rightAction = -1;
        menu.rightLabelFrame = -1;
        boolean firstLabel = true;
        for (j=0; j<config.length; j++)
        {
            item = null;
            // Items stack vertically: each item's bounds start contentHeight below the menu top,
            // and its height is added after it is built, so config order is screen order.
            b = new Bounds(menu.bounds[0],
                           menu.bounds[1] + menu.contentHeight,
                           menu.bounds[2],
                           -1);
            
            switch(config[j][0])
            {
                case 100:
                    item = new PushScreenItem(menu, b, config[j]);
                    break;

                case 101:
                    item = new BarItem(menu, b, config[j]);
                    break;
                
                case 203:
                    // The background takes no space in the layout.
                    item = new StarburstBackground(config[j]);
                    // Subtracting here cancels the addition below, so the background adds no
                    // height but is still kept in the item list and painted.
                    menu.contentHeight -= item.getHeight();
                    break;

                case 102:
					item = new ImageItem(menu, b, config[j]);
					break;

                case 103:
					// Only the first label becomes an item; later label entries are built and then
					// dropped, so they take no height and no index.
					item = new LabelItem(menu, b, firstLabel, config[j], config[j][1]);
					if (!firstLabel)
                    {
						item = null;
                    }
					firstLabel = false;
					break;

				case 104:
					text = ScreenStack.getScreenText(config[j][1]);
					item = new LabelItem(menu, b, firstLabel, text, config[j][1]);
					if (!firstLabel) item = null;
					firstLabel = false;
					break;

				case 105:
					item = new PulseButton(menu, b);
					break;

				case 50:
					b = new Bounds(menu.bounds[0],
							   menu.bounds[1] + menu.contentHeight,
							   -1, -1);
					item = new DialogWidget(menu, b, config[j]);
					break;

                // Entries 2 and 3 set a command's label frame and action only and add no item; -1
                // means unset.
                case 2:
                    menu.rightLabelFrame = config[j][1];
                    menu.rightAction = config[j][2];
                    break;

					case 3:
					menu.leftLabelFrame = config[j][1];
					menu.leftAction = config[j][2];
					break;

                default:
                    break;
            }
            if (item != null)
            {
                menu.contentHeight += item.getHeight();
                menuItems.addElement(item);
                // The first item with flag 1 gets the selection, and -1 stays if no item has it. k
                // counts only added items, so it matches the vector index.
                if (menu.selectedIndex == -1)
                {
                    if (item.hasFlag(1))
                    {
                        menu.selectedIndex = k;
                    }
                }
                k++;
            }
        }
        menu.scrollOffset = 0;
        menu.items = menuItems;
        return menu;
    }
    
    
    /**
     * Get the current scroll offset (in pixels.)
     */
    public final int getScrollOffset()
    {
        return scrollOffset;
    }

    /**
     * Get the bounds of the menu area.
     */
    public final int[] getBounds()
    {
        // Returns the internal array itself, so writes to it move the menu area.
        return bounds;
    }
    
    /**
     * Get the current widget.
     */
    public final Widget getSelectedItem()
    {
        if (selectedIndex >= 0)
        {
            return (Widget)items.elementAt(selectedIndex);
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Get the current item index.
     */
    public final int getSelectedIndex()
    {
        return selectedIndex;
    }
    
    public final int getScreenId()
    {
        return screenId;
    }
    
    /**
     * Clips drawing to the menu area.
     */
    public final void applyClip(Graphics g)
    {
        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    /**
     * Paints the items, the command labels and the scroll arrows.
     */
    public final void paint(Graphics g)
    {
        int j;
        int k;
        int w;
        Widget item;
        
        // Update the scrolling offset.
        if (scrollTarget != scrollOffset)
        {
            // Eases toward the target by 20% of the remaining distance, at least 1 px so small
            // gaps still close. From 0 to target -100 the offset goes -20, -36, -48 and so on.
            k = scrollTarget - scrollOffset;
            k = Math.abs(k * 20 / 100);
            if (scrollTarget > scrollOffset)
            {
                scrollOffset += Math.max(1, k);
            }
            else
            {
                scrollOffset -= Math.max(1, k);
            }
        }

        // Paint each item that doesn't have flag 4 set.
        j = items.size();
        for (k = 0; k < j; k++)
        {
            item = (Widget)items.elementAt(k);
            if(!item.hasFlag(4))
            {
                item.paint(g);
            }
        }

        // Temporarily update the selection, so that we can paint the
        // commands and arrows on the screen.
        {
			if (ScreenStack.getCurrentScreen() == 33 || ScreenStack.getCurrentScreen() == 32)
			{
				if (g != null)
				{
					g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
				}
				AdManager.drawBanner(g, Layout.screenHeight / 2);
			}

            int leftLabel = leftLabelFrame;
            int rightLabel = rightLabelFrame;
            // An unset left command falls back to the selected item's kind as its label frame; an
            // unset right command shows frame 0 only when back navigation is possible.
            if (leftLabel == -1 && selectedIndex >= 0)
                leftLabel = getSelectedItem().getKind();
            if (rightLabel == -1 && ScreenStack.canGoBack())
                rightLabel = 0;
            g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
            k = Layout.screenHeight;
            w = Layout.getImageWidth(90) >> 1;
            w += 16;
            if (leftLabel >= 0)
                Layout.drawFrame(g, w, k, 90,
                             leftLabel);
            if (rightLabel >= 0)
                Layout.drawFrame(g, Layout.screenWidth - w, k, 90,
                             rightLabel);

            // Probes one step each way and restores the selection after each, so arrows 8 and 7
            // appear only when a flag-1 item lies after or before without wrapping.
            j = selectedIndex;

            if (j >= 0)
                stepForward();
            if (selectedIndex > j)
            {
                Layout.drawFrame(g,
                     (Layout.screenWidth >> 1) + (Layout.getImageHeight(90) >> 1),
                     k, 90, 8);
            }
            selectedIndex = j;
            
            if (j >= 0)
                stepBackward();
            if (selectedIndex < j)
            {
                Layout.drawFrame(g,
                     (Layout.screenWidth >> 1) - (Layout.getImageHeight(90) >> 1),
                     k, 90, 7);
            }
            selectedIndex = j;
        }
    }
    
    /**
     * Handles the key rules; returns whether the input was consumed.
     */
    public final boolean handleKey()
    {
        boolean handled = false;
        Widget item = getSelectedItem();
        // A focusable selected item claims all input: the method reports it as handled without
        // checking any rule.
        if (item != null)
            handled = item.isFocusable();

		if (!(handled)) {

			// Rules 24, 22 and 23 are checked independently, so one call may act on several of
			// them.
			if (KeyState.isRuleActive(24))
        {
				if (this.leftAction >= 0)
                    ScreenStack.handleCommand(this.leftAction);
				else
                    activateSelected();
				
				handled = true;
			}

			if (KeyState.isRuleActive(22))
        {
				activateSelected();
				handled = true;
			}

			// Runs the right action, else command 5 when back is possible, and counts as handled
			// either way.
			if (KeyState.isRuleActive(23))
        {
				if (this.rightAction >= 0)
                    ScreenStack.handleCommand(this.rightAction);
				else
				{
					if (ScreenStack.canGoBack())
                        ScreenStack.handleCommand(5);
				}
				handled = true;
			}
		}
		return handled;
	}

    /**
     * Moves the selection to the next item with flag 1, wrapping around.
     */
    private void stepForward()
    {
        int size;
        // Ends only if some item has flag 1; all callers first require selectedIndex >= 0, which
        // build sets only on a flag-1 item.
        do
        {
            size = items.size();
            selectedIndex++;
            if (selectedIndex >= size)
                selectedIndex = 0;
                
        } while(!((Widget)items.elementAt(selectedIndex)).hasFlag(1));
    }

    /**
     * Moves the selection to the previous item with flag 1, wrapping around.
     */
    private void stepBackward()
    {
        int size;
        do
        {
            size = items.size();
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = size - 1;

        } while(!((Widget)items.elementAt(selectedIndex)).hasFlag(1));
    }
    
    /**
     * Moves the selection forward and calls update() on the item that lost it. Does nothing when
     * nothing is selected.
     */
    public final void moveForward()
    {
        if (selectedIndex >= 0)
        {
            int j = selectedIndex;
            stepForward();
            if (j != selectedIndex)
            {
                ((Widget)items.elementAt(j)).update();
            }
        }
    }

    public final void moveBackward() 
    {
        if (selectedIndex >= 0)
        {
            int j = selectedIndex;
            stepBackward();
            if (j != selectedIndex)
            {
                ((Widget)items.elementAt(j)).update();
            }
        }
    }

    private void activateSelected()
    {
        if (selectedIndex >= 0)
        {
            ((Widget)items.elementAt(selectedIndex)).onSelect();
        }
    }

    /**
     * Sets the scroll target so that the given y lies at the bottom of the
     * menu area.
     */
    public final void scrollTo(int y)
    {
        // Puts y at the menu's bottom edge, clamped to 0 so content never scrolls below its start.
        // Top 20, height 200, y 250: target -30.
        scrollTarget = -(y - (bounds[3] + bounds[1]));
        if (scrollTarget > 0)
            scrollTarget = 0;
    }

        
    private Vector items;
    private int selectedIndex;
    private int screenId;
    private int scrollOffset;
    private int scrollTarget;
    private int contentHeight;
    private int[] bounds;
    private int leftAction;
    private int leftLabelFrame;
    private int rightAction;
    private int rightLabelFrame;

    protected int anchorX;
    protected int anchorY;
    protected Display2 host;
}
