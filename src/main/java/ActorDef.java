/**
 * Plain data record of offsets, aim, timings, colour and sound values that ActorView reads to
 * place, time and draw one firing point or beam.
 */
public final class ActorDef {
    public int offsetX;
    public int offsetY;
    public short angle;
    public byte depthOffset;
    public byte angleJitter;
    public short chargeTime;
    public short beamTime;
    public short reloadTime;
    public short reloadJitter;
    public boolean loop;
    public byte mount;
    public byte kind;
    public byte shotType;
    public int color;
    public byte linkedView;
    public byte sound;
}
