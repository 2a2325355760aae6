/*
 * Runs the game loop on its own thread and passes key and touch input to the current Scene. Key
 * callbacks on the event thread only OR bits into pending masks. Each frame folds those masks into
 * heldKeys and pressedKeys, repaints synchronously, updates the scene and then delivers the key
 * masks. When the canvas is hidden, a "continue" overlay replaces the scene until a key or tap
 * closes it. Scene, exit flag and screen-shake state are static, so any class can set them between
 * frames.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Bit flags from keyToFlag that were newly pressed in the current frame only.
     */
    private static int pressedKeys = 0;
    /**
     * Bit flags of keys currently held, kept across frames until a release clears them.
     */
    private static int heldKeys = 0;
    /**
     * Filled by keyPressed and keyReleased between frames and cleared at the start of each frame.
     */
    private int pendingPress = 0;
    private int pendingRelease = 0;
    private static Scene scene;
    private static boolean exitRequested = false;
    private MIDlet midlet = null;
    private Image buffer = null;
    private boolean paused = false;
    /**
     * Seconds of shake left; paint lowers it by one for each full second since shakeStart.
     */
    private static int shakeFrames = 0;
    private static int shakeOffset = 0;
    private static long shakeStart = 0;
    private boolean menuOpen = false;
    private Graphics bufferGraphics = null;
    private static boolean touchedNow;
    private static boolean touchedLast;
    /**
     * Each row is {key flag, x, y, width, height}, as read by touchRegionsEntry. It is allocated
     * only when hasPointerEvents is true.
     */
    private int[][] touchRegions = null;
    /**
     * Index of the last region a touch landed in, or -1 before any hit.
     */
    private int selectedRegion = -1;

    public GameCanvas(final MIDlet mid) {
        this.midlet = mid;

        setFullScreenMode(true);
        if (hasPointerEvents()) {
            touchRegions = new int[5][5];
        }
        if (Config.getInstance().isSoundOn()) {
            if (isDoubleBuffered()) {
                // The buffer is sized from Config, not from getWidth and getHeight, while paint
                // clears it using the canvas size.
                buffer = Image.createImage(Config.getInstance().getScreenWidth(), Config.getInstance().getScreenHeight());
                bufferGraphics = buffer.getGraphics();
            }
        }
    }

    public final void run() {
        try {
            while (exitRequested == false) {
                long start = System.currentTimeMillis();

                touchedNow = touchedLast = false;

                // Presses are added before releases are removed. So a key pressed and released
                // between two frames, e.g. '5', drops bit 32 from heldKeys but still reaches
                // onKeyPress through pressedKeys = 32.
                heldKeys |= pendingPress;
                heldKeys &= (~pendingRelease);
                pressedKeys = pendingPress;
                pendingPress = 0;
                pendingRelease = 0;
                if (scene != null) {
                    // serviceRepaints blocks until paint returns, so each frame shows the scene as
                    // it was before this frame's update.
                    repaint();
                    serviceRepaints();
                    if (!menuOpen && scene != null) {
                        scene.update();
                    }
                    // While the overlay is up, any held key closes it, and no key callbacks reach
                    // the scene in that frame.
                    if (menuOpen) {
                        if (heldKeys != 0) {
                            setMenuOpen(false);
                        }
                    } else {
                        if (heldKeys != 0) {
                            scene.onKeysHeld(heldKeys);
                        }
                        if (pressedKeys != 0) {
                            scene.onKeyPress(pressedKeys);
                        }
                    }
                }

                boolean gotInput = pendingPress != 0 || pendingRelease != 0;
                if (!gotInput) {
                    // A limit of 0 or less turns off the forced collection; otherwise the used
                    // heap is compared against it.
                    if (Config.getInstance().getMemoryLimit() > 0) {
                        if ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) > Config.getInstance().getMemoryLimit()) {
                            System.gc();
                        }
                    }
                    // getFrameRate is treated as the target milliseconds per frame. With 80 and a
                    // frame that took 30 ms, the thread sleeps 50 ms; an overrun still sleeps 1
                    // ms.
                    long sleep = Config.getInstance().getFrameRate() - (System.currentTimeMillis() - start);
                    if (sleep > 0) {
                        Thread.sleep(sleep);
                    } else {
                        Thread.sleep(1);
                    }

                }
            }
            // Reached only after requestExit. The loop waits one second, then asks the MIDlet to
            // end. An exception jumps past this to the catch, so notifyDestroyed is not called
            // then.
            Thread.sleep(1000);
            midlet.notifyDestroyed();
        } catch (Exception ex) {
            System.out.println("Error DefaultMainCanves ");
            ex.printStackTrace();
        }
    }

    protected final void keyPressed(int k) {
        int ka = keyToFlag(k);
        pendingPress |= ka;
    }

    protected final void keyRepeated(int k) {
        int ka = keyToFlag(k);
        // Repeats go straight into heldKeys instead of the pending masks, so they take effect
        // without waiting for the frame boundary.
        heldKeys |= ka;
    }

    protected final void keyReleased(int k) {
        int ka = keyToFlag(k);
        pendingRelease |= ka;
    }

    /**
     * Clears to black, then draws either the overlay or the scene, into the off-screen buffer when
     * one exists or directly otherwise.
     */
    public final void paint(Graphics g) {
        if (buffer != null) {
            bufferGraphics.setColor(0x0);
            bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
            bufferGraphics.setFont(Config.getInstance().getFont());
            if (menuOpen == true) {
                drawHint(bufferGraphics);
            } else {
                if (scene != null) {
                    scene.render(bufferGraphics);
                }
            }
            if (shakeFrames > 0) {
                if ((System.currentTimeMillis() - shakeStart) > 1000) {
                    shakeFrames--;
                    shakeStart = System.currentTimeMillis();
                }
                // During a shake, each paint picks up or down at random, so startShake(2, 2)
                // jitters the image by 2 pixels for about two seconds. Anchor 0 is treated by MIDP
                // as TOP|LEFT.
                g.drawImage(buffer, 0, ((GameUtil.randomInt(0, 1) == 0) ? shakeOffset : -shakeOffset), 0);
            } else {
                g.drawImage(buffer, 0, 0, 0);
            }
        } else {
            g.setColor(0x0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(Config.getInstance().getFont());
            if (menuOpen == true) {
                drawHint(g);
            } else {
                if (scene != null) {
                    scene.render(g);
                }
            }
            if (shakeFrames > 0) {
                if ((System.currentTimeMillis() - shakeStart) > 1000) {
                    shakeFrames--;
                    shakeStart = System.currentTimeMillis();
                }
                g.translate(0, (GameUtil.randomInt(0, 1) == 0 ? shakeOffset : -shakeOffset));
            } else {
                g.translate(0, 0);
            }
        }
    }

    private void drawHint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Config.getInstance().getScreenWidth(), Config.getInstance().getScreenHeight());
        g.setColor(0xff0000);
        g.setFont(Config.getInstance().getFont());
        if (hasPointerEvents()) {
            // 0x11 is HCENTER|TOP, the same anchor as the other branch.
            g.drawString("点击继续", (Config.getInstance().getScreenWidth() >> 1), (Config.getInstance().getScreenHeight() >> 1), 0x11);
        } else {
            g.drawString("任意键继续", (Config.getInstance().getScreenWidth() >> 1), (Config.getInstance().getScreenHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        }
    }

    public static void setScene(Scene sce) {
        scene = sce;
    }

    protected final void pointerReleased(int x, int y) {
        if (menuOpen == true) {
            setMenuOpen(false);
        } else {
            if (hasPointerEvents()) {
            }
        }
    }

    public static void requestExit() {
        exitRequested = true;
    }

    protected final void pointerPressed(int x, int y) {
        if (menuOpen == true) {
            setMenuOpen(false);
        } else {
            // A touch is passed on as a key press of the region's flag only after some region has
            // been hit and the scene reports isFinished.
            if (hasPointerEvents() && touchRegions != null) {
                int pressingRegion = 0;
                pressingRegion = touchRegionsEntry(x, y);
                if (selectedRegion != -1) {
                    if (scene.isFinished()) {
                        scene.onKeyPress(pressingRegion);
                    } else {
                        pressedKeys = 0;
                    }
                }
            }
        }
    }

    // Selects the last region containing the point and returns its key flag, or 0 if none does.
    private int touchRegionsEntry(int x, int y) {
        if (touchRegions != null) {
            // Rows are scanned from last to first, so a later row wins where regions overlap.
            // Edges are inclusive: a region at x 5 with width 10 accepts x from 5 through 15.
            for (int idx = touchRegions.length - 1; idx >= 0; idx--) {
                if (x >= touchRegions[idx][1] && y >= touchRegions[idx][2] && x <= touchRegions[idx][1] + touchRegions[idx][3]
                        && y <= touchRegions[idx][2] + touchRegions[idx][4]) {
                    selectedRegion = idx;
                    return touchRegions[idx][0];
                }
            }
        }
        return 0;
    }

    /**
     * Maps key codes to single-bit flags. Some pairs share a flag: '2'/'t', '4'/'f', '5'/'g',
     * '6'/'h' and '8'/'b'. The ConfigSlots codes are compared only after the switch, so a slot
     * equal to one of these characters gets the character's flag. Unknown codes return 0, which
     * changes nothing when ORed into a mask.
     */
    private static int keyToFlag(final int k) {
        switch (k) {
            case '1':
                return 2;
            case '2':
            case 't':
                return 4;
            case '3':
                return 8;
            case '4':
            case 'f':
                return 16;
            case '5':
            case 'g':
                return 32;
            case '6':
            case 'h':
                return 64;
            case '7':
                return 128;
            case '8':
            case 'b':
                return 256;
            case '9':
                return 512;
            case '0':
                return 1;
            case '*':
                return 262144;
            case '#':
                return 524288;
        }
        if (k == ConfigSlots.CONFIG_SLOT_0) {
            return 1024;
        } else if (k == ConfigSlots.CONFIG_SLOT_1) {
            return 2048;
        } else if (k == ConfigSlots.CONFIG_SLOT_2) {
            return 4096;
        } else if (k == ConfigSlots.CONFIG_SLOT_3) {
            return 8192;
        } else if (k == ConfigSlots.CONFIG_SLOT_4) {
            return 16384;
        } else if (k == ConfigSlots.CONFIG_SLOT_5) {
            return 32768;
        } else if (k == ConfigSlots.CONFIG_SLOT_6) {
            return 65536;
        } else if (k == ConfigSlots.CONFIG_SLOT_7) {
            return 1048576;
        } else if (k == ConfigSlots.CONFIG_SLOT_8) {
            return 2097152;
        }
        return 0;
    }

    protected final void showNotify() {
        super.showNotify();
    }

    protected final void hideNotify() {
        // While the splash is showing, hiding does not open the overlay.
        if (gm2010.isSplashShowing()) {
            return;
        }
        super.hideNotify();
        setMenuOpen(true);
    }

    public final boolean hasPointerEvents() {
        // Touch handling needs both Config.isVibrate and platform pointer support.
        if (Config.getInstance().isVibrate() && super.hasPointerEvents()) {
            return true;
        }
        return false;
    }

    public final void setMenuOpen(boolean open) {
        // Repeated calls with the same value return early, so scene.setPaused runs only when the
        // state actually changes.
        if (menuOpen == open) {
            return;
        }
        menuOpen = open;
        if (scene != null) {
            scene.setPaused(!open);
        }
    }

    /**
     * times counts seconds, not frames, and offset is the vertical pixel jitter used by paint.
     */
    public static void startShake(int times, int offset) {
        shakeOffset = offset;
        shakeFrames = times;
        shakeStart = System.currentTimeMillis();
    }

}
