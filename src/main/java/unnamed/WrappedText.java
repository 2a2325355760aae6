/*
 * Breaks a string into lines that fit a width and paints them inside a clipped box, starting from
 * a scrollable first visible line. layout must be called before paint or scrolling, because it
 * sets the font, the lines and the scroll limit. Mode 0 paints every visible line at once. Modes 1
 * and 2 reveal the text over successive paint calls, by one glyph width or one whole line per
 * call, tracking progress in revealedWidth and revealedHeight. paint always puts back the caller's
 * clip before returning.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText {
    private Vector lines; // 折行后的所有行
    private String text;
    /**
     * Index of the line drawn at the top of the box.
     */
    private int firstLine = 0;
    /**
     * After layout, this holds the index of the last line, not the number of lines.
     */
    private int lineCount;
    private int lineHeight;
    private int x;
    private int y;
    private int width;
    private int height;
    private int lineSpacing;
    /**
     * Highest firstLine that still leaves the box filled.
     */
    private int maxFirstLine = 0; // 第一个可见行的界限
    private boolean dirty = false; // 某种改变．需要重画
    private Font font;
    private int color; // 字颜色
    private int align = 0;// 0 left. 1 right 2 center
    private byte mode = 0;
    private boolean autoScroll = false;
    /**
     * Clip width of the line currently being revealed, in modes 1 and 2.
     */
    private int revealedWidth = 0;
    /**
     * Pixel height of the lines already fully revealed above the current line.
     */
    private int revealedHeight = 0;

    public WrappedText() {

    }

    /**
     * In reveal modes, a scroll restarts the reveal of the current row by resetting revealedWidth,
     * while keeping revealedHeight.
     */
    public final void scrollDown() {
        switch (mode) {
            case 2:
            case 1:
                // 滚动首行
                if (!isAtEnd()) {
                    firstLine++;
                    dirty = true;
                }
                if (dirty) {
                    if (revealedHeight < 0) {
                        revealedHeight = 0;
                    }
                    revealedWidth = 0;
                    return;
                }
                break;
            default:
                if (!isAtEnd()) {
                    // 滚动首行
                    firstLine++;
                    dirty = true;
                }
                break;
        }
    }

    public final void scrollUp() {
        if (canScrollUp()) {
            firstLine--;
            dirty = true;
        }
    }

    public final boolean canScrollUp() {
        if (firstLine > 0) {
            return true;
        }
        return false;
    }

    public final boolean canScrollDown() {
        if (isAtEnd()) {
            return false;
        }
        return true;
    }

    public final int getWidth() {
        return width;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * With text null, paint draws nothing until the next layout.
     */
    public final void reset() {
        text = null;
        lines = null;
        mode = 0;
        revealedWidth = 0;
        revealedHeight = 0;
    }

    /**
     * A line ends at '\n', which is dropped, or when the text from lineStart through i reaches the
     * width. In the second case, character i starts the next line. The last character closes the
     * final line. For "ab\ncd", this gives "ab" and "cd", with lineCount 1. Text ending in '\n'
     * leaves a trailing empty line.
     */
    public final Vector layout(String text, Font font, int x, int y, int width, int height, int lineSpacing) {
        reset();
        this.text = text;
        firstLine = 0;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.lineSpacing = lineSpacing;
        this.font = font;
        lineHeight = font.getHeight();
        // 折行
        char ch;
        int lineStart = 0;
        lineCount = 0;
        lines = new Vector(5, 2);
        for (int i = 0; i < this.text.length(); i++) {
            ch = this.text.charAt(i);
            if (ch == '\n' || font.stringWidth(this.text.substring(lineStart, i + 1)) >= this.width) {
                lines.addElement(this.text.substring(lineStart, i));
                // 下一行从哪字开始新的一行?
                if (ch == '\n') {
                    lineStart = i + 1;
                } else {
                    lineStart = i;
                }
                lineCount++;
            }
            if (i == this.text.length() - 1) {
                lines.addElement(this.text.substring(lineStart, i + 1));
                lineCount++;
            }
        }
        lineCount--;
        maxFirstLine = lineCount - height / (lineHeight + this.lineSpacing) + 1;//这一整条才是界限
        if (maxFirstLine < 0) {
            maxFirstLine = 0;
        }
        return lines;
    }

    public final void paint(Graphics g) {
        if (text == null) {
            return;
        }
        int lastTx = g.getClipX();
        int lastTy = g.getClipY();
        int lastTWidth = g.getClipWidth();
        int lastTHeight = g.getClipHeight();

        switch (mode) {
            case 1:
            case 2: // 逐步显示
                int i = firstLine;
                // 已全部显示
                if (revealedWidth == width && revealedHeight == height) {
                    paintLines(g);
                }
                // 先画已经显示完的行
                else if (revealedHeight != height && revealedHeight != 0) {
                    g.setClip(x, y, width, revealedHeight);
                    g.setColor(color);
                    g.setFont(font);
                    for (i = firstLine; i < lines.size(); i++) {
                        if ((i - firstLine) * (lineHeight + lineSpacing) >= revealedHeight) {
                            break;
                        }
                        drawLine(g, (String) lines.elementAt(i), i);
                    }
                }
                int spaceWidth;
                if (mode == 1) { // 每次多显示一个字宽
                    spaceWidth = font.stringWidth("九");
                } else { // 每次显示一整行
                    spaceWidth = width;
                }
                String line;
                // The current line is drawn whole but clipped to revealedWidth, so widening the
                // clip on each call uncovers it step by step.
                if (revealedWidth != width) {
                    if (i < lines.size())
                    {
                        int leftHeight = height - revealedHeight;
                        // 当前正在显示的行
                        g.setClip(x, y + revealedHeight, revealedWidth, (leftHeight < lineHeight ? lineHeight : leftHeight));
                        g.setColor(color);
                        g.setFont(font);
                        line = (String) lines.elementAt(i);
                        switch (align) {
                            case 1:
                                g.drawString(line, x + width, y + revealedHeight, Graphics.TOP | Graphics.RIGHT);
                                break;
                            case 2:
                                g.drawString(line, x + (width >> 1), y + revealedHeight, Graphics.TOP | Graphics.HCENTER);
                                break;
                            default:
                                g.drawString(line, x, y + revealedHeight, 0);
                                break;
                        }
                        revealedWidth += spaceWidth;
                        if (revealedWidth >= width) {
                            if (i + 1 == lines.size()) {// 最后一行已显示完
                                revealedWidth = width;
                                revealedHeight = height;
                            } else {
                                // The addition binds before the shift, so this checks for room for
                                // two more rows. If there is none, the reveal stops on this line
                                // unless autoScroll scrolls the text.
                                if (revealedHeight + (lineHeight + lineSpacing << 1) <= height) {
                                    // 下一行
                                    revealedHeight += (lineHeight + lineSpacing);
                                    revealedWidth = 0;
                                } else {
                                    if (autoScroll) {
                                        scrollDown();
                                    }
                                }
                            }
                        }
                    }
                } else {

                }
                break;
            case 0:
            default:
                paintLines(g);
                break;
        }
        // Restores the clip that was saved on entry, so later drawing by the caller is not
        // confined to the text box.
        g.setClip(lastTx, lastTy, lastTWidth, lastTHeight);
        dirty = false;
    }

    /**
     * 绘制从首行开始的所有行
     */
    private void paintLines(Graphics g) {
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.setFont(font);
        for (int i = firstLine; i < lines.size(); i++) {
            drawLine(g, (String) lines.elementAt(i), i);
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Rows are placed relative to firstLine, one row height plus spacing apart. align 1 anchors to
     * the right edge, and 2 centres the line.
     */
    private void drawLine(Graphics g, String line, int i) {
        switch (align) {
            case 1: {
                g.drawString(line, x + width, y + (i - firstLine) * (lineHeight + lineSpacing), Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 2: {
                g.drawString(line, x + (width >> 1), y + (i - firstLine) * (lineHeight + lineSpacing), Graphics.TOP | Graphics.HCENTER);
                break;
            }
            default: {
                g.drawString(line, x, y + (i - firstLine) * (lineHeight + lineSpacing), 0);
            }
        }
    }

    /**
     * Entering a reveal mode restarts the reveal from nothing.
     */
    public final void setMode(byte mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
            case 2:
                revealedWidth = 0;
                revealedHeight = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Scrolling stops at the last line or at maxFirstLine, whichever comes first.
     */
    private boolean isAtEnd() {
        if (firstLine < lineCount && firstLine < maxFirstLine) {
            return false;
        } else {
            return true;
        }
    }

    public final void setAlign(int align) {
        this.align = align;
    }

    public final void setAutoScroll(boolean b) {
        autoScroll = b;
    }
}
