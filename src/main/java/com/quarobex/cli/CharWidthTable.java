/*
 * Builds, once and for all callers, a table of inclusive code point ranges, each paired with the
 * number of columns its characters take, and hands that table out unchanged. The static
 * initializer fills every slot when the class is first initialized, and getRanges returns the very
 * array it filled, so all readers share one set of entries. Entries run in ascending order of
 * their start value, but a few nest inside or share a start with a neighbour and give a different
 * width. Code points outside every range have no entry, so their width must be settled by whatever
 * reads the table.
 */
package com.quarobex.cli;

/**
 * All state is static and fixed at class initialization, so every caller in the same class loader
 * sees the same table. No lookup is done here; turning a code point into a width is left to the
 * reader of getRanges.
 */
public final class CharWidthTable {

  // Code point ranges (inclusive) with their display width in columns: 0 or 2.
  private static final WidthRange[] ranges;

  static {
    // The size must equal the number of entries assigned below, which run from index 0 to 428.
    // Adding an entry without raising the size throws ArrayIndexOutOfBoundsException during class
    // initialization, which surfaces as ExceptionInInitializerError on first use. A size above the
    // count would leave null slots at the end for readers to hit. New entries should keep the
    // ascending order of start values.
    ranges = new WidthRange[429];
    // Each entry is built from a start, an end and a width, with both ends inclusive. This first
    // entry spans 32 code points (31 - 0 + 1), so code point 9 maps to width 0. Code point 32 lies
    // past its end and before the next start of 127, so it falls in a gap with no entry at all.
    ranges[0] = new WidthRange(0, 31, (byte) 0);
    // Spans 33 code points (159 - 127 + 1). The gap from 32 to 126 sits between this entry and the
    // one before, so no code point in that stretch gets a width from the table.
    ranges[1] = new WidthRange(127, 159, (byte) 0);
    // Covers 112 code points (879 - 768 + 1) in one entry, all at width 0.
    ranges[2] = new WidthRange(768, 879, (byte) 0);
    // This single code point already lies inside the previous entry's span, and both give width 0,
    // so a reader gets the same answer whichever it checks. Starts still rise (847 after 768), but
    // ends do not (847 after 879), so ends cannot be assumed to increase from one entry to the
    // next.
    ranges[3] = new WidthRange(847, 847, (byte) 0);
    ranges[4] = new WidthRange(1155, 1161, (byte) 0);
    ranges[5] = new WidthRange(1425, 1469, (byte) 0);
    ranges[6] = new WidthRange(1471, 1471, (byte) 0);
    ranges[7] = new WidthRange(1473, 1474, (byte) 0);
    ranges[8] = new WidthRange(1476, 1477, (byte) 0);
    ranges[9] = new WidthRange(1479, 1479, (byte) 0);
    ranges[10] = new WidthRange(1552, 1562, (byte) 0);
    ranges[11] = new WidthRange(1611, 1631, (byte) 0);
    ranges[12] = new WidthRange(1648, 1648, (byte) 0);
    ranges[13] = new WidthRange(1750, 1756, (byte) 0);
    ranges[14] = new WidthRange(1759, 1764, (byte) 0);
    ranges[15] = new WidthRange(1767, 1768, (byte) 0);
    ranges[16] = new WidthRange(1770, 1773, (byte) 0);
    ranges[17] = new WidthRange(1809, 1809, (byte) 0);
    ranges[18] = new WidthRange(1840, 1866, (byte) 0);
    ranges[19] = new WidthRange(1958, 1968, (byte) 0);
    ranges[20] = new WidthRange(2027, 2035, (byte) 0);
    ranges[21] = new WidthRange(2045, 2045, (byte) 0);
    ranges[22] = new WidthRange(2070, 2073, (byte) 0);
    ranges[23] = new WidthRange(2075, 2083, (byte) 0);
    ranges[24] = new WidthRange(2085, 2087, (byte) 0);
    ranges[25] = new WidthRange(2089, 2093, (byte) 0);
    ranges[26] = new WidthRange(2137, 2139, (byte) 0);
    ranges[27] = new WidthRange(2200, 2207, (byte) 0);
    ranges[28] = new WidthRange(2250, 2273, (byte) 0);
    ranges[29] = new WidthRange(2275, 2306, (byte) 0);
    ranges[30] = new WidthRange(2362, 2362, (byte) 0);
    ranges[31] = new WidthRange(2364, 2364, (byte) 0);
    ranges[32] = new WidthRange(2369, 2376, (byte) 0);
    ranges[33] = new WidthRange(2381, 2381, (byte) 0);
    ranges[34] = new WidthRange(2385, 2391, (byte) 0);
    ranges[35] = new WidthRange(2402, 2403, (byte) 0);
    ranges[36] = new WidthRange(2433, 2433, (byte) 0);
    ranges[37] = new WidthRange(2492, 2492, (byte) 0);
    ranges[38] = new WidthRange(2497, 2500, (byte) 0);
    ranges[39] = new WidthRange(2509, 2509, (byte) 0);
    ranges[40] = new WidthRange(2530, 2531, (byte) 0);
    ranges[41] = new WidthRange(2558, 2558, (byte) 0);
    ranges[42] = new WidthRange(2561, 2562, (byte) 0);
    ranges[43] = new WidthRange(2620, 2620, (byte) 0);
    ranges[44] = new WidthRange(2625, 2626, (byte) 0);
    ranges[45] = new WidthRange(2631, 2632, (byte) 0);
    ranges[46] = new WidthRange(2635, 2637, (byte) 0);
    ranges[47] = new WidthRange(2641, 2641, (byte) 0);
    ranges[48] = new WidthRange(2672, 2673, (byte) 0);
    ranges[49] = new WidthRange(2677, 2677, (byte) 0);
    ranges[50] = new WidthRange(2689, 2690, (byte) 0);
    ranges[51] = new WidthRange(2748, 2748, (byte) 0);
    ranges[52] = new WidthRange(2753, 2757, (byte) 0);
    ranges[53] = new WidthRange(2759, 2760, (byte) 0);
    ranges[54] = new WidthRange(2765, 2765, (byte) 0);
    ranges[55] = new WidthRange(2786, 2787, (byte) 0);
    ranges[56] = new WidthRange(2810, 2815, (byte) 0);
    ranges[57] = new WidthRange(2817, 2817, (byte) 0);
    ranges[58] = new WidthRange(2876, 2876, (byte) 0);
    ranges[59] = new WidthRange(2879, 2879, (byte) 0);
    ranges[60] = new WidthRange(2881, 2884, (byte) 0);
    ranges[61] = new WidthRange(2893, 2893, (byte) 0);
    ranges[62] = new WidthRange(2901, 2902, (byte) 0);
    ranges[63] = new WidthRange(2914, 2915, (byte) 0);
    ranges[64] = new WidthRange(2946, 2946, (byte) 0);
    ranges[65] = new WidthRange(3008, 3008, (byte) 0);
    ranges[66] = new WidthRange(3021, 3021, (byte) 0);
    ranges[67] = new WidthRange(3072, 3072, (byte) 0);
    ranges[68] = new WidthRange(3076, 3076, (byte) 0);
    ranges[69] = new WidthRange(3132, 3132, (byte) 0);
    ranges[70] = new WidthRange(3134, 3136, (byte) 0);
    ranges[71] = new WidthRange(3142, 3144, (byte) 0);
    ranges[72] = new WidthRange(3146, 3149, (byte) 0);
    ranges[73] = new WidthRange(3157, 3158, (byte) 0);
    ranges[74] = new WidthRange(3170, 3171, (byte) 0);
    ranges[75] = new WidthRange(3201, 3201, (byte) 0);
    ranges[76] = new WidthRange(3260, 3260, (byte) 0);
    ranges[77] = new WidthRange(3263, 3263, (byte) 0);
    ranges[78] = new WidthRange(3270, 3270, (byte) 0);
    ranges[79] = new WidthRange(3276, 3277, (byte) 0);
    ranges[80] = new WidthRange(3298, 3299, (byte) 0);
    ranges[81] = new WidthRange(3328, 3329, (byte) 0);
    ranges[82] = new WidthRange(3387, 3388, (byte) 0);
    ranges[83] = new WidthRange(3393, 3396, (byte) 0);
    ranges[84] = new WidthRange(3405, 3405, (byte) 0);
    ranges[85] = new WidthRange(3426, 3427, (byte) 0);
    ranges[86] = new WidthRange(3457, 3457, (byte) 0);
    ranges[87] = new WidthRange(3530, 3530, (byte) 0);
    ranges[88] = new WidthRange(3538, 3540, (byte) 0);
    ranges[89] = new WidthRange(3542, 3542, (byte) 0);
    ranges[90] = new WidthRange(3633, 3633, (byte) 0);
    ranges[91] = new WidthRange(3636, 3642, (byte) 0);
    ranges[92] = new WidthRange(3655, 3662, (byte) 0);
    ranges[93] = new WidthRange(3761, 3761, (byte) 0);
    ranges[94] = new WidthRange(3764, 3772, (byte) 0);
    ranges[95] = new WidthRange(3784, 3789, (byte) 0);
    ranges[96] = new WidthRange(3864, 3865, (byte) 0);
    ranges[97] = new WidthRange(3893, 3893, (byte) 0);
    ranges[98] = new WidthRange(3895, 3895, (byte) 0);
    ranges[99] = new WidthRange(3897, 3897, (byte) 0);
    ranges[100] = new WidthRange(3953, 3966, (byte) 0);
    ranges[101] = new WidthRange(3968, 3972, (byte) 0);
    ranges[102] = new WidthRange(3974, 3975, (byte) 0);
    ranges[103] = new WidthRange(3981, 3991, (byte) 0);
    ranges[104] = new WidthRange(3993, 4028, (byte) 0);
    ranges[105] = new WidthRange(4038, 4038, (byte) 0);
    ranges[106] = new WidthRange(4141, 4144, (byte) 0);
    ranges[107] = new WidthRange(4146, 4151, (byte) 0);
    ranges[108] = new WidthRange(4153, 4154, (byte) 0);
    ranges[109] = new WidthRange(4157, 4158, (byte) 0);
    ranges[110] = new WidthRange(4184, 4185, (byte) 0);
    ranges[111] = new WidthRange(4190, 4192, (byte) 0);
    ranges[112] = new WidthRange(4209, 4212, (byte) 0);
    ranges[113] = new WidthRange(4226, 4226, (byte) 0);
    ranges[114] = new WidthRange(4229, 4230, (byte) 0);
    ranges[115] = new WidthRange(4237, 4237, (byte) 0);
    ranges[116] = new WidthRange(4253, 4253, (byte) 0);
    // This is the first entry with width 2, placed among width 0 entries. Widths are not grouped,
    // so each entry's own byte decides its width. It spans 96 code points (4447 - 4352 + 1), and
    // code point 4400 maps to 2.
    ranges[117] = new WidthRange(4352, 4447, (byte) 2);
    ranges[118] = new WidthRange(4957, 4959, (byte) 0);
    ranges[119] = new WidthRange(5906, 5908, (byte) 0);
    ranges[120] = new WidthRange(5938, 5939, (byte) 0);
    ranges[121] = new WidthRange(5970, 5971, (byte) 0);
    ranges[122] = new WidthRange(6002, 6003, (byte) 0);
    ranges[123] = new WidthRange(6068, 6069, (byte) 0);
    ranges[124] = new WidthRange(6071, 6077, (byte) 0);
    ranges[125] = new WidthRange(6086, 6086, (byte) 0);
    ranges[126] = new WidthRange(6089, 6099, (byte) 0);
    ranges[127] = new WidthRange(6109, 6109, (byte) 0);
    ranges[128] = new WidthRange(6155, 6157, (byte) 0);
    ranges[129] = new WidthRange(6159, 6159, (byte) 0);
    ranges[130] = new WidthRange(6277, 6278, (byte) 0);
    ranges[131] = new WidthRange(6313, 6313, (byte) 0);
    ranges[132] = new WidthRange(6432, 6434, (byte) 0);
    ranges[133] = new WidthRange(6439, 6440, (byte) 0);
    ranges[134] = new WidthRange(6450, 6450, (byte) 0);
    ranges[135] = new WidthRange(6457, 6459, (byte) 0);
    ranges[136] = new WidthRange(6679, 6680, (byte) 0);
    ranges[137] = new WidthRange(6683, 6683, (byte) 0);
    ranges[138] = new WidthRange(6742, 6742, (byte) 0);
    ranges[139] = new WidthRange(6744, 6750, (byte) 0);
    ranges[140] = new WidthRange(6752, 6752, (byte) 0);
    ranges[141] = new WidthRange(6754, 6754, (byte) 0);
    ranges[142] = new WidthRange(6757, 6764, (byte) 0);
    ranges[143] = new WidthRange(6771, 6780, (byte) 0);
    ranges[144] = new WidthRange(6783, 6783, (byte) 0);
    ranges[145] = new WidthRange(6832, 6862, (byte) 0);
    ranges[146] = new WidthRange(6912, 6915, (byte) 0);
    ranges[147] = new WidthRange(6964, 6964, (byte) 0);
    ranges[148] = new WidthRange(6966, 6970, (byte) 0);
    ranges[149] = new WidthRange(6972, 6972, (byte) 0);
    ranges[150] = new WidthRange(6978, 6978, (byte) 0);
    ranges[151] = new WidthRange(7019, 7027, (byte) 0);
    ranges[152] = new WidthRange(7040, 7041, (byte) 0);
    ranges[153] = new WidthRange(7074, 7077, (byte) 0);
    ranges[154] = new WidthRange(7080, 7081, (byte) 0);
    ranges[155] = new WidthRange(7083, 7085, (byte) 0);
    ranges[156] = new WidthRange(7142, 7142, (byte) 0);
    ranges[157] = new WidthRange(7144, 7145, (byte) 0);
    ranges[158] = new WidthRange(7149, 7149, (byte) 0);
    ranges[159] = new WidthRange(7151, 7153, (byte) 0);
    ranges[160] = new WidthRange(7212, 7219, (byte) 0);
    ranges[161] = new WidthRange(7222, 7223, (byte) 0);
    ranges[162] = new WidthRange(7376, 7378, (byte) 0);
    ranges[163] = new WidthRange(7380, 7392, (byte) 0);
    ranges[164] = new WidthRange(7394, 7400, (byte) 0);
    ranges[165] = new WidthRange(7405, 7405, (byte) 0);
    ranges[166] = new WidthRange(7412, 7412, (byte) 0);
    ranges[167] = new WidthRange(7416, 7417, (byte) 0);
    ranges[168] = new WidthRange(7616, 7679, (byte) 0);
    ranges[169] = new WidthRange(8203, 8207, (byte) 0);
    ranges[170] = new WidthRange(8232, 8238, (byte) 0);
    ranges[171] = new WidthRange(8288, 8291, (byte) 0);
    ranges[172] = new WidthRange(8400, 8432, (byte) 0);
    // This begins an unbroken run of width 2 entries that lasts through index 206. Small gaps
    // between them stay uncovered: 9000 lies after 8987 and before 9001, so it has no entry.
    ranges[173] = new WidthRange(8986, 8987, (byte) 2);
    ranges[174] = new WidthRange(9001, 9002, (byte) 2);
    ranges[175] = new WidthRange(9193, 9196, (byte) 2);
    ranges[176] = new WidthRange(9200, 9200, (byte) 2);
    ranges[177] = new WidthRange(9203, 9203, (byte) 2);
    ranges[178] = new WidthRange(9725, 9726, (byte) 2);
    ranges[179] = new WidthRange(9748, 9749, (byte) 2);
    ranges[180] = new WidthRange(9800, 9811, (byte) 2);
    ranges[181] = new WidthRange(9855, 9855, (byte) 2);
    ranges[182] = new WidthRange(9875, 9875, (byte) 2);
    ranges[183] = new WidthRange(9889, 9889, (byte) 2);
    ranges[184] = new WidthRange(9898, 9899, (byte) 2);
    ranges[185] = new WidthRange(9917, 9918, (byte) 2);
    ranges[186] = new WidthRange(9924, 9925, (byte) 2);
    ranges[187] = new WidthRange(9934, 9934, (byte) 2);
    ranges[188] = new WidthRange(9940, 9940, (byte) 2);
    ranges[189] = new WidthRange(9962, 9962, (byte) 2);
    ranges[190] = new WidthRange(9970, 9971, (byte) 2);
    ranges[191] = new WidthRange(9973, 9973, (byte) 2);
    ranges[192] = new WidthRange(9978, 9978, (byte) 2);
    ranges[193] = new WidthRange(9981, 9981, (byte) 2);
    ranges[194] = new WidthRange(9989, 9989, (byte) 2);
    ranges[195] = new WidthRange(9994, 9995, (byte) 2);
    ranges[196] = new WidthRange(10024, 10024, (byte) 2);
    ranges[197] = new WidthRange(10060, 10060, (byte) 2);
    ranges[198] = new WidthRange(10062, 10062, (byte) 2);
    ranges[199] = new WidthRange(10067, 10069, (byte) 2);
    ranges[200] = new WidthRange(10071, 10071, (byte) 2);
    ranges[201] = new WidthRange(10133, 10135, (byte) 2);
    ranges[202] = new WidthRange(10160, 10160, (byte) 2);
    ranges[203] = new WidthRange(10175, 10175, (byte) 2);
    ranges[204] = new WidthRange(11035, 11036, (byte) 2);
    ranges[205] = new WidthRange(11088, 11088, (byte) 2);
    ranges[206] = new WidthRange(11093, 11093, (byte) 2);
    // After the run of width 2 entries ends at index 206, widths return to 0 here, spanning the
    // three code points 11503 through 11505.
    ranges[207] = new WidthRange(11503, 11505, (byte) 0);
    ranges[208] = new WidthRange(11647, 11647, (byte) 0);
    ranges[209] = new WidthRange(11744, 11775, (byte) 0);
    ranges[210] = new WidthRange(11904, 11929, (byte) 2);
    ranges[211] = new WidthRange(11931, 12019, (byte) 2);
    ranges[212] = new WidthRange(12032, 12245, (byte) 2);
    ranges[213] = new WidthRange(12272, 12283, (byte) 2);
    ranges[214] = new WidthRange(12288, 12329, (byte) 2);
    // This entry and the next both start at 12330, so code points 12330 through 12333 lie in both,
    // once at width 0 and once at width 2. For 12331 the answer depends on which of the two a
    // reader meets first, since ordering by start alone cannot separate them. Code points 12334
    // through 12350 are covered only by the next entry and map to 2.
    ranges[215] = new WidthRange(12330, 12333, (byte) 0);
    ranges[216] = new WidthRange(12330, 12350, (byte) 2);
    ranges[217] = new WidthRange(12353, 12438, (byte) 2);
    ranges[218] = new WidthRange(12441, 12442, (byte) 0);
    // Like the pair at 12330, this entry shares its start with the one before. Code points 12441
    // and 12442 appear at width 0 and width 2, while 12443 through 12543 appear only here at width
    // 2.
    ranges[219] = new WidthRange(12441, 12543, (byte) 2);
    ranges[220] = new WidthRange(12549, 12591, (byte) 2);
    ranges[221] = new WidthRange(12593, 12686, (byte) 2);
    ranges[222] = new WidthRange(12688, 12771, (byte) 2);
    ranges[223] = new WidthRange(12784, 12830, (byte) 2);
    ranges[224] = new WidthRange(12832, 12871, (byte) 2);
    // One entry covers 7024 code points (19903 - 12880 + 1). This is why the table stores spans
    // rather than one slot per code point.
    ranges[225] = new WidthRange(12880, 19903, (byte) 2);
    // The widest single entry in this part of the table: 22157 code points (42124 - 19968 + 1),
    // all at width 2. Code points 19904 through 19967 between this entry and the last have no
    // entry.
    ranges[226] = new WidthRange(19968, 42124, (byte) 2);
    ranges[227] = new WidthRange(42128, 42182, (byte) 2);
    ranges[228] = new WidthRange(42607, 42610, (byte) 0);
    ranges[229] = new WidthRange(42612, 42621, (byte) 0);
    ranges[230] = new WidthRange(42654, 42655, (byte) 0);
    ranges[231] = new WidthRange(42736, 42737, (byte) 0);
    ranges[232] = new WidthRange(43010, 43010, (byte) 0);
    ranges[233] = new WidthRange(43014, 43014, (byte) 0);
    ranges[234] = new WidthRange(43019, 43019, (byte) 0);
    ranges[235] = new WidthRange(43045, 43046, (byte) 0);
    ranges[236] = new WidthRange(43052, 43052, (byte) 0);
    ranges[237] = new WidthRange(43204, 43205, (byte) 0);
    ranges[238] = new WidthRange(43232, 43249, (byte) 0);
    ranges[239] = new WidthRange(43263, 43263, (byte) 0);
    ranges[240] = new WidthRange(43302, 43309, (byte) 0);
    ranges[241] = new WidthRange(43335, 43345, (byte) 0);
    ranges[242] = new WidthRange(43360, 43388, (byte) 2);
    ranges[243] = new WidthRange(43392, 43394, (byte) 0);
    ranges[244] = new WidthRange(43443, 43443, (byte) 0);
    ranges[245] = new WidthRange(43446, 43449, (byte) 0);
    ranges[246] = new WidthRange(43452, 43453, (byte) 0);
    ranges[247] = new WidthRange(43493, 43493, (byte) 0);
    ranges[248] = new WidthRange(43561, 43566, (byte) 0);
    ranges[249] = new WidthRange(43569, 43570, (byte) 0);
    ranges[250] = new WidthRange(43573, 43574, (byte) 0);
    ranges[251] = new WidthRange(43587, 43587, (byte) 0);
    ranges[252] = new WidthRange(43596, 43596, (byte) 0);
    ranges[253] = new WidthRange(43644, 43644, (byte) 0);
    ranges[254] = new WidthRange(43696, 43696, (byte) 0);
    ranges[255] = new WidthRange(43698, 43700, (byte) 0);
    ranges[256] = new WidthRange(43703, 43704, (byte) 0);
    ranges[257] = new WidthRange(43710, 43711, (byte) 0);
    ranges[258] = new WidthRange(43713, 43713, (byte) 0);
    ranges[259] = new WidthRange(43756, 43757, (byte) 0);
    ranges[260] = new WidthRange(43766, 43766, (byte) 0);
    ranges[261] = new WidthRange(44005, 44005, (byte) 0);
    ranges[262] = new WidthRange(44008, 44008, (byte) 0);
    ranges[263] = new WidthRange(44013, 44013, (byte) 0);
    // Covers 11172 code points (55203 - 44032 + 1) at width 2. For example, 50000 falls inside it
    // and maps to 2.
    ranges[264] = new WidthRange(44032, 55203, (byte) 2);
    ranges[265] = new WidthRange(63744, 64255, (byte) 2);
    ranges[266] = new WidthRange(64286, 64286, (byte) 0);
    ranges[267] = new WidthRange(65024, 65039, (byte) 0);
    // Starts right after the previous entry ends at 65039, so 65039 maps to 0 and 65040 maps to 2
    // with no gap between. The next entry starts at 65056, which leaves 65050 through 65055
    // uncovered.
    ranges[268] = new WidthRange(65040, 65049, (byte) 2);
    ranges[269] = new WidthRange(65056, 65071, (byte) 0);
    ranges[270] = new WidthRange(65072, 65106, (byte) 2);
    ranges[271] = new WidthRange(65108, 65126, (byte) 2);
    ranges[272] = new WidthRange(65128, 65131, (byte) 2);
    // Spans 96 code points (65376 - 65281 + 1) at width 2. The code point just before it, 65280,
    // has no entry.
    ranges[273] = new WidthRange(65281, 65376, (byte) 2);
    ranges[274] = new WidthRange(65504, 65510, (byte) 2);
    // This is the first entry above 65535, the largest value one Java char can hold. To reach this
    // and every later entry, a reader has to pass whole code points, for example from
    // String.codePointAt, rather than single chars, which would split such a character into two
    // surrogates that match nothing here.
    ranges[275] = new WidthRange(66045, 66045, (byte) 0);
    ranges[276] = new WidthRange(66272, 66272, (byte) 0);
    ranges[277] = new WidthRange(66422, 66426, (byte) 0);
    ranges[278] = new WidthRange(68097, 68099, (byte) 0);
    ranges[279] = new WidthRange(68101, 68102, (byte) 0);
    ranges[280] = new WidthRange(68108, 68111, (byte) 0);
    ranges[281] = new WidthRange(68152, 68154, (byte) 0);
    ranges[282] = new WidthRange(68159, 68159, (byte) 0);
    ranges[283] = new WidthRange(68325, 68326, (byte) 0);
    ranges[284] = new WidthRange(68900, 68903, (byte) 0);
    ranges[285] = new WidthRange(69291, 69292, (byte) 0);
    ranges[286] = new WidthRange(69446, 69456, (byte) 0);
    ranges[287] = new WidthRange(69506, 69509, (byte) 0);
    ranges[288] = new WidthRange(69633, 69633, (byte) 0);
    ranges[289] = new WidthRange(69688, 69702, (byte) 0);
    ranges[290] = new WidthRange(69744, 69744, (byte) 0);
    ranges[291] = new WidthRange(69747, 69748, (byte) 0);
    ranges[292] = new WidthRange(69759, 69761, (byte) 0);
    ranges[293] = new WidthRange(69811, 69814, (byte) 0);
    ranges[294] = new WidthRange(69817, 69818, (byte) 0);
    ranges[295] = new WidthRange(69826, 69826, (byte) 0);
    ranges[296] = new WidthRange(69888, 69890, (byte) 0);
    ranges[297] = new WidthRange(69927, 69931, (byte) 0);
    ranges[298] = new WidthRange(69933, 69940, (byte) 0);
    ranges[299] = new WidthRange(70003, 70003, (byte) 0);
    ranges[300] = new WidthRange(70016, 70017, (byte) 0);
    ranges[301] = new WidthRange(70070, 70078, (byte) 0);
    ranges[302] = new WidthRange(70089, 70092, (byte) 0);
    ranges[303] = new WidthRange(70095, 70095, (byte) 0);
    ranges[304] = new WidthRange(70191, 70193, (byte) 0);
    ranges[305] = new WidthRange(70196, 70196, (byte) 0);
    ranges[306] = new WidthRange(70198, 70199, (byte) 0);
    ranges[307] = new WidthRange(70206, 70206, (byte) 0);
    ranges[308] = new WidthRange(70367, 70367, (byte) 0);
    ranges[309] = new WidthRange(70371, 70378, (byte) 0);
    ranges[310] = new WidthRange(70400, 70401, (byte) 0);
    ranges[311] = new WidthRange(70459, 70460, (byte) 0);
    ranges[312] = new WidthRange(70464, 70464, (byte) 0);
    ranges[313] = new WidthRange(70502, 70508, (byte) 0);
    ranges[314] = new WidthRange(70512, 70516, (byte) 0);
    ranges[315] = new WidthRange(70712, 70719, (byte) 0);
    ranges[316] = new WidthRange(70722, 70724, (byte) 0);
    ranges[317] = new WidthRange(70726, 70726, (byte) 0);
    ranges[318] = new WidthRange(70750, 70750, (byte) 0);
    ranges[319] = new WidthRange(70835, 70840, (byte) 0);
    ranges[320] = new WidthRange(70842, 70842, (byte) 0);
    ranges[321] = new WidthRange(70847, 70848, (byte) 0);
    ranges[322] = new WidthRange(70850, 70851, (byte) 0);
    ranges[323] = new WidthRange(71090, 71093, (byte) 0);
    ranges[324] = new WidthRange(71100, 71101, (byte) 0);
    ranges[325] = new WidthRange(71103, 71104, (byte) 0);
    ranges[326] = new WidthRange(71132, 71133, (byte) 0);
    ranges[327] = new WidthRange(71219, 71226, (byte) 0);
    ranges[328] = new WidthRange(71229, 71229, (byte) 0);
    ranges[329] = new WidthRange(71231, 71232, (byte) 0);
    ranges[330] = new WidthRange(71339, 71339, (byte) 0);
    ranges[331] = new WidthRange(71341, 71341, (byte) 0);
    ranges[332] = new WidthRange(71344, 71349, (byte) 0);
    ranges[333] = new WidthRange(71351, 71351, (byte) 0);
    ranges[334] = new WidthRange(71453, 71455, (byte) 0);
    ranges[335] = new WidthRange(71458, 71461, (byte) 0);
    ranges[336] = new WidthRange(71463, 71467, (byte) 0);
    ranges[337] = new WidthRange(71727, 71735, (byte) 0);
    ranges[338] = new WidthRange(71737, 71738, (byte) 0);
    ranges[339] = new WidthRange(71995, 71996, (byte) 0);
    ranges[340] = new WidthRange(71998, 71998, (byte) 0);
    ranges[341] = new WidthRange(72003, 72003, (byte) 0);
    ranges[342] = new WidthRange(72148, 72151, (byte) 0);
    ranges[343] = new WidthRange(72154, 72155, (byte) 0);
    ranges[344] = new WidthRange(72160, 72160, (byte) 0);
    ranges[345] = new WidthRange(72193, 72202, (byte) 0);
    ranges[346] = new WidthRange(72243, 72248, (byte) 0);
    ranges[347] = new WidthRange(72251, 72254, (byte) 0);
    ranges[348] = new WidthRange(72263, 72263, (byte) 0);
    ranges[349] = new WidthRange(72273, 72278, (byte) 0);
    ranges[350] = new WidthRange(72281, 72283, (byte) 0);
    ranges[351] = new WidthRange(72330, 72342, (byte) 0);
    ranges[352] = new WidthRange(72344, 72345, (byte) 0);
    ranges[353] = new WidthRange(72752, 72758, (byte) 0);
    ranges[354] = new WidthRange(72760, 72765, (byte) 0);
    ranges[355] = new WidthRange(72767, 72767, (byte) 0);
    ranges[356] = new WidthRange(72850, 72871, (byte) 0);
    ranges[357] = new WidthRange(72874, 72880, (byte) 0);
    ranges[358] = new WidthRange(72882, 72883, (byte) 0);
    ranges[359] = new WidthRange(72885, 72886, (byte) 0);
    ranges[360] = new WidthRange(73009, 73014, (byte) 0);
    ranges[361] = new WidthRange(73018, 73018, (byte) 0);
    ranges[362] = new WidthRange(73020, 73021, (byte) 0);
    ranges[363] = new WidthRange(73023, 73029, (byte) 0);
    ranges[364] = new WidthRange(73031, 73031, (byte) 0);
    ranges[365] = new WidthRange(73104, 73105, (byte) 0);
    ranges[366] = new WidthRange(73109, 73109, (byte) 0);
    ranges[367] = new WidthRange(73111, 73111, (byte) 0);
    ranges[368] = new WidthRange(73459, 73460, (byte) 0);
    ranges[369] = new WidthRange(92912, 92916, (byte) 0);
    ranges[370] = new WidthRange(92976, 92982, (byte) 0);
    ranges[371] = new WidthRange(94031, 94031, (byte) 0);
    ranges[372] = new WidthRange(94095, 94098, (byte) 0);
    ranges[373] = new WidthRange(94176, 94179, (byte) 2);
    // This entry and the next cover exactly the same single code point, 94180, once at width 0 and
    // once at width 2. The width a reader returns for 94180 depends on which of the two it
    // examines first.
    ranges[374] = new WidthRange(94180, 94180, (byte) 0);
    ranges[375] = new WidthRange(94180, 94180, (byte) 2);
    ranges[376] = new WidthRange(94192, 94193, (byte) 2);
    // Spans 6136 code points (100343 - 94208 + 1) at width 2. Code points 100344 through 100351
    // before the next entry have no entry.
    ranges[377] = new WidthRange(94208, 100343, (byte) 2);
    ranges[378] = new WidthRange(100352, 101589, (byte) 2);
    ranges[379] = new WidthRange(101632, 101640, (byte) 2);
    ranges[380] = new WidthRange(110576, 110579, (byte) 2);
    ranges[381] = new WidthRange(110581, 110587, (byte) 2);
    ranges[382] = new WidthRange(110589, 110590, (byte) 2);
    ranges[383] = new WidthRange(110592, 110882, (byte) 2);
    ranges[384] = new WidthRange(110928, 110930, (byte) 2);
    ranges[385] = new WidthRange(110948, 110951, (byte) 2);
    ranges[386] = new WidthRange(110960, 111355, (byte) 2);
    ranges[387] = new WidthRange(113821, 113822, (byte) 0);
    ranges[388] = new WidthRange(118528, 118573, (byte) 0);
    ranges[389] = new WidthRange(118576, 118598, (byte) 0);
    ranges[390] = new WidthRange(119143, 119145, (byte) 0);
    ranges[391] = new WidthRange(119163, 119170, (byte) 0);
    ranges[392] = new WidthRange(119173, 119179, (byte) 0);
    ranges[393] = new WidthRange(119210, 119213, (byte) 0);
    ranges[394] = new WidthRange(119362, 119364, (byte) 0);
    ranges[395] = new WidthRange(121344, 121398, (byte) 0);
    ranges[396] = new WidthRange(121403, 121452, (byte) 0);
    ranges[397] = new WidthRange(121461, 121461, (byte) 0);
    ranges[398] = new WidthRange(121476, 121476, (byte) 0);
    ranges[399] = new WidthRange(121499, 121503, (byte) 0);
    ranges[400] = new WidthRange(121505, 121519, (byte) 0);
    ranges[401] = new WidthRange(122880, 122886, (byte) 0);
    ranges[402] = new WidthRange(122888, 122904, (byte) 0);
    ranges[403] = new WidthRange(122907, 122913, (byte) 0);
    ranges[404] = new WidthRange(122915, 122916, (byte) 0);
    ranges[405] = new WidthRange(122918, 122922, (byte) 0);
    ranges[406] = new WidthRange(123184, 123190, (byte) 0);
    ranges[407] = new WidthRange(123566, 123566, (byte) 0);
    ranges[408] = new WidthRange(123628, 123631, (byte) 0);
    ranges[409] = new WidthRange(125136, 125142, (byte) 0);
    ranges[410] = new WidthRange(125252, 125258, (byte) 0);
    ranges[411] = new WidthRange(126976, 127023, (byte) 2);
    ranges[412] = new WidthRange(127136, 127231, (byte) 2);
    ranges[413] = new WidthRange(127374, 127374, (byte) 2);
    ranges[414] = new WidthRange(127377, 127386, (byte) 2);
    ranges[415] = new WidthRange(127488, 127490, (byte) 2);
    ranges[416] = new WidthRange(127504, 127547, (byte) 2);
    ranges[417] = new WidthRange(127552, 127560, (byte) 2);
    ranges[418] = new WidthRange(127568, 127569, (byte) 2);
    ranges[419] = new WidthRange(127584, 127589, (byte) 2);
    ranges[420] = new WidthRange(127744, 128591, (byte) 2);
    ranges[421] = new WidthRange(128640, 128767, (byte) 2);
    ranges[422] = new WidthRange(128992, 129003, (byte) 2);
    ranges[423] = new WidthRange(129008, 129008, (byte) 2);
    ranges[424] = new WidthRange(129280, 129535, (byte) 2);
    ranges[425] = new WidthRange(129648, 129791, (byte) 2);
    // Spans 65534 code points (196605 - 131072 + 1) at width 2.
    ranges[426] = new WidthRange(131072, 196605, (byte) 2);
    // Also spans 65534 code points at width 2. The two code points 196606 and 196607 between this
    // entry and the previous one belong to neither, so they have no entry.
    ranges[427] = new WidthRange(196608, 262141, (byte) 2);
    // The last entry and the highest start in the table, spanning 240 code points (917999 - 917760
    // + 1) at width 0. Code points from 918000 up to Character.MAX_CODE_POINT, 1114111, have no
    // entry. Those between 262142 and 917759 have none either.
    ranges[428] = new WidthRange(917760, 917999, (byte) 0);
  }

  /**
   * Returns the array held in the static field itself, not a copy. A caller that writes into a
   * slot changes the table for every later reader in the same class loader. Calling this is enough
   * to trigger class initialization, so the first call runs the static initializer and fills all
   * 429 slots before returning.
   */
  public static final WidthRange[] getRanges() {
    return CharWidthTable.ranges;
  }

}
