/*
 * Holds one item or coin record, built either from six text fields or as a dropped coin. Its world
 * position is turned into screen coordinates by subtracting ParallaxBackground.scrollX.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Coin {

    public String name = "";
    public byte kind = 0;
    public int amount = 100;
    public int spriteId = 0;
    public int value = 0;
    public String description = null;
    private int worldX = 0;
    private int worldY = 0;
    public String hint = null;
    private int[] bounds = null;

    /**
     * Fields come in this order: sprite id, kind, name, amount, value, description. Each is
     * trimmed, and a non-numeric number field throws NumberFormatException.
     */
    public Coin(String[] s) {
        this.spriteId = Integer.parseInt(s[0].trim());
        this.kind = (byte) Integer.parseInt(s[1].trim());
        this.name = s[2].trim();
        this.amount = Integer.parseInt(s[3].trim());
        this.value = Integer.parseInt(s[4].trim());
        this.description = s[5].trim();
    }

    public Coin(int spriteId) {
        this.spriteId = spriteId;
        this.kind = 6;
        this.name = "金币";
        this.amount = 0;
        this.value = 0;
        this.description = "掉落的金币";
    }

    public final int getScreenX() {
        return worldX - ParallaxBackground.scrollX;
    }

    public final void setWorldX(int newX) {
        this.worldX = newX;
    }

    public final int getWorldY() {
        return worldY;
    }

    public final void setWorldY(int newY) {
        this.worldY = newY;
    }

    /**
     * Loads /d/<spriteId>.png only on the first call and keeps its width and half its height.
     * Later calls only recentre the same array on the current screen x, so every caller shares one
     * array. Example: a 20x40 image at worldX 100 with scrollX 30 gives {60, worldY, 20, 20}.
     */
    public final int[] getBounds() {
        int width;
        int height;
        int x;
        if (bounds == null) {
            Image image = GameUtil.loadImage("/d/" + spriteId + ".png");
            width = image.getWidth();
            height = image.getHeight() >> 1;
            x = getScreenX();
            bounds = new int[]{x - (width >> 1), worldY, width, height};
        } else {
            width = bounds[2];
            height = bounds[3];
            x = getScreenX();
            bounds[0] = x - (width >> 1);
            bounds[1] = worldY;
        }
        return bounds;
    }

}
