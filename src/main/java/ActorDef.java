public final class ActorDef {
    public int imageIndex;
    public int soundIndex;
    public short speed;
    public byte frameCount;
    public byte delay;
    public short duration;
    public short width;
    public short height;
    public short offsetY;
    public boolean loop;
    public byte targetIndex;
    public byte kind;
    public byte effectIndex;
    public int color;
    public byte fxType;
    public byte flags;
}
