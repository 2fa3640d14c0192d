/*
 * Checks sound playback by reading the game's private sound tables through reflection while the
 * MIDlet runs in the emulator. The emulator is booted once and taken to the main menu, and the
 * tests run in name order because each builds on the state the previous one left: b enters a
 * level, c pauses and resumes that level's music, d changes the sound flags and sets them back,
 * and f returns to the main menu.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The sounds play through MicroEmulator's players (on the null audio stand-in).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    static Object field(String name) throws Exception {
        Field field = HG.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Two lookups: findSoundIndex turns the sound id into a slot, and column 2 of that slot's
     * playerInfo row is the index into the players array.
     */
    static Player player(int soundId) throws Exception {
        int slot = HG.findSoundIndex(soundId);
        return (Player) ((Object[]) field("players"))[((int[][]) field("playerInfo"))[slot][2]];
    }

    // 0 playing, 2 ended, 3 paused, 4 asked for (HG.playerStatus)
    static int status(int soundId) throws Exception {
        return ((byte[]) field("playerStatus"))[HG.findSoundIndex(soundId)];
    }

    @Test
    public void a_yesPlaysTheTitleJingleThenTheMenuMusic() throws Exception {
        assertEquals(19, ((int[][]) field("soundTable")).length);
        // The jingle plays before the menu music, so this waits until sound 1 is both marked
        // playing and actually started.
        Phone.waitFor("the menu music", () -> status(1) == 0 && player(1).getState() == Player.STARTED);
        assertNotEquals("the jingle has ended", 0, status(0));
    }

    @Test
    public void b_aLevelPlaysItsMusicAndItsEffectsWhichEndInCameraRelease() throws Exception {
        Phone.press(Phone.FIRE, Phone.FIRE);
        GameTest.playing(0);
        Phone.waitFor("the level's music", () -> player(2).getState() == Player.STARTED);
        // Under JSR-135 a stopped player goes back to PREFETCHED, so this shows the menu music was
        // stopped rather than closed.
        assertEquals("the menu music stopped", Player.PREFETCHED, player(1).getState());
        // The key is held, not pressed and released, until the shot's sound has been marked
        // playing.
        Phone.canvas.keyPressed(Phone.FIRE);
        Phone.waitFor("the shot's sound", () -> status(11) == 0);
        Phone.canvas.keyReleased(Phone.FIRE);
        Phone.waitFor("its end", () -> status(11) == 2);

        // The delay is set to a non-zero value first, so the assertion shows that the end event
        // reset it.
        Camera.endDelay = 2000;
        // Calling the listener directly stands in for sound 9's player reaching its end.
        HG.instance.playerUpdate(player(9), "endOfMedia", null);
        assertEquals("a level's jingle that ends moves it on", 0, Camera.endDelay);
    }

    @Test
    public void c_pauseStopsTheMusicAndResumeBringsItBack() throws Exception {
        // Key '0' toggles pause: the first press stops the level music (status 3), the second
        // starts it again.
        Phone.press('0');
        assertEquals(Player.PREFETCHED, player(2).getState());
        assertEquals(3, status(2));
        Phone.press('0');
        Phone.waitFor("the music again", () -> player(2).getState() == Player.STARTED);
    }

    @Test
    public void d_theFlagsDecideWhatPlays() throws Exception {
        HG.instance.playerUpdate(player(2), "endOfMedia", null);
        assertEquals("the music that ends is asked for again", 4, status(2));
        HG.setSoundFlag(0, 0);  // music off, effects on
        HG.stopAllSounds();
        HG.playSound(2);
        assertEquals("no music", 1, status(2));
        HG.playSound(11);
        assertEquals(4, status(11));
        HG.playSound(8);
        assertEquals("a jingle (64) plays with either flag", 4, status(8));
        HG.setSoundFlag(1, 0);
        HG.playSound(12);
        assertNotEquals("nothing with both off", 4, status(12));
        // Both flags go back to 1 so that the later tests hear music and effects again.
        HG.setSoundFlag(0, 1);
        HG.setSoundFlag(1, 1);
    }

    @Test
    public void e_aQueuedSoundGivesWayOnlyToAHigherPriority() throws Exception {
        // queuedSound is private, so the test sets and reads it through reflection.
        Field queued = HG.class.getDeclaredField("queuedSound");
        queued.setAccessible(true);
        HG.queueLocked = false;
        queued.setInt(null, 13);       // priority 9
        HG.queueSound(17);             // priority 5
        // 17 has the lower priority, so 13 stays queued.
        assertEquals(13, queued.getInt(null));
        queued.setInt(null, 17);
        HG.queueSound(13);
        assertEquals(13, queued.getInt(null));
        HG.queueLocked = true;
        HG.queueSound(0);
        assertEquals("a locked queue takes nothing", 13, queued.getInt(null));
        HG.queueLocked = false;
        // Clearing the queue (-1) keeps the queued sound from playing during later tests.
        queued.setInt(null, -1);
    }

    @Test
    public void f_command27GoesToTheMainMenuWithItsMusic() throws Exception {
        ScreenStack.handleCommand(27);
        Phone.waitScreen(0);
        Phone.waitFor("the menu music", () -> player(1).getState() == Player.STARTED);
    }
}
