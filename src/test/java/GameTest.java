/*
 * Plays the game through the emulated phone from the main menu: starting a set, moving, shooting,
 * clearing levels, losing lives, the in-game menu, saving and continuing, records and the win. The
 * tests run in name order and each continues from the screen, level, lives and points the one
 * before left, so their order carries the state. The helpers wait on polled conditions rather than
 * fixed times, and clearLevel and f_ reach into Camera's fields to skip waves.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    static void playing(int level) throws Exception {
        // A level counts as playing only on screen 14 with no loading thread, no screen change
        // pending and the record target on that level number.
        Phone.waitFor("level " + level, () -> HG.currentScreen == 14 && Camera.taskThread == null
                && !ScreenStack.isPending() && Camera.recordTarget != null && Camera.recordTarget.number == level);
    }

    static TileStage enemy() throws Exception {
        Phone.waitFor("an enemy", () -> {
            for (int i = 0; i < Camera.stages.size(); i++)
                if (Camera.stages.elementAt(i) instanceof TileStage)
                    return true;
            return false;
        });
        // No bound is needed because the wait has just seen a TileStage in the list.
        for (int i = 0;; i++)
            if (Camera.stages.elementAt(i) instanceof TileStage)
                return (TileStage) Camera.stages.elementAt(i);
    }

    static void hold(int key, int frames) throws Exception {
        Phone.canvas.keyPressed(key);
        Phone.frames(frames);
        Phone.canvas.keyReleased(key);
        Phone.frames(2);
    }

    // the level runs out of waves and enemies: it is cleared
    static void clearLevel() throws Exception {
        Phone.waitFor("the level's end", () -> {
            // The condition runs at every poll, so each poll jumps to the end of the waves and
            // removes the enemies on the field again until the level's state reaches 2.
            Camera.recordTarget.levelIndex = Game.levels[Camera.recordTarget.number].length;
            Camera.enemiesToCome = 0;
            for (int i = Camera.stages.size(); --i >= 0;)
                if (Camera.stages.elementAt(i) instanceof TileStage)
                    ((Stage) Camera.stages.elementAt(i)).setMode(-1);
            return Camera.recordTarget.state == 2;
        });
    }

    // the in-game menu's Quit, confirmed, then the ad: back to the main menu
    static void quit() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(4);
        Phone.press(Phone.UP, Phone.FIRE, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        Phone.waitScreen(0);
    }

    static void losePlayer() {
        ActorStage player = (ActorStage) Camera.player;
        player.hit(player.getX(), player.getY(), 1000);
    }

    @Test
    public void a_aSetStartsItsFirstLevel() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitScreen(26);
        // Before any set is cleared the entry reads 202; after j_ clears one it reads 101.
        assertEquals("set 1 only", 202, ScreenStack.screens[26][4][0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the loading bar", () -> Camera.taskThread != null || HG.currentScreen == 14);
        playing(0);
        assertTrue(Camera.player instanceof BattleStage);
        // Starting a level already writes record 2 and sets mode 2, which i_ later relies on to
        // continue.
        assertTrue("a saved game", HG.recordExists(2) && Game.isModeSet(2));
    }

    @Test
    public void b_thePlayerMovesAndShoots() throws Exception {
        int x = Camera.player.getX();
        hold(-4, 10);
        assertTrue(Camera.player.getX() > x);
        Phone.canvas.keyPressed(Phone.FIRE);
        // Holding fire until a projectile is more than 20 px above the player shows a shot that
        // has travelled, not one just spawned.
        Phone.waitFor("the player's shot", () -> {
            for (int i = 0; i < Camera.stages.size(); i++)
                if (Camera.stages.elementAt(i) instanceof Projectile
                        && ((Stage) Camera.stages.elementAt(i)).getY() < Camera.player.getY() - GameActions.toFixed(20))
                    return true;
            return false;
        });
        Phone.canvas.keyReleased(Phone.FIRE);
    }

    @Test
    public void c_enemiesFlyTheirPathsAndShootBack() throws Exception {
        TileStage enemy = enemy();
        int y = enemy.getY();
        assertNotNull(enemy.path);
        Phone.frames(10);
        assertTrue(enemy.getY() > y);
        Phone.waitFor("an enemy's shot", () -> {
            for (int i = 0; i < Camera.stages.size(); i++) {
                Object stage = Camera.stages.elementAt(i);
                // The player's shots fly between 75 and 105, as GameRulesTest shows, so a rotation
                // above 180 is taken as an enemy's shot.
                if (stage instanceof Projectile && ((Stage) stage).rotation > 180)
                    return true;
            }
            return false;
        });
    }

    @Test
    public void d_shotsDestroyEnemies() throws Exception {
        TileStage enemy = enemy();
        int points = Progress.points;
        for (int i = 0; i < 2; i++)
            Projectile.spawn(enemy.getX(), enemy.getY() + GameActions.toFixed(6), 0, 0, 90, 0, Camera.player);
        Phone.waitFor("the enemy to go", () -> !Camera.stages.contains(enemy));
        assertEquals(points + 50, Progress.points);
    }

    @Test
    public void e_aClearedLevelGoesOnToTheNext() throws Exception {
        clearLevel();
        playing(1);
        assertEquals(1, HG.selectedLevel);
    }

    @Test
    public void f_losingThePlayerCostsALifeAndContinuesTheLevel() throws Exception {
        Phone.waitFor("the second wave", () -> {
            for (int i = Camera.stages.size(); --i >= 0;)
                if (Camera.stages.elementAt(i) instanceof TileStage && Camera.enemiesToCome == 0)
                    ((Stage) Camera.stages.elementAt(i)).setMode(-1);
            return Camera.recordTarget.levelIndex == 8;
        });
        losePlayer();
        Phone.waitScreen(9);
        // Text 7 of screen 9 shows the lives as "2 x"; continuing uses one, leaving the 1 checked
        // below.
        assertEquals("2 x", ScreenStack.getScreenText(7));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(33);
        assertTrue("the banner", AdManager.drawBanner(null, 0) > 0);
        Phone.press(Phone.LEFT_SOFT);
        playing(1);
        assertEquals(1, Progress.session.lives);
        // Continuing resumes at the wave where the player was lost, offset 2, while g_'s restart
        // without lives goes back to offset 0.
        assertEquals("the wave it was lost in", 2, Progress.levelOffset);
    }

    @Test
    public void g_withNoLivesLeftTheLevelFails() throws Exception {
        Progress.session.lives = 0;
        losePlayer();
        Phone.waitScreen(15);
        Phone.press(Phone.LEFT_SOFT);  // restart
        Phone.waitScreen(33);
        Phone.press(Phone.RIGHT_SOFT);
        playing(1);
        assertEquals(0, Progress.levelOffset);
    }

    @Test
    public void h_theSoftKeyOpensTheGameMenuWhoseRestartAndQuitWork() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(4);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitScreen(16);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(33);
        Phone.press(Phone.LEFT_SOFT);
        playing(1);
    }

    @Test
    public void ha_quitCountsThePointsForTheBestAndKeepsTheSavedGame() throws Exception {
        int saved = Progress.points;
        Progress.points = 1000;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(4);
        Phone.press(Phone.UP, Phone.FIRE);
        Phone.waitScreen(18);
        // The confirm on screen 18 counts the 1000 points toward the best, which Progress.load
        // reads back from record 2, while the saved game's own points stay as they were.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(32);
        assertNull(Camera.recordTarget);
        assertEquals("1000", Progress.recordText);
        Progress.load();
        assertEquals("record 2", 1000, Progress.best);
        assertEquals("the saved game's points", saved, Progress.points);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(0);
    }

    @Test
    public void i_continueResumesTheSavedGame() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitScreen(26);
        assertTrue(Game.isModeSet(2));
        Phone.press(Phone.FIRE);
        playing(1);
        // Lives are still 0, as g_ left them, so this is the saved game and not a new one.
        assertEquals(0, Progress.session.lives);
    }

    @Test
    public void j_clearingASetOpensTheNextAndKeepsTheBest() throws Exception {
        clearLevel();
        playing(2);
        Progress.points = 1234;
        clearLevel();
        playing(3);
        assertEquals(2, Progress.completedSets);
        // 1334 is 100 more than the 1234 set before the clear.
        assertEquals("1334", Progress.recordText);
        quit();
        Phone.press(Phone.FIRE);
        Phone.waitScreen(26);
        assertEquals("set 2 shows", 101, ScreenStack.screens[26][4][0]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(0);
    }

    @Test
    public void ja_newGameStartsOverFromTheFirstLevel() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitScreen(26);
        Phone.press(Phone.UP, Phone.FIRE);
        // New game goes through screen 13, whose confirm starts level 0 and sets the completed
        // sets back to 0.
        Phone.waitScreen(13);
        Phone.press(Phone.LEFT_SOFT);
        playing(0);
        assertEquals(0, Progress.completedSets);
        quit();
    }

    @Test
    public void k_recordsShowTheBestAndTheirResetErasesIt() throws Exception {
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitScreen(8);
        // The best shown is 1334 from j_, higher than the 1000 saved in ha_.
        assertEquals("Best result: \n1334", ScreenStack.getScreenText(6));
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        Phone.waitScreen(8);
        assertEquals("Best result: \n0", ScreenStack.getScreenText(6));
        assertEquals(0, Progress.completedSets);
        assertFalse(Game.isModeSet(2));
    }

    @Test
    public void l_afterTheLastLevelTheGameIsWon() throws Exception {
        HG.selectedLevel = 14;
        // Command 1 starts the level held in HG.selectedLevel, here 14; clearing it leads to
        // screen 10 instead of another level.
        ScreenStack.handleCommand(1);
        playing(14);
        clearLevel();
        Phone.waitScreen(10);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(32);
    }
}
