import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads a pack of ad frames: "FPAK", a short count, then for each frame its
 * time (int, ms), its length (int) and its PNG bytes.
 */
public final class PackDecoder {
    private Vector frames;

    // 0 when the bytes were a pack; -1 when they are not one; -2 when it is broken
    public int decode(byte[] data) {
        if (data.length < 6 || data[0] != 'F' || data[1] != 'P' || data[2] != 'A' || data[3] != 'K')
            return -1;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 4, data.length - 4));
            Vector read = new Vector();
            for (int n = in.readShort(); n > 0; n--) {
                int time = in.readInt();
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                read.addElement(new FrameImage(Image.createImage(png, 0, png.length), time));
            }
            frames = read;
            return 0;
        } catch (Exception e) {
            return -2;
        }
    }

    public Vector getFrames() {
        return frames;
    }
}
