/**
 * The game's modes and levels, and the steps that start, restart and end them.
 */
public final class Game {
    // { music, background colour, path speed, time between enemies, then each
    //   wave: craft, count } of the levels 0-14, three to a set
    static final int[][] levels = {
            { 2, 0x000018, 128, 900, 0, 3, 0, 4 },
            { 3, 0x000018, 136, 850, 0, 4, 1, 2, 0, 4 },
            { 4, 0x000018, 144, 800, 1, 3, 0, 5, 2, 1 },
            { 5, 0x100818, 144, 800, 0, 5, 1, 3, 2, 2 },
            { 6, 0x100818, 152, 750, 1, 4, 2, 2, 0, 6 },
            { 7, 0x100818, 160, 750, 2, 3, 1, 4, 0, 6 },
            { 2, 0x081810, 160, 700, 0, 6, 1, 4, 2, 3 },
            { 3, 0x081810, 168, 700, 1, 5, 2, 3, 0, 6, 1, 3 },
            { 4, 0x081810, 176, 650, 2, 4, 0, 8, 1, 5 },
            { 5, 0x181000, 176, 650, 0, 8, 1, 5, 2, 4 },
            { 6, 0x181000, 184, 600, 1, 6, 2, 4, 0, 8, 1, 4 },
            { 7, 0x181000, 192, 600, 2, 5, 1, 6, 0, 10 },
            { 2, 0x200010, 200, 550, 0, 10, 1, 6, 2, 5 },
            { 3, 0x200010, 208, 500, 1, 8, 2, 6, 0, 10, 1, 4 },
            { 4, 0x200010, 224, 450, 2, 8, 1, 8, 0, 12, 2, 4 } };

    private static int modes;

    static void setMode(int mode) {
        // modes is a bit set. setMode adds one bit; resetModes replaces the whole set, and 0
        // clears it.
        modes |= 1 << mode;
    }

    static boolean isModeSet(int mode) {
        return (modes & (1 << mode)) != 0;
    }

    static void resetModes(int mode) {
        modes = mode;
    }

    static boolean isDemo() {
        // Only the exact value "true" makes a demo. A missing property does not.
        return "true".equals(HG.instance.getAppProperty("hg-demo"));
    }

    // 2: (re)starts the session's level at its levelIndex, with a new craft for the player, and saves the game
    static void setState(int state) {
        switch (state) {
            case 2:
                resetGame();
                // Every start or restart builds a new craft for the player, so parts lost before
                // come back.
                BattleStage player = new BattleStage(GameActions.playerSprite);
                Camera.stages.addElement(player);
                Camera.player = player;
                Camera.enemiesToCome = 0;
                Camera.spawnDelay = 0;
                Camera.endDelay = 0;
                // The offset follows levelIndex, and the game is saved at once, so continuing
                // resumes this wave.
                Progress.levelOffset = Progress.session.levelIndex - 4;
                Progress.session.save();
                break;
        }
    }

    static void resetGame() {
        Camera.stages.removeAllElements();
    }

    // back to the level's first wave
    static void resetLevel() {
        Progress.levelOffset = 0;
        if (Progress.session != null)
            Progress.session.levelIndex = 4;
    }

    // a fresh start: the saved game is dropped, the progress kept
    static void loadLevel() {
        resetModes(0);
        Progress.levelOffset = 0;
        Progress.write(null);
    }

    // erases the records: the progress, the best result and the saved game
    static void loadGame() {
        HG.deleteRecord(2);
        Progress.load();
        resetModes(0);
    }
}
