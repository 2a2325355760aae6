/*
 * Drives one boss through action codes that setAction maps to sprite animations. update runs each
 * frame: it advances the sprite, clamps the position, counts frames to the next attack and
 * resolves contact with the hero. onAnimationEnd picks facing and the next action once an
 * animation ends. Actions 1 and 12 are attacks; 7 follows a hit that leaves hit points and 10
 * follows death. Boss 0 shakes the screen, boss 3 jumps to a random spot, and boss 4 can hurt the
 * hero while paused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.client.mssl.GameData;

/**
 * Boss actor. From rawData, [1] sets hit points and maxHitPoints, [2] damage is the damage dealt
 * to the player, [4] is timer, and [5] exp is the experience awarded on death.
 */
public class Monster extends Actor {

    /**
     * Attack count for boss 0, running 0 to 10 and then wrapping to 0.
     */
    private byte animTick = 0;
    /**
     * Set to 15 when the death animation ends; tickFlash counts it down.
     */
    private int flashTimer = 0;
    /**
     * Frames since the last attack; an attack starts once it passes 60.
     */
    private int idleTimer = 0;

    public Monster(final LevelData leveldata, final int[] rawData, final Player2 hero, final int id) {
        super(hero, rawData[0]);
        alive = true;
        index = id;
        hitPoints = rawData[1];
        maxHitPoints = hitPoints;
        damage = rawData[2];
        timer = rawData[4];
        exp = rawData[5];
        sprite = new PlayerSprite(leveldata, this);
        // Starts idle on animation 0, facing direction 0, at (250, 205).
        setAction((byte) 6);
        direction = 0;
        x = 250;
        y = 205;
        flashTimer = 0;
    }

    public final void setAction(final byte actionState) {
        // Action to animation: 1→2, 5→1, 6→0, 7→5, 10→4, 12→3. An unlisted code leaves the
        // animation unchanged but is still stored in action.
        switch (actionState) {
            case 1:
                if (index == 0) {
                    GameCanvas.startShake(2, 2);
                }
                sprite.setAnimation(2);
                sprite.setNextFrame(-1);
                break;
            case 5:
                sprite.setAnimation(1);
                break;
            case 6:
                sprite.setAnimation(0);
                sprite.setNextFrame(-1);
                break;
            case 7:
                sprite.setAnimation(5);
                sprite.setNextFrame(-1);
                break;
            case 10:
                sprite.setAnimation(4);
                sprite.setNextFrame(-1);
                break;
            case 12:
                if (index == 0) {
                    GameCanvas.startShake(2, 2);
                }
                sprite.setAnimation(3);
                sprite.setNextFrame(-1);
                break;
            default:
                break;
        }
        action = actionState;
    }

    public final void onAnimationEnd() {
        // While paused, the current action is restarted instead of choosing a new one.
        if (paused) {
            setAction(action);
            return;
        }
        // After the death animation, the monster stays in action 10 and only starts a 15-tick
        // flash if none is running.
        if (action == 10) {
            Log.info("屏幕闪红");
            if (flashTimer <= 0) {
                flashTimer = 15;
            }
            return;
        }

        // Offset from this monster to the hero plus 20 pixels. Facing is vertical when |dy| > 20
        // (1 if the hero is above, 2 if below); otherwise it is 3 when the hero is to the right
        // and 0 when not. Example: dy = -30 gives facing 1.
        int dx = hero.getScreenX() + 20 - getScreenX();
        int dy = hero.posY + 20 - getScreenY();

        if (index == 0) {
            // Boss 0 moves only when animTick is 0, 3, 6 or 9, and idles after its other attacks.
            if ((animTick % 3) == 0) {
                if (Math.abs(dy) > 20) {
                    if (dy < 0) {
                        setFacing((byte) 1);
                    } else {
                        setFacing((byte) 2);
                    }
                } else if (dx > 0) {
                    setFacing((byte) 3);
                } else {
                    setFacing((byte) 0);
                }
                setAction((byte) 5);
            } else {
                setAction((byte) 6);
            }
        } else {
            // Boss 3 only turns to face the hero here; it changes place in update.
            if (index == 3) {
                if (Math.abs(dy) > 20) {
                    if (dy < 0) {
                        setFacing((byte) 1);
                    } else {
                        setFacing((byte) 2);
                    }
                } else if (dx > 0) {
                    setFacing((byte) 3);
                } else {
                    setFacing((byte) 0);
                }
                setAction((byte) 6);
            } else {
                if (Math.abs(dy) > 20) {
                    if (dy < 0) {
                        setFacing((byte) 1);
                    } else {
                        setFacing((byte) 2);
                    }
                } else if (dx > 0) {
                    setFacing((byte) 3);
                } else {
                    setFacing((byte) 0);
                }
                setAction((byte) 5);
            }
        }
    }

    /**
     * Returns the ticks left after this call, e.g. 14, 13, and so on down to 0, then stays at 0.
     */
    public final int tickFlash() {
        if (flashTimer > 0) {
            flashTimer--;
        }
        return flashTimer;
    }

    private void setFacing(final byte newState) {
        // Only states 3 and 0 change direction, so facing up or down keeps the last horizontal
        // direction.
        state = newState;
        if (state == 3) {
            direction = 1;
        } else {
            if (state == 0) {
                direction = 0;
            }
        }
    }

    public final byte getDirection() {
        return direction;
    }

    public final void drawSprite(final Graphics g) {
        sprite.paint(g);
    }

    public final void update() {
        sprite.advance();

        // Clamped after the sprite advances, to x 0–300 and y 120–290.
        if (x < 0) {
            x = 0;
        } else if (x > 300) {
            x = 300;
        }
        if (y < 120) {
            y = 120;
        } else if (y > 290) {
            y = 290;
        }
        // No attacks or hits are resolved while the hero is in state 10 or this monster is dying.
        if (hero.getState() == 10 || action == 10) {
            return;
        }

        // The test uses the value before the increment. It first passes at 61, so an attack starts
        // on the 62nd call after a reset.
        if (idleTimer++ > 60) {
            idleTimer = 0;
            // Values 0–3 of the 0–5 range choose action 1 and 4–5 choose 12, giving action 1 four
            // times in six.
            if (GameUtil.randomInt(0, 5) < 4) {
                setAction((byte) 1);
            } else {
                setAction((byte) 12);
            }
            if (index == 0) {
                animTick++;
                if (animTick > 10) {
                    animTick = 0;
                }
            }
        } else {
            if (index == 3) {
                // Boss 3 jumps to a random spot in x 0–270, y 170–290 ten frames before its next
                // attack.
                if (idleTimer == 50) {
                    setAction((byte) 5);
                    x = GameUtil.randomInt(0, 270);
                    y = GameUtil.randomInt(170, 290);
                }
            }
        }

        // while attacking, touching the player hurts the player
        if (action == 1 || action == 12) {
            // The hero takes damage only if not already in state 7, hit boxes overlap, and this
            // monster is not paused or is boss 4. The early return means an attacking monster
            // cannot be hit in the same frame.
            if (hero.getState() != 7 && GameData.intersects(sprite.getHitPoint(0), hero.sprite.getHitPoint(0))
                    && (paused == false || index == 4)) {
                hero.setState(7);
                hero.takeDamage(damage);
            }
            return;
        }

        if (hero.getState() == 1 || hero.getState() == 2 || hero.getState() == 3) {
            // A monster already in action 7 falls through to the next check, which does not match
            // hero states 1–3, so it takes no hit from them.
            if (action != 7) {
                if (GameData.intersects(sprite.getHitPoint(0), hero.sprite.getHitPoint(0))) {
                    takeDamage(hero.getAttack());
                    hero.setTarget(this);
                }
                return;
            }
        }
        // Hero states 12–14 hit even a monster in action 7.
        if ((hero.getState() == 12 || hero.getState() == 13 || hero.getState() == 14)
                && GameData.intersects(sprite.getHitPoint(0), hero.sprite.getHitPoint(0))) {
            takeDamage(hero.getAttack());
            hero.setTarget(this);
        }
    }

    /**
     * Hit points stop at 0. Reaching 0 sets state 10 and grants exp experience; otherwise
     * the monster enters state 7.
     */
    private void takeDamage(final int damage) {
        hitPoints -= damage;
        if (hitPoints <= 0) {
            hitPoints = 0;
            setAction((byte) 10);
            hero.gainExperience(exp);
        } else {
            setAction((byte) 7);
        }
        // Rage grows whether or not the hit kills, unless the hero is using a skill. Example:
        // attack 25 adds 12 through integer division.
        if (hero.isUsingSkill() == false) {
            hero.setRage(hero.getRage() + hero.getAttack() / 2);
        }
    }

}
