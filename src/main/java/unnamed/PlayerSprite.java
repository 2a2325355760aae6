/*
 * Adapts AnimatedSprite to a Controllable2 owner: each hook the sprite calls is passed straight to
 * the owner, so animation end, orientation, screen position and motion all come from or go to that
 * object.
 */
package unnamed;

public class PlayerSprite extends AnimatedSprite {

    private Controllable2 owner;

    public PlayerSprite(LevelData bitmapData, Controllable2 owner) {
        super(bitmapData);
        this.owner = owner;
    }

    public final void onAnimationEnd() {
        owner.onAnimationEnd();
    }

    public final byte getOrientation() {
        return owner.getDirection();
    }

    public final int getBaseX() {
        return owner.getScreenX();
    }

    public final int getBaseY() {
        return owner.getScreenY();
    }

    public final void move(int deltaX, int deltaY) {
        owner.move(deltaX, deltaY);
    }

}
