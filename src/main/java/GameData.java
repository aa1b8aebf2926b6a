/*
 * Loads and holds the game's shared static data: Fixed-based tuning constants, 36-entry byte
 * tables, sprite sheets and images read from resources, string tables from length-prefixed binary
 * files, track layouts, and a run-length-encoded byte buffer with its int table. Every field is
 * static, so each loader overwrites the previous contents in place and other code reads the fields
 * directly once the matching loader has run. loadStrings calls readStringMatrix, readStringArray
 * and readString in a fixed sequence that must match the file layout, while loadTrack and
 * loadRleData each parse one resource in a single pass. Read errors are mostly printed rather than
 * thrown, leaving fields partly updated.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Every member is static, so callers use the class without instances and all of them see one
 * shared copy of the loaded data.
 */
public final class GameData {


    /**
     * Filled by loadRleData: splashPalette receives the int table read first from the resource,
     * and decodedBytes receives the expanded run-length data. Both stay null until that method
     * runs, and each call replaces them.
     */
    public static int[] splashPalette;  public static byte[] decodedBytes;
    /**
     * Tuning constants built through Fixed from an integer part and a fractional part and computed
     * once at class initialization. leanMiddle and altGrip use identical arguments, as do leanMax
     * and mainGrip, so each pair holds the same value.
     */
    public static final int leanMiddle = Fixed.fromDecimal( 0, 5000 );
    public static final int throttleResponse = Fixed.fromDecimal( 0, 2500 );
    public static final int reverseSpinStep = Fixed.fromDecimal( 0, 100 );
    public static final int brakeSpinThreshold = Fixed.fromDecimal( 0, 500 );
    public static final int leanRate = Fixed.fromDecimal( 0, 450 );
    public static final int reverseSpinLimit = Fixed.fromDecimal( 0, 300 );
    public static final int leanMax = Fixed.fromInt( 1 );
    public static final int mainGrip = Fixed.fromInt( 1 );
    public static final int altGrip = Fixed.fromDecimal( 0, 5000 );
    public static final int stopSpeed = Fixed.fromDecimal( 0, 100 );

    /**
     * Sprite sheets created by loadSprites, except arrowSpriteSet, which loadMenuSprites creates.
     * Each is null until its loader has run, and calling the loader again replaces the object.
     */
    public static  Sprite mSpriteSet;
    public static  Sprite rsSpriteSet;
    public static  Sprite tSpriteSet;
    public static  Sprite cSpriteSet;
    public static  Sprite uSpriteSet;
    public static  Sprite bcmSpriteSet;
    public static  Sprite psSpriteSet;
    public static  Sprite pjSpriteSet;
    public static  Sprite talpaSpriteSet;
    public static  Sprite obsSpriteSet;
    public static  Sprite arrowSpriteSet;
    /**
     * Five-character buffer allocated once at class initialization and shared by any code that
     * fills it.
     */
    public static char[] timeChars = new char[5];

    /**
     * Holds only '0' to '3', so an index outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public static final char[]
     digitChars = { '0', '1', '2', '3' };
    /**
     * Each table below has exactly 36 entries in three rows of twelve. A leading zero makes a Java
     * integer literal octal, so 00 to 07 equal their decimal values; 8 and 9 appear without the
     * zero because 08 and 09 would not compile. curveG and curveH each hold -1 at index 14, and
     * these are the only negative entries.
     */
    public static final byte[]
            curveA = {
             29, 36, 38, 40, 39, 37, 31, 28, 28, 27, 30, 30,
             31, 29, 25, 20, 19, 13, 11, 07, 07, 03, 02, 02,
             03, 03, 04, 05, 07,  8, 14, 16, 26, 28, 29, 30 };
    public static final byte[]
            curveB = {
             31, 31, 31, 29, 27, 26, 22, 19, 13, 10, 07, 05,
             05, 03, 03, 02, 03, 04, 05,  8, 07, 12, 14, 20,
             26, 30, 33, 36, 36, 39, 38, 32, 29, 29, 31, 32 };
    public static final byte[]
            curveC = {
             22, 23, 25, 30, 29, 30, 27, 25, 29, 32, 35, 37,
             37, 38, 37, 33, 31, 26, 23, 19, 16, 12, 10,  8,
             05, 04, 02, 02, 03, 02, 04, 10, 15, 18, 21, 21 };
    public static final byte[]
            curveD = {
             30, 33, 35, 36, 38, 37, 34, 31, 27, 23, 19, 16,
             13, 11,  9, 06, 04, 03, 02, 02, 03, 03, 05, 10,
             13, 19, 21, 25, 27, 29, 31, 27, 26, 28, 29, 30 };
    public static final byte[]
            curveE = {
             46, 44, 44, 42, 36, 27, 17, 11,  9,  9,  8, 07,
             06, 06, 05, 04, 04, 02, 03, 02, 04, 06,  9, 13,
             15, 18, 21, 25, 29, 31, 33, 39, 43, 45, 46, 45 };
    public static final byte[]
            curveF = {
             10, 10,  9, 07, 06, 04, 04, 03, 00, 02, 02, 04,
             06, 10, 14, 16, 17, 21, 25, 28, 31, 32, 34, 39,
             42, 45, 45, 44, 42, 37, 31, 23, 14, 12, 11, 11 };
    public static final byte[]
            curveG = {
             04, 05, 06, 06, 06, 07, 07,  9, 07, 07, 07, 06,
             06, 06, -1, 05, 05, 05, 05, 07, 11, 13, 13, 14,
             15, 17, 18, 16, 17, 15, 12, 11,  8, 06, 06, 05 };
    public static final byte[]
            curveH = {
              9, 07,  8, 07, 06, 06, 04, 05, 04, 06,  8, 10,
             12, 13, -1, 15, 16, 17, 16, 17, 16, 15, 13, 11,
              9, 07, 05, 06, 06, 07,  8,  8,  9,  8,  8, 07 };
    public static final byte[]
            curveI = {
             04, 06,  8, 11, 16, 18, 19, 22, 22, 22, 20, 19,
             17, 15, 13, 11,  8, 06, 03, 04, 03, 03, 03, 02,
             02, 02, 02, 02, 03, 04, 04, 04, 05, 03, 04, 04 };
    public static final byte[]
            curveJ = {
             21, 21, 21, 20, 18, 15, 11,  9, 06, 04, 04, 03,
             03, 03, 03, 03, 03, 03, 03, 02, 02, 02, 02, 02,
             03, 03, 04, 07, 10, 14, 18, 20, 21, 21, 21, 21 };
    public static final byte[]
            curveK = {
             02, 03, 03, 02, 03, 02, 02, 03, 03, 02, 03, 04,
             03, 03, 03, 04, 05, 05, 06, 10, 14, 15, 17, 19,
             20, 22, 22, 20, 20, 18, 15, 12,  9, 06, 05, 03 };
    public static final byte[]
            curveL = {
             03, 03, 02, 03, 02, 03, 03, 04, 05,  9, 11, 13,
             16, 18, 19, 21, 22, 21, 20, 20, 20, 18, 16, 13,
             10, 07, 04, 04, 04, 04, 04, 03, 03, 03, 02, 02 };
    public static final byte[]
            curveM = {
             03, 04, 04, 04, 03, 02, 03, 02, 02, 03, 02, 03,
             04, 04, 05, 05, 04, 04, 04, 06,  8,  9, 10, 12,
             11, 12, 12, 11, 11, 10,  8, 06, 06, 03, 04, 04 };
    public static final byte[]
            curveN = {
             01, 02, 02, 02, 04, 04, 04, 03, 04, 05, 07,  8,
              9, 10, 11, 12, 11, 12, 12, 12, 11, 10,  9, 07,
             05, 05, 04, 05, 03, 03, 02, 03, 02, 03, 02, 03 };
    public static final byte[]
            curveO = {
             04, 06, 07,  9,  9, 11, 11, 12, 12, 10, 11, 10,
             10,  8,  8, 04, 04, 03, 03, 03, 04, 03, 04, 03,
             02, 04, 02, 03, 03, 04, 02, 03, 04, 04, 04, 04 };
    public static final byte[]
            curveP = {
             12, 11, 12, 11, 11,  9, 07, 05, 03, 03, 03, 03,
             02, 03, 03, 04, 03, 02, 04, 03, 03, 03, 03, 02,
             03, 04, 04, 07, 07, 10, 11, 12, 12, 11, 10, 11 };
    public static final byte[]
            curveQ = {
             02, 02, 02, 03, 02, 03, 03, 03, 02, 02, 02, 02,
             02, 02, 02, 02, 03, 02, 04, 06, 07, 10, 11, 12,
             13, 13, 12, 14, 13, 11,  9,  8, 04, 03, 02, 02 };
    public static final byte[]
            curveR = {
             02, 02, 02, 02, 02, 02, 02, 02, 03, 05, 06, 07,
              9, 10, 11, 12, 13, 13, 13, 13, 12, 10,  9,  8,
             06, 04, 02, 02, 03, 03, 03, 02, 02, 02, 03, 02 };
    public static final byte[]
            curveS = {
             03, 04, 06,  8,  9, 11, 12, 12, 13, 12, 11, 10,
              9,  8,  8, 07, 03, 02, 03, 03, 01, 02, 02, 02,
             02, 02, 01, 02, 02, 01, 02, 03, 02, 02, 03, 02 };
    public static final byte[]
            curveT = {
             13, 13, 12, 12, 10,  8, 07, 04, 03, 03, 02, 03,
             03, 03, 02, 02, 03, 02, 03, 03, 03, 01, 02, 02,
             02, 02, 03, 05, 06, 10, 11, 12, 13, 14, 14, 14 };
    public static final byte[]
             curveU = {
             04, 03, 04, 07, 07, 07,  8,  9,  9, 10, 10,  9,
              8,  9,  8, 07, 06, 06, 06, 04, 04, 03, 02, 03,
             02, 02, 02, 01, 02, 03, 02, 02, 03, 03, 04, 04 };
    public static final byte[]
             curveV = {
              9,  9, 10, 10,  9,  9,  9, 07, 07, 06, 05, 05,
             03, 03, 03, 02, 02, 02, 02, 02, 03, 03, 03, 04,
             04, 04, 05, 05, 06, 07,  8,  9,  9,  9, 10, 10 };
    public static final byte[]
             curveW = {
             01, 02, 02, 02, 02, 02, 02, 02, 02, 03, 04, 06,
             07,  9, 11, 13, 13, 15, 14, 15, 13, 12, 11,  9,
             07, 06, 03, 01, 01, 02, 02, 02, 01, 02, 02, 02 };
    public static final byte[]
             curveX = {
             02, 02, 03, 05,  8, 10, 11, 13, 14, 15, 14, 14,
             12, 12, 10,  8, 06, 04, 02, 02, 02, 01, 01, 02,
             01, 02, 03, 02, 02, 02, 02, 02, 02, 02, 02, 02 };
    public static final byte[]
             curveY = {
             02, 02, 03, 01, 03, 03, 03, 03, 03, 05, 06,  8,
              9, 11, 11, 12, 13, 13, 11, 12, 10,  9,  8, 06,
             04, 03, 02, 03, 03, 03, 02, 02, 02, 01, 02, 01 };
    public static final byte[]
             curveZ = {
             03, 04, 06,  8, 10, 12, 12, 13, 13, 12, 12, 10,
             10,  8, 07, 06, 03, 03, 03, 03, 03, 03, 03, 03,
             03, 03, 03, 03, 02, 02, 03, 03, 03, 03, 03, 03 };
    public static final byte[]
             curveAA = {
             13, 12, 12, 11,  9,  8, 07, 04, 02, 02, 01, 02,
             03, 04, 02, 04, 02, 03, 01, 02, 02, 03, 02, 03,
             02, 02, 03, 06,  8,  9, 10, 12, 13, 13, 12, 13 };
    public static final byte[]
             curveAB = {
             02, 02, 03, 02, 02, 03, 02, 02, 02, 02, 01, 01,
             02, 02, 02, 02, 02, 03, 05, 07,  9, 10, 11, 12,
             13, 13, 13, 13, 11, 10,  9, 07, 05, 04, 02, 02 };
    public static final byte[]
             curveAC = {
             03, 05, 06,  8,  9,  9,  8,  8, 07,  8, 07, 07,
             05, 05, 04, 05, 04, 05, 05, 05, 04, 04, 04, 03,
             04, 02, 01, 01, 01, 03, 04, 04, 03, 04, 04, 03 };
    public static final byte[]
             curveAD = {
              8,  8,  8, 07, 06, 05, 05, 05, 05, 05, 05, 04,
             04, 03, 03, 03, 02, 01, 01, 02, 03, 03, 04, 04,
             04, 04, 04, 05, 06,  8,  8,  8,  8,  8,  8,  8 };
    public static final byte[]
             curveAE = {
             02, 02, 03, 02, 03, 02, 03, 01, 02, 02, 02, 03,
             02, 03, 04, 04, 06, 07,  8,  9, 10, 10, 10,  9,
             10,  8, 07, 07, 07, 07, 07, 04, 04, 03, 02, 02 };
    public static final byte[]
             curveAF = {
             02, 02, 02, 02, 02, 03, 03, 05, 07,  8,  8,  9,
              9,  9,  9,  9,  8, 07,  8, 07,  8, 07, 06, 05,
             04, 03, 02, 03, 02, 03, 02, 02, 02, 02, 02, 02 };
    /**
     * backgroundImage and barTexture are assigned in loadSprites, and bkgMenu in loadMenuSprites.
     * Each is null until then.
     */
    public static Image backgroundImage;
    public static Image barTexture;
    public static Image bkgMenu;
    /**
     * Created by loadMenuSprites together with arrowSpriteSet.
     */
    public static Sprite mapsSpriteSet;
    /**
     * String arrays assigned by loadStrings. If reading stops part way, the fields after the
     * failure keep whatever an earlier call left, which is null before any call.
     */
    public static String[]
             menuLabels, helpLines, settingsLabels, creditsLines, startMenuItems, levelNames, levelDescriptions, soundPrompt, confirmTexts, resultLabels, winTexts, loseTexts
    ;
    /**
     * Jagged string tables, also from loadStrings. readStringMatrix yields null for a table whose
     * read hits an IOException.
     */
    public static String[][]  subMenuItems, optionValues, endingTexts, introColumns, tutorialTexts;
    public static String
             namePrompt, nameHint, languageTitle, rankingTitle, leftSoftKey, rightSoftKey, volumeLabel, noSaveText, skipLabel, savingText, loadingText;
    /**
     * Resource paths indexed by loadStrings' fileIndex, so the valid indexes are 0 to 3. The
     * leading slash makes getResourceAsStream resolve each path from the classpath root.
     */
    public static final String[] dataFileNames = {

            "/str0.din",
            "/str1.din",
            "/str2.din",
            "/str3.din",

    };
    /**
     * Track data from loadTrack. groundHeights holds base-adjusted samples. The other three arrays
     * are read as separate lists, each with its own short count, so their lengths are independent
     * of each other and of obstacleCount.
     */
    public static int[]
            groundHeights,
            obstacleX,
            obstacleY,
            obstacleFrames;
    public static byte obstacleCount;

    /**
     * Loads each gameplay sheet in turn: it reads the PNG through GameStorage.loadImage, creates a
     * Sprite, and then passes the image with four int tables to setFrame. The img local is reused
     * for every sheet, so the order of these blocks only matters for which image is in img when
     * each setFrame call runs.
     */
    public static final void loadSprites() {
        Image img;
        // Four parallel tables of 36 entries each for this sheet. setFrame receives them in this
        // order, so their entries must stay aligned by index across all four.
        final int[]
                nextoffset3 = {0, 49, 97, 143, 188, 231, 271, 0, 31, 65, 101, 139, 179, 219, 261, 0, 48, 98, 147, 195, 241, 0, 43, 84, 122, 154, 185, 219, 255, 0, 40, 82, 128, 177, 226, 275},
                nextoffset = {0, 0, 0, 0, 0, 0, 0, 33, 36, 38, 38, 39, 40, 43, 48, 85, 86, 84, 84, 84, 84, 118, 118, 118, 120, 120, 122, 124, 124, 158, 160, 164, 170, 170, 171, 169},
                nextoffset2 = {49, 48, 46, 45, 43, 40, 34, 31, 34, 36, 38, 40, 40, 42, 46, 48, 50, 49, 48, 46, 45, 43, 41, 38, 33, 31, 34, 36, 39, 40, 42, 46, 49, 49, 49, 48},
                nextoffset4 = {33, 36, 38, 39, 40, 43, 48, 49, 49, 48, 46, 45, 43, 41, 38, 33, 31, 34, 36, 38, 40, 40, 42, 46, 48, 50, 48, 47, 45, 44, 41, 36, 31, 32, 33, 34};
        img = GameStorage.loadImage("/m.png");
        mSpriteSet = new Sprite();
        mSpriteSet.setFrame(img, 0, null, nextoffset3, nextoffset, nextoffset2, nextoffset4);
        // Requesting collection between large image decodes gives the VM a chance to reclaim
        // memory before the next allocation, and yield lets other threads run during this long
        // load.
        System.gc();
        Thread.yield();
        backgroundImage = GameStorage.loadImage("/bg.png");
        // Same four-table layout, with six entries per table, for the obstacle sheet.
        final int[]
                nextoffset5 = {0, 41, 0, 61, 0, 49},
                nextoffset6 = {0, 0, 51, 51, 89, 89},
                nextoffset7 = {41, 51, 61, 24, 49, 25},
                nextoffset8 = {41, 51, 38, 37, 39, 25};
        img = GameStorage.loadImage("/obs.png");
        obsSpriteSet = new Sprite();
        obsSpriteSet.setFrame(img, 0, null, nextoffset5, nextoffset6, nextoffset7, nextoffset8);
        System.gc();
        Thread.yield();
        // Four entries per table for the rs sheet.
        final int[]
                nextoffset9 = {0, 25, 49, 73},
                nextoffset10 = {0, 0, 0, 0},
                nextoffset11 = {25, 24, 24, 24},
                nextoffset12 = {24, 24, 24, 24};
        img = GameStorage.loadImage("/rs.png");
        rsSpriteSet = new Sprite();
        rsSpriteSet.setFrame(img, 0, null, nextoffset9, nextoffset10, nextoffset11, nextoffset12);
        System.gc();
        Thread.yield();
        final int[]
                nextoffset14 = {0, 17, 34, 51, 67, 82, 96, 108, 117, 123, 0, 7, 16, 26, 38, 51, 66, 82, 99, 116, 0, 16, 31, 45, 58, 69, 78, 84, 89, 96, 106, 118, 0, 16, 32, 49},
                nextoffset15 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 8, 10, 14, 16, 17, 23, 21, 20, 19, 19, 19, 20, 20, 20, 22, 24, 24, 32, 32, 32, 34},
                nextoffset16 = {17, 17, 17, 16, 15, 14, 12, 9, 6, 6, 7, 9, 10, 12, 13, 15, 16, 17, 17, 17, 16, 15, 14, 13, 11, 9, 6, 5, 7, 10, 12, 14, 16, 16, 17, 17},
                nextoffset17 = {6, 5, 6, 8, 10, 12, 14, 16, 17, 17, 17, 16, 15, 14, 13, 11, 9, 6, 6, 7, 9, 10, 12, 13, 15, 16, 17, 17, 16, 16, 14, 12, 10, 9, 6, 6};
        img = GameStorage.loadImage("/bcm.png");
        bcmSpriteSet = new Sprite();
        bcmSpriteSet.setFrame(img, 0, null, nextoffset14, nextoffset15, nextoffset16, nextoffset17);
        System.gc();
        Thread.yield();
        final int[]
                nextoffset18 = {0, 10, 21, 35, 51, 71, 93, 117, 142, 0, 25, 49, 72, 93, 112, 129, 144, 157, 0, 12, 27, 44, 64, 86, 109, 134, 0, 26, 51, 75, 97, 116, 133, 148, 160, 172},
                nextoffset19 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 25, 23, 19, 15, 15, 13, 10, 10, 38, 39, 40, 40, 40, 39, 38, 38, 63, 63, 61, 59, 56, 53, 51, 51, 51, 51},
                nextoffset20 = {10, 11, 14, 16, 20, 22, 24, 25, 26, 25, 24, 23, 21, 19, 17, 15, 13, 10, 12, 15, 17, 20, 22, 23, 25, 25, 26, 25, 24, 22, 19, 17, 15, 12, 12, 10},
                nextoffset21 = {26, 25, 25, 23, 21, 19, 15, 13, 10, 12, 15, 17, 20, 22, 23, 25, 25, 26, 25, 24, 23, 21, 19, 17, 15, 13, 10, 12, 16, 18, 22, 24, 25, 26, 26, 26};
        img = GameStorage.loadImage("/t.png");
        tSpriteSet = new Sprite();
        tSpriteSet.setFrame(img, 0, null, nextoffset18, nextoffset19, nextoffset20, nextoffset21);
        System.gc();
        Thread.yield();
        final int[]
                nextoffset22 = {0, 16, 31, 46, 59, 72, 84, 93, 100, 106, 0, 10, 22, 35, 49, 64, 80, 96, 0, 15, 29, 42, 55, 67, 77, 86, 93, 99, 107, 0, 13, 27, 42, 58, 74, 90},
                nextoffset23 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 8, 10, 11, 13, 15, 16, 16, 21, 23, 23, 23, 24, 24, 24, 23, 23, 22, 22, 29, 33, 35, 38, 39, 40, 39},
                nextoffset24 = {16, 15, 15, 13, 13, 12, 9, 7, 6, 8, 10, 12, 13, 14, 15, 16, 16, 16, 15, 14, 13, 13, 12, 10, 9, 7, 6, 8, 10, 13, 14, 15, 16, 16, 16, 16},
                nextoffset25 = {6, 8, 10, 11, 13, 15, 15, 16, 16, 15, 14, 13, 13, 12, 10, 9, 7, 6, 8, 10, 12, 13, 14, 15, 16, 16, 16, 15, 14, 13, 12, 10, 8, 7, 6, 6};
        img = GameStorage.loadImage("/u.png");
        uSpriteSet = new Sprite();
        uSpriteSet.setFrame(img, 0, null, nextoffset22, nextoffset23, nextoffset24, nextoffset25);
        final int[]
                nextoffset26 = {0, 10, 22, 34, 46, 59, 72, 85, 96, 106, 116, 126, 136, 146, 156, 165, 175, 185, 0, 12, 24, 37, 50, 63, 76, 89, 100, 110, 120, 130, 140, 150, 159, 169, 180, 190},
                nextoffset27 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10, 10, 12, 12, 13, 13, 13, 13, 13, 13, 11, 10},
                nextoffset28 = {10, 12, 12, 12, 13, 13, 13, 11, 10, 10, 10, 10, 10, 10, 9, 10, 10, 10, 12, 12, 13, 13, 13, 13, 13, 11, 10, 10, 10, 10, 10, 9, 10, 11, 10, 10},
                nextoffset29 = {10, 10, 10, 10, 10, 10, 9, 10, 10, 12, 12, 13, 13, 13, 13, 13, 11, 10, 10, 10, 11, 10, 10, 9, 10, 10, 10, 12, 12, 13, 13, 13, 12, 11, 10, 10};
        img = GameStorage.loadImage("/talpa.png");
        talpaSpriteSet = new Sprite();
        talpaSpriteSet.setFrame(img, 0, null, nextoffset26, nextoffset27, nextoffset28, nextoffset29);
        System.gc();
        Thread.yield();
        final int[]
                nextoffset30 = {0, 6, 14, 23, 34, 47, 62, 78, 94, 0, 17, 34, 49, 62, 74, 85, 94, 101, 0, 8, 18, 29, 42, 56, 71, 87, 0, 16, 33, 49, 63, 75, 86, 94, 101, 107},
                nextoffset31 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 17, 16, 13, 12, 10, 10, 7, 6, 6, 25, 25, 25, 25, 24, 25, 25, 25, 42, 40, 39, 36, 35, 35, 33, 33, 32, 32},
                nextoffset32 = {6, 8, 9, 11, 13, 15, 16, 16, 17, 17, 16, 15, 13, 12, 11, 9, 7, 6, 8, 10, 11, 13, 14, 15, 16, 16, 16, 17, 16, 14, 12, 11, 8, 7, 6, 6},
                nextoffset33 = {17, 17, 16, 16, 13, 12, 10, 7, 6, 8, 9, 11, 13, 14, 15, 16, 16, 17, 17, 16, 15, 13, 12, 11, 9, 7, 6, 8, 10, 13, 14, 15, 16, 16, 16, 17};
        img = GameStorage.loadImage("/pj.png");
        pjSpriteSet = new Sprite();
        pjSpriteSet.setFrame(img, 0, null, nextoffset30, nextoffset31, nextoffset32, nextoffset33);
        System.gc();
        Thread.yield();
        final int[]
                nextoffset34 = {11, 0, 22, 32, 43, 54, 65, 76, 87, 98, 109, 121, 133, 145, 157, 169, 181, 192, 0, 11, 22, 33, 44, 55, 66, 77, 88, 99, 110, 122, 134, 146, 158, 170, 181, 192},
                nextoffset35 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 11, 11, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
                nextoffset36 = {11, 11, 10, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 11, 11, 11},
                nextoffset37 = {11, 11, 11, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
        img = GameStorage.loadImage("/c.png");
        cSpriteSet = new Sprite();
        cSpriteSet.setFrame(img, 0, null, nextoffset34, nextoffset35, nextoffset36, nextoffset37);
        System.gc();
        Thread.yield();
        final int[]
                nextoffset38 = {0, 8, 18, 29, 41, 54, 68, 83, 98, 0, 15, 30, 45, 60, 73, 85, 95, 104, 0, 10, 21, 34, 47, 61, 76, 91, 106, 0, 15, 30, 45, 58, 69, 79, 88, 97},
                nextoffset39 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 15, 15, 15, 13, 11, 9, 9, 8, 25, 26, 28, 28, 28, 27, 26, 24, 23, 41, 43, 43, 43, 41, 38, 36, 36, 33},
                nextoffset40 = {8, 10, 11, 12, 13, 14, 15, 15, 15, 15, 15, 15, 15, 13, 12, 10, 9, 8, 10, 11, 13, 13, 14, 15, 15, 15, 15, 15, 15, 15, 13, 11, 10, 9, 9, 8},
                nextoffset41 = {15, 15, 15, 15, 15, 13, 11, 9, 8, 10, 11, 13, 13, 14, 15, 15, 15, 15, 15, 15, 15, 15, 13, 11, 10, 9, 8, 10, 11, 13, 14, 15, 15, 15, 15, 15};
        img = GameStorage.loadImage("/ps.png");
        psSpriteSet = new Sprite();
        psSpriteSet.setFrame(img, 0, null, nextoffset38, nextoffset39, nextoffset40, nextoffset41);
        System.gc();
        Thread.yield();
        barTexture = GameStorage.loadImage("/bara.png");
    }

    /**
     * Loads menu-screen assets in this order: the menu background, then
     * AssetInitializer.initialize, then the two-frame arrow sheet and the maps sheet. It requests
     * collection only once, at the end.
     */
    public static final void loadMenuSprites() {
        bkgMenu = GameStorage.loadImage("/bck_menu.png");
        AssetInitializer.initialize();
        final int[]
                nextoffset43 = {0, 16},
                nextoffset44 = {0, 0},
                nextoffset45 = {16, 16},
                nextoffset46 = {14, 14};
        final Image arrowsImg;
        arrowsImg = GameStorage.loadImage("/arrows.png");
        arrowSpriteSet = new Sprite();
        arrowSpriteSet.setFrame(arrowsImg, 0, null, nextoffset43, nextoffset44, nextoffset45, nextoffset46);
        final int[]
                nextoffset47 = {0, 78, 161, 227},
                nextoffset48 = {0, 0, 0, 0, 0},
                nextoffset49 = {78, 83, 66, 60},
                nextoffset50 = {58, 58, 58, 58};
        final Image mapsImg;
        mapsImg = GameStorage.loadImage("/maps.png");
        mapsSpriteSet = new Sprite();
        mapsSpriteSet.setFrame(mapsImg, 0, null, nextoffset47, nextoffset48, nextoffset49, nextoffset50);
        System.gc();
        Thread.yield();
    }

    /**
     * Reads one string file, chosen by fileIndex from dataFileNames, into the static text fields.
     * Any exception is printed and swallowed. This includes an out-of-range index and a missing
     * resource, where getResourceAsStream returns null and the first read throws
     * NullPointerException. Fields assigned so far keep their new values, and the rest stay
     * unchanged.
     */
    public static final void loadStrings(final int fileIndex) {
        try {
            // "".getClass() is String.class and is used only to reach getResourceAsStream; the
            // absolute path makes that class's package irrelevant.
            DataInputStream dataInputStream = new DataInputStream("".getClass().getResourceAsStream(dataFileNames[fileIndex]));
            // The reads are strictly sequential and the file has no markers, so this order is the
            // file format: five matrices, then thirteen arrays, then twelve strings. Moving or
            // removing any read, including the discarded ones, shifts every field after it.
            subMenuItems = readStringMatrix(dataInputStream);
            optionValues = readStringMatrix(dataInputStream);

            introColumns = readStringMatrix(dataInputStream);
            endingTexts = readStringMatrix(dataInputStream);
            tutorialTexts = readStringMatrix(dataInputStream);
            menuLabels = readStringArray(dataInputStream);
            // this entry is read but not kept
            readStringArray(dataInputStream);
            helpLines = readStringArray(dataInputStream);
            settingsLabels = readStringArray(dataInputStream);
            creditsLines = readStringArray(dataInputStream);
            startMenuItems = readStringArray(dataInputStream);
            levelNames = readStringArray(dataInputStream);
            levelDescriptions = readStringArray(dataInputStream);
            soundPrompt = readStringArray(dataInputStream);
            confirmTexts = readStringArray(dataInputStream);
            resultLabels = readStringArray(dataInputStream);
            winTexts = readStringArray(dataInputStream);
            loseTexts = readStringArray(dataInputStream);
            namePrompt = readString(dataInputStream);
            nameHint = readString(dataInputStream);
            // this entry is read but not kept
            readString(dataInputStream);
            languageTitle = readString(dataInputStream);
            rankingTitle = readString(dataInputStream);
            leftSoftKey = readString(dataInputStream);
            rightSoftKey = readString(dataInputStream);
            volumeLabel = readString(dataInputStream);
            noSaveText = readString(dataInputStream);
            skipLabel = readString(dataInputStream);
            savingText = readString(dataInputStream);
            loadingText = readString(dataInputStream);
            // The stream is closed only when every read has succeeded.
            dataInputStream.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads one string stored as a signed length byte followed by that many bytes. For example,
     * bytes 03 'H' 'i' '!' give "Hi!", and a zero length gives an empty string. On IOException,
     * including end of stream, it returns the empty string. A length byte of 128 or more reads as
     * negative, and the array allocation then throws NegativeArraySizeException, which is not
     * caught here.
     */
    public static final String readString(final DataInputStream dataInputStream) {
        String s = "";
        try {
            final char[] array = new char[dataInputStream.readByte()];
            for (int i = 0; i < array.length; ++i) {
                // readUnsignedByte keeps values 128 to 255 from sign-extending, so each byte maps
                // to the char with the same code, 0 to 255.
                array[i] = (char) dataInputStream.readUnsignedByte();
            }
            s = new String(array);
            return s;
        } catch (IOException ex) {
            ex.printStackTrace();
            return s;
        }
    }

    /**
     * Reads a signed count byte and then that many strings in readString's format, decoding them
     * inline. If the count itself cannot be read, it returns the one-element array {""}. If a
     * later string fails, it returns the array with that slot and all later slots left null.
     */
    public static final String[] readStringArray(final DataInputStream dataInputStream) {
        String[] array = new String[]{""};
        try {
            array = new String[dataInputStream.readByte()];
            for (int i = 0; i < array.length; ++i) {
                // Same per-string layout as readString: a signed length byte, then one unsigned
                // byte per char.
                final char[] chars = new char[dataInputStream.readByte()];
                for (int j = 0; j < chars.length; ++j) {
                    chars[j] = (char) dataInputStream.readUnsignedByte();
                }
                array[i] = new String(chars);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return array;
    }

    /**
     * Reads a row count, then for each row its own count and strings, so rows may differ in
     * length. For bytes 02 01 01 'a' 00 it returns {{"a"}, {}}. Unlike the other readers, it
     * returns null on IOException, so the caller receives null for the whole table.
     */
    public static final String[][] readStringMatrix(final DataInputStream dataInputStream) {
        try {
            final String[][] array = new String[dataInputStream.readByte()][];
            for (int i = 0; i < array.length; ++i) {
                array[i] = new String[dataInputStream.readByte()];
                for (int j = 0; j < array[i].length; ++j) {
                    final char[] chars = new char[dataInputStream.readByte()];
                    for (int k = 0; k < chars.length; ++k) {
                        chars[k] = (char) dataInputStream.readUnsignedByte();
                    }
                    array[i][j] = new String(chars);
                }
            }
            return array;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a track resource. fileName has no leading slash; this method adds it. The layout is a
     * signed base byte, a short count of signed byte height offsets, three short-counted lists of
     * shorts, and a final count byte. Each offset is added to base, so base 40 and offset -3 give
     * a height of 37.
     */
    public static final void loadTrack(final String fileName) {
        try {
            // fileName.getClass() is String.class, used only for the resource lookup. A missing
            // resource yields null, and the first readByte then throws NullPointerException, which
            // the IOException handler here does not catch.
            final InputStream resourceAsStream = fileName.getClass().getResourceAsStream("/" + fileName);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            final byte base = dataInputStream.readByte();
            // readShort is signed, so a count above 32767 reads as negative and the allocation
            // throws NegativeArraySizeException.
            groundHeights = new int[dataInputStream.readShort()];
            for (int i = 0; i < groundHeights.length; ++i) {
                groundHeights[i] = dataInputStream.readByte() + base;
            }
            obstacleX = new int[dataInputStream.readShort()];
            for (int j = 0; j < obstacleX.length; ++j) {
                obstacleX[j] = dataInputStream.readShort();
            }
            obstacleY = new int[dataInputStream.readShort()];
            for (int k = 0; k < obstacleY.length; ++k) {
                obstacleY[k] = dataInputStream.readShort();
            }
            obstacleFrames = new int[dataInputStream.readShort()];
            for (int l = 0; l < obstacleFrames.length; ++l) {
                obstacleFrames[l] = dataInputStream.readShort();
            }
            obstacleCount = dataInputStream.readByte();
            // Closed only after every field has been read. On an IOException, the arrays already
            // replaced keep their new contents, and the later ones keep the previous track's data.
            resourceAsStream.close();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Decodes a resource whose path s is used as given. The layout is a short palette count with
     * that many ints for splashPalette, then an int output length, then run-length data expanded
     * into decodedBytes. A negative byte names a value, which is its negation. If the next byte is
     * non-negative, it is the repeat count. If it is another negative byte, the first value occurs
     * once and the new byte starts the next run.
     */
    public static final void loadRleData( String s) {
        try {
            InputStream resourceAsStream = s.getClass().getResourceAsStream(s);
            DataInputStream dataInputStream = new DataInputStream(resourceAsStream);

            int length = dataInputStream.readShort();
            splashPalette = new int[length];
            for(int i = 0 ; i < length ; i++){
                splashPalette[i] = dataInputStream.readInt();
            }
            System.out.println("length:" + length + " first value: " + splashPalette[0]);

            // The output length is a full int, so decodedBytes is sized before any run is read,
            // and every run writes into it directly.
            int decompressedLength = dataInputStream.readInt();

            System.out.println("len: " + decompressedLength);
            decodedBytes = new byte[decompressedLength];

            // tempValByte2 starts at 0 because the corrupt-data branch prints it, and Java
            // requires it to be definitely assigned before that read.
            byte tempValByte1, tempValByte2 = 0;
            int index = 0;

            while(index  < decompressedLength) {
                tempValByte1 = dataInputStream.readByte();

                // Worked trace: bytes -5 -7 3 write 5 once at index 0, then 7 at indexes 1 to 3,
                // leaving index at 4. A marker of -128 negates to 128, which the byte cast wraps
                // back to -128.
                if (tempValByte1 < 0) {
                    boolean inRun = true;
                    while (inRun) {
                        tempValByte2 = dataInputStream.readByte();
                        if (tempValByte2 < 0) {
                            decodedBytes[index]= (byte) (tempValByte1 * -1);
                            index ++;
                            tempValByte1 = tempValByte2;
                        } else {
                            // The run length is not limited to decompressedLength, so a count that
                            // reaches past the end throws ArrayIndexOutOfBoundsException. A count
                            // of 0 writes nothing, and the loop moves on to the next marker.
                            for (int i = index ; i < index+tempValByte2; i++) {
                                decodedBytes[i]= (byte) (tempValByte1 * -1);
                            }
                            index += tempValByte2;
                            inRun = false;
                        }
                    }
                } else {
                    // A non-negative byte where a marker is expected is reported and skipped.
                    // index does not move, so the outer loop reads the next byte as a fresh
                    // marker.
                    System.out.println("-==============================================================================");
                    System.out.println("#   [ CORRUPT FILE ]");
                    System.out.println("#   [ tempValByte1 ]    " + tempValByte1);
                    System.out.println("#   [ tempValByte2 ]    " + tempValByte2);
                    System.out.println("#   [ current i    ]    " + index);
                    System.out.println("-==============================================================================");
                    System.out.println("");
                }
            }
            // Reached once index is no longer below decompressedLength. An IOException, such as
            // end of stream, jumps to the handler instead, leaving the stream open and
            // decodedBytes partly filled.
            resourceAsStream.close();
            System.out.println( "first value: " +  decodedBytes[0] );

            System.out.println("finsihggggg");
        }
        catch(IOException iOException)
        {
            System.out.println("errorr here");
            return;
        }
    }
}
