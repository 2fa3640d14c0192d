import javax.microedition.lcdui.Image;

/**
 * A frame of an ad: its image and how long it shows (ms).
 */
public final class FrameImage {
    final Image image;
    final int time;

    public FrameImage(Image image, int time) {
        this.image = image;
        this.time = time;
    }
}
