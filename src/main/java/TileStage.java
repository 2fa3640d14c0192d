/**
 * An enemy craft: it flies its path (each step of a PathTrack is a velocity,
 * scaled by the path's speed), comes round again at the top when it leaves at
 * the bottom, and fires whenever it can while on the screen.
 */
public final class TileStage extends ActorStage {
    public PathTrack path;
    public int pathSpeed;
    private int sprite;

    public TileStage(int sprite, int x, int pathSpeed) {
        super(getSpriteInfo(sprite));
        this.sprite = sprite;
        this.pathSpeed = pathSpeed;
        this.path = PathTrack.create(getSpriteInfo(sprite).pathIndex, pathSpeed);
        this.x = GameActions.toFixed(x);
        this.y = GameActions.toFixed(-8);
    }

    public final int getSpriteId() {
        return this.sprite;
    }

    public static SpriteInfo getSpriteInfo(int id) {
        return SpriteInfo.get(id);
    }

    public final void update() {
        if (this.path != null) {
            int step = PathTrack.cells[this.path.index][this.path.cell] >> 16;
            this.x += (byte) (step >> 8) * this.path.speed;
            this.y += (byte) step * this.path.speed;
            this.path.advanceFrame();
        }
        int w = GameActions.toFixed(Layout.screenWidth);
        this.x = (this.x + w) % w;
        if (this.y > GameActions.toFixed(Layout.screenHeight + 16))
            this.y = GameActions.toFixed(-16);
        updateViews(this.y > 0);
    }
}
