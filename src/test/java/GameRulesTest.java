/*
 * Checks game rules directly, outside the screen flow: path stepping, damage to a craft's parts,
 * which side shots and beams hit, and which shots the unlock codes give the player. Each test
 * starts from an empty Camera.stages, cleared rule states and a 176 by 220 layout, and finds the
 * shots a call spawns in Camera.stages.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class GameRulesTest {
    @Before
    public void clearThePlayfield() {
        Camera.stages.removeAllElements();
        KeyState.clearRuleStates();
        Layout.screenWidth = 176;
        Layout.screenHeight = 220;
    }

    @Test
    public void pathsStepEachDurationInTheirDirectionAndComeRound() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream blob = new DataOutputStream(bytes);
        // A one-path blob built by hand; its three steps carry the byte pairs (0,0), (1,-1) and
        // (2,-2) with the ids 40, 41 and 42.
        blob.writeShort(0);
        blob.writeShort(1);
        blob.writeByte(-1);      // backwards
        blob.writeShort(90);     // three frames a step
        blob.writeByte(3);
        blob.writeByte(1);       // a cell id for each step
        for (int i = 0; i < 3; i++) {
            blob.writeShort(40 + i);
            blob.writeByte(i);
            blob.writeByte(-i);
        }
        // keyframes is cleared before each load; the second load puts the paths of the /0.dat
        // resource in place of this blob.
        PathTrack.keyframes = null;
        PathTrack.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        PathTrack track = PathTrack.create(0, 256);
        assertEquals(4, track.cell);
        // Run backwards, the track starts on its last step: this byte is the one TileStage adds to
        // y, and -2 is the third step's second value.
        assertEquals(-2, (byte) (PathTrack.cells[0][track.cell] >> 16));
        boolean cameRound = false;
        int steps = 0;
        // Each advance is one frame; at three frames a step the cell drops by two each step and
        // returns to 4, so coming round is first reported on the ninth frame.
        while (!cameRound) {
            cameRound = track.advanceFrame();
            if (++steps == 3)
                assertEquals("a step every 90 ms", 2, track.cell);
        }
        assertEquals(9, steps);
        assertEquals(4, track.cell);
        assertEquals(40, track.getCellId());

        PathTrack.keyframes = null;
        PathTrack.load(new DataInputStream(getClass().getResourceAsStream("/0.dat")));
        assertNull(PathTrack.create(-1, 256));
    }

    @Test
    public void partsTakeHitsBeforeTheHullAndAPartThatIsGoneStopsFiring() {
        BattleStage player = new BattleStage(3);
        // The hit lands 6 px left of and 2 px below the centre, on part 1, and its 10 points use
        // that part up while the hull keeps all 30.
        assertTrue(player.hit(player.getX() - GameActions.toFixed(6), player.getY() + GameActions.toFixed(2), 10));
        assertFalse(player.cells[1].isActive());
        assertEquals("the hull is untouched", 30, player.cells[0].hitPoints);

        // Both side guns are made ready but the centre one is not, so getting only one shot shows
        // that the gun on the destroyed part stays silent.
        player.views[1].timer = 0;
        player.views[2].timer = 0;
        Progress.unlockCode = 0;
        KeyState.updateKey(-5, true);
        KeyState.updateStates();
        player.update();
        KeyState.updateKey(-5, false);
        assertEquals("the right gun alone fires", 1, Camera.stages.size());
        assertTrue(((Stage) Camera.stages.elementAt(0)).getX() > player.getX());
        // 30 points on the hull, which had 30, leaves the craft gone with mode -1, and a craft
        // already gone takes no more hits.
        assertTrue(player.hit(player.getX(), player.getY(), 30));
        assertEquals("no hull, no craft", -1, player.getMode());
        assertFalse(player.hit(player.getX(), player.getY(), 1));
    }

    @Test
    public void shotsAndBeamsHitTheOtherSideOnly() {
        TileStage enemy = new TileStage(2, 88, 256);
        enemy.y = GameActions.toFixed(80);
        BattleStage player = new BattleStage(3);
        Camera.stages.addElement(enemy);
        Camera.stages.addElement(player);

        // A shot owned by the enemy itself leaves it at 16; the player's heavy shot, 6 px lower,
        // takes 6 and is used up.
        Projectile own = Projectile.spawn(enemy.getX(), enemy.getY(), 0, 1, 270, 0, enemy);
        own.update();
        assertEquals(16, enemy.cells[0].hitPoints);
        Projectile shot = Projectile.spawn(enemy.getX(), enemy.getY() + GameActions.toFixed(6), 0, 21, 90, 0, player);
        shot.update();
        assertEquals("the heavy shot", 10, enemy.cells[0].hitPoints);
        assertEquals(-1, shot.getMode());
        Projectile special = Projectile.spawn(enemy.getX(), enemy.getY() + GameActions.toFixed(6), 0, 19, 90, 0, player);
        special.setMode(2);
        special.update();
        assertEquals("the special shot goes through", 2, special.getMode());

        int below = enemy.getY() + GameActions.toFixed(100);
        // Both beams run 200 px upward from 100 px below the enemy; only the player's beam reaches
        // cells[1], and the enemy's own emitter leaves it at 3.
        GameActions.applyBeam(player.views[3], enemy, enemy.getX(), below, enemy.getX(), below - GameActions.toFixed(200));
        assertEquals("the beam meets the emitter first", 3, enemy.cells[1].hitPoints);
        GameActions.applyBeam(enemy.views[0], enemy, enemy.getX(), below, enemy.getX(), below - GameActions.toFixed(200));
        assertEquals(3, enemy.cells[1].hitPoints);
    }

    // the angles of the shots the three guns fire under a code, and the centre gun's reload
    private static int[] shots(long code, int[] reload, boolean special) {
        Camera.stages.removeAllElements();
        BattleStage player = new BattleStage(3);
        for (int i = 0; i < 3; i++)
            player.views[i].timer = 0;
        Progress.unlockCode = code;
        player.update();
        player.updateViews(true);
        reload[0] = player.views[0].timer;
        int[] angles = new int[Camera.stages.size()];
        for (int i = 0; i < angles.length; i++) {
            Stage shot = (Stage) Camera.stages.elementAt(i);
            angles[i] = shot.rotation;
            assertEquals(special, shot.getMode() == 2);
        }
        // Sorting makes the result independent of the order in which the guns spawn their shots.
        java.util.Arrays.sort(angles);
        return angles;
    }

    @Test
    public void theCodesPickThePlayersShots() {
        int[] reload = new int[1];
        assertArrayEquals(new int[] { 90, 90, 90 }, shots(0, reload, false));
        assertEquals(250, reload[0]);
        assertArrayEquals("spread: the side guns add a shot outwards", new int[] { 75, 90, 90, 90, 105 },
                shots(4267656, reload, false));
        assertArrayEquals("wide spread: each gun fires three", new int[] { 75, 75, 75, 90, 90, 90, 105, 105, 105 },
                shots(7232, reload, false));
        assertArrayEquals(new int[] { 90, 90, 90 }, shots(9632, reload, false));
        // 375 is half again the plain reload of 250.
        assertEquals("heavy shots reload slower", 375, reload[0]);
        assertArrayEquals(new int[] { 90, 90, 90 }, shots(332847827, reload, true));
        Progress.unlockCode = 0;
    }
}
