/*
 * Holds one parsed level: SceneLoader.load fills elements with one imageLoader result per group
 * and, after the whole resource is read, assigns the packed short and int tables.
 */
package unnamed;

import java.util.Vector;

public class LevelData {
    boolean visible;
    Vector elements;
    public short[] groupCounts;
    short[] sortKeys;
    public short[] headerShorts;
    public short[] entryShorts;
    public short[] indexShorts;
    public short[] pairShorts;
    public int[] rectInts;
    public int[] tripleInts;
    public int[] offsetInts;
    public int[] boxInts;
    public short[] extraShorts;

    /**
     * @param visible 是否可见
     */
    protected LevelData(boolean visible) {
        this.elements = new Vector();
        this.visible = visible;
    }
}
