/*
 * Holds shared game tables and static drawing helpers. loadData fills the string and int tables
 * from one UTF-8 resource and must run before any table is read. The drawing helpers each load
 * their images by path on every call and place them with MIDP anchor values. The remaining helpers
 * map a score to a rank name, test two rectangles for overlap and parse number lists.
 */
package com.client.mssl;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Config;
import unnamed.GameUtil;
import unnamed.Log;
import unnamed.WrappedText;

public class GameData{
	public static boolean soundEnabled = true;
	public static String[] characterMenuNames = null;
	
	public static int [] mainMenuIcons = null;
	public static String [] pauseMenuNames = null;
	public static int [] pauseMenuIds = new int[] { 0, 1, 2, 3 };
	public static String [] maps = null;
	public static  String [] statNames = null;
	public static String []statHints= null;
	public static String [] shopkeeperLines = null;
	public static String [] storyPages = null;
	public static  String [] logoImages = null;
	public static  String [] tempbot = null;
	public static  String [] menuHints = null;
	public static final int [] chapterColors = new int[]{4063746, 0, 0, 0, 0};
	
	public static void loadData(){
		//数据：
		byte[] data = GameUtil.readResource("/base.bin");
		String temp = null;
		try {
			temp = new String(data,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Lines starting with "#" are skipped. Every other line is consumed in a fixed order, 16
		// lines in all, and each is removed after use so the next one is always at index 0.
		// Reordering the file shifts every table. Fewer lines throw
		// ArrayIndexOutOfBoundsException.
		String[] ts = GameUtil.split(temp, "\r\n");
		
		Vector d= new Vector(5);
		for(int i=0;i<ts.length;i++){
			if(ts[i].startsWith("#")){
				Log.debug("注释="+ts[i]);
				continue;
			}
			d.addElement(ts[i]);
		}
		maps = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		Config.getInstance().setHelpText((String)d.elementAt(0));
		d.removeElementAt(0);
		Config.getInstance().setContact((String)d.elementAt(0));
		d.removeElementAt(0);
		GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		// The numeric rows go through parseIntArray, so a non-numeric entry throws
		// NumberFormatException.
		mainMenuIcons =parseIntArray(GameUtil.split((String)d.elementAt(0),"/"));
		d.removeElementAt(0);
		pauseMenuNames = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		pauseMenuIds = parseIntArray(GameUtil.split((String)d.elementAt(0),"/"));
		d.removeElementAt(0);
		characterMenuNames = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		menuHints = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		statNames = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		storyPages = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		statHints = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		d.elementAt(0);
		d.removeElementAt(0);
		logoImages = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		shopkeeperLines = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		tempbot = GameUtil.split((String)d.elementAt(0),"/");
		d.removeElementAt(0);
		
	}

	
	/**
	 * b_1.png is a strip of 16 equal-height rows, and op1 and op2 pick a row; -1 draws nothing.
	 * Anchor 36 is BOTTOM|LEFT at x 0 and anchor 40 is BOTTOM|RIGHT at the right edge. On a
	 * 240x320 screen both bars sit with their bottom at y 318.
	 */
	public static void drawSelectionBars(Graphics g,int op1,int op2){
		int w = Config.getInstance().getScreenWidth()-2;
		int h = Config.getInstance().getScreenHeight()-2;
		Image img = GameUtil.loadImage("/b_1.png");
		int index = img.getHeight()/16;
		if(op1 != -1){
			GameUtil.drawImageRegion(g, img, 0, op1*index, img.getWidth(), index, 0, 0, h, 36);
		}
		if(op2!= -1){
			GameUtil.drawImageRegion(g, GameUtil.loadImage("/b_1.png"), 0, op2*index, img.getWidth(), index, 0, w, h, 40);
		}
	}
	
	/**
	 * x is the horizontal split point and y is the top. The red text ends 5px left of x and
	 * the white text starts 5px right of it. The return value is the next top, at least 15: y=0
	 * with a 12px font gives 15.
	 */
	public static int drawTwoColorText(Graphics g,String front,String back,int x,int y,Font f){
		
		g.setFont(f);
		g.setColor(0xFF0000);
		g.drawString(front,x-5, y, Graphics.RIGHT|Graphics.TOP);
		g.setColor(0xFFFFFF);
		g.drawString(back, x+5, y, Graphics.LEFT|Graphics.TOP);
		if(y+f.getHeight()<15){
			return 15;
		}
		return y+f.getHeight();
	}
	
	public static final void drawPanel(Graphics g, WrappedText wt,int op1,int op2){
		Image img = GameUtil.loadImage("/inbg.png");
		// Despite its name, x is the top of the panel image, centred vertically. A 320px screen
		// with a 200px image gives 60.
		int x = (Config.getInstance().getScreenHeight()-img.getHeight())/2;
		GameUtil.drawImage(g, img, 0, x, 0);
		wt.setPosition(10, x+10);
		wt.setAlign(2);
		wt.paint(g);
			Image img_t = GameUtil.loadImage("/b_1.png");
			int index = img_t.getHeight()/16;
			// x1 is the panel's bottom edge. The bars are anchored 2px above it, inside the left
			// and right edges of the image.
			int x1 = x+img.getHeight();
			int x2 = img.getWidth();
			if(op1 != -1){
				GameUtil.drawImageRegion(g, img_t, 0, op1*index, img_t.getWidth(), index, 0, 2, x1-2, 36);
			}
			if(op2!= -1){
				GameUtil.drawImageRegion(g, GameUtil.loadImage("/b_1.png"), 0, op2*index, img_t.getWidth(), index, 0, x2+0-2, x1-2, 40);
			}
	}

	public static void drawTitle(Graphics g,int state){
		GameUtil.drawImage(g, GameUtil.loadImage("/cbg.png"), 0, 0, 0);
		if(state != 35){
			GameUtil.drawImage(g, GameUtil.loadImage("/cbg1.png"),15,46 , 0);
		}
		GameUtil.drawImage(g, GameUtil.loadImage("/p_2.png"),32, 9, 0);
		int n = -1;
		// picks the row of the title strip for the given state
		switch(state){
		case 4:n = 1;
			break;
		case 5:n = 0;
			break;
		case 7:n = 2;
			break;
		case 15:n = 9;
			break;
		case 17:n = 8;
			break;
		case 30:n = 4;
			break;
		case 31:n = 5;
			break;
		case 32:n = 4;
			break;
		case 33:n = 3;
			break;
		case 34:n = 6;
			break;
		case 35:n = 7;
			break;
		}
		Image img = GameUtil.loadImage("/title.png");
		if(n != -1){
			// A 59x14 row is drawn with anchor 33, which is BOTTOM|HCENTER, centred at x 142 with
			// its bottom at y 35.
			GameUtil.drawImageRegion(g, img, 0, n*14, 59, 14, 0, 142, 35, 33);
		}
	}
	public static void drawArrow(Graphics g,int n,int x,int y){
		Image img = GameUtil.loadImage("/jt.png");
		// jt.png holds four frames of equal width, and n picks one of them. The y argument is
		// not read; the row is drawn at y 199.
		GameUtil.drawImageRegion(g, img, (img.getWidth()/4)*n, 0, (img.getWidth()/4), img.getHeight(), 0, x, 199, 0);
	}
	
	/**
	 * The thresholds are checked in ascending order. The boundaries are exclusive: 1499 gets the
	 * second name and 1500 the third. Zero and negative values get the first name, and 4300 or
	 * more gets the last.
	 */
	public static String getRankName(int n){
		if(n <= 0){
			return "未出世";
		}
		if(n < 1500){
			return "列兵";
		}
		if(n < 2300){
			return "斥候";
		}
		if(n < 3000){
			return "勇士";
		}
		if(n < 3600){
			return "骑士";
		}
	   if(n < 4300){
		return "督军";
	}
	return "统帅";
	}
	
	
	/**
	 * Each array is {x, y, width, height} and needs at least 4 entries. The comparison uses <=, so
	 * rectangles that only touch count as intersecting. For {0,0,10,10} and {10,0,5,5}, x1 = 10
	 * and x2 = min(10, 15) = 10, so the result is true.
	 */
	public static boolean intersects(int [] src,int [] temp){
		if(src == null || temp == null ){
			return false;
		}else{
			int x1 = Math.max(src[0], temp[0]);
			int y1 = Math.max(src[1], temp[1]);
			int x2 = Math.min(src[0]+src[2], temp[0]+temp[2]);
			int y2 = Math.min(src[1]+src[3], temp[1]+temp[3]);
			if(x1 <= x2 && y1 <= y2){
				return true;
			}
			return false;
		}
}
	
	
	/**
	 * Each entry is trimmed first, so " 3" parses as 3. An empty input gives an empty array.
	 */
	public static int [] parseIntArray(String [] ts){
		int[] result = new int[ts.length];
		for(int i=0;i<ts.length;i++){
			result[i] = Integer.parseInt(ts[i].trim());
		}
		return result;
	}

}
