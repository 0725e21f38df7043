import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ShopScreen {
    public static int sendResult;
    private static int screenState;
    private static int previousState;
    public static final String[] shopItems = new String[]{"2\u4e07\u94f6\u4e24", "Revival Dan x5", "Riboud Set", "\u0110\u00f4i kinh nghi\u1ec7m", "B\u1ed1n l\u1ea7n ti\u1ec1n", "Di chuy\u1ec3n l\u00ean ba", "Chuy\u00ean s\u00e2u Super Dan Dali g\u00f3i", "\u0110i\u1ec3m k\u1ef9 n\u0103ng thi\u1ebft l\u1eadp l\u1ea1i t\u00e0i s\u1ea3n"};
    public static int selectedItem = -1;
    public static final String[] buttonLabels = new String[]{"Th\u00f4ng tin chi ti\u1ebft", "G\u1eedi", "Quay tr\u1edf l\u1ea1i", "Hu\u1ef7", "Be", "Kh\u00f4ng", "Th\u01b0\u0309 la\u0323i", "X\u00e1c \u0111\u1ecbnh", "Nhu c\u1ea7u"};
    public static final byte[] maxCounts = new byte[]{2, 2, 4, 2, 2, 2, 2, 2, 2, 2};
    public static byte[] limits = new byte[maxCounts.length];
    public static byte[] usedCounts = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static String smsBody;
    public static int tickCount = 0;
    private static String infoText;
    public static boolean redraw = false;
    public static boolean needsUpdate = true;
    private static SmsSender smsSender = SmsSender.getInstance();
    public static String smsAddress;
    public static boolean enabled = false;
    public static int messageIndex = 5;
    public static String supportPhone;
    public static String feeDescription;
    public static String providerName;
    public static String commandCode = "";
    private static boolean hasLogo = false;
    private static int themeColor = 16777215;
    private static boolean multiMessage = false;
    public static int messagesPerUnit;
    public static String extraCode;
    public static String channelId = "";

    static {
        String[] notices = new String[]{"\u00abSH th\u00f4ng tin chi ph\u00ed ch\u1ec9 c\u00f3 2 nh\u00e2n d\u00e2n t\u1ec7 \n` SH c\u1ea7n g\u1eedi m\u1ed9t tin nh\u1eafn \n `sH2 nh\u00e2n d\u00e2n t\u1ec7 / b\u00e0i (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c)", "`SH D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i: \n\u00ab sH113", "\u00abSH th\u00f4ng tin chi ph\u00ed ch\u1ec9 c\u00f3 4 nh\u00e2n d\u00e2n t\u1ec7 \n` SH c\u1ea7n ph\u1ea3i g\u1eedi hai th\u00f4ng \u0111i\u1ec7p \n `sH2 nh\u00e2n d\u00e2n t\u1ec7 / b\u00e0i (kh\u00f4ng bao g\u1ed3m th\u00f4ng tin li\u00ean l\u1ea1c)", "\n`sH\u662f\u5426\u53d1\u9001\uff1f"};
    }

    public static void openShop() {
        needsUpdate = true;
        redraw = true;
        selectedItem = 0;
        setState(1);
    }

    public static void openRevive() {
        needsUpdate = true;
        redraw = true;
        selectedItem = 8;
        setState(3);
    }

    public static void openActivation() {
        needsUpdate = true;
        redraw = true;
        selectedItem = 9;
        setState(3);
    }

    public static void hide() {
        redraw = false;
    }

    private static void resumeAfterRevive() {
        needsUpdate = false;
        redraw = false;
        GameCanvas.reviveHero();
        GameCanvas.screenState = 4;
        GameCanvas.busy = true;
    }

    private static void confirmPurchase() {
        needsUpdate = false;
        redraw = false;
        GameCanvas.needsRepaint = true;
    }

    private static void confirmSend() {
        redraw = false;
        GameCanvas.showPanel(GameCanvas.panelX, GameCanvas.panelY, GameCanvas.panelWidth, false);
        GameCanvas.player.setFacing(1);
        GameCanvas.moveHero(2, 160, 254, 1, false, false);
        GameCanvas.needsRepaint = true;
    }

    private static void closeActivation() {
        GameCanvas.pendingFlag = false;
        GameCanvas.pendingOption = 0;
        redraw = false;
    }

    private static void finishActivate() {
        if (selectedItem == 9) {
            if (usedCounts[selectedItem] >= limits[selectedItem]) {
                GameCanvas.pendingOption = 0;
            }
            reportSms();
        }
    }

    public static void paint(Graphics graphics) {
        Sprite2.setFullClip(graphics);
        GfxUtil.fillRectColor(graphics, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, -16777216);
        GameState.updateAndDraw(graphics);
        drawSoftKeys(graphics);
    }

    public static void update() {
        if (screenState == 1) {
            if (needsUpdate) {
                needsUpdate = false;
                GameState.showMenu("\u300f\u300e Props c\u1eeda h\u00e0ng", shopItems, selectedItem, 5);
            }
        } else if (screenState != 2 && screenState != 5) {
            if (screenState == 3) {
                if (needsUpdate) {
                    needsUpdate = false;
                    String text;
                    GameState.showPanel(text = getItemInfo(), ScreenConfig.screenWidth - 20, ScreenConfig.screenHeight - 2 * GameCanvas.lineGap, 16777215, true);
                }
            } else if ((screenState == 4 || screenState == 8) && needsUpdate) {
                needsUpdate = false;
                String text;
                GameState.showPanel(text = getResultInfo(), ScreenConfig.screenWidth - 20, ScreenConfig.screenHeight - 2 * GameCanvas.lineGap, 16777215, true);
            }
        } else if (needsUpdate) {
            needsUpdate = false;
            String text;
            GameState.showPanel(text = getItemInfo(), ScreenConfig.screenWidth - 20, ScreenConfig.screenHeight - 2 * GameCanvas.lineGap, 16777215, true);
        }
        if (sendResult == -1) {
            // wait a couple of frames so the "sending" text is shown first
            if (tickCount > 1) {
                sendMessage(smsBody);
            }
            ++tickCount;
        }
        handleInput();
    }

    public static void selectItem(int n) {
        needsUpdate = true;
        selectedItem = n;
        setState(2);
        checkUnlock();
    }

    private static void drawSoftKeys(Graphics graphics) {
        switch (screenState) {
            case 1: {
                ShopScreen.drawText(graphics, buttonLabels[0], 36);
                break;
            }
            case 2: 
            case 3: {
                ShopScreen.drawText(graphics, buttonLabels[8], 36);
                break;
            }
            case 4: {
                if (sendResult == -3) {
                    ShopScreen.drawText(graphics, buttonLabels[6], 36);
                    ShopScreen.drawText(graphics, buttonLabels[3], 40);
                    return;
                }
                if (sendResult == -2) {
                    break;
                }
                return;
            }
            case 8: {
                break;
            }
            default: {
                return;
            }
        }
        ShopScreen.drawText(graphics, buttonLabels[2], 40);
    }

    private static void setState(int n) {
        if (screenState != 4) {
            previousState = screenState;
        }
        screenState = n;
        GameCanvas.needsRepaint = true;
    }

    private static void drawText(Graphics graphics, String string, int n) {
        GfxUtil.drawAlignedString(graphics, string, -1, -16777216, 2, 2, ScreenConfig.screenWidth - 4, ScreenConfig.screenHeight - 4, 0, n);
    }

    private static void onResultConfirmed() {
        if (selectedItem == 9) {
            closeActivation();
        } else if (selectedItem == 8) {
            resumeAfterRevive();
        } else {
            needsUpdate = true;
            setState(1);
        }
    }

    private static void handleInput() {
        switch (screenState) {
            case 1: {
                break;
            }
            case 2: {
                if (GameCanvas.wasKeyPressed(131072)) {
                    beginSending();
                    return;
                }
                if (!GameCanvas.wasKeyPressed(262144)) break;
                needsUpdate = true;
                setState(1);
                return;
            }
            case 3: {
                if (GameCanvas.wasKeyPressed(131072)) {
                    beginSending();
                    return;
                }
                if (!GameCanvas.wasKeyPressed(262144)) break;
                if (selectedItem == 9) {
                    confirmSend();
                    return;
                }
                if (selectedItem != 8) break;
                confirmPurchase();
                return;
            }
            case 4: {
                if (sendResult == -3) {
                    if (GameCanvas.wasKeyPressed(131072)) {
                        beginSending();
                        return;
                    }
                    if (!GameCanvas.wasKeyPressed(262144)) {
                        return;
                    }
                    if (selectedItem == 9) {
                        confirmSend();
                        return;
                    }
                    if (selectedItem == 8) {
                        confirmPurchase();
                        return;
                    }
                    needsUpdate = true;
                    setState(1);
                    return;
                }
                if (sendResult != -1) {
                    useItem();
                    return;
                }
                return;
            }
            case 5: {
                if (!GameCanvas.wasKeyPressed(65568 | 131072)) break;
                needsUpdate = true;
                selectedItem = 0;
                setState(1);
                return;
            }
            case 8: {
                if (!GameCanvas.wasKeyPressed(65568 | 131072)) break;
                onResultConfirmed();
                return;
            }
        }
    }

    private static String getNote() {
        return "";
    }

    private static String buildPriceText(int n) {
        int n2 = 0;
        int n3 = 0;
        if (multiMessage) {
            n2 = limits[n] - 1;
            n3 = usedCounts[n];
        } else {
            n2 = limits[n];
            n3 = usedCounts[n] + 1;
        }
        int n4 = n2 * messagesPerUnit;
        infoText = "\n";
        if (limits[n] > 1) {
            if (usedCounts[n] == 0) {
                infoText = String.valueOf(infoText) + "Gi\u00e1" + n4 + "Nh\u00e2n d\u00e2n t\u1ec7, c\u1ea7n ph\u1ea3i g\u1eedi" + n2 + "\u0110i\u1ec1u kho\u1ea3n kh\u1ea5u tr\u1eeb c\u00e1c tin nh\u1eafn. Xin vui l\u00f2ng y\u00eau c\u1ea7u \u0111\u1ea7u ti\u00ean" + n3 + "\u0110i\u1ec1u.";
            } else {
                infoText = String.valueOf(infoText) + "B\u1ea1n \u0111\u00e3 g\u1eedi th\u00e0nh c\u00f4ng" + (n3 - 1) + "\u0110i\u1ec1u c\u1ea7n g\u1eedi" + (n2 - n3 + 1) + "\u0110i\u1ec1u.";
            }
            infoText = String.valueOf(infoText) + "\n";
        }
        infoText = String.valueOf(infoText) + "B\u1ea1n s\u1ebd ch\u1ecdn \u0111\u1ec3 s\u1eed d\u1ee5ng" + feeDescription + "Cung c\u1ea5p" + providerName + "Kinh doanh, th\u00f4ng tin chi ph\u00ed" + messagesPerUnit + "Nh\u00e2n d\u00e2n t\u1ec7 / b\u00e0i (kh\u00f4ng bao g\u1ed3m chi ph\u00ed truy\u1ec1n th\u00f4ng)," + "Ti\u1ebfp t\u1ee5c cho nhu c\u1ea7u b\u1eaft \u0111\u1ea7u \u0111\u1ec3 th\u01b0\u1edfng th\u1ee9c c\u00e1c d\u1ecbch v\u1ee5, tr\u1edf v\u1ec1 kh\u00f4ng kh\u1ea5u tr\u1eeb. D\u1ecbch v\u1ee5 kh\u00e1ch h\u00e0ng \u0110i\u1ec7n tho\u1ea1i:" + supportPhone;
        return infoText;
    }

    private static String getItemInfo() {
        infoText = "";
        String string = "`c9de32e";
        switch (selectedItem) {
            case 0: {
                infoText = String.valueOf(string) + "\u00abSH t\u1eeb kh\u00f4ng co\u0341 ti\u00ea\u0340n cho \n gi\u00e0u c\u00f3 (\u0111\u01b0\u1ee3c 20.000 b\u1ea1c)" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 1: {
                infoText = String.valueOf(string) + "\u00abSH t\u0103ng t\u1ea1i ch\u1ed7 h\u01a1n 5 l\u1ea7n c\u01a1 h\u1ed9i cho m\u00e1u" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 2: {
                infoText = String.valueOf(string) + "SH `Set Top 5, kh\u00f4ng c\u00f3 h\u1ea1n ch\u1ebf c\u1ea5p, C\u1ea7n t\u1ed1t nh\u1ea5t" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 3: {
                infoText = String.valueOf(string) + "\u00abSH nhi\u1ec1u h\u01a1n v\u1edbi \u00edt h\u01a1n, nhanh ch\u00f3ng leo thang c\u1ee7a tr\u00f2 ch\u01a1i kinh nghi\u1ec7m trong vi\u1ec7c m\u1edf g\u1ea5p \u0111\u00f4i" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 4: {
                infoText = String.valueOf(string) + "\u00abSH h\u01b0\u1edfng l\u1ee3i, t\u00f4i s\u1ebd s\u1eed d\u1ee5ng c\u00e1c tr\u00f2 ch\u01a1i m\u1edf v\u1edbi ti\u1ec1n b\u1ed1n l\u1ea7n" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 5: {
                infoText = String.valueOf(string) + "\u00abSH c\u1ea5p \u0111i l\u00ean ba, kh\u00f4ng c\u00f2n phi\u1ec1n h\u00e0 n\u00e2ng c\u1ea5p nh\u00e0m ch\u00e1n!" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 6: {
                infoText = String.valueOf(string) + "\u00abSH Stone x3 m\u1ed9t Super t\u0103ng c\u01b0\u1eddng v\u00e0 n\u00e2ng cao t\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng 100%, t\u1ea1o ra kh\u00f4ng ai b\u0103\u0340ng \n ma thu\u1eadt \u0111i k\u00e8m v\u1edbi 3.000 b\u1ea1c" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 7: {
                infoText = String.valueOf(string) + "\u00abSH c\u1ea5u h\u00ecnh l\u1ea1i \u0111i\u1ec3m k\u1ef9 n\u0103ng thu\u1ed9c t\u00ednh, kinh nghi\u1ec7m c\u00e1c lo\u1ea1i tr\u00f2 ch\u01a1i kh\u00e1c bi\u1ec7t th\u00fa v\u1ecb!" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 8: {
                infoText = String.valueOf(string) + "\u00abCh\u1ed7 SH ngay l\u1eadp t\u1ee9c h\u1ed3i sinh, cho u\u1ed1ng thu\u1ed1c 3 ph\u1ee5c sinh" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 9: {
                infoText = String.valueOf(string) + "\u00abSH k\u00edch ho\u1ea1t ch\u00ednh h\u00e3ng!" + ShopScreen.getNote() + "`d";
                infoText = String.valueOf(infoText) + ShopScreen.buildPriceText(selectedItem);
                break;
            }
            case 10: {
                infoText = "`cff0000" + "SH `d` ba l\u00f4 kh\u00f4ng gian";
                infoText = String.valueOf(infoText) + "\n";
                infoText = String.valueOf(infoText) + "\n" + "`sH\u8bf7\u7a7a\u51fa5\u4e2a\u4ee5\u4e0a\u8db3\u591f\u7684\u7a7a\u95f4!" + "`d";
                infoText = String.valueOf(infoText) + "\n";
                break;
            }
            case 11: {
                infoText = "`cff0000" + "SH `d` ba l\u00f4 kh\u00f4ng gian";
                infoText = String.valueOf(infoText) + "\n";
                infoText = String.valueOf(infoText) + "\n" + "`sH\u8bf7\u7a7a\u51fa3\u4e2a\u4ee5\u4e0a\u8db3\u591f\u7684\u7a7a\u95f4!" + "`d";
                infoText = String.valueOf(infoText) + "\n";
                break;
            }
            case 12: {
                infoText = "`cff0000" + "SH `d` b\u1eadt";
                infoText = String.valueOf(infoText) + "\n";
                break;
            }
            case 13: {
                infoText = "`cff0000" + "\u00abSH B\u1ea1n \u0111\u00e3 \u0111\u1ea1t \u0111\u1ebfn m\u1ee9c t\u1ed1i \u0111a c\u1ee7a d`";
                infoText = String.valueOf(infoText) + "\n";
            }
        }
        return infoText;
    }

    private static String getResultInfo() {
        infoText = "";
        String string = "`c9de32e";
        switch (sendResult) {
            case -3: {
                infoText = String.valueOf(string) + "`D` SH ho\u1ea1t \u0111\u1ed9ng kh\u00f4ng th\u00e0nh c\u00f4ng";
                infoText = String.valueOf(infoText) + "\n";
                break;
            }
            case -2: {
                infoText = String.valueOf(string) + "`D` SH ho\u1ea1t \u0111\u1ed9ng th\u00e0nh c\u00f4ng";
                infoText = String.valueOf(infoText) + "\n";
                infoText = String.valueOf(infoText) + "\n" + "`cff0000" + "`sH\u8bf7\u6ce8\u610f\u5b58\u6863!" + "`d";
                infoText = String.valueOf(infoText) + "\n";
                break;
            }
            case -1: {
                infoText = String.valueOf(string) + "G\u1eedi `SH ... d`";
                infoText = String.valueOf(infoText) + "\n";
                infoText = String.valueOf(infoText) + "\n" + "`sH\u8bf7\u7a0d\u5019!" + "`d";
                infoText = String.valueOf(infoText) + "\n";
            }
        }
        return infoText;
    }

    private static void checkUnlock() {
        int n;
        switch (selectedItem) {
            case 2: {
                if ((n = GameCanvas.player.compactItems()) >= 5) break;
                selectedItem = 10;
                setState(5);
                return;
            }
            case 3: {
                if (GameCanvas.limitA <= 1) break;
                selectedItem = 12;
                setState(5);
                return;
            }
            case 4: {
                if (GameCanvas.limitB <= 1) break;
                selectedItem = 12;
                setState(5);
                return;
            }
            case 5: {
                if (GameCanvas.player.power < 99) break;
                selectedItem = 13;
                setState(5);
                return;
            }
            case 6: {
                if ((n = GameCanvas.player.compactItems()) >= 3) break;
                selectedItem = 11;
                setState(5);
                return;
            }
        }
    }

    private static void useItem() {
        if (usedCounts[selectedItem] < limits[selectedItem]) {
            needsUpdate = true;
            ShopScreen.setState(previousState);
        } else {
            usedCounts[selectedItem] = 0;
            needsUpdate = true;
            ShopScreen.setState(8);
            switch (selectedItem) {
                case 0: {
                    grantCoins();
                    break;
                }
                case 1: {
                    grantRevives();
                    break;
                }
                case 2: {
                    grantItemPack();
                    break;
                }
                case 3: {
                    setDoubleExp();
                    break;
                }
                case 4: {
                    setQuadrupleMoney();
                    break;
                }
                case 5: {
                    grantLevelUp();
                    break;
                }
                case 6: {
                    grantSuperPack();
                    break;
                }
                case 7: {
                    resetPoints();
                    break;
                }
                case 8: {
                    GameCanvas.bonusPoints += 3;
                    break;
                }
                case 9: {
                    GameCanvas.pendingFlag = false;
                    GameCanvas.pendingOption = 0;
                    break;
                }
            }
        }
        ShopScreen.reportSms();
    }

    private static void grantSuperPack() {
        int n;
        if ((n = GameCanvas.player.compactItems()) < 3) {
            return;
        }
        GameCanvas.player.grantItem(6, 20, 1);
        GameCanvas.player.grantItem(6, 20, 1);
        GameCanvas.player.grantItem(6, 20, 1);
        GameCanvas.player.addMoney(3000);
    }

    private static void grantRevives() {
        GameCanvas.bonusPoints += 5;
    }

    private static void grantCoins() {
        GameCanvas.player.addMoney(20000);
    }

    private static void grantItemPack() {
        int n;
        if ((n = GameCanvas.player.compactItems()) < 5) {
            return;
        }
        GameCanvas.player.grantItem(1, 15, 1);
        GameCanvas.player.grantItem(2, 15, 1);
        GameCanvas.player.grantItem(4, 12, 1);
        GameCanvas.player.grantItem(3, 12, 1);
        GameCanvas.player.grantItem(5, 12, 1);
    }

    private static void setDoubleExp() {
        GameCanvas.limitA = 2;
    }

    private static void setQuadrupleMoney() {
        GameCanvas.limitB = 4;
    }

    private static void grantLevelUp() {
        int oldLevel = GameCanvas.player.power;
        GameCanvas.player.power += 3;
        if (GameCanvas.player.power >= 99) {
            GameCanvas.player.power = 99;
        }
        int gained = GameCanvas.player.power - oldLevel;
        GameCanvas.player.statPoints += gained * 1;
        GameCanvas.player.skillPoints += gained * 1;
        GameCanvas.player.refillHpMp();
        GameCanvas.player.endTimedEffects();
        GameCanvas.player.experience = GameCanvas.player.computeExperience(GameCanvas.player.power);
    }

    private static void resetPoints() {
        GameCanvas.player.refundPoints();
    }

    private static void reportSms() {
        GameCanvas.saveRecordStore("SMS_HYTX");
    }

    private static void beginSending() {
        ShopScreen.configureBilling();
        ShopScreen.setState(4);
        sendResult = -1;
        needsUpdate = true;
        tickCount = 0;
        GameCanvas.needsRepaint = true;
    }

    private static void advanceCount() {
        int n = selectedItem;
        usedCounts[n] = (byte)(usedCounts[n] + 1);
        if (usedCounts[selectedItem] >= limits[selectedItem]) {
            usedCounts[selectedItem] = limits[selectedItem];
        }
    }

    private static void sendMessage(String payload) {
        needsUpdate = true;
        smsSender.setEnabled(false);
        if (ShopScreen.sendRaw(payload) == 1) {
            if (!smsSender.ready) {
                sendResult = -3;
                return;
            } else {
                smsSender.setEnabled(true);
                if (!smsSender.ready) {
                    ShopScreen.advanceCount();
                    sendResult = -2;
                    ShopScreen.finishActivate();
                    return;
                } else {
                    sendResult = -3;
                    return;
                }
            }
        } else {
            sendResult = -3;
            return;
        }
    }

    private static synchronized int sendRaw(String payload) {
        String url = "sms://" + smsAddress;
        MessageConnection conn = null;
        try {
            TextMessage msg;
            conn = (MessageConnection)Connector.open(url);
            msg = (TextMessage)conn.newMessage("text");
            msg.setAddress(url);
            msg.setPayloadText(payload);
            smsSender.send(conn, msg);
            conn.close();
            conn = null;
            // a failing follow-up call marks the message as sent
            try {
                smsSender.send(null, null);
            }
            catch (Exception ex) {
                smsSender.lastResult = 1;
            }
        }
        catch (Exception ex) {
            smsSender.lastResult = 0;
        }
        finally {
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            }
            catch (Exception ex) {
            }
        }
        return smsSender.lastResult;
    }

    public static void configureBilling() {
        if (!GameCanvas.smsEnabled) {
            return;
        }
        switch (selectedItem) {
            case 0: {
                commandCode = "05";
                break;
            }
            case 1: {
                commandCode = "06";
                break;
            }
            case 2: {
                commandCode = "07";
                break;
            }
            case 3: {
                commandCode = "08";
                break;
            }
            case 4: {
                commandCode = "09";
                break;
            }
            case 5: {
                commandCode = "10";
                break;
            }
            case 6: {
                commandCode = "11";
                break;
            }
            case 7: {
                commandCode = "12";
                break;
            }
            case 8: {
                commandCode = "13";
                break;
            }
            case 9: {
                commandCode = "02";
                break;
            }
        }
        // the billing channel depends on the SIM's IMSI
        if ("".equals(GameCanvas.imsi) || GameCanvas.imsi == null) {
            messagesPerUnit = 2;
            ShopScreen.computeLimits();
            smsAddress = "10667766";
            smsBody = "X13 " + channelId + " 01 12";
            feeDescription = "Ph\u00ed c\u1ee7a c\u00e1c c\u00f4ng ty vi\u1ec5n th\u00f4ng \u1edf Tr\u01b0\u1eddng Sa";
            providerName = "SMS Paradise";
            supportPhone = "010-62045699";
            return;
        }
        if (GameCanvas.imsi.indexOf("1380055") >= 0 || GameCanvas.imsi.indexOf("1380077") >= 0 || GameCanvas.imsi.indexOf("1380027") >= 0 || GameCanvas.imsi.indexOf("1380071") >= 0 || GameCanvas.imsi.indexOf("1380072") >= 0 || GameCanvas.imsi.indexOf("1380079") >= 0 || GameCanvas.imsi.indexOf("1380097") >= 0 || GameCanvas.imsi.indexOf("1380053") >= 0 || GameCanvas.imsi.indexOf("1380054") >= 0 || GameCanvas.imsi.indexOf("1380063") >= 0 || GameCanvas.imsi.indexOf("1380029") >= 0 || GameCanvas.imsi.indexOf("1380091") >= 0 || GameCanvas.imsi.indexOf("1380028") >= 0 || GameCanvas.imsi.indexOf("1380081") >= 0 || GameCanvas.imsi.indexOf("1380082") >= 0 || GameCanvas.imsi.indexOf("1380083") >= 0 || GameCanvas.imsi.indexOf("1380022") >= 0 || GameCanvas.imsi.indexOf("1380047") >= 0 || GameCanvas.imsi.indexOf("1380087") >= 0 || GameCanvas.imsi.indexOf("1380088") >= 0 || GameCanvas.imsi.indexOf("1380023") >= 0 || GameCanvas.imsi.indexOf("900") >= 0) {
            messagesPerUnit = 1;
            ShopScreen.computeLimits();
            smsAddress = "10661098";
            smsBody = "X866 " + channelId + " 01 12 " + commandCode + " " + messageIndex;
            feeDescription = "C\u00f4ng ty v\u0129 \u0111\u1ed9 B\u1eafc Kinh";
            providerName = "T\u01b0\u01a1ng t\u00e1c tin nh\u1eafn SMS";
            supportPhone = "4007361098";
            return;
        }
        if (GameCanvas.imsi.indexOf("1380059") >= 0 || GameCanvas.imsi.indexOf("1380010") >= 0) {
            messagesPerUnit = 1;
            ShopScreen.computeLimits();
            smsAddress = "10660122035";
            smsBody = "900" + channelId + " 12";
            feeDescription = "B\u1eafc Kinh Day Pass C\u00f4ng ty D\u1ecbch v\u1ee5 Th\u00f4ng tin, C\u00f4ng ty TNHH";
            providerName = "Game Billboard";
            supportPhone = "4008185558";
            return;
        }
        messagesPerUnit = 2;
        ShopScreen.computeLimits();
        smsAddress = "10667766";
        smsBody = "X13 " + channelId + " 01 12";
        feeDescription = "Ph\u00ed c\u1ee7a c\u00e1c c\u00f4ng ty vi\u1ec5n th\u00f4ng \u1edf Tr\u01b0\u1eddng Sa";
        providerName = "SMS Paradise";
        supportPhone = "010-62045699";
    }

    private static void computeLimits() {
        for (int i = 0; i < maxCounts.length; ++i) {
            if (multiMessage) {
                limits[i] = (byte)(maxCounts[i] / messagesPerUnit + 1);
                continue;
            }
            limits[i] = (byte)(maxCounts[i] / messagesPerUnit);
        }
    }

    public static void loadConfig() {
        GameCanvas.smsEnabled = true;
        try {
            DataInputStream dataInputStream = new DataInputStream(Midlet.instance.getClass().getResourceAsStream("chy.hy"));
            hasLogo = dataInputStream.readBoolean();
            themeColor = dataInputStream.readInt();
            GameCanvas.nameA = dataInputStream.readUTF();
            GameCanvas.nameB = dataInputStream.readUTF();
            messagesPerUnit = dataInputStream.readByte();
            smsAddress = dataInputStream.readUTF();
            smsBody = dataInputStream.readUTF();
            dataInputStream.readUTF();
            extraCode = dataInputStream.readUTF();
            dataInputStream.readUTF();
            if (!"null".equals(extraCode)) {
                multiMessage = true;
            }
            channelId = dataInputStream.readUTF();
            dataInputStream.close();
            System.gc();
        }
        catch (Exception e) {
            GameCanvas.resetSms();
        }
        ShopScreen.computeLimits();
        if (channelId.equals("97")) {
            GameCanvas.mode = 2;
            GameCanvas.flagB = true;
            GameCanvas.flagC = true;
        } else if (!GameCanvas.nameA.equals("null") && !GameCanvas.nameB.equals("null")) {
            GameCanvas.mode = 2;
            GameCanvas.flagC = true;
        } else if (!GameCanvas.nameA.equals("null")) {
            GameCanvas.mode = 1;
            GameCanvas.flagC = true;
        } else if (!GameCanvas.nameB.equals("null")) {
            GameCanvas.mode = 1;
            GameCanvas.nameA = GameCanvas.nameB;
        }
        if (hasLogo) {
            GameCanvas.logoCount = 2;
            GameCanvas.currentLogo = 0;
            GameCanvas.logoSeconds[0] = 2;
            GameCanvas.logoSeconds[1] = 2;
            GameCanvas.logoColors[0] = themeColor;
            GameCanvas.logoColors[1] = 16777215;
            GameCanvas.logoPaths = new String[GameCanvas.logoCount];
            GameCanvas.logoPaths[0] = "/l/l1.png";
            GameCanvas.logoPaths[1] = "/logo/hytx.png";
        } else {
            GameCanvas.logoCount = 1;
            GameCanvas.currentLogo = 0;
            GameCanvas.logoSeconds[0] = 2;
            GameCanvas.logoColors[0] = 16777215;
            GameCanvas.logoPaths = new String[GameCanvas.logoCount];
            GameCanvas.logoPaths[0] = "/logo/hytx.png";
        }
    }
}
