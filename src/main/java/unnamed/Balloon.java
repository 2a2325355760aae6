/*
 * A breakable target that the owning player hits with attacks. paint both draws it and checks for
 * hits: phase 0 draws it intact, phase 1 plays a two-frame break animation, and phase 2 draws
 * nothing. getBounds gives the 20×20 screen rectangle used for the hit test, and getPhase lets
 * callers see when it has broken.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.client.mssl.GameData;

/**
 * 气球类
 */
public class Balloon {

	/** 类型 */
	private byte kind = 0;
	
	/** 坐标 */
	private int posX = 0;
	
	/** 坐标 */
	private int posY = 0;
	
	/**
	 * Holds x, y, width and height in screen coordinates; the size is fixed in the constructor and
	 * the position is recomputed by getBounds.
	 */
	private int[] bounds = new int [4];
	
	private int frame = 0;
	
	private byte phase = 0;
	
	/** 角色 */
	private Player2 owner = null;
	
	private int lives = 3;
	
	private Image image = null;
	
	public static final short HIT_BOXES[][] = 
	{
		{100, 80, 180, 100}, {120, 60, 150, 60}, {100, 90, 180, 160}, {100, 100, 200, 70}, { 130, 80, 230, 100}
	};
	
	/**
	 * 构造函数
	 * @param kind 类型
	 * @param x 坐标
	 * @param y 坐标
	 * @param owner 角色
	 */
	public Balloon(int kind, int x, int y, Player2 owner)
	{
		/** 类型 */
		this.kind = (byte)kind;
		
		/** 坐标 */
		this.posY = y;
		
		/** 坐标 */
		this.posX = x;
		/** 角色 */
		this.owner = owner;
		
		/** 气球的大小 */
		this.bounds[2] = 20;
		this.bounds[3] = 20;
		
		/** 气球的生命 */
		this.lives = 1;
		
		// With lives at 1 the balloon breaks on the second counted hit, since it switches phase
		// only once lives drops below zero.
		setPhase(0);
	}
	
	/**
	 * 绘制
	 * @param g
	 */
	public final void paint(Graphics g)
	{
		switch(this.kind)
		{
			case 2:
				if(this.phase == 0)
				{
					this.image = GameUtil.loadImage("/xz/g20.png");
					// Each image holds three equal-width frames side by side, and the intact look
					// is the first one. The +120 vertical offset matches getBounds.
					GameUtil.drawImageRegion(g, this.image, 0, 0, this.image.getWidth() / 3, this.image.getHeight(), 0, this.posX - ParallaxBackground.scrollX, this.posY + 120, 33);
					
					this.image = GameUtil.loadImage((new StringBuffer()).append("/xz/g01.png").toString());
					// Kind 2 overlays a second three-frame image that cycles 1, 2, 0 on successive
					// paints.
					this.frame = ++ this.frame % 3;
					GameUtil.drawImageRegion(g, this.image, (this.image.getWidth() / 3) * this.frame, 0, this.image.getWidth() / 3, this.image.getHeight(), 0, this.posX - ParallaxBackground.scrollX, this.posY - 18 + 120, 3);
				} else if(this.phase == 1 && this.frame ++ < 2)
				{
					this.image = GameUtil.loadImage("/xz/g20.png");
					// frame is tested before it is incremented and used after, so phase 1 shows
					// frames 1 and 2 on two paints. The third paint moves to phase 2, which keeps
					// resetting itself and draws nothing.
					GameUtil.drawImageRegion(g, this.image, (this.image.getWidth() / 3) * this.frame, 0, this.image.getWidth() / 3, this.image.getHeight(), 0, this.posX - ParallaxBackground.scrollX, this.posY + 120, 33);
				} else
				{
					setPhase(2);
				}
				break;
			default:
				if(this.phase == 0)
				{
					this.image =  GameUtil.loadImage((new StringBuffer()).append("/xz/g").append(this.kind).append("0.png").toString());
					GameUtil.drawImageRegion(g, this.image, 0, 0, this.image.getWidth() / 3, this.image.getHeight(), 0, this.posX - ParallaxBackground.scrollX, this.posY + 120, 33);
				} else if(this.phase == 1 && this.frame ++ < 2)
				{
					this.image =  GameUtil.loadImage((new StringBuffer()).append("/xz/g").append(this.kind).append("0.png").toString());
					GameUtil.drawImageRegion(g, this.image, (this.image.getWidth() / 3) * this.frame, 0, this.image.getWidth() / 3, this.image.getHeight(), 0, this.posX - ParallaxBackground.scrollX, this.posY + 120, 33);
				} else
				{
					setPhase(2);
				}
			break;
		}
		
		/** 碰撞检测 */
		if(this.lives >= 0)
		{
			/**  当states == 1, states == 2, states == 3*/ 
			if((this.owner.getState() == 1 || this.owner.getState() == 2 || this.owner.getState() == 3))
			{
				// Hits count only while the owner is in state 1, 2 or 3, using the owner's
				// collision box 1. Every paint with an overlap costs one life, so a single long
				// overlap can count several times.
				int hitPoint[] = this.owner.sprite.getHitPoint(1);
				if(hitPoint != null && GameData.intersects(hitPoint, getBounds()))
				{
					this.lives --;
					System.out.println((new StringBuffer()).append("bloon=").append(this.lives).toString());
				}
			}
			// Once lives is negative the outer check fails, so setPhase(1) runs only once and the
			// break animation is not restarted.
			if(this.lives < 0)
			{
				setPhase(1);
			}
		}
	}

	/**
	 * 设置各种帧状态
	 * @param phase
	 */
	private void setPhase(int phase)
	{
		this.phase = (byte)phase;
		this.frame = 0;
	}
	
	/**
	 * 获取气球的范围
	 * @return
	 */
	public final int[] getBounds()
	{
		// x is centred on posX and the box's bottom sits at posY + 120. For example, posX 200,
		// scrollX 50 and posY 100 give x 140 and y 200.
		this.bounds[0] = (posX - ParallaxBackground.scrollX) - (bounds[2] >> 1);
		this.bounds[1] = (posY + 120) - bounds[3];

		return this.bounds;
	}

	public final byte getPhase()
	{
		return this.phase;
	}
}
