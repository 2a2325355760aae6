/*
 * Parses a binary level resource into a LevelData in one forward pass over a DataInputStream.
 * Sections are read in a fixed order: image header pairs, frame entries, keyed index records, pair
 * groups, and four trailing tables. The index section must precede the groups, because each group
 * scans the index flags to build the argument passed to imageLoader.loadImages, whose result is
 * appended to the level's elements. Tables are built in locals and copied into the LevelData only
 * after every section has been read, and any failure escapes through rethrow.
 */
package unnamed;

import com.client.mssl.ImageLoader;
import java.io.DataInputStream;

public class SceneLoader {
    /**
     * resourcePath goes to Class.getResourceAsStream on String, where a leading slash makes the
     * path absolute rather than relative to the java.lang package.
     */
    public static LevelData load(String resourcePath, boolean load, ImageLoader imageLoader) {
        try {
            // Checked before the stream is opened, so a null loader fails without touching the
            // resource.
            if (imageLoader == null) {
                throw new IllegalArgumentException("Image Loader cannot be null");
            }
            LevelData levelData = new LevelData(false);
            DataInputStream dataInputStream = new DataInputStream(new String().getClass().getResourceAsStream(resourcePath));

            // Empty defaults keep every table non-null when a section count is zero.
            var headerShorts = new short[0];
            var entryShorts = new short[0];
            var sortKeys = new short[0];
            var indexShorts = new short[0];
            var pairShorts = new short[0];
            var groupCounts = new short[0];
            var rectInts = new int[0];
            var tripleInts = new int[0];
            var offsetInts = new int[0];
            var boxInts = new int[0];
            var extraShorts = new short[0];

            try {
                short version = dataInputStream.readShort();
                String titleString = dataInputStream.readUTF();
                short recordId = 0;
                int frameCursor = 0;
                // Signed byte, so at most 127 images; each contributes two shorts.
                byte imageCount = dataInputStream.readByte();
                headerShorts = new short[imageCount << 1];
                for (int i = 0; i < imageCount; i++) {
                    headerShorts[i * 2] = dataInputStream.readShort();
                    headerShorts[i * 2 + 1] = dataInputStream.readShort();
                }
                short frameCount = dataInputStream.readShort();
                // Four shorts per frame, with the byte field widened into the second slot; for
                // example, frame 2 fills slots 8 to 11.
                entryShorts = new short[frameCount << 2];
                for (int i = 0; i < frameCount; i++) {
                    frameCursor = i * 4;
                    short imageIndex = dataInputStream.readShort();
                    byte frameType = dataInputStream.readByte();
                    int frameCol = dataInputStream.readShort();
                    int frameRow = dataInputStream.readShort();
                    entryShorts[frameCursor] = imageIndex;
                    entryShorts[frameCursor + 1] = frameType;
                    entryShorts[frameCursor + 2] = (short) frameCol;
                    entryShorts[frameCursor + 3] = (short) frameRow;
                }
                short frameCnt = dataInputStream.readShort();
                // frameCnt counts shorts, four per index entry, so 40 shorts give 10 entries for
                // the group scan below.
                int totalFrames = frameCnt >> 2;
                indexShorts = new short[frameCnt];
                recordId = dataInputStream.readShort();
                // Two shorts per record, holding the first and last indexShorts positions of its
                // entries, inclusive; a record with two keys starting at 0 stores 0 and 7.
                sortKeys = new short[recordId << 1];
                int writeIndex = 0;
                for (int i = 0; i < recordId; i++) {
                    sortKeys[i * 2] = (short) writeIndex;
                    short keyCount = dataInputStream.readShort();
                    for (int j = 0; j < keyCount; j++) {
                        indexShorts[writeIndex++] = dataInputStream.readShort();
                        indexShorts[writeIndex++] = dataInputStream.readShort();
                        indexShorts[writeIndex++] = dataInputStream.readShort();
                        // The fourth slot holds a sign-extended byte whose bits the group scan
                        // decodes.
                        indexShorts[writeIndex++] = dataInputStream.readByte();
                    }
                    sortKeys[i * 2 + 1] = (short) (writeIndex - 1);
                }
                short pairCount = dataInputStream.readShort();
                byte groupCount = dataInputStream.readByte();
                pairShorts = new short[pairCount << 2];
                short pairWrite = 0;
                // Each entry is the index of the group's first pair in pairShorts, not a count:
                // group lengths 3 then 2 give 0 and 3.
                groupCounts = new short[groupCount];
                short groupCursor = 0;
                for (int group = 0; group < groupCount; group++) {
                    groupCounts[group] = groupCursor;
                    short groupLength = dataInputStream.readShort();
                    for (int i = 0; i < groupLength; i++) {
                        pairShorts[pairWrite++] = dataInputStream.readShort();
                        pairShorts[pairWrite++] = dataInputStream.readShort();
                        pairShorts[pairWrite++] = dataInputStream.readShort();
                        pairShorts[pairWrite++] = dataInputStream.readShort();
                    }
                    groupCursor = (short) (groupCursor + groupLength);

                    // Collects, by OR, the low three flag bits of every entry whose bit 0 is clear
                    // and whose bits 3 to 7 equal this group number.
                    byte tempByte = 0;
                    for (short i = 0, k = 0; i < totalFrames; i++, k = (short) (k + 4)) {
                        // For example, flag 0x0A has bits 3 to 7 equal to 1 and bit 0 clear, so
                        // for group 1 it adds 2 to tempByte, and the shift below passes 1.
                        byte groupType = (byte) ((indexShorts[k + 3] & 0xf8) >> 3);
                        if ((indexShorts[k + 3] & 0x0001) == 0 && groupType == group) {
                            tempByte = (byte) (tempByte | (indexShorts[k + 3] & 0x0007));
                        }
                    }

                    // Shifting drops bit 0, which is always clear for matching entries, so the
                    // loader gets bits 1 and 2 as a value from 0 to 3.
                    levelData.elements.addElement(imageLoader.loadImages(resourcePath, group, (byte) (tempByte >> 1)));
                }
                short rectCount = dataInputStream.readShort();
                // Five ints per rectangle: four widened shorts, then a full int.
                rectInts = new int[rectCount * 5];

                // i and j advance together; j is narrowed to short, like the count it is compared
                // with.
                for (int i = 0, j = 0; j < rectCount; i++, j = (short) (j + 1)) {
                    rectInts[i * 5] = dataInputStream.readShort();
                    rectInts[i * 5 + 1] = dataInputStream.readShort();
                    rectInts[i * 5 + 2] = dataInputStream.readShort();
                    rectInts[i * 5 + 3] = dataInputStream.readShort();
                    rectInts[i * 5 + 4] = dataInputStream.readInt();
                }
                short pairPos = dataInputStream.readShort();
                // Three ints per entry, two shorts then an int; offsetInts below uses the same
                // layout.
                tripleInts = new int[pairPos * 3];

                for (int i = 0, j = 0; j < pairPos; i++, j = (short) (j + 1)) {
                    tripleInts[i * 3] = dataInputStream.readShort();
                    tripleInts[i * 3 + 1] = dataInputStream.readShort();
                    tripleInts[i * 3 + 2] = dataInputStream.readInt();
                }
                pairPos = dataInputStream.readShort();
                offsetInts = new int[pairPos * 3];

                for (int i = 0, j = 0; j < pairPos; i++, j = (short) (j + 1)) {
                    offsetInts[i * 3] = dataInputStream.readShort();
                    offsetInts[i * 3 + 1] = dataInputStream.readShort();
                    offsetInts[i * 3 + 2] = dataInputStream.readInt();
                }
                pairPos = dataInputStream.readShort();
                boxInts = new int[pairPos * 5];

                for (int i = 0, j = 0; j < pairPos; i++, j = (short) (j + 1)) {
                    boxInts[i * 5] = dataInputStream.readShort();
                    boxInts[i * 5 + 1] = dataInputStream.readShort();
                    boxInts[i * 5 + 2] = dataInputStream.readShort();
                    boxInts[i * 5 + 3] = dataInputStream.readShort();
                    boxInts[i * 5 + 4] = dataInputStream.readInt();
                }
                pairPos = dataInputStream.readShort();
                // Two shorts per entry, the last section of the resource.
                extraShorts = new short[pairPos << 1];

                for (int i = 0, j = 0; j < pairPos; i++, j = (short) (j + 1)) {
                    extraShorts[i * 2] = dataInputStream.readShort();
                    extraShorts[i * 2 + 1] = dataInputStream.readShort();
                }
            } catch (Exception e) {
                // Rethrown as is; the finally block still closes the stream first.
                throw e;
            } finally {
                dataInputStream.close();
            }
            // Assigned only after a full parse, so a failed load returns no partially filled
            // LevelData.
            levelData.headerShorts = headerShorts;
            levelData.entryShorts = entryShorts;
            levelData.sortKeys = sortKeys;
            levelData.indexShorts = indexShorts;
            levelData.pairShorts = pairShorts;
            levelData.rectInts = rectInts;
            levelData.tripleInts = tripleInts;
            levelData.offsetInts = offsetInts;
            levelData.boxInts = boxInts;
            levelData.extraShorts = extraShorts;
            levelData.groupCounts = groupCounts;
            return levelData;
        } catch (Throwable thrown) {
            // Propagates any Throwable unchanged, checked IOException included; the outer throw is
            // never reached because rethrow always throws.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
