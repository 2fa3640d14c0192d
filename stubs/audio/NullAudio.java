/*
 * A Java Sound mixer provider whose mixer hands out proxied lines that keep only format, length,
 * listeners and a play thread; they output nothing.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for machines that have none (the tests' own):
 * a Java Sound mixer whose lines take audio in real time and let it go
 * unheard. A clip plays for its length, then reports that it stopped; a line
 * takes written audio at the pace it would play.
 */
public class NullAudio extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Null audio", "HG", "A sound card stand-in", "1") {
    };
    private static final Line.Info[] LINES = { new DataLine.Info(SourceDataLine.class, null),
            new DataLine.Info(Clip.class, null) };
    private static final Mixer MIXER = (Mixer) proxy(Mixer.class, new Object() {
        Object getMixerInfo() {
            return INFO;
        }

        Object getSourceLineInfo() {
            return LINES;
        }

        Object isLineSupported(Line.Info info) {
            return info.getLineClass() == SourceDataLine.class || info.getLineClass() == Clip.class;
        }

        Object getLine(Line.Info info) {
            NullLine line = new NullLine();
            line.self = (Line) proxy(info.getLineClass(), line);
            return line.self;
        }
    });

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        return MIXER;
    }

    // a proxy of the type whose methods the handler's methods of the same name answer; the rest answer nothing
    static Object proxy(Class<?> type, Object handler) {
        InvocationHandler calls = (proxy, method, args) -> {
            for (Method own : handler.getClass().getDeclaredMethods()) {
                if (own.getName().equals(method.getName())
                        && Arrays.equals(own.getParameterTypes(), method.getParameterTypes())) {
                    own.setAccessible(true);
                    Object result = own.invoke(handler, args == null ? new Object[0] : args);
                    // A handled method that returns null and is declared to return a Line.Info
                    // gets the SourceDataLine info, even on a clip.
                    return result == null && method.getReturnType() == Line.Info.class ? LINES[0] : result;
                }
            }
            Class<?> r = method.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : r == long.class ? 0L
                    : r == float.class ? 0f : r.isArray() ? java.lang.reflect.Array.newInstance(r.getComponentType(), 0) : null;
        };
        return Proxy.newProxyInstance(NullAudio.class.getClassLoader(), new Class<?>[] { type }, calls);
    }

    static class NullLine {
        private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private long frames;
        private volatile Thread playing;
        private volatile boolean open;
        private Line self;

        Object open(AudioFormat format, int size) {
            return open(format);
        }

        Object open(AudioFormat format) {
            this.format = format;
            this.open = true;
            return null;
        }

        Object open(AudioInputStream stream) {
            this.frames = stream.getFrameLength();
            return open(stream.getFormat());
        }

        Object open() {
            this.open = true;
            return null;
        }

        Object isOpen() {
            return open;
        }

        Object close() {
            stop();
            open = false;
            return null;
        }

        Object getFormat() {
            return format;
        }

        Object getBufferSize() {
            return (int) format.getFrameRate() * format.getFrameSize();
        }

        Object available() {
            return getBufferSize();
        }

        Object getFrameLength() {
            return (int) frames;
        }

        Object addLineListener(LineListener listener) {
            listeners.add(listener);
            return null;
        }

        Object removeLineListener(LineListener listener) {
            listeners.remove(listener);
            return null;
        }

        // the audio takes as long as it would take to play
        Object write(byte[] data, int offset, int length) throws InterruptedException {
            Thread.sleep((long) (length * 1000L / Math.max(1f, format.getFrameRate() * format.getFrameSize())));
            return length;
        }

        // a clip plays for its length, then stops
        Object start() {
            if (frames <= 0)
                return null;
            Thread clip = new Thread(() -> {
                try {
                    Thread.sleep((long) (frames * 1000L / format.getFrameRate()));
                } catch (InterruptedException e) {
                    return;
                }
                if (playing == Thread.currentThread()) {
                    playing = null;
                    for (LineListener listener : listeners)
                        listener.update(new LineEvent(self, LineEvent.Type.STOP, frames));
                }
            });
            playing = clip;
            clip.setDaemon(true);
            clip.start();
            return null;
        }

        Object stop() {
            Thread clip = playing;
            playing = null;
            if (clip != null)
                clip.interrupt();
            return null;
        }

        Object isRunning() {
            return playing != null;
        }

        Object isActive() {
            return playing != null;
        }
    }
}
