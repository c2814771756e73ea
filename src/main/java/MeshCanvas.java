/*
 * Loads animated tile maps from a binary resource and draws each animation frame as a batch of
 * textured quads through M3gUtil; the same class also runs a timed splash screen. loadMap parses
 * the stream into cell Tiles, per-frame tile lists with offsets, bounds, anchors and timed
 * sequences, while getOrCreateFrame shares sprite-sheet Tiles between instances through three
 * static Hashtables. playSequence and advanceFrame move frameIndex through the active sequence and
 * call updateVertices to refill the vertex and UV buffers whenever the shown frame changes. The
 * splash constructor decrypts the static data array with RC4 keyed by SHA-1, then shows the image
 * and caption while run counts elapsedMs up to totalTimeMs. After that, run raises initialized and
 * hands control to Main, and only from then on do nowMillis, openResource and
 * getCurrentDisplayable return real values.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.midlet.MIDlet;

/**
 * An animated tile map, drawn as textured M3G quads of four vertices per tile.
 *
 * <p>Each map alternates between reference frames (whole sprite sheets) and cell frames
 * (sub-rectangles of those sheets). The same class also shows the splash screen that is decoded
 * from an encrypted embedded payload before the app starts.
 */
public final class MeshCanvas extends Canvas implements Runnable {

    /**
     * Filled in the static block; paint turns it into a String with the platform default encoding
     * and draws it outlined at (2, 2).
     */
    private static byte[] caption = new byte[18];
    /**
     * Of the static values AUTHOR through ARMY, the checksum gates read HEROES and SWORD.
     */
    private static int AUTHOR = -1484669029;
    private static long FAITH = 19526;
    private static int CAVALRY = 1779230842;
    /**
     * isBlocked and verifyChecksumC compare this with hashString(obfStrings[3]) minus elapsedMs,
     * so the stored value already has the splash time taken off.
     */
    private static long HEROES = 1402502940;
    private static int LORDS = 333655046;
    private static long FOOT = -1927998926;
    private static int LADIES = 987902690;
    private static long KNIGHT = -1881737438;
    private static int DANCE = -106482985;
    private static long ISLAND = 337966546;
    /**
     * isHalted compares this int with hashString(obfStrings[10]) minus elapsedMs; the int is
     * widened to long for that comparison.
     */
    private static int SWORD = -1671958671;
    private static long ENEMY = 1319798952;
    private static int BLOOD = -108681091;
    private static long BLADE = 456141970;
    private static int CASTLE = 19526;
    private static long BATTLE = 2041371898;
    private static int KING = 815846602;
    private static long SOLDIER = 19526;
    private static int PEACE = -1597112596;
    private static long ARMY = 466586879;

    /**
     * Maps "id/definition" to each MeshCanvas built by the map constructor; loadMap scans it for
     * the prefix "id/" so it can borrow an existing textureSet.
     */
    private static Hashtable instancesByKey = new Hashtable();
    /**
     * Maps a decimal frame id to its loaded sheet Tile; getOrCreateFrame fills it only when it is
     * given a canvas.
     */
    private static Hashtable framesByKey = new Hashtable();
    /**
     * Maps a frame id to every canvas that asked for that sheet; each new request copies the array
     * into one that is one slot longer.
     */
    private static Hashtable ownersByKey = new Hashtable();

    /**
     * Set to "id/definition" only after loadMap returns, so the instance is not in instancesByKey
     * while its own map is being parsed.
     */
    private String key;
    /**
     * Ids of the sheets this map refers to; loadMap fills it in mode 1 and in the default mode,
     * but not in mode 2.
     */
    private int[] frameIds;
    /**
     * Cell Tiles, indexed by the entries of tileFrames.
     */
    private Tile[] frames;
    /**
     * For each animation frame, the indices into frames of its tiles; tileOffsetX and tileOffsetY
     * are parallel arrays of the same length that give each tile's top-left offset.
     */
    private short[][] tileFrames;
    private short[][] tileOffsetX;
    private short[][] tileOffsetY;
    /**
     * Each sequence lists frame numbers stored as bytes; updateVertices reads them with & 0xFF, so
     * values up to 255 survive the byte cast.
     */
    public byte[][] frameSequences;
    /**
     * Parallel to frameSequences: how long each step lasts, in the same unit as the deltaMs passed
     * to advanceFrame.
     */
    private short[][] frameDurations;
    private int sequenceIndex = 0;
    /**
     * Always the array frameSequences[sequenceIndex]; playSequence and loadMap set both together.
     */
    private byte[] currentSequence;
    /**
     * A position inside currentSequence, not a frame number; currentSequence[frameIndex] gives the
     * frame.
     */
    private int frameIndex;
    public int posX;
    /**
     * Forward play: above 1 it wraps and counts down, 0 or below loops forever, and exactly 1
     * stops on the last step. Reverse play: above 1 counts down, 0 or 1 stops on step 0, and
     * negative values loop forever.
     */
    private int loopCount;
    /**
     * Set true by the map constructor; setTextureSet clears it while it rebuilds the vertices and
     * then puts the old value back.
     */
    public boolean dirty;
    /**
     * Set by advanceFrame when a non-looping sequence runs out; reset by playSequence.
     */
    public boolean finished;
    /**
     * Time spent on the current step; counts up in forward play and down in reverse play.
     */
    private int timeAccumulator;
    private boolean reverse;
    /**
     * One {x, y, w, h} rectangle per frame; frames without explicit bounds hold the bounds array
     * itself, so they see the union once loadMap fills it in.
     */
    private short[][] frameBounds;
    /**
     * Union rectangle {minX, minY, width, height} over all tiles and explicit frame bounds;
     * drawFrame anchors against it.
     */
    private short[] bounds;
    private short[] anchorX;
    private short[] anchorY;
    /**
     * Sizes the mesh and both buffers; it starts at Integer.MIN_VALUE so the first frame's tile
     * count replaces it.
     */
    private int maxTilesPerFrame;
    public int posY;
    private int meshHandle;
    public Model meshGroup;
    public Model textureSet;
    private Pose transform;
    /**
     * Three shorts per vertex and four vertices per tile; updateVertices skips the third slot of
     * each vertex, so it keeps its zero from allocation.
     */
    private short[] vertexBuffer;
    /**
     * Two bytes (u, v) per vertex, four vertices per tile.
     */
    private byte[] uvBuffer;

    /**
     * Twenty entries; loadImages fills them with the decimal text of 4-byte ints, and paint then
     * runs each through decodeString, one per call.
     */
    private static String[] obfStrings = new String[20];
    /**
     * Holds the encrypted payload until loadImages replaces it with the decrypted bytes and then
     * sets it to null.
     */
    private static byte[] data = new byte[2027];
    /**
     * Counts how many obfStrings entries paint has passed through decodeString; it stops at 20.
     */
    private int stringsDecoded = 0;
    /**
     * Target period of one splash frame; run sleeps away whatever part of it rendering did not
     * use.
     */
    private int frameDelayMs;
    /**
     * How long the splash lasts, measured in frameDelayMs steps rather than wall time.
     */
    private long totalTimeMs;
    /**
     * Static and reset by the splash constructor; run adds frameDelayMs for each shown frame, so
     * with 64 and 2048 it ends at exactly 2048 after 32 frames, and the checksum gates subtract
     * that value.
     */
    private static long elapsedMs;
    /**
     * Set by the splash constructor; getCurrentDisplayable and onComplete depend on it, so neither
     * works before a splash canvas exists.
     */
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * 0 until run finishes the splash; enableRuntime increments it, and the public helpers test it
     * with >= 1.
     */
    private static int initialized = 0;

    /**
     * decryptPayload rejects any input whose first byte differs from this value.
     */
    private byte magic = 2;
    /**
     * RC4 permutation of 0..255, stored as signed bytes; every index taken from it is masked with
     * & 255.
     */
    private final byte[] rc4State = new byte[256];
    /**
     * RC4 keystream indices; rc4Crypt saves them, so successive calls continue one stream.
     */
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining values, reset by resetSha1 and updated after each 64-byte block.
     */
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    /**
     * Bits in completed blocks only; finishSha1 adds the pending bytes times eight itself.
     */
    private long sha1Count;
    /**
     * Bytes waiting in sha1Buffer, from 0 to 63.
     */
    private int sha1Pending;
    /**
     * Set to null by finishSha1 together with sha1Words, so resetSha1 must run before the next
     * updateSha1.
     */
    private byte[] sha1Buffer;
    private int[] sha1Words;

    static {
        // Fills the 2027-byte payload. decryptPayload treats byte 0 as the magic, bytes 1 to 7 as
        // salt for the key and everything from byte 8 as RC4 ciphertext that ends in a 20-byte
        // digest.
        data = new byte[2027];
        data[0] = 2; data[1] = 92; data[2] = 113; data[3] = 95; data[4] = -88; data[5] = -80;
        data[6] = 100; data[7] = -126; data[8] = -17; data[9] = -117; data[10] = 73; data[11] = -44;
        data[12] = -120; data[13] = -24; data[14] = 22; data[15] = -18; data[16] = -72; data[17] = 25;
        data[18] = -28; data[19] = -94; data[20] = 77; data[21] = -126; data[22] = -100; data[23] = -124;
        data[24] = 5; data[25] = 46; data[26] = -74; data[27] = 6; data[28] = 65; data[29] = 77;
        data[30] = -49; data[31] = 111; data[32] = -125; data[33] = 121; data[34] = -15; data[35] = -97;
        data[36] = -61; data[37] = -102; data[38] = -38; data[39] = -55; data[40] = -69; data[41] = 14;
        data[42] = 52; data[43] = -23; data[44] = 98; data[45] = -105; data[46] = 121; data[47] = -64;
        data[48] = 61; data[49] = 13; data[50] = 66; data[51] = -24; data[52] = 113; data[53] = -65;
        data[54] = -91; data[55] = -62; data[56] = 47; data[57] = -62; data[58] = 101; data[59] = 3;
        data[60] = -30; data[61] = -105; data[62] = -38; data[63] = -4; data[64] = 119; data[65] = 41;
        data[66] = -43; data[67] = 64; data[68] = 108; data[69] = 111; data[70] = -44; data[71] = 122;
        data[72] = 124; data[73] = -26; data[74] = -81; data[75] = -53; data[76] = 53; data[77] = 121;
        data[78] = -57; data[79] = -31; data[80] = 95; data[81] = -77; data[82] = 126; data[83] = 50;
        data[84] = 85; data[85] = 5; data[86] = 57; data[87] = 28; data[88] = -55; data[89] = -88;
        data[90] = 26; data[91] = -39; data[92] = -90; data[93] = -18; data[94] = -30; data[95] = -101;
        data[96] = 119; data[97] = -15; data[98] = 121; data[99] = -38; data[100] = 56; data[101] = -122;
        data[102] = 16; data[103] = -49; data[104] = -96; data[105] = -121; data[106] = -83; data[107] = -26;
        data[108] = -52; data[109] = 91; data[110] = 60; data[111] = -46; data[112] = 28; data[113] = -112;
        data[114] = -99; data[115] = 115; data[116] = -94; data[117] = 29; data[118] = 0; data[119] = 80;
        data[120] = 34; data[121] = 39; data[122] = 53; data[123] = 8; data[124] = -104; data[125] = 108;
        data[126] = 98; data[127] = 1; data[128] = 25; data[129] = -37; data[130] = -59; data[131] = -105;
        data[132] = -11; data[133] = 127; data[134] = 26; data[135] = -17; data[136] = -98; data[137] = 18;
        data[138] = -35; data[139] = 17; data[140] = -76; data[141] = -123; data[142] = -89; data[143] = 92;
        data[144] = 102; data[145] = 69; data[146] = -43; data[147] = -79; data[148] = -106; data[149] = -69;
        data[150] = 28; data[151] = -92; data[152] = -79; data[153] = 55; data[154] = -28; data[155] = 22;
        data[156] = 118; data[157] = -47; data[158] = 57; data[159] = 122; data[160] = -22; data[161] = 22;
        data[162] = -62; data[163] = 10; data[164] = -48; data[165] = 118; data[166] = 86; data[167] = -40;
        data[168] = 53; data[169] = 15; data[170] = -1; data[171] = 90; data[172] = 12; data[173] = -112;
        data[174] = 101; data[175] = -93; data[176] = -2; data[177] = -21; data[178] = -39; data[179] = -81;
        data[180] = 127; data[181] = 10; data[182] = 41; data[183] = -111; data[184] = 118; data[185] = -16;
        data[186] = -82; data[187] = -99; data[188] = 120; data[189] = 36; data[190] = 73; data[191] = 71;
        data[192] = 12; data[193] = 80; data[194] = 46; data[195] = -91; data[196] = -59; data[197] = -11;
        data[198] = 23; data[199] = -11; data[200] = 71; data[201] = -70; data[202] = 40; data[203] = -6;
        data[204] = 86; data[205] = 81; data[206] = -118; data[207] = 32; data[208] = 64; data[209] = -1;
        data[210] = -107; data[211] = 40; data[212] = 16; data[213] = -27; data[214] = -33; data[215] = 15;
        data[216] = -117; data[217] = -75; data[218] = 57; data[219] = 111; data[220] = 71; data[221] = -99;
        data[222] = -18; data[223] = 86; data[224] = 79; data[225] = 122; data[226] = -29; data[227] = -51;
        data[228] = -14; data[229] = 31; data[230] = -22; data[231] = 108; data[232] = 102; data[233] = -90;
        data[234] = 73; data[235] = -40; data[236] = -63; data[237] = -12; data[238] = 65; data[239] = 54;
        data[240] = 27; data[241] = -64; data[242] = 49; data[243] = 81; data[244] = -52; data[245] = -102;
        data[246] = -49; data[247] = 51; data[248] = -77; data[249] = 98; data[250] = 115; data[251] = -28;
        data[252] = -27; data[253] = 81; data[254] = 125; data[255] = -19; data[256] = 10; data[257] = -18;
        data[258] = -98; data[259] = 70; data[260] = -96; data[261] = -110; data[262] = 117; data[263] = 26;
        data[264] = -93; data[265] = 13; data[266] = 75; data[267] = 0; data[268] = 38; data[269] = -90;
        data[270] = 68; data[271] = 111; data[272] = 16; data[273] = -41; data[274] = -67; data[275] = 105;
        data[276] = -44; data[277] = 83; data[278] = 2; data[279] = 0; data[280] = 65; data[281] = 73;
        data[282] = 19; data[283] = 24; data[284] = -53; data[285] = 76; data[286] = -32; data[287] = 39;
        data[288] = 26; data[289] = -48; data[290] = -56; data[291] = 12; data[292] = 2; data[293] = 71;
        data[294] = -104; data[295] = -10; data[296] = -28; data[297] = -4; data[298] = 31; data[299] = 31;
        data[300] = 6; data[301] = 119; data[302] = 101; data[303] = -53; data[304] = -128; data[305] = -125;
        data[306] = 12; data[307] = 118; data[308] = 36; data[309] = -12; data[310] = -5; data[311] = 54;
        data[312] = -61; data[313] = -1; data[314] = -94; data[315] = 38; data[316] = 92; data[317] = -11;
        data[318] = -62; data[319] = -59; data[320] = -124; data[321] = -100; data[322] = 116; data[323] = -17;
        data[324] = 34; data[325] = 64; data[326] = -110; data[327] = -32; data[328] = -61; data[329] = -13;
        data[330] = -18; data[331] = 74; data[332] = 98; data[333] = 77; data[334] = 81; data[335] = -31;
        data[336] = -117; data[337] = 23; data[338] = -12; data[339] = 45; data[340] = -101; data[341] = -71;
        data[342] = 83; data[343] = 115; data[344] = 38; data[345] = 25; data[346] = -55; data[347] = -119;
        data[348] = 53; data[349] = 12; data[350] = 67; data[351] = -117; data[352] = -74; data[353] = 93;
        data[354] = 110; data[355] = 63; data[356] = -58; data[357] = -75; data[358] = -4; data[359] = 4;
        data[360] = -67; data[361] = 80; data[362] = -49; data[363] = -71; data[364] = 104; data[365] = 126;
        data[366] = 44; data[367] = 2; data[368] = -101; data[369] = 48; data[370] = 122; data[371] = 25;
        data[372] = 39; data[373] = 68; data[374] = -31; data[375] = 45; data[376] = 123; data[377] = 82;
        data[378] = -123; data[379] = 31; data[380] = -120; data[381] = 106; data[382] = -13; data[383] = -43;
        data[384] = -90; data[385] = -12; data[386] = -102; data[387] = 76; data[388] = -23; data[389] = 86;
        data[390] = -40; data[391] = -56; data[392] = -33; data[393] = -75; data[394] = -73; data[395] = -123;
        data[396] = -97; data[397] = -46; data[398] = -86; data[399] = 42; data[400] = -120; data[401] = 29;
        data[402] = -92; data[403] = 31; data[404] = -70; data[405] = 62; data[406] = 48; data[407] = 109;
        data[408] = 115; data[409] = 89; data[410] = 106; data[411] = -59; data[412] = -12; data[413] = -49;
        data[414] = -13; data[415] = 21; data[416] = 35; data[417] = 121; data[418] = -67; data[419] = -24;
        data[420] = 49; data[421] = -41; data[422] = -31; data[423] = -12; data[424] = -95; data[425] = -59;
        data[426] = -60; data[427] = 14; data[428] = 4; data[429] = -33; data[430] = 109; data[431] = 5;
        data[432] = 53; data[433] = -99; data[434] = 120; data[435] = 115; data[436] = -39; data[437] = 4;
        data[438] = 71; data[439] = 105; data[440] = -31; data[441] = -20; data[442] = -49; data[443] = -101;
        data[444] = 4; data[445] = -102; data[446] = 2; data[447] = 99; data[448] = -122; data[449] = -30;
        data[450] = 63; data[451] = 47; data[452] = -23; data[453] = -29; data[454] = 48; data[455] = -54;
        data[456] = -3; data[457] = -14; data[458] = 32; data[459] = -121; data[460] = -44; data[461] = 36;
        data[462] = 11; data[463] = 87; data[464] = 70; data[465] = -118; data[466] = 61; data[467] = -101;
        data[468] = 103; data[469] = 29; data[470] = 16; data[471] = -47; data[472] = 106; data[473] = -117;
        data[474] = -92; data[475] = -32; data[476] = -26; data[477] = -38; data[478] = -54; data[479] = 40;
        data[480] = -127; data[481] = 110; data[482] = 9; data[483] = -65; data[484] = -45; data[485] = -128;
        data[486] = 107; data[487] = -106; data[488] = -37; data[489] = -43; data[490] = -85; data[491] = 96;
        data[492] = -88; data[493] = -36; data[494] = -83; data[495] = 104; data[496] = 93; data[497] = -98;
        data[498] = -3; data[499] = -88; data[500] = 22; data[501] = -122; data[502] = 76; data[503] = 42;
        data[504] = 80; data[505] = -58; data[506] = 31; data[507] = 82; data[508] = 88; data[509] = 91;
        data[510] = -86; data[511] = -95; data[512] = -33; data[513] = 87; data[514] = -23; data[515] = -29;
        data[516] = -108; data[517] = 63; data[518] = -48; data[519] = 116; data[520] = -97; data[521] = -29;
        data[522] = -41; data[523] = 42; data[524] = -19; data[525] = 46; data[526] = 87; data[527] = 83;
        data[528] = -8; data[529] = -81; data[530] = 64; data[531] = 52; data[532] = -62; data[533] = 52;
        data[534] = 51; data[535] = -65; data[536] = -97; data[537] = -83; data[538] = 83; data[539] = 117;
        data[540] = -75; data[541] = 16; data[542] = 83; data[543] = 30; data[544] = -118; data[545] = -10;
        data[546] = 105; data[547] = -8; data[548] = -108; data[549] = 30; data[550] = -59; data[551] = -25;
        data[552] = 43; data[553] = 104; data[554] = -71; data[555] = -111; data[556] = 76; data[557] = 100;
        data[558] = -19; data[559] = -64; data[560] = -97; data[561] = 23; data[562] = 17; data[563] = 15;
        data[564] = -7; data[565] = -39; data[566] = -90; data[567] = -68; data[568] = 24; data[569] = -15;
        data[570] = -96; data[571] = 68; data[572] = 96; data[573] = -26; data[574] = 14; data[575] = 34;
        data[576] = 59; data[577] = 70; data[578] = 8; data[579] = -27; data[580] = 110; data[581] = -17;
        data[582] = -66; data[583] = -91; data[584] = 47; data[585] = 10; data[586] = 48; data[587] = 106;
        data[588] = 10; data[589] = 22; data[590] = -63; data[591] = -87; data[592] = -48; data[593] = -53;
        data[594] = -125; data[595] = -109; data[596] = 62; data[597] = -18; data[598] = 99; data[599] = -8;
        data[600] = -17; data[601] = 80; data[602] = -15; data[603] = -106; data[604] = 67; data[605] = 76;
        data[606] = 50; data[607] = -38; data[608] = 56; data[609] = -32; data[610] = 78; data[611] = 50;
        data[612] = 7; data[613] = 1; data[614] = 72; data[615] = 62; data[616] = 101; data[617] = -92;
        data[618] = -79; data[619] = 60; data[620] = -82; data[621] = -40; data[622] = -9; data[623] = -13;
        data[624] = 102; data[625] = 4; data[626] = 100; data[627] = -116; data[628] = -68; data[629] = -68;
        data[630] = -70; data[631] = -65; data[632] = -72; data[633] = -46; data[634] = 105; data[635] = -92;
        data[636] = -33; data[637] = -27; data[638] = -26; data[639] = -71; data[640] = 8; data[641] = -6;
        data[642] = -59; data[643] = 109; data[644] = 24; data[645] = -97; data[646] = 121; data[647] = 72;
        data[648] = 85; data[649] = 15; data[650] = 80; data[651] = -124; data[652] = -82; data[653] = 26;
        data[654] = -26; data[655] = 38; data[656] = 31; data[657] = 31; data[658] = 17; data[659] = 75;
        data[660] = 20; data[661] = 92; data[662] = 2; data[663] = -98; data[664] = -115; data[665] = 53;
        data[666] = -19; data[667] = 1; data[668] = 64; data[669] = -99; data[670] = 83; data[671] = -40;
        data[672] = -98; data[673] = -106; data[674] = -2; data[675] = 118; data[676] = -61; data[677] = 70;
        data[678] = -71; data[679] = 56; data[680] = 11; data[681] = -86; data[682] = -7; data[683] = -23;
        data[684] = -128; data[685] = -120; data[686] = -66; data[687] = -84; data[688] = 56; data[689] = 121;
        data[690] = 83; data[691] = -8; data[692] = 21; data[693] = -128; data[694] = 105; data[695] = 1;
        data[696] = -98; data[697] = -8; data[698] = 48; data[699] = -101; data[700] = 125; data[701] = 80;
        data[702] = -27; data[703] = 103; data[704] = -2; data[705] = -98; data[706] = -33; data[707] = 91;
        data[708] = 84; data[709] = -66; data[710] = -29; data[711] = -125; data[712] = 57; data[713] = -36;
        data[714] = 72; data[715] = -44; data[716] = 82; data[717] = -12; data[718] = -85; data[719] = -106;
        data[720] = -40; data[721] = -53; data[722] = 54; data[723] = -40; data[724] = 54; data[725] = 101;
        data[726] = -23; data[727] = 25; data[728] = 51; data[729] = 5; data[730] = 58; data[731] = -91;
        data[732] = 62; data[733] = 28; data[734] = 96; data[735] = 96; data[736] = 121; data[737] = 45;
        data[738] = -84; data[739] = -24; data[740] = 56; data[741] = 79; data[742] = -87; data[743] = -115;
        data[744] = -2; data[745] = 1; data[746] = -9; data[747] = 39; data[748] = 79; data[749] = -11;
        data[750] = -27; data[751] = -17; data[752] = -48; data[753] = 63; data[754] = 88; data[755] = -45;
        data[756] = 54; data[757] = 94; data[758] = -54; data[759] = 46; data[760] = -45; data[761] = 50;
        data[762] = 43; data[763] = -86; data[764] = 70; data[765] = -110; data[766] = 47; data[767] = -11;
        data[768] = -51; data[769] = -15; data[770] = -87; data[771] = 101; data[772] = -22; data[773] = -65;
        data[774] = 21; data[775] = -89; data[776] = -11; data[777] = -6; data[778] = 76; data[779] = 31;
        data[780] = 71; data[781] = 23; data[782] = 57; data[783] = 42; data[784] = 109; data[785] = -98;
        data[786] = -90; data[787] = -124; data[788] = 51; data[789] = 2; data[790] = 3; data[791] = -6;
        data[792] = 50; data[793] = 92; data[794] = -5; data[795] = -11; data[796] = 118; data[797] = 82;
        data[798] = 13; data[799] = 73; data[800] = 125; data[801] = -77; data[802] = -114; data[803] = 38;
        data[804] = -84; data[805] = 68; data[806] = 40; data[807] = -46; data[808] = -78; data[809] = 62;
        data[810] = 46; data[811] = -9; data[812] = 78; data[813] = 77; data[814] = 126; data[815] = -109;
        data[816] = -26; data[817] = 15; data[818] = 24; data[819] = -65; data[820] = 121; data[821] = -94;
        data[822] = 15; data[823] = 72; data[824] = -120; data[825] = 107; data[826] = 17; data[827] = 33;
        data[828] = 110; data[829] = -99; data[830] = 17; data[831] = 6; data[832] = -41; data[833] = 62;
        data[834] = -6; data[835] = -124; data[836] = 69; data[837] = -44; data[838] = 91; data[839] = 38;
        data[840] = -27; data[841] = 123; data[842] = 114; data[843] = 68; data[844] = 24; data[845] = 81;
        data[846] = 63; data[847] = -106; data[848] = -61; data[849] = -13; data[850] = -35; data[851] = -127;
        data[852] = 77; data[853] = -116; data[854] = -107; data[855] = 99; data[856] = -97; data[857] = 22;
        data[858] = 27; data[859] = 24; data[860] = 69; data[861] = -24; data[862] = -12; data[863] = -53;
        data[864] = -109; data[865] = -69; data[866] = 92; data[867] = -104; data[868] = 93; data[869] = -25;
        data[870] = -114; data[871] = 24; data[872] = 54; data[873] = -69; data[874] = -102; data[875] = -119;
        data[876] = -101; data[877] = 13; data[878] = -83; data[879] = -68; data[880] = -64; data[881] = -98;
        data[882] = -101; data[883] = -98; data[884] = -66; data[885] = 38; data[886] = 11; data[887] = 103;
        data[888] = 3; data[889] = -78; data[890] = -114; data[891] = 83; data[892] = 46; data[893] = -124;
        data[894] = 49; data[895] = 7; data[896] = -36; data[897] = 18; data[898] = 51; data[899] = -59;
        data[900] = 90; data[901] = 97; data[902] = -52; data[903] = -104; data[904] = 77; data[905] = 20;
        data[906] = 67; data[907] = 29; data[908] = 53; data[909] = -26; data[910] = 37; data[911] = -18;
        data[912] = -55; data[913] = -14; data[914] = -78; data[915] = -91; data[916] = -32; data[917] = 50;
        data[918] = -66; data[919] = -67; data[920] = 116; data[921] = -57; data[922] = -108; data[923] = 95;
        data[924] = -102; data[925] = 21; data[926] = -63; data[927] = 64; data[928] = -27; data[929] = 93;
        data[930] = -100; data[931] = 61; data[932] = 105; data[933] = 101; data[934] = -29; data[935] = 7;
        data[936] = -8; data[937] = 27; data[938] = -86; data[939] = 81; data[940] = -49; data[941] = 4;
        data[942] = -22; data[943] = -40; data[944] = 20; data[945] = -69; data[946] = 29; data[947] = -45;
        data[948] = 31; data[949] = 98; data[950] = 27; data[951] = 14; data[952] = 1; data[953] = -116;
        data[954] = 123; data[955] = 25; data[956] = -90; data[957] = 26; data[958] = 81; data[959] = 56;
        data[960] = -68; data[961] = 104; data[962] = -33; data[963] = -66; data[964] = -97; data[965] = 46;
        data[966] = 96; data[967] = 2; data[968] = -14; data[969] = -18; data[970] = 100; data[971] = -70;
        data[972] = -103; data[973] = -15; data[974] = -91; data[975] = 35; data[976] = -52; data[977] = -82;
        data[978] = 40; data[979] = 85; data[980] = 77; data[981] = -104; data[982] = 110; data[983] = 98;
        data[984] = 21; data[985] = -78; data[986] = 105; data[987] = -95; data[988] = 44; data[989] = 59;
        data[990] = 91; data[991] = 42; data[992] = 86; data[993] = -27; data[994] = 125; data[995] = 1;
        data[996] = -121; data[997] = 79; data[998] = -120; data[999] = 98; data[1000] = 14; data[1001] = 25;
        data[1002] = -105; data[1003] = 125; data[1004] = 81; data[1005] = 35; data[1006] = 43; data[1007] = 87;
        data[1008] = 45; data[1009] = -53; data[1010] = 110; data[1011] = 31; data[1012] = -77; data[1013] = -123;
        data[1014] = -22; data[1015] = -59; data[1016] = -19; data[1017] = 1; data[1018] = 9; data[1019] = -19;
        data[1020] = -74; data[1021] = 105; data[1022] = 89; data[1023] = -53; data[1024] = 123; data[1025] = 60;
        data[1026] = 115; data[1027] = -104; data[1028] = -53; data[1029] = 71; data[1030] = 15; data[1031] = 75;
        data[1032] = 73; data[1033] = 66; data[1034] = 67; data[1035] = -58; data[1036] = -19; data[1037] = 31;
        data[1038] = 118; data[1039] = 41; data[1040] = -87; data[1041] = 56; data[1042] = -126; data[1043] = -53;
        data[1044] = -92; data[1045] = -3; data[1046] = 107; data[1047] = -89; data[1048] = -98; data[1049] = 33;
        data[1050] = -119; data[1051] = 43; data[1052] = -98; data[1053] = 88; data[1054] = -45; data[1055] = 36;
        data[1056] = -16; data[1057] = -75; data[1058] = -74; data[1059] = 29; data[1060] = 112; data[1061] = 101;
        data[1062] = -2; data[1063] = 25; data[1064] = -98; data[1065] = -3; data[1066] = -98; data[1067] = -121;
        data[1068] = -86; data[1069] = -44; data[1070] = -68; data[1071] = 24; data[1072] = -81; data[1073] = -25;
        data[1074] = -113; data[1075] = -126; data[1076] = 81; data[1077] = 84; data[1078] = 29; data[1079] = -17;
        data[1080] = -42; data[1081] = 57; data[1082] = -6; data[1083] = 49; data[1084] = -44; data[1085] = -94;
        data[1086] = -123; data[1087] = -50; data[1088] = 85; data[1089] = -19; data[1090] = 65; data[1091] = -30;
        data[1092] = 88; data[1093] = 22; data[1094] = 87; data[1095] = -2; data[1096] = -109; data[1097] = -82;
        data[1098] = -127; data[1099] = -126; data[1100] = -106; data[1101] = -116; data[1102] = 5; data[1103] = -72;
        data[1104] = 69; data[1105] = 28; data[1106] = -98; data[1107] = -77; data[1108] = 116; data[1109] = -60;
        data[1110] = 73; data[1111] = 75; data[1112] = -90; data[1113] = 101; data[1114] = -3; data[1115] = 61;
        data[1116] = -45; data[1117] = 56; data[1118] = -44; data[1119] = -29; data[1120] = 56; data[1121] = 22;
        data[1122] = -38; data[1123] = -25; data[1124] = 15; data[1125] = 73; data[1126] = 44; data[1127] = -118;
        data[1128] = -68; data[1129] = 31; data[1130] = -120; data[1131] = -16; data[1132] = -40; data[1133] = 49;
        data[1134] = 72; data[1135] = -108; data[1136] = 16; data[1137] = -72; data[1138] = 29; data[1139] = 4;
        data[1140] = 34; data[1141] = -127; data[1142] = -102; data[1143] = 68; data[1144] = -16; data[1145] = 119;
        data[1146] = -26; data[1147] = -76; data[1148] = -10; data[1149] = 112; data[1150] = -84; data[1151] = -76;
        data[1152] = 32; data[1153] = -33; data[1154] = -34; data[1155] = -127; data[1156] = 45; data[1157] = 24;
        data[1158] = 78; data[1159] = -8; data[1160] = 40; data[1161] = 117; data[1162] = -19; data[1163] = -51;
        data[1164] = 75; data[1165] = -105; data[1166] = -53; data[1167] = 99; data[1168] = -63; data[1169] = 6;
        data[1170] = -47; data[1171] = 44; data[1172] = 3; data[1173] = 79; data[1174] = 43; data[1175] = 26;
        data[1176] = -97; data[1177] = -53; data[1178] = -18; data[1179] = -49; data[1180] = -24; data[1181] = -2;
        data[1182] = -42; data[1183] = 36; data[1184] = 23; data[1185] = -112; data[1186] = -60; data[1187] = -67;
        data[1188] = 45; data[1189] = 54; data[1190] = -34; data[1191] = -3; data[1192] = 33; data[1193] = -6;
        data[1194] = -68; data[1195] = 20; data[1196] = -88; data[1197] = -102; data[1198] = -91; data[1199] = 71;
        data[1200] = 114; data[1201] = -26; data[1202] = -91; data[1203] = -11; data[1204] = -112; data[1205] = 93;
        data[1206] = -120; data[1207] = 29; data[1208] = 2; data[1209] = -65; data[1210] = 47; data[1211] = 83;
        data[1212] = 59; data[1213] = 58; data[1214] = -108; data[1215] = 31; data[1216] = 29; data[1217] = 68;
        data[1218] = -110; data[1219] = 29; data[1220] = -3; data[1221] = 30; data[1222] = -115; data[1223] = -55;
        data[1224] = 32; data[1225] = 122; data[1226] = 124; data[1227] = -46; data[1228] = 78; data[1229] = -58;
        data[1230] = -26; data[1231] = 69; data[1232] = -87; data[1233] = 124; data[1234] = 10; data[1235] = -18;
        data[1236] = 125; data[1237] = -25; data[1238] = -26; data[1239] = -109; data[1240] = -60; data[1241] = -42;
        data[1242] = 14; data[1243] = 89; data[1244] = 124; data[1245] = -50; data[1246] = 48; data[1247] = -6;
        data[1248] = 15; data[1249] = -104; data[1250] = -8; data[1251] = 40; data[1252] = -83; data[1253] = -32;
        data[1254] = -124; data[1255] = -94; data[1256] = -102; data[1257] = -71; data[1258] = -3; data[1259] = 62;
        data[1260] = -34; data[1261] = -102; data[1262] = -61; data[1263] = -108; data[1264] = -10; data[1265] = 50;
        data[1266] = -123; data[1267] = -44; data[1268] = 86; data[1269] = -113; data[1270] = 22; data[1271] = -43;
        data[1272] = 126; data[1273] = 37; data[1274] = 41; data[1275] = -35; data[1276] = -24; data[1277] = 72;
        data[1278] = -55; data[1279] = 37; data[1280] = -61; data[1281] = -77; data[1282] = 71; data[1283] = 110;
        data[1284] = 41; data[1285] = 25; data[1286] = 101; data[1287] = 110; data[1288] = -89; data[1289] = 8;
        data[1290] = -69; data[1291] = -83; data[1292] = 42; data[1293] = 116; data[1294] = -79; data[1295] = 113;
        data[1296] = -47; data[1297] = -5; data[1298] = -79; data[1299] = -3; data[1300] = 60; data[1301] = 37;
        data[1302] = -18; data[1303] = 52; data[1304] = -128; data[1305] = -98; data[1306] = 37; data[1307] = -110;
        data[1308] = -76; data[1309] = 81; data[1310] = -75; data[1311] = 104; data[1312] = -74; data[1313] = -43;
        data[1314] = 118; data[1315] = 81; data[1316] = -7; data[1317] = 5; data[1318] = 93; data[1319] = -109;
        data[1320] = 91; data[1321] = -74; data[1322] = -126; data[1323] = 51; data[1324] = 8; data[1325] = -14;
        data[1326] = 83; data[1327] = 99; data[1328] = -116; data[1329] = 78; data[1330] = -27; data[1331] = 46;
        data[1332] = -77; data[1333] = -20; data[1334] = 42; data[1335] = 93; data[1336] = -53; data[1337] = 39;
        data[1338] = 69; data[1339] = -41; data[1340] = 32; data[1341] = 95; data[1342] = -101; data[1343] = -1;
        data[1344] = 81; data[1345] = -68; data[1346] = 114; data[1347] = -11; data[1348] = -52; data[1349] = -6;
        data[1350] = 27; data[1351] = 59; data[1352] = 89; data[1353] = 40; data[1354] = 59; data[1355] = -82;
        data[1356] = -118; data[1357] = -111; data[1358] = 64; data[1359] = 100; data[1360] = -59; data[1361] = -120;
        data[1362] = 7; data[1363] = -92; data[1364] = -55; data[1365] = -20; data[1366] = -23; data[1367] = -20;
        data[1368] = 94; data[1369] = 93; data[1370] = -127; data[1371] = -2; data[1372] = -68; data[1373] = 57;
        data[1374] = 39; data[1375] = 54; data[1376] = -13; data[1377] = 24; data[1378] = -7; data[1379] = 87;
        data[1380] = 0; data[1381] = -30; data[1382] = -60; data[1383] = 7; data[1384] = 48; data[1385] = 34;
        data[1386] = 52; data[1387] = -88; data[1388] = 24; data[1389] = 3; data[1390] = 74; data[1391] = -15;
        data[1392] = 31; data[1393] = -31; data[1394] = -65; data[1395] = -29; data[1396] = -37; data[1397] = -46;
        data[1398] = -80; data[1399] = -115; data[1400] = -112; data[1401] = 50; data[1402] = 88; data[1403] = 114;
        data[1404] = -35; data[1405] = -104; data[1406] = 109; data[1407] = 44; data[1408] = 45; data[1409] = -22;
        data[1410] = 21; data[1411] = -128; data[1412] = -91; data[1413] = 88; data[1414] = -98; data[1415] = -53;
        data[1416] = 78; data[1417] = -47; data[1418] = -67; data[1419] = 98; data[1420] = -96; data[1421] = -70;
        data[1422] = 76; data[1423] = 113; data[1424] = 114; data[1425] = -112; data[1426] = -95; data[1427] = 55;
        data[1428] = -53; data[1429] = 97; data[1430] = -59; data[1431] = -83; data[1432] = 37; data[1433] = 26;
        data[1434] = -91; data[1435] = -64; data[1436] = -38; data[1437] = -45; data[1438] = 126; data[1439] = 107;
        data[1440] = -44; data[1441] = 46; data[1442] = -79; data[1443] = -78; data[1444] = -23; data[1445] = -61;
        data[1446] = -24; data[1447] = -31; data[1448] = 10; data[1449] = 52; data[1450] = -17; data[1451] = -46;
        data[1452] = -118; data[1453] = -23; data[1454] = -21; data[1455] = -81; data[1456] = 100; data[1457] = 78;
        data[1458] = 23; data[1459] = 117; data[1460] = -28; data[1461] = 81; data[1462] = 89; data[1463] = -85;
        data[1464] = -102; data[1465] = 40; data[1466] = -31; data[1467] = 121; data[1468] = 10; data[1469] = -15;
        data[1470] = 116; data[1471] = 12; data[1472] = -100; data[1473] = -126; data[1474] = -76; data[1475] = 18;
        data[1476] = -94; data[1477] = 53; data[1478] = 78; data[1479] = -37; data[1480] = -1; data[1481] = -86;
        data[1482] = 64; data[1483] = 37; data[1484] = 14; data[1485] = -68; data[1486] = 101; data[1487] = -53;
        data[1488] = 65; data[1489] = -20; data[1490] = 45; data[1491] = -107; data[1492] = 125; data[1493] = 22;
        data[1494] = -120; data[1495] = -89; data[1496] = 95; data[1497] = 21; data[1498] = -15; data[1499] = -67;
        data[1500] = -57; data[1501] = -85; data[1502] = 9; data[1503] = -30; data[1504] = 120; data[1505] = -88;
        data[1506] = 60; data[1507] = -112; data[1508] = 48; data[1509] = 37; data[1510] = -116; data[1511] = -17;
        data[1512] = -72; data[1513] = -10; data[1514] = -112; data[1515] = -120; data[1516] = 104; data[1517] = 115;
        data[1518] = 100; data[1519] = -16; data[1520] = -56; data[1521] = -3; data[1522] = -90; data[1523] = -45;
        data[1524] = 1; data[1525] = -119; data[1526] = -45; data[1527] = -43; data[1528] = 39; data[1529] = 92;
        data[1530] = 32; data[1531] = 0; data[1532] = -1; data[1533] = -97; data[1534] = 35; data[1535] = -46;
        data[1536] = -91; data[1537] = 114; data[1538] = -16; data[1539] = 112; data[1540] = -21; data[1541] = 109;
        data[1542] = -27; data[1543] = 47; data[1544] = -39; data[1545] = -96; data[1546] = 69; data[1547] = -95;
        data[1548] = 88; data[1549] = 71; data[1550] = -31; data[1551] = 65; data[1552] = 52; data[1553] = -50;
        data[1554] = 23; data[1555] = -112; data[1556] = 96; data[1557] = 9; data[1558] = 12; data[1559] = 87;
        data[1560] = -85; data[1561] = -107; data[1562] = 6; data[1563] = 108; data[1564] = -88; data[1565] = 27;
        data[1566] = -95; data[1567] = 34; data[1568] = 100; data[1569] = 122; data[1570] = -94; data[1571] = 63;
        data[1572] = 46; data[1573] = -57; data[1574] = 71; data[1575] = -44; data[1576] = 96; data[1577] = -117;
        data[1578] = 8; data[1579] = 115; data[1580] = 17; data[1581] = -12; data[1582] = 4; data[1583] = 94;
        data[1584] = 46; data[1585] = 73; data[1586] = 90; data[1587] = -51; data[1588] = -14; data[1589] = 1;
        data[1590] = -116; data[1591] = -32; data[1592] = 48; data[1593] = 107; data[1594] = -84; data[1595] = 126;
        data[1596] = -15; data[1597] = -82; data[1598] = 75; data[1599] = -34; data[1600] = 1; data[1601] = -82;
        data[1602] = 29; data[1603] = -64; data[1604] = -14; data[1605] = -123; data[1606] = 112; data[1607] = -76;
        data[1608] = -75; data[1609] = -126; data[1610] = -38; data[1611] = -8; data[1612] = 19; data[1613] = 53;
        data[1614] = 93; data[1615] = -50; data[1616] = -83; data[1617] = 5; data[1618] = -20; data[1619] = 107;
        data[1620] = 1; data[1621] = -70; data[1622] = 122; data[1623] = 20; data[1624] = -26; data[1625] = 5;
        data[1626] = -69; data[1627] = -25; data[1628] = 118; data[1629] = 35; data[1630] = 13; data[1631] = -119;
        data[1632] = -119; data[1633] = -33; data[1634] = -84; data[1635] = -117; data[1636] = -95; data[1637] = 81;
        data[1638] = -85; data[1639] = 122; data[1640] = 122; data[1641] = 34; data[1642] = 76; data[1643] = 106;
        data[1644] = -27; data[1645] = -9; data[1646] = -36; data[1647] = 64; data[1648] = 11; data[1649] = 118;
        data[1650] = 88; data[1651] = -101; data[1652] = -103; data[1653] = -54; data[1654] = -5; data[1655] = 59;
        data[1656] = 10; data[1657] = -42; data[1658] = 42; data[1659] = 122; data[1660] = 91; data[1661] = 116;
        data[1662] = -12; data[1663] = -75; data[1664] = 95; data[1665] = -13; data[1666] = -86; data[1667] = -59;
        data[1668] = -57; data[1669] = -6; data[1670] = 85; data[1671] = 25; data[1672] = -59; data[1673] = 5;
        data[1674] = -33; data[1675] = -88; data[1676] = 52; data[1677] = 113; data[1678] = 39; data[1679] = 59;
        data[1680] = -50; data[1681] = 61; data[1682] = 57; data[1683] = -87; data[1684] = -57; data[1685] = 82;
        data[1686] = 39; data[1687] = -127; data[1688] = -90; data[1689] = -73; data[1690] = -29; data[1691] = -40;
        data[1692] = 52; data[1693] = 110; data[1694] = -106; data[1695] = -23; data[1696] = 44; data[1697] = -22;
        data[1698] = 40; data[1699] = -55; data[1700] = -69; data[1701] = 117; data[1702] = 106; data[1703] = -60;
        data[1704] = -77; data[1705] = -44; data[1706] = -84; data[1707] = -86; data[1708] = 14; data[1709] = 108;
        data[1710] = 122; data[1711] = -7; data[1712] = -10; data[1713] = 111; data[1714] = -54; data[1715] = 111;
        data[1716] = -59; data[1717] = -17; data[1718] = 40; data[1719] = -56; data[1720] = -54; data[1721] = 106;
        data[1722] = 67; data[1723] = -122; data[1724] = -102; data[1725] = 95; data[1726] = -56; data[1727] = 14;
        data[1728] = -81; data[1729] = 7; data[1730] = 48; data[1731] = -116; data[1732] = -28; data[1733] = -32;
        data[1734] = 30; data[1735] = 90; data[1736] = 46; data[1737] = -29; data[1738] = 25; data[1739] = -5;
        data[1740] = -86; data[1741] = -81; data[1742] = -24; data[1743] = 24; data[1744] = -87; data[1745] = -34;
        data[1746] = -115; data[1747] = -65; data[1748] = 106; data[1749] = -115; data[1750] = -37; data[1751] = 15;
        data[1752] = 5; data[1753] = 33; data[1754] = 5; data[1755] = 97; data[1756] = 32; data[1757] = 79;
        data[1758] = -14; data[1759] = -44; data[1760] = -109; data[1761] = 102; data[1762] = -55; data[1763] = -94;
        data[1764] = 75; data[1765] = -67; data[1766] = -54; data[1767] = 118; data[1768] = -65; data[1769] = -27;
        data[1770] = 88; data[1771] = 110; data[1772] = 50; data[1773] = 98; data[1774] = -40; data[1775] = -85;
        data[1776] = -31; data[1777] = 37; data[1778] = 12; data[1779] = -111; data[1780] = -88; data[1781] = -13;
        data[1782] = 83; data[1783] = -97; data[1784] = -94; data[1785] = 39; data[1786] = -80; data[1787] = 93;
        data[1788] = -70; data[1789] = -71; data[1790] = -90; data[1791] = 70; data[1792] = 55; data[1793] = -9;
        data[1794] = 84; data[1795] = 67; data[1796] = 110; data[1797] = 0; data[1798] = 92; data[1799] = -7;
        data[1800] = 85; data[1801] = -125; data[1802] = -68; data[1803] = -29; data[1804] = -104; data[1805] = -50;
        data[1806] = 14; data[1807] = -10; data[1808] = 32; data[1809] = 95; data[1810] = -40; data[1811] = -62;
        data[1812] = -41; data[1813] = 33; data[1814] = -54; data[1815] = -61; data[1816] = 61; data[1817] = 115;
        data[1818] = 45; data[1819] = 119; data[1820] = -27; data[1821] = 93; data[1822] = -14; data[1823] = 0;
        data[1824] = 16; data[1825] = -6; data[1826] = 22; data[1827] = 102; data[1828] = 46; data[1829] = 115;
        data[1830] = -22; data[1831] = 38; data[1832] = 24; data[1833] = 30; data[1834] = 77; data[1835] = -94;
        data[1836] = 12; data[1837] = 9; data[1838] = -95; data[1839] = -126; data[1840] = -26; data[1841] = -55;
        data[1842] = 45; data[1843] = 79; data[1844] = 21; data[1845] = -44; data[1846] = 95; data[1847] = -54;
        data[1848] = 109; data[1849] = 55; data[1850] = -106; data[1851] = 101; data[1852] = 117; data[1853] = -100;
        data[1854] = 107; data[1855] = -90; data[1856] = -117; data[1857] = -58; data[1858] = 46; data[1859] = 30;
        data[1860] = 49; data[1861] = 43; data[1862] = -88; data[1863] = 41; data[1864] = 104; data[1865] = -32;
        data[1866] = 6; data[1867] = -101; data[1868] = 12; data[1869] = -71; data[1870] = 2; data[1871] = 113;
        data[1872] = 1; data[1873] = 10; data[1874] = -101; data[1875] = -101; data[1876] = -69; data[1877] = -97;
        data[1878] = 98; data[1879] = -16; data[1880] = 19; data[1881] = -76; data[1882] = 35; data[1883] = -59;
        data[1884] = -36; data[1885] = 46; data[1886] = -61; data[1887] = 24; data[1888] = -60; data[1889] = -126;
        data[1890] = -64; data[1891] = 123; data[1892] = -80; data[1893] = -81; data[1894] = -15; data[1895] = 116;
        data[1896] = -20; data[1897] = -81; data[1898] = -73; data[1899] = -53; data[1900] = -55; data[1901] = 81;
        data[1902] = 62; data[1903] = 1; data[1904] = -30; data[1905] = -112; data[1906] = -7; data[1907] = -64;
        data[1908] = -8; data[1909] = 19; data[1910] = 39; data[1911] = -99; data[1912] = -52; data[1913] = -19;
        data[1914] = 93; data[1915] = 51; data[1916] = -115; data[1917] = -22; data[1918] = 23; data[1919] = -115;
        data[1920] = 85; data[1921] = -112; data[1922] = 71; data[1923] = -106; data[1924] = -96; data[1925] = 11;
        data[1926] = -54; data[1927] = 94; data[1928] = -120; data[1929] = 49; data[1930] = -44; data[1931] = -92;
        data[1932] = 92; data[1933] = 29; data[1934] = 21; data[1935] = 126; data[1936] = -27; data[1937] = 91;
        data[1938] = 85; data[1939] = 27; data[1940] = -4; data[1941] = 16; data[1942] = 114; data[1943] = -10;
        data[1944] = 38; data[1945] = -50; data[1946] = 46; data[1947] = -61; data[1948] = 105; data[1949] = -127;
        data[1950] = 49; data[1951] = -102; data[1952] = -48; data[1953] = -81; data[1954] = 75; data[1955] = 46;
        data[1956] = 101; data[1957] = -65; data[1958] = 123; data[1959] = 63; data[1960] = 41; data[1961] = 92;
        data[1962] = 111; data[1963] = 119; data[1964] = -104; data[1965] = -21; data[1966] = -37; data[1967] = -69;
        data[1968] = -34; data[1969] = -27; data[1970] = 122; data[1971] = -6; data[1972] = 70; data[1973] = -16;
        data[1974] = 96; data[1975] = -67; data[1976] = -74; data[1977] = 56; data[1978] = 47; data[1979] = -120;
        data[1980] = 27; data[1981] = -88; data[1982] = 77; data[1983] = -115; data[1984] = -91; data[1985] = 47;
        data[1986] = 72; data[1987] = -106; data[1988] = 101; data[1989] = 111; data[1990] = -86; data[1991] = 60;
        data[1992] = -90; data[1993] = -56; data[1994] = -95; data[1995] = -30; data[1996] = 77; data[1997] = 77;
        data[1998] = -96; data[1999] = -52; data[2000] = -50; data[2001] = -107; data[2002] = -35; data[2003] = -118;
        data[2004] = 28; data[2005] = 105; data[2006] = -1; data[2007] = 12; data[2008] = -19; data[2009] = 116;
        data[2010] = -82; data[2011] = 83; data[2012] = -100; data[2013] = -70; data[2014] = -109; data[2015] = -56;
        data[2016] = 12; data[2017] = 11; data[2018] = -49; data[2019] = 40; data[2020] = -10; data[2021] = 54;
        data[2022] = -33; data[2023] = -18; data[2024] = -110; data[2025] = -75; data[2026] = 8;

        // Fills the caption text that paint draws in the corner of the splash.
        caption = new byte[18];
        caption[0] = 115; caption[1] = 112; caption[2] = 108; caption[3] = 97; caption[4] = 115; caption[5] = 104;
        caption[6] = 46; caption[7] = 97; caption[8] = 112; caption[9] = 112; caption[10] = 46; caption[11] = 101;
        caption[12] = 120; caption[13] = 97; caption[14] = 109; caption[15] = 112; caption[16] = 108; caption[17] = 101;
    }

    // ---------------------------------------------------------------------
    // Static helpers
    // ---------------------------------------------------------------------

    /** Loads a map definition and its frames from the resource described by the arguments. */
    private static Tile[] loadMap(int id, int resourceId, MeshCanvas canvas, int extra1, int extra2) {
        // Any Throwable, checked or not, leaves through rethrow unchanged, so this method needs no
        // throws clause.
        try {
            InputStream source = null;
            DataInputStream in = null;
            // Any failure to load the resource is swallowed here; source then stays null and the
            // single-tile fallback below is used.
            try {
                source = new ByteArrayInputStream(Game.loadResource(resourceId));
                in = new DataInputStream(source);
            } catch (Exception e) {
            }
            // Fallback: a single Tile built from id becomes the only cell, with one frame holding
            // one tile at offset 0, one sequence {0}, and bounds equal to the tile's size.
            if (source == null) {
                Tile[] single = { new Tile(id) };
                if (canvas != null) {
                    canvas.frames = single;
                    canvas.tileFrames = new short[][] { { 0 } };
                    canvas.tileOffsetX = new short[][] { { 0 } };
                    canvas.tileOffsetY = new short[][] { { 0 } };
                    canvas.frameSequences = new byte[][] { { 0 } };
                    canvas.currentSequence = canvas.frameSequences[0];
                    canvas.bounds = new short[] { 0, 0, (short) single[0].width, single[0].height };
                    canvas.frameBounds = new short[][] { canvas.bounds };
                }
                return single;
            }
            // Stream header: a mode byte, a wide flag that picks short rather than byte
            // coordinates later on, then the count of reference Tiles as a short.
            int mode = in.read();
            boolean wide = in.readBoolean();
            Tile[] refs = new Tile[in.readShort()];
            boolean sharedMap = false;

            // Mode 2 reads one sheet id, then four unsigned bytes (x, y, w, h) for each reference,
            // each cut from that sheet.
            if (mode == 2) {
                // Map that shares the sprite sheet of another map (by frame id).
                if (refs.length > 0) {
                    int refId = in.readInt();
                    // This check must come before getOrCreateFrame, which would register the key.
                    // sharedMap is therefore true only when some earlier canvas has already loaded
                    // this sheet.
                    sharedMap = framesByKey.containsKey(String.valueOf(refId));
                    Tile root = getOrCreateFrame(refId, canvas);
                    for (int i = 0; i < refs.length; i++) {
                        int fx = in.read();
                        int fy = in.read();
                        int fw = in.read();
                        int fh = in.read();
                        refs[i] = new Tile(root, fx, fy, fw, fh);
                    }
                }
            } else if (mode == 1) {
                // Map that owns a sprite sheet and its cell rectangles.
                if (refs.length > 0) {
                    // Mode 1: cells may be rectangles of a Tile built from this map's own id, or
                    // whole sheets listed after an unsigned sheet count.
                    Tile owner = new Tile(id);
                    Tile[] sheets = null;
                    int sheetCount = in.read();
                    if (sheetCount > 0) {
                        sheets = new Tile[sheetCount];
                        if (canvas != null) canvas.frameIds = new int[sheetCount];
                        for (int i = 0; i < sheetCount; i++) {
                            int refId = in.readInt();
                            if (canvas != null) canvas.frameIds[i] = refId;
                            sheets[i] = getOrCreateFrame(refId, canvas);
                        }
                    }
                    for (int i = 0; i < refs.length; i++) {
                        byte sheetIdx = -1;
                        // With sheets present, each reference starts with a signed index byte; -1
                        // means a rectangle in owner, and any other value picks sheets[sheetIdx].
                        // With no sheets, sheetIdx stays -1.
                        if (sheetCount > 0) sheetIdx = in.readByte();
                        if (sheetIdx == -1) {
                            int fx;
                            int fy;
                            int fw;
                            int fh;
                            // Rectangle fields are unsigned bytes when the owner is at most 256 in
                            // both dimensions, and signed shorts otherwise; a 300x200 owner takes
                            // the short path.
                            if (owner.width <= 256 && owner.height <= 256) {
                                fx = in.read();
                                fy = in.read();
                                fw = in.read();
                                fh = in.read();
                            } else {
                                fx = in.readShort();
                                fy = in.readShort();
                                fw = in.readShort();
                                fh = in.readShort();
                            }
                            refs[i] = new Tile(owner, fx, fy, fw, fh);
                        } else {
                            refs[i] = sheets[sheetIdx];
                        }
                    }
                }
            } else {
                // Map that only references frames owned by others (by frame id).
                if (canvas != null) canvas.frameIds = new int[refs.length];
                // Default mode: each reference is a whole sheet given by its frame id, and the ids
                // are also kept in frameIds.
                for (int i = 0; i < refs.length; i++) {
                    int refId = in.readInt();
                    if (canvas != null) canvas.frameIds[i] = refId;
                    refs[i] = getOrCreateFrame(refId, canvas);
                }
            }

            // Cells: a short count, then for each cell an unsigned reference index and a flags
            // byte. updateVertices reads the flags: exactly 2 mirrors the cell and bit 4 rotates
            // it.
            Tile[] result = new Tile[in.readShort()];
            for (int i = 0; i < result.length; i++) {
                int sourceFrameIndex = in.read();
                int flags = in.read();
                result[i] = new Tile(refs[sourceFrameIndex], flags);
            }
            // Without a canvas only the cells are needed, so the rest of the stream is never read.
            if (canvas == null) return result;

            canvas.frames = result;
            int frameCount = in.readShort();
            canvas.tileFrames = new short[frameCount][];
            canvas.tileOffsetX = new short[frameCount][];
            canvas.tileOffsetY = new short[frameCount][];
            canvas.frameBounds = new short[frameCount][4];
            canvas.bounds = new short[4];

            // Reads every frame's tiles while computing the overall map bounds.
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            canvas.maxTilesPerFrame = Integer.MIN_VALUE;
            for (int f = 0; f < frameCount; f++) {
                // Reading source directly stays in step with in, because DataInputStream adds no
                // buffering of its own. The tile count and the tile index are unsigned bytes.
                int tiles = source.read();
                canvas.maxTilesPerFrame = Math.max(canvas.maxTilesPerFrame, tiles);
                canvas.tileFrames[f] = new short[tiles];
                canvas.tileOffsetX[f] = new short[tiles];
                canvas.tileOffsetY[f] = new short[tiles];
                for (int t = 0; t < tiles; t++) {
                    int tileRef = source.read();
                    short ox;
                    short oy;
                    // Wide maps store offsets as signed shorts; narrow maps store them as signed
                    // bytes, from -128 to 127.
                    if (wide) {
                        ox = in.readShort();
                        oy = in.readShort();
                    } else {
                        ox = in.readByte();
                        oy = in.readByte();
                    }
                    canvas.tileFrames[f][t] = (short) tileRef;
                    canvas.tileOffsetX[f][t] = ox;
                    canvas.tileOffsetY[f][t] = oy;
                    if (ox < minX) minX = ox;
                    // The far edges come from offset plus cell size; for example, a 16-wide tile
                    // at ox = -8 pushes maxX to at least 8.
                    if (ox + canvas.frames[tileRef].width > maxX) maxX = ox + canvas.frames[tileRef].width;
                    if (oy < minY) minY = oy;
                    if (oy + canvas.frames[tileRef].height > maxY) maxY = oy + canvas.frames[tileRef].height;
                }
                // An optional explicit frame rectangle. In narrow maps x and y are signed bytes
                // while w and h are unsigned.
                if (in.readBoolean()) {
                    canvas.frameBounds[f] = new short[4];
                    if (wide) {
                        canvas.frameBounds[f][0] = in.readShort();
                        canvas.frameBounds[f][1] = in.readShort();
                        canvas.frameBounds[f][2] = in.readShort();
                        canvas.frameBounds[f][3] = in.readShort();
                    } else {
                        canvas.frameBounds[f][0] = in.readByte();
                        canvas.frameBounds[f][1] = in.readByte();
                        canvas.frameBounds[f][2] = (short) in.read();
                        canvas.frameBounds[f][3] = (short) in.read();
                    }
                    // A 1x1 rectangle serves as a marker: it becomes 0x0 and is left out of the
                    // union.
                    if (canvas.frameBounds[f][2] == 1 && canvas.frameBounds[f][3] == 1) {
                        canvas.frameBounds[f][3] = 0;
                        canvas.frameBounds[f][2] = 0;
                    } else {
                        if (canvas.frameBounds[f][0] < minX) minX = canvas.frameBounds[f][0];
                        if (canvas.frameBounds[f][0] + canvas.frameBounds[f][2] > maxX) maxX = canvas.frameBounds[f][0] + canvas.frameBounds[f][2];
                        if (canvas.frameBounds[f][1] < minY) minY = canvas.frameBounds[f][1];
                        if (canvas.frameBounds[f][1] + canvas.frameBounds[f][3] > maxY) maxY = canvas.frameBounds[f][1] + canvas.frameBounds[f][3];
                    }
                } else {
                    // Stores a reference to bounds, not a copy, so the union written later also
                    // becomes this frame's rectangle.
                    canvas.frameBounds[f] = canvas.bounds;
                }
            }

            // Reuse the texture of an already-created canvas that shares the same map id.
            if (sharedMap) {
                Enumeration keys = instancesByKey.keys();
                while (keys.hasMoreElements()) {
                    String k = (String) keys.nextElement();
                    if (k.startsWith(id + "/")) {
                        canvas.textureSet = ((MeshCanvas) instancesByKey.get(k)).textureSet;
                        break;
                    }
                }
            }
            // Otherwise builds an RGBA texture from the first cell's image, so the map needs at
            // least one cell. The 32 is passed to setImage as given.
            if (canvas.textureSet == null) {
                canvas.textureSet = Model.acquire(false);
                canvas.textureSet.setImage(new Image2D(Image2D.RGBA, result[0].image), 32);
            }

            // Flat shading with no perspective correction, applied to the appearance of the
            // renderer obtained for this texture set.
            PolygonMode polygonMode = new PolygonMode();
            polygonMode.setPerspectiveCorrectionEnable(false);
            polygonMode.setShading(PolygonMode.SHADE_FLAT);
            Renderer renderer = Renderer.obtain(canvas.textureSet, 1);
            renderer.appearance.setPolygonMode(polygonMode);

            // The mesh holds maxTilesPerFrame quads, enough for the largest frame.
            canvas.meshHandle = M3gUtil.createMeshHandle(canvas.textureSet, canvas.maxTilesPerFrame);
            // Four vertices per tile and three shorts per vertex; 5 tiles give (5 << 2) * 3 = 60
            // shorts.
            canvas.vertexBuffer = new short[(canvas.maxTilesPerFrame << 2) * 3];
            // Four vertices per tile and two bytes per vertex; 5 tiles give 40 bytes.
            canvas.uvBuffer = new byte[canvas.maxTilesPerFrame << 2 << 1];
            // These M3gUtil calls run in this order between createMeshHandle and loadModel, with
            // their arguments passed as written.
            M3gUtil.setLight(0, 1, 0, 0, 0, 0);
            M3gUtil.createMesh(new int[] { 0 }, canvas.maxTilesPerFrame, canvas.maxTilesPerFrame, 1, 1, 1, 1, 0, 1, 0, 0);
            M3gUtil.setDepthWrite(false);

            canvas.meshGroup = M3gUtil.loadModel(renderer);
            canvas.transform = new Pose();
            // Written last, so every frame that shares bounds now sees the union. Tiles at ox = -8
            // (16 wide) and ox = 4 (20 wide) give minX -8, maxX 24 and width 32.
            canvas.bounds[0] = (short) minX;
            canvas.bounds[1] = (short) minY;
            canvas.bounds[2] = (short) (maxX - minX);
            canvas.bounds[3] = (short) (maxY - minY);

            // Anchor points: an unsigned count, then x and y pairs whose size follows the wide
            // flag.
            int anchorCount = in.read();
            canvas.anchorX = new short[anchorCount];
            canvas.anchorY = new short[anchorCount];
            for (int a = 0; a < anchorCount; a++) {
                if (wide) {
                    canvas.anchorX[a] = in.readShort();
                    canvas.anchorY[a] = in.readShort();
                } else {
                    canvas.anchorX[a] = in.readByte();
                    canvas.anchorY[a] = in.readByte();
                }
            }
            // With no sequences stored, one sequence plays every frame in order for 100 each; 3
            // frames give {0, 1, 2} with durations {100, 100, 100}.
            int seqCount = in.read();
            if (seqCount == 0) {
                // No explicit sequences: build a single sequence spanning every frame.
                canvas.frameSequences = new byte[1][frameCount];
                canvas.frameDurations = new short[1][frameCount];
                for (int n = 0; n < frameCount; n++) {
                    canvas.frameSequences[0][n] = (byte) n;
                    canvas.frameDurations[0][n] = 100;
                }
            } else {
                canvas.frameSequences = new byte[seqCount][];
                canvas.frameDurations = new short[seqCount][];
                // Each stored sequence has an unsigned length, then a signed frame byte and a
                // short duration per step.
                for (int n = 0; n < seqCount; n++) {
                    int seqLen = in.read();
                    canvas.frameSequences[n] = new byte[seqLen];
                    canvas.frameDurations[n] = new short[seqLen];
                    for (int m = 0; m < seqLen; m++) {
                        canvas.frameSequences[n][m] = in.readByte();
                        canvas.frameDurations[n][m] = in.readShort();
                    }
                }
            }
            // Playback starts on sequence 0 at whatever frameIndex already holds, which is 0 on a
            // new instance.
            canvas.currentSequence = canvas.frameSequences[0];
            source.close();
            return result;
        } catch (Throwable t) { throw rethrow(t); }
    }

    /** Returns the frame for the given id, loading it (and registering the owner) on first use. */
    private static Tile getOrCreateFrame(int id, MeshCanvas canvas) {
        // Sheets are keyed by the decimal text of their id, the same form loadMap tests with
        // containsKey.
        String key = String.valueOf(id);
        Tile frame = (Tile) framesByKey.get(key);
        // framesByKey and ownersByKey are always written together, so a cached frame has an owners
        // array that can be extended.
        if (frame != null) {
            if (canvas != null) {
                MeshCanvas[] owners = (MeshCanvas[]) ownersByKey.get(key);
                MeshCanvas[] updated = new MeshCanvas[owners.length + 1];
                System.arraycopy(owners, 0, updated, 0, owners.length);
                updated[owners.length] = canvas;
                ownersByKey.put(key, updated);
            }
        } else {
            // On a miss the sheet is loaded through M3gUtil.resourceIdOf. It is cached only when a
            // canvas asks, so calls without a canvas build a new Tile each time.
            frame = new Tile(Game.loadResource(M3gUtil.resourceIdOf(id)));
            if (canvas != null) {
                framesByKey.put(key, frame);
                ownersByKey.put(key, new MeshCanvas[] { canvas });
            }
        }
        return frame;
    }

    // ---------------------------------------------------------------------
    // Instance construction and public API
    // ---------------------------------------------------------------------

    /** Creates a map instance and registers it for reference tracking. */
    public MeshCanvas(int id, int definition, int extra) {
        // loadMap runs before the key is registered, so it cannot find this instance when it
        // searches for a shared texture.
        sequenceIndex = 0;
        loopCount = 1;
        dirty = true;
        loadMap(id, definition, this, 1, 1);
        // The key combines the map id and the definition resource; loadMap matches instances by
        // its "id/" prefix.
        key = id + "/" + definition;
        instancesByKey.put(key, this);
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final int getSequenceIndex() {
        return sequenceIndex;
    }

    public final void resetFrame() {
        // Moves back to step 0 of a non-empty sequence without touching timeAccumulator or
        // rebuilding the vertices.
        if (0 < currentSequence.length) frameIndex = 0;
    }

    public final void setPosition(int x, int y, int angle) {
        posX = x;
        posY = y;
        // The transform is rebuilt from identity: x goes on the X axis and y on the Z axis, then
        // it rotates about X. Because the translation comes first, the rotation happens around the
        // translated origin.
        transform.setIdentity();
        transform.translate(posX, 0.0f, posY);
        transform.rotate(angle, 1, 0, 0);
    }

    /** Rebuilds the vertex and UV buffers for the current frame of the active sequence. */
    private void updateVertices() {
        // The sequence byte is masked to 0..255 and used as the frame number; the three lookups
        // give the parallel tile, X and Y arrays.
        short[] tiles = tileFrames[currentSequence[frameIndex] & 0xFF];
        short[] offX = tileOffsetX[currentSequence[frameIndex] & 0xFF];
        short[] offY = tileOffsetY[currentSequence[frameIndex] & 0xFF];
        int vIndex = 0;
        int tIndex = 0;
        // Tiles are emitted from last to first, the same order drawFrame uses. Y is negated, so a
        // 16x8 tile at (4, 2) gives vertices (4,-2), (4,-10), (20,-2), (20,-10).
        for (int t = tiles.length - 1; t >= 0; t--) {
            int w = frames[tiles[t]].width;
            short h = frames[tiles[t]].height;
            short ox = offX[t];
            short oy = offY[t];
            vertexBuffer[vIndex++] = ox;
            vertexBuffer[vIndex++] = (short) (-oy);
            // Skips the third component, leaving it as it was.
            vIndex++;
            vertexBuffer[vIndex++] = ox;
            vertexBuffer[vIndex++] = (short) ((-h) - oy);
            vIndex++;
            vertexBuffer[vIndex++] = (short) (ox + w);
            vertexBuffer[vIndex++] = (short) (-oy);
            vIndex++;
            vertexBuffer[vIndex++] = (short) (ox + w);
            vertexBuffer[vIndex++] = (short) ((-h) - oy);
            vIndex++;
            // Texture coordinates are cast to a signed byte and shifted down by 128 before use; u
            // = 10 gives uu = -118.
            int uu = ((byte) frames[tiles[t]].u) - 128;
            int vv = ((byte) frames[tiles[t]].v) - 128;
            // Only flags equal to exactly 2 mirror the cell: u starts at the right edge and width
            // turns negative. uu = -118 with w = 16 becomes uu = -102 and w = -16.
            if (frames[tiles[t]].flags == 2) {
                uu += w;
                w = -w;
            }
            // With bit 4 clear the UV corners follow the vertex order. With it set, w and h swap
            // roles in UV space, which turns the cell a quarter turn.
            if ((frames[tiles[t]].flags & 4) == 0) {
                uvBuffer[tIndex++] = (byte) uu;
                uvBuffer[tIndex++] = (byte) vv;
                uvBuffer[tIndex++] = (byte) uu;
                uvBuffer[tIndex++] = (byte) (vv + h);
                uvBuffer[tIndex++] = (byte) (uu + w);
                uvBuffer[tIndex++] = (byte) vv;
                uvBuffer[tIndex++] = (byte) (uu + w);
                uvBuffer[tIndex++] = (byte) (vv + h);
            } else {
                uvBuffer[tIndex++] = (byte) uu;
                uvBuffer[tIndex++] = (byte) (vv + w);
                uvBuffer[tIndex++] = (byte) (uu + h);
                uvBuffer[tIndex++] = (byte) (vv + w);
                uvBuffer[tIndex++] = (byte) uu;
                uvBuffer[tIndex++] = (byte) vv;
                uvBuffer[tIndex++] = (byte) (uu + h);
                uvBuffer[tIndex++] = (byte) vv;
            }
        }
        // Zeroes every slot past this frame's tiles, so quads left from a larger frame shrink to
        // points at the origin. With a maximum of 5 tiles and 3 in use, slots 36 to 59 are
        // cleared.
        int limit = maxTilesPerFrame * 3 * 4;
        for (int n = vIndex; n < limit; n++) vertexBuffer[n] = 0;
        // All maxTilesPerFrame * 4 vertices are uploaded so those cleared slots take effect; UVs
        // are sent only for this frame's tiles.
        M3gUtil.setVertices(meshHandle, 0, maxTilesPerFrame << 2, vertexBuffer);
        M3gUtil.setUvs(meshHandle, 0, tiles.length << 2, uvBuffer);
    }

    public final void setTextureSet(Model textureSet) {
        // Swaps the texture on the first appearance of the first mesh part, rebuilds the vertices
        // with dirty cleared, and then restores dirty.
        boolean wasDirty = dirty;
        dirty = false;
        ((Mesh) meshGroup.parts[0]).getAppearance(0).setTexture(0, (Texture2D) textureSet.parts[0]);
        updateVertices();
        dirty = wasDirty;
    }

    public final void setSequence(int index) {
        // Plays forward from the start, and a loopCount of -1 makes it loop forever.
        playSequence(index, -1, false);
    }

    public final void playSequence(int index, int loopCount, boolean reverse) {
        sequenceIndex = index;
        currentSequence = frameSequences[sequenceIndex];
        this.loopCount = loopCount;
        this.reverse = reverse;
        // Forward play starts at step 0 with nothing accumulated. Reverse play starts at the last
        // step with that step's full duration, which then counts down.
        if (!reverse) {
            frameIndex = 0;
            timeAccumulator = 0;
        } else {
            frameIndex = currentSequence.length - 1;
            timeAccumulator = frameDurations[sequenceIndex][frameIndex];
        }
        finished = false;
        updateVertices();
    }

    public final void advanceFrame(int deltaMs) {
        int oldFrame = frameIndex;
        if (reverse) {
            // Reverse: subtract delta, and while the result is negative, step back and add the new
            // step's duration. Going below 0 wraps to the end, or with loopCount 0 or 1 stops on
            // step 0 and sets finished.
            for (timeAccumulator -= deltaMs; timeAccumulator < 0; timeAccumulator += frameDurations[sequenceIndex][frameIndex]) {
                frameIndex--;
                if (frameIndex < 0) {
                    frameIndex = currentSequence.length - 1;
                    if (loopCount > 1) loopCount--; else if (loopCount >= 0) {
                        frameIndex = 0;
                        finished = true;
                    }
                }
            }
        } else {
            // The starting frame's duration is used for every step of this call.
            short duration = frameDurations[sequenceIndex][frameIndex];
            // Forward: with durations of 100, an accumulator of 0 and a delta of 250, it steps
            // twice and keeps 50. Past the end it wraps, or with loopCount 1 it holds the last
            // step and sets finished.
            for (timeAccumulator += deltaMs; timeAccumulator >= duration; timeAccumulator -= duration) {
                frameIndex++;
                if (frameIndex >= currentSequence.length) {
                    if (loopCount > 1) {
                        frameIndex = 0;
                        loopCount--;
                    } else if (loopCount <= 0) frameIndex = 0; else {
                        frameIndex = currentSequence.length - 1;
                        finished = true;
                    }
                }
            }
        }
        // Vertices are rebuilt only when the step index changed; a full loop that lands on the
        // same index leaves them as they were.
        if (frameIndex != oldFrame) updateVertices();
    }

    public final void refreshTransform() {
        // Hands the mesh group and the transform from setPosition to Model.renderModelWith.
        Model.renderModelWith(meshGroup, transform);
    }

    /** Draws the given frame at a location based on the alignment flags (Graphics anchors). */
    public final void drawFrame(Graphics graphics, int frame, int x, int y, int flags) {
        // LEFT is tested before RIGHT, and RIGHT before HCENTER. With bounds {-8, -4, 32, 16},
        // HCENTER gives x -= -8 + 16, so x moves 8 left, while LEFT moves x 8 right.
        if ((flags & Graphics.LEFT) != 0) x -= bounds[0]; else if ((flags & Graphics.RIGHT) != 0) x -= bounds[0] + bounds[2]; else if ((flags & Graphics.HCENTER) != 0) x -= bounds[0] + (bounds[2] >> 1);
        if ((flags & Graphics.TOP) != 0) y -= bounds[1]; else if ((flags & Graphics.BOTTOM) != 0) y -= bounds[1] + bounds[3]; else if ((flags & Graphics.VCENTER) != 0) y -= bounds[1] + (bounds[3] >> 1);
        // Here frame is a frame number, not a sequence step, and tiles are drawn from last to
        // first.
        short[] tiles = tileFrames[frame];
        short[] offX = tileOffsetX[frame];
        short[] offY = tileOffsetY[frame];
        for (int t = tiles.length - 1; t >= 0; t--) {
            frames[tiles[t]].draw(graphics, x + offX[t], y + offY[t]);
        }
    }

    // ---------------------------------------------------------------------
    // RC4 stream cipher
    // ---------------------------------------------------------------------

    /** Initializes the RC4 permutation state from the given key. */
    private void initRc4(byte[] key) {
        // Key scheduling: start from the identity permutation, then swap each slot with j. Signed
        // byte sums still reduce correctly modulo 256 because of the & 255.
        for (int n = 0; n < 256; n++) this.rc4State[n] = (byte) n;
        int j = 0;
        for (int n = 0; n < 256; n++) {
            // decryptPayload passes a 20-byte SHA-1 digest as the key, so the key repeats every 20
            // slots.
            j = j + this.rc4State[n] + key[n % key.length] & 255;
            byte tmp = this.rc4State[n];
            this.rc4State[n] = this.rc4State[j];
            this.rc4State[j] = tmp;
        }
        // The keystream indices restart at zero for each new key.
        this.rc4I = 0;
        this.rc4J = 0;
    }

    private static final int hashString(String s) {
        // Uses the platform default encoding, then folds the bytes from last to first with hash =
        // hash * 147 ^ byte, where each byte is sign-extended. A single byte of value 1 gives 147
        // * 147 ^ 1 = 21608.
        byte[] bytes = s.getBytes();
        int hash = 147;
        try {
            for (int i = bytes.length; i > 0; ) hash = hash * 147 ^ bytes[--i];
        } catch (Exception e) {
        }
        return hash;
    }

    public static long nowMillis() {
        // Returns 0 until the splash has finished.
        if (initialized >= 1) return System.currentTimeMillis();
        return 0L;
    }

    public static InputStream openResource(Class cls, String path) {
        // Returns null until the splash has finished. Without a class, the path is made absolute
        // with a leading slash before the lookup.
        if (initialized >= 1) {
            if (cls != null) return cls.getResourceAsStream(path);
            if (!path.startsWith("/")) path = "/" + path;
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    /** Undoes the per-character obfuscation of an embedded string. */
    private String decodeString(String value) {
        char[] chars = new char[value.length()];
        value.getChars(0, value.length(), chars, 0);
        char mask = 0;
        for (int i = 0; i < chars.length; i++) {
            // Character i becomes (c - 1) XOR i, with the mask counting up from 0. "AB" becomes
            // "@@": 65 - 1 = 64 XOR 0, and 66 - 1 = 65 XOR 1.
            chars[i] = (char) ((chars[i] - 1) ^ mask++);
        }
        return new String(chars);
    }

    /** RC4 keystream generation shared by encryption and decryption (it is symmetric). */
    private void rc4Crypt(byte[] in, int inOffset, byte[] out, int outOffset, int length) {
        // Picks up the saved indices, so bytes already used are never reused. Encrypting and
        // decrypting are the same XOR, and in and out may be the same array at the same offset.
        int i = this.rc4I;
        int j = this.rc4J;
        for (int n = 0; n < length; n++) {
            i = i + 1 & 255;
            j = j + this.rc4State[i] & 255;
            byte tmp = this.rc4State[i];
            this.rc4State[i] = this.rc4State[j];
            this.rc4State[j] = tmp;
            // Each output byte is the input XORed with the permutation entry at (S[i] + S[j]) &
            // 255, read after the swap.
            out[outOffset + n] = (byte) (in[inOffset + n] ^ this.rc4State[(this.rc4State[i] + this.rc4State[j]) & 255]);
        }
        this.rc4I = i;
        this.rc4J = j;
    }

    // ---------------------------------------------------------------------
    // SHA-1
    // ---------------------------------------------------------------------

    private final void resetSha1() {
        // The standard SHA-1 initial chaining values; the buffers are reallocated because
        // finishSha1 sets them to null.
        this.sha1H0 = 1732584193;
        this.sha1H1 = -271733879;
        this.sha1H2 = -1732584194;
        this.sha1H3 = 271733878;
        this.sha1H4 = -1009589776;
        this.sha1Count = 0L;
        this.sha1Pending = 0;
        this.sha1Buffer = new byte[64];
        this.sha1Words = new int[80];
    }

    private static void writeIntBE(byte[] dst, int offset, int value) {
        // Big-endian: the most significant byte goes first.
        dst[offset] = (byte) (value >>> 24);
        dst[offset + 1] = (byte) (value >>> 16);
        dst[offset + 2] = (byte) (value >>> 8);
        dst[offset + 3] = (byte) value;
    }

    /** Compresses one 64-byte block into the running SHA-1 state. */
    private void processSha1Block(byte[] buffer, int offset) {
        int[] w = this.sha1Words;
        // Loads sixteen big-endian words; only the first byte is left unmasked, because shifting
        // it by 24 drops its sign extension.
        for (int t = 0; t < 16; t++) {
            w[t] = (buffer[offset] << 24) | ((buffer[offset + 1] & 255) << 16) | ((buffer[offset + 2] & 255) << 8) | (buffer[offset + 3] & 255);
            offset += 4;
        }
        // Expands the schedule to 80 words, each a one-bit left rotation of four earlier words
        // XORed together.
        for (int t = 16; t < 80; t++) {
            int commonTerm = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = (commonTerm << 1) | (commonTerm >>> 31);
        }
        int a = this.sha1H0;
        int b = this.sha1H1;
        int c = this.sha1H2;
        int d = this.sha1H3;
        int e = this.sha1H4;
        int t = 0;
        // Four rounds of 20 steps each, using choose, parity, majority and parity with the
        // standard constants; the last two constants are written as negative ints.
        while (t < 20) {
            int temp = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e + w[t] + 1518500249;
            int prev = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            e = prev;
            t++;
        }
        while (t < 40) {
            int temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t] + 1859775393;
            int prev = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            e = prev;
            t++;
        }
        while (t < 60) {
            int temp = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + w[t] - 1894007588;
            int prev = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            e = prev;
            t++;
        }
        while (t < 80) {
            int temp = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + w[t] - 899497514;
            int prev = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            e = prev;
            t++;
        }
        // The block result is added onto the chaining values, and each block counts for 512 bits.
        this.sha1H0 += a;
        this.sha1H1 += b;
        this.sha1H2 += c;
        this.sha1H3 += d;
        this.sha1H4 += e;
        this.sha1Count += 512L;
    }

    /** Finalizes the digest and writes the 20-byte result to dst at offset. */
    private final void finishSha1(byte[] dst, int offset) {
        byte[] buffer = this.sha1Buffer;
        if (buffer != null) {
            int pending = this.sha1Pending;
            // The total length in bits is taken before padding, because processing the padding
            // block adds 512 to sha1Count by itself.
            long bitsHashed = this.sha1Count + (pending << 3);
            // A 0x80 byte ends the message. If more than 56 bytes are then in use, the length
            // field cannot fit, so one extra zero-filled block goes first. With 60 bytes pending
            // this takes two blocks; with 55 it takes one.
            buffer[pending++] = Byte.MIN_VALUE;
            if (pending > 56) {
                while (pending < 64) buffer[pending++] = 0;
                processSha1Block(buffer, 0);
                pending = 0;
            }
            while (pending < 56) buffer[pending++] = 0;
            // The 64-bit bit count goes in the last 8 bytes, high word first.
            writeIntBE(buffer, 56, (int) (bitsHashed >> 32));
            writeIntBE(buffer, 60, (int) bitsHashed);
            processSha1Block(buffer, 0);
            // Clearing the buffer makes a second call skip the padding and write the same digest
            // again.
            this.sha1Buffer = null;
            this.sha1Words = null;
        }
        writeIntBE(dst, offset, this.sha1H0);
        writeIntBE(dst, offset + 4, this.sha1H1);
        writeIntBE(dst, offset + 8, this.sha1H2);
        writeIntBE(dst, offset + 12, this.sha1H3);
        writeIntBE(dst, offset + 16, this.sha1H4);
    }

    private final byte[] digestSha1() {
        // Returns a new 20-byte array holding the final digest.
        byte[] digest = new byte[20];
        finishSha1(digest, 0);
        return digest;
    }

    /** Feeds data into the running SHA-1 hash. */
    private final void updateSha1(byte[] data, int offset, int length) {
        // First tops up the partial block. If the new data cannot fill it, the copy at the end
        // appends it instead.
        if (this.sha1Pending > 0) {
            int space = 64 - this.sha1Pending;
            if (length >= space) {
                System.arraycopy(data, offset, this.sha1Buffer, this.sha1Pending, space);
                processSha1Block(this.sha1Buffer, 0);
                this.sha1Pending = 0;
                offset += space;
                length -= space;
            }
        }
        // Whole blocks are hashed straight from the caller's array without copying. With 10 bytes
        // pending and 100 new bytes, one block uses 54 of them and 46 are left pending.
        while (length >= 64) {
            processSha1Block(data, offset);
            offset += 64;
            length -= 64;
        }
        // The remainder, always under 64 bytes, waits in sha1Buffer for the next call or for
        // finishSha1.
        System.arraycopy(data, offset, this.sha1Buffer, this.sha1Pending, length);
        this.sha1Pending += length;
    }

    /** Returns the displayable currently shown, or null when the runtime is not initialized. */
    public static Displayable getCurrentDisplayable() {
        // Returns null if nothing is shown or the splash has not finished; otherwise it asks
        // Display for the current screen a second time and returns that.
        return Display.getDisplay(midlet).getCurrent() == null ? null : initialized < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** Marks the runtime as ready. */
    private void enableRuntime() {
        // Incrementing it makes initialized >= 1, which enables the helpers that check it.
        initialized++;
    }

    private static int readIntBE(byte[] src, int offset) {
        // Every byte is masked, so the result is the exact 32-bit big-endian value.
        return ((src[offset] & 255) << 24) | ((src[offset + 1] & 255) << 16) | ((src[offset + 2] & 255) << 8) | (src[offset + 3] & 255);
    }

    // ---------------------------------------------------------------------
    // Encrypted payload handling and resource loading
    // ---------------------------------------------------------------------

    /**
     * Verifies and decrypts a payload: SHA-1 of header bytes 1..7 and the key seeds the RC4 key,
     * the body is decrypted, then a trailing SHA-1 digest of the header and body is checked.
     */
    private byte[] decryptPayload(byte[] key, byte[] in) {
        int length = in.length;

        // 36 is the smallest valid size: 8 header bytes, 8 bytes of inner header and a 20-byte
        // digest.
        if ((length < 36) || (in[0] != this.magic)) throw new IllegalArgumentException();

        // The RC4 key is the SHA-1 of header bytes 1 to 7 followed by the caller's key.
        resetSha1();
        updateSha1(in, 1, 7);
        updateSha1(key, 0, key.length);
        initRc4(digestSha1());

        // Everything after the 8-byte header is decrypted; a 2027-byte input gives 2019 bytes.
        byte[] decrypted = new byte[length - 8];
        rc4Crypt(in, 8, decrypted, 0, decrypted.length);

        // A new hash covers the whole 8-byte header plus the decrypted bytes without their last
        // 20, which must equal that digest byte for byte.
        resetSha1();
        updateSha1(in, 0, 8);
        updateSha1(decrypted, 0, decrypted.length - 20);
        byte[] digest = digestSha1();
        for (int i = 0; i < 20; i++) if (digest[i] != decrypted[decrypted.length - 20 + i]) throw new IllegalArgumentException();

        // The decrypted data opens with the output length and then a marker word that must be -1.
        int outputLen = readIntBE(decrypted, 0);
        int marker = readIntBE(decrypted, 4);
        byte[] result = new byte[outputLen];
        if (marker != -1) throw new IllegalArgumentException();
        // Copies the body between the 8-byte inner header and the 20-byte digest: 2019 - 28 = 1991
        // bytes for this payload.
        System.arraycopy(decrypted, 8, result, 0, decrypted.length - 28);
        return result;
    }

    /** Decrypts and returns the embedded splash payload, or null on any failure. */
    private byte[] loadPayload() {
        try {
            // Builds a 16-byte key from the first 8 bytes of each of two strings passed through
            // decodeString.
            byte[] obfKey = new byte[16];
            System.arraycopy(decodeString("13ahg2f2").getBytes(), 0, obfKey, 0, 8);
            System.arraycopy(decodeString("461bb1ef").getBytes(), 0, obfKey, 8, 8);
            return decryptPayload(obfKey, data);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decrypts the embedded payload and initializes the splash screen resources. */
    private void loadImages() {
        try {
            // If decryption failed, data becomes null and the first index below throws; the catch
            // then closes the MIDlet.
            data = loadPayload();
            int pos = 0;
            // The first 80 bytes hold 20 big-endian ints, one per entry, each stored as its
            // decimal text; an int of 42 becomes "42".
            for (int i = 0; i < obfStrings.length; i++) {
                int value = ((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16) | ((data[pos + 2] & 255) << 8) | (data[pos + 3] & 255);
                obfStrings[i] = "" + value;
                pos += 4;
            }
            // The image is decoded from the rest of the payload, starting at byte 80.
            splashImage = Image.createImage(data, 80, data.length - 80);
            // The decrypted bytes are released once the strings and the image have been taken from
            // them.
            data = null;
            if (splashImage == null) midlet.notifyDestroyed();
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /** Draws an outlined (stroked) string by rendering it four times in the outline colour. */
    private static final void drawOutlined(Graphics graphics, String text, int x, int y) {
        // Black at the four one-pixel neighbours, then white (0xFFFFFF) on top, gives a one-pixel
        // outline.
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // ---------------------------------------------------------------------
    // Splash lifecycle
    // ---------------------------------------------------------------------

    /** Hands control to the app once the splash has finished. */
    public void onComplete() throws Exception {
        ((Main) midlet).initialize();
        ((Main) midlet).restore();
    }

    // ---------------------------------------------------------------------
    // Thread
    // ---------------------------------------------------------------------

    private void tick() {
    }

    /**
     * Decrypts and builds the splash before making this canvas current, so the first paint already
     * has the image. run only starts once startLoop is called.
     */
    public MeshCanvas(MIDlet dlet, int arg1, int arg2, int arg3) {
        frameDelayMs = 64;
        totalTimeMs = 2048L;
        elapsedMs = 0L;
        midlet = dlet;
        loadImages();
        // Full-screen mode lets paint fill the whole display.
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void run() {
        // Each shown frame adds frameDelayMs to elapsedMs whatever it actually took, so the splash
        // is 2048 / 64 = 32 shown frames. While the canvas is hidden the loop yields and elapsedMs
        // stays the same.
        while (elapsedMs < totalTimeMs) if (isShown()) {
            long currentTime = System.currentTimeMillis();
            tick();
            repaint();
            // serviceRepaints waits for the paint to finish, so renderTime includes drawing.
            serviceRepaints();
            int renderTime = (int) (System.currentTimeMillis() - currentTime);
            if (renderTime < frameDelayMs) {
                try {
                    // Sleeps for the rest of the frame period; an interrupt only cuts the wait
                    // short.
                    Thread.sleep(frameDelayMs - renderTime);
                } catch (Exception e) {
                }
                elapsedMs += frameDelayMs;
            } else {
                elapsedMs += frameDelayMs;
            }
        } else Thread.yield();   // let the display show the splash
        // The runtime is enabled before onComplete, because what Main runs may depend on
        // nowMillis, openResource or getCurrentDisplayable.
        enableRuntime();
        try {
            onComplete();
        } catch (Exception e) {
            // Any failure during the hand-over is shown as an error Alert instead of ending the
            // thread silently.
            Display.getDisplay(midlet).setCurrent(new Alert(null, e.toString(), null, AlertType.ERROR));
        }
    }

    public void startLoop() {
        // Each call starts another thread running run.
        new Thread(this).start();
    }

    // ---------------------------------------------------------------------
    // Splash painting
    // ---------------------------------------------------------------------

    public void paint(Graphics graphics) {
        // Draws only while the splash is active. Each call passes one more obfStrings entry
        // through decodeString until all 20 are done; 32 shown frames leave room for that if every
        // repaint reaches paint.
        if (initialized < 1) {
            if (stringsDecoded < 20) {
                obfStrings[stringsDecoded] = decodeString(obfStrings[stringsDecoded]);
                stringsDecoded++;
            }
            // Clears to black, then centres the image if there is one, and draws the caption last
            // so it sits on top.
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(16777215);
            if (splashImage != null) {
                graphics.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            drawOutlined(graphics, new String(caption), 2, 2);
        }
    }

    // ---------------------------------------------------------------------
    // Checksum gates
    // ---------------------------------------------------------------------

    /** True when the hash of obfStrings[3], less the elapsed time, differs from HEROES. */
    public static boolean isBlocked() {
        // After the splash elapsedMs is 2048, so the hash must equal HEROES + 2048 for this to
        // return false; the int hash is widened to long before the subtraction.
        return HEROES != (hashString(obfStrings[3]) - elapsedMs);
    }

    /** True when the hash of obfStrings[10], less the elapsed time, differs from SWORD. */
    public static boolean isHalted() {
        // Same form as isBlocked, but over entry 10 and compared with SWORD, which is widened to
        // long.
        return SWORD != (hashString(obfStrings[10]) - elapsedMs);
    }

    /** True when the hash of obfStrings[3], less the elapsed time, differs from HEROES. */
    public static boolean verifyChecksumC() {
        // Evaluates exactly the same expression as isBlocked.
        return HEROES != (hashString(obfStrings[3]) - elapsedMs);
    }

/**
 * The cast to T is erased, so the original Throwable is thrown unchanged. At the call site T is
 * taken as an unchecked type, so no throws clause is needed, and `throw rethrow(t)` tells the
 * compiler that this point never completes normally.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T { throw (T) x; }
}
