package unnamed;

public interface Controllable2 {

    int getRow();

    int getCol();

    byte getDirection();

    /**
     * Takes row before column, the same order as getRow and getCol.
     */
    void moveTo(int row, int col);

    void reset();

}
