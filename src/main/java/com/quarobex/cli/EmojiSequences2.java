/*
 * Builds a table of 500 emoji code point sequences, one int array per row, where each int is a
 * whole Unicode code point and not a UTF-16 char. The single static method creates the outer array
 * and every row anew on each call, fills indices 0 to 499 in order and returns the result. No
 * state is shared between calls, so a caller may change its copy without affecting any other
 * caller. Rows hold two to eight code points and are ordered by comparing code points left to
 * right, with a shorter row placed before any row that extends it. A caller that needs text must
 * build it from each row, for example with the String constructor that takes an int array of code
 * points.
 */
package com.quarobex.cli;

// Table of emoji code point sequences (skin tones, ZWJ and variation selectors).
public final class EmojiSequences2 {
  /**
   * Takes no input and has no failure path. Every call repeats the whole build, because nothing is
   * cached: 501 arrays are allocated, the outer one plus one per row. A caller that reads the
   * table often pays that cost on each call unless it keeps the returned array.
   */
  public static int[][] getEmojiSequences() {
    // The outer length of 500 must match the assignments below. Writing to index 500 or higher
    // would throw ArrayIndexOutOfBoundsException when the method runs. Raising the length without
    // filling the new slots would leave null rows, which a caller looping over the table would
    // then dereference.
    int[][] largeSequences = new int[500][];
    // Row 0 has no skin tone modifier, so its second value is the zero width joiner 8205 (U+200D).
    // Since 8205 is below every modifier from 127995 (U+1F3FB) to 127999 (U+1F3FF), this row sorts
    // ahead of all toned 128105 rows. It is six code points but eight UTF-16 chars, because 128105
    // and 129469 lie above U+FFFF and each need a surrogate pair.
    largeSequences[0] = new int[]{128105, 8205, 129469, 8205, 10145, 65039};
    // A two-value row is a base followed by one skin tone modifier. It comes before every longer
    // row that shares those two values, which keeps the prefix-first order. As text it is four
    // chars, two surrogate pairs.
    largeSequences[1] = new int[]{128105, 127995};
    // In this block, the components 9877, 9878, 9992, 10084 and 10145 are each followed by 65039
    // (U+FE0F, variation selector 16). The components from 127806 upward are not, so this row is
    // five code points while row 8 is four.
    largeSequences[2] = new int[]{128105, 127995, 8205, 9877, 65039};
    largeSequences[3] = new int[]{128105, 127995, 8205, 9878, 65039};
    largeSequences[4] = new int[]{128105, 127995, 8205, 9992, 65039};
    // An eight-value row joins two toned parts through 10084 and its selector: base, tone, ZWJ,
    // 10084, 65039, ZWJ, second base, tone. In UTF-16 that is 2+2+1+1+1+1+2+2, or 12 chars,
    // against 8 ints. Code that sizes buffers from these rows must be clear about which unit it
    // counts.
    largeSequences[5] = new int[]{128105, 127995, 8205, 10084, 65039, 8205, 128104, 127995};
    largeSequences[6] = new int[]{128105, 127995, 8205, 10084, 65039, 8205, 128104, 127999};
    largeSequences[7] = new int[]{128105, 127995, 8205, 10084, 65039, 8205, 128105, 127995};
    // Rows 16 to 21 each hold base, tone, ZWJ and one component at or above 127806. Each is four
    // code points and 2+2+1+2 = 7 UTF-16 chars. They are ordered purely by that last component.
    largeSequences[8] = new int[]{128105, 127995, 8205, 127806};
    largeSequences[9] = new int[]{128105, 127995, 8205, 127859};
    largeSequences[10] = new int[]{128105, 127995, 8205, 127868};
    largeSequences[11] = new int[]{128105, 127995, 8205, 127891};
    largeSequences[12] = new int[]{128105, 127995, 8205, 127908};
    largeSequences[13] = new int[]{128105, 127995, 8205, 127912};
    // A seven-value row links two toned parts through 129309. Within one leading tone, the second
    // part is ordered first by its base (128104 before 128105) and then by its tone. The set of
    // pairings differs between leading tones: six rows here (22 to 27) but three for tone 127996
    // (58 to 60). So no row index can be computed from a pair of tones.
    largeSequences[14] = new int[]{128105, 127995, 8205, 127979};
    largeSequences[15] = new int[]{128105, 127995, 8205, 127981};
    largeSequences[16] = new int[]{128105, 127995, 8205, 128187};
    largeSequences[17] = new int[]{128105, 127995, 8205, 128188};
    largeSequences[18] = new int[]{128105, 127995, 8205, 128295};
    largeSequences[19] = new int[]{128105, 127995, 8205, 128300};
    largeSequences[20] = new int[]{128105, 127995, 8205, 128640};
    // Row 29 is row 28 followed by ZWJ, 10145 and 65039, so row 28 is its exact prefix and sits
    // directly before it. A matcher that stops at the first row matching the start of some text
    // would report row 28 for text that holds row 29. Only longest-match scanning tells the two
    // apart.
    largeSequences[21] = new int[]{128105, 127995, 8205, 128658};
    largeSequences[22] = new int[]{128105, 127995, 8205, 129309, 8205, 128104, 127997};
    largeSequences[23] = new int[]{128105, 127995, 8205, 129309, 8205, 128104, 127999};
    largeSequences[24] = new int[]{128105, 127995, 8205, 129309, 8205, 128105, 127996};
    largeSequences[25] = new int[]{128105, 127995, 8205, 129309, 8205, 128105, 127997};
    largeSequences[26] = new int[]{128105, 127995, 8205, 129309, 8205, 128105, 127998};
    largeSequences[27] = new int[]{128105, 127995, 8205, 129309, 8205, 128105, 127999};
    largeSequences[28] = new int[]{128105, 127995, 8205, 129455};
    largeSequences[29] = new int[]{128105, 127995, 8205, 129455, 8205, 10145, 65039};
    largeSequences[30] = new int[]{128105, 127995, 8205, 129456};
    largeSequences[31] = new int[]{128105, 127995, 8205, 129457};
    largeSequences[32] = new int[]{128105, 127995, 8205, 129458};
    largeSequences[33] = new int[]{128105, 127995, 8205, 129459};
    largeSequences[34] = new int[]{128105, 127995, 8205, 129468};
    largeSequences[35] = new int[]{128105, 127995, 8205, 129468, 8205, 10145, 65039};
    largeSequences[36] = new int[]{128105, 127995, 8205, 129469};
    largeSequences[37] = new int[]{128105, 127995, 8205, 129469, 8205, 10145, 65039};
    // Tone 127996 starts a new block here. For base 128105, the five leading tones from 127995 to
    // 127999 open their blocks at rows 1, 38, 69, 105 and 137, which is where the second value
    // changes.
    largeSequences[38] = new int[]{128105, 127996};
    largeSequences[39] = new int[]{128105, 127996, 8205, 9877, 65039};
    largeSequences[40] = new int[]{128105, 127996, 8205, 9878, 65039};
    largeSequences[41] = new int[]{128105, 127996, 8205, 9992, 65039};
    largeSequences[42] = new int[]{128105, 127996, 8205, 10084, 65039, 8205, 128104, 127996};
    largeSequences[43] = new int[]{128105, 127996, 8205, 10084, 65039, 8205, 128105, 127996};
    largeSequences[44] = new int[]{128105, 127996, 8205, 127806};
    largeSequences[45] = new int[]{128105, 127996, 8205, 127859};
    largeSequences[46] = new int[]{128105, 127996, 8205, 127868};
    largeSequences[47] = new int[]{128105, 127996, 8205, 127891};
    largeSequences[48] = new int[]{128105, 127996, 8205, 127908};
    largeSequences[49] = new int[]{128105, 127996, 8205, 127912};
    largeSequences[50] = new int[]{128105, 127996, 8205, 127979};
    largeSequences[51] = new int[]{128105, 127996, 8205, 127981};
    largeSequences[52] = new int[]{128105, 127996, 8205, 128187};
    largeSequences[53] = new int[]{128105, 127996, 8205, 128188};
    largeSequences[54] = new int[]{128105, 127996, 8205, 128295};
    largeSequences[55] = new int[]{128105, 127996, 8205, 128300};
    largeSequences[56] = new int[]{128105, 127996, 8205, 128640};
    largeSequences[57] = new int[]{128105, 127996, 8205, 128658};
    // Only three pairings follow for this leading tone, and the first is 128105 with 127995. No
    // 128104 row appears in this group, so entries are not uniform across tone blocks.
    largeSequences[58] = new int[]{128105, 127996, 8205, 129309, 8205, 128105, 127995};
    largeSequences[59] = new int[]{128105, 127996, 8205, 129309, 8205, 128105, 127997};
    largeSequences[60] = new int[]{128105, 127996, 8205, 129309, 8205, 128105, 127999};
    largeSequences[61] = new int[]{128105, 127996, 8205, 129455};
    largeSequences[62] = new int[]{128105, 127996, 8205, 129455, 8205, 10145, 65039};
    largeSequences[63] = new int[]{128105, 127996, 8205, 129456};
    largeSequences[64] = new int[]{128105, 127996, 8205, 129457};
    largeSequences[65] = new int[]{128105, 127996, 8205, 129458};
    largeSequences[66] = new int[]{128105, 127996, 8205, 129459};
    largeSequences[67] = new int[]{128105, 127996, 8205, 129468};
    // Row 68 has no extension row after it, unlike rows 36 and 37 for tone 127995. Block sizes
    // therefore differ: 37 rows for tone 127995 (rows 1 to 37) and 31 for tone 127996 (rows 38 to
    // 68).
    largeSequences[68] = new int[]{128105, 127996, 8205, 129469};
    largeSequences[69] = new int[]{128105, 127997};
    largeSequences[70] = new int[]{128105, 127997, 8205, 9877, 65039};
    largeSequences[71] = new int[]{128105, 127997, 8205, 9878, 65039};
    largeSequences[72] = new int[]{128105, 127997, 8205, 9992, 65039};
    largeSequences[73] = new int[]{128105, 127997, 8205, 10084, 65039, 8205, 128104, 127997};
    largeSequences[74] = new int[]{128105, 127997, 8205, 10084, 65039, 8205, 128105, 127997};
    largeSequences[75] = new int[]{128105, 127997, 8205, 127806};
    largeSequences[76] = new int[]{128105, 127997, 8205, 127859};
    largeSequences[77] = new int[]{128105, 127997, 8205, 127868};
    largeSequences[78] = new int[]{128105, 127997, 8205, 127891};
    largeSequences[79] = new int[]{128105, 127997, 8205, 127908};
    largeSequences[80] = new int[]{128105, 127997, 8205, 127912};
    largeSequences[81] = new int[]{128105, 127997, 8205, 127979};
    largeSequences[82] = new int[]{128105, 127997, 8205, 127981};
    largeSequences[83] = new int[]{128105, 127997, 8205, 128187};
    largeSequences[84] = new int[]{128105, 127997, 8205, 128188};
    largeSequences[85] = new int[]{128105, 127997, 8205, 128295};
    largeSequences[86] = new int[]{128105, 127997, 8205, 128300};
    largeSequences[87] = new int[]{128105, 127997, 8205, 128640};
    largeSequences[88] = new int[]{128105, 127997, 8205, 128658};
    largeSequences[89] = new int[]{128105, 127997, 8205, 129309, 8205, 128104, 127995};
    largeSequences[90] = new int[]{128105, 127997, 8205, 129309, 8205, 128104, 127999};
    largeSequences[91] = new int[]{128105, 127997, 8205, 129309, 8205, 128105, 127995};
    largeSequences[92] = new int[]{128105, 127997, 8205, 129309, 8205, 128105, 127996};
    largeSequences[93] = new int[]{128105, 127997, 8205, 129309, 8205, 128105, 127998};
    largeSequences[94] = new int[]{128105, 127997, 8205, 129309, 8205, 128105, 127999};
    largeSequences[95] = new int[]{128105, 127997, 8205, 129455};
    largeSequences[96] = new int[]{128105, 127997, 8205, 129455, 8205, 10145, 65039};
    largeSequences[97] = new int[]{128105, 127997, 8205, 129456};
    largeSequences[98] = new int[]{128105, 127997, 8205, 129457};
    largeSequences[99] = new int[]{128105, 127997, 8205, 129458};
    largeSequences[100] = new int[]{128105, 127997, 8205, 129459};
    largeSequences[101] = new int[]{128105, 127997, 8205, 129468};
    largeSequences[102] = new int[]{128105, 127997, 8205, 129468, 8205, 10145, 65039};
    largeSequences[103] = new int[]{128105, 127997, 8205, 129469};
    largeSequences[104] = new int[]{128105, 127997, 8205, 129469, 8205, 10145, 65039};
    // Tone 127998 opens a block of 32 rows, 105 to 136. The 127997 block before it ran 36 rows, 69
    // to 104.
    largeSequences[105] = new int[]{128105, 127998};
    largeSequences[106] = new int[]{128105, 127998, 8205, 9877, 65039};
    largeSequences[107] = new int[]{128105, 127998, 8205, 9878, 65039};
    largeSequences[108] = new int[]{128105, 127998, 8205, 9992, 65039};
    largeSequences[109] = new int[]{128105, 127998, 8205, 10084, 65039, 8205, 128104, 127998};
    largeSequences[110] = new int[]{128105, 127998, 8205, 10084, 65039, 8205, 128105, 127998};
    largeSequences[111] = new int[]{128105, 127998, 8205, 127806};
    largeSequences[112] = new int[]{128105, 127998, 8205, 127859};
    largeSequences[113] = new int[]{128105, 127998, 8205, 127868};
    largeSequences[114] = new int[]{128105, 127998, 8205, 127891};
    largeSequences[115] = new int[]{128105, 127998, 8205, 127908};
    largeSequences[116] = new int[]{128105, 127998, 8205, 127912};
    largeSequences[117] = new int[]{128105, 127998, 8205, 127979};
    largeSequences[118] = new int[]{128105, 127998, 8205, 127981};
    largeSequences[119] = new int[]{128105, 127998, 8205, 128187};
    largeSequences[120] = new int[]{128105, 127998, 8205, 128188};
    largeSequences[121] = new int[]{128105, 127998, 8205, 128295};
    largeSequences[122] = new int[]{128105, 127998, 8205, 128300};
    largeSequences[123] = new int[]{128105, 127998, 8205, 128640};
    largeSequences[124] = new int[]{128105, 127998, 8205, 128658};
    largeSequences[125] = new int[]{128105, 127998, 8205, 129309, 8205, 128105, 127995};
    largeSequences[126] = new int[]{128105, 127998, 8205, 129309, 8205, 128105, 127997};
    largeSequences[127] = new int[]{128105, 127998, 8205, 129309, 8205, 128105, 127999};
    largeSequences[128] = new int[]{128105, 127998, 8205, 129455};
    largeSequences[129] = new int[]{128105, 127998, 8205, 129455, 8205, 10145, 65039};
    largeSequences[130] = new int[]{128105, 127998, 8205, 129456};
    largeSequences[131] = new int[]{128105, 127998, 8205, 129457};
    largeSequences[132] = new int[]{128105, 127998, 8205, 129458};
    largeSequences[133] = new int[]{128105, 127998, 8205, 129459};
    largeSequences[134] = new int[]{128105, 127998, 8205, 129468};
    largeSequences[135] = new int[]{128105, 127998, 8205, 129469};
    largeSequences[136] = new int[]{128105, 127998, 8205, 129469, 8205, 10145, 65039};
    // The last tone block for base 128105 runs from 137 to 173, 37 rows. Together the five blocks
    // fill rows 1 to 173, and row 174 moves to a new base.
    largeSequences[137] = new int[]{128105, 127999};
    largeSequences[138] = new int[]{128105, 127999, 8205, 9877, 65039};
    largeSequences[139] = new int[]{128105, 127999, 8205, 9878, 65039};
    largeSequences[140] = new int[]{128105, 127999, 8205, 9992, 65039};
    largeSequences[141] = new int[]{128105, 127999, 8205, 10084, 65039, 8205, 128104, 127995};
    largeSequences[142] = new int[]{128105, 127999, 8205, 10084, 65039, 8205, 128104, 127999};
    largeSequences[143] = new int[]{128105, 127999, 8205, 10084, 65039, 8205, 128105, 127999};
    largeSequences[144] = new int[]{128105, 127999, 8205, 127806};
    largeSequences[145] = new int[]{128105, 127999, 8205, 127859};
    largeSequences[146] = new int[]{128105, 127999, 8205, 127868};
    largeSequences[147] = new int[]{128105, 127999, 8205, 127891};
    largeSequences[148] = new int[]{128105, 127999, 8205, 127908};
    largeSequences[149] = new int[]{128105, 127999, 8205, 127912};
    largeSequences[150] = new int[]{128105, 127999, 8205, 127979};
    largeSequences[151] = new int[]{128105, 127999, 8205, 127981};
    largeSequences[152] = new int[]{128105, 127999, 8205, 128187};
    largeSequences[153] = new int[]{128105, 127999, 8205, 128188};
    largeSequences[154] = new int[]{128105, 127999, 8205, 128295};
    largeSequences[155] = new int[]{128105, 127999, 8205, 128300};
    largeSequences[156] = new int[]{128105, 127999, 8205, 128640};
    largeSequences[157] = new int[]{128105, 127999, 8205, 128658};
    largeSequences[158] = new int[]{128105, 127999, 8205, 129309, 8205, 128104, 127995};
    largeSequences[159] = new int[]{128105, 127999, 8205, 129309, 8205, 128104, 127997};
    largeSequences[160] = new int[]{128105, 127999, 8205, 129309, 8205, 128105, 127995};
    largeSequences[161] = new int[]{128105, 127999, 8205, 129309, 8205, 128105, 127996};
    largeSequences[162] = new int[]{128105, 127999, 8205, 129309, 8205, 128105, 127997};
    largeSequences[163] = new int[]{128105, 127999, 8205, 129309, 8205, 128105, 127998};
    largeSequences[164] = new int[]{128105, 127999, 8205, 129455};
    largeSequences[165] = new int[]{128105, 127999, 8205, 129455, 8205, 10145, 65039};
    largeSequences[166] = new int[]{128105, 127999, 8205, 129456};
    largeSequences[167] = new int[]{128105, 127999, 8205, 129457};
    largeSequences[168] = new int[]{128105, 127999, 8205, 129458};
    largeSequences[169] = new int[]{128105, 127999, 8205, 129459};
    largeSequences[170] = new int[]{128105, 127999, 8205, 129468};
    largeSequences[171] = new int[]{128105, 127999, 8205, 129468, 8205, 10145, 65039};
    largeSequences[172] = new int[]{128105, 127999, 8205, 129469};
    largeSequences[173] = new int[]{128105, 127999, 8205, 129469, 8205, 10145, 65039};
    // From here, several bases take exactly five rows, one per tone in ascending order from 127995
    // to 127999. Within such a run, the tone's position is the row minus the run's first row. For
    // example, row 176 is 174 + 2, the third tone, 127997.
    largeSequences[174] = new int[]{128107, 127995};
    largeSequences[175] = new int[]{128107, 127996};
    largeSequences[176] = new int[]{128107, 127997};
    largeSequences[177] = new int[]{128107, 127998};
    largeSequences[178] = new int[]{128107, 127999};
    largeSequences[179] = new int[]{128108, 127995};
    largeSequences[180] = new int[]{128108, 127996};
    largeSequences[181] = new int[]{128108, 127997};
    largeSequences[182] = new int[]{128108, 127998};
    largeSequences[183] = new int[]{128108, 127999};
    largeSequences[184] = new int[]{128109, 127995};
    largeSequences[185] = new int[]{128109, 127996};
    largeSequences[186] = new int[]{128109, 127997};
    largeSequences[187] = new int[]{128109, 127998};
    largeSequences[188] = new int[]{128109, 127999};
    // A base with two gendered forms opens with two untoned rows: base, ZWJ, then 9792 or 9794,
    // then 65039. These sort first because 8205 is below 127995. Each tone then adds a plain toned
    // row and its two ZWJ variants, three rows per tone. One such base therefore spans 2 + 5 × 3 =
    // 17 rows, here 189 to 205.
    largeSequences[189] = new int[]{128110, 8205, 9792, 65039};
    largeSequences[190] = new int[]{128110, 8205, 9794, 65039};
    largeSequences[191] = new int[]{128110, 127995};
    largeSequences[192] = new int[]{128110, 127995, 8205, 9792, 65039};
    largeSequences[193] = new int[]{128110, 127995, 8205, 9794, 65039};
    largeSequences[194] = new int[]{128110, 127996};
    largeSequences[195] = new int[]{128110, 127996, 8205, 9792, 65039};
    largeSequences[196] = new int[]{128110, 127996, 8205, 9794, 65039};
    largeSequences[197] = new int[]{128110, 127997};
    largeSequences[198] = new int[]{128110, 127997, 8205, 9792, 65039};
    largeSequences[199] = new int[]{128110, 127997, 8205, 9794, 65039};
    largeSequences[200] = new int[]{128110, 127998};
    largeSequences[201] = new int[]{128110, 127998, 8205, 9792, 65039};
    largeSequences[202] = new int[]{128110, 127998, 8205, 9794, 65039};
    largeSequences[203] = new int[]{128110, 127999};
    largeSequences[204] = new int[]{128110, 127999, 8205, 9792, 65039};
    largeSequences[205] = new int[]{128110, 127999, 8205, 9794, 65039};
    // Base 128111 has only its two untoned rows, so its run is two rows long and row 208 starts
    // the next base. Run length per base cannot be assumed to be 17 or 5.
    largeSequences[206] = new int[]{128111, 8205, 9792, 65039};
    largeSequences[207] = new int[]{128111, 8205, 9794, 65039};
    // Base 128112 follows the full 17-row gendered pattern again, covering rows 208 to 224.
    largeSequences[208] = new int[]{128112, 8205, 9792, 65039};
    largeSequences[209] = new int[]{128112, 8205, 9794, 65039};
    largeSequences[210] = new int[]{128112, 127995};
    largeSequences[211] = new int[]{128112, 127995, 8205, 9792, 65039};
    largeSequences[212] = new int[]{128112, 127995, 8205, 9794, 65039};
    largeSequences[213] = new int[]{128112, 127996};
    largeSequences[214] = new int[]{128112, 127996, 8205, 9792, 65039};
    largeSequences[215] = new int[]{128112, 127996, 8205, 9794, 65039};
    largeSequences[216] = new int[]{128112, 127997};
    largeSequences[217] = new int[]{128112, 127997, 8205, 9792, 65039};
    largeSequences[218] = new int[]{128112, 127997, 8205, 9794, 65039};
    largeSequences[219] = new int[]{128112, 127998};
    largeSequences[220] = new int[]{128112, 127998, 8205, 9792, 65039};
    largeSequences[221] = new int[]{128112, 127998, 8205, 9794, 65039};
    largeSequences[222] = new int[]{128112, 127999};
    largeSequences[223] = new int[]{128112, 127999, 8205, 9792, 65039};
    largeSequences[224] = new int[]{128112, 127999, 8205, 9794, 65039};
    largeSequences[225] = new int[]{128113, 8205, 9792, 65039};
    largeSequences[226] = new int[]{128113, 8205, 9794, 65039};
    largeSequences[227] = new int[]{128113, 127995};
    largeSequences[228] = new int[]{128113, 127995, 8205, 9792, 65039};
    largeSequences[229] = new int[]{128113, 127995, 8205, 9794, 65039};
    largeSequences[230] = new int[]{128113, 127996};
    largeSequences[231] = new int[]{128113, 127996, 8205, 9792, 65039};
    largeSequences[232] = new int[]{128113, 127996, 8205, 9794, 65039};
    largeSequences[233] = new int[]{128113, 127997};
    largeSequences[234] = new int[]{128113, 127997, 8205, 9792, 65039};
    largeSequences[235] = new int[]{128113, 127997, 8205, 9794, 65039};
    largeSequences[236] = new int[]{128113, 127998};
    largeSequences[237] = new int[]{128113, 127998, 8205, 9792, 65039};
    largeSequences[238] = new int[]{128113, 127998, 8205, 9794, 65039};
    largeSequences[239] = new int[]{128113, 127999};
    largeSequences[240] = new int[]{128113, 127999, 8205, 9792, 65039};
    largeSequences[241] = new int[]{128113, 127999, 8205, 9794, 65039};
    // A five-row tone run, rows 242 to 246, sits between two 17-row gendered runs: 225 to 241 and
    // 247 to 263.
    largeSequences[242] = new int[]{128114, 127995};
    largeSequences[243] = new int[]{128114, 127996};
    largeSequences[244] = new int[]{128114, 127997};
    largeSequences[245] = new int[]{128114, 127998};
    largeSequences[246] = new int[]{128114, 127999};
    largeSequences[247] = new int[]{128115, 8205, 9792, 65039};
    largeSequences[248] = new int[]{128115, 8205, 9794, 65039};
    largeSequences[249] = new int[]{128115, 127995};
    largeSequences[250] = new int[]{128115, 127995, 8205, 9792, 65039};
    largeSequences[251] = new int[]{128115, 127995, 8205, 9794, 65039};
    largeSequences[252] = new int[]{128115, 127996};
    largeSequences[253] = new int[]{128115, 127996, 8205, 9792, 65039};
    largeSequences[254] = new int[]{128115, 127996, 8205, 9794, 65039};
    largeSequences[255] = new int[]{128115, 127997};
    largeSequences[256] = new int[]{128115, 127997, 8205, 9792, 65039};
    largeSequences[257] = new int[]{128115, 127997, 8205, 9794, 65039};
    largeSequences[258] = new int[]{128115, 127998};
    largeSequences[259] = new int[]{128115, 127998, 8205, 9792, 65039};
    largeSequences[260] = new int[]{128115, 127998, 8205, 9794, 65039};
    largeSequences[261] = new int[]{128115, 127999};
    largeSequences[262] = new int[]{128115, 127999, 8205, 9792, 65039};
    largeSequences[263] = new int[]{128115, 127999, 8205, 9794, 65039};
    // Three five-row runs in a row, for bases 128116, 128117 and 128118, cover rows 264 to 278,
    // which is 15 rows.
    largeSequences[264] = new int[]{128116, 127995};
    largeSequences[265] = new int[]{128116, 127996};
    largeSequences[266] = new int[]{128116, 127997};
    largeSequences[267] = new int[]{128116, 127998};
    largeSequences[268] = new int[]{128116, 127999};
    largeSequences[269] = new int[]{128117, 127995};
    largeSequences[270] = new int[]{128117, 127996};
    largeSequences[271] = new int[]{128117, 127997};
    largeSequences[272] = new int[]{128117, 127998};
    largeSequences[273] = new int[]{128117, 127999};
    largeSequences[274] = new int[]{128118, 127995};
    largeSequences[275] = new int[]{128118, 127996};
    largeSequences[276] = new int[]{128118, 127997};
    largeSequences[277] = new int[]{128118, 127998};
    largeSequences[278] = new int[]{128118, 127999};
    largeSequences[279] = new int[]{128119, 8205, 9792, 65039};
    largeSequences[280] = new int[]{128119, 8205, 9794, 65039};
    largeSequences[281] = new int[]{128119, 127995};
    largeSequences[282] = new int[]{128119, 127995, 8205, 9792, 65039};
    largeSequences[283] = new int[]{128119, 127995, 8205, 9794, 65039};
    largeSequences[284] = new int[]{128119, 127996};
    largeSequences[285] = new int[]{128119, 127996, 8205, 9792, 65039};
    largeSequences[286] = new int[]{128119, 127996, 8205, 9794, 65039};
    largeSequences[287] = new int[]{128119, 127997};
    largeSequences[288] = new int[]{128119, 127997, 8205, 9792, 65039};
    largeSequences[289] = new int[]{128119, 127997, 8205, 9794, 65039};
    largeSequences[290] = new int[]{128119, 127998};
    largeSequences[291] = new int[]{128119, 127998, 8205, 9792, 65039};
    largeSequences[292] = new int[]{128119, 127998, 8205, 9794, 65039};
    largeSequences[293] = new int[]{128119, 127999};
    largeSequences[294] = new int[]{128119, 127999, 8205, 9792, 65039};
    largeSequences[295] = new int[]{128119, 127999, 8205, 9794, 65039};
    largeSequences[296] = new int[]{128120, 127995};
    largeSequences[297] = new int[]{128120, 127996};
    largeSequences[298] = new int[]{128120, 127997};
    largeSequences[299] = new int[]{128120, 127998};
    largeSequences[300] = new int[]{128120, 127999};
    // The base jumps from 128120 to 128124. Consecutive bases in the table are not consecutive
    // integers, so a base cannot be turned into a row index by subtraction.
    largeSequences[301] = new int[]{128124, 127995};
    largeSequences[302] = new int[]{128124, 127996};
    largeSequences[303] = new int[]{128124, 127997};
    largeSequences[304] = new int[]{128124, 127998};
    largeSequences[305] = new int[]{128124, 127999};
    // Bases 128129 and 128130 each take a 17-row gendered run, covering rows 306 to 322 and 323 to
    // 339.
    largeSequences[306] = new int[]{128129, 8205, 9792, 65039};
    largeSequences[307] = new int[]{128129, 8205, 9794, 65039};
    largeSequences[308] = new int[]{128129, 127995};
    largeSequences[309] = new int[]{128129, 127995, 8205, 9792, 65039};
    largeSequences[310] = new int[]{128129, 127995, 8205, 9794, 65039};
    largeSequences[311] = new int[]{128129, 127996};
    largeSequences[312] = new int[]{128129, 127996, 8205, 9792, 65039};
    largeSequences[313] = new int[]{128129, 127996, 8205, 9794, 65039};
    largeSequences[314] = new int[]{128129, 127997};
    largeSequences[315] = new int[]{128129, 127997, 8205, 9792, 65039};
    largeSequences[316] = new int[]{128129, 127997, 8205, 9794, 65039};
    largeSequences[317] = new int[]{128129, 127998};
    largeSequences[318] = new int[]{128129, 127998, 8205, 9792, 65039};
    largeSequences[319] = new int[]{128129, 127998, 8205, 9794, 65039};
    largeSequences[320] = new int[]{128129, 127999};
    largeSequences[321] = new int[]{128129, 127999, 8205, 9792, 65039};
    largeSequences[322] = new int[]{128129, 127999, 8205, 9794, 65039};
    largeSequences[323] = new int[]{128130, 8205, 9792, 65039};
    largeSequences[324] = new int[]{128130, 8205, 9794, 65039};
    largeSequences[325] = new int[]{128130, 127995};
    largeSequences[326] = new int[]{128130, 127995, 8205, 9792, 65039};
    largeSequences[327] = new int[]{128130, 127995, 8205, 9794, 65039};
    largeSequences[328] = new int[]{128130, 127996};
    largeSequences[329] = new int[]{128130, 127996, 8205, 9792, 65039};
    largeSequences[330] = new int[]{128130, 127996, 8205, 9794, 65039};
    largeSequences[331] = new int[]{128130, 127997};
    largeSequences[332] = new int[]{128130, 127997, 8205, 9792, 65039};
    largeSequences[333] = new int[]{128130, 127997, 8205, 9794, 65039};
    largeSequences[334] = new int[]{128130, 127998};
    largeSequences[335] = new int[]{128130, 127998, 8205, 9792, 65039};
    largeSequences[336] = new int[]{128130, 127998, 8205, 9794, 65039};
    largeSequences[337] = new int[]{128130, 127999};
    largeSequences[338] = new int[]{128130, 127999, 8205, 9792, 65039};
    largeSequences[339] = new int[]{128130, 127999, 8205, 9794, 65039};
    // Bases 128131 and 128133 take five-row tone runs, rows 340 to 349, with no untoned rows.
    largeSequences[340] = new int[]{128131, 127995};
    largeSequences[341] = new int[]{128131, 127996};
    largeSequences[342] = new int[]{128131, 127997};
    largeSequences[343] = new int[]{128131, 127998};
    largeSequences[344] = new int[]{128131, 127999};
    largeSequences[345] = new int[]{128133, 127995};
    largeSequences[346] = new int[]{128133, 127996};
    largeSequences[347] = new int[]{128133, 127997};
    largeSequences[348] = new int[]{128133, 127998};
    largeSequences[349] = new int[]{128133, 127999};
    largeSequences[350] = new int[]{128134, 8205, 9792, 65039};
    largeSequences[351] = new int[]{128134, 8205, 9794, 65039};
    largeSequences[352] = new int[]{128134, 127995};
    largeSequences[353] = new int[]{128134, 127995, 8205, 9792, 65039};
    largeSequences[354] = new int[]{128134, 127995, 8205, 9794, 65039};
    largeSequences[355] = new int[]{128134, 127996};
    largeSequences[356] = new int[]{128134, 127996, 8205, 9792, 65039};
    largeSequences[357] = new int[]{128134, 127996, 8205, 9794, 65039};
    largeSequences[358] = new int[]{128134, 127997};
    largeSequences[359] = new int[]{128134, 127997, 8205, 9792, 65039};
    largeSequences[360] = new int[]{128134, 127997, 8205, 9794, 65039};
    largeSequences[361] = new int[]{128134, 127998};
    largeSequences[362] = new int[]{128134, 127998, 8205, 9792, 65039};
    largeSequences[363] = new int[]{128134, 127998, 8205, 9794, 65039};
    largeSequences[364] = new int[]{128134, 127999};
    largeSequences[365] = new int[]{128134, 127999, 8205, 9792, 65039};
    largeSequences[366] = new int[]{128134, 127999, 8205, 9794, 65039};
    largeSequences[367] = new int[]{128135, 8205, 9792, 65039};
    largeSequences[368] = new int[]{128135, 8205, 9794, 65039};
    // Base 128135 repeats the 17-row pattern from row 367 to row 383. Each tone's three rows sit
    // together, with the plain toned row first.
    largeSequences[369] = new int[]{128135, 127995};
    largeSequences[370] = new int[]{128135, 127995, 8205, 9792, 65039};
    largeSequences[371] = new int[]{128135, 127995, 8205, 9794, 65039};
    largeSequences[372] = new int[]{128135, 127996};
    largeSequences[373] = new int[]{128135, 127996, 8205, 9792, 65039};
    largeSequences[374] = new int[]{128135, 127996, 8205, 9794, 65039};
    largeSequences[375] = new int[]{128135, 127997};
    largeSequences[376] = new int[]{128135, 127997, 8205, 9792, 65039};
    largeSequences[377] = new int[]{128135, 127997, 8205, 9794, 65039};
    largeSequences[378] = new int[]{128135, 127998};
    largeSequences[379] = new int[]{128135, 127998, 8205, 9792, 65039};
    largeSequences[380] = new int[]{128135, 127998, 8205, 9794, 65039};
    largeSequences[381] = new int[]{128135, 127999};
    largeSequences[382] = new int[]{128135, 127999, 8205, 9792, 65039};
    largeSequences[383] = new int[]{128135, 127999, 8205, 9794, 65039};
    // Four five-row tone runs, for bases 128143, 128145, 128170 and 128372, fill rows 384 to 403,
    // which is 20 rows.
    largeSequences[384] = new int[]{128143, 127995};
    largeSequences[385] = new int[]{128143, 127996};
    largeSequences[386] = new int[]{128143, 127997};
    largeSequences[387] = new int[]{128143, 127998};
    largeSequences[388] = new int[]{128143, 127999};
    largeSequences[389] = new int[]{128145, 127995};
    largeSequences[390] = new int[]{128145, 127996};
    largeSequences[391] = new int[]{128145, 127997};
    largeSequences[392] = new int[]{128145, 127998};
    largeSequences[393] = new int[]{128145, 127999};
    largeSequences[394] = new int[]{128170, 127995};
    largeSequences[395] = new int[]{128170, 127996};
    largeSequences[396] = new int[]{128170, 127997};
    largeSequences[397] = new int[]{128170, 127998};
    largeSequences[398] = new int[]{128170, 127999};
    largeSequences[399] = new int[]{128372, 127995};
    largeSequences[400] = new int[]{128372, 127996};
    largeSequences[401] = new int[]{128372, 127997};
    largeSequences[402] = new int[]{128372, 127998};
    largeSequences[403] = new int[]{128372, 127999};
    // Here the untoned gendered rows carry 65039 directly after the base, so they are five values
    // long, not four as at row 189. Since 65039 is still below 127995, they still sort before the
    // toned rows. Code that expects the ZWJ at index 1 of every untoned gendered row would misread
    // rows 404 and 405.
    largeSequences[404] = new int[]{128373, 65039, 8205, 9792, 65039};
    largeSequences[405] = new int[]{128373, 65039, 8205, 9794, 65039};
    // Once a tone follows the base, no 65039 sits between them. Rows 406 to 420 match the toned
    // part of the gendered pattern, and the whole run spans 404 to 420, 17 rows.
    largeSequences[406] = new int[]{128373, 127995};
    largeSequences[407] = new int[]{128373, 127995, 8205, 9792, 65039};
    largeSequences[408] = new int[]{128373, 127995, 8205, 9794, 65039};
    largeSequences[409] = new int[]{128373, 127996};
    largeSequences[410] = new int[]{128373, 127996, 8205, 9792, 65039};
    largeSequences[411] = new int[]{128373, 127996, 8205, 9794, 65039};
    largeSequences[412] = new int[]{128373, 127997};
    largeSequences[413] = new int[]{128373, 127997, 8205, 9792, 65039};
    largeSequences[414] = new int[]{128373, 127997, 8205, 9794, 65039};
    largeSequences[415] = new int[]{128373, 127998};
    largeSequences[416] = new int[]{128373, 127998, 8205, 9792, 65039};
    largeSequences[417] = new int[]{128373, 127998, 8205, 9794, 65039};
    largeSequences[418] = new int[]{128373, 127999};
    largeSequences[419] = new int[]{128373, 127999, 8205, 9792, 65039};
    largeSequences[420] = new int[]{128373, 127999, 8205, 9794, 65039};
    // Four more five-row tone runs, for bases 128378, 128400, 128405 and 128406, cover rows 421 to
    // 440.
    largeSequences[421] = new int[]{128378, 127995};
    largeSequences[422] = new int[]{128378, 127996};
    largeSequences[423] = new int[]{128378, 127997};
    largeSequences[424] = new int[]{128378, 127998};
    largeSequences[425] = new int[]{128378, 127999};
    largeSequences[426] = new int[]{128400, 127995};
    largeSequences[427] = new int[]{128400, 127996};
    largeSequences[428] = new int[]{128400, 127997};
    largeSequences[429] = new int[]{128400, 127998};
    largeSequences[430] = new int[]{128400, 127999};
    largeSequences[431] = new int[]{128405, 127995};
    largeSequences[432] = new int[]{128405, 127996};
    largeSequences[433] = new int[]{128405, 127997};
    largeSequences[434] = new int[]{128405, 127998};
    largeSequences[435] = new int[]{128405, 127999};
    largeSequences[436] = new int[]{128406, 127995};
    largeSequences[437] = new int[]{128406, 127996};
    largeSequences[438] = new int[]{128406, 127997};
    largeSequences[439] = new int[]{128406, 127998};
    largeSequences[440] = new int[]{128406, 127999};
    // Rows 441 to 445 carry no tone at all: each is base, ZWJ and one component. Whether a
    // selector follows cannot be inferred from the component's range. 127787 in row 443 takes
    // 65039 although it lies above U+FFFF, while 128168 and 128171 in rows 441 and 442 do not.
    largeSequences[441] = new int[]{128558, 8205, 128168};
    largeSequences[442] = new int[]{128565, 8205, 128171};
    largeSequences[443] = new int[]{128566, 8205, 127787, 65039};
    // Rows 444 and 445 differ only in their third value, 8596 against 8597, and that value alone
    // sets their order.
    largeSequences[444] = new int[]{128578, 8205, 8596, 65039};
    largeSequences[445] = new int[]{128578, 8205, 8597, 65039};
    // Bases 128581, 128582 and 128583 each take the 17-row gendered pattern, filling rows 446 to
    // 462, 463 to 479 and 480 to 496.
    largeSequences[446] = new int[]{128581, 8205, 9792, 65039};
    largeSequences[447] = new int[]{128581, 8205, 9794, 65039};
    largeSequences[448] = new int[]{128581, 127995};
    largeSequences[449] = new int[]{128581, 127995, 8205, 9792, 65039};
    largeSequences[450] = new int[]{128581, 127995, 8205, 9794, 65039};
    largeSequences[451] = new int[]{128581, 127996};
    largeSequences[452] = new int[]{128581, 127996, 8205, 9792, 65039};
    largeSequences[453] = new int[]{128581, 127996, 8205, 9794, 65039};
    largeSequences[454] = new int[]{128581, 127997};
    largeSequences[455] = new int[]{128581, 127997, 8205, 9792, 65039};
    largeSequences[456] = new int[]{128581, 127997, 8205, 9794, 65039};
    largeSequences[457] = new int[]{128581, 127998};
    largeSequences[458] = new int[]{128581, 127998, 8205, 9792, 65039};
    largeSequences[459] = new int[]{128581, 127998, 8205, 9794, 65039};
    largeSequences[460] = new int[]{128581, 127999};
    largeSequences[461] = new int[]{128581, 127999, 8205, 9792, 65039};
    largeSequences[462] = new int[]{128581, 127999, 8205, 9794, 65039};
    largeSequences[463] = new int[]{128582, 8205, 9792, 65039};
    largeSequences[464] = new int[]{128582, 8205, 9794, 65039};
    largeSequences[465] = new int[]{128582, 127995};
    largeSequences[466] = new int[]{128582, 127995, 8205, 9792, 65039};
    largeSequences[467] = new int[]{128582, 127995, 8205, 9794, 65039};
    largeSequences[468] = new int[]{128582, 127996};
    largeSequences[469] = new int[]{128582, 127996, 8205, 9792, 65039};
    largeSequences[470] = new int[]{128582, 127996, 8205, 9794, 65039};
    largeSequences[471] = new int[]{128582, 127997};
    largeSequences[472] = new int[]{128582, 127997, 8205, 9792, 65039};
    largeSequences[473] = new int[]{128582, 127997, 8205, 9794, 65039};
    largeSequences[474] = new int[]{128582, 127998};
    largeSequences[475] = new int[]{128582, 127998, 8205, 9792, 65039};
    largeSequences[476] = new int[]{128582, 127998, 8205, 9794, 65039};
    largeSequences[477] = new int[]{128582, 127999};
    largeSequences[478] = new int[]{128582, 127999, 8205, 9792, 65039};
    largeSequences[479] = new int[]{128582, 127999, 8205, 9794, 65039};
    largeSequences[480] = new int[]{128583, 8205, 9792, 65039};
    largeSequences[481] = new int[]{128583, 8205, 9794, 65039};
    largeSequences[482] = new int[]{128583, 127995};
    largeSequences[483] = new int[]{128583, 127995, 8205, 9792, 65039};
    largeSequences[484] = new int[]{128583, 127995, 8205, 9794, 65039};
    largeSequences[485] = new int[]{128583, 127996};
    largeSequences[486] = new int[]{128583, 127996, 8205, 9792, 65039};
    largeSequences[487] = new int[]{128583, 127996, 8205, 9794, 65039};
    largeSequences[488] = new int[]{128583, 127997};
    largeSequences[489] = new int[]{128583, 127997, 8205, 9792, 65039};
    largeSequences[490] = new int[]{128583, 127997, 8205, 9794, 65039};
    largeSequences[491] = new int[]{128583, 127998};
    largeSequences[492] = new int[]{128583, 127998, 8205, 9792, 65039};
    largeSequences[493] = new int[]{128583, 127998, 8205, 9794, 65039};
    largeSequences[494] = new int[]{128583, 127999};
    largeSequences[495] = new int[]{128583, 127999, 8205, 9792, 65039};
    largeSequences[496] = new int[]{128583, 127999, 8205, 9794, 65039};
    // Base 128587 opens like the other gendered runs, with its two untoned rows at 497 and 498.
    largeSequences[497] = new int[]{128587, 8205, 9792, 65039};
    largeSequences[498] = new int[]{128587, 8205, 9794, 65039};
    // Row 499 holds the toned row for 127995 and fills the last slot the 500-length array has. Any
    // row added after it needs the outer length raised first.
    largeSequences[499] = new int[]{128587, 127995};
    // The caller receives the array just filled, not a copy. Because it is built fresh on each
    // call, any changes a caller makes stay in its own result and never reach later calls.
    return largeSequences;
  }
}
