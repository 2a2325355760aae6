/*
 * Holds the position, hit points, damage, timer, experience and sprite shared by a game character
 * tied to a Player2. move applies a displacement whose meaning depends on the protected state and
 * action fields, and it does nothing while the hero is in state 12, 13 or 14. getScreenX turns the
 * world x into a screen x by subtracting ParallaxBackground.scrollX, while y is used unchanged.
 */
package unnamed;

public class Actor implements Controllable2
{
    public boolean alive = false; //存活状态

    public int index = 0;
    public int hitPoints = 0; //生命
    public int maxHitPoints = 0; //最大生命
    public int damage = 0; //伤害
    public int timer = 0;
    public int exp = 0;
    public AnimatedSprite sprite = null;
    protected byte state = 0;
    protected byte action = 0;
    public int x = 100; //坐标x
    public int y = 200; //坐标y
    public static boolean paused = false;

    /** 方向 */
    byte direction = 0;
    
    /** 角色 */
    protected Player2 hero = null;
    public int hurtFlash = 0;
    
    public Actor(Player2 hero, int index)
    {
        this.hero = hero;
        this.index = index;
    }
    
    /** 按当前状态移动 */
    public final void move(int dx, int dy)
    {
    	// Movement is frozen in these three hero states; Monster2.update treats the same states as
    	// the hero's body striking monsters.
    	if(hero.getState() == 12 || hero.getState() == 13 || hero.getState() == 14)
    		return;
    	
        switch(state)
        {
            default:
                break;

            case 0: // '\0'
                x += dx;
                y += dy;
                break;

            case 3: // '\003'
                x += dx;
                y += dy;
                break;
				
            // States 1 and 2 turn the horizontal step into vertical movement, with the sign chosen
            // by getDirection. For example, state 1, direction 1 and dx 3 lower y by 3; action 5
            // also nudges x by one per call.
            case 1: // '\001'
                if(action == 5)
                    x++;
                if(getDirection() == 1)
                    y -= dx;
                else
                    y += dx;
                break;
            
            case 2: // '\002'
                if(action == 5)
                    x--;
                if(getDirection() == 1)
                    y += dx;
                else
                    y -= dx;
                break;
        }
    }
    
    public final int getScreenX()
    {
        // Example: x 150 with scrollX 100 gives screen x 50.
        return x - ParallaxBackground.scrollX;
    }

    public final int getScreenY()
    {
        return y;
    }
    
    public byte getDirection()
    {
    	return direction;
    }
	
	public void onAnimationEnd()
	{
	}
}
