/*
 * Runs one firing point mounted on a Stage, with ActorDef supplying offsets and timings. Each view
 * cycles through idle (state 0), charging (1) and beaming (2). start() begins a cycle, update()
 * counts the timer down by 30 per call and advances the state, and paint() draws the charge
 * animation or the beam. Kind 0 views fire a Projectile through activate() when charging ends,
 * while kind 1 views hold a beam for beamTime and pass it to every stage in Camera.stages. Beams
 * can link to another view on the same ActorStage, and finishChain() resets that linked chain
 * together.
 */
import javax.microedition.lcdui.Graphics;

public final class ActorView {
    protected ActorDef def;
    private Stage stage;
    /**
     * Beam end point; assigned only in start for kind 1 views and cleared by finishChain.
     */
    protected ActorView linked;
    /**
     * 0 idle, 1 charging, 2 beaming; changed by start, update, activate and finishChain.
     */
    protected byte state;
    /**
     * Countdown in the same units as the ActorDef times; update subtracts 30 on every call, in any
     * state.
     */
    protected int timer;
    /**
     * World position in fixed-point, recomputed by updatePosition before each use.
     */
    private int screenX;
    private int screenY;
    private int depth;
    private int angle;
    /**
     * Aim before stage rotation and jitter are added; starts from def.angle.
     */
    protected int baseAngle;
    private boolean done;

    /**
     * A null def returns before stage is set, so only a view built with a def can be updated or
     * painted. The first delay is reloadTime plus a random jitter, so views with equal defs can
     * start at different times.
     */
    public ActorView(Stage stage, ActorDef def) {
        this.def = def;
        if (this.def == null)
            return;
        this.stage = stage;
        this.baseAngle = this.def.angle;
        this.timer = this.def.reloadTime + GameActions.random(this.def.reloadJitter);
        this.done = false;
    }

    /**
     * Recomputes position, depth and aim from the stage's current position and rotation. Mount
     * offsets pass through toFixed before they are added, while def offsets are added as rotated.
     * Jitter is drawn fresh on every call, so angle 90 with rotation 10 and jitter 5 gives a value
     * from about 95 to 105.
     */
    private void updatePosition() {
        this.screenX = this.stage.getX();
        this.screenY = this.stage.getY();
        this.depth = this.stage.getZ() + this.def.depthOffset;
        this.angle = 0;
        if (this.def.mount >= 0) {
            int idx = this.def.mount;
            int[] mountPos = GameActions.rotate(this.stage.getMountX(idx), this.stage.getMountY(idx), this.stage.rotation);
            this.screenX += GameActions.toFixed(mountPos[0]);
            this.screenY += GameActions.toFixed(mountPos[1]);
        }
        int[] localPos = GameActions.rotate(this.def.offsetX, this.def.offsetY, this.stage.rotation);
        this.screenX += localPos[0];
        this.screenY += localPos[1];
        this.angle = this.baseAngle + this.stage.rotation;
        if (this.def.angleJitter != 0) {
            this.angle += GameActions.randomRange(-this.def.angleJitter, this.def.angleJitter);
        }
    }

    public final void update() {
        switch (this.def.kind) {
            case 1:
                switch (this.state) {
                    case 2:
                        // The beam only hits while the stage's current mode is active; the timer
                        // below runs either way.
                        if (this.stage.isModeActive(this.stage.getMode())) {
                            this.updatePosition();
                            int linkX = 0;
                            int linkY = 0;
                            if (this.linked != null) {
                                this.linked.updatePosition();
                                linkX = this.linked.screenX;
                                linkY = this.linked.screenY;
                            } else {
                                // With no link the beam runs along the angle for twice the larger
                                // screen side, converted to fixed-point to match screenX; the cos
                                // and sin products are divided by 255, and y is subtracted because
                                // screen y grows downward.
                                int range = GameActions.toFixed(Math.max(Layout.screenWidth, Layout.screenHeight) << 1);
                                linkX = this.screenX + ((GameActions.cos(this.angle) * range) / 255);
                                linkY = this.screenY - ((GameActions.sin(this.angle) * range) / 255);
                            }
                            // Each stage in Camera.stages gets the same segment, walked from last
                            // to first.
                            for (int idx = Camera.stages.size(); --idx >= 0;) {
                                Stage target = (Stage) Camera.stages.elementAt(idx);
                                GameActions.applyBeam(this, target, this.screenX, this.screenY, linkX, linkY);
                            }
                        }
                        break;
                }
        }
        // Fixed step per call: a chargeTime of 300 ends after 10 updates. The timer also keeps
        // falling while idle, which isFinished depends on.
        this.timer -= 30;
        if (this.timer <= 0) {
            switch (this.state) {
                // Charge over: kind 0 fires once and goes idle, kind 1 switches to beaming for
                // beamTime.
                case 1:
                    switch (this.def.kind) {
                        case 0:
                            this.activate();
                            break;
                        case 1:
                            this.state = 2;
                            this.timer = this.def.beamTime;
                            HG.playSound(this.def.sound);
                            break;
                    }
                    break;
                // Beam time over: this view and the views linked after it return to idle.
                case 2:
                    this.finishChain();
                    break;
            }
        }
    }

    /**
     * True once an idle view's reload delay has run out, e.g. activate sets timer to 400 and 14
     * updates bring it to -20.
     */
    public final boolean isFinished() {
        if (this.state == 0 && this.timer <= 0)
            return true;
        return false;
    }

    /**
     * Kind 0 with no charge time fires at once. Kind 1 first resolves its linked view on an
     * ActorStage and, if that view's mount cell is inactive, leaves its own state untouched.
     * Otherwise it charges with sound 16 or beams at once, then starts the linked view if idle, so
     * a single start can run down a whole chain.
     */
    public final void start() {
        switch (this.def.kind) {
            case 0:
                if (this.def.chargeTime != 0) {
                    this.state = 1;
                    this.timer = this.def.chargeTime;
                    break;
                }
                this.activate();
                break;
            case 1:
                if (this.def.linkedView != -1 && (this.stage instanceof ActorStage)) {
                    ActorStage actorStage = (ActorStage) this.stage;
                    this.linked = actorStage.views[this.def.linkedView];
                    // the linked view's target must still be active
                    if (this.linked.def.mount != -1 && !actorStage.cells[this.linked.def.mount].isActive())
                        break;
                }
                if (this.def.chargeTime != 0) {
                    this.state = 1;
                    this.timer = this.def.chargeTime;
                    HG.playSound(16);
                } else {
                    this.state = 2;
                    this.timer = this.def.beamTime;
                    HG.playSound(this.def.sound);
                }
                if (this.linked != null && this.linked.state == 0)
                    this.linked.start();
                break;
        }
        // Runs for every kind, including after the early break above: a sprite with a path index
        // gets a fresh PathTrack at the stage's pathSpeed.
        if (this.stage instanceof TileStage) {
            TileStage ts = (TileStage) this.stage;
            SpriteInfo info = TileStage.getSpriteInfo(ts.getSpriteId());
            if (info.pathIndex != -1)
                ts.path = PathTrack.create(info.pathIndex, ts.pathSpeed);
        }
    }

    /**
     * Fires from the current position and returns the view to idle with a new reload delay.
     */
    private void activate() {
        this.updatePosition();
        Projectile proj;
        if (this.stage instanceof BattleStage) {
            BattleStage battle = (BattleStage) this.stage;
            // Spread shots add side projectiles at the main angle minus and plus 15. spreadMode 1
            // gives both to every view; otherwise only the views at index 1 and 2 of battle.views
            // add their left or right one, and a view not found there adds none.
            if (battle.spreadShot) {
                int myIndex = -1;
                boolean leftShot = false;
                boolean rightShot = false;
                int idx = battle.views.length;
                while (--idx >= 0) {
                    if (battle.views[idx] == this) {
                        myIndex = idx;
                        break;
                    }
                }
                if (battle.spreadMode == 1) {
                    leftShot = true;
                    rightShot = true;
                } else {
                    if (myIndex == 1)
                        leftShot = true;
                    if (myIndex == 2)
                        rightShot = true;
                }
                if (leftShot)
                    Projectile.spawn(this.screenX, this.screenY, this.depth, 17, this.angle - 15, 0, this.stage);
                if (rightShot)
                    Projectile.spawn(this.screenX, this.screenY, this.depth, 18, this.angle + 15, 0, this.stage);
            }
            // One main projectile is fired: heavyShot outranks specialShot, which outranks
            // spreadShot, before falling back to def.shotType.
            if (battle.heavyShot) {
                proj = Projectile.spawn(this.screenX, this.screenY, this.depth, 21, this.angle, 0, this.stage);
            } else if (battle.specialShot) {
                proj = Projectile.spawn(this.screenX, this.screenY, this.depth, 19, this.angle, 0, this.stage);
            } else if (battle.spreadShot) {
                proj = Projectile.spawn(this.screenX, this.screenY, this.depth, 16, this.angle, 0, this.stage);
            } else {
                proj = Projectile.spawn(this.screenX, this.screenY, this.depth, this.def.shotType, this.angle, 0, this.stage);
            }
            this.timer = this.def.reloadTime + GameActions.random(this.def.reloadJitter);
            // Heavy shots reload half again as long, so 400 becomes 600.
            if (battle.heavyShot)
                this.timer = (this.timer * 3) / 2;
            if (battle.specialShot)
                proj.setMode(2);
        } else {
            proj = Projectile.spawn(this.screenX, this.screenY, this.depth, this.def.shotType, this.angle, 0, this.stage);
            this.timer = this.def.reloadTime + GameActions.random(this.def.reloadJitter);
        }
        // A sound of -1 stays silent; a sound with no index falls back to sound 17.
        if (this.def.sound != -1) {
            if (HG.findSoundIndex(this.def.sound) != -1) {
                HG.playSound(this.def.sound);
            } else {
                HG.playSound(17);
            }
        }
        this.state = 0;
    }

    public final void finishChain() {
        ActorView current = this;
        // resets this view and every view linked after it
        while (true) {
            // The walk stops at the first view already idle, so that view and those beyond it keep
            // their state; each view reset here also loses its link.
            switch (current.state) {
                case 1:
                case 2:
                    ActorView next = current.linked;
                    current.state = 0;
                    current.timer = current.def.reloadTime + GameActions.random(current.def.reloadJitter);
                    current.linked = null;
                    if (next != null) {
                        current = next;
                        continue;
                    }
                // Case 2 falls through to here when there is no next view.
                default:
                    return;
            }
        }
    }

    /**
     * Only an idle view gets a new reload delay; a charging or beaming view keeps its timer so the
     * current phase runs to its end.
     */
    public final void reset() {
        switch (this.state) {
            case 1:
            case 2:
                return;
            default:
                this.timer = this.def.reloadTime + GameActions.random(this.def.reloadJitter);
                return;
        }
    }

    /**
     * Only kind 1 draws, and only while charging or beaming; fixed-point world positions are
     * turned into pixels relative to the camera.
     */
    public final void paint(Graphics g) {
        switch (this.def.kind) {
            case 1:
                if (this.state != 0) {
                    this.updatePosition();
                    int x0 = GameActions.fromFixed(this.screenX - Camera.getX());
                    int y0 = GameActions.fromFixed(this.screenY - Camera.getY());
                    switch (this.state) {
                        case 1:
                            int frameCount = Layout.getAttribute(71, 1);
                            // Masking keeps the clock non-negative after the int cast; the frame
                            // advances every 100 ms, so 4 frames at 1234 ms gives frameIdx 12 and
                            // cell 0.
                            int frameIdx = (int) (System.currentTimeMillis() & Integer.MAX_VALUE) / 100;
                            int cell = frameIdx % frameCount;
                            Layout.drawSprite(g, x0, y0, 71, Layout.packPair(cell, 0));
                            break;
                        case 2:
                            int x1 = 0;
                            int y1 = 0;
                            int segments = GameActions.randomRange(3, 5);
                            if (this.linked != null) {
                                this.linked.updatePosition();
                                x1 = GameActions.fromFixed(this.linked.screenX - Camera.getX());
                                y1 = GameActions.fromFixed(this.linked.screenY - Camera.getY());
                            } else {
                                // The range stays in pixels here because x0 and y0 already are,
                                // unlike the fixed-point range in update.
                                int range = Math.max(Layout.screenWidth, Layout.screenHeight) << 1;
                                x1 = x0 + ((GameActions.cos(this.angle) * range) / 255);
                                y1 = y0 - ((GameActions.sin(this.angle) * range) / 255);
                            }
                            // Draws the beam as line pairs offset about i pixels either side
                            // across its direction, so 3 segments give a centre line drawn twice
                            // plus pairs at 1 and 2 pixels.
                            for (int i = 0; i < segments; i++) {
                                int offsetX = i == 0 ? 0 : (GameActions.cos(this.angle + 90) * i) / 255;
                                int offsetY = i == 0 ? 0 : (GameActions.sin(this.angle + 90) * i) / 255;
                                // fade runs from 0 at the centre to full at the outer pair, and
                                // each channel moves that far toward 255: with 3 segments, i = 1
                                // uses sin(45), about 180, so a red of 100 becomes 100 + 155 * 180
                                // / 255 = 209.
                                int fade = GameActions.sin((i * 90) / (segments - 1));
                                int r = (this.def.color >> 16) & 255;
                                int gg = (this.def.color >> 8) & 255;
                                int b = this.def.color & 255;
                                r = r + (((255 - r) * fade) / 255);
                                gg = gg + (((255 - gg) * fade) / 255);
                                b = b + (((255 - b) * fade) / 255);
                                g.setColor((r << 16) | (gg << 8) | b);
                                g.drawLine(x0 + offsetX, y0 + offsetY, x1 + offsetX, y1 + offsetY);
                                g.drawLine(x0 - offsetX, y0 - offsetY, x1 - offsetX, y1 - offsetY);
                            }
                            break;
                    }
                }
                break;
        }
    }

    public final Stage getStage() {
        return this.stage;
    }

    public final ActorDef getDef() {
        return this.def;
    }

    /**
     * Null when the def has no mount or the stage is not an ActorStage; otherwise the cell the
     * view sits on, the same cell start checks with isActive.
     */
    public final Cell getMount() {
        return (this.def.mount == -1 || !(this.stage instanceof ActorStage)) ? null : ((ActorStage) this.stage).cells[this.def.mount];
    }
}
