/*
 * Reads up to five menu entries from the application's properties into a shared Hashtable and
 * splices each one that has a link into screen 0 of ScreenStack. initialize must run first with a
 * non-null midlet. It stores the midlet that readProperty and openLink use, fills the table once,
 * and then registers the entries. Each inserted row carries the entry number in its data slot,
 * with 0xff00 added when an icon loaded. That lets getLink find the entry's link again when
 * ScreenStack's command 35 runs, and openLink hands the URL to the midlet.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MenuLoader
{
    /**
     * Keys have the form "menu-item-<n>-name", "-link", "-prio" and "-icon". Values are Strings
     * except the icon, which is an Image.
     */
    private static Hashtable menuItems;
    /**
     * Set from loadItems, which always returns 5, so registerItems checks entries 0 to 4 whether
     * or not each one was stored.
     */
    private static int itemCount = 0;
    private static HG midlet = null;
    private static boolean loaded = false;

    public static void initialize( HG midlet )
    {

    if ( midlet == null )
    {
        return;
    }

        MenuLoader.midlet = midlet;

    if ( menuItems == null )
        {
        menuItems = new Hashtable();
        itemCount = loadItems();
        }
        // Make sure items are always registered.
        registerItems();
    }



    private static int loadItems()
    {
        int i = 0;
        for ( ; i < 5; ++i )
        {
            String name = readProperty( "menu-item-" + String.valueOf( i ) +
                                        "-name" );
            String link = readProperty( "menu-item-" + String.valueOf( i ) +
                                        "-link" );
            String prio = null;
            Image icon = null;

            // An entry is kept only when both name and link exist. If either is missing, none of
            // its keys are stored, getLink returns null for it and registerItems skips it.
            if ( name != null && link != null )
            {
                menuItems.put( "menu-item-" + String.valueOf( i ) +
                               "-name", name );
                menuItems.put( "menu-item-" + String.valueOf( i ) +
                               "-link", link );
                prio = readProperty( "menu-item-" + String.valueOf( i ) +
                               "-prio" );
                if (prio != null)
                {
                    menuItems.put( "menu-item-" + String.valueOf( i ) +
                                   "-prio", prio );
                }
                String iconName = readProperty( "menu-item-" + String.valueOf( i ) +
                               "-icon" );
                if (iconName != null)
                {
                    // Any exception while loading the image leaves the -icon key absent; the entry
                    // is still registered, only without the icon flag.
                    try
                    {
                        icon = Image.createImage( "/" + iconName );
                        menuItems.put( "menu-item-" + String.valueOf( i ) +
                                       "-icon", icon );
                    }
                    catch ( Exception e )
                    {
      }
                }
            }
        }
        return i;
    }

    private static void registerItems()
    {
        for ( int i = 0; i < itemCount; i++ )
        {
            if ( getLink( i ) != null )
            {
                // Marks items that have an icon.
                int flags = i;
                if ( menuItems.containsKey( "menu-item-" + String.valueOf( i ) +
                               "-icon") )
                {
                    // Example: entry 2 with a loaded icon gets flags 0xff02, and getLink(0xff02)
                    // masks that back to entry 2.
                    flags = 0xff00 | i;
                }
                // With a priority the row goes to that position in screen 0. insertMenuItem drops
                // the row without effect if that position is below 0 or past the current row
                // count.
                if ( getPriority( i ) != -1 )
                {
                    ScreenStack.insertMenuItem(
                        // Screen to insert to
                        0,
                        // Insert position
                        getPriority( i ),
                        // Label
                        getNameValue( i ),
                        // Open URL
                        35,
                        101,
                        flags
                    );
                }
                else
                {
                    // By default just adds it at the end of the menu.
                    ScreenStack.insertMenuItem(
                        // Screen to insert to
                        0,
                        // Insert position
                        ScreenStack.screens[ 0 ].length,
                        // Label
                        getNameValue( i ),
                        // Open URL
                        35,
                        101,
                        flags
                    );
                }
            }
        }
    }

    /**
     * Masking to the low byte accepts either a plain entry number or the flag value kept in a
     * row's data slot, which is what ScreenStack's command 35 passes.
     */
    public static String getLink( int index )
    {
         return ( String )menuItems.get(
                "menu-item-"
                + String.valueOf( index & 0xFF ) +
                "-link" );
    }

    private static int getNameValue( int index )
    {
        String name = ( String )menuItems.get(
                "menu-item-"
                + String.valueOf( index ) +
                "-name" );
        // The name property must be a decimal integer, used as a text index; any other value
        // throws NumberFormatException out of registerItems.
        return Integer.valueOf( name ).intValue();
    }

    /**
     * Takes the plain entry number. Unlike getLink it does not mask, so a value with 0xff00 set
     * finds no key and yields null.
     */
    public static Image getIcon( int index )
    {
       if ( menuItems.containsKey(
                "menu-item-"
                + String.valueOf( index ) +
                "-icon" ) )
       {
           return ( Image )menuItems.get(
                "menu-item-"
                + String.valueOf( index ) +
                "-icon" );
       }
       return null;
    }

    private static int getPriority( int index )
    {
       if ( menuItems.containsKey(
                "menu-item-"
                + String.valueOf( index ) +
                "-prio" ) )
       {
            String priority = ( String )menuItems.get(
                "menu-item-"
                + String.valueOf( index ) +
                "-prio" );
           return Integer.valueOf( priority ).intValue();
    }
       return -1;
    }

    private static String readProperty( String property )
    {
        String value = null;

    // Null, empty and "null" names are not looked up, and an exception from the lookup also gives
    // null, so callers only test for null.
    if ( property != null && !property.equals( "" ) &&
             !property.equals( "null" ) )
    {
            try
            {
                value = midlet.getAppProperty( property );
        }
            catch ( Exception e )
        {
                value = null;
            }
        }
        return value;
    }

    public static void openLink( String url )
    {

    if ( url == null )
    {
        return;
    }

        try
        {
            // A true result from platformRequest is followed by destroyApp(false). Without a
            // stored midlet the NullPointerException is caught below and nothing happens.
            if ( midlet.platformRequest( url ) )
            {
                midlet.destroyApp( false );
            }
        }
        catch ( Exception e )
        {
        }
    }

}
