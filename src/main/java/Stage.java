import javax.microedition.lcdui.Graphics;

/**
 * Something on the playfield, at a fixed-point position. Its mode is 0 (or
 * another behaviour, such as a shot's 2) while it is there, -1 once it is gone.
 */
public abstract class Stage {
    protected int x;
    protected int y;
    protected int z;
    public int rotation;
    protected int mode;

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getZ() {
        return this.z;
    }

    public int getMountX(int index) {
        return 0;
    }

    public int getMountY(int index) {
        return 0;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final boolean isModeActive(int mode) {
        return mode >= 0;
    }

    public abstract void update();

    public abstract void paint(Graphics g);
}
