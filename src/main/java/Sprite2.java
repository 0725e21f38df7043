/*
 * Loads sprite definitions from packed resource streams and draws each frame as a set of
 * rectangular parts. loadSprites reads frame and animation tables from one stream and per-sprite
 * headers from dataStream, keeping both streams in step by skipping the entries of inactive
 * sprites. It then reads image data through GameCanvas's image stream. A sprite of kind 0 cuts its
 * parts out of a shared Image whose slot in the static images array is reference counted. A sprite
 * of kind 1 decodes palette-indexed run-length pixels into ARGB. Painting walks a frame's part
 * records, applies flips and offsets, skips parts outside the viewport, clips, and draws through
 * Graphics or Nokia DirectGraphics when a flip is needed.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2 {
    /**
     * Slot of this sprite in sprites, set by loadSprites.
     */
    public short index;
    /**
     * Slot in images and imageRefCounts used by kind 0 sprites. It is read as an unsigned byte, so
     * it must be below the 43 slots allocated.
     */
    public short imageIndex;
    /**
     * 0 means parts are rectangles of a shared Image, 1 means parts are palette-coded runs in
     * pixelData. The paint methods have no drawing branch for other values.
     */
    private byte kind;
    public static Image[] images = new Image[43];
    /**
     * Number of loaded kind 0 sprites using each image slot. clearUnusedImages drops any image
     * whose count is 0, so every increment needs a matching decrement in release.
     */
    private static byte[] imageRefCounts = new byte[43];
    /**
     * Run tokens of all parts, concatenated. partOffsets says where each part's runs begin.
     */
    private byte[] pixelData;
    private short[] partOffsets;
    /**
     * For kind 0, four values per part (x, y, width, height in the shared image). For kind 1, two
     * values per part (width, height).
     */
    private short[] srcRects;
    private boolean hasDeltas = false;
    /**
     * Two signed bytes per part, an x and a y shift, used by paintAnimated only for parts taken
     * through imageMap.
     */
    private byte[] deltas;
    /**
     * Masking a stored short with this reads it as unsigned, 0 to 65535.
     */
    private static int shortMask = 0xFFFF;
    /**
     * When set, x and y of source rectangles are read as shorts; otherwise they are read as
     * unsigned bytes.
     */
    private boolean compactCoords;
    /**
     * One array per frame holding four shorts per part (part id, flip flags, x offset, y offset),
     * followed by two more four-short records that getFrameBounds and getFrameExtent read.
     */
    private short[][] frames;
    /**
     * One byte per part of each frame. -1 uses this sprite's own image, 0 or 1 indexes imageMap
     * directly, and larger values pick from GameCanvas.frameSequences.
     */
    public byte[][] partImageIndices;
    /**
     * Maps a selector to a slot that is used both as a sprite index and as an image index in
     * paintAnimated.
     */
    public static byte[] imageMap;
    private static int indexMask = 0xFFFF;
    /**
     * Set from bit 0x2 of the first byte of a sprite's frame data; chooses word-sized part offsets
     * instead of signed bytes.
     */
    private boolean wideFrames;
    /**
     * One array per animation. Each step packs half its duration in the high byte and a frame
     * number in the low byte.
     */
    private short[][] animSteps;
    /**
     * Number of low bits in each run token that hold the palette index; the remaining high bits
     * hold the run length minus one.
     */
    private short bitDepth;
    private int pixelMask;
    private short paletteCount;
    private short paletteSize;
    /**
     * Raw 16-bit palette entries, row by row, paletteSize entries per row.
     */
    private short[] paletteData;
    private int[][] palettes;
    public static Sprite2[] sprites;
    /**
     * Shared by readHeader, skipGfEntry, readSectionOffsets and loadImages, so these must run in
     * stream order.
     */
    public static DataInputStream dataStream;
    /**
     * gfCount+1 positions; the size of entry i is gfOffsets[i+1]-gfOffsets[i].
     */
    private static int[] gfOffsets;
    private static int gfCount;
    private static int[] sectionOffsets;
    /**
     * Cache of decoded kind 1 parts, indexed by palette row and then part id. paintAnimated fills
     * it lazily.
     */
    private Image[][] partImages;

    /**
     * Static, so it is shared by every paintAnimated call and is rewritten for each part that
     * reads a frame sequence.
     */
    public static boolean alternateFrame = false;
    /**
     * Static counter shared by all sprites; it advances once for each drawn part that uses a
     * sequence longer than 2.
     */
    public static int animCounter        = 0;
    /**
     * Shared decode target. Its contents last only until the next clearScratch call.
     */
    private static int[] scratchBuffer   = new int[0];
    /**
     * Kept all zero and the same length as scratchBuffer, so one arraycopy clears the scratch
     * buffer.
     */
    private static int[] emptyBuffer     = new int[0];
    /**
     * getFrameBounds and getFrameExtent return these shared buffers, so a caller must copy the
     * bytes before the next call.
     */
    private static byte[] boundsBuf      = new byte[4];
    private static int frameLength       = 0;
    private static byte[] rectBuf        = new byte[4];
    
    /**
     * Returns DirectGraphics flip bits: 0x2000 for horizontal, 0x4000 for vertical, and 0x6000 for
     * both. A result of 0 lets callers use plain Graphics.
     */
    public static int flipFlags(boolean hFlip, boolean vFlip) {
        if (hFlip) {
            return vFlip ? 0x6000 : 0x2000;
        } else {
            return vFlip ? 0x4000 : 0;
        }
    }
    
    public static void setFullClip(Graphics g) {
        g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    }

    /**
     * setClip replaces the current clip, while clipRect intersects with it and can only shrink it.
     */
    private static void setClipRect(boolean useSetClip, Graphics g, int x, int y, int w, int h) {
        if (useSetClip) {
            g.setClip(x, y, w, h);
        } else {
            g.clipRect(x, y, w, h);
        }
    }
    
    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }
    
    /**
     * Trims the rectangle to the screen before clipping. Example: x=-5, w=20 gives x=0, w=15. A
     * rectangle wholly off screen gets a zero or negative size.
     */
    private static void clipToScreen(boolean useSetClip, Graphics g, int x, int y, int w, int h) {
        if (y < 0) {h += y; y=0;}
        if (y+h > ScreenConfig.screenHeight) h = ScreenConfig.screenHeight-y;
        if (x < 0) {w += x; x=0;}
        if (x+w > ScreenConfig.screenWidth) w = ScreenConfig.screenWidth-x;
        setClipRect(useSetClip, g, x, y, w, h);
    }
    
    /**
     * viewY and clipHeight bound the vertical axis, and viewX and clipWidth the horizontal
     * one. The rectangle is cut to that viewport, and the result can have a negative size.
     */
    private static void clipToViewport(boolean useSetClip, Graphics g, int x, int y, int w, int h) {
        // Example: viewY=10, y=4, h=20 gives h=14, y=10.
        if (y < ScreenConfig.viewY) {h += y-ScreenConfig.viewY; y=ScreenConfig.viewY;}
        if (y+h > ScreenConfig.viewY+ScreenConfig.clipHeight) h = ScreenConfig.viewY+ScreenConfig.clipHeight-y;
        if (x < ScreenConfig.viewX) {w += x-ScreenConfig.viewX; x=ScreenConfig.viewX;}
        if (x+w > ScreenConfig.viewX+ScreenConfig.clipWidth) w = ScreenConfig.viewX+ScreenConfig.clipWidth-x;
        setClipRect(useSetClip, g, x, y, w, h);
    }
    
    /**
     * Makes scratchBuffer hold n pixels and the 255-pixel overshoot of a last run, all cleared,
     * since decodePixels leaves the skipped (transparent) runs as they are.
     */
    private static void clearScratch(int n) {
        // The buffer only grows. Both arrays are reallocated together so the arraycopy below
        // always has a long enough source.
        if (scratchBuffer.length < n + 255) {
            scratchBuffer = new int[n + 255];
            emptyBuffer = new int[n + 255];
        }
        System.arraycopy(emptyBuffer, 0, scratchBuffer, 0, n + 255);
    }

    /**
     * Each token byte holds a palette index in its low bitDepth bits and the run length minus one
     * above them. Example with bitDepth 4: token 0x35 gives a run of (0x35>>4)+1=4 pixels of
     * palette entry 5. Runs whose colour is 0 are skipped, so they keep the cleared value and stay
     * transparent. The last run can pass width*height by up to 255 pixels, which is why
     * clearScratch adds 255.
     */
    private static void decodePixels(byte[] src, int srcPos, int width, int height, int bitDepth, int mask, int[] palette, int[] dest) {
        int total = (width*height);
        int destPos = 0;
        
        for (int i = 0; i < total;) {
            int token = src[srcPos++]&0xFF;
            int runLength = (token>>bitDepth)+1;
            int color = palette[token&mask];
            if (color != 0) {
                int end = destPos+runLength;
                while (destPos < end) dest[destPos++] = color;
            } else {
                destPos += runLength;
            }
            i += runLength;
        }
    }
    
    /**
     * Plain Graphics is used when no flip is requested; otherwise DirectGraphics draws with the
     * flip bits.
     */
    public static void drawImageFlipped(Graphics g, Image img, int paintFlags, int x, int y, int anchor) {
        if (paintFlags == 0) {
            g.drawImage(img, x, y, anchor);
        } else {
            DirectUtils.getDirectGraphics(g).drawImage(img, x, y, anchor, paintFlags);
        }
    }
    
    /**
     * Clips to the destination rectangle and draws the whole image, shifted so that source point
     * (srcX, srcY) lands at (x, y). A flipped image is mirrored about its full size, so the source
     * origin is mirrored too. Example: width 64, srcX 16, w 16 gives srcX 32.
     */
    public static void drawFrameImage(Graphics g, Image img, int srcX, int srcY, int w, int h, int paintFlags, int x, int y) {
        setClip(g, x, y, w, h);
        if (paintFlags == 0) {
            g.drawImage(img, x-srcX, y-srcY, 0);
        } else {
            if ((paintFlags&0x2000) != 0) {
                srcX = img.getWidth()-srcX-w;
            }
            if ((paintFlags&0x4000) != 0) {
                srcY = img.getHeight()-srcY-h;
            }
            DirectUtils.getDirectGraphics(g).drawImage(img, x-srcX, y-srcY, 0, paintFlags);
        }
    }

    /**
     * Same drawing as drawFrameImage, but the clip is trimmed to the screen and set or intersected
     * according to useSetClip.
     */
    private static void drawClippedImage(boolean useSetClip, Graphics g, Image img, int srcX, int srcY, int w, int h, int paintFlags, int x, int y) {
        clipToScreen(useSetClip, g, x, y, w, h);
        if (paintFlags == 0) {
            g.drawImage(img, x-srcX, y-srcY, 0);
        } else {
            if ((paintFlags&0x2000) != 0) {
                srcX = img.getWidth()-srcX-w;
            }
            if ((paintFlags&0x4000) != 0) {
                srcY = img.getHeight()-srcY-h;
            }
            DirectUtils.getDirectGraphics(g).drawImage(img, x-srcX, y-srcY, 0, paintFlags);
        }
    }
    
    /**
     * Viewport-bounded variant of drawClippedImage.
     */
    private static void drawClippedImageVp(boolean useSetClip, Graphics g, Image img, int srcX, int srcY, int w, int h, int paintFlags, int x, int y) {
        clipToViewport(useSetClip, g, x, y, w, h);
        if (paintFlags == 0) {
            g.drawImage(img, x-srcX, y-srcY, 0);
        } else {
            if ((paintFlags&0x2000) != 0) {
                srcX = img.getWidth()-srcX-w;
            }
            if ((paintFlags&0x4000) != 0) {
                srcY = img.getHeight()-srcY-h;
            }
            DirectUtils.getDirectGraphics(g).drawImage(img, x-srcX, y-srcY, 0, paintFlags);
        }
    }

    /**
     * drawRGB cannot flip, so a flipped draw builds a temporary Image from the pixels first.
     * processAlpha keeps transparent pixels see-through.
     */
    private static void drawRgbPixels(Graphics g, int[] rgb, int w, int h, boolean processAlpha, int paintFlags, int x, int y) {
        if (paintFlags == 0) {
            g.drawRGB(rgb, 0, w, x, y, w, h, processAlpha);
        } else {
            DirectUtils.getDirectGraphics(g).drawImage(Image.createRGBImage(rgb, w, h, processAlpha), x, y, 0, paintFlags);
        }
    }
    
    /**
     * Must run after paletteData, paletteCount and paletteSize are read; readPixelData calls it
     * last.
     */
    private void buildPalettes() {
        palettes = new int[paletteCount][paletteSize];
        for (int row = 0; row < paletteCount; row++) {
            buildPalette(row, row);
        }
    }

    private void buildPalette(int destRow, int srcRow) {
        for (int col = 0; col < paletteSize; col++) {
            palettes[destRow][col] = GameCanvas.paletteColor(paletteData[srcRow*paletteSize+col]);
        }
    }
    
    /**
     * After the sprite drops its image reference, clearUnusedImages frees any image slot whose
     * count has reached 0.
     */
    public static void releaseSprite(int spriteId) {
        if (sprites[spriteId] != null) {
            sprites[spriteId].release();
            sprites[spriteId] = null;
        }
        clearUnusedImages();
    }
    
    /**
     * Bit s of activeMask selects slot s for release. loadSprites passes the complement of its
     * mask, so this releases the sprites it does not want.
     */
    private static void releaseUnused(int numSprites, long activeMask) {
        for (int s = 0; s < numSprites; s++) {
            if (((1L<<s)&activeMask) == 0) continue;
            if (sprites[s] != null) {
                sprites[s].release();
                sprites[s] = null;
            }
        }
        clearUnusedImages();
        System.gc();
    }

    /**
     * The sprite table is read first, then each sprite's frame data and its dataStream header are
     * handled in the same index order, then the section table, then images. Any exception ends
     * loading silently, leaving whatever was loaded up to that point.
     */
    public static void loadSprites(long activeMask) {
        try {
            DataInputStream dis = new DataInputStream(Sprite2.class.getResourceAsStream("/an.hy"));
            int mapSize = GameCanvas.readByte(dis);
            imageMap = new byte[mapSize];
            
            int i;
            for (i = 0; i < imageMap.length; i++) {
                imageMap[i] = GameCanvas.readByte(dis);
            }
            
            // positions has numSprites+1 entries, so each sprite's byte size is the difference
            // between neighbouring entries.
            int numSprites = GameCanvas.readShort(dis);
            int[] positions = new int[numSprites+1];
            
            for (i = 0; i < positions.length; i++) {
                positions[i] = GameCanvas.readInt(dis);
            }
            // Allocated only on the first call; later calls keep sprites that are still active.
            if (sprites == null) sprites = new Sprite2[numSprites];
            releaseUnused(numSprites, ~activeMask);
            // Must come before the loop, because readHeader and skipGfEntry both advance
            // dataStream one entry per sprite.
            openGfStream();
            for (i = 0; i < numSprites; i++) {
                // An inactive sprite's entry is skipped in both streams so the next sprite's data
                // lines up.
                if (((1L<<i)&activeMask) == 0) {
                    dis.skip(positions[i+1]-positions[i]);
                    skipGfEntry(i);
                    if (sprites[i] != null) {
                        sprites[i].release();
                        sprites[i] = null;
                    }
                    continue;
                }
                if (sprites[i] == null) {
                    Sprite2 sprite;
                    sprites[i] = sprite = new Sprite2();
                    sprite.index = (short)i;
                    // Frame data comes from the table stream and the header from dataStream, in
                    // that order.
                    sprite.readFrames(dis);
                    sprite.readHeader();
                    storeSprite(sprite, i);
                } else {
                    dis.skip(positions[i+1]-positions[i]);
                    skipGfEntry(i);
                    // loadImages reads and counts a kept sprite's image again.
                    if (sprites[i].kind == 0) imageRefCounts[sprites[i].imageIndex]--;
                }
            }
            dis.close();
            clearUnusedImages();
            // The section table follows the last header entry in dataStream, so every sprite must
            // have been read or skipped first.
            readSectionOffsets();
            GameCanvas.openImageStream("/ad.hy");
            loadImages();
            GameCanvas.closeImageStream();
            closeGfStream();
        } catch (Exception e) {
        }
    }

    /**
     * sprites[id] is already set by the caller. For ids 39, 42, 36 and 35, the sprite is also
     * attached to fixed GameCanvas objects, and most of them are given a starting state.
     */
    private static void storeSprite(Sprite2 spr, int id) {
        if (id == 39) {
            GameCanvas.itemActor.animation = spr;
            GameCanvas.itemActor.setState(0, true);
            GameCanvas.cornerActor.animation = spr;
            GameCanvas.cornerActor.setState(10, true);
            GameCanvas.pointerActor.animation = spr;
        } else if (id == 42) {
            GameCanvas.effectSprite.animation = spr;
            GameCanvas.effectSprite.setState(0, true);
        } else if (id == 36) {
            GameCanvas.markerSprite.animation = spr;
            GameCanvas.hintSprite.animation = spr;
            GameCanvas.markerSprite.setState(0, true);
        } else if (id == 35){
            GameCanvas.shotSprite.animation = spr;
            GameCanvas.shotSprite.setState(0, true);
        } else {
            sprites[id] = spr;
        }
    }

    /**
     * Reads every frame set, then the animation steps. The read order must match the stream layout
     * exactly, since there are no per-field markers.
     */
    private void readFrames(DataInputStream dis) throws Exception {
        this.wideFrames = (GameCanvas.readUnsignedByte(dis) & 2) != 0;
        int numFrameSets = GameCanvas.readShort(dis);
        this.frames = new short[numFrameSets][];
        this.partImageIndices = new byte[numFrameSets][];
        
        int f;
        int p;
        int numParts;
        for (f = 0; f < numFrameSets; f++) {
            // Example: 3 parts allocate (3+2)*4=20 shorts, of which the last 8 are the two
            // trailing records.
            numParts = GameCanvas.readUnsignedByte(dis);
            this.frames[f] = new short[(numParts+2)*4];
            this.partImageIndices[f] = new byte[numParts];
            
            for (p = 0; p < numParts; p++) {
                // The part id is an unsigned byte, 0 to 255.
                this.frames[f][p * 4] = (short)GameCanvas.readUnsignedByte(dis);
                // The image selector is read between the part id and its flags.
                this.partImageIndices[f][p] = GameCanvas.readByte(dis);
                this.frames[f][p * 4 + 1] = (short)GameCanvas.readUnsignedByte(dis);
                if (this.wideFrames) {
                    this.frames[f][p * 4 + 2] = GameCanvas.readWord(dis);
                    this.frames[f][p * 4 + 3] = GameCanvas.readWord(dis);
                } else {
                    // Narrow offsets are signed bytes, so they range from -128 to 127.
                    this.frames[f][p * 4 + 2] = GameCanvas.readByte(dis);
                    this.frames[f][p * 4 + 3] = GameCanvas.readByte(dis);
                }
            }

            // The two trailing records are always read as words, whatever wideFrames says.
            for (p = numParts; p < numParts+2; p++) {
                this.frames[f][p * 4] = GameCanvas.readWord(dis);
                this.frames[f][p * 4 + 1] = GameCanvas.readWord(dis);
                this.frames[f][p * 4 + 2] = GameCanvas.readWord(dis);
                this.frames[f][p * 4 + 3] = GameCanvas.readWord(dis);
            }
        }
        numFrameSets = GameCanvas.readShort(dis);
        this.animSteps = new short[numFrameSets][];
        
        for (f = 0; f < numFrameSets; f++) {
            numParts = GameCanvas.readUnsignedByte(dis);
            this.animSteps[f] = new short[numParts];
            
            for (p = 0; p < this.animSteps[f].length; p++) {
                // Each step is read as an int but only its lower 16 bits are kept.
                this.animSteps[f][p] = (short)GameCanvas.readInt(dis);
            }
        }
    }
    
    /**
     * Reopens the stream from the start. It reads a count and then count+1 entry offsets, leaving
     * the stream at the first entry. Read errors are ignored.
     */
    private static void openGfStream() {
        if (dataStream != null) closeGfStream();
        dataStream = new DataInputStream(Sprite2.class.getResourceAsStream("/gf.hy"));
        try {
            gfCount = GameCanvas.readShort(dataStream);
            gfOffsets = new int[gfCount+1];
            for (int i = 0; i < gfCount+1; i++) {
                gfOffsets[i] = GameCanvas.readInt(dataStream);
            }
        } catch(Exception e){}
    }
    
    private static void closeGfStream() {
        try {
            dataStream.close();
            dataStream = null;
        } catch (IOException e) {}
    }
    
    /**
     * Advances dataStream past entry id using the size taken from gfOffsets.
     */
    private static void skipGfEntry(int id) {
        try {
            dataStream.skip(gfOffsets[id+1]-gfOffsets[id]);
        } catch (IOException e) {}
    }
    
    /**
     * Reads a second offset table, which begins where the last header entry ends.
     */
    private static void readSectionOffsets() {
        try {
            int loadedSprites = GameCanvas.readShort(dataStream);
            sectionOffsets = new int[loadedSprites+1];
            for (int i = 0; i < loadedSprites+1; i++) {
                sectionOffsets[i] = GameCanvas.readInt(dataStream);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Walks every slot in order. For a slot with no sprite, it skips that slot's section in
     * dataStream and also calls GameCanvas.skipSprite so the image stream stays in step. An
     * IOException ends the loop.
     */
    private static void loadImages() {
        try {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].loadSpriteImage();
                } else {
                    dataStream.skip(sectionOffsets[i+1]-sectionOffsets[i]);
                    GameCanvas.skipSprite();
                }
            }
        } catch (IOException e) {}
    }
    
    /**
     * A kind 0 sprite loads the next image from the image stream into its slot and adds one
     * reference. A kind 1 sprite reads its palette and pixel runs from that stream. Both then skip
     * one byte of dataStream.
     */
    private void loadSpriteImage() {
        try {
            if (kind == 0) { // normal kind
                String fn = "/a"+dataStream.readUTF(), layerFn = null;
                images[imageIndex] = GameCanvas.loadImage();
                imageRefCounts[imageIndex]++;
                
                images[imageIndex].getWidth();
                images[imageIndex].getHeight();
            } else if (kind == 1) {
                String partFn = "/a"+dataStream.readUTF(); // part fn
                readPixelData();
            }
            dataStream.skip(1);
        } catch (Exception e) {}
    }

    /**
     * Header layout: kind, one ignored byte, image slot, a flags byte for kind 0 only (bit 0 is
     * compactCoords), a deltas byte, a part count, and then each part's rectangle followed by its
     * deltas if present. Errors are ignored, leaving fields partly read.
     */
    private void readHeader() {
        try {
            DataInputStream dis = dataStream;
            kind = (byte)GameCanvas.readUnsignedByte(dis);
            dis.skip(1); // skip one byte
            imageIndex = (short)GameCanvas.readUnsignedByte(dis);
            if (kind == 0) {
                compactCoords = (GameCanvas.readUnsignedByte(dis) & 1) != 0;
            }
            // Any nonzero byte turns deltas on.
            hasDeltas = ((byte)GameCanvas.readUnsignedByte(dis)) != 0;
            short numParts = GameCanvas.readShort(dis);
            if (kind == 0) {
                srcRects = new short[numParts*4];
            } else {
                srcRects = new short[numParts*2];
            }
            
            if (hasDeltas) {
                deltas = new byte[numParts*2];
            }
            for (int i = 0; i < numParts; i++) {
                if (kind == 0) {
                    if (compactCoords) {
                        srcRects[i*4] = GameCanvas.readShort(dis);
                        srcRects[i*4+1] = GameCanvas.readShort(dis);
                    } else {
                        srcRects[i*4] = (short)GameCanvas.readUnsignedByte(dis);
                        srcRects[i*4+1] = (short)GameCanvas.readUnsignedByte(dis);
                    }
                    srcRects[i*4+2] = (short)GameCanvas.readUnsignedByte(dis);
                    srcRects[i*4+3] = (short)GameCanvas.readUnsignedByte(dis);
                } else {
                    srcRects[i*2] = (short)GameCanvas.readUnsignedByte(dis);
                    srcRects[i*2+1] = (short)GameCanvas.readUnsignedByte(dis);
                }
                if (hasDeltas) {
                    // Storing into a byte makes values 128 to 255 negative, so deltas range from
                    // -128 to 127.
                    deltas[i*2] = (byte)GameCanvas.readUnsignedByte(dis);
                    deltas[i*2+1] = (byte)GameCanvas.readUnsignedByte(dis);
                }
            }
        } catch(Exception e) {}
    }

    /**
     * Reads from GameCanvas.imageStream. srcRects must already hold this sprite's two-value part
     * sizes, since the part count is derived from them.
     */
    private void readPixelData() throws Exception {
        DataInputStream dis = GameCanvas.imageStream;
        int fileSize = dis.readInt();
        int flags = GameCanvas.readFlags(dis);
        bitDepth = (short)GameCanvas.readUnsignedByte(dis);
        // Example: bitDepth 4 gives 0xFF>>4 = 0x0F, the low four bits of a token.
        pixelMask = 0xFF>>(8-bitDepth);
        int pixelDataLen = GameCanvas.readFlags(dis);
        paletteCount = (short)GameCanvas.readUnsignedByte(dis);
        paletteSize = (short)GameCanvas.readUnsignedByte(dis);
        paletteData = new short[paletteCount*paletteSize];
        for (int row = 0; row < paletteCount; row++) {
            for (int col = 0; col < paletteSize; col++) {
                short color = (short)GameCanvas.readInt(dis);
                if ((color&0xF000) == 0) color = 0; // entries without alpha bits become transparent
                paletteData[row*paletteSize+col] = color;
            }
        }
        pixelData = new byte[pixelDataLen];
        dis.readFully(pixelData);
        // For kind 1, srcRects holds two values per part, so halving its length gives the part
        // count.
        int partCount = srcRects.length/2;
        partImages = new Image[paletteCount][partCount];
        partOffsets = new short[partCount];
        
        // partOffsets[i] is the running sum of the sizes before part i, i.e. where part i's run
        // data starts in pixelData. It is stored as a short and read back with &0xFFFF, so offsets
        // must stay below 65536.
        int currentOffset = 0;
        for (int i = 0; i < partCount; i++) {
            partOffsets[i] = (short)currentOffset;
            // Flag 0x200000 chooses 4-byte int sizes; otherwise sizes are unsigned bytes.
            if ((flags&0x200000) == 0) {
                currentOffset += GameCanvas.readUnsignedByte(dis);
            } else {
                currentOffset += GameCanvas.readInt(dis);
            }
        }
        // Converts the raw palette rows into drawing colours now that every entry has been read.
        buildPalettes();
    }
    
    private void clearPartImages(int row) {
        for (int c = 0; c < partOffsets.length; c++) {
            partImages[row][c] = null;
        }
    }
    
    /**
     * The image slot itself is not freed here; callers follow up with clearUnusedImages. Cached
     * part images are dropped before the array that holds them.
     */
    private void release() {
        if (kind == 0) {
            imageRefCounts[imageIndex]--;
        }
        srcRects = null;
        frames = null;
        animSteps = null;
        if (kind == 1) {
            for (int i = 0; i < paletteCount; i++) {
                clearPartImages(i);
            }
        }
        pixelData = null;
        partOffsets = null;
        partImages = null;
    }
    
    /**
     * Releases every sprite and forgets the stream tables, so the next loadSprites call starts
     * from an empty sprites array.
     */
    public static void unloadAll() {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].release();
                    sprites[i] = null;
                }
            }
        }
        sprites = null;
        clearUnusedImages();
        dataStream = null;
        gfOffsets = null;
        sectionOffsets = null;
    }
    
    /**
     * Slots that have never been loaded also have a count of 0 and are already null, so they are
     * unaffected.
     */
    private static void clearUnusedImages() {
        for (int i = 0; i < images.length; i++) {
            if (imageRefCounts[i] == 0) {
                images[i] = null;
            }
        }
    }

    /**
     * The loop stops 8 shorts before the end to skip the two trailing records. Example: 3 parts
     * give a length of 20 and visit i=0, 4 and 8. palette must be a valid palette row for kind 1
     * sprites.
     */
    public final void paintParts(Graphics g, int anchorX, int anchorY, boolean hflip, boolean vflip, int frame, int palette, boolean useSetClip) {
        short[] part = this.frames[frame];
        int srcX = 0;
        int srcY = 0;
        int srcW = 0;
        int srcH = 0;
        int fullLen = part.length;
        int i;
        for(i = 0; i < fullLen-8; i += 4) {
            int partId = part[i] & indexMask;
            int partFlags = part[i + 1] & indexMask;
            int partX = anchorX;
            int partY = anchorY;
            if (this.kind == 0) {
                // Shifting left by 2 picks the part's four-value rectangle; kind 1 shifts by 1 for
                // its two values.
                srcX = this.srcRects[partId << 2] & shortMask;
                srcY = this.srcRects[(partId << 2) + 1] & shortMask;
                srcW = this.srcRects[(partId << 2) + 2] & shortMask;
                srcH = this.srcRects[(partId << 2) + 3] & shortMask;
            } else if (kind == 1) {
                srcW = this.srcRects[partId << 1] & shortMask;
                srcH = this.srcRects[(partId << 1) + 1] & shortMask;
            }

            // A flipped sprite mirrors each part's offset around the anchor.
            if (hflip) {
                partX -= part[i + 2];
            } else {
                partX += part[i + 2];
            }

            if (vflip) {
                partY -= part[i + 3];
            } else {
                partY += part[i + 3];
            }

            // The part's own flag bits (1 for horizontal, 2 for vertical) toggle the sprite-wide
            // flip. Example: hflip true with flags 1 draws the part unflipped.
            boolean partHFlip = hflip ^ (partFlags & 1) != 0;
            boolean partVFlip = vflip ^ (partFlags & 2) != 0;

            // On a flipped axis the computed point is the far edge, so the size is subtracted to
            // get the top-left corner.
            if (partHFlip) {
                partX -= srcW;
            }

            if (partVFlip) {
                partY -= srcH;
            }
            
            // Parts fully outside the viewport (as in clipToViewport) are skipped.
            if (partX + srcW < ScreenConfig.viewX || partX >= ScreenConfig.viewX+ScreenConfig.clipWidth) continue;
            if (partY + srcH < ScreenConfig.viewY || partY >= ScreenConfig.viewY+ScreenConfig.clipHeight) continue;
            
            // Here useSetClip chooses between viewport and screen bounds; the helpers are always
            // told to replace the clip.
            if (this.kind == 0) {
                if (useSetClip) {
                    drawClippedImageVp(true, g, this.images[this.imageIndex], srcX, srcY, srcW, srcH, flipFlags(partHFlip, partVFlip), partX, partY);
                } else {
                    drawClippedImage(true, g, this.images[this.imageIndex], srcX, srcY, srcW, srcH, flipFlags(partHFlip, partVFlip), partX, partY);
                }
            } else if (this.kind == 1) {
                // Kind 1 parts are decoded again on every call here, without using the partImages
                // cache.
                clearScratch(srcW * srcH);
                // palette chooses which palette row colours the part, so one pixel set can be
                // drawn in several colour schemes.
                decodePixels(this.pixelData, this.partOffsets[partId]&0xFFFF, srcW, srcH, this.bitDepth, this.pixelMask, this.palettes[palette], scratchBuffer);
                if (useSetClip) {
                    clipToViewport(true, g, partX, partY, srcW, srcH);
                } else {
                    clipToScreen(true, g, partX, partY, srcW, srcH);
                }
                drawRgbPixels(g, scratchBuffer, srcW, srcH, true, flipFlags(partHFlip, partVFlip), partX, partY);
            }
        }
    }

    /**
     * Works like paintParts, but a part may borrow rectangles, image and deltas from another
     * sprite through imageMap, and kind 1 parts are cached as Images per palette row. The clip is
     * saved first so it can be restored when clipRect narrowed it.
     */
    public final void paintAnimated(boolean useSetClip, int animType, Graphics g, int anchorX, int anchorY, boolean hflip, boolean vflip, int frame, int palette, boolean useViewport) {
        short[] part = this.frames[frame];
        int srcX = 0;
        int srcY = 0;
        int srcW = 0;
        int srcH = 0;
        int fullLen = part.length;
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int oldClipX = g.getClipX();
        for(int i = 0; i < fullLen-8; i += 4) {
            Sprite2 frameSrc = this;
            Image img;
            short[] frameData;
            // i>>2 turns the record offset into a part number.
            byte imgSel = this.partImageIndices[frame][i>>2];
            if (imgSel != -1) {
                byte mapIndex;
                // Selectors above 1 read a row of GameCanvas.frameSequences chosen by animType;
                // animType -1 skips such parts.
                if (imgSel > 1) {
                    if (animType == -1) continue;
                    if (GameCanvas.frameSequences[animType].length > 2) {
                        alternateFrame = true;
                    } else {
                        alternateFrame = false;
                    }
                    if (alternateFrame) {
                        // The old value is compared before it increments: values 0 to 5 use
                        // element 0, and the seventh call uses element 2 and resets the counter,
                        // so element 2 appears once every seven calls.
                        if (animCounter++ > 5) {
                            animCounter = 0;
                            mapIndex = GameCanvas.frameSequences[animType][2];
                        } else {
                            mapIndex = GameCanvas.frameSequences[animType][0];
                        }
                    } else {
                        mapIndex = GameCanvas.frameSequences[animType][0];
                    }
                } else {
                    mapIndex = imgSel;
                }
                // The mapped slot must hold a loaded sprite, because its srcRects and kind are
                // used for this part.
                frameData = (frameSrc=sprites[imageMap[mapIndex]]).srcRects;
                img = Sprite2.images[imageMap[mapIndex]];
            } else {
                frameData = srcRects;
                img = images[imageIndex];
            }
            int partId = part[i] & indexMask;
            int partFlags = part[i + 1] & indexMask;
            int partX = anchorX;
            int partY = anchorY;
            if (frameSrc.kind == 0) {
                srcX = frameData[partId << 2] & shortMask;
                srcY = frameData[(partId << 2) + 1] & shortMask;
                srcW = frameData[(partId << 2) + 2] & shortMask;
                srcH = frameData[(partId << 2) + 3] & shortMask;
            } else if (frameSrc.kind == 1) {
                srcW = frameData[partId << 1] & shortMask;
                srcH = frameData[(partId << 1) + 1] & shortMask;
            }

            if (hflip) {
                partX -= part[i + 2];
            } else {
                partX += part[i + 2];
            }
            if (vflip) {
                partY -= part[i + 3];
            } else {
                partY += part[i + 3];
            }

            boolean partHFlip = hflip ^ (partFlags & 1) != 0;
            boolean partVFlip = vflip ^ (partFlags & 2) != 0;
            // Deltas apply only to borrowed parts and move against the part's direction. Example:
            // a delta of 3 subtracts 3 from x when unflipped and adds 3 when flipped.
            if (imgSel != -1 && frameSrc.hasDeltas) {
                if (partHFlip) {
                    partX += frameSrc.deltas[partId<<1];
                } else {
                    partX -= frameSrc.deltas[partId<<1];
                }

                if (partVFlip) {
                    partY += frameSrc.deltas[(partId<<1)+1];
                } else {
                    partY -= frameSrc.deltas[(partId<<1)+1];
                }
            }

            if (partHFlip) {
                partX -= srcW;
            }

            if (partVFlip) {
                partY -= srcH;
            }

            if (partX + srcW < ScreenConfig.viewX || partX >= ScreenConfig.viewX+ScreenConfig.clipWidth) continue;
            if (partY + srcH < ScreenConfig.viewY || partY >= ScreenConfig.viewY+ScreenConfig.clipHeight) continue;

            if (frameSrc.kind == 0) {
                if (useViewport) {
                    drawClippedImageVp(useSetClip, g, img, srcX, srcY, srcW, srcH, flipFlags(partHFlip, partVFlip), partX, partY);
                } else {
                    drawClippedImage(useSetClip, g, img, srcX, srcY, srcW, srcH, flipFlags(partHFlip, partVFlip), partX, partY);
                }
            } else if (frameSrc.kind == 1) {
                // Each palette row and part id is decoded only once, and the Image is reused
                // afterwards.
                if (frameSrc.partImages[palette][partId] == null) {
                    clearScratch(srcW * srcH);
                    decodePixels(frameSrc.pixelData, frameSrc.partOffsets[partId]&0xFFFF, srcW, srcH, frameSrc.bitDepth, frameSrc.pixelMask, frameSrc.palettes[palette], scratchBuffer);
                    frameSrc.partImages[palette][partId] = Image.createRGBImage(scratchBuffer, srcW, srcH, true);
                }
                if (useViewport) {
                    clipToViewport(useSetClip, g, partX, partY, srcW, srcH);
                } else {
                    clipToScreen(useSetClip, g, partX, partY, srcW, srcH);
                }
                drawFrameImage(g, frameSrc.partImages[palette][partId], 0, 0, srcW, srcH, flipFlags(partHFlip, partVFlip), partX, partY);
            }
        }
        // clipRect only narrows the clip, so the previous clip is put back afterwards
        if (!useSetClip) {
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }
    }

    public final int getStepDuration(int animId, int index) {
        // The high byte holds half the duration: 0x0503 gives 5<<1 = 10. getStepFrame returns
        // the low byte, 3.
        return (animSteps[animId][index]&0xFFFF)>>8 << 1;
    }

    public final int getStepFrame(int animId, int index) {
        return animSteps[animId][index]&0xFF;
    }

    public final int getStepCount(int animId) {
        return animSteps[animId].length;
    }

    /**
     * Sums the durations of all steps. Example: steps 0x0503 and 0x0201 give 10+4 = 14.
     */
    public final int getAnimDuration(int animId) {
        int duration = 0;
        int bound = this.getStepCount(animId);
        for (int i = 0; i < bound; i++) {
            duration += this.getStepDuration(animId, i);
        }
        return duration;
    }

    /**
     * Copies the first trailing record of the frame (the 4 shorts starting 8 from the end), with
     * each value truncated to a byte.
     */
    public final byte[] getFrameBounds(int frame) {
        frameLength = frames[frame].length;
        for(int i = frameLength-8, bi = 0; i < frameLength-4; i++,bi++) {
            boundsBuf[bi] = (byte)frames[frame][i];
        }
        return boundsBuf;
    }
    
    /**
     * Copies the last 4 shorts of the frame, the second trailing record, with each value truncated
     * to a byte.
     */
    public final byte[] getFrameExtent(int frame) {
        frameLength = frames[frame].length;
        for(int i = frameLength-4, bi = 0; i < frameLength; i++,bi++) {
            rectBuf[bi] = (byte)frames[frame][i];
        }
        return rectBuf;
    }
}
