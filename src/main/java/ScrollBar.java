import javax.microedition.lcdui.Graphics;

/** The position indicator beside a list: a track with a thumb for the current entry. */
public class ScrollBar {
    public int max;
    private int width;
    private int trackLength;
    private int page;

    /** width of the bar, length of its track, entries shown at once and entries in all. */
    public void setup(int width, int trackLength, int page, int max) {
        this.width = width;
        this.trackLength = trackLength;
        this.page = page;
        this.max = max;
    }

    /** Draws the track at (x, y) and the thumb for entry pos. */
    public void draw(Graphics g, int x, int y, int pos) {
        g.setColor(0x5A3B1E);
        g.fillRect(x, y, width + 2, trackLength);
        int thumb = max > page ? trackLength * page / max : trackLength;
        if (thumb < 3) {
            thumb = 3;
        }
        int last = max > page ? max - page : 0;
        int at = last > 0 ? (trackLength - thumb) * (pos > last ? last : pos < 0 ? 0 : pos) / last : 0;
        g.setColor(0xF2D675);
        g.fillRect(x, y + at, width + 2, thumb);
    }
}
