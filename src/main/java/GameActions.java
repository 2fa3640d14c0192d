import java.io.DataInputStream;
import java.util.Random;

/**
 * The game's arithmetic (angles in degrees, trigonometry in -255..255,
 * fixed point with 8 fraction bits), its random numbers, beam hits and data.
 */
public final class GameActions {
    private static final Random random = new Random();
    static int playerSprite;

    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 255);
    }

    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 255);
    }

    // turns (x, y) by the angle; y grows downwards, angles turn anticlockwise
    public static int[] rotate(int x, int y, int degrees) {
        int c = cos(degrees);
        int s = sin(degrees);
        return new int[] { (x * c + y * s) / 255, (y * c - x * s) / 255 };
    }

    public static int toFixed(int value) {
        return value << 8;
    }

    public static int fromFixed(int value) {
        return value >> 8;
    }

    public static int pack(int high, int low) {
        return (high << 16) | (low & 0xffff);
    }

    public static short unpackLow(int packed) {
        return (short) packed;
    }

    // a number in [0, n); 0 when n <= 0
    public static int random(int n) {
        return n > 0 ? (random.nextInt() & Integer.MAX_VALUE) % n : 0;
    }

    // a number in [low, high]
    public static int randomRange(int low, int high) {
        return low + random(high - low + 1);
    }

    /**
     * Damages the parts of a stage of the other side that the beam from
     * (x0, y0) to (x1, y1) crosses (fixed point).
     */
    public static void applyBeam(ActorView view, Stage stage, int x0, int y0, int x1, int y1) {
        if (!(stage instanceof ActorStage) || (stage instanceof BattleStage) == (view.getStage() instanceof BattleStage))
            return;
        int steps = Math.max(Math.abs(fromFixed(x1 - x0)), Math.abs(fromFixed(y1 - y0))) / 4 + 1;
        for (int k = 0; k <= steps; k++) {
            if (((ActorStage) stage).hit(x0 + (x1 - x0) / steps * k, y0 + (y1 - y0) / steps * k, 1))
                return;
        }
    }

    /**
     * Loads the game's data "/n.dat": the paths (PathTrack.load).
     */
    public static void open(int n) throws Exception {
        DataInputStream in = new DataInputStream(HG.instance.getClass().getResourceAsStream("/" + n + ".dat"));
        try {
            PathTrack.load(in);
        } finally {
            in.close();
        }
    }

    // picks the player's craft from the sprite table
    public static void select(int sprite) {
        playerSprite = sprite;
    }
}
