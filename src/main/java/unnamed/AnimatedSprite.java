/*
 * Plays frame animations whose frame ranges, timing, per-frame movement and drawing pieces all
 * come from tables in a LevelData. setAnimation selects a frame range. advance counts ticks, steps
 * frames and passes each new frame's offset to the subclass move, and paint draws every piece of
 * the current frame relative to getBaseX and getBaseY. getHitPoint returns the frame's collision
 * boxes. setAnimation must run before advance, paint or getHitPoint, because it sets frameCount
 * and spriteIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画形象类
 */
public abstract class AnimatedSprite {

	/** 动画数据 */
	private LevelData data;

	/** 当前动画 */
	private int animation;

	/** 当前帧 */
	private int frameIndex;

	/** 当前动画帧数 */
	private int frameCount;

	/** 动画播放完后跳转的帧，小于0时结束 */
	private int nextFrame;

	/** 当前帧已持续的计数 */
	private int tick;

	/** 当前帧对应的图块组索引 */
	private int spriteIndex;

	/** 碰撞矩形 */
	private int[] hitPoint = new int[4];

	/**
	 * 构造函数
	 * 
	 * @param data
	 *            当前数据
	 */
	public AnimatedSprite(LevelData data) {
		this.data = data;
	}

	/**
	 * 设置当前动画
	 * 
	 * @param animation
	 *            动画编号
	 */
	public final void setAnimation(int animation) {
		this.animation = animation;
		// headerShorts holds two shorts per animation, the first and last frame-entry index, so
		// frameCount is last minus first plus one. For example, entries 10 and 14 give 5 frames.
		int headerIndex = this.animation << 1;
		frameCount = data.headerShorts[headerIndex + 1] - data.headerShorts[headerIndex] + 1;
		setFrame(0);
	}

	/**
	 * 获取当前动画的帧数
	 * 
	 * @return 当前动画的帧数
	 */
	public final int getFrameCount() {
		return frameCount;
	}

	/**
	 * 获取当前动画执行的帧坐标
	 * 
	 * @return 当前帧坐标
	 */
	public final int getFrameIndex() {
		return frameIndex;
	}

	/**
	 * 设置当前动画执行的帧
	 * 
	 * @param frame
	 *            帧坐标
	 */
	public final void setFrame(int frame) {
		this.frameIndex = frame;
		tick = 0;
		// entryShorts holds four shorts per frame entry: sprite index, hold ticks, dx and dy. Slot
		// 0 picks the piece list drawn for this frame.
		int index = data.headerShorts[animation << 1] + frameIndex;
		spriteIndex = data.entryShorts[index << 2];
	}

	/**
	 * 设置动画播放完后跳转的帧
	 * 
	 * @param next
	 *            帧坐标
	 */
	public final void setNextFrame(int next) {
		this.nextFrame = next;
	}

	/**
	 * 获取当前帧的碰撞矩形
	 * 
	 * @param hitNumber 碰撞矩形的序号
	 * @return 碰撞矩形，没有时返回null
	 */
	public final int[] getHitPoint(int hitNumber) {
		// Only pieces of type 15 count as collision boxes, and hitNumber picks the n-th one in the
		// current frame, counting from 0.
		int hitCount = -1;
		/** 遍历当前帧的图块 */
		int pos = data.sortKeys[spriteIndex << 1];
		short end = data.sortKeys[(spriteIndex << 1) + 1];

		while (pos < end) {
			int index = data.indexShorts[pos++];
			int px = data.indexShorts[pos++];
			int py = data.indexShorts[pos++];
			byte gid = (byte) data.indexShorts[pos++];

			if (gid == 15 && ++hitCount == hitNumber) {
				// extraShorts stores a width and a height for each box, two shorts per box.
				index <<= 1;

				hitPoint[2] = data.extraShorts[index];
				hitPoint[3] = data.extraShorts[index + 1];
				byte dir;

				// Orientation 1 mirrors around the base point while keeping the box's extent: px 5
				// with width 10 becomes -15, so the box covers -15 to -5. Orientation 2 does the
				// same vertically.
				if ((dir = (byte) getOrientation()) == 1)
					px = -px - hitPoint[2];
				else if (dir == 2)
					py = -py - hitPoint[3];

				hitPoint[0] = px + getBaseX();
				hitPoint[1] = py + getBaseY();

				// The same hitPoint array is returned by every call, so a caller must use or copy
				// it before asking for another box.
				return hitPoint;
			}
		}
		return null;
	}

	/**
	 * 下一动画帧执行
	 */
	public final void advance() {
		int index = data.headerShorts[animation << 1] + frameIndex;

		// A new frame is entered with tick left at 1, so a hold value of 2 keeps later frames for
		// two advance calls. The first frame after setAnimation starts at tick 0 and lasts one
		// call longer.
		if (tick < data.entryShorts[(index << 2) + 1]) {
			tick++;
			return;
		}
		// On the last frame, a negative nextFrame calls onAnimationEnd and stays put, repeating on
		// every later call until a new animation is set. Otherwise frameIndex becomes nextFrame -
		// 1 so the +1 below lands on nextFrame; nextFrame 0 loops.
		if (frameIndex >= frameCount - 1) {
			if (nextFrame < 0) {
				onAnimationEnd();
				return;
			}
			frameIndex = nextFrame - 1;
		}

		setFrame(frameIndex + 1);
		int index2 = data.headerShorts[animation << 1] + frameIndex;

		// The displacement is applied once, on entering the frame, and is mirrored by orientation
		// just like the drawing.
		short dx = data.entryShorts[(index2 << 2) + 2];
		short dy = data.entryShorts[(index2 << 2) + 3];
		move(getOrientation() == 1 ? -dx : dx, getOrientation() == 2 ? -dy : dy);
		tick++;
	}

	/**
	 * 绘制动画
	 * 
	 * @param graphics
	 *            画笔
	 */
	public final void paint(Graphics graphics) {
		int pos = data.sortKeys[spriteIndex << 1];
		short end = data.sortKeys[(spriteIndex << 1) + 1];
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		while (pos < end) {
			/** 图块索引 */
			int index = data.indexShorts[pos++];

			/** 动画形象X轴 */
			int px = data.indexShorts[pos++];

			/** 动画形象Y轴 */
			int py = data.indexShorts[pos++];

			/** 图块类型 */
			byte gid = (byte) data.indexShorts[pos++];
			// Even types are image clips: bits 3-7 give the image group and bits 1-2 give the
			// flip. For example, 26 gives group 3 and flip 1. The odd types are 1/3 for arcs, 5
			// for a line, 7/9 for rectangles and 11/13 for rounded rectangles (the higher number
			// in each pair draws filled), while 15 boxes are not drawn.
			if ((gid & 0x0001) == 0) {
				drawClip(graphics, px, py, (byte) ((gid & 0x00F8) >> 3), index, (byte) ((gid & 0x0007) >> 1));

			} else if (gid == 1 || gid == 3) {
				/** 圆弧数据: index * 5 */
				int boxIndex = index * 5;
				// rectInts holds five ints per arc, passed as width, height, start angle, arc
				// angle and colour to Graphics.drawArc or fillArc.
				int pWidth = data.rectInts[boxIndex];
				int pHeight = data.rectInts[boxIndex + 1];
				int wxAngle = data.rectInts[boxIndex + 2];
				int iQuality = data.rectInts[boxIndex + 3];
				int iColor = data.rectInts[boxIndex + 4];
				boolean fill = (gid == 3);
				byte dir;

				/** 生成圆弧 */
				if ((dir = getOrientation()) == 1)
					px = -px - pWidth;
				else if (dir == 2)
					py = -py - pHeight;

				graphics.setColor(iColor);
				if (fill) {
					graphics.fillArc(px + getBaseX(), py + getBaseY(), pWidth, pHeight, wxAngle, iQuality);
				} else {
					graphics.drawArc(px + getBaseX(), py + getBaseY(), pWidth, pHeight, wxAngle, iQuality);
				}

			} else if (gid == 5) {
				/** 直线终点的x,y和颜色: index * 3 */
				index *= 3;

				int x2 = data.tripleInts[index];
				int y2 = data.tripleInts[index + 1];
				int color = data.tripleInts[index + 2];
				byte dir;

				/** 生成绘制直线 */
				if ((dir = getOrientation()) == 1) {
					// A line has no width, so mirroring only negates both endpoints.
					px = -px;
					x2 = -x2;
				} else if (dir == 2) {
					py = -py;
					y2 = -y2;
				}

				px += getBaseX();
				x2 += getBaseX();
				py += getBaseY();
				y2 += getBaseY();

				graphics.setColor(color);
				graphics.drawLine(px, py, x2, y2);

			} else if (gid == 7 || gid == 9) {
				int offsetIndex = index * 3;

				// offsetInts holds three ints per rectangle: width, height and colour.
				int pWidth = data.offsetInts[offsetIndex];
				int pHeight = data.offsetInts[offsetIndex + 1];

				int iColor = data.offsetInts[offsetIndex + 2];

				boolean filled = (gid == 9);

				/** 矩形 */
				byte dir;

				graphics.setColor(iColor);
				if ((dir = getOrientation()) == 1)
					px = -px - pWidth;
				else if (dir == 2)
					py = -py - pHeight;
				if (filled)
					graphics.fillRect(px + getBaseX(), py + getBaseY(), pWidth, pHeight);
				else
					graphics.drawRect(px + getBaseX(), py + getBaseY(), pWidth, pHeight);

			} else if (gid == 11 || gid == 13) {
				int boxIndex = index * 5;
				// boxInts holds five ints per rounded rectangle: width, height, corner arc width,
				// corner arc height and colour.
				int pWidth = data.boxInts[boxIndex];
				int pHeight = data.boxInts[boxIndex + 1];
				int iWidth = data.boxInts[boxIndex + 2];
				int iHeight = data.boxInts[boxIndex + 3];

				/** 画出一个圆角矩形 */
				int iColor = data.boxInts[boxIndex + 4];
				boolean filled = (gid == 13);

				byte dir;
				if ((dir = getOrientation()) == 1)
					px = -px - pWidth;
				else if (dir == 2)
					py = -py - pHeight;

				graphics.setColor(iColor);
				if (filled)
					graphics.fillRoundRect(px + getBaseX(), py + getBaseY(), pWidth, pHeight, iWidth, iHeight);
				else
					graphics.drawRoundRect(px + getBaseX(), py + getBaseY(), pWidth, pHeight, iWidth, iHeight);
			}
			// The clip is restored after every piece because drawClip narrows it with clipRect
			// when data.visible is false.
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}

	}

	/**
	 * 绘制裁剪
	 * 
	 * @param graphics
	 *            画笔
	 * @param px
	 *            X轴
	 * @param py
	 *            Y轴
	 * @param group
	 *            图片组
	 * @param elem
	 *            下标
	 * @param flip
	 *            翻转方向
	 */
	private void drawClip(Graphics graphics, int px, int py, byte group, int elem, byte flip) {
		/** 依次是:offset的x,y偏移量，以及它的宽度和高度 */
		int index = elem << 2;

		// pairShorts holds four shorts per element: the source x and y offsets, then the width and
		// height.
		int offX = data.pairShorts[index++];
		int offY = data.pairShorts[index++];
		short w = data.pairShorts[index++];
		short h = data.pairShorts[index];

		byte _orientation = getOrientation();
		byte orientation;

		// The piece's own flip combines with the owner's orientation. Equal values cancel to 0,
		// one zero leaves the other, and two different nonzero values skip drawing.
		if (flip == _orientation) {
			orientation = 0;
		} else if (flip != 0 && _orientation != 0) {
			System.out.println("FLIP H and FLIP V, cannot be used at a same time, use your own implementation");
			return;
		} else {
			orientation = (byte) (flip + _orientation);
		}

		if (_orientation == 1) {
			px = -px - w;
		} else if (_orientation == 2) {
			py = -py - h;
		}

		// When data.visible is set, each group holds pre-cut images indexed by the element minus
		// groupCounts[group] and then by orientation. Otherwise each group holds one sheet per
		// orientation, and the element is cut out with a clip.
		if (data.visible) {
			try {
				Image images[][] = (Image[][]) data.elements.elementAt(group);
				graphics.drawImage(images[elem - data.groupCounts[group]][orientation], px + getBaseX(),
						py + getBaseY(), Graphics.LEFT | Graphics.TOP);
			} catch (Exception e) {
				System.out.println(("Error rendering clips ").concat(String.valueOf(e)).concat("  orientation")
						.concat(String.valueOf(orientation)).concat(" ").concat(String.valueOf(group)));
			}

		} else {
			Image images[] = (Image[]) data.elements.elementAt(group);

			if (orientation == 1) {
				// On a mirrored sheet the source offset is measured from the opposite edge. For
				// example, sheet width 100, w 20 and offX 10 give 70.
				offX = images[0].getWidth() - w - offX;
			} else if (orientation == 2) {
				offY = images[0].getHeight() - h - offY;
			}

			px += getBaseX();
			py += getBaseY();

			// clipRect only narrows the current clip, and paint restores the clip after this
			// returns.
			graphics.clipRect(px, py, w, h);
			graphics.drawImage(images[orientation], px - offX, py - offY, Graphics.LEFT | Graphics.TOP);
		}

	}

	/**
	 * 获取当前形象x坐标
	 * 
	 * @return X坐标
	 */
	protected abstract int getBaseX();

	/**
	 * 获取当前形象Y坐标
	 * 
	 * @return Y坐标
	 */
	protected abstract int getBaseY();

	/**
	 * 形象移动
	 * 
	 * @param dx
	 *            X轴
	 * @param dy
	 *            Y轴
	 */
	protected abstract void move(int dx, int dy);

	/**
	 * 获取当前形象方向
	 * 
	 * @return 方向
	 */
	protected abstract byte getOrientation();

	/**
	 * 动画播放结束时调用
	 */
	protected abstract void onAnimationEnd();
}
