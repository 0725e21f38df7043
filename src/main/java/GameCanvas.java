import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/** The engine: game loop, key state, clock, random numbers and resource readers. */
public class GameCanvas extends Canvas implements Runnable {
    /** Milliseconds per frame. */
    public static final int FRAME_TIME = 60;
    /** Pixels revealed per step in TextLayout's typewriter mode. */
    public static final int revealStep = 4;

    public static long currentTime;
    public static int frameCount;
    private static final Random random = new Random();

    /** Keys held now, keys that went down this frame, and keys that went down since. */
    private static int keysDown;
    private static int keyEdges;
    private static int pendingEdges;

    volatile boolean running = true;

    /** The engine instance; it also launches the strike effects. */
    public static GameCanvas instance;
    public static Player2 player;
    public static UnitController[] controllers;
    public static short[] unitSlots;
    public static int unitNextId;
    /** 4 while the game is played. */
    public static int screenState;
    public static boolean defeatFlag;
    public static boolean menuOpen;
    /** Bought multipliers: experience and gold. */
    public static int limitA = 1;
    public static int limitB = 1;
    /** The UI frame sheet (set 39), its animated corners, pointer and cursor. */
    public static Unit itemActor = new Unit();
    public static Unit cornerActor = new Unit();
    public static Unit pointerActor = new Unit();
    public static Unit cursorActor = new Unit();
    /** The scripted effect (set 42), the markers (set 36) and the projectiles (set 35). */
    public static Unit effectSprite = new Unit();
    public static Unit markerSprite = new Unit();
    public static Unit hintSprite = new Unit();
    public static Unit shotSprite = new Unit();
    /** Per animation type, the imageMap slots a borrowed part takes. */
    public static byte[][] frameSequences = {{0}, {1}};
    /** The /ad.hy stream while sprite images load. */
    public static DataInputStream imageStream;
    /** [5] the miss image, [6] the absorbed image. */
    public static Image[] frameImages = new Image[7];
    public static Image glyphImage;
    public static Image iconImage;
    public static Image hudImage;
    /** The UI string table. */
    public static String[] labels = {
        "", "C\u1ea5p \u0111\u1ed9 kh\u00f4ng \u0111\u1ee7", "", "V\u1ee9t b\u1ecf v\u1eadt ph\u1ea9m n\u00e0y?",
        "S\u1ed1 l\u01b0\u1ee3ng", "T\u1ed5ng", "\u00c2m l\u01b0\u1ee3ng", "Mua bao nhi\u00eau?", "B\u00e1n bao nhi\u00eau?", "", "",
        "T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y", "Kh\u00f4ng \u0111\u1ee7 v\u00e0ng", "", "", "",
        "\u0110\u00e3 l\u01b0u", "Tho\u00e1t tr\u00f2 ch\u01a1i?", "Ch\u1ecdn \u00f4 ph\u00edm t\u1eaft",
        "X\u00e1c nh\u1eadn c\u1ed9ng \u0111i\u1ec3m?", "Ph\u00e2n gi\u1ea3i v\u1eadt ph\u1ea9m n\u00e0y?", "Ch\u1ecdn",
        "H\u1ee7y", "\u0110\u1ed3ng \u00fd", "", "Tr\u1edf v\u1ec1", "V\u1eadt ph\u1ea9m n\u00e0y kh\u00f4ng th\u1ec3 c\u01b0\u1eddng h\u00f3a",
        "\u0110\u00e2y kh\u00f4ng ph\u1ea3i \u0111\u00e1 c\u01b0\u1eddng h\u00f3a", "C\u01b0\u1eddng h\u00f3a v\u1eadt ph\u1ea9m n\u00e0y?",
        "D\u00f9ng \u0111\u00e1 c\u01b0\u1eddng h\u00f3a n\u00e0y?", "Ch\u1ecdn trang b\u1ecb c\u1ea7n c\u01b0\u1eddng h\u00f3a",
        "Ch\u1ecdn \u0111\u00e1 c\u01b0\u1eddng h\u00f3a", "Ch\u1ecdn trang b\u1ecb c\u1ea7n kh\u1ea3m",
        "Kh\u1ea3m ng\u1ecdc v\u00e0o trang b\u1ecb?", "Thay vi\u00ean ng\u1ecdc \u0111ang kh\u1ea3m?", "", "L\u01b0u tr\u00f2 ch\u01a1i?"};
    public static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** Width of one menu-font character; dialogs are charWidth * 8 + 20 wide. */
    public static int charWidth = menuFont.charWidth('W');
    public static int lineGap = menuFont.getHeight();
    /** Digit strips of GameState.drawNumberLarge: 0, 1 and 4 loaded, 2 and 3 built on use. */
    public static Image[] numberImages = new Image[5];
    /** Sheet of 11x11 glyphs, ten a row, that getShortRow's labels are drawn from. */
    public static Image fontImage;
    /** The glyph rows of the bitmap labels. */
    private static short[][] shortRows;
    /** Who opened the current dialog; -102 a script. */
    public static int dialogState;
    public static boolean messageShown;
    public static boolean messageOpen;
    /** Pending views opened when the hint closes: shop, alternate view, blacksmith. */
    public static boolean pendingShop, pendingAltView, pendingSmith;
    public static boolean firstRun;
    public static boolean needsRepaint;
    public static boolean busy;
    public static int frameB;
    public static int screen;
    /** The short notice and the result popup. */
    private static String noticeText;
    private static int noticeStyle;
    private static long noticeUntil;
    private static String[] resultLines;
    private static int resultOffset;
    /** The save's record store, the per-slot level summaries (-1 empty) and music. */
    public static String currentSaveFile = "SanguoI_1_hytx";
    public static int[] saveLevels = {-1, -1};
    public static int musicVolume = 4;
    public static int musicTrack;
    public static boolean isMusicOn = true;
    static javax.microedition.media.Player music;
    /** Revive pills; the activation lock (pendingFlag, pendingOption). */
    public static int bonusPoints;
    public static boolean pendingFlag = true;
    public static int pendingOption = 1;
    /** Billing settings from chy.hy and the start logos. */
    public static boolean smsEnabled;
    public static String imsi = "";
    public static String nameA = "null";
    public static String nameB = "null";
    public static int mode;
    public static boolean flagB, flagC;
    public static int logoCount;
    public static int currentLogo;
    public static int[] logoSeconds = new int[2];
    public static int[] logoColors = new int[2];
    public static String[] logoPaths = new String[0];
    /** Where the store's text panel stands. */
    public static int panelX, panelY, panelWidth;
    /** The running event script and what its committed step waits for. */
    public static ScriptProgram program;
    public static int sceneStep;
    public static int sceneId;
    public static int selectedUnit;
    public static int phase;
    public static boolean inputLocked, cutscene, waitingInput, networkBusy;
    public static String dialogText;
    public static int dialogSlot;
    private static boolean autoWalk;
    private static boolean effectFinished;
    private static Unit walkUnit;
    private static int walkSpeed = 2;
    private static boolean camMoving, camToHero;
    private static int camTargetX, camTargetY, camSpeed;
    private static String[] bannerLines;
    private static long bannerUntil;
    private static final Vector spawned = new Vector();
    public static int levelSlot;
    private static long logoStart;
    /** The logo now shown and its index in logoPaths. */
    private static Image logo;
    private static int logoIndex = -1;
    private static boolean reviveOffered;
    private static boolean shopOpen;
    /** The NPC or chest the hero faces now. */
    private static Unit facedUnit;
    /** Which four shortcut links the bar shows: 0 or 1. */
    private static int shortcutGroup;
    public static int camX, camY;
    public static int worldWidth, worldHeight;
    public static boolean cameraFollow = true;
    private static final Vector scene = new Vector();
    /** Strike effects in flight: x, y, direction, travelled, owner. */
    private static final Vector shots = new Vector();

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        ScreenConfig.screenWidth = getWidth();
        ScreenConfig.screenHeight = getHeight();
        ScreenConfig.clipWidth = ScreenConfig.screenWidth;
        ScreenConfig.clipHeight = ScreenConfig.screenHeight - HUD_HEIGHT;
        ScreenConfig.tileWidth = 16;
        frameImages[5] = image("/i/miss.png");
        frameImages[6] = image("/i/absorb.png");
        glyphImage = image("/i/glyph.png");
        iconImage = image("/i/icons.png");
        hudImage = image("/i/hud.png");
        ShopScreen.loadConfig();
        ShopScreen.configureBilling();
        ItemData.load("/it.hy");
        logoStart = System.currentTimeMillis();
        numberImages[0] = image("/i/n0.png");
        numberImages[1] = image("/i/n1.png");
        numberImages[4] = image("/i/n4.png");
        fontImage = image("/i/font.png");
        shortRows = new short[50][];
        for (int r = 0; r < shortRows.length; r++) {
            shortRows[r] = new short[] {(short) (r % 60), (short) ((r + 10) % 60), (short) ((r + 20) % 60), (short) ((r + 30) % 60)};
        }
        ScreenConfig.centerX = ScreenConfig.screenWidth >> 1;
        ScreenConfig.centerY = ScreenConfig.screenHeight >> 1;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            currentTime = start;
            frameCount++;
            // This frame's edges replace the last frame's, which thus end after its paint.
            synchronized (GameCanvas.class) {
                keyEdges = pendingEdges;
                pendingEdges = 0;
            }
            update();
            repaint();
            serviceRepaints();
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The glyph row of a bitmap label. */
    public static short[] getShortRow(int row) {
        return shortRows[row];
    }

    /** Any key went down this frame. */
    public static boolean anyKeyPressed() {
        return keyEdges != 0;
    }

    /** A PNG with each fromRGB colour swapped for the toRGB colour at the same index. */
    public static Image recolorPng(byte[] data, int len, int[] fromRGB, int[] toRGB) {
        Image img = Image.createImage(data, 0, len);
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            for (int k = 0; k < fromRGB.length; k++) {
                if ((rgb[i] & 0xFFFFFF) == fromRGB[k]) {
                    rgb[i] = (rgb[i] & 0xFF000000) | toRGB[k];
                    break;
                }
            }
        }
        return Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
    }

    /** A short notice at the top of the screen: style 1 a failure (red), 2 a success. */
    public static void showNotice(String text, int style) {
        noticeText = text;
        noticeStyle = style;
        noticeUntil = System.currentTimeMillis() + 1500;
    }

    /** A result popup, lines split at '|', offset by dy; a key closes it. */
    public static void showResult(String text, int kind, int dy) {
        resultLines = splitLines(text);
        resultOffset = dy;
    }

    /** The lines of text, which '|' separates. */
    private static String[] splitLines(String text) {
        Vector lines = new Vector();
        int from = 0;
        for (int i = text.indexOf('|'); i >= 0; i = text.indexOf('|', from)) {
            lines.addElement(text.substring(from, i));
            from = i + 1;
        }
        lines.addElement(text.substring(from));
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /** Records the screen that follows an equipment change; frameB counts its frames. */
    public static void setScreen(int screenId) {
        screen = screenId;
    }

    /** Draws the notice and the result popup over everything; a key closes the popup. */
    private static void drawNotices(Graphics g) {
        Sprite2.setFullClip(g);
        g.setFont(menuFont);
        if (noticeText != null && System.currentTimeMillis() < noticeUntil) {
            int w = menuFont.stringWidth(noticeText) + 8;
            g.setColor(noticeStyle == 1 ? 0x8B1A1A : 0x1A6B2A);
            g.fillRect((ScreenConfig.screenWidth - w) >> 1, 4, w, menuFont.getHeight() + 4);
            g.setColor(0xFFFFFF);
            g.drawString(noticeText, ScreenConfig.screenWidth >> 1, 6, Graphics.TOP | Graphics.HCENTER);
        }
        if (bannerLines != null) {
            g.setColor(0x1A3A6B);
            g.fillRect(10, 24, ScreenConfig.screenWidth - 20, bannerLines.length * lineGap + 6);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < bannerLines.length; i++) {
                g.drawString(bannerLines[i], ScreenConfig.screenWidth >> 1, 27 + i * lineGap, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (resultLines != null) {
            int h = resultLines.length * lineGap + 12;
            int y = ((ScreenConfig.screenHeight - h) >> 1) + resultOffset;
            g.setColor(0x3A2A1A);
            g.fillRect(20, y, ScreenConfig.screenWidth - 40, h);
            g.setColor(0xF2D675);
            g.drawRect(20, y, ScreenConfig.screenWidth - 41, h - 1);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < resultLines.length; i++) {
                g.drawString(resultLines[i], ScreenConfig.screenWidth >> 1, y + 6 + i * lineGap, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /** A portrait or HUD icon of 32x32 at the anchor. */
    public static void drawHudIcon(Graphics g, int icon, int x, int y, int frame, int anchor) {
        drawCell(g, hudImage, 32, 32, icon + frame, x, y, 0, anchor);
    }

    /** Billing settings when chy.hy cannot be read: no names, one message a unit. */
    public static void resetSms() {
        nameA = "null";
        nameB = "null";
        ShopScreen.messagesPerUnit = 1;
    }

    /** A paid revive: the hero stands up with full HP and MP where he fell. */
    public static void reviveHero() {
        defeatFlag = false;
        reviveOffered = false;
        player.dead = false;
        player.clearEffects();
        player.hp = player.getMaxHpLimit();
        player.mp = player.getMaxMpTotal();
    }

    /** Sends the hero to level slot at (x, y) facing dir. */
    public static void moveHero(int slot, int x, int y, int dir, boolean keepCamera, boolean sfx) {
        if (slot != levelSlot) {
            loadLevel(slot);
        }
        player.setPosition(x, y);
        player.setFacing(dir);
        player.sprite.setState(dir, true);
    }

    /** The store's text panel at (x, y), w wide: taken down when not visible. */
    public static void showPanel(int x, int y, int w, boolean visible) {
        if (!visible) {
            GameState.hide();
        }
    }

    /** The game has ended (won or not): back to the start, which offers to play on. */
    public static void showResultDialog(boolean won) {
        showResult(won ? "Chi\u1ebfn th\u1eafng" : "K\u1ebft th\u00fac", 1, 0);
    }

    /** Remembers which save the next start loads. */
    public static void prepareLoader(String name) {
        writeRecord(name, currentSaveFile.getBytes());
    }

    /** Stores data as the one record of store name. */
    private static void writeRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Writes a record store: "SMS_HYTX" holds the purchases and the activation lock, any other
     * name a save of the hero and his place.
     */
    public static void saveRecordStore(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (name.equals("SMS_HYTX")) {
                out.writeBoolean(pendingFlag);
                out.writeInt(pendingOption);
                out.writeInt(bonusPoints);
                out.writeInt(limitA);
                out.writeInt(limitB);
                out.write(ShopScreen.usedCounts);
            } else {
                out.writeInt(levelSlot);
                out.writeInt(player.sprite.posX);
                out.writeInt(player.sprite.posY);
                player.save(out);
            }
            writeRecord(name, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /** The first record of a store, or null when there is none. */
    private static DataInputStream openRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the purchases and the slot summaries; loads the save the loader names, if any. */
    public void loadGame() {
        defeatFlag = false;
        DataInputStream in = openRecord("SMS_HYTX");
        try {
            if (in != null) {
                pendingFlag = in.readBoolean();
                pendingOption = in.readInt();
                bonusPoints = in.readInt();
                limitA = in.readInt();
                limitB = in.readInt();
                in.readFully(ShopScreen.usedCounts);
            }
        } catch (IOException e) {
        }
        for (int i = 0; i < 2; i++) {
            in = openRecord("SanguoI_" + (i + 1) + "_hytx");
            try {
                saveLevels[i] = in == null ? -1 : Player2.levelOfSave(in);
            } catch (IOException e) {
                saveLevels[i] = -1;
            }
        }
        in = openRecord("Loader_hytx");
        if (in != null) {
            try {
                byte[] name = new byte[in.available()];
                in.readFully(name);
                currentSaveFile = new String(name);
            } catch (IOException e) {
            }
        }
        in = openRecord(currentSaveFile);
        // The hero exists before his level loads: its doors ask what he holds.
        player = new Player2(new Unit());
        try {
            if (in != null) {
                int slot = in.readInt();
                int x = in.readInt();
                int y = in.readInt();
                player.load(in);
                loadLevel(slot);
                player.setPosition(x, y);
            } else {
                loadLevel(2);
            }
        } catch (IOException e) {
            player = new Player2(new Unit());
            loadLevel(2);
        }
        screenState = 4;
    }

    /** Plays music track (a looping sound) at the volume musicVolume of 8, or stops it. */
    public static void setMusicTrack(int track) {
        musicTrack = track;
        try {
            if (music != null) {
                music.close();
                music = null;
            }
            if (!isMusicOn || musicVolume <= 0) {
                return;
            }
            music = play("/s/m" + track + ".mid", -1);
        } catch (Exception e) {
            music = null;
        }
    }

    /** Starts a MIDI sound, played loops times (-1 for ever), at the volume musicVolume of 8. */
    private static javax.microedition.media.Player play(String path, int loops) throws Exception {
        javax.microedition.media.Player p = Manager.createPlayer(openResource(path), "audio/midi");
        p.setLoopCount(loops);
        p.realize();
        VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
        if (volume != null) {
            volume.setLevel(musicVolume * 100 / 8);
        }
        p.start();
        return p;
    }

    /** Height of the status bar under the play view. */
    public static final int HUD_HEIGHT = 40;

    private static Image image(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Loads level slot: frees the old units, loads every sprite set, reads the level's units,
     * binds them to their sets, makes the hero and a controller for each monster.
     */
    public static void loadLevel(int slot) {
        levelSlot = slot;
        Unit.releaseAll();
        Sprite2.loadSprites(-1L);
        cursorActor.animation = Sprite2.sprites[39];
        Unit.loadFromResource(slot);
        Unit.linkAnimations();
        worldWidth = Unit.units[0].attributes[2];
        worldHeight = Unit.units[0].attributes[3];
        GameState.heroSlot = Player2.sparkIndex;
        Player2.overlayIndex = Player2.sparkIndex;
        program = null;
        spawned.removeAllElements();
        controllers = new UnitController[Unit.count];
        scene.removeAllElements();
        shots.removeAllElements();
        int monsters = 0;
        if (Sprite2D.effects == null) {
            Sprite2D.effects = new Sprite2D[5];
            for (int i = 0; i < 5; i++) {
                Sprite2D.effects[i] = new MenuScreen();
            }
        }
        for (int i = 0; i < 5; i++) {
            scene.addElement(Sprite2D.effects[i]);
        }
        for (int k = 0; k < Unit.unitCount; k++) {
            Unit u = Unit.units[Unit.activeIndices[k]];
            scene.addElement(u);
            // A trigger is a place, not a thing: nothing is drawn for it.
            u.hidden = u.kind == 3;
            if (u.kind == 1) {
                if (player == null) {
                    player = new Player2(u);
                } else {
                    player.sprite = u;
                    u.owner = player;
                }
                u.step = player.baseStep;
            } else if (UnitConfigurator.mapClassIndex(u.kind) != 0) {
                UnitController c = new UnitController(u);
                c.setPosition(u.posX, u.posY);
                UnitConfigurator.configure(c, GameState.stageLevel, 1);
                c.slot = 1;
                c.setState(1);
                u.controllerIndex = (short) monsters;
                controllers[monsters++] = c;
            }
        }
    }

    /**
     * One frame: the start screen, or the SMS store, the pause menu or the NPC shop and
     * blacksmith (whose keys their paint reads), or play.
     */
    private void update() {
        if (busy) {
            busy = false;
            currentLogo = 0;
            logoStart = currentTime;
        }
        if (resultLines != null) {
            if (anyKeyPressed()) {
                resultLines = null;
                clearKeys();
            }
            return;
        }
        if (screenState != 4) {
            updateStart();
            return;
        }
        if (ShopScreen.redraw) {
            shopOpen = true;
            ShopScreen.update();
            return;
        }
        if (shopOpen) {
            shopOpen = false;
            GameState.hide();
        }
        if (defeatFlag) {
            updateDeath();
            return;
        }
        if (menuOpen) {
            GameState.updateMenuInput();
            return;
        }
        if (program != null) {
            runScript();
        }
        if (GameState.shopActive || GameState.smithActive || GameState.popupKind >= 0) {
            return;
        }
        boolean scripted = program != null && !program.isParked() && spawned.isEmpty();
        if (!scripted && wasKeyPressed(131072)) {
            menuOpen = true;
            clearKeys();
            return;
        }
        if (!scripted && !autoWalk) {
            useShortcuts();
            updateHero();
            touchExit();
            touchTrigger();
        }
        updateWalk();
        updateMonsters();
        updateShots();
        player.updateEffects(currentTime);
        Unit.updateAll();
        ItemData.tick(currentTime);
        for (int i = 0; i < player.skills.length; i++) {
            player.skills[i].tick(currentTime);
        }
        if (cameraFollow) {
            camX = clamp(player.sprite.posX - ScreenConfig.screenWidth / 2, worldWidth - ScreenConfig.clipWidth);
            camY = clamp(player.sprite.posY - ScreenConfig.clipHeight / 2, worldHeight - ScreenConfig.clipHeight);
        } else if (camMoving) {
            camX += Math.max(-camSpeed, Math.min(camSpeed, camTargetX - camX));
            camY += Math.max(-camSpeed, Math.min(camSpeed, camTargetY - camY));
            if (camX == camTargetX && camY == camTargetY) {
                camMoving = false;
                cameraFollow = camToHero;
            }
        }
        if (bannerLines != null && currentTime > bannerUntil) {
            bannerLines = null;
            while (!GameState.pendingRewards.isEmpty()) {
                int[] r = (int[]) GameState.pendingRewards.elementAt(0);
                GameState.pendingRewards.removeElementAt(0);
                player.grantItem(r[0], r[1], r[2]);
            }
        }
    }

    /** The start: each logo on its colour for logoSeconds[i] seconds (a key skips), then key 5 plays. */
    private void updateStart() {
        if (currentLogo < logoCount) {
            if (anyKeyPressed() || currentTime - logoStart > logoSeconds[currentLogo] * 1000L) {
                currentLogo++;
                logoStart = currentTime;
                clearKeys();
            }
        } else if (wasKeyPressed(65568)) {
            clearKeys();
            loadGame();
            setMusicTrack(musicTrack);
        }
    }

    /** The hero fell: a revive pill stands him up, else the revive offer; declined, play ends. */
    private void updateDeath() {
        if (bonusPoints > 0) {
            bonusPoints--;
            reviveHero();
        } else if (!reviveOffered) {
            reviveOffered = true;
            ShopScreen.openRevive();
        } else {
            reviveOffered = false;
            screenState = 0;
            busy = true;
        }
    }

    private static int clamp(int v, int max) {
        return v > max ? (max > 0 ? max : 0) : (v < 0 ? 0 : v);
    }

    /** Walks with the direction keys, strikes with fire. */
    private void updateHero() {
        Unit u = player.sprite;
        if (player.dead) {
            return;
        }
        int[] masks = {16388, 33024, 4112, 8256};
        int dir = -1;
        for (int d = 0; d < 4; d++) {
            if (isKeyDown(masks[d])) {
                dir = d;
            }
        }
        Unit front = facedUnit = unitInFront();
        if (wasKeyPressed(65568) && front != null) {
            interact(front);
        } else if (wasKeyPressed(65568)) {
            u.setState(4 + player.facing, true);
            player.markGhost();
            strike();
        } else if (dir >= 0) {
            player.setFacing(dir);
            moveBy(u, dir, Math.min(u.step, clearance(u, dir) & 4095));
            if (u.animState != dir || u.finished) {
                u.setState(dir, false);
            }
        }
    }

    /**
     * The hero at the exit: from the starting area (slot 2) the way on (slot 0) is open only once
     * the full game is activated, else the activation offer opens; the other way is always open.
     */
    private void touchExit() {
        Unit e = Unit.units[Player2.exitIndex];
        if (e.typeId != 38 || e.disabled || !touches(player.sprite, e)) {
            return;
        }
        if (levelSlot != 2) {
            loadLevel(2);
        } else if (pendingFlag) {
            ShopScreen.openActivation();
        } else {
            loadLevel(0);
        }
    }

    /** The boxes of a and b overlap or meet. */
    private static boolean touches(Unit a, Unit b) {
        return a.posX + a.x <= b.posX + b.width && a.posX + a.width >= b.posX + b.x
                && a.posY + a.y <= b.posY + b.height && a.posY + a.height >= b.posY + b.y;
    }

    /** A trigger unit (kind 3; attributes: 3, marker, script) fires its script once. */
    private void touchTrigger() {
        for (int k = 0; k < Unit.unitCount; k++) {
            Unit t = Unit.units[Unit.activeIndices[k]];
            if (t.kind == 3 && !t.disabled && program == null && touches(player.sprite, t)) {
                t.disabled = true;
                startScript(t.attributes[2]);
            }
        }
    }

    /** Starts script id for NPC or quest id. */
    public void startScript(int id) {
        if (program != null) {
            return;
        }
        sceneStep = -1;
        GameState.pendingTarget = id;
        program = ScriptProgram.load(this, id);
    }

    /** Runs the script until it waits; a committed step goes on once the engine has done it. */
    private void runScript() {
        if (program.isWaitingForEngine()) {
            if (!stepFinished()) {
                return;
            }
            program.resume();
            sceneStep = -1;
        }
        effectFinished = false;
        program.run();
        if (program != null && program.isDone() && !program.isWaitingForEngine()) {
            program = null;
            cameraFollow = true;
        }
    }

    /** Whether what sceneStep names is done, and no banner or scripted fight is still on. */
    private static boolean stepFinished() {
        for (int i = spawned.size() - 1; i >= 0; i--) {
            if (((UnitController) spawned.elementAt(i)).dead) {
                spawned.removeElementAt(i);
            }
        }
        if (bannerLines != null || !spawned.isEmpty()) {
            return false;
        }
        switch (sceneStep) {
            case 0: return effectFinished;
            case 1: return !camMoving;
            case 2: return walkUnit == null;
            default: return true;
        }
    }

    /** The scripted walk: the actor steps toward values[0..1] at the scripted speed. */
    private static void updateWalk() {
        if (walkUnit == null) {
            return;
        }
        int dx = walkUnit.values[0] - walkUnit.posX, dy = walkUnit.values[1] - walkUnit.posY;
        walkUnit.posX += Math.max(-walkSpeed, Math.min(walkSpeed, dx));
        walkUnit.posY += Math.max(-walkSpeed, Math.min(walkSpeed, dy));
        if (walkUnit.owner != null) {
            walkUnit.owner.setPosition(walkUnit.posX, walkUnit.posY);
        }
        if (walkUnit.posX == walkUnit.values[0] && walkUnit.posY == walkUnit.values[1]) {
            walkUnit = null;
        }
    }

    /** Script op 27: runs scene sceneId from its start. */
    public void setScene(int step) {
        program = null;
        startScript(sceneId);
    }

    public static void activateUnit(Unit u, int anim) {
        u.disabled = false;
        u.loop = true;
        u.setState(anim, true);
    }

    public static void setPhase(int p) {
        phase = p;
    }

    /** After a script changed quests or skills. */
    public static void refreshState() {
        player.recalcStats();
    }

    public static void setStance(int stance) {
        player.stance = (byte) stance;
    }

    /** A cutscene ends: no scripted walk or pan is left. */
    public static void endCutscene() {
        walkUnit = null;
        camMoving = false;
    }

    /** The hero walks by script only while on (a cutscene). */
    public static void setAutoWalk(boolean on) {
        autoWalk = on;
    }

    /** The hero stops where he is. */
    public static void finishAutoWalk() {
        player.sprite.setState(player.facing, true);
    }

    public static void stopMove() {
        walkUnit = null;
    }

    public static void setSpeedValue(int speed) {
        walkSpeed = speed > 0 ? speed : 1;
    }

    /** A banner at the top for seconds; lines split at '|'. Shown item rewards come after it. */
    public static void showBanner(String text, int seconds) {
        bannerLines = splitLines(text);
        bannerUntil = currentTime + seconds * 1000L;
    }

    /** Pans the camera (top-left of the view) to (x, y) at speed pixels a frame. */
    public static void moveCameraTo(int x, int y, int speed, boolean toHero) {
        camTargetX = clamp(x, worldWidth - ScreenConfig.clipWidth);
        camTargetY = clamp(y, worldHeight - ScreenConfig.clipHeight);
        camSpeed = speed > 0 ? speed : 4;
        camMoving = true;
        camToHero = toHero;
    }

    /** The camera goes to u: at once when jump, else it pans; on the hero it then follows him. */
    public static void focusCamera(Unit u, boolean isHero, boolean jump) {
        moveCameraTo(u.posX - (ScreenConfig.screenWidth >> 1), u.posY - (ScreenConfig.clipHeight >> 1), 12, isHero);
        if (jump) {
            camX = camTargetX;
            camY = camTargetY;
            camMoving = false;
            cameraFollow = isHero;
        }
    }

    /** Turns u to dir before its scripted walk. */
    public static void placeUnit(Unit u, int dir) {
        u.setState(u.animation != null && dir < 4 ? dir : 0, false);
    }

    public static void beginMove(Unit u) {
        walkUnit = u;
    }

    /**
     * A scripted fight: a monster of that kind comes at the hero from direction dir (0 up,
     * 1 down, 2 left, 3 right), in a new unit slot, with AI state ai; msg (a label) is shown.
     */
    public static void spawnAttacker(int dir, int kind, int ai, int msg, boolean arrived, boolean sfx) {
        int slot = Unit.count++;
        Unit[] units = new Unit[Unit.count];
        System.arraycopy(Unit.units, 0, units, 0, slot);
        Unit.units = units;
        Player2.unitCapacityC = Unit.count;
        int ci = controllers.length;
        UnitController[] cs = new UnitController[ci + 1];
        System.arraycopy(controllers, 0, cs, 0, ci);
        controllers = cs;
        Unit u = Unit.units[slot] = new Unit();
        u.id = (short) slot;
        u.kind = (short) kind;
        u.typeId = (short) (kind == 17 || kind == 21 || kind == 27 ? 3 : kind < 15 ? 1 : 2);
        u.animation = Sprite2.sprites[u.typeId];
        u.attributes = new short[2];
        u.active = true;
        int d = arrived ? 60 : 110;
        int x = player.sprite.posX + (dir == 2 ? -d : dir == 3 ? d : 0);
        int y = player.sprite.posY + (dir == 0 ? -d : dir == 1 ? d : 0);
        // Past the world's edge the attacker comes from the other side.
        u.posX = x < 16 || x > worldWidth - 16 ? 2 * player.sprite.posX - x : x;
        u.posY = y < 32 || y > worldHeight ? 2 * player.sprite.posY - y : y;
        UnitController c = new UnitController(u);
        c.setPosition(u.posX, u.posY);
        UnitConfigurator.configure(c, GameState.stageLevel, dir ^ 1);
        c.slot = 1;
        c.setState(ai);
        c.target = player;
        u.setState(c.getMoveOffset(c.facing), true);
        u.controllerIndex = (short) ci;
        controllers[ci] = c;
        scene.addElement(u);
        spawned.addElement(c);
        if (msg >= 0) {
            showNotice(labels[msg], 1);
        }
        if (sfx) {
            playSfx(1);
        }
    }

    /** The NPC or object the hero faces, within 12 pixels of him. */
    private static Unit unitInFront() {
        Unit u = player.sprite;
        int gap = instance.clearance(u, player.facing) & 4095;
        for (int k = 0; k < Unit.unitCount; k++) {
            Unit o = Unit.units[Unit.activeIndices[k]];
            if (o == u || o.disabled || (o.kind != 2 && o.kind != 4)) {
                continue;
            }
            int dx = o.posX - u.posX, dy = o.posY - u.posY;
            boolean ahead = player.facing == 0 ? dy < 0 : player.facing == 1 ? dy > 0 : player.facing == 2 ? dx < 0 : dx > 0;
            if (ahead && gap < 12 && Math.abs(player.facing < 2 ? dx : dy) < 20 && Math.abs(player.facing < 2 ? dy : dx) < 48) {
                return o;
            }
        }
        return null;
    }

    /**
     * Talks to an NPC (attributes: 2, marker, script, role, and for a shop the shopPages row it
     * sells): role 1 keeps a shop, 2 the other view, 3 the blacksmith, each opened when its
     * greeting closes; role 0 runs the script, or only greets once the quest that script gave is
     * done. Opens a chest (attributes: 4, marker, item id) once.
     */
    private void interact(Unit o) {
        if (o.kind == 4) {
            if (o.animState == 0) {
                int id = o.attributes[2];
                if (player.grantItem(id / 1000, id % 1000, 1)) {
                    o.setState(1, true);
                    showNotice(ItemData.getNameById(id), 2);
                } else {
                    showNotice(labels[11], 1);
                }
            }
            return;
        }
        int role = o.attributes.length > 3 ? o.attributes[3] : 0;
        int quest = player.indexOf(o.attributes[2]);
        if (role == 0 && (quest < 0 || !player.quests[quest].done)) {
            startScript(o.attributes[2]);
            return;
        }
        dialogState = -101;
        messageShown = true;
        pendingShop = role == 1;
        if (pendingShop) {
            GameState.shopPage = o.attributes[4];
        }
        pendingAltView = role == 2;
        pendingSmith = role == 3;
        GameState.showHint(null, GREETINGS[role], -1);
    }

    private static final String[] GREETINGS = {"Ch\u00e0o ng\u01b0\u01a1i anh h\u00f9ng!", "Mua b\u00e1n g\u00ec kh\u00f4ng?",
        "Xem h\u00e0ng c\u1ee7a ta.", "Ta c\u00f3 th\u1ec3 c\u01b0\u1eddng h\u00f3a trang b\u1ecb cho ng\u01b0\u01a1i."};

    /** The hero hits every monster in reach in front of him. */
    private void strike() {
        Unit u = player.sprite;
        int reach = 28;
        int fx = u.posX + (player.facing == 2 ? -reach / 2 : player.facing == 3 ? reach / 2 : 0);
        int fy = u.posY + (player.facing == 0 ? -reach / 2 : player.facing == 1 ? reach / 2 : 0) - player.getHeight2() / 2;
        for (int i = 0; i < controllers.length; i++) {
            UnitController c = controllers[i];
            if (c == null || c.dead || c.unit.hidden) {
                continue;
            }
            Unit m = c.unit;
            if (fx + reach / 2 >= m.posX + m.x && fx - reach / 2 <= m.posX + m.width
                    && fy + reach / 2 >= m.posY + m.y && fy - reach / 2 <= m.posY + m.height) {
                hit(c, player);
                c.target = player;
            }
        }
    }

    /** attacker strikes defender once and the defender shows the number. */
    private void hit(Combatant defender, Combatant attacker) {
        defender.takeHit(this, attacker);
        Unit d = defender.getCell();
        defender.addDamagePopup(d.posX + ScreenConfig.viewX, d.posY + ScreenConfig.viewY - defender.getHeight2());
    }

    /** The defender strikes back. */
    public void counterAttack(Combatant attacker, Combatant defender) {
        hit(attacker, defender);
    }

    /** Each monster: effects, then one decision every speed2 frames: fight, go home or wander. */
    private void updateMonsters() {
        for (int i = 0; i < controllers.length; i++) {
            UnitController c = controllers[i];
            if (c == null) {
                continue;
            }
            c.updateEffect();
            if (c.unit == null || c.dead) {
                continue;
            }
            c.updateEffects(currentTime);
            if (c.hp <= 0) {
                kill(c);
                continue;
            }
            c.tryRetreat();
            c.decrementCooldown();
            if (c.cooldown > 0) {
                continue;
            }
            if (!player.dead && c.attackTarget(this, player, 1, false)) {
                c.moveToward(this, player, false);
            } else if (distance(c.unit.posX - c.aimX, c.unit.posY - c.aimY) > 5 && c.target != null) {
                c.moveToward(this, c, true);
            } else {
                c.target = null;
                c.updateAI(this);
            }
            c.resetCooldown();
        }
    }

    /** A monster's HP ran out: it leaves its fading icon and the hero gains its experience. */
    private void kill(UnitController c) {
        c.dead = true;
        c.clearEffects();
        c.unit.hidden = true;
        c.effectX = (short) c.unit.posX;
        c.effectY = (short) c.unit.posY;
        c.effectLife = 8;
        c.effectCycle = 8;
        c.lastEffectTime = currentTime;
        player.addExp(c.deathEffect > 0 ? c.deathEffect : 0);
        player.countKill(c.unit.kind);
    }

    /** Frees a dead monster's controller once its icon has faded. */
    public static void releaseDeadUnit(int index) {
        UnitController c = controllers[index];
        Unit u = c.unit;
        c.release();
        u.controllerIndex = -1;
        u.disabled = true;
        controllers[index] = null;
    }

    /**
     * How far u may move in direction dir (0 up, 1 down, 2 left, 3 right) before it meets the
     * world's edge or a solid unit, packed as (dir + 1) << 12 | distance.
     */
    public int clearance(Unit u, int dir) {
        int free = 4095;
        int left = u.posX + u.x, right = u.posX + u.width, top = u.posY + u.y, bottom = u.posY + u.height;
        switch (dir) {
            case 0: free = top; break;
            case 1: free = worldHeight - bottom; break;
            case 2: free = left; break;
            case 3: free = worldWidth - right; break;
        }
        for (int k = 0; k < Unit.unitCount; k++) {
            Unit o = Unit.units[Unit.activeIndices[k]];
            if (o == u || o.disabled || o.hidden || o.isFloating() || o.width - o.x <= 0) {
                continue;
            }
            int ol = o.posX + o.x, or = o.posX + o.width, ot = o.posY + o.y, ob = o.posY + o.height;
            int gap = -1;
            if (dir < 2 && ol < right && or > left) {
                gap = dir == 0 ? top - ob : ot - bottom;
            } else if (dir >= 2 && ot < bottom && ob > top) {
                gap = dir == 2 ? left - or : ol - right;
            }
            if (gap >= 0 && gap < free) {
                free = gap;
            }
        }
        if (free < 0) {
            free = 0;
        }
        return (dir + 1) << 12 | (free > 4095 ? 4095 : free);
    }

    private static void moveBy(Unit u, int dir, int step) {
        switch (dir) {
            case 0: u.posY -= step; break;
            case 1: u.posY += step; break;
            case 2: u.posX -= step; break;
            case 3: u.posX += step; break;
        }
    }

    /** Carries out one move, (dir + 1) << 12 | steps, at most one step and only into free room. */
    public static void takeStep(UnitController c, int packed) {
        int dir = (packed >> 12) - 1;
        if (dir < 0 || dir > 3) {
            return;
        }
        int step = Math.min(packed & 4095, c.unit.step);
        step = Math.min(step, instance.clearance(c.unit, dir) & 4095);
        switch (dir) {
            case 0: c.setPosY(-step); break;
            case 1: c.setPosY(step); break;
            case 2: c.setPosX(-step); break;
            case 3: c.setPosX(step); break;
        }
    }

    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** Facing toward a delta: 0 up, 1 down, 2 left, 3 right, or -1 for none. */
    public static int directionTo(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return -1;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 3 : 2;
        }
        return dy > 0 ? 1 : 0;
    }

    public static int directionBetween(Unit from, Unit to) {
        return directionTo(to.posX - from.posX, to.posY - from.posY);
    }

    /**
     * Launches a strike effect from (x, y) in direction aim. It flies until it meets the hero,
     * who then takes the owner's hit, or until it has flown 160 pixels.
     */
    public void addEffect(UnitController owner, int x, int y, int aim, int kind, int facing, Sprite2 anim) {
        if (aim < 0) {
            aim = facing;
        }
        shots.addElement(new Object[] {new int[] {x, y, aim, 0}, owner});
    }

    private void updateShots() {
        Unit h = player.sprite;
        for (int i = shots.size() - 1; i >= 0; i--) {
            Object[] s = (Object[]) shots.elementAt(i);
            int[] p = (int[]) s[0];
            p[0] += p[2] == 2 ? -6 : p[2] == 3 ? 6 : 0;
            p[1] += p[2] == 0 ? -6 : p[2] == 1 ? 6 : 0;
            p[3] += 6;
            if (!player.dead && p[0] >= h.posX + h.x && p[0] <= h.posX + h.width && p[1] >= h.posY + h.y && p[1] <= h.posY + h.height) {
                hit(player, (UnitController) s[1]);
                shots.removeElementAt(i);
            } else if (p[3] > 160) {
                shots.removeElementAt(i);
            }
        }
    }

    /** The animation of units advances only while the game is played, not paused. */
    public static boolean isPlaying() {
        return screenState == 4 && !menuOpen;
    }

    /** The scripted effect plays on while no dialog is open. */
    public static boolean canAdvance() {
        return !messageShown;
    }

    /** The scripted effect has played: script step 0 is done. */
    public static void finishEffect() {
        effectFinished = true;
    }

    /** The marker icon above a unit. */
    public static void drawIcon(Graphics g, int marker, int x, int y) {
        markerSprite.animation.paintAnimated(true, -1, g, x, y, false, false, markerSprite.animation.getStepFrame(marker, 0), 0, true);
    }

    /** After a unit's sprite: the hint marker over the NPC or chest the hero faces and can use. */
    public static void drawHintMarker(Graphics g, Unit u, int x, int y) {
        if (player != null && u == facedUnit) {
            hintSprite.animation.paintAnimated(true, -1, g, x, y - 4, false, false, hintSprite.animation.getStepFrame(1, 0), 0, true);
        }
    }

    /** Draws cell index of a sheet of w x h cells, flipped by Nokia flip bits. */
    private static void drawCell(Graphics g, Image sheet, int w, int h, int index, int x, int y, int manipulation, int anchor) {
        if (sheet == null || index < 0) {
            return;
        }
        int cols = sheet.getWidth() / w;
        int cells = cols * (sheet.getHeight() / h);
        index %= cells;
        int transform = manipulation == 0x2000 ? 2 : manipulation == 0x4000 ? 1 : manipulation == 0x6000 ? 3 : 0;
        Sprite2.setFullClip(g);
        g.drawRegion(sheet, index % cols * w, index / cols * h, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /** A 9x9 status glyph. */
    public static void drawGlyph(Graphics g, int glyph, int x, int y, int manipulation) {
        drawCell(g, glyphImage, 9, 9, glyph, x, y, manipulation, 0);
    }

    /** A 16x16 icon: sheet 0..6 are the item categories, 7 the skills. */
    public static void drawBuffIcon(Graphics g, int icon, int x, int y, int sheet) {
        drawCell(g, iconImage, 16, 16, (sheet & 7) * 32 + (icon & 31), x, y, 0, 0);
    }

    /** A sound effect, played once at the music volume. */
    public static void playSfx(int id) {
        if (musicVolume <= 0) {
            return;
        }
        try {
            play("/s/e" + id + ".mid", 1);
        } catch (Exception e) {
        }
    }

    protected void paint(Graphics g) {
        Sprite2.setFullClip(g);
        g.setColor(0);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        if (screenState != 4) {
            drawStart(g);
        } else {
            g.setColor(0x2E5A1E);
            g.fillRect(ScreenConfig.viewX, ScreenConfig.viewY, ScreenConfig.clipWidth, ScreenConfig.clipHeight);
            drawScene(g);
            drawHud(g);
            if (ShopScreen.redraw) {
                ShopScreen.paint(g);
            } else if (menuOpen) {
                GameState.drawCurrentTab(g);
            } else if (GameState.shopActive || GameState.smithActive) {
                GameState.render(g);
            } else {
                GameState.updateAndDraw(g);
            }
        }
        drawNotices(g);
    }

    /** The current logo on its colour, then the prompt to play. */
    private void drawStart(Graphics g) {
        Sprite2.setFullClip(g);
        if (currentLogo < logoCount) {
            g.setColor(logoColors[currentLogo]);
            g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            if (logoIndex != currentLogo) {
                logoIndex = currentLogo;
                logo = image(logoPaths[currentLogo]);
            }
            if (logo != null) {
                g.drawImage(logo, ScreenConfig.centerX, ScreenConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            g.setColor(0xFFFFFF);
            g.setFont(menuFont);
            g.drawString("Nh\u1ea5n 5 \u0111\u1ec3 ch\u01a1i", ScreenConfig.centerX, ScreenConfig.centerY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Every scene object in view, sorted so that lower ones are drawn over higher ones. */
    private void drawScene(Graphics g) {
        int count = scene.size();
        for (int i = 1; i < count; i++) {
            SceneObject o = (SceneObject) scene.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((SceneObject) scene.elementAt(j)).getPriority() > o.getPriority()) {
                j--;
            }
            if (j + 1 != i) {
                scene.removeElementAt(i);
                scene.insertElementAt(o, j + 1);
            }
        }
        for (int i = 0; i < count; i++) {
            SceneObject o = (SceneObject) scene.elementAt(i);
            o.update(camX, camY);
            if (o.isVisible()) {
                o.paint(g, camX, camY);
                // An emitter whose life is out and whose particles are gone is over.
                if (o instanceof Sprite2D && ((Sprite2D) o).sprite.isExpired() && ((Sprite2D) o).sprites.isEmpty()) {
                    ((Sprite2D) o).stop();
                }
            }
        }
        Sprite2.setFullClip(g);
        for (int i = 0; i < shots.size(); i++) {
            int[] p = (int[]) ((Object[]) shots.elementAt(i))[0];
            shotSprite.animation.paintAnimated(true, -1, g, p[0] - camX + ScreenConfig.viewX, p[1] - camY + ScreenConfig.viewY, false, false, shotSprite.animation.getStepFrame(p[2], 0), 0, true);
        }
        player.drawDamagePopups(g, camX, camY);
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                controllers[i].drawDamagePopups(g, camX, camY);
            }
        }
    }

    /** The status bar: level, HP and MP. */
    private void drawHud(Graphics g) {
        int y = ScreenConfig.viewY + ScreenConfig.clipHeight;
        Sprite2.setFullClip(g);
        g.setColor(0x202020);
        g.fillRect(0, y, ScreenConfig.screenWidth, HUD_HEIGHT);
        g.setColor(0xFFFFFF);
        g.setFont(GfxUtil.font);
        g.drawString("Lv " + player.power, 4, y + 2, Graphics.TOP | Graphics.LEFT);
        drawGauge(g, 50, y + 6, 80, 7, 80 * player.hp / player.getMaxHpLimit(), 0xFC3331);
        drawGauge(g, 50, y + 18, 80, 7, 80 * player.mp / player.getMaxMpTotal(), 0x19F80D);
        GameState.drawShortcutRow(g, 132, y + 36, shortcutGroup);
        GameState.drawTooltip(g);
    }

    /** Keys 1, 3, 7 and 9 use the shortcut bar's four links; key 0 turns to the other four. */
    private void useShortcuts() {
        if (wasKeyPressed(1)) {
            shortcutGroup = 1 - shortcutGroup;
        }
        int[] keys = {1 << 1, 1 << 3, 1 << 7, 1 << 9};
        for (int i = 0; i < 4; i++) {
            if (!wasKeyPressed(keys[i])) {
                continue;
            }
            int[] link = Player2.shortcutLinks[shortcutGroup * 4 + i];
            if (link[0] == 2 && ItemData.timerPaused && player.getItem(link[1]) != null) {
                player.useItem(link[1]);
            } else if (link[0] == 1) {
                useSkill(link[1]);
            }
        }
    }

    /**
     * An active skill from the bar: when learned, ready and paid for in MP it starts its
     * cooldown and strikes each monster in reach with the skill's effect on the hero's damage;
     * skill 14 strikes nothing and raises the stamina shield instead.
     */
    private void useSkill(int k) {
        SkillTable skill = player.skills[k];
        int cost = SkillTable.skillCosts[k];
        if (player.skillLevels[k] < 1 || !skill.ready || player.mp < cost) {
            return;
        }
        player.mp -= cost;
        skill.ready = false;
        if (k == 13) {
            player.stamina = SkillTable.levelCost(14, player.skillLevels[k]);
            return;
        }
        player.sprite.setState(4 + player.facing, true);
        for (int i = 0; i < controllers.length; i++) {
            UnitController c = controllers[i];
            if (c == null || c.dead || c.unit.hidden || distance(c.unit.posX - player.sprite.posX, c.unit.posY - player.sprite.posY) > 48) {
                continue;
            }
            int damage = Math.max(1, player.getAttackPower() * randomRange(80, 100) / 100 - c.getDefensePower());
            int hp = c.hp;
            c.damageOut[c.slotIndex] = damage;
            c.triggerSkill(this, player, k + 1, damage, player.skillLevels[k]);
            if (c.hp == hp) {
                c.applyDamage(c.damageOut[c.slotIndex]);
            }
            c.addDamagePopup(c.unit.posX + ScreenConfig.viewX, c.unit.posY + ScreenConfig.viewY - c.getHeight2());
            c.target = player;
        }
    }

    /** A bar of w x h filled fillW pixels in rgb, on a dark frame. */
    public static void drawGauge(Graphics g, int x, int y, int w, int h, int fillW, int rgb) {
        g.setColor(0);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
        g.setColor(rgb);
        g.fillRect(x, y, fillW < 0 ? 0 : fillW > w ? w : fillW, h);
    }

    /** The key bit: 0..9 digits, 12..16 left/right/up/down/fire, 17/18 the soft keys. */
    private int keyBits(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == -6) {
            return 1 << 17;
        }
        if (keyCode == -7) {
            return 1 << 18;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case LEFT: return 1 << 12;
            case RIGHT: return 1 << 13;
            case UP: return 1 << 14;
            case DOWN: return 1 << 15;
            case FIRE: return 1 << 16;
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        int bits = keyBits(keyCode);
        synchronized (GameCanvas.class) {
            keysDown |= bits;
            pendingEdges |= bits;
        }
    }

    protected void keyReleased(int keyCode) {
        keysDown &= ~keyBits(keyCode);
    }

    /** A key of the mask went down since the last frame. */
    public static boolean wasKeyPressed(int mask) {
        return (keyEdges & mask) != 0;
    }

    /** A key of the mask is held. */
    public static boolean isKeyDown(int mask) {
        return (keysDown & mask) != 0;
    }

    /** Drops this frame's key edges. */
    public static void clearKeys() {
        keyEdges = 0;
    }

    /** A random integer from lo to hi, both included. */
    public static int randomRange(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
    }

    public static InputStream openResource(String path) throws IOException {
        InputStream in = GameCanvas.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        return in;
    }

    public static byte readByte(DataInputStream in) throws IOException {
        return in.readByte();
    }

    public static short readShort(DataInputStream in) throws IOException {
        return in.readShort();
    }

    public static short readWord(DataInputStream in) throws IOException {
        return in.readShort();
    }

    public static int readInt(DataInputStream in) throws IOException {
        return in.readInt();
    }

    public static long readLong(DataInputStream in) throws IOException {
        return in.readLong();
    }

    /** One unsigned byte. */
    public static int readUnsignedByte(DataInputStream in) throws IOException {
        return in.readUnsignedByte();
    }

    public static int readFlags(DataInputStream in) throws IOException {
        return in.readInt();
    }

    public static short readVarShort(DataInputStream in) throws IOException {
        return in.readShort();
    }

    /** Positions the /sc.hy stream on level record slot: a count, then an offset per record. */
    public static void seekLevel(DataInputStream in, int slot) throws IOException {
        int records = in.readShort();
        int[] offsets = new int[records + 1];
        for (int i = 0; i <= records; i++) {
            offsets[i] = in.readInt();
        }
        in.skip(offsets[slot]);
    }

    /** Opens /ad.hy as the stream sprite images are read from. */
    public static void openImageStream(String path) throws IOException {
        imageStream = new DataInputStream(openResource(path));
    }

    /** The next /ad.hy entry: a size, then that many bytes of PNG. */
    public static Image loadImage() throws IOException {
        byte[] data = new byte[imageStream.readInt()];
        imageStream.readFully(data);
        return Image.createImage(data, 0, data.length);
    }

    /** Skips the /ad.hy entry of a sprite that is not loaded. */
    public static void skipSprite() throws IOException {
        imageStream.skip(imageStream.readInt());
    }

    /** Sprite images are in: the aux stream is done. */
    public static void closeImageStream() {
        try {
            imageStream.close();
        } catch (IOException e) {
        }
        imageStream = null;
    }

    /** A 16-bit ARGB4444 palette entry as ARGB; 0 stays 0 (transparent). */
    public static int paletteColor(short entry) {
        int a = (entry >> 12) & 15, r = (entry >> 8) & 15, gr = (entry >> 4) & 15, b = entry & 15;
        return (a * 17) << 24 | (r * 17) << 16 | (gr * 17) << 8 | b * 17;
    }
}
