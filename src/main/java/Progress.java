import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The player's progress, kept with the running game in record 2. An instance
 * is a running game: the session, its level and the camera's snapshot.
 */
public final class Progress {
    static int completedSets;   // bit i: set i can be played
    static int extraSets;
    static int levelOffset;     // the wave reached in the level: position - 4
    static int points;
    static int best;
    static String recordText = "0";
    static int maxLevel = 15;
    static int result;
    static long unlockCode;
    static Progress session;
    static Progress level;

    int number;                 // the level, 0-14
    int state;                  // 0 playing, 1 the player is lost, 2 the level is cleared
    int levelIndex;             // position in the level's script (Game.levels)
    int lives;                  // lives in reserve
    boolean unlimited;
    int music;
    byte soundFlags;

    static void reset() {
        result = 0;
        levelOffset = 0;
        unlockCode = 0;
    }

    /**
     * Reads record 2 into the progress; returns the running game saved in it, or null.
     */
    static Progress load() {
        Progress game = null;
        completedSets = extraSets = levelOffset = points = best = 0;
        HG.loadRecord(2);
        DataInputStream in = HG.recordReader;
        if (in != null) {
            try {
                completedSets = in.readInt();
                extraSets = in.readInt();
                levelOffset = in.readInt();
                points = in.readInt();
                best = in.readInt();
                if (in.readBoolean()) {
                    game = new Progress();
                    game.number = in.readInt();
                    game.lives = in.readInt();
                    game.unlimited = in.readBoolean();
                }
            } catch (Exception e) {
            }
        }
        recordText = String.valueOf(best);
        maxLevel = Game.isDemo() ? 10 : 15;
        return game;
    }

    /**
     * Writes the progress, the best result and the running game (if any) to record 2.
     */
    static void write(Progress game) {
        best = Math.max(best, points);
        recordText = String.valueOf(best);
        HG.resetRecordBuffer();
        DataOutputStream out = HG.recordWriter;
        try {
            out.writeInt(completedSets);
            out.writeInt(extraSets);
            out.writeInt(levelOffset);
            out.writeInt(points);
            out.writeInt(best);
            out.writeBoolean(game != null);
            if (game != null) {
                out.writeInt(game.number);
                out.writeInt(game.lives);
                out.writeBoolean(game.unlimited);
            }
            HG.flushRecord(2);
        } catch (Exception e) {
        }
    }

    /**
     * A game that ends counts its points for the best result, kept in record 2
     * with the saved game as it was saved.
     */
    static void keepBest() {
        int reached = Math.max(best, points), sets = completedSets;
        Progress game = load();
        best = reached;
        completedSets = sets;
        write(game);
    }

    public final void save() {
        write(this);
    }
}
