/*
 * Runs the game from static state. load performs the setup tied to a screen id, runTask builds the
 * session's Progress and starts its level, update steps that level at most once every 20 ms, and
 * draw paints whichever phase is current. In update the splash comes first, then the level steps
 * only while recordTarget is set, screen 14 is current, no TaskThread runs, no screen change is
 * pending and the game is not paused. Every Stage lives in the shared stages Vector: each step
 * updates them all, then removes inactive ones, scoring enemies and starting the loss when the
 * player's craft goes. The level's Progress.state moves from playing to lost or cleared, and
 * endDelay, counted down by update or zeroed by release, decides when the next screen follows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game loop: loads the HG screens, runs the level load, steps the running
 * level and draws the splash, the loading bar, the game and the menus.
 */
public final class Camera {
    /**
     * Every Stage of the running level, such as the player's craft, enemies (TileStage) and shots;
     * draw paints them in order, so later ones appear on top.
     */
    static Vector stages = new Vector();
    /**
     * While non-null, update does nothing and draw shows only the loading bar.
     */
    static TaskThread taskThread;
    static Progress snapshot;
    static Progress recordTarget;   // the running game; null in the menus
    /**
     * Fixed point; every stage subtracts it when painting, and update zeroes it each step, so a
     * shake lasts a single step.
     */
    static int offsetX;             // the screen's shake
    static int offsetY;
    static long timer;              // when the level last stepped
    static int pressCount;          // * presses while paused
    static boolean updatePending;   // another key was pressed while paused

    // the view of the running level, kept while it is paused
    static int enemiesToCome;       // enemies of the wave still to come
    static Stage player;            // the player's craft
    static int scroll;              // the stars' scroll
    static int endDelay;            // time left before a lost or cleared level moves on
    static int spawnDelay;          // time to the next enemy
    static int savedEnemiesToCome;
    static Stage savedPlayer;
    static int savedScroll;
    static int savedEndDelay;
    static int savedSpawnDelay;
    static byte savedSoundFlags;

    static int getX() {
        return offsetX;
    }

    static int getY() {
        return offsetY;
    }

    static void load(int screen) {
        switch (screen) {
            case 1:
                Resources.loadFontsAndLanguage();
                HG.loadSoundTable();
                ScreenStack.initStack();
                MenuLoader.initialize(HG.instance);
                HG.settings = new Settings();
                // Progress.load also resets the progress statics from record 2; a saved game found
                // there only sets mode 2, and the returned Progress is not kept.
                if (Progress.load() != null)
                    Game.setMode(2);
                // The splash runs for 3000 ms only when "/s" loads.
                if (HG.loadImage("/s")) {
                    HG.splashState = 1;
                    HG.splashEndTime = System.currentTimeMillis() + 3000;
                }
                ScreenStack.pushScreen(29);
                ScreenStack.markPending();
                break;
            case 6:
                ScreenStack.pushScreen(0);
                ScreenStack.markPending();
                break;
            case 7:
                // With recordTarget null, update and draw no longer run the level.
                recordTarget = snapshot = null;
                player = null;
                break;
            case 8:
                HG.instance.destroyApp(false);
                break;
            case 13:
                new TaskThread(13);
                break;
            case 14:
                // Both point at the same object, so what update changes in recordTarget is also
                // seen through Progress.level.
                recordTarget = snapshot = Progress.level;
                break;
        }
    }

    // loads the selected level, or the saved game when HG.continueSavedGame asks, and plays it
    static void runTask(int task) {
        // The phase (1 to 3) sets the loading bar's width in draw.
        TaskThread.setPhase(1);
        // The flag is cleared first so it is used once; if the record holds no game, session
        // becomes null and a new game starts below.
        if (HG.continueSavedGame) {
            HG.continueSavedGame = false;
            Progress.session = Progress.load();
            if (Progress.session != null)
                HG.selectedLevel = Progress.session.number;
        }
        if (Progress.session == null) {
            Progress.session = new Progress();
            // A new game starts with 2 lives in reserve and no points.
            Progress.session.lives = 2;
            Progress.points = 0;
        }
        TaskThread.setPhase(2);
        Progress game = Progress.session;
        // These fields must be set before setState(2), which saves the session with its number.
        game.number = HG.selectedLevel;
        game.music = Game.levels[game.number][0];
        // Resumes at the wave kept in levelOffset, so 0 starts the level from its first wave.
        game.levelIndex = 4 + Progress.levelOffset;
        game.state = 0;
        Progress.level = game;
        Game.setState(2);
        Game.setMode(2);
        TaskThread.setPhase(3);
        HG.setScreen(14);
        HG.playSound(game.music);
    }

    static void update() {
        long now = System.currentTimeMillis();
        if (HG.splashState > 0) {
            // When the time is up, a successful load of "/s" extends the splash by 3000 ms and a
            // failed one ends it.
            if (now >= HG.splashEndTime) {
                if (HG.loadImage("/s"))
                    HG.splashEndTime = now + 3000;
                else
                    HG.splashState = 0;
            }
            return;
        }
        if (recordTarget == null || HG.currentScreen != 14 || taskThread != null || ScreenStack.isPending())
            return;
        if (HG.paused) {
            // While paused, a press of any rule from 18 to 24 is only recorded; the level does not
            // step.
            for (int rule = 18; rule <= 24; rule++) {
                if (KeyState.isRuleActive(rule))
                    updatePending = true;
            }
            return;
        }
        // KeyState and HG.run both call this: the level steps once a frame
        if (now - timer < 20)
            return;
        timer = now;
        if (KeyState.isRuleActive(23) || KeyState.isRuleActive(24)) {
            ScreenStack.clearStack();
            ScreenStack.pushScreen(4);
            ScreenStack.markPending();
            return;
        }

        Progress game = recordTarget;
        int[] script = Game.levels[game.number];
        // The codes take effect here: the first two leave unlockCode set, so they apply again on
        // every step, and the last two clear it after one use.
        switch ((int) Progress.unlockCode) {
            case 82337:
                game.unlimited = true;
                break;
            case 759925537:
                Progress.completedSets = 31;
                break;
            case 2376:
                ++game.lives;
                Progress.unlockCode = 0;
                break;
            case 624926:
                // All stages are cleared but the player is put back, and levelIndex passes the
                // last wave with none to come, so the checks below clear the level in this same
                // step.
                Game.resetGame();
                stages.addElement(player);
                game.levelIndex = script.length;
                enemiesToCome = 0;
                Progress.unlockCode = 0;
                break;
        }

        ++scroll;
        offsetX = offsetY = 0;
        // n is read once, so stages added during this loop (such as new shots) are first updated
        // on the next step.
        for (int i = 0, n = stages.size(); i < n; i++)
            ((Stage) stages.elementAt(i)).update();
        int enemies = 0;
        // Walking backwards keeps the remaining indices valid while removing.
        for (int i = stages.size(); --i >= 0;) {
            Stage stage = (Stage) stages.elementAt(i);
            if (!stage.isModeActive(stage.getMode())) {
                stages.removeElementAt(i);
                if (stage instanceof TileStage) {
                    Progress.points += 50;
                    HG.playSound(19);
                } else if (stage == player && game.state == 0) {
                    game.state = 1;
                    endDelay = 2000;
                    offsetX = GameActions.toFixed(GameActions.randomRange(-3, 3));
                    offsetY = GameActions.toFixed(GameActions.randomRange(-3, 3));
                    HG.stopAllSounds();
                    HG.playSound(game.lives > 0 || game.unlimited ? 9 : 10);
                }
            } else if (stage instanceof TileStage) {
                ++enemies;
            }
        }

        if (game.state == 0) {
            if (enemiesToCome > 0) {
                // Example, level 0: spawnDelay starts at 0, so the first enemy appears on the
                // first step, at a random x 16 px inside either edge, and the next one follows
                // after script[3] = 900 more, lowered by 30 a step.
                if ((spawnDelay -= 30) <= 0) {
                    stages.addElement(new TileStage(script[game.levelIndex - 2],
                            GameActions.randomRange(16, Layout.screenWidth - 16), script[2]));
                    --enemiesToCome;
                    spawnDelay = script[3];
                }
            } else if (enemies == 0) {
                // Example, level 0 at levelIndex 4: levelOffset becomes 0, enemiesToCome script[5]
                // = 3, levelIndex 6, so spawns use craft script[4] = 0.
                if (game.levelIndex < script.length) {
                    Progress.levelOffset = game.levelIndex - 4;
                    enemiesToCome = script[game.levelIndex + 1];
                    game.levelIndex += 2;
                } else {
                    game.state = 2;
                    endDelay = 2000;
                    HG.stopAllSounds();
                    HG.playSound(8);
                }
            }
        } else if ((endDelay -= 30) <= 0) {
            ScreenStack.clearStack();
            if (game.state == 1) {
                ScreenStack.pushScreen(game.lives > 0 || game.unlimited ? 9 : 15);
                ScreenStack.markPending();
                return;
            }
            // cleared: the next level; the last of a set opens the next set
            int next = game.number + 1;
            Progress.points += 100;
            // Clearing the last level of a set unlocks the next: clearing level 2 gives next = 3
            // and sets bit 1, clearing level 5 sets bit 2.
            if (next % 3 == 0)
                Progress.completedSets |= 1 << (next / 3);
            // maxLevel is 10 in the demo and 15 otherwise; past it the saved game is dropped and
            // screen 10 shown.
            if (next >= Progress.maxLevel) {
                Game.loadLevel();
                ScreenStack.pushScreen(10);
                ScreenStack.markPending();
            } else {
                Progress.levelOffset = 0;
                HG.selectedLevel = next;
                HG.setScreen(13);
            }
        }
    }

    // a sound that ended: a lost or cleared level moves on when its jingle has played
    static void release(int soundId) {
        if (soundId >= 8 && soundId <= 10)
            endDelay = 0;
    }

    static void finishPress() {
        pressCount = 0;
        updatePending = false;
    }

    static void draw(Graphics g) {
        int w = Layout.screenWidth;
        int h = Layout.screenHeight;
        g.setClip(0, 0, w, h);
        if (HG.splashState > 0) {
            g.setColor(HG.backgroundColor);
            g.fillRect(0, 0, w, h);
            if (HG.currentImage != null)
                g.drawImage(HG.currentImage, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (taskThread != null) {
            g.setColor(Layout.getColor(22));
            g.fillRect(0, 0, w, h);
            g.setColor(Layout.getColor(21));
            // Example: with w = 176 and phase 2 the bar is 144 * 2 / 3 = 96 px wide.
            g.fillRect(16, h >> 1, (w - 32) * TaskThread.phase / 3, 8);
            return;
        }
        if (recordTarget != null && HG.currentScreen == 14) {
            g.setColor(Game.levels[recordTarget.number][1]);
            g.fillRect(0, 0, w, h);
            g.setColor(Layout.getColor(23));
            // 24 stars at fixed x positions move down with scroll at speeds 1, 2 or 3 (by i % 3)
            // and wrap at the bottom.
            for (int i = 0; i < 24; i++)
                g.fillRect(i * 53 % w, (i * 71 + scroll * (1 + i % 3)) % h, 1, 1);
            for (int i = 0; i < stages.size(); i++)
                ((Stage) stages.elementAt(i)).paint(g);
            // The clip is reset after the stages paint so the HUD can use the whole screen.
            g.setClip(0, 0, w, h);
            g.setFont(Resources.fonts[0]);
            g.setColor(Layout.getColor(20));
            g.drawString(recordTarget.lives + " x", 2, 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(Progress.points), w - 2, 2, Graphics.TOP | Graphics.RIGHT);
            if (HG.paused) {
                g.drawString(Resources.getString(14), w >> 1, h >> 1, Graphics.TOP | Graphics.HCENTER);
                // While paused the menus are not painted.
                return;
            }
        }
        if (ScreenStack.isPending() || HG.currentScreen == 11)
            ScreenStack.paint(g);
    }
}
