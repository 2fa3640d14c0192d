/**
 * A craft: its image, its path, its parts (cells) and its weapons (views).
 */
public final class SpriteInfo {
    // { angle, angle jitter, charge time, beam time, reload time, reload jitter,
    //   mount, kind (0 gun, 1 beam), shot, beam colour, linked view, sound }
    private static final int[][] weapons = {
            { 90, 0, 0, 0, 250, 0, 0, 0, 0, 0, -1, 11 },                // the player's guns
            { 90, 0, 0, 0, 400, 0, 1, 0, 0, 0, -1, -1 },
            { 90, 0, 0, 0, 400, 0, 2, 0, 0, 0, -1, -1 },
            { 90, 0, 600, 400, 4000, 0, 0, 1, 0, 0x40c0ff, -1, 12 },    // the player's beam
            { 270, 10, 0, 0, 1400, 1200, 0, 0, 1, 0, -1, 13 },          // enemy guns
            { 260, 0, 0, 0, 1800, 1200, 1, 0, 1, 0, -1, 13 },
            { 280, 0, 0, 0, 1800, 1200, 2, 0, 1, 0, -1, 13 },
            { 270, 0, 800, 500, 3500, 1500, 1, 1, 0, 0xff4040, -1, 14 } }; // enemy beam

    // { image, path, cells, then x, y, width, height, hit points of each cell
    //   (the first is the hull), then the weapons }
    private static final int[][] crafts = {
            { 111, 0, 1, 0, 0, 16, 16, 4, 4 },
            { 112, 1, 3, 0, 0, 16, 14, 10, -6, 4, 6, 6, 3, 6, 4, 6, 6, 3, 5, 6 },
            { 113, 2, 2, 0, 0, 16, 16, 16, 0, 8, 6, 6, 4, 7 },
            { 110, -1, 3, 0, 0, 12, 16, 30, -6, 2, 4, 8, 10, 6, 2, 4, 8, 10, 0, 1, 2, 3 } };

    private static SpriteInfo[] all;

    public int pathIndex;
    int image;
    int[][] cells;
    ActorDef[] views;

    static SpriteInfo get(int id) {
        // All crafts are built together on the first call. id must be 0 to crafts.length - 1.
        if (all == null) {
            all = new SpriteInfo[crafts.length];
            for (int i = crafts.length; --i >= 0;)
                all[i] = new SpriteInfo(crafts[i]);
        }
        return all[id];
    }

    private SpriteInfo(int[] row) {
        this.image = row[0];
        this.pathIndex = row[1];
        this.cells = new int[row[2]][];
        int at = 3;
        // Each cell takes 5 ints. In the last craft, three cells fill indexes 3 to 17, so its
        // weapons 0 to 3 start at 18.
        for (int i = 0; i < this.cells.length; i++, at += 5) {
            this.cells[i] = new int[5];
            System.arraycopy(row, at, this.cells[i], 0, 5);
        }
        // Whatever follows the cells is weapon indexes, one view each.
        this.views = new ActorDef[row.length - at];
        for (int i = 0; i < this.views.length; i++) {
            int[] w = weapons[row[at + i]];
            ActorDef def = new ActorDef();
            // The casts assume each value fits its field: jitters, mounts and kinds fit a byte,
            // and times up to 32767 fit a short.
            def.angle = (short) w[0];
            def.angleJitter = (byte) w[1];
            def.chargeTime = (short) w[2];
            def.beamTime = (short) w[3];
            def.reloadTime = (short) w[4];
            def.reloadJitter = (short) w[5];
            def.mount = (byte) w[6];
            def.kind = (byte) w[7];
            def.shotType = (byte) w[8];
            def.color = w[9];
            def.linkedView = (byte) w[10];
            def.sound = (byte) w[11];
            this.views[i] = def;
        }
    }
}
