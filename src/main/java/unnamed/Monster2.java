/*
 * An enemy driven by a small AI against the hero. update advances the sprite, clamps the position
 * and resolves collisions in a different way for each group of hero states, touching the hero's
 * health, target, rage and combo counters. onAnimationEnd chooses the next action (die, attack,
 * chase or wander) once a non-looping animation is over. setAction maps action codes to sprite
 * animations, and setState sets the walking state and facing that Actor.move reads when frames
 * move the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.client.mssl.GameData;

public class Monster2 extends Actor implements Controllable2
{
	/** 攻击范围 */
	private static int ATTACK_RANGE = 70;
	
	/** 方向 */
    private byte facing = 0;
    
    /**
     * While true, onAnimationEnd keeps chasing the hero instead of rolling a random chance; it is
     * set on every survived hit and cleared when the hero is out of reach.
     */
    private boolean busy = false;
    
    /** 掉落金币 */
    public int dropCoins = 0;
    
    /**
     * 构造函数
     * @param data
     * @param actorData
     * @param hero
     */
    public Monster2(LevelData data, int actorData[], Player2 hero)
    {
    	// actorData layout used here: [0] index, [1] hit points (also copied to maxHitPoints), [2] damage
    	// dealt to the player, [3] coins dropped, [4] timer, [5] experience granted on death. At least six entries
    	// are required.
    	super(hero, actorData[0]);
    	this.hitPoints = actorData[1];
    	this.maxHitPoints = this.hitPoints;
    	this.damage = actorData[2];
    	this.dropCoins = actorData[3];
    	this.timer = actorData[4];
    	this.exp = actorData[5];
    	this.sprite = new PlayerSprite(data, this);
    	// The monster starts in action 9, the idle animation played once, with a random facing.
    	setAction((byte)9);
    	this.facing = (byte)GameUtil.randomInt(0, 1);
    }
    
    public final void setAction(byte action)
    {
        // The codes map as 1→animation 2, 5→1, 6→3, 7→4, 8→6, 9→0, 10→5 and 15→3 looping. Code 11
        // keeps the current animation but loops it from frame 0, and other codes are only stored.
        // A nextFrame of -1 stops on the last frame and ends the animation.
        switch(action)
        {
            default:
                break;

            case 15: // '\017'
                sprite.setAnimation(3);
                sprite.setNextFrame(0);
                break;

            case 10: // '\n'
                sprite.setAnimation(5);
                sprite.setNextFrame(-1);
                break;

            case 9: // '\t'
                sprite.setAnimation(0); //静止
                sprite.setNextFrame(-1);
                break;

            case 5: // '\005'
                sprite.setAnimation(1);
                sprite.setNextFrame(-1);
                break;

            case 11: // '\013'
                sprite.setNextFrame(0);
                break;

            case 7: // '\007'
                sprite.setAnimation(4);
                sprite.setNextFrame(-1);
                break;

            case 8: // '\b'
                sprite.setAnimation(6);
                sprite.setNextFrame(-1);
                break;

            case 6: // '\006'
                sprite.setAnimation(3);
                break;

            case 1: // '\001'
                sprite.setAnimation(2); //攻击
                sprite.setNextFrame(-1);
                break;
        }
        this.action = action;
    }
    
    /** 监听一些状态 */
    public final void onAnimationEnd()
	{
		// While paused, the current action's animation is restarted, yet the decision below still
		// runs.
		if (paused)
			setAction(action);
		
		switch (action)
        {
        // When the death animation (action 10) ends, action 11 loops it, so the end hook does not
        // fire again for this monster.
        case 10:
            setAction((byte)11);
            return;
        }
        // Experience is granted here, at the moment the death action starts, not in takeDamage.
        if (hitPoints <= 0)
        {
            setAction((byte)10);
            hero.gainExperience(exp);
            return;
        }
        // Action 6 is the default when neither the attack nor the chase branch below replaces it.
        setAction((byte)6);
        int gkrect[] = sprite.getHitPoint(1);
        // When its attack box touches the hero's body box, the monster attacks on a random roll;
        // otherwise it stays in action 6.
        if (GameData.intersects(sprite.getHitPoint(1), hero.sprite.getHitPoint(0)))
        {
            if (GameUtil.randomInt(0, 10) < 6) //攻击
            {
                setAction((byte)1); //攻击
                return;
            }
        } else
        {
            // The aim point is 10 px into the attack box and at its vertical centre, or the screen
            // position when the frame has no attack box.
            int playerX = gkrect != null ? gkrect[0] + 10 : getScreenX();
            int playerY = gkrect != null ? gkrect[1] + (gkrect[3] >> 1) : getScreenY();
            int deltaX = hero.getScreenX() - playerX;
            int deltaY = hero.posY - playerY;
            if (busy || GameUtil.randomInt(0, 5) < 2)
            {
            	busy = true;
                setAction((byte)5);
                // The chase runs along the axis with the larger gap, and only within ATTACK_RANGE.
                // For example, deltaX -40 and deltaY 10 pick state 3, while a gap beyond 70 clears
                // busy instead.
                if (Math.abs(deltaY) < Math.abs(deltaX))
                {
                    if (Math.abs(deltaX) < ATTACK_RANGE)
                    {
                        if (deltaX < 0)
                            setState((byte)3);
                        else
                            setState((byte)0);
                        return;
                    }
                    busy = false;
                    return;
                }
                if (Math.abs(deltaY) < ATTACK_RANGE)
                {
                    if (deltaY < 0)
                        setState((byte)1);
                    else
                        setState((byte)2);
                    return;
                } else
                {
                    busy = false;
                    return;
                }
            }
            // When the monster is neither busy nor chasing, it wanders in a random horizontal
            // state.
            busy = false;
            if (GameUtil.randomInt(0, 10) < 5)
                setState((byte)3);
            else
                setState((byte)0);
            setAction((byte)5);
        }
	}

    public final void paint(Graphics g)
    {
        // The sprite is drawn only when it is within 30 px of the screen's left or right edge.
        if(getScreenX() > -30 && getScreenX() < Config.getInstance().getScreenWidth() + 30)
            sprite.paint(g);
    }

	/** 
	 * 跟角色动作相关的碰撞 
	 * **/
	public final void update()
    {
		/** 更新当前动画 */
        sprite.advance();
        
        // After the sprite's per-frame movement, x is clamped to 0..300 and y to 120..290.
        if(x < 0)
        {
        	x = 0;
        } else
        if(x > 300)
        {
        	x = 300;
        }
        
        if(y < 120)
        {
        	y = 120;
        } else
        if(y > 290)
        {
        	y = 290;
        }
        
        // In these hero states, body-to-body contact costs the monster the hero's full attack on
        // every update.
        if(hero.getState() == 12 || hero.getState() == 13 || hero.getState() == 14)
        {
        	/** 形象中的碰撞 */
			if (GameData.intersects(sprite.getHitPoint(0), hero.sprite.getHitPoint(0)))
            {
                takeDamage(hero.getAttack());
            }
        }
        else if(hero.getState() == 1 || hero.getState() == 2 || hero.getState() == 3)
        {
            // During hero states 1 to 3 an attacking monster lands its blow only on a random roll
            // each update, and a miss switches it back to walking.
            if(action == 1 && GameUtil.randomInt(0, 5) < 3)
            {
                if(sprite.getHitPoint(1) != null)
                {
                    if(GameData.intersects(sprite.getHitPoint(1), hero.sprite.getHitPoint(0)))
                    {
                        // The player turns according to which side the monster is on, then enters
                        // state 7 and takes this monster.s damage.
                        if(x < hero.posX)
                            hero.setDirection((byte)3);
                        else
                            hero.setDirection((byte)0);
                        hero.setState((byte)7);
                        hero.takeDamage(damage);
                    } else
                    {
                        setAction((byte)5);
                    }
                }
            } else
            {
            	/** 这里检测了角色的攻击范围 */
            	/** 取得攻击矩形 */
                int gkrect[] = sprite.getHitPoint(0);
                // The hero's attack box 1 against the monster's body box 0 costs the monster half
                // the hero's attack.
                int rect2[] = hero.sprite.getHitPoint(1);
                if(gkrect != null && rect2 != null)
                {
                    if(GameData.intersects(gkrect, rect2))
                    {
                    	/** 角色击中怪物 */
                        takeDamage(hero.getAttack() >> 1);
                        
                        // A new combo starts at 1 once comboTimer has run out; otherwise the
                        // count goes up. Both cooldowns restart after every hit.
                        if(hero.comboTimer <= 0)
                        {
                            hero.comboCount = 1;
                            Log.info("保存最高连击次数"); //连续点击的次数
                        } else
                        {
                            hero.comboCount ++;  //连续点击的次数
                        }
                        
                        hero.comboShowTimer = 10;
                        hero.comboTimer = 50;
                    } else
                    {
                        int dx = Math.abs((gkrect[0] + (gkrect[2] >> 1)) - hero.getScreenX());
                        if(dx < 30)
                        {
                            int dy = Math.abs((gkrect[1] + (gkrect[3] >> 1)) - hero.posY);
                        }
                    }
                }
            }
        } else
        {
            // In any other hero state an attack is always checked, and a walking monster whose
            // attack box touches the hero may start attacking.
            if(action == 1)
            {
                if(sprite.getHitPoint(1) != null)
                {
                    if(GameData.intersects(sprite.getHitPoint(1), hero.sprite.getHitPoint(0)))
                    {
                        if(x < hero.posX)
                            hero.setDirection((byte)3);
                        else
                            hero.setDirection((byte)0);
                        hero.setState((byte)7);
                        hero.takeDamage(damage);
                    } else
                    {
                        setAction((byte)5);
                    }
                }
            } else
            if(action == 5)
            {
                int gkrect[] = sprite.getHitPoint(1);
                int rect2[] = hero.sprite.getHitPoint(0);
                if(GameData.intersects(gkrect, rect2) && GameUtil.randomInt(0, 10) < 8)
                    setAction((byte)1);
            }
        }
	}
	
	/** 怪物被击打的结果在这里被扣了
	 */
	private void takeDamage(int damage)
    {
        // Hit points bottom out at 0. A hit that leaves the monster alive plays a hurt action (7
        // when the hero is in state 1, else 8) and makes it the hero's target, while death is
        // handled later by onAnimationEnd.
        hitPoints -= damage;
        if(hitPoints <= 0)
        {
            hitPoints = 0;
        }else
        {
            if(hero.getState() != 1)
            {
                setAction((byte)8);
                hero.setTarget(this);
            } else
            {
                setAction((byte)7);
                hero.setTarget(this);
            }
            busy = true;
        }
        
        // A normal hit raises rage by half the player's attack, whether or not the monster died.
        if(!hero.isUsingSkill())
            hero.setRage(hero.getRage() + hero.getAttack() / 2);
    }
    
    /**
     * Overrides Actor.getDirection, so Actor.move reads facing instead of the inherited direction
     * field.
     */
    public final byte getDirection()
    {
        return facing;
    }
    
    /** 行走向
     */
    public final void setState(byte state)
    {
        // State 3 sets facing 0 and state 0 sets facing 1, while the vertical states 1 and 2 keep
        // the current facing.
        if(state == 3)
            facing = 0;
        else
        if(state == 0)
            facing = 1;
        this.state = state;
    }
    
    public final byte getAction()
    {
        return action;
    }
    
    /** 忙的状态 */
    public final void setBusy(boolean f)
    {
        busy = f;
    }

}
