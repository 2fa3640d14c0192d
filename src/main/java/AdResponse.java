import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An ad: its text, its frames (FrameImage) and the link it opens.
 */
public final class AdResponse {
    final String text;
    final Vector frames;
    final String url;

    public AdResponse(String text, Vector frames, String url) {
        this.text = text;
        this.frames = frames;
        this.url = url;
    }

    // the frame to show now: the frames take turns, each for its time
    public Image getImage() {
        int total = 0;
        for (int i = 0; i < frames.size(); i++)
            total += ((FrameImage) frames.elementAt(i)).time;
        long at = total > 0 ? System.currentTimeMillis() % total : 0;
        for (int i = 0; i < frames.size(); i++) {
            FrameImage frame = (FrameImage) frames.elementAt(i);
            if ((at -= frame.time) < 0)
                return frame.image;
        }
        return frames.isEmpty() ? null : ((FrameImage) frames.elementAt(0)).image;
    }
}
