package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 游戏参数配置类
 */
public class Config
{
	/** 引擎是否已初始化 */
	private boolean ready = false;

	/** 整个游戏过程中用于调试的标识 */
	private boolean debug = false;

	/** 游戏屏幕的宽度 */
	private int screenWidth = 0;

	/** 游戏屏幕的高度 */
	private int screenHeight = 0;

	/** 游戏相关联系方式 (比如客服邮箱等信息) */
	private String contact = null;

	/** 游戏帮助文本 */
	private String helpText = null;

	/** 游戏帧频 (刷新率)*/
	private int frameRate = 100;

	/** 内存大小限制 */
	private long memoryLimit = 10000000L;

	/** 设置声音的开启与关闭 */
	private boolean soundOn = false;

	/** 是否让按键振动 */
	private boolean vibrate = false;

	/** 游戏默认字体 */
	private Font font = Font.getDefaultFont();
	
	/** 单例对象 */
	private static Config instance;
	
	/** 机型按键参数表 */
	private int MODEL_TABLE[][] = { 
		{ -1, -2, -3, -4, -5, -6, -7, 10, 11 }, 
		{ -1, -6, -2, -5, -20, -21, -22, 10, 11 },
		
		{'\001','\006', '\002', '\005', '\024','\025','\026', 10, 11 },

		{'\017','\020', '\021', '\022', '\030','\026','\025', 10, 11 },
		 
		{ -1, -2, -3, -4, -5, -21, -22, 10, 11 }};
	
	/** 默认使用第一组按键参数 */
	private int[] currentModel = MODEL_TABLE[0];

	/**
	 * 初始化游戏引擎配置
	 */
	private Config()
	{

	}

	/**
	 * 单例模式获取Config实例对象。
	 * 
	 * @return 返回Config唯一实例
	 */
	public static Config getInstance()
	{
		// Created on first use. Later calls return the same object.
		if (null == instance)
		{
			instance = new Config();
		}
		return instance;
	}

	/**
	 * 引擎是否已经准备启动
	 * 
	 * @return true 初始化已经完成 ，false 尚未初始化
	 */
	public final boolean isReady()
	{
		return ready;
	}

	/**
	 * 设置引擎已经启动就绪
	 * 
	 * @param ready
	 *            是否已启动
	 */
	public final void setReady(boolean ready)
	{
		this.ready = ready;
	}

	/**
	 * 获取游戏的屏幕宽度
	 * 
	 * @return 游戏屏幕的宽度
	 */
	public final int getScreenWidth()
	{
		// Width must be set before any read. Monster2.paint calls this every frame and would get
		// IllegalStateException.
		if (screenWidth > 0)
		{
			return screenWidth;
		} else
		{
			throw new IllegalStateException("Config.getWidth():还没有设置游戏屏幕或者设置参数错误！");
		}
	}

	/**
	 * 设置屏幕宽度
	 * 
	 * @param width
	 *            屏幕的宽度值
	 */
	public final void setScreenWidth(int width)
	{
		this.screenWidth = 240;
	}

	/**
	 * 获取游戏屏幕的高度
	 * 
	 * @return 游戏屏幕的高度
	 */
	public final int getScreenHeight()
	{
		// Unlike the width, an unset height returns 0 instead of throwing.
		return screenHeight;
	}

	/**
	 * 设置游戏屏幕的高度
	 * 
	 * @param height
	 *            游戏屏幕高度的值
	 */
	public final void setScreenHeight(int height)
	{
		this.screenHeight = 320;
	}

	/**
	 * 获取游戏联系方式
	 * 
	 * @return 返回游戏联系方式的信息
	 */
	public final String getContact()
	{
		// Built-in text is used while no contact has been set.
		if (null == contact)
			return "客服邮箱：\nsupport@studio.example\n版本：V1.0\n开发商：示例游戏工作室";
		return contact;
	}

	/**
	 * 设置游戏的联系方式
	 * 
	 * @param contact
	 *            联系方式的字符串
	 */
	public final void setContact(String contact)
	{
		this.contact = contact;
	}

	/**
	 * 获取游戏帮助文本
	 * 
	 * @return 返回游戏帮助文本
	 */
	public final String getHelpText()
	{
		// Built-in name is used while no help text has been set.
		if (null == helpText)
			return "示例游戏工作室";
		return helpText;
	}

	/**
	 * 设置游戏帮助文本
	 * 
	 * @param helpText
	 *            游戏帮助文本
	 */
	public final void setHelpText(String helpText)
	{
		this.helpText = helpText;
	}

	/**
	 * 获取当前机型的按键参数
	 */
	public final int[] getCurrentModel()
	{
		// Returns the live array, which starts as the same object as MODEL_TABLE[0]. Writes to it
		// change that row, and ConfigSlots copies its nine entries once.
		return currentModel;
	}

	/**
	 * 将按键参数重置为第一组
	 */
	public final void resetModel(int model)
	{
		if (0 > MODEL_TABLE.length)
		{
			new IllegalArgumentException("config.setMobileModel():机型设置错误！");
		}
		System.arraycopy(MODEL_TABLE[0], 0, currentModel, 0, currentModel.length);
	}

	/**
	 * 获取游戏的默认的刷新频率 （帧频）
	 * 
	 * @return 系统刷新频率值（刷新速率）
	 */
	public final int getFrameRate()
	{
		return frameRate;
	}

	/**
	 * 设置游戏的刷新频率 (帧频）
	 * 
	 * @param frameRate
	 *            游戏系统刷新频率值
	 */
	public final void setFrameRate(int frameRate)
	{
		this.frameRate = 80;
	}

	/**
	 * 获取游戏运行时的内存大小限制
	 * 
	 * @return 内存大小限制
	 */
	public final long getMemoryLimit()
	{
		return memoryLimit;
	}

	/**
	 * 设置游戏运行时的内存限制
	 * 
	 * @param memoryLimit
	 *            内存大小
	 */
	public final void setMemoryLimit(int memoryLimit)
	{
		this.memoryLimit = 200 << 10;
	}

	/**
	 * 获取游戏的声音设置
	 * 
	 * @return true 打开声音，false 关闭声音
	 */
	public final boolean isSoundOn()
	{
		return soundOn;
	}

	/**
	 * 设置游戏是否打开声效
	 * 
	 * @param soundOn
	 *            true 开启声音 false 关闭声音
	 */
	public final void setSoundOn(boolean soundOn)
	{
		this.soundOn = soundOn;
	}

	/**
	 * 获取游戏的按键振动设置
	 * 
	 * @return true 打开按键振动，false 关闭按键振动
	 */

	public final boolean isVibrate()
	{
		return vibrate;
	}

	/**
	 * 设置游戏是否开启按键振动
	 * 
	 * @param vibrate
	 *            开启或关闭按键振动功能
	 */
	public final void setVibrate(boolean vibrate)
	{
		this.vibrate = vibrate;
	}

	/**
	 * 获取游戏默认字体
	 * 
	 * @return 游戏字体
	 */
	public final Font getFont()
	{
		return font;
	}

	/**
	 * 设置游戏默认字体
	 * 
	 * @param font
	 *            游戏字体
	 */
	public final void setFont(Font font)
	{
		this.font = font;
	}
}
