/*
 * Draws a side-scrolling background of several layers for one map, loading each layer from
 * /map<id>/ and tiling it across the screen at a different fraction of the shared static scrollX.
 * drawNearLayers also moves scrollX toward the player's screen position. The far layers drawn in
 * the next frame therefore use that updated value. scrollX is static, so every instance shares it;
 * it is reset by the constructor and by resetScroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ParallaxBackground {
    public static int scrollX = 0;
    public static int scrollY = 0;
    private int width = Config.getInstance().getScreenWidth();
    /**
     * Both limits are half the width, so any offset of the player from the screen centre scrolls
     * the view.
     */
    private int leftLimit = this.width / 2;
    private int rightLimit = this.width / 2;
    private int mapId = 0;
    private Player2 player = null;

    public ParallaxBackground(Player2 player, int mapId) {
        this.player = player;
        this.mapId = mapId;
        scrollX = 0;
        scrollY = 0;
    }

    public final void drawFarLayers(Graphics bg) {
        Image skyImage = GameUtil.loadImage((new StringBuffer("/map")).append(this.mapId).append("/3.png").toString());

        int x;
        // The sky moves at half speed. The start is at or left of 0, so the tiles cover from the
        // left edge: with scrollX 50 and a 100 px tile, they go to -25, 75 and 175.
        for(x = -scrollX / 2 % skyImage.getWidth(); x < this.width; x += skyImage.getWidth()) {
            GameUtil.drawImage(bg, skyImage, x, 0, 0);
        }

        Image cloudsImage = GameUtil.loadImage((new StringBuffer("/map")).append(this.mapId).append("/4.png").toString());

        for(x = -scrollX % cloudsImage.getWidth(); x < this.width; x += cloudsImage.getWidth()) {
            // The clouds move at full scroll speed at y 97.
            GameUtil.drawImage(bg, cloudsImage, x, 97, 0);
        }

        Image mountainsImage = GameUtil.loadImage((new StringBuffer("/map")).append(this.mapId).append("/2.png").toString());

        for(x = -scrollX / 3 % mountainsImage.getWidth(); x < this.width; x += mountainsImage.getWidth()) {
            // The mountains move at a third of the speed, with their bottom edge at y 120 (anchor
            // 36).
            GameUtil.drawImage(bg, mountainsImage, x, 120, 36);
        }

        if (this.mapId == 2) {
            // Map 2 also draws one of the two halves of 5.png, chosen at random, placed at 100
            // minus the mountain shift so it moves with them.
            x = scrollX / 3 % mountainsImage.getWidth();
            mountainsImage = GameUtil.loadImage((new StringBuffer("/map")).append(this.mapId).append("/5.png").toString());

            GameUtil.drawImageRegion(bg, mountainsImage, GameUtil.randomInt(0, 1) == 0 ? mountainsImage.getWidth() >> 1 : 0, 0, mountainsImage.getWidth() >> 1, mountainsImage.getHeight(), 0, 100 - x, 120, 36);
        }
    }

    public final void drawNearLayers(Graphics bg) {
        Image farObjImage = GameUtil.loadImage((new StringBuffer("/map")).append(this.mapId).append("/1.png").toString());
        int x = -scrollX % farObjImage.getWidth();
        int groundY = Config.getInstance().getScreenHeight() - 28;
        // A result of 1 picks the bottom half of 1.png and any other value picks the top half, the
        // same for every tile.
        int startY = GameUtil.randomInt(0, 5);

        GameUtil.drawImageRegion(bg, farObjImage, 0, startY == 1 ? farObjImage.getHeight() / 2 : 0, farObjImage.getWidth(), farObjImage.getHeight() / 2, 0, x, groundY, 36);
        for(x += farObjImage.getWidth(); x < this.width; x += farObjImage.getWidth()) {
            GameUtil.drawImageRegion(bg, farObjImage, 0, startY == 1 ? farObjImage.getHeight() / 2 : 0, farObjImage.getWidth(), farObjImage.getHeight() / 2, 0, x, groundY, 36);
        }

        int moveDelta;
        if (this.player.getScreenX() > this.leftLimit) {
            moveDelta = this.player.getScreenX() - this.leftLimit;
            if (moveDelta != 0) {
                // Scrolling is capped at 15 px per frame and scrollX is kept in 0..60. For
                // example, a player 40 px right of centre adds 15 this frame.
                if (moveDelta > 15) {
                    moveDelta = 15;
                }

                scrollX += moveDelta;
            }
        } else if (this.player.getScreenX() < this.rightLimit) {
            moveDelta = this.rightLimit - this.player.getScreenX();
            if (moveDelta != 0) {
                if (moveDelta > 15) {
                    moveDelta = 15;
                }

                scrollX -= moveDelta;
            }
        }

        if (scrollX < 0) {
            scrollX = 0;
        }

        if (scrollX > 60) {
            scrollX = 60;
        }

    }

    public static void resetScroll() {
        scrollX = 0;
    }
}
