/*
 * Runs the menu scenes as a state machine keyed by the inherited phase byte. setScene tears down
 * the old phase, prepares the new one (menu music, help or contact text layout, a pre-rendered
 * score table) and only then stores the phase. render draws the current phase each frame and also
 * advances the logo timer and the cover slide, while update does nothing. onKeyPress tests the key
 * bitmask with Scene.hasFlag to move between phases or to hand control to a GameScreen through
 * GameCanvas.setScene, and leaveToScene is the way back; gameScreen and slotIndex are the state
 * shared across these paths.
 */
package unnamed;

import com.client.mssl.GameData;
import com.client.mssl.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Scene {
    private byte state = 0;
    /**
     * Both arrays are indexed by pageIndex, so each needs at least GameData.logoImages.length
     * entries.
     */
    private int[] durations = new int[]{2000, 2000, 2000};
    /**
     * Background fill per logo page as 0xRRGGBB ints; 16777215 is 0xFFFFFF, white, and 0 is black.
     */
    private int[] bgColors = new int[]{0, 0, 16777215};
    /**
     * Logo page shown in phase 1; once it equals GameData.logoImages.length, render switches to
     * the main menu.
     */
    private int pageIndex = 0;
    /**
     * Counts render calls on the current logo page and is compared as pageTimer * 100 against
     * durations, so with 2000 the page advances on the 21st frame (2100 > 2000).
     */
    private int pageTimer = 0;
    /**
     * Position in GameData.mainMenuIcons for the main menu; it wraps at both ends.
     */
    private int iconIndex = 0;
    /**
     * Non-null while a game exists beneath the menu, so leaving help, contact or sound returns to
     * that game instead of phase 3.
     */
    private GameScreen gameScreen = null;
    /**
     * 0 selects sound on and 1 selects off, mirroring GameData.soundEnabled.
     */
    private int soundIndex = 0;
    /**
     * Save slot 0..2 picked in phase 17 and passed to each new GameScreen; it is still 0 when
     * phase 0 starts a game.
     */
    private int slotIndex = 0;
    /**
     * Full-screen off-screen image built when phase 15 is entered and dropped when it is left.
     */
    private Image scoresImage = null;
    /**
     * Vertical slide of the main menu cover: it starts at the height of f1.png and phase 3 lowers
     * it by 10 each frame down to -30; keys in phase 3 are ignored until it is negative.
     */
    private int coverOffset = 0;
    private Image pageImage = null;
    /**
     * The 26 name-entry keys, laid out 8 per row, which gives four rows with two letters in the
     * last.
     */
    private static final char[] LETTERS = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    /**
     * Selected key in the name grid, clamped to 0..25 and never wrapped.
     */
    private int letterIndex = 0;
    /**
     * True while the name-entry dialog of phase 17 is open.
     */
    private boolean editing = false;
    private StringBuffer nameBuffer = null;

    public MenuScreen() {
        this.setScene((byte)0);
        // coverOffset is set only here and in render, so the slide-in plays only the first time
        // phase 3 is drawn.
        this.coverOffset = GameUtil.loadImage("/f1.png").getHeight();
    }

    /**
     * Cleanup looks at this.phase before it is overwritten, so only leaving phase 15 frees
     * scoresImage. Setup for the new phase runs against the old phase value.
     */
    public final void setScene(byte newPhase) {
        switch(this.phase) {
        case 15:
            this.scoresImage = null;
        }

        if (this.textRenderer != null) {
            this.textRenderer.reset();
        }

        switch(newPhase) {
        case 3:
            // Entering the main menu ends any game kept beneath it and restarts the menu music in
            // a loop.
            if (this.gameScreen != null) {
                this.gameScreen.release();
            }

            this.gameScreen = null;
            Scene.playMusic("/mid/fm.mid", -1);
            break;
        case 4:
            if (this.textRenderer == null) {
                this.textRenderer = new WrappedText();
            }

            // The text box sits at x 20, y 50, is the screen width minus two 20 px margins wide
            // and 240 px tall.
            this.textRenderer.layout(this.screen.getHelpText(), this.screen.getFont(), 20, 50, this.screenWidth - 40, 240, 0);
            this.textRenderer.setAlign(2);
            this.textRenderer.setColor(16777215);
            break;
        case 5:
            if (this.textRenderer == null) {
                this.textRenderer = new WrappedText();
            }

            this.textRenderer.layout(this.screen.getContact(), this.screen.getFont(), 20, 50, this.screenWidth - 40, 240, 0);
            this.textRenderer.setAlign(2);
            this.textRenderer.setColor(16777215);
            break;
        case 7:
            this.soundIndex = GameData.soundEnabled ? 0 : 1;
            Scene.stopMedia();
            break;
        case 15:
            // The score table is drawn once into an image, so render only has to copy it each
            // frame.
            this.scoresImage = Image.createImage(this.screenWidth, this.screenHeight);
            Graphics g = this.scoresImage.getGraphics();
            GameData.drawTitle(g, 15);
            int y = 50;
            g.setColor(16776090);
            g.setFont(GameUtil.plainFont);

            // Five entries, each using 45 px: the map name at y, then "rank(score)" and the player
            // name 20 px lower. With y starting at 50 the rows fall at 50/70, 95/115 and so on up
            // to 230/250. GameData.maps and the saved scores and names need at least five entries.
            for(int i = 0; i < 5; ++i) {
                g.drawString(GameData.maps[i], 20, y, 0);
                y += 20;
                g.drawString((new StringBuffer(String.valueOf(GameData.getRankName(SaveManager.getInstance().scores[i])))).append("(").append(SaveManager.getInstance().scores[i]).append(")").toString(), 40, y, 0);
                g.drawString(SaveManager.getInstance().playerNames[i], 150, y, 0);
                y += 25;
            }

            GameData.drawSelectionBars(g, -1, 3);
            break;
        case 18:
            this.showCaption("退出?  studio.example 欢迎你!", 0);
        }

        // The phase is stored last, then GameUtil's image cache is cleared, so images loaded for
        // the old phase are reloaded on demand.
        this.phase = newPhase;
        GameUtil.clearImageCache();
        System.gc();
    }

    /**
     * Besides drawing, phases 1 and 3 change state here, so the logo timing and the cover slide
     * are paced by render calls.
     */
    public final void render(Graphics screen) {
        screen.setFont(Config.getInstance().getFont());
        switch(this.phase) {
        case 0:
            screen.setColor(0);
            screen.fillRect(0, 0, this.screenWidth, this.screenHeight);
            screen.setFont(this.screen.getFont());
            screen.setColor(16777215);
            // The anchors are MIDP constants: 17 is HCENTER|TOP, 36 is BOTTOM|LEFT and 40 is
            // BOTTOM|RIGHT, so the yes/no labels sit in the two bottom corners.
            screen.drawString("是否开启音效？", this.screenWidth >> 1, this.screenHeight >> 1, 17);
            screen.drawString("是", 0, this.screenHeight - 3, 36);
            screen.drawString("否", this.screenWidth, this.screenHeight - 3, 40);
            break;
        case 1:
            // Once the last page has been passed, the main menu is entered.
            if (this.pageIndex == GameData.logoImages.length) {
                this.setScene((byte)3);
                this.pageImage = null;
            } else if (this.pageIndex < GameData.logoImages.length) {
                screen.setColor(this.bgColors[this.pageIndex]);
                screen.fillRect(0, 0, Config.getInstance().getScreenWidth(), Config.getInstance().getScreenHeight());
                // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the screen.
                GameUtil.drawImage(screen, this.pageImage, Config.getInstance().getScreenWidth() >> 1, Config.getInstance().getScreenHeight() >> 1, 3);
            }

            ++this.pageTimer;
            if (this.pageTimer * 100 > this.durations[this.pageIndex]) {
                ++this.pageIndex;
                // The timer is reset only when another page exists; after the last page, the next
                // frame takes the switch branch above.
                if (this.pageIndex < GameData.logoImages.length) {
                    this.loadPageImage();
                    this.pageTimer = 0;
                }
            }
            break;
        case 2:
            Image coverImage = GameUtil.loadImage("/cover.png");
            GameUtil.drawImage(screen, coverImage, 0, 0, 0);
            // The hint is drawn on a random subset of frames, so it flickers. It reads "tap the
            // screen" on touch devices and "press any key" otherwise.
            if (GameUtil.randomInt(0, 3) > 0) {
                screen.setFont(GameUtil.plainFont);
                screen.setColor(16777215);
                String hintText = null;
                if (GameMidlet.getGameCanvas().hasPointerEvents()) {
                    hintText = "点击屏幕继续";
                } else {
                    hintText = "按任意键继续";
                }

                screen.drawString(hintText, this.screenWidth / 2, this.screenHeight - 20, 33);
            }
            break;
        case 3:
            // Example with f1.png 120 px high: the offset reaches 0 after 12 frames, goes negative
            // (-10) after 13, which enables keys, and stops at -30 after 15.
            this.coverOffset -= 10;
            if (this.coverOffset < -30) {
                this.coverOffset = -30;
            }

            int topOffset = 0;
            // While the offset is at least 0, f2 is pushed down by it and f1 is drawn with its
            // bottom edge there (anchor 36). The menu contents appear only once topOffset is 0.
            if (this.coverOffset >= 0) {
                topOffset = this.coverOffset;
                if (this.coverOffset > 0) {
                    GameUtil.drawImage(screen, GameUtil.loadImage("/f1.png"), 0, this.coverOffset, 36);
                }
            }

            GameUtil.drawImage(screen, GameUtil.loadImage("/f2.png"), 0, topOffset, 20);
            if (topOffset == 0) {
                int centerX = this.screenWidth >> 1;
                Image iconSheet = GameUtil.loadImage("/f6.png");
                // f6.png holds 24 px rows. GameData.mainMenuIcons maps the selected position to a row.
                GameUtil.drawImageRegion(screen, iconSheet, 0, 24 * GameData.mainMenuIcons[this.iconIndex], iconSheet.getWidth(), 24, 0, centerX, 260, 3);
                // One random draw drives both animations. Values up to 4 show the top half of f3,
                // values above 8 show the bottom half, and the rest show none. Its parity shifts
                // each half of f4 by 1 px.
                int randomVal = GameUtil.randomInt(0, 10);
                Image wingImage = GameUtil.loadImage("/f3.png");
                if (randomVal <= 4) {
                    GameUtil.drawImageRegion(screen, wingImage, 0, 0, wingImage.getWidth(), wingImage.getHeight() >> 1, 0, 87, 137, 20);
                } else if (randomVal > 8) {
                    GameUtil.drawImageRegion(screen, wingImage, 0, wingImage.getHeight() >> 1, wingImage.getWidth(), wingImage.getHeight() >> 1, 0, 87, 137, 20);
                }

                int legOffset = randomVal % 2;
                Image legImage = GameUtil.loadImage("/f4.png");
                // The left half of f4 is centred 90 px left of the middle and the right half 93 px
                // right, both at y 260.
                GameUtil.drawImageRegion(screen, legImage, 0, 0, legImage.getWidth() >> 1, legImage.getHeight(), 0, centerX - 90 - legOffset, 260, 3);
                GameUtil.drawImageRegion(screen, legImage, legImage.getWidth() >> 1, 0, legImage.getWidth() >> 1, legImage.getHeight(), 0, centerX + 90 + legOffset + 3, 260, 3);
                Image msgImage = GameUtil.loadImage("/f5.png");
                GameUtil.drawImage(screen, GameUtil.loadImage("/f7.png"), 50, 15, 0);
                GameUtil.drawImage(screen, msgImage, 8, 15, 0);
            }
            break;
        case 4:
            GameData.drawTitle(screen, this.phase);
            this.textRenderer.paint(screen);
            GameData.drawSelectionBars(screen, -1, 3);
            this.drawPageArrows(screen);
            break;
        case 5:
            GameData.drawTitle(screen, this.phase);
            this.textRenderer.paint(screen);
            GameData.drawSelectionBars(screen, -1, 3);
            this.drawPageArrows(screen);
            break;
        case 7:
            this.drawSoundMenu(screen);
            break;
        case 15:
            if (this.scoresImage != null) {
                GameUtil.drawImage(screen, this.scoresImage, 0, 0, 0);
            }
            break;
        case 17:
            GameData.drawTitle(screen, this.phase);
            // The slot labels are placed at a third of the screen width.
            int halfWidth = this.screenWidth / 3;
            int lineHeight = this.screen.getFont().getHeight();
            screen.setColor(10920803);
            // Highlight bar behind the selected slot, one font line per slot from y 100.
            screen.fillRect(20, 100 + this.slotIndex * lineHeight, this.screenWidth - 40, lineHeight);
            screen.setColor(16777215);
            String[] names = SaveManager.getInstance().getNames();
            // An empty saved name shows "未创建" ("not created").
            int y = GameData.drawTwoColorText(screen, "1", names[0].equals("") ? "未创建" : names[0], halfWidth, 100, this.screen.getFont());
            y = GameData.drawTwoColorText(screen, "2", names[1].equals("") ? "未创建" : names[1], halfWidth, y, this.screen.getFont());
            GameData.drawTwoColorText(screen, "3", names[2].equals("") ? "未创建" : names[2], halfWidth, y, this.screen.getFont());
            if (this.editing) {
                // The dialog is a bordered black panel, 200 px tall, across the bottom of the
                // screen.
                int dialogHeight = 200;
                int dialogY = this.screenHeight - dialogHeight;
                int dialogWidth = this.screenWidth - 2;
                screen.setColor(0);
                screen.fillRect(1, dialogY, dialogWidth, dialogHeight);
                screen.setColor(16777215);
                screen.drawRect(1, dialogY, dialogWidth - 1, dialogHeight - 1);
                int editY = dialogY + 10;
                screen.setFont(this.screen.getFont());
                // The white fill drawn first leaves a 1 px border around the light grey text
                // field.
                screen.fillRect(11, editY, dialogWidth - 20, 24);
                screen.setColor(14474460);
                screen.fillRect(12, editY + 1, dialogWidth - 22, 22);
                screen.setColor(16711680);
                if (this.nameBuffer == null) {
                    this.nameBuffer = new StringBuffer("");
                }

                screen.drawString(this.nameBuffer.toString(), 14, editY + 20, 36);
                // The caret is drawn on random frames, so it blinks just after the typed text.
                if (GameUtil.randomInt(0, 1) == 0) {
                    screen.setColor(16777215);
                    String nameText = this.nameBuffer.toString();
                    int textWidth = screen.getFont().stringWidth(nameText);
                    screen.drawString("|", 13 + textWidth + 1 + 2, editY + 20, 36);
                }

                int availableWidth = dialogWidth - 20;
                // Eight columns share the width inside the field. Example with a 240 px screen:
                // dialogWidth is 238, the step is 218 / 8 = 27, and the first key is centred at x
                // 24.
                int letterStep = availableWidth / 8;
                int letterX = 11 + (letterStep >> 1);
                int letterY = editY + 60;

                for(int i = 0; i < LETTERS.length; ++i) {
                    boolean isSelected = this.letterIndex == i;
                    if (isSelected) {
                        // The selected key uses 2.png as its background and 3.png for its glyph,
                        // others use 1.png and 4.png. Glyph i is the 11×16 cell at x = i*11 in the
                        // strip.
                        GameUtil.drawImage(screen, GameUtil.loadImage("/input/2.png"), letterX - 10, letterY - 20, 0);
                        GameUtil.drawImageRegion(screen, GameUtil.loadImage("/input/3.png"), i * 11, 0, 11, 16, 0, letterX - 10 + 4, letterY - 20 + 5, 0);
                    } else {
                        GameUtil.drawImage(screen, GameUtil.loadImage("/input/1.png"), letterX - 10, letterY - 20, 0);
                        GameUtil.drawImageRegion(screen, GameUtil.loadImage("/input/4.png"), i * 11, 0, 11, 16, 0, letterX - 10 + 4, letterY - 20 + 5, 0);
                    }

                    letterX += letterStep;
                    // eight letters per row
                    if ((i & 7) == 7) {
                        letterY += 30;
                        letterX = 11 + (letterStep >> 1);
                    }
                }

                screen.setColor(16711680);
                // The "#删除" ("# delete") hint sits bottom-centre (anchor 33 = HCENTER|BOTTOM).
                screen.drawString("#删除", this.screenWidth >> 1, this.screenHeight, 33);
                GameData.drawSelectionBars(screen, -1, 12);
            } else {
                GameData.drawSelectionBars(screen, 2, 3);
            }
            break;
        case 18:
            GameData.drawTitle(screen, -1);
            GameData.drawPanel(screen, this.textRenderer, 2, 3);
        }

    }

    /**
     * Draws two rows, sound on and sound off, starting a third of the way down. The row matching
     * soundIndex gets a bar, white text and a "√ " prefix.
     */
    private void drawSoundMenu(Graphics screen) {
        GameData.drawTitle(screen, this.phase);
        int lineHeight = this.screen.getFont().getHeight();
        int y = this.screenHeight / 3;

        for(int i = 0; i < 2; ++i) {
            if (this.soundIndex == i) {
                screen.setColor(10920803);
                screen.fillRect(20, y, this.screenWidth - 40, lineHeight);
                screen.setColor(16777215);
            } else {
                screen.setColor(16115359);
            }

            GameData.drawTwoColorText(screen, (new StringBuffer(String.valueOf(this.soundIndex == i ? "√ " : ""))).append("音 效").toString(), i == 0 ? "开" : "关", this.screenWidth >> 1, y, this.screen.getFont());
            y += lineHeight;
        }

        GameData.drawSelectionBars(screen, -1, 3);
    }

    /**
     * jiant.png is a 2×2 sheet: the top row holds the up arrow and the bottom row the down arrow.
     * The column is chosen at random each frame to animate them. The up arrow ends just above y =
     * height-10 and the down arrow starts just below it.
     */
    private void drawPageArrows(Graphics g) {
        Image arrowImage = GameUtil.loadImage("/jiant.png");
        if (this.textRenderer.canScrollUp()) {
            int srcX = 0;
            if (GameUtil.randomInt(0, 1) == 1) {
                srcX = arrowImage.getWidth() >> 1;
            }

            GameUtil.drawImageRegion(g, arrowImage, srcX, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight() >> 1, 0, this.screenWidth >> 1, this.screenHeight - 10 - 1, 33);
        }

        if (this.textRenderer.canScrollDown()) {
            int srcX = 0;
            if (GameUtil.randomInt(0, 1) == 1) {
                srcX = arrowImage.getWidth() >> 1;
            }

            GameUtil.drawImageRegion(g, arrowImage, srcX, arrowImage.getHeight() >> 1, arrowImage.getWidth() >> 1, arrowImage.getHeight() >> 1, 0, this.screenWidth >> 1, this.screenHeight - 10 + 1, 17);
        }

    }

    public final void update() {
    }

    /**
     * keyCode is a bitmask, and each phase tests it with Scene.hasFlag; within a phase the first
     * matching flag wins.
     */
    public final void onKeyPress(int keyCode) {
        switch(this.phase) {
        case 0:
            // Either answer records the sound choice and starts a GameScreen for the current slot
            // in state 37.
            if (Scene.hasFlag(keyCode, 32768)) {
                GameData.soundEnabled = true;
                this.gameScreen = new GameScreen(this, this.slotIndex);
                this.gameScreen.setState((byte)37);
                GameCanvas.setScene(this.gameScreen);
                GameUtil.clearImageCache();
            } else if (Scene.hasFlag(keyCode, 65536)) {
                GameData.soundEnabled = false;
                this.gameScreen = new GameScreen(this, this.slotIndex);
                this.gameScreen.setState((byte)37);
                GameCanvas.setScene(this.gameScreen);
                GameUtil.clearImageCache();
            }
            break;
        case 1:
        case 2:
        case 6:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 16:
        default:
            // Phases without their own handling, including the logo and cover pages, leave only on
            // this flag, which goes to the main menu.
            if (Scene.hasFlag(keyCode, 65536)) {
                this.clearCaption();
                this.setScene((byte)3);
            }
            break;
        case 3:
            // Menu keys are ignored until the cover slide has passed 0.
            if (this.coverOffset < 0) {
                if (Scene.hasFlag(keyCode, 5140)) {
                    this.iconIndex = this.iconIndex == 0 ? GameData.mainMenuIcons.length - 1 : this.iconIndex - 1;
                } else if (Scene.hasFlag(keyCode, 10560)) {
                    this.iconIndex = this.iconIndex == GameData.mainMenuIcons.length - 1 ? 0 : this.iconIndex + 1;
                } else if (Scene.hasFlag(keyCode, 49184)) {
                    // The action depends on the icon id at the selected position, not on the
                    // position itself; id 2 and unknown ids do nothing.
                    switch(GameData.mainMenuIcons[this.iconIndex]) {
                    case 0:
                        this.setScene((byte)17);
                        break;
                    case 1:
                        this.setScene((byte)15);
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        this.setScene((byte)7);
                        break;
                    case 4:
                        this.setScene((byte)4);
                        break;
                    case 5:
                        this.setScene((byte)5);
                        break;
                    case 6:
                        this.setScene((byte)18);
                        break;
                    case 7:
                        this.setScene((byte)20);
                    }
                }
            }
            break;
        case 4:
        case 5:
            if (Scene.hasFlag(keyCode, 1028)) {
                this.textRenderer.scrollUp();
            } else if (Scene.hasFlag(keyCode, 2304)) {
                this.textRenderer.scrollDown();
            } else if (Scene.hasFlag(keyCode, 65536)) {
                // Backing out returns to a game kept beneath the menu, if one exists.
                if (this.gameScreen != null) {
                    GameCanvas.setScene(this.gameScreen);
                    return;
                }

                this.setScene((byte)3);
            }
            break;
        case 7:
            if (Scene.hasFlag(keyCode, 65536)) {
                if (this.gameScreen != null) {
                    // The game music is restarted because entering phase 7 stopped all media.
                    Scene.playMusic("/mid/bg.mid", -1);
                    GameCanvas.setScene(this.gameScreen);
                    return;
                }

                this.setScene((byte)3);
            } else if (Scene.hasFlag(keyCode, 3332)) {
                this.soundIndex = this.soundIndex == 0 ? 1 : 0;
                // The toggle takes effect at once; there is no confirm step.
                GameData.soundEnabled = this.soundIndex == 0;
            }
            break;
        case 17:
            if (this.editing) {
                if (Scene.hasFlag(keyCode, 65536)) {
                    // Closing the editor saves the buffer to the current slot, even when it is
                    // empty.
                    this.editing = false;
                    SaveManager.getInstance().setName(this.nameBuffer.toString(), this.slotIndex);
                } else if (Scene.hasFlag(keyCode, 1028)) {
                    // Up and down move a whole row of 8 and clamp rather than wrap. For example,
                    // index 3 moving up gives -5, which becomes 0.
                    this.letterIndex -= 8;
                    if (this.letterIndex < 0) {
                        this.letterIndex = 0;
                    }
                } else if (Scene.hasFlag(keyCode, 2304)) {
                    this.letterIndex += 8;
                    if (this.letterIndex > LETTERS.length - 1) {
                        this.letterIndex = LETTERS.length - 1;
                    }
                } else if (Scene.hasFlag(keyCode, 4112)) {
                    --this.letterIndex;
                    if (this.letterIndex < 0) {
                        this.letterIndex = 0;
                    }
                } else if (Scene.hasFlag(keyCode, 8256)) {
                    ++this.letterIndex;
                    if (this.letterIndex > LETTERS.length - 1) {
                        this.letterIndex = LETTERS.length - 1;
                    }
                } else if (Scene.hasFlag(keyCode, 49184)) {
                    // Names are capped at 7 letters.
                    if (this.nameBuffer.length() < 7) {
                        this.nameBuffer.append(LETTERS[this.letterIndex]);
                    }
                } else if (Scene.hasFlag(keyCode, 524288)) {
                    if (this.nameBuffer.length() > 0) {
                        this.nameBuffer.deleteCharAt(this.nameBuffer.length() - 1);
                    }
                }
            } else if (Scene.hasFlag(keyCode, 65536)) {
                this.setScene((byte)3);
            } else if (Scene.hasFlag(keyCode, 1028)) {
                // Slot selection wraps across the three slots.
                this.slotIndex = this.slotIndex == 0 ? 2 : this.slotIndex - 1;
            } else if (Scene.hasFlag(keyCode, 2304)) {
                this.slotIndex = this.slotIndex == 2 ? 0 : this.slotIndex + 1;
            } else if (Scene.hasFlag(keyCode, 49184)) {
                // An empty slot opens the name editor with an empty buffer; a named slot enters
                // the game directly.
                if (SaveManager.getInstance().getNames()[this.slotIndex].equals("")) {
                    this.editing = true;
                    this.nameBuffer = new StringBuffer(SaveManager.getInstance().getNames()[this.slotIndex]);
                } else {
                    this.gameScreen = new GameScreen(this, this.slotIndex);
                    this.gameScreen.enterStage();
                    GameCanvas.setScene(this.gameScreen);
                    GameUtil.clearImageCache();
                }
            }
            break;
        case 15:
            if (Scene.hasFlag(keyCode, 65536)) {
                this.clearCaption();
                this.setScene((byte)3);
            }
            break;
        case 18:
            // Confirming leaves the application; backing out returns to the main menu.
            if (Scene.hasFlag(keyCode, 49184)) {
                GameCanvas.requestExit();
            } else if (Scene.hasFlag(keyCode, 65536)) {
                this.clearCaption();
                this.setScene((byte)3);
            }
        }

    }

    public final void setPaused(boolean isPaused) {
        super.setPaused(isPaused);
    }

    public final boolean isFinished() {
        return true;
    }

    public final boolean onKeysHeld(int keyCode) {
        return false;
    }

    /**
     * Return path from the game: enter the phase, become the active scene, then release the game
     * screen. Because gameScreen ends up null, back from help, about or sound then goes to the main
     * menu. For target 3, setScene has already released it, so the null check prevents a second
     * release.
     */
    public final void leaveToScene(byte targetPhase) {
        this.setScene(targetPhase);
        GameCanvas.setScene(this);
        if (this.gameScreen != null) {
            this.gameScreen.release();
        }

        this.gameScreen = null;
        System.gc();
    }

    private void loadPageImage() {
        try {
            // The path is "/" plus the page's entry in GameData.logoImages. If loading fails, the
            // stack trace is printed and pageImage keeps the previous page's picture.
            this.pageImage = Image.createImage((new StringBuffer("/")).append(GameData.logoImages[this.pageIndex]).toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
