/*
 * Drives the menus: it keeps a stack of MenuView objects built from the static screens table,
 * paints and feeds input to the top one, and carries out numbered commands. initStack must run
 * before any push, paint or input, and painting, input and most commands expect a non-empty stack.
 * pushScreen rewrites item kinds in the shared table before building a view, so those changes
 * persist for later pushes. insertMenuItem, called from MenuLoader, grows screen 0 of the same
 * table. handleCommand mixes stack changes with calls into game, progress, sound and ad code, and
 * the pending flag tracks whether a menu is waiting to be shown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScreenStack
{
    // Each screen is a list of items; the first value of an item selects its kind.
    static int[][][] screens = {

    // 0
        {   { 203, 123 }, { 100, 95, 26 }, { 105 }, { 100, 74, 8 }, { 100, 85, 2 }, { 100, 56, 19 },
            { 100, 75, 3 }, { 100, 89, 17 } },
    // 1
        {   { 203, 123 }, { 50, 63 }, { 101, 10, 11 }, { 101, 11, 15 }, { 202, 10, 27 } },
    // 2
        {   { 203, 123 }, { 50, 85 }, { 102, 86, 0 }, { 102, 87, 1 }, { 102, 96, 2 }, { 3, 2, 6 }, { 2, 1, 7 } },
    // 3
        {   { 203, 123 }, { 50, 75 }, { 104, 1 } },
    // 4
        {   { 203, 123 }, { 101, 90, 3 }, { 100, 91, 16 }, { 100, 85, 2 }, { 100, 56, 19 }, { 100, 54, 18 },
            { 2, 0, 3 } },
    // 5
        {   { 203, 123 }, { 50, 45 }, { 101, 97, 8 }, { 101, 81, 9 } },
    // 6
        {   { 203, 123 }, { 50, 80 }, { 103, 21 }, { 3, 2, 16 }, { 2, 1, 17 } },
    // 7
        {   { 203, 123 }, { 50, 95 }, { 101, 50, 12 }, { 100, 80, 14 } },
    // 8
        {   { 203, 123 }, { 50, 74 }, { 104, 6 }, { 3, 3, 19 } },
    // 9
        {   { 203, 123 }, { 50, 12 }, { 103, 13 }, { 104, 7 }, { 3, 2, 14 }, { 2, 1, 4 } },
    // 10
        {   { 203, 123 }, { 103, 42 }, { 3, 2, 4 } },
    // 11
        {   { 203, 123 }, { 50, 17 }, { 104, 8 }, { 3, 2, 4 } },
    // 12
        {   { 203, 123 }, { 50, 74 }, { 103, 52 }, { 3, 2, 21 }, { 2, 1, 5 } },
    // 13
        {   { 203, 123 }, { 50, 80 }, { 103, 51 }, { 3, 2, 20 }, { 2, 1, 5 } },
    // 14
        {   { 203, 123 }, { 103, 53 }, { 3, 2, 22 }, { 2, 1, 5 } },
    // 15
        {   { 203, 123 }, { 50, 16 }, { 103, 91 }, { 3, 2, 13 }, { 2, 1, 4 } },
    // 16
        {   { 203, 123 }, { 103, 92 }, { 3, 2, 13 }, { 2, 1, 5 } },
    // 17
        {   { 203, 123 }, { 50, 89 }, { 103, 55 }, { 3, 2, 2 }, { 2, 1, 5 } },
    // 18
        {   { 203, 123 }, { 50, 54 }, { 103, 47 }, { 3, 2, 4 }, { 2, 1, 5 } },
    // 19
        {   { 203, 123 }, { 50, 56 }, { 100, 64, 20 }, { 100, 62, 21 }, { 100, 66, 23 }, { 100, 68, 24 },
            { 100, 65, 25 } },
    // 20
        {   { 203, 123 }, { 50, 64 }, { 103, 70 }, { 103, 79 } },
    // 21
        {   { 203, 123 }, { 50, 62 }, { 104, 5 } },
    // 22
        {   { 203, 123 }, { 50, 63 }, { 103, 69 } },
    // 23
        {   { 203, 123 }, { 50, 66 }, { 103, 72 } },
    // 24
        {   { 203, 123 }, { 50, 68 }, { 103, 73 } },
    // 25
        {   { 203, 123 }, { 50, 65 }, { 103, 71 } },
    // 26
        {   { 203, 123 }, { 50, 10 }, { 101, 50, 12 }, { 101, 152, 26 }, { 101, 153, 26 }, { 101, 154, 26 },
            { 101, 155, 26 }, { 101, 156, 26 }, { 100, 80, 13 } },
    // 27
        {   { 203, 123 }, { 50, 10 }, { 101, 110, 25 }, { 101, 111, 25 }, { 101, 112, 25 }, { 101, 113, 25 },
            { 101, 114, 25 }, { 101, 115, 25 }, { 101, 116, 25 }, { 101, 117, 25 }, { 101, 118, 25 },
            { 101, 119, 25 }, { 101, 120, 25 }, { 101, 121, 25 }, { 101, 122, 25 }, { 101, 123, 25 },
            { 101, 124, 25 } },
    // 28
        {   { 203, 123 }, { 101, 3, 28 }, { 101, 5, 28 }, { 101, 8, 28 }, { 101, 2, 28 }, { 101, 7, 28 },
            { 101, 6, 28 }, { 101, 1, 28 }, { 101, 4, 28 } },
    // 29
        {   { 203, 123 }, { 103, 131080 }, { 3, 2, 33 }, { 2, 1, 2 } },
    // 30
        {   { 203, 123 }, { 103, 131073 }, { 3, 2, 34 }, { 2, 1, 34 } },
    // 31
        {   { 203, 123 }, { 103, 131075 } },
    // 32
        {   { 203, 123 }, { 103, 131072 }, { 3, 2, 31 }, { 2, 1, 32 } },
    // 33
        {   { 203, 123 }, { 103, 131072 }, { 3, 2, 31 }, { 2, 1, 32 } },
    // 34
        {   { 203, 123 }, { 103, 131076 }, { 3, 2, 30 }, { 2, 1, 2 } },
    // 35
        {   { 203, 123 }, { 103, 131077 }, { 3, 2, 30 }, { 2, 1, 2 } },
    // 36
        {   { 203, 123 }, { 103, 131079 }, { 3, 2, 30 }, { 2, 1, 2 } },
    // 37
        {   { 203, 123 }, { 103, 131078 }, { 3, 2, 30 }, { 2, 1, 2 } }
    };

    /**
     * Set by markPending and cleared by every command that empties the stack or leaves the menu;
     * other code reads it through isPending.
     */
    private static boolean pending;
    /**
     * Holds MenuView objects with the top at the end; it stays null until initStack runs.
     */
    private static Vector stack;
    /**
     * Id of the screen last pushed, or of the new top after popScreen; command 35 indexes screens
     * with it.
     */
    private static int currentScreen;

    public static void initStack()
    {
        stack = new Vector();
    }

    public static void pushScreen( int screen )
    {
        // This is the shared static row array, so the kind changes made below stay in the table
        // for every later push of the screen.
        int[][] menu = screens[ screen ];
        switch ( screen )
        {
            case 1:
            case 26:
            {
                // Row 2 gets kind 101 when game mode 2 is set and 202 otherwise: the {101, 10, 11}
                // row on screen 1 and the {101, 50, 12} row on screen 26.
                menu[ 2 ][ 0 ] = Game.isModeSet( 2 ) ? 101 : 202;

                // The last row becomes kind 100 once any completed or extra sets exist, else 202:
                // the {202, 10, 27} row on screen 1 and the {100, 80, 13} row on screen 26.
                menu[ menu.length - 1 ][ 0 ] =
                        ( Progress.completedSets + Progress.extraSets ) != 0 ? 100 : 202;

                // Set menu items for level sets.

                for ( int i = 5; screen == 26 && --i > 0; )
                {
                    // For screen 1 the loop condition short-circuits without decrementing, so this
                    // runs only for screen 26. i takes 4, 3, 2, 1, so rows 7 down to 4 follow bits
                    // 4 to 1 of completedSets and row 3 never changes. Example: completedSets 6
                    // (bits 1 and 2) makes rows 4 and 5 kind 101 and rows 6 and 7 kind 202.
                    menu[ 3 + i ][ 0 ] =
                            ( Progress.completedSets & ( 1 << i ) ) == 0 ? 202 : 101;
                }

                break;
            }
        }

        currentScreen = screen;

        stack.addElement( MenuView.build( menu, screen ) );
        // Only a push of screen 4 sets the top margin; other pushes leave the margins as they are.
        if ( currentScreen == 4 )
        {
            Layout.topMargin = Layout.getImageHeight( 96 );
        }
    }

    public static int getCurrentScreen()
    {
        return currentScreen;
    }

    /**
     * Precondition: the stack is not empty. On an empty stack last is -1 and removeElementAt
     * throws.
     */
    private static void popScreen()
    {
        int last = stack.size() - 1;
        stack.removeElementAt( last );
        if ( stack.size() > 0 )
        {
            // After the removal the new top sits at index last - 1, so currentScreen follows it.
            // When the stack empties, currentScreen keeps its previous value.
            currentScreen = ( ( MenuView )stack.elementAt( last - 1 ) ).getScreenId();
        }

        if ( stack.size() == 0 )
        {
            pending = false;
        }
        else
        {
            Layout.bottomMargin = Layout.getImageHeight( 101 );
            // Every branch of this switch assigns the same top margin from image 96.
            switch ( currentScreen )
            {
                case 4:
                    Layout.topMargin = Layout.getImageHeight( 96 );
                    break;
                case 3:
                case 6:
                case 1:
                default:
                    Layout.topMargin = Layout.getImageHeight( 96 );
                    break;
            }
        }
    }

    /**
     * Only the top view is drawn, and lastElement throws on an empty stack.
     */
    public static void paint( Graphics g )
    {
        ( (MenuView)stack.lastElement()).paint( g );
    }

    public static void handleInput()
    {
        // A key the top view consumes ends the call. Otherwise rules 18 and 19 move backward and
        // forward, and both are checked, so both may act in one call.
        if ( ( (MenuView)stack.lastElement( ) ).handleKey() )
        {
            return;
        }

        if ( KeyState.isRuleActive( 18 ) )
        {
          ( (MenuView)stack.lastElement( ) ).moveBackward();
        }
        if ( KeyState.isRuleActive( 19 ) )
        {
          ( (MenuView)stack.lastElement() ).moveForward();
        }
    }

    public static void handleCommand( int cmd )
    {
        // Numbers with no case here, such as 18, 24 and 29, match nothing and do nothing.
        switch ( cmd )
        {
            // Command 12 only adds the saved-game flag and then falls into command 1.
            case 12:
                HG.continueSavedGame = true;
                // fall through
            case 1:
                // Command 1 starts play: sound stops, result becomes 1, the stack empties, pending
                // clears and screen 13 is shown. Commands 16, 17, 20, 22 and 25 set up the level
                // and call back into this case, as does 26 outside mode 2.
                HG.stopAllSounds();
                Progress.result = 1;
                stack.removeAllElements();
                pending = false;
                HG.setScreen( 13 );
                break;

            case 2:
                stack.removeAllElements();
                pending = false;
                HG.setScreen( 8 );
                break;

            case 3:
                HG.resumeGame();
                break;

            case 4:
            {
                // Command 4 returns to the main menu. Progress.keepBest runs before
                // Progress.reset, the session and level are dropped, and a fresh stack holding
                // only screen 0 is marked pending under screen 7.
                Progress.keepBest();
                Game.resetGame();
                Game.resetLevel();
                HG.stopAllSounds();

                Progress.reset();
                Progress.session = null;
                Progress.level = null;

                stack.removeAllElements();
                pushScreen( 0 );
                markPending();
                HG.setScreen( 7 );
                // queueLocked is released when either sound flag is on, but sound 1 plays only
                // when flag 0 is on.
                if ( HG.isSoundFlagOn( 0 ) || HG.isSoundFlagOn( 1 ) )
                {
                    HG.queueLocked = false;
                    if ( HG.isSoundFlagOn( 0 ) )
                    {
                        HG.playSound( 1 );
                    }
                }
                AdManager.reportStatus( 32 );
                break;
            }

            case 5:
                popScreen();
                break;

            case 6:
                // Command 6 saves the flags first, then restarts sound to match them: the loaded
                // level's music, or sound 1 when no level is loaded.
                HG.saveSoundFlags();
                if ( HG.isSoundFlagOn( 0 ) )
                {
                    if ( Progress.level == null )
                    {
                        HG.playSound( 1 );
                    }
                    else
                    {
                        HG.playSound( Progress.level.music );
                    }
                }
                else
                {
                    HG.stopAllSounds();
                }
                popScreen();
                break;

            case 7:
                HG.loadSoundFlags();
                popScreen();
                break;

            case 8:
                // Command 8 sets both flags only when both are off, so a single flag that is
                // already on is kept. It then saves the flags, plays sound 0 if a flag is on and
                // leaves the menu for screen 6.
                if ( !HG.isSoundFlagOn( 1 ) && !HG.isSoundFlagOn( 0 ) )
                {
                    HG.setSoundFlag( 0, 1 );
                    HG.setSoundFlag( 1, 1 );
                }
                HG.saveSoundFlags();
                if ( HG.isSoundFlagOn( 0 ) || HG.isSoundFlagOn( 1 ) )
                {
                    HG.stopAllSounds();
                    HG.playSound( 0 );
                }
                stack.removeAllElements();
                pending = false;
                HG.setScreen( 6 );
                break;

            case 9:
                stack.removeAllElements();
                pending = false;
                // Command 9 switches both flags off and saves them after emptying the stack.
                HG.setSoundFlag( 0, 0 );
                HG.setSoundFlag( 1, 0 );
                HG.saveSoundFlags();
                HG.setScreen( 6 );
                break;

            case 10:
                HG.stopAllSounds();
                break;

            case 11:
                // Command 11 pushes screen 7 when record 2 exists and screen 6 otherwise.
                if ( HG.recordExists( 2 ) )
                {
                    pushScreen( 7 );
                }
                else
                {
                    pushScreen( 6 );
                }
                break;

            case 13:
                HG.stopAllSounds();
                stack.removeAllElements();
                pending = false;
                Game.resetGame();
                Game.resetLevel();
                Game.setMode( 2 );
                AdManager.reportStatus( 33 );
                // Commands 13 and 14 dereference Progress.session, so a session must exist when
                // they run.
                Progress.session.state = 0;
                Game.setState( 2 );
                break;

            case 14:
                stack.removeAllElements();
                pending = false;

                AdManager.reportStatus( 33 );
                // Example: with levelOffset 3 play resumes at level index 7; a life is taken only
                // when the session is not unlimited.
                Progress.session.levelIndex = 4 + Progress.levelOffset;

                if ( !Progress.session.unlimited )
                {
                    --Progress.session.lives;
                }

                Progress.session.state = 0;
                Game.setState( 2 );
                break;

            case 15:
                // Command 15 picks level 16 with result 2. Unlike command 1, it clears pending but
                // leaves the views on the stack.
                HG.selectedLevel = 16;
                if ( HG.recordExists( 2 ) )
                {
                    HG.continueSavedGame = true;
                }
                HG.stopAllSounds();
                Progress.result = 2;
                pending = false;
                HG.setScreen( 13 );
                break;

            case 16:
                HG.selectedLevel = 0;
                handleCommand( 1 );
                break;

            case 17:
                HG.selectedLevel = 1;
                handleCommand( 1 );
                break;

            case 19:
                pushScreen( 12 );
                break;

            case 20:
                // Command 20 zeroes all progress counters and reloads the level before starting
                // from level 0.
                Progress.completedSets = 0;
                Progress.levelOffset = 0;
                Progress.points = 0;
                Progress.extraSets = 0;
                Game.resetLevel();
                Game.loadLevel();
                HG.selectedLevel = 0;
                handleCommand( 1 );
                break;

            case 21:
                // Command 21 needs at least two views: it pops twice, then pushes screen 8 and
                // marks it pending. With a single view the second pop throws.
                Game.loadGame();
                popScreen();
                popScreen();
                pushScreen( 8 );
                markPending();
                break;

            case 22:
                Game.loadLevel();
                handleCommand( 1 );
                break;

            case 23:
                // Command 23 rebuilds the stack as screen 0 with screen 1 on top, without touching
                // pending.
                stack.removeAllElements();
                pushScreen( 0 );
                pushScreen( 1 );
                break;

            case 25:
                // Screen 27 lists its levels from row 2, after the {203, 123} and {50, 10} rows,
                // so index 2 gives level 0 and index 16 gives level 14.
                HG.selectedLevel = ( ( MenuView )stack.lastElement() ).getSelectedIndex() - 2;
                handleCommand( 1 );
                break;

            case 26:
            {
                int selected = ( ( MenuView )stack.lastElement() ).
                               getSelectedIndex() - 2; // Starts at third element.
                // One more is subtracted in mode 2, the mode in which pushScreen sets row 2 of
                // screen 26 to kind 101.
                if ( Game.isModeSet( 2 ) )
                {
                    --selected;
                }

                // Each level set starts three levels after the previous one.
                switch ( selected )
                {
                    // Example: selected 3 gives level 9. A value outside 0 to 4 leaves
                    // selectedLevel as it was.
                    case 0:
                        HG.selectedLevel = 0;
                        break;
                    case 1:
                        HG.selectedLevel = 3;
                        break;
                    case 2:
                        HG.selectedLevel = 6;
                        break;
                    case 3:
                        HG.selectedLevel = 9;
                        break;
                    case 4:
                        HG.selectedLevel = 12;
                        break;
                }

                // In mode 2 the choice leads to screen 14 instead of starting play.
                if ( Game.isModeSet( 2 ) )
                {
                    pushScreen( 14 );
                    break;
                }
                handleCommand( 1 );
                break;
            }

            case 27:
                HG.stopAllSounds();
                // Command 27 resets modes and progress, reloads the level and rebuilds the stack
                // as screen 0 under screen 7, playing sound 1 if either flag is on.
                Game.resetModes( 0 );
                Progress.reset();
                Game.loadLevel();

                HG.setScreen( 7 );
                stack.removeAllElements();
                pushScreen( 0 );
                markPending();
                if ( HG.isSoundFlagOn( 0 ) || HG.isSoundFlagOn( 1 ) )
                {
                    HG.playSound( 1 );
                }
                break;

            case 28:
            {
                int selected = ( ( MenuView )stack.lastElement() ).
                               getSelectedIndex() - 1; // Starts at second element.

                // The selected entry picks the unlock code.
                switch ( selected )
                {
                    // Screen 28 has eight choice rows at indices 1 to 8, matching cases 0 to 7;
                    // any other value keeps the previous code.
                    case 0:
                        Progress.unlockCode = 4267656L;
                        break;
                    case 1:
                        Progress.unlockCode = 7232L;
                        break;
                    case 2:
                        Progress.unlockCode = 9632L;
                        break;
                    case 3:
                        Progress.unlockCode = 332847827L;
                        break;
                    case 4:
                        Progress.unlockCode = 82337L;
                        break;
                    case 5:
                        Progress.unlockCode = 759925537L;
                        break;
                    case 6:
                        Progress.unlockCode = 2376L;
                        break;
                    case 7:
                        Progress.unlockCode = 624926L;
                        break;
                }

                // In the demo, code 0 and a level cap of 10 replace whatever the choice set.
                if ( Game.isDemo() )
                {
                    Progress.unlockCode = 0L;
                    Progress.maxLevel = 10;
                }

                // With no level loaded the choice only pops the screen, as command 5 does.
                if ( Progress.level == null )
                {
                    handleCommand( 5 );
                    break;
                }
                // Choice 2 keeps the screen open; any other choice pops it, clears pending and
                // resumes the game.
                if ( selected != 2 )
                {
                    popScreen();
                    pending = false;
                    HG.resumeGame();
                }
                break;
            }

            case 30:
                AdManager.load();
                break;

            case 31:
                AdManager.cancel();
                // Commands 31 and 32 route the same way by current screen: 32 pushes screen 0, 33
                // shows screen 14 and resumes through command 3, and on other screens only the ad
                // call acts. 31 cancels ads before routing and 32 loads them after.
                switch ( currentScreen )
                {
                    case 32:
                        pushScreen( 0 );
                        break;
                    case 33:
                        HG.setScreen( 14 );
                        handleCommand( 3 );
                        break;
                }
                break;

            case 32:
                switch ( currentScreen )
                {
                    case 32:
                        pushScreen( 0 );
                        break;
                    case 33:
                        HG.setScreen( 14 );
                        handleCommand( 3 );
                        break;
                }
                AdManager.load();
                break;

            case 33:
                AdManager.init( HG.instance );
                break;

            case 34:
                pushScreen( 5 );
                break;

            case 35:
                // Command 35 reads slot 3 of the selected row of the current screen, which
                // insertMenuItem fills with MenuLoader's flag value; getLink masks that back to
                // the entry number. Example: data 0xff01 opens the link of entry 1.
                MenuLoader.openLink( MenuLoader.getLink(
                    screens[ currentScreen ][ ( ( MenuView )stack.lastElement() ).getSelectedIndex() ][ 3 ] ) );
                break;
        }
    }

    /**
     * True when a pop would still leave a view below the top one.
     */
    public static boolean canGoBack()
    {
        if ( stack.size() > 1 )
        {
            return true;
        }
        return false;
    }

    public static void markPending()
    {
        // Before initStack the flag is left unset, so nothing is marked pending without a stack.
        if ( stack != null )
        {
            pending = true;
        }
    }

    public static boolean isPending()
    {
        return pending;
    }

    public static void clearPending()
    {
        pending = false;
    }

    public static void clearStack()
    {
        stack.removeAllElements();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Screen item text retrieval functions /////////////////////////////////////

    public static String getScreenText( int textId )
    {
        // Builds the text for a text item by id. Ids 1 and 5 to 8 produce text, and any other id
        // returns null.
        switch ( textId )
        {
            case 1:
            {
                String authors = Resources.getString( 170 );
                String authorsLine = "";
                String copyright = "\u00a9 ";
                char[] date = new String( "30-01-2012" ).toCharArray();

                if ( authors.length() > 0 )
                {
                    authorsLine = new StringBuffer()
                                  .append( copyright )
                                  .append( "20" )
                                  .append( date[ 8 ] )
                                  .append( date[ 9 ] )
                                  .append( ",\n" )
                                  .append( authors )
                                  .append( "\n" )
                                  .toString();
                }
                // The result always ends with resource string 0 and, on its own line, the
                // MIDlet-Version property.
                return new StringBuffer()
                       .append( authorsLine )
                       .append( Resources.getString( 0 ) )
                       .append( "\n" )
                       .append( HG.instance.getAppProperty( "MIDlet-Version" ) )
                       .toString();
            }

            case 5:
            {
                // Builds one block per heading: the heading, a colon and a line break, then its
                // entries, with blank lines between blocks.
                StringBuffer buffer = new StringBuffer()
                                      .append( Resources.getString( 22 ) ).append( ", " )
                                      .append( Resources.getString( 30 ) ).append( "/" )
                                      .append( Resources.getString( 32 ) ).append( "/" )
                                      .append( Resources.getString( 34 ) ).append( "/" )
                                      .append( Resources.getString( 36 ) ).append( ":\n" )
                                      .append( Resources.getString( 60 ) ).append( "\n\n" )
                                      .append( Resources.getString( 40 ) ).append( ":\n" )
                                      .append( Resources.getString( 57 ) ).append( ", " ).append( Resources.getString( 49 ) ).append( "\n\n" )
                                      .append( Resources.getString( 23 ) ).append( ", " ).append( Resources.getString( 33 ) ).append( ":\n" )
                                      .append( Resources.getString( 57 ) ).append( ", " ).append( Resources.getString( 49 ) ).append( "\n\n" )
                                      .append( Resources.getString( 41 ) ).append( ":\n" )
                                      .append( Resources.getString( 48 ) ).append( ", " ).append( Resources.getString( 46 ) ).append( ", " ).append( Resources.getString( 58 ) ).append( "\n\n" )
                                      .append( Resources.getString( 28 ) ).append( ":\n" )
                                      .append( Resources.getString( 59 ) );

                return buffer.toString();
            }

            case 6:
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append( Resources.getString( 19 ) );
                buffer.append( ": \n" );
                // Text 6 is resource string 19 as a label followed by Progress.recordText.
                buffer.append( Progress.recordText );
                return buffer.toString();
            }

            case 7:
            {
                StringBuffer buffer = new StringBuffer();
                // Text 7 shows the session's lives followed by " x", so 3 becomes "3 x"; it needs
                // a session.
                buffer.append( Progress.session.lives );
                buffer.append( " x" );
                return buffer.toString();
            }

            case 8:
            {
                // Text 8 is always an empty string.
                StringBuffer buffer = new StringBuffer();
                return buffer.toString();
            }

            default:
                return null;
        }
    }

    /**
     * Always inserts into screen 0; the screen argument does not choose the target. The stored row
     * uses the literal 35 as its command slot and data as slot 3, and neither command nor style is
     * stored.
     */
    public static void insertMenuItem( int screen, int position, int textIndex,
                                       int command, int style, int data )
    {
        if ( 0 >= screens.length )
        {
            return;
        }

        int[][] screenMenu = screens[ 0 ];

        // Positions 0 to the current length are accepted, the length meaning append; any other
        // position returns without a change.
        if ( position < 0 || position > screenMenu.length )
        {
            return;
        }

        // A new array one row longer replaces screens[0] rather than the old one being changed in
        // place.
        int[][] buffer = new int[ screenMenu.length + 1 ][];

        // Setting top item
        if ( 0 == position )
        {
            System.arraycopy( screenMenu, 0, buffer, 1, screenMenu.length);
        }
        // Last item
        else if ( screenMenu.length == position )
        {
            System.arraycopy( screenMenu, 0, buffer, 0, screenMenu.length );
        }
        else
        {
            // Example: with 8 rows and position 3, rows 0 to 2 stay, rows 3 to 7 move to 4 to 8,
            // and slot 3 is left for the new row.
            System.arraycopy( screenMenu, 0, buffer, 0, position );
            System.arraycopy( screenMenu, position, buffer,
                position + 1, screenMenu.length - position );
        }
        // The new row is {101, textIndex, 35, data, position}; command 35 reads data back from
        // slot 3.
        buffer[ position ] = new int[]{ 101, textIndex, 35, data, position };
        screens[ 0 ] = buffer;
    }
}
