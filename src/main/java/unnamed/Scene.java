/*
 * Base for game screens, which supply update, render, the finish test and key handling, while one
 * static music player and one static pause flag are shared by all scenes. It also provides a
 * stripe fade drawn over the screen and a wrapped caption whose index tells which caption is
 * shown.
 */
package unnamed;

import com.client.mssl.GameData;
import com.client.mssl.SoundPlayer;
import javax.microedition.lcdui.Graphics;

public abstract class Scene {

    /**
     * Created by the first playMusic call and reused by every scene; pause and resume act on this
     * one player.
     */
    private static SoundPlayer mediaPlayer = null;
    protected int screenWidth = Config.getInstance().getScreenWidth();
    protected int screenHeight = Config.getInstance().getScreenHeight();
    protected Config screen = Config.getInstance();

    WrappedText textRenderer = new WrappedText();

    protected byte phase = 0;
    public static boolean paused = false;//暂停状态

    /**
     * 暂停中の設置
     *
     * @param value true为恢复，false为暂停
     */
    public void setPaused(boolean value) {
        // resume is sent only when the flag was set, so resuming an unpaused scene leaves the
        // sound alone.
        if (value) {
            //從暫停恢復/繼續
            if (paused) {
                if (mediaPlayer != null) {
                    //恢復声音
                    mediaPlayer.resume();
                }
            }
            paused = false;
        } else {
            if (mediaPlayer != null) {
                //暫停声音
                mediaPlayer.pause();
            }
            paused = true;
        }
    }

    protected static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * 播放声音
     *
     * @param fileName  文件名
     * @param loopCount 未使用，始终传入-1
     */
    public static void playMusic(String fileName, int loopCount) {
        // With sound off nothing is created or played; an exception from the player is printed and
        // the call returns normally.
        if (GameData.soundEnabled) {//確保遊戲設定中啟用了声音功能。
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new SoundPlayer();//如果mediaPlayer為空，則建立一個新的SoundPlayer實例。
                }
                mediaPlayer.play(fileName, -1);//播放指定的声音檔案
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * 更新處理
     */
    public abstract void update();

    /**
     * 描画処理
     *
     * @param g 画筆
     */
    public abstract void render(Graphics g);

    /**
     * 是否结束
     *
     * @return 结束时为true
     */
    public abstract boolean isFinished();

    /**
     * 按键按下处理
     *
     * @param keyCode 按键值
     */
    public abstract void onKeyPress(int keyCode);

    /**
     * Called every frame with the keys still held down.
     */
    public abstract boolean onKeysHeld(int keyCode);

    /**
     * Stripe period in pixels; fadeOffset grows to it and shrinks back by fadeSpeed on each
     * drawFade call.
     */
    private int fadeStep = 20;
    private byte fadeState = 0; // 0: 停止, 1: 遮罩变宽, -1: 遮罩变窄
    private int fadeOffset = 0;
    private int fadeSpeed = 2;

    public final void startFade() {
        this.fadeStep = 20;
        this.fadeState = 1;
        this.fadeOffset = 0;
        this.fadeSpeed = 2;
    }

    public final boolean isFading() {
        boolean result;
        result = (this.fadeState != 0);
        return result;
    }

    /**
     * drawFade both draws and advances the fade, so it must run once per frame for the fade to
     * end. With step 20 and speed 2 the stripes widen for 10 calls until they cover the screen,
     * narrow for 10 more, and isFading() is false after the 20th.
     */
    public final void drawFade(Graphics drawer) {
        if (this.isFading()) {
            drawer.setColor(0x000000);
            for (int i = 0; i < this.screenWidth; i += this.fadeStep) {
                drawer.fillRect(i, 0, this.fadeOffset, this.screenHeight);
            }

            drawer.setColor(0xffffff);

            if (this.fadeState == 1) {
                this.fadeOffset += this.fadeSpeed;
                if (this.fadeOffset >= this.fadeStep) {
                    this.fadeState = -1;
                    this.fadeOffset = this.fadeStep;
                }
            } else if (this.fadeState == -1) {
                this.fadeOffset -= this.fadeSpeed;
                if (this.fadeOffset <= 0) {
                    this.fadeState = 0;
                    this.fadeOffset = 0;
                }
            }
        }
    }

    /**
     * -1 means no caption; clearCaption sets it back.
     */
    private int caption = -1;

    /**
     * 设置字幕文本
     *
     * @param content 文本内容
     * @param idx     字幕编号
     */
    protected final void showCaption(String content, int idx) {
        // テキストの設置
        this.textRenderer.layout(content, this.screen.getFont(), 0, 0, this.screenWidth - 20, GameUtil.loadImage("/inbg.png").getHeight() - 30, 0);
        // Wrap width is the screen less 20 pixels and the height is the /inbg.png height less 30,
        // so the text is sized from that background image.
        this.textRenderer.setAlign(0);
        this.textRenderer.setColor(0xffffff);

        // 记录字幕编号
        this.caption = idx;
    }

    /**
     * 字幕編號
     *
     * @return 当前字幕编号，没有时为-1
     */
    public final int getCaption() {
        return this.caption;
    }

    /**
     * 清空字幕
     */
    public final void clearCaption() {
        this.caption = -1;
        this.textRenderer.reset();
    }

}
