/**
 * The player's craft: moves with the direction keys and fires while fire is
 * held; the unlock code picks its shots.
 */
public final class BattleStage extends ActorStage {
    public boolean spreadShot;
    public int spreadMode;
    public boolean heavyShot;
    public boolean specialShot;

    public BattleStage(int sprite) {
        super(TileStage.getSpriteInfo(sprite));
        // The craft starts centred across the screen, 24 pixels above the bottom.
        this.x = GameActions.toFixed(Layout.screenWidth >> 1);
        this.y = GameActions.toFixed(Layout.screenHeight - 24);
    }

    public final void update() {
        // The unlock code is read again every frame, so the shot flags follow it at once. Code
        // 7232 gives the spread shot in mode 1, and 4267656 gives it in mode 0.
        int code = (int) Progress.unlockCode;
        this.spreadShot = code == 4267656 || code == 7232;
        this.spreadMode = code == 7232 ? 1 : 0;
        this.heavyShot = code == 9632;
        this.specialShot = code == 332847827;

        // The step is 3 pixels a frame in fixed point (768).
        int step = GameActions.toFixed(3);
        if (KeyState.isRuleActive(0))
            this.y -= step;
        if (KeyState.isRuleActive(1))
            this.y += step;
        if (KeyState.isRuleActive(2))
            this.x -= step;
        if (KeyState.isRuleActive(3))
            this.x += step;
        // Keeps the centre at least 8 pixels inside each edge. On a 176-pixel screen, x stays
        // within 2048..43008.
        this.x = Math.max(GameActions.toFixed(8), Math.min(this.x, GameActions.toFixed(Layout.screenWidth - 8)));
        this.y = Math.max(GameActions.toFixed(8), Math.min(this.y, GameActions.toFixed(Layout.screenHeight - 8)));

        // The views are told whether key rule 15 is held.
        updateViews(KeyState.isRuleActive(15));
    }
}
