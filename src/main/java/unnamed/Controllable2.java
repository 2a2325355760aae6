package unnamed;

public interface Controllable2 {

    int getScreenX();

    int getScreenY();

    byte getDirection();

    /**
     * Moves by dx and dy.
     */
    void move(int dx, int dy);

    void onAnimationEnd();

}
