/*
 * Static helpers for strings, random numbers, drawing and image loading. loadImage goes through a
 * Hashtable cache keyed by file name. When Config reports ready, the file is read as raw bytes,
 * XORed after a 4-byte header and decoded from memory; otherwise Image.createImage loads it by
 * name. The static lastImage field holds the result of the most recent lookup or load.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {

    /**
     * Shared by every randomInt call.
     */
    private static Random random = new Random();
    public static final Font boldFont;
    public static final Font plainFont;

    /**
     * Emptied only by clearImageCache; entries otherwise stay for the life of the class.
     */
    private static Hashtable imageCache;
    private static Image lastImage;

    static {
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        imageCache = new Hashtable(2);
        lastImage = null;
    }

    /**
     * Replaces every occurrence from left to right without rescanning inserted text. For example,
     * replace("aaa", "aa", "b") yields "ba". A null orig is returned as null, and oldString must
     * be non-empty, because an empty match never advances.
     */
    public static String replace(String orig, String oldString, String newString, boolean caseSensite) {
        StringBuffer newStr = new StringBuffer();
        if (orig == null) {
            return orig;
        }
        int index = -1;
        while ((index = orig.indexOf(oldString)) != -1) {
            String str = orig.substring(0, index);
            String lastStr = orig.substring(index + oldString.length());
            newStr.append(str);
            newStr.append(newString);
            orig = lastStr;
        }
        newStr.append(orig);
        return newStr.toString();
    }

    /**
     * Leading and inner empty pieces are kept, a trailing empty piece is dropped, and no pieces at
     * all returns null. For example, split("a,,b,", ",") gives {"a", "", "b"} and split("", ",")
     * gives null. delim must be non-empty for the loop to advance.
     */
    public static String[] split(String instrO, String delim) {
        String outstr = "";
        Vector v = new Vector();
        String instr = instrO;
        int i = -1;
        while ((i = instr.indexOf(delim)) != -1) {
            outstr = instr.substring(0, i);
            instr = instr.substring((i + delim.length()), instr.length());
            v.addElement(outstr);
        }
        if (instr.length() > 0) {
            v.addElement(instr);
        }
        if (v.size() == 0) {
            return null;
        }
        String[] strSpl = new String[v.size()];
        for (i = 0; i < strSpl.length; i++) {
            strSpl[i] = (String) v.elementAt(i);
        }
        v = null;
        return strSpl;
    }

    public static int randomInt(int from, int to) {
        if (from < 0 || to < 0 || from > to) {
            new IllegalArgumentException();
        }
        if (from == to) {
            return from;
        }
        // Folds nextInt modulo the range size and takes the absolute value, so randomInt(0, 5)
        // uses size 6 and returns 0 through 5.
        return Math.abs((random.nextInt() % (to - from + 1))) + from;
    }

    public static void drawImageRegion(Graphics g, Image b, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
        g.drawRegion(b, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
    }

    public static void drawImage(Graphics g, Image b, int x, int y, int anchor) {
        // Draws the whole image through drawRegion with no transform.
        g.drawRegion(b, 0, 0, b.getWidth(), b.getHeight(), 0, x, y, anchor);
    }

    /**
     * Reads the whole resource one byte at a time and closes it. An IOException is rethrown
     * unchecked with the resource name in the message.
     */
    public static byte[] readResource(String name) {
        // getResourceAsStream is called on String's class, so a name without a leading slash would
        // resolve against that class's package. The image paths such as those built in Coin start
        // with a slash.
        Class myo = name.getClass();
        InputStream is = myo.getResourceAsStream(name);
        int ch = 0;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            while ((ch = is.read()) >= 0) {
                buffer.write(ch);
            }
        } catch (IOException ex) {
            throw new RuntimeException("[" + name + "]没找到" + ex.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
            }
        }
        return buffer.toByteArray();
    }

    public static Image loadImage(String fileName) {
        return createImage(imageCache, fileName, Config.getInstance().isReady());
    }

    private static Image createImage(Hashtable container, String fileName, boolean isCrypt) {
        int keylen;
        // A cache hit returns at once; a miss leaves lastImage null until a load succeeds.
        if ((lastImage = (Image) container.get(fileName)) == null) {
            if (isCrypt) {
                String resName = fileName;
                byte[] data = readResource(resName);
                // the first four bytes are the XOR key for the rest of the file
                byte[] key = new byte[4];
                System.arraycopy(data, 0, key, 0, key.length);

                // pass and the_data are the same arrays as key and data, so the file bytes are
                // decoded in place.
                byte[] pass = key;
                int start = 4;
                byte[] the_data = data;
                int size = data.length - start;
                keylen = pass.length;
                // For an 11-byte file, size is 7. One full key pass (n = 1) covers bytes 4 to 7,
                // and the remainder r = 3 covers bytes 8 to 10.
                int n = size / keylen, r = size % keylen;
                for (int i = 0; i < n; i++) {
                    for (int j = 0; j < keylen; j++) {
                        the_data[start + i * keylen + j] ^= pass[j];
                    }
                }
                if (r > 0) {
                    for (int i = 0; i < r; i++) {
                        the_data[start + n * keylen + i] ^= pass[i];
                    }
                }
                // Decodes from the in-memory bytes, skipping the 4 key bytes at the front.
                lastImage = Image.createImage(data, key.length, data.length - key.length);
                container.put(fileName, lastImage);
                if (lastImage == null) {
                    try {
                        lastImage = Image.createImage(fileName);
                    } catch (IOException e) {
                        System.out.println("找不到文件[" + fileName + "]");
                    }
                    container.put(fileName, lastImage);
                }
            } else {
                try {
                    // Here a missing file prints a message, caches nothing and returns null, so
                    // the next call tries to load it again.
                    lastImage = Image.createImage(fileName);
                    container.put(fileName, lastImage);
                } catch (IOException e) {
                    System.out.println("找不到文件[" + fileName + "]");
                }
            }
        }
        return lastImage;
    }

    public static void clearImageCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

}
