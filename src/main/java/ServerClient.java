/*
 * Network and property helpers: fetchData performs an HTTP GET with up to six tries and returns
 * either text or image frames, and parseTags pulls tag contents out of returned text. readProperty
 * reads MIDlet properties. Final failures leave as an IOException passed through rethrow, so
 * callers need no throws clause. The static log vector is recreated on each fetchData call and
 * gathers per-attempt notes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ServerClient {
    private static Vector log;
    private static int lastResponseCode = -999;

    /**
     * Maps each tag to the text between "tag>" and the next "</tag", e.g. tag a in "<a>hi</a>"
     * gives start 3, end 5 and "hi". Tags not found, or with empty content, get no entry.
     */
    public static Hashtable parseTags(String[] tags, StringBuffer buf) {
        String data = buf.toString();
        Hashtable result = new Hashtable(tags.length);
        for (int i = tags.length; --i >= 0;) {
            int start = data.indexOf(tags[i] + ">");
            int end = -1;
            if (start != -1) {
                start += tags[i].length() + ">".length();
                end = data.indexOf("</" + tags[i], start);
            }
            // Fallback only when neither marker was found: start skips the tag name plus three
            // characters and end stops one before "/>", so tag id in <id="42"/> gives start 5, end
            // 7 and "42". If "tag>" exists without a closing tag, the fallback is skipped.
            if (start == -1 && end == -1 && (start = data.indexOf("<" + tags[i])) != -1) {
                start += tags[i].length() + 3;
                end = data.indexOf("/>", start) - 1;
            }
            if (start != -1 && end != -1 && start < end)
                result.put(tags[i], data.substring(start, end));
        }
        return result;
    }

    /**
     * Text mode: the result is a StringBuffer.
     */
    public static Object fetch(String url) {
        return fetchData(url, 0);
    }

    public static Object fetchData(String url, int mode) {
        try {
            HttpConnection conn = null;
            Object data = null;
            DataInputStream is = null;
            boolean connected = false;
            String errMsg = "";

            int attempt;
            // log is recreated per call, and lastResponseCode is reset per attempt so it stays
            // -999 when the open itself fails.
            for (attempt = 0, log = new Vector(); attempt < 6; attempt++) {
                try {
                    lastResponseCode = -999;

                    conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                    conn.setRequestMethod(HttpConnection.GET);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    lastResponseCode = conn.getResponseCode();

                    if (lastResponseCode == HttpConnection.HTTP_OK) {
                        int ch;
                        is = new DataInputStream(conn.openDataInputStream());

                        switch (mode) {

                            case 1: // packed frames, or a single image
                                // Mode 1 reads the whole body first: a body the PackDecoder
                                // accepts (decode returns 0) yields its frames, and anything else
                                // is decoded as one image wrapped in a one-element Vector.
                                PackDecoder decoder = new PackDecoder();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                                int b;
                                while ((b = is.read()) != -1)
                                    bos.write(b);

                                byte[] bbuf = bos.toByteArray();
                                if (decoder.decode(bbuf) == 0)
                                    data = decoder.getFrames();
                                else {
                                    data = new Vector();
                                    ((Vector) data).addElement(new FrameImage(Image
                                            .createImage(bbuf, 0, bbuf.length), 0));
                                }
                                break;
                            default: // String
                                StringBuffer sbuf = new StringBuffer();
                                // Each byte value from 0 to 255 becomes one char as it is.
                                while ((ch = is.read()) != -1)
                                    sbuf = sbuf.append((char) ch);
                                data = sbuf;
                                break;
                        }
                        connected = true;
                    } else
                        log.addElement("HttpConnection != HTTP_OK");
                } catch (Exception ex) {
                    try {
                        errMsg = conn.getResponseMessage() + " " + ex;
                    } catch (Exception noMessage) {
                        errMsg = " " + ex;
                    }
                    log.addElement("failed: " + ex);
                }

                // Stream and connection are closed after every attempt, successful or not, before
                // deciding whether to retry.
                try {
                    if (is != null)
                        is.close();
                    if (conn != null)
                        conn.close();
                } catch (Exception ex) {
                    errMsg += " " + ex;
                }

                if (connected) {
                    log.addElement("connection successful");
                    break;
                }
            }

            // After six failed tries this IOException goes through the catch below and rethrow, so
            // AdLoader receives it in its catch.
            if (!connected)
                throw new IOException();
            else
                return data;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Null for a null, empty or "null" key and when getAppProperty throws; otherwise whatever the
     * descriptor gives, itself null when the key is unset.
     */
    public static String readProperty(String key, HG midlet) {
        if (key == null || key.equals("") || key.equals("null"))
            return null;
        try {
            return midlet.getAppProperty(key);
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed, and
        // the erased cast lets the original throwable through unchanged; the throw at the call
        // site is never reached.
        throw (T) thrown;
    }

}
