import javax.microedition.lcdui.Graphics;

/**
 * A shot: flies straight on, hits a craft of the other side and is gone, or
 * goes through it in mode 2 (the special shot); it is gone off the screen.
 */
public final class Projectile extends Stage {
    // { image, speed, damage } of the types 0 (the player's), 1 (enemies'), 16-21 (power-ups)
    private static final int[][] types = { { 115, 6, 2 }, { 116, 3, 3 }, { 117, 6, 2 }, { 117, 6, 2 },
            { 117, 6, 2 }, { 118, 7, 3 }, { 117, 6, 2 }, { 119, 5, 6 } };

    private int[] type;
    private int dx;
    private int dy;
    private Stage owner;

    public static Projectile spawn(int x, int y, int depth, int type, int angle, int mode, Stage owner) {
        Projectile shot = new Projectile();
        shot.x = x;
        shot.y = y;
        shot.z = depth;
        shot.rotation = angle;
        shot.mode = mode;
        shot.owner = owner;
        shot.type = types[type < 16 ? type : type - 14];
        shot.dx = GameActions.cos(angle) * shot.type[1];
        shot.dy = -GameActions.sin(angle) * shot.type[1];
        Camera.stages.addElement(shot);
        return shot;
    }

    public final void update() {
        this.x += this.dx;
        this.y += this.dy;
        int sx = GameActions.fromFixed(this.x);
        int sy = GameActions.fromFixed(this.y);
        if (sx < -8 || sy < -8 || sx > Layout.screenWidth + 8 || sy > Layout.screenHeight + 8) {
            this.mode = -1;
            return;
        }
        for (int i = Camera.stages.size(); --i >= 0;) {
            Stage stage = (Stage) Camera.stages.elementAt(i);
            if (stage instanceof ActorStage && (stage instanceof BattleStage) != (this.owner instanceof BattleStage)
                    && ((ActorStage) stage).hit(this.x, this.y, this.type[2]) && this.mode != 2) {
                this.mode = -1;
                return;
            }
        }
    }

    public final void paint(Graphics g) {
        Layout.drawImage(g, GameActions.fromFixed(this.x - Camera.getX()), GameActions.fromFixed(this.y - Camera.getY()),
                this.type[0]);
    }
}
