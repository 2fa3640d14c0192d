import java.io.DataInputStream;
import java.io.IOException;

// Path tracks loaded from a data stream and stepped frame by frame
public final class PathTrack {
    int base;
    int index;
    int cell;
    /**
     * Three ints per path: direction, path index, step duration; path p starts at p * 3.
     */
    static int[] keyframes;
    /**
     * Two ints per element: packed x, y with the cell id, then packed dx, dy.
     */
    static int[][] cells;
    private int timeLeft;
    private int direction;
    private int step;
    int speed;

    public static void load(DataInputStream din) throws IOException {
        // The block size lets later loads skip it; paths are read only once, since keyframes stays
        // set.
        int blobSize = din.readShort();
        if (keyframes == null) {
            int pathCount = din.readShort();
            int totalElements = pathCount * 3;

            keyframes = new int[totalElements];
            cells = new int[pathCount][];

            for (int i = 0; i < totalElements;) {
                int pathRow = i / 3;
                keyframes[i] = din.readByte();         // direction
                keyframes[i + 1] = pathRow;            // path index
                keyframes[i + 2] = din.readShort();    // step duration

                int elementCount = din.readByte();     // # elements in path
                cells[pathRow] = new int[elementCount << 1];

                byte flags = din.readByte();
                // Bit 0 gives every element its own cell id; bit 1 adds dx, dy to each element,
                // which are 0 otherwise.
                boolean individualCell = (flags & 0x01) == 1;
                boolean usesXY = (flags & 0x02) == 2;

                int cellIndex = -1;
                if (!individualCell)
                    cellIndex = din.readShort();           // uniform cell id

                int total = elementCount << 1;
                for (int j = 0; j < total; j += 2) {
                    if (individualCell)
                        cellIndex = din.readShort();       // per-element cell id

                    int x = din.readByte();
                    int y = din.readByte();

                    int dx = 0, dy = 0;
                    if (usesXY) {
                        dx = din.readByte();
                        dy = din.readByte();
                    }

                    cells[pathRow][j] = GameActions.pack(Layout.packPair(x, y), cellIndex);
                    cells[pathRow][j + 1] = GameActions.pack(dx, dy);
                }

                i += 3;
            }
        } else {
            din.skip(blobSize);
        }
    }

    /**
     * A negative path index does nothing. For each element cell, ORs flags into attribute 15 and
     * writes that value to as many ids from the cell on as attribute 12 gives.
     */
    public static void applyFlags(int pathIndex, int flags) {
        if (pathIndex >= 0) {
            for (int i = 0; i < cells[pathIndex].length; i += 2) {
                short cellID = GameActions.unpackLow(cells[pathIndex][i]);
                if (cellID >= 0) {
                    int rows = Layout.getAttribute(cellID, 15);
                    int cols = Layout.getAttribute(cellID, 12);
                    int newFlag = rows | flags;
                    for (int j = cols; --j >= 0;)
                        Layout.setAttribute(cellID++, newFlag);
                }
            }
        }
    }

    public static PathTrack create(int index, int speed) {
        if (index < 0)
            return null;
        PathTrack obj = new PathTrack();
        obj.index = index;
        obj.base = index * 3;
        obj.speed = speed;
        obj.reset();
        return obj;
    }

    /**
     * Moves one element per duration at 30 units a call, so a duration of 90 moves every third
     * call. Returns true after passing either end, with the track reset. Direction 0 never moves.
     */
    public final boolean advanceFrame() {
        this.timeLeft -= 30;

        if (this.timeLeft <= 0) {
            this.timeLeft = keyframes[this.base + 2];

            if (this.direction < 0) {
                this.cell -= 2;
                if (this.cell < 0) {
                    this.reset();
                    return true;
                }
            } else if (this.direction > 0) {
                this.cell += 2;
                if (this.cell >= cells[this.index].length) {
                    this.reset();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always element 0's cell id, not the current element's.
     */
    public final int getCellId() {
        return GameActions.unpackLow(cells[this.index][0]);
    }

    public final int getDuration() {
        return keyframes[this.base + 2];
    }

    PathTrack() {
    }

    public final void reset() {
        this.direction = keyframes[this.base];
        // Backward paths start at the last element pair.
        this.cell = this.direction < 0 ? cells[this.index].length - 2 : 0;
        this.timeLeft = keyframes[this.base + 2];
        this.step = 0;
    }
}
