/*
 * Loads a sprite sheet by resource name together with the flipped copies that callers need. It is
 * a lazily created single instance.
 */
package com.client.mssl;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameUtil;

public class ImageLoader {
	private static ImageLoader instance;
	
	private ImageLoader(){
		
	}
	
	public static ImageLoader getInstance(){
		if(instance == null){
			instance = new ImageLoader();
		}
		return instance;
	}
	
	/**
	 * Slot 0 holds the image as loaded. Slot 1 holds a horizontal mirror when model is 1 or 3, or
	 * when the resource is a role, enemy or boss. Slot 2 holds a vertical flip (mirror plus 180°
	 * rotation) when model is 2 or 3.
	 */
	public final Image[] loadImages(String res,int type,int model){
		Image[] images = new Image[3];
		String path= "";
		boolean needReverse = false;
		if(res.equals("/role/role.anu")){
			path = "/role/r_"+type+".png";
			needReverse = true;
		}else if(res.startsWith("/enemy/e")){
			needReverse = true;
			if(type == 0 ){
					path = GameUtil.replace(res, ".anu", ".png", false);
			}else{
				path = "/enemy/guang.png";
			}
		}else if(res.startsWith("/boss/boss")){
			needReverse = true;
			int idx = res.indexOf(".anu");
			// The digit just before ".anu" selects the boss sheet. "/boss/boss3.anu" with type 2
			// loads "/boss/boss31.png".
			int technique = Integer.parseInt(res.substring(idx-1,idx));
			if(type == 0 ){
				path = GameUtil.replace(res, ".anu", ".png", false);
			}else if(type == 1 ){
				path =  "/enemy/guang.png";
			}else if(type == 2){
				path = "/boss/boss"+technique+"1.png";
			}
		}
		
		images[0] = GameUtil.loadImage(path);
		if(model == 1 || model == 3||needReverse){
			images[1] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), Sprite.TRANS_MIRROR);
		}
		
		if(model==2||model==3){
			images[2] = Image.createImage(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), Sprite.TRANS_MIRROR_ROT180);
		}
		return images;
	}

}
