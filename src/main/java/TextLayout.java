/*
 * Lays a string out into wrapped lines for a fixed-size box and draws it with inline style
 * changes, an optional scroll bar and an optional line-by-line reveal. setText() expands backtick
 * escape codes, wraps the text by measuring each character with GfxUtil.textWidth, stores style
 * changes keyed by line and character offset, and works out the content, page and view heights.
 * paint() draws the lines visible at scrollOffset and replays the style changes. updateScroll(),
 * called once per frame, moves scrollOffset according to scrollMode and the keys. setText() must
 * run before paint(). setHighlight() must run before paint() with highlightMode 1 and before
 * updateScroll() in mode 1, because both read highlightState. Both setText() and paint() switch
 * the shared GfxUtil font with setFontSize(fontId) and set it back afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextLayout
{


    /** @param scrollMode 0 = scrolling range,
                          1 = page size,
						  2 = rolls over
    */
    public TextLayout(int scrollMode, int width, int height, int textColor, int backColor, int color, int flags)
    {
        // Uses a line spacing of 2 pixels.
        init(scrollMode, width, height, textColor, backColor, color, flags, 2);
    }

    public TextLayout(int scrollMode, int width, int height, int textColor, int backColor, int color, int flags, int lineSpacing)
    {
        init(scrollMode, width, height, textColor, backColor, color, flags, lineSpacing);
    }


    private void init(int scrollMode, int width, int height, int textColor, int backColor, int color, int flags, int lineSpacing)
    {

    this.scrollMode = scrollMode;
    this.width = width;
    this.height = height;
    this.textColor = textColor;
    this.backColor = backColor;
    this.color = color;
    this.flags = flags;
    this.lineSpacing = lineSpacing;

    // Starts empty so setText() and paint() can scan it before any style code has been recorded.
    styleChanges = new int[0][];
    // In scrollMode 2, the number of updateScroll() calls to wait before rolling starts. It is
    // only set here, so later roll cycles start at once.
    delay = 20;

    }


    /** keys: line up, line down, page up, page down, next page */
    public int[] keyCodes = {16388, 33024, 4112, 8256, 65568};


    public int scrollMode;
	/**
	 * Set by setText() when text overflows in scrollMode 0; it takes 5 pixels from the wrap width
	 * for the bar.
	 */
	public boolean scrollable;

    private int width;
	private int height;
	public int viewHeight;
    /**
     * The box height rounded down to whole lines. Example: height 50, lineSpacing 2 and fontHeight
     * 10 give lineHeight 12, and 52 / 12 = 4 lines, so pageHeight is 48.
     */
    private int pageHeight;
    public int textWidth;
    public int wrapWidth;


    private int lineHeight;
	public int lineSpacing = 2;
	/**
	 * Line count times lineHeight minus one lineSpacing, since there is no gap after the last
	 * line.
	 */
	private int contentHeight;
	private String lines[];


    public int borderColor = 0xFF666666;
    public int thumbColor = 0xFFAAAAAA;
	public int color;
	public int textColor;
	public int backColor;
    public int flags;

    public static final int revealStep = GameCanvas.revealStep;

    public int fontId = 8;


    /**
     * Defaults that the `d code returns to mid-text.
     */
    public int style = 0;
    public int fontSize = 6;
    /** per change: line, char index, style, text color, back color, font size */
    private int[][] styleChanges;


    public int delay;
    public boolean fitsOnScreen = false;
    public int scrollSpeed = 1;


    /**
     * Mode 1 turns on the reveal drawn in paint() and the two-step next-page key in
     * updateScroll().
     */
    private int highlightMode;
    /** <code>line, char offset, blink counter, visible lines</code> */
    private int[] highlightState;

    /**
     * Counts frames with a scroll key held; above 5, a held key repeats every frame.
     */
    private int keyHoldCount = 0;
	private int scrollOffset;


    /**
        <code>`%` for substitute
    */
    public String substitute;

    public void setHighlight(int highlightMode)
    {
    this.highlightMode = highlightMode;
    highlightState = new int[4];
    // number of lines that fit in the box
    highlightState[3] = (height + lineSpacing) / (GfxUtil.fontHeight + lineSpacing);
    }



    public void setText(String text)
    {

    // Saved so the shared font can be set back at the end of layout.
    int oldFontSize = GfxUtil.font.getSize();

    GfxUtil.setFontSize(fontId);

    // Clears the old style changes and reveal progress, but only when text has been laid out
    // before.
    reset();

    lineHeight = GfxUtil.fontHeight + lineSpacing;
	Vector lineBuffer = new Vector();
    wrapWidth = width;
    scrollable = false;
    fitsOnScreen = false;

    char textChar[] = text.toCharArray();
    StringBuffer line = new StringBuffer();


    int curStyle = style;
    int curTextColor = textColor;
    int curBackColor = backColor;
    int curFontSize = fontSize;


    // textChar may be swapped for a shorter or longer copy inside the loop as escape codes are
    // expanded.
    for (int i = 0; i < textChar.length; i++)
    {
         if (textChar[i] == '\n')
         {
         lineBuffer.addElement(line.toString());
         line.setLength(0);
         }
		 else if (textChar[i] == '`')
         {
            char code;
            switch (code = textChar[i+1])
            {
            case 'n': // line break
            {
            // Drops the backtick and turns the code letter into a newline. Stepping i back means
            // the newline is handled on the next pass, so "a`nb" becomes "a\nb".
            int oldTotal = textChar.length;
            textChar[i+1] = '\n';
            char old[] = textChar;
            textChar = new char[oldTotal - 1];
            System.arraycopy(old, 0, textChar, 0, i);
            System.arraycopy(old, i + 1, textChar, i, textChar.length - i);
            // recheck
            i--;
            }
            continue;
            case 't': // tab
            {
            int oldTotal = textChar.length;
            textChar[i+1] = '\t';
            char old[] = textChar;
            textChar = new char[oldTotal - 1];
            System.arraycopy(old, 0, textChar, 0, i);
            System.arraycopy(old, i + 1, textChar, i, textChar.length - i);
            // recheck
            i--;
            }
            continue;
            case '%':
            {
            // Replaces the two-character code with the substitute string and steps i back, so the
            // inserted text is scanned like the rest.
            int oldTotal = textChar.length;
            int substituteLength = substitute.length();
            char old[] = textChar;
            textChar = new char[oldTotal - 2 + substituteLength];
            System.arraycopy(old, 0, textChar, 0, i);
            System.arraycopy(substitute.toCharArray(), 0, textChar, i, substituteLength);
            // The count works out to oldTotal - 2 - i, which is every character after the code.
            System.arraycopy(old, i + 2, textChar, i + substituteLength, textChar.length - i - substituteLength);
            i--;
            }
            continue;
            default:
            {
            // record a style change at the current line and char index
            int oldTotal = styleChanges.length;
            int old[][] = styleChanges;
            styleChanges = new int[oldTotal + 1][];
            System.arraycopy(old, 0, styleChanges, 0, oldTotal);
            styleChanges[oldTotal] = new int[6];
            // The key is the line about to be finished plus the offset within it, so paint() can
            // split that line's string at this offset.
            styleChanges[oldTotal][0] = lineBuffer.size();
            styleChanges[oldTotal][1] = line.length();
            switch (code)
            {
            case 's':
            // `s takes one more letter that sets either the font size or the style. An unknown
            // letter still records an entry with the values unchanged. Adding 2 puts i on that
            // letter, and the loop's increment moves past it.
            switch (textChar[i+2])
            {
            case 'L':
            curFontSize = 6;
            break;
            case 'R':
            curFontSize = 10;
            break;
            case 'H':
            curFontSize = 3;
            break;
            case 'N':
            curStyle = 0;
            break;
            case 'S':
            curStyle = 256;
            break;
            case 'A':
            curStyle = 495;
            break;
            case 'C':
            curStyle = 170;
            break;
            }
            i += 2;
            break;
            case 'd': // default
            curStyle = style;
            curTextColor = textColor;
            curBackColor = backColor;
            curFontSize = fontSize;
            i++;
            break;
            case 'b': // back color
            // Expects exactly six hex digits after the code letter, which are forced opaque by
            // OR-ing in 0xFF000000, so "`bFF0000" gives 0xFFFF0000. Non-hex digits make
            // Integer.valueOf throw NumberFormatException.
            curBackColor = 0xFF000000 | Integer.valueOf(new String(textChar, i + 2, 6), 16).intValue();
            i += 1 + 6;
            break;
            case 'c': // text color
            curTextColor = 0xFF000000 | Integer.valueOf(new String(textChar, i + 2, 6), 16).intValue();
            i += 1 + 6;
            break;
            }
            // Each entry holds the complete style state, so paint() can resume from any single
            // entry.
            styleChanges[oldTotal][2] = curStyle;
            styleChanges[oldTotal][3] = curTextColor;
            styleChanges[oldTotal][4] = curBackColor;
            styleChanges[oldTotal][5] = curFontSize;
            }
            }
         }
         else
         {
         if (textChar[i] == '\t')
         {
         // A tab expands to four spaces, which are measured like any other text.
         line.append("    ");
         }
         else
         {
         line.append(textChar[i]);
         }

         // Wraps by character: the character that overflowed is removed, and i is stepped back so
         // that character starts the next line.
         if (GfxUtil.textWidth(line.toString()) > wrapWidth)
         {
         line.setLength(line.length() - 1);
         i--;

         lineBuffer.addElement(line.toString());
		 line.setLength(0);
         }

		 }
    // text does not fit: restart with room for the scroll bar
    if (scrollMode == 0 && !scrollable && (flags & 4) == 0)
    {
    // The first time all lines would be too tall, layout restarts from the beginning with 5
    // pixels taken off for the scroll bar. Style changes are cleared too because their line and
    // offset keys were taken at the old width. The scrollable flag stops this from happening
    // twice.
    if ((lineBuffer.size() + 1) * lineHeight - lineSpacing > height)
    {
    scrollable = true;
    // Set to -1 so the loop's increment restarts the scan at index 0.
    i = -1;
    wrapWidth = width - 5;
    lineBuffer.removeAllElements();
    styleChanges = new int[0][];
    }
    }
    }

    // last line
    lineBuffer.addElement(line.toString());

    lines = new String[lineBuffer.size()];
    lineBuffer.copyInto(lines);

    // Contains no trailing spacing, matching the overflow test above.
    contentHeight = lines.length * lineHeight - lineSpacing;

    // width follows the widest line
    if ((flags & 1) != 0)
    {
    // Flag 1 shrinks the width to the widest line, and textWidth adds 5 back when the scroll bar
    // is needed.
    wrapWidth = 0;
    int lineWidth;
    for (int i = 0; i < lines.length; i++)
    {
    if ((lineWidth = GfxUtil.textWidth(lines[i])) > wrapWidth)
    {
    wrapWidth = lineWidth;
    }
    }
	this.textWidth = wrapWidth;
	if (scrollable)
    {
    this.textWidth += 5;
    }
    }
    else
    this.textWidth = width;

    // height follows the content
    if ((flags & 4) != 0)
    {
    // Flag 4 makes the view as tall as the content; it also skips the overflow test, so no scroll
    // bar appears.
    viewHeight = contentHeight;
    pageHeight = contentHeight;
    }
    else
    {
    // Integer division drops a partial last line, so a page always shows whole lines.
    pageHeight = (height + lineSpacing) / lineHeight * lineHeight;
	if ((flags & 2) != 0)
    {
    // Flag 2 shrinks the view to short content; otherwise the view shows whole lines without the
    // trailing spacing.
    viewHeight = contentHeight <= height ? contentHeight : pageHeight - lineSpacing;
    }
    else
    {
    // Content that fits sets fitsOnScreen, which keeps scrollMode 2 from rolling.
    viewHeight = height;
    if (contentHeight <= height)
    fitsOnScreen = true;
    }
    }

    if (scrollMode == 2)
    {
    }

    scrollOffset = 0;

    // Sets the shared font back to the size saved at the start of layout.
    GfxUtil.setFontSize(oldFontSize);
	}


    private void reset()
    {
    // Exits before any text is set, so nothing is cleared on the first call.
    if (lines == null) return;
    styleChanges = null;
    styleChanges = new int[0][];

    lines = null;
    if (highlightState != null) highlightState[0] = highlightState[1] = highlightState[2] = 0;
    }

	public void paint(Graphics g, int x, int y)
	{
    // Saved so the caller's clip can be restored after drawing.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    // Text is clipped to the wrap width, and the scroll bar is drawn later outside this clip.
    g.setClip(x, y, wrapWidth, viewHeight);

    GfxUtil.fillRectColor(g, x, y, textWidth, viewHeight, color);

    int startLine, startY;
    if (scrollMode == 2 && scrollOffset < 0)
    {
    startLine = 0;
    startY = -scrollOffset;
    }
    else
    {
    // Example: scrollOffset 30 and lineHeight 12 give startLine 2 and startY -6, so that line is
    // drawn partly above the box.
    startLine = scrollOffset / lineHeight;
    startY = -scrollOffset % lineHeight;
    }

    // Page mode draws down to pageHeight, while the other modes stop at the view height.
    int borderOffsetY = scrollMode == 1 ? pageHeight : viewHeight;
    int offsetY = startY;

    int oldFontSize = GfxUtil.font.getSize();

    GfxUtil.setFontSize(fontId);

    int curStyle = style;
    int curTextColor = textColor;
    int curBgColor = backColor;
    int curFontSize = fontSize;

    // style in effect before the first visible line
    int i;
    // Scans backwards for the last change before the first visible line so that scrolled-in text
    // keeps its style and font size.
    for (i = styleChanges.length - 1; i >= 0; i--)
    {
    if (styleChanges[i][0] < startLine)
    {
    curStyle = styleChanges[i][2];
    curTextColor = styleChanges[i][3];
    curBgColor = styleChanges[i][4];
    curFontSize = styleChanges[i][5];
    break;
    }
    }

    // Moves to the first change at or after startLine; if the scan found nothing, i goes from -1
    // to 0.
    i++;


    int line, startChar, x2;
    for (line = startLine, startChar = 0, x2 = x; line < lines.length && offsetY < borderOffsetY; line++, offsetY += lineHeight, startChar = 0, x2 = x)
    {

    for (int j = i; j < styleChanges.length; j++)
    {

    // Only changes keyed to this line split it into segments.
    if (styleChanges[j][0] != line)
    {
    continue;
    }

    // The text up to the change is drawn in the style in effect before it, and the new style
    // applies to what follows.
    String substring = lines[line].substring(startChar, styleChanges[j][1]);

    startChar = styleChanges[j][1];


    // Later lines resume scanning from this entry instead of from the start.
    i = j;


    GfxUtil.drawAlignedString(g, substring, curTextColor, curBgColor, x2, y + offsetY, wrapWidth, GfxUtil.fontHeight, curStyle, curFontSize);

    // A change to font size 10 from a different size places the next segment back at x, not after
    // the text just drawn.
    if (curFontSize != styleChanges[j][5] && styleChanges[j][5] == 10)
    x2 = x;
    else
    x2 += GfxUtil.textWidth(substring);


    curStyle = styleChanges[j][2];
    curTextColor = styleChanges[j][3];
    curBgColor = styleChanges[j][4];
    curFontSize = styleChanges[j][5];

    }

    // Draws whatever follows the last change on this line.
    GfxUtil.drawAlignedString(g, lines[line].substring(startChar, lines[line].length()), curTextColor, curBgColor, x2, y + offsetY, wrapWidth, GfxUtil.fontHeight, curStyle, curFontSize);

    }


    if (highlightMode == 1)
    {
    g.setColor(color);

    // The first line of the current page: lines per page times the page index. Example: 4 lines,
    // scrollOffset 96 and pageHeight 48 give 8.
    startLine = highlightState[3] * scrollOffset / pageHeight;

    for (int a = 0; a < highlightState[3]; a++)
    {
    if (a > highlightState[0])
    {
    // Lines below the reveal line are fully covered. The current line is uncovered revealStep pixels
    // per paint until its text width is reached.
    g.fillRect(x, y + (a * lineHeight), wrapWidth, GfxUtil.fontHeight + 1);
    }
    else if (a == highlightState[0])
    {
    // The current line is covered from the reveal offset rightward.
    g.fillRect(x + highlightState[1], y + (a * lineHeight), wrapWidth - highlightState[1], GfxUtil.fontHeight + 1);

    // The offset grows by revealStep until it passes the line's text width, or at once past the
    // last line, and then the reveal moves on to the next line.
    if (a + startLine <= lines.length - 1 && highlightState[1] < GfxUtil.textWidth(lines[a + startLine]))
    highlightState[1] += revealStep;
    else
    {
    highlightState[0]++;
    highlightState[1] = 0;
    }
    }
    }

    // blinking arrow once the page is fully revealed
    if (highlightState[0] > highlightState[3] - 1)
    {
    g.setColor(0xFF0000);
    // The counter cycles through 0 to 7 and the arrow is drawn while it is below 4, so it shows on
    // four of every eight paints. The arrow sits just below the box's bottom-right corner, inside
    // a 10-pixel clip.
    if (highlightState[2] < 4)
    {
    x2 = x + width - 2;
    int y2 = y + height + 5;
    g.setClip(x2 - 5, y2 - 5, 10, 10);

    g.setColor(0);
    g.fillTriangle(x2, y2, x2 - 5, y2 - 5, x2 + 5, y2 - 5);

    g.setColor(0xFF0000);
    g.fillTriangle(x2, y2 - 1, x2 - 3, y2 - 4, x2 + 3, y2 - 4);
    }

    if (highlightState[2] > 6)
	highlightState[2] = 0;
    else
	highlightState[2]++;
    }

    }

    // restore
    GfxUtil.setFontSize(oldFontSize);
    // Restores the caller's clip, which the text and arrow drawing changed.
    g.setClip(clipX, clipY, clipWidth, clipHeight);

    if (scrollable)
    {
    // The bar takes the rightmost 5 pixels of textWidth and starts below the top arrow box.
    x = x + textWidth - 5;
    y += 5 - 1;
    offsetY = viewHeight - 8;

    // FRAME
    GfxUtil.drawFrame(g, x, y - 5 + 1, 5, 5, 1, borderColor);
    GfxUtil.drawFrame(g, x, y + viewHeight - 9, 5, 5, 1, borderColor);

    GfxUtil.drawFrame(g, x, y, 5, offsetY, 1, borderColor);


    int thumbSize;
    // The thumb's share of the track matches the view's share of the content. Example: a track of
    // 40, view 48 and content 94 give 38 * 48 / 94 = 19, with a minimum of 1.
    if ((thumbSize = (offsetY - 2 /* borders */) * viewHeight / contentHeight) < 1)
    thumbSize = 1;

    // Thumb position is in proportion to the scroll progress. A scrollable text is always taller
    // than its view, so the divisor is positive.
    offsetY = (offsetY - 2 - thumbSize) * scrollOffset / (contentHeight - viewHeight) + 1;

    // ARROWS
    GfxUtil.fillRectColor(g, x + 2,          y - 3, 1, 1, thumbColor);
    GfxUtil.fillRectColor(g, x + 1,          y - 2, 1, 1, thumbColor);
    GfxUtil.fillRectColor(g, x + (5 - 2),    y - 2, 1, 1, thumbColor);

    GfxUtil.fillRectColor(g, x + 2,          y +    viewHeight - 6, 1, 1, thumbColor);
    GfxUtil.fillRectColor(g, x + 1,          y +    viewHeight - 7, 1, 1, thumbColor);
    GfxUtil.fillRectColor(g, x + (5 - 2),    y +    viewHeight - 7, 1, 1, thumbColor);

    // THUMB
    GfxUtil.fillRectColor(g, x + 1,          y + offsetY, 3, thumbSize, thumbColor);
    }


	}



    /**
     * Called once per frame. Returns true for empty text, for page down at the bottom, for next
     * page past the last page, and each time a rolling text wraps around.
     */
    public boolean updateScroll()
    {

    if (lines == null || lines.length == 0)
	return true;


    switch (scrollMode)
	{

	case 0: // scrolling range

    // A key acts on its first press, and after being held for more than 5 frames it repeats every
    // frame.
    if ((keyHoldCount > 5 && GameCanvas.isKeyDown(keyCodes[0])) || GameCanvas.wasKeyPressed(keyCodes[0])) // line up
	{
    scrollOffset -= lineHeight;
	}
	else if ((keyHoldCount > 5 && GameCanvas.isKeyDown(keyCodes[1])) || GameCanvas.wasKeyPressed(keyCodes[1])) // line down
	{
    scrollOffset += lineHeight;
	}
    else if ((keyHoldCount > 5 && GameCanvas.isKeyDown(keyCodes[2])) || GameCanvas.wasKeyPressed(keyCodes[2])) // page up
	{
    scrollOffset -= pageHeight;
	}
    else if ((keyHoldCount > 5 && GameCanvas.isKeyDown(keyCodes[3])) || GameCanvas.wasKeyPressed(keyCodes[3])) // page down
	{
    // Page down when already at the bottom reports the end instead of moving.
    if (scrollOffset == contentHeight - viewHeight)
	{
    return true;
	}
    scrollOffset += pageHeight;
	}

    // Any of the four scroll keys keeps the hold count going, and releasing them all resets it.
    if (GameCanvas.isKeyDown(keyCodes[0] | keyCodes[1] | keyCodes[2] | keyCodes[3]))
    keyHoldCount++;
    else
    keyHoldCount = 0;

    // bounding
    if ((scrollOffset + viewHeight) > contentHeight)
    scrollOffset = contentHeight - viewHeight;
    if (scrollOffset < 0)
    scrollOffset = 0;

    break;


    case 1: // page size

    if (GameCanvas.wasKeyPressed(keyCodes[4])) // next page
	{
    // With highlighting, the first press reveals the rest of the page at once, and the next press
    // turns the page.
    if (highlightState[0] < highlightState[3])
    {
    highlightState[0] = highlightState[3];
    highlightState[1] = 0;
    }
    else
    {
    highlightState[0] = 0;
    highlightState[1] = 0;

    scrollOffset += pageHeight;

    // Past the last page, the offset goes back to that page and the end is reported.
    if (scrollOffset >= contentHeight)
    {
    scrollOffset -= pageHeight;
	return true;
	}
	}
	}
    break;


    case 2: // rolls over

    if (!fitsOnScreen)
    {
    // Waits out delay, then rolls scrollSpeed pixels per call.
    if (delay > 0) delay--;
    else
    scrollOffset += scrollSpeed;
    }

    if (scrollOffset >= contentHeight)
    {
    // Once the text has scrolled fully off the top, it restarts below the view, using the negative
    // offset that paint() handles.
    scrollOffset = -viewHeight;
    return true;
	}

    break;


    }

	return false;
	}



}
