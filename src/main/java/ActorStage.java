import javax.microedition.lcdui.Graphics;

/**
 * A craft: parts (cells) that take hits and weapons (views) mounted on them.
 * It is gone when its hull, the first cell, is.
 */
public abstract class ActorStage extends Stage {
    public ActorView[] views;
    public Cell[] cells;
    private int image;

    /**
     * Each craft gets its own Cell objects built from the rows { x, y, width, height, hit points
     * }, so damage to one craft never changes another made from the same SpriteInfo.
     */
    protected ActorStage(SpriteInfo info) {
        this.image = info.image;
        this.cells = new Cell[info.cells.length];
        for (int i = 0; i < this.cells.length; i++) {
            int[] row = info.cells[i];
            Cell cell = new Cell();
            cell.x = row[0];
            cell.y = row[1];
            cell.width = row[2];
            cell.height = row[3];
            cell.hitPoints = row[4];
            this.cells[i] = cell;
        }
        this.views = new ActorView[info.views.length];
        for (int i = 0; i < this.views.length; i++)
            this.views[i] = new ActorView(this, info.views[i]);
    }

    public final int getMountX(int index) {
        return this.cells[index].x;
    }

    public final int getMountY(int index) {
        return this.cells[index].y;
    }

    /**
     * Damages the active part at the fixed-point (px, py), the outer parts
     * before the hull; returns whether one was hit.
     */
    public final boolean hit(int px, int py, int damage) {
        if (!isModeActive(this.mode))
            return false;
        int dx = GameActions.fromFixed(px - this.x);
        int dy = GameActions.fromFixed(py - this.y);
        // Counts down so the outer parts, listed after the hull, are tried before the hull at
        // index 0; only the first part found is damaged.
        for (int i = this.cells.length; --i >= 0;) {
            Cell cell = this.cells[i];
            // The test is inclusive of half the size on each side. For example, width 16 takes dx
            // from cell.x - 8 to cell.x + 8.
            if (cell.isActive() && Math.abs(dx - cell.x) <= cell.width >> 1
                    && Math.abs(dy - cell.y) <= cell.height >> 1) {
                cell.hitPoints -= damage;
                // Outer parts can all be lost without ending the craft. Only a hull with no hit
                // points left sets the mode to -1, after which hit answers false.
                if (!this.cells[0].isActive())
                    this.mode = -1;
                HG.playSound(18);
                return true;
            }
        }
        return false;
    }

    // runs the weapons; those whose part is gone no longer fire
    protected final void updateViews(boolean fire) {
        for (int i = 0; i < this.views.length; i++) {
            ActorView view = this.views[i];
            view.update();
            Cell part = view.getMount();
            // A weapon is restarted only once its last cycle has finished, and only while its part
            // is still active. A weapon without a part may always fire.
            if (fire && view.isFinished() && (part == null || part.isActive()))
                view.start();
        }
    }

    public void paint(Graphics g) {
        // Positions are fixed-point and drawn relative to the camera offset, so a shake moves
        // every craft alike.
        int sx = GameActions.fromFixed(this.x - Camera.getX());
        int sy = GameActions.fromFixed(this.y - Camera.getY());
        Layout.drawImage(g, sx, sy, this.image);
        g.setColor(Layout.getColor(23));
        // Starts at 1: the image stands for the hull, and only the outer parts still active are
        // drawn over it.
        for (int i = 1; i < this.cells.length; i++) {
            Cell cell = this.cells[i];
            if (cell.isActive())
                g.fillRect(sx + cell.x - (cell.width >> 1), sy + cell.y - (cell.height >> 1), cell.width, cell.height);
        }
        for (int i = 0; i < this.views.length; i++)
            this.views[i].paint(g);
    }
}
