/**
 * A part of an ActorStage: a box around its mount point that takes hits.
 */
public final class Cell {
    int x;
    int y;
    int width;
    int height;
    int hitPoints;

    public final boolean isActive() {
        return this.hitPoints > 0;
    }
}
