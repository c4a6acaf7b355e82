/*
 * Holds fixed tables of int ids: each is a public int array kept in ascending order, paired with
 * int constants that name positions inside it. A caller reads one entry as
 * groupNNAttrs[groupNNIndexK], and each such constant equals K, so the pair yields the K-th
 * element. Several arrays repeat values held by others, and a few positions have no named
 * constant. The index fields are compile-time constants, so other classes copy their values when
 * compiled, and renumbering one requires recompiling every class that uses it.
 */
package app.vision.ids;

/**
 * Arrays of attribute resource ids, each followed by the indices of its entries.
 */
public final class AttrIds {
    /**
     * Two ascending entries; index 0 selects 2130969140 and index 1 selects 2130969141.
     */
    public static final int[] group01Attrs = new int[]{2130969140, 2130969141};
    public static final int group01Index0 = 0;
    public static final int group01Index1 = 1;

    /**
     * Twelve entries, every position 0 to 11 named; inserting a value would shift each later entry
     * and leave these constants pointing at different ids.
     */
    public static final int[] group02Attrs = new int[]{2130968652, 2130968906, 2130969039, 2130969042, 2130969044,
            2130969045, 2130969048, 2130969060, 2130969061, 2130969062, 2130969068, 2130969290};
    public static final int group02Index0 = 0;
    public static final int group02Index1 = 1;
    public static final int group02Index2 = 2;
    public static final int group02Index3 = 3;
    public static final int group02Index4 = 4;
    public static final int group02Index5 = 5;
    public static final int group02Index6 = 6;
    public static final int group02Index7 = 7;
    public static final int group02Index8 = 8;
    public static final int group02Index9 = 9;
    public static final int group02Index10 = 10;
    public static final int group02Index11 = 11;

    /**
     * Thirteen entries. The single smaller value 16843840 comes first so ascending order holds,
     * and constants cover positions 0 to 11 only, leaving the last entry, 2130969427 at position
     * 12, without a name.
     */
    public static final int[] group03Attrs = new int[]{16843840, 2130968652, 2130968663, 2130968664, 2130968665,
            2130968666, 2130968667, 2130968669, 2130968670, 2130968671, 2130968987, 2130969424, 2130969427};
    public static final int group03Index0 = 0;
    public static final int group03Index1 = 1;
    public static final int group03Index2 = 2;
    public static final int group03Index3 = 3;
    public static final int group03Index4 = 4;
    public static final int group03Index5 = 5;
    public static final int group03Index6 = 6;
    public static final int group03Index7 = 7;
    public static final int group03Index8 = 8;
    public static final int group03Index9 = 9;
    public static final int group03Index10 = 10;
    public static final int group03Index11 = 11;

    /**
     * Forty-two entries: the seven values below 2130968000 come first, then the larger ones. For
     * example group04Attrs[group04Index7] is 2130968729, the first of the larger values. Constants
     * cover positions 0 to 41 except 38, which holds 2130969427.
     */
    public static final int[] group04Attrs = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968729, 2130968730, 2130968733, 2130968734, 2130968736, 2130968737, 2130968738, 2130968740,
            2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968751, 2130968752,
            2130968753, 2130968755, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775,
            2130968776, 2130968917, 2130968999, 2130969011, 2130969015, 2130969405, 2130969424, 2130969427,
            2130969433, 2130969552, 2130969561};
    /**
     * Each constant equals its own position, so reordering group04Attrs requires renumbering these
     * values to match.
     */
    public static final int group04Index0 = 0;
    public static final int group04Index1 = 1;
    public static final int group04Index2 = 2;
    public static final int group04Index3 = 3;
    public static final int group04Index4 = 4;
    public static final int group04Index5 = 5;
    public static final int group04Index6 = 6;
    public static final int group04Index7 = 7;
    public static final int group04Index8 = 8;
    public static final int group04Index9 = 9;
    public static final int group04Index10 = 10;
    public static final int group04Index11 = 11;
    public static final int group04Index12 = 12;
    public static final int group04Index13 = 13;
    public static final int group04Index14 = 14;
    public static final int group04Index15 = 15;
    public static final int group04Index16 = 16;
    public static final int group04Index17 = 17;
    public static final int group04Index18 = 18;
    public static final int group04Index19 = 19;
    public static final int group04Index20 = 20;
    public static final int group04Index21 = 21;
    public static final int group04Index22 = 22;
    public static final int group04Index23 = 23;
    public static final int group04Index24 = 24;
    public static final int group04Index25 = 25;
    public static final int group04Index26 = 26;
    public static final int group04Index27 = 27;
    public static final int group04Index28 = 28;
    public static final int group04Index29 = 29;
    public static final int group04Index30 = 30;
    public static final int group04Index31 = 31;
    public static final int group04Index32 = 32;
    public static final int group04Index33 = 33;
    public static final int group04Index34 = 34;
    public static final int group04Index35 = 35;
    public static final int group04Index36 = 36;
    public static final int group04Index37 = 37;
    /**
     * No constant exists for position 38, so numbering resumes here at 39.
     */
    public static final int group04Index39 = 39;
    public static final int group04Index40 = 40;
    public static final int group04Index41 = 41;

    /**
     * Seven entries, positions 0 to 6. The values 2130969421 and 2130969440 also appear in
     * group14Attrs, but at positions 4 and 6 here versus 1 and 2 there, so an index constant from
     * one group does not fit another group's array.
     */
    public static final int[] group05Attrs = new int[]{2130968728, 2130968747, 2130968748, 2130968749, 2130969421,
            2130969439, 2130969440};
    public static final int group05Index0 = 0;
    public static final int group05Index1 = 1;
    public static final int group05Index2 = 2;
    public static final int group05Index3 = 3;
    public static final int group05Index4 = 4;
    public static final int group05Index5 = 5;
    public static final int group05Index6 = 6;

    public static final int[] group06Attrs = new int[]{2130968766, 2130968769};
    public static final int group06Index0 = 0;
    public static final int group06Index1 = 1;

    /**
     * Its second entry, 2130969275, is also the only entry of group24Attrs, where it sits at index
     * 0 instead of 1.
     */
    public static final int[] group07Attrs = new int[]{2130968767, 2130969275, 2130969422};
    public static final int group07Index0 = 0;
    public static final int group07Index1 = 1;
    public static final int group07Index2 = 2;

    /**
     * group09Attrs repeats this array's first entry on its own.
     */
    public static final int[] group08Attrs = new int[]{2130968661, 2130968662};
    public static final int group08Index0 = 0;
    public static final int group08Index1 = 1;

    /**
     * A one-entry array still needs index 0 to read its value, which equals group08Attrs[0].
     */
    public static final int[] group09Attrs = new int[]{2130968661};
    public static final int group09Index0 = 0;

    public static final int[] group10Attrs = new int[]{2130969056, 2130969147};
    public static final int group10Index0 = 0;
    public static final int group10Index1 = 1;

    /**
     * The two smaller values come first, so the larger 2130968984 sits last at index 2.
     */
    public static final int[] group11Attrs = new int[]{16843017, 16843264, 2130968984};
    public static final int group11Index0 = 0;
    public static final int group11Index1 = 1;
    public static final int group11Index2 = 2;

    public static final int[] group12Attrs = new int[]{16843296};
    public static final int group12Index0 = 0;

    /**
     * Twenty-one entries with constants for positions 0 to 16, 19 and 20; positions 17 and 18,
     * holding 2130969424 and 2130969427, have no named constant.
     */
    public static final int[] group13Attrs = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968652, 2130968653, 2130968838, 2130968906, 2130969010, 2130969012, 2130969013, 2130969014,
            2130969016, 2130969017, 2130969405, 2130969424, 2130969427, 2130969474, 2130969475};
    public static final int group13Index0 = 0;
    public static final int group13Index1 = 1;
    public static final int group13Index2 = 2;
    public static final int group13Index3 = 3;
    public static final int group13Index4 = 4;
    public static final int group13Index5 = 5;
    public static final int group13Index6 = 6;
    public static final int group13Index7 = 7;
    public static final int group13Index8 = 8;
    public static final int group13Index9 = 9;
    public static final int group13Index10 = 10;
    public static final int group13Index11 = 11;
    public static final int group13Index12 = 12;
    public static final int group13Index13 = 13;
    public static final int group13Index14 = 14;
    public static final int group13Index15 = 15;
    public static final int group13Index16 = 16;
    /**
     * Numbering jumps from 16 to 19 here, matching the two unnamed positions.
     */
    public static final int group13Index19 = 19;
    public static final int group13Index20 = 20;

    public static final int[] group14Attrs = new int[]{2130968727, 2130969421, 2130969440};
    public static final int group14Index0 = 0;
    public static final int group14Index1 = 1;
    public static final int group14Index2 = 2;

    /**
     * Ten entries with constants for positions 1 to 4 and 6 to 9; position 0 (16843277) and
     * position 5 (2130969329) have no named constant.
     */
    public static final int[] group15Attrs = new int[]{16843277, 2130968865, 2130968866, 2130968867, 2130968868,
            2130969329, 2130969391, 2130969656, 2130969657, 2130969658};
    public static final int group15Index1 = 1;
    public static final int group15Index2 = 2;
    public static final int group15Index3 = 3;
    public static final int group15Index4 = 4;
    /**
     * Numbering resumes at 6 because position 5 is unnamed.
     */
    public static final int group15Index6 = 6;
    public static final int group15Index7 = 7;
    public static final int group15Index8 = 8;
    public static final int group15Index9 = 9;

    /**
     * Ten entries, all positions named; the four smaller values at 0 to 3 match positions 1 to 4
     * of group13Attrs.
     */
    public static final int[] group16Attrs = new int[]{16843191, 16843192, 16843193, 16843194, 2130969040,
            2130969049, 2130969050, 2130969057, 2130969058, 2130969062};
    public static final int group16Index0 = 0;
    public static final int group16Index1 = 1;
    public static final int group16Index2 = 2;
    public static final int group16Index3 = 3;
    public static final int group16Index4 = 4;
    public static final int group16Index5 = 5;
    public static final int group16Index6 = 6;
    public static final int group16Index7 = 7;
    public static final int group16Index8 = 8;
    public static final int group16Index9 = 9;

    /**
     * group18Attrs holds the same two values in the same order, yet each group keeps its own array
     * and constants.
     */
    public static final int[] group17Attrs = new int[]{2130968705, 2130969629};
    public static final int group17Index0 = 0;
    public static final int group17Index1 = 1;

    public static final int[] group18Attrs = new int[]{2130968705, 2130969629};
    public static final int group18Index0 = 0;
    public static final int group18Index1 = 1;

    /**
     * Holds exactly the pair 2130969424 and 2130969427, which also ends several larger groups, for
     * example group03Attrs at positions 11 and 12.
     */
    public static final int[] group19Attrs = new int[]{2130969424, 2130969427};
    public static final int group19Index0 = 0;
    public static final int group19Index1 = 1;

    /**
     * Differs from group21Attrs only in its first entry; both keep 16844159 at index 1 and
     * 2130969146 at index 2.
     */
    public static final int[] group20Attrs = new int[]{16843958, 16844159, 2130969146};
    public static final int group20Index0 = 0;
    public static final int group20Index1 = 1;
    public static final int group20Index2 = 2;

    public static final int[] group21Attrs = new int[]{16842804, 16844159, 2130969146};
    public static final int group21Index0 = 0;
    public static final int group21Index1 = 1;
    public static final int group21Index2 = 2;

    public static final int[] group22Attrs = new int[]{2130969325};
    public static final int group22Index0 = 0;

    /**
     * Twenty-three entries with constants for positions 0 to 20; the last two entries, 2130969424
     * and 2130969427 at positions 21 and 22, have no named constant.
     */
    public static final int[] group23Attrs = new int[]{16842964, 16842973, 16843039, 2130968906, 2130968992,
            2130969039, 2130969041, 2130969043, 2130969044, 2130969045, 2130969046, 2130969049, 2130969050,
            2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969059, 2130969062, 2130969290,
            2130969424, 2130969427};
    public static final int group23Index0 = 0;
    public static final int group23Index1 = 1;
    public static final int group23Index2 = 2;
    public static final int group23Index3 = 3;
    public static final int group23Index4 = 4;
    public static final int group23Index5 = 5;
    public static final int group23Index6 = 6;
    public static final int group23Index7 = 7;
    public static final int group23Index8 = 8;
    public static final int group23Index9 = 9;
    public static final int group23Index10 = 10;
    public static final int group23Index11 = 11;
    public static final int group23Index12 = 12;
    public static final int group23Index13 = 13;
    public static final int group23Index14 = 14;
    public static final int group23Index15 = 15;
    public static final int group23Index16 = 16;
    public static final int group23Index17 = 17;
    public static final int group23Index18 = 18;
    public static final int group23Index19 = 19;
    public static final int group23Index20 = 20;

    public static final int[] group24Attrs = new int[]{2130969275};
    public static final int group24Index0 = 0;

    public static final int[] group25Attrs = new int[]{2130969036};
    public static final int group25Index0 = 0;

    public static final int[] group26Attrs = new int[]{2130968668};
    public static final int group26Index0 = 0;

    /**
     * All ten positions named; for example group27Index5 selects 2130968839.
     */
    public static final int[] group27Attrs = new int[]{2130968833, 2130968834, 2130968835, 2130968836, 2130968837,
            2130968839, 2130968840, 2130968841, 2130968842, 2130968843};
    public static final int group27Index0 = 0;
    public static final int group27Index1 = 1;
    public static final int group27Index2 = 2;
    public static final int group27Index3 = 3;
    public static final int group27Index4 = 4;
    public static final int group27Index5 = 5;
    public static final int group27Index6 = 6;
    public static final int group27Index7 = 7;
    public static final int group27Index8 = 8;
    public static final int group27Index9 = 9;

    /**
     * Eight entries: position 0 holds the only value below 2130968000, followed by seven larger
     * ones, all named.
     */
    public static final int[] group28Attrs = new int[]{16843039, 2130968614, 2130968627, 2130968649, 2130968652,
            2130968653, 2130968906, 2130969281};
    public static final int group28Index0 = 0;
    public static final int group28Index1 = 1;
    public static final int group28Index2 = 2;
    public static final int group28Index3 = 3;
    public static final int group28Index4 = 4;
    public static final int group28Index5 = 5;
    public static final int group28Index6 = 6;
    public static final int group28Index7 = 7;

    /**
     * Same single value as group17Attrs[1] and group18Attrs[1], here at index 0.
     */
    public static final int[] group29Attrs = new int[]{2130969629};
    public static final int group29Index0 = 0;

    /**
     * Sixteen entries with constants for positions 0 to 10, 12 and 14; positions 11 (16844165), 13
     * (2130968982) and 15 (2130969556) have no named constant.
     */
    public static final int[] group30Attrs = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968973, 2130968982, 2130969522,
            2130969556};
    public static final int group30Index0 = 0;
    public static final int group30Index1 = 1;
    public static final int group30Index2 = 2;
    public static final int group30Index3 = 3;
    public static final int group30Index4 = 4;
    public static final int group30Index5 = 5;
    public static final int group30Index6 = 6;
    public static final int group30Index7 = 7;
    public static final int group30Index8 = 8;
    public static final int group30Index9 = 9;
    public static final int group30Index10 = 10;
    /**
     * Numbering skips 11 and, below, 13, matching the unnamed positions.
     */
    public static final int group30Index12 = 12;
    public static final int group30Index14 = 14;

    public static final int[] group31Attrs = new int[]{2130969554};
    public static final int group31Index0 = 0;

    /**
     * Sixty-three entries, the largest group, with constants for positions 0 to 52 and 55 to 62.
     * For example group32Index3 selects 2130968681, the first value after the three smaller ones.
     * Positions 53 and 54 hold 2130969424 and 2130969427 without a named constant.
     */
    public static final int[] group32Attrs = new int[]{16842766, 16842906, 16843088, 2130968681, 2130968682,
            2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690,
            2130968691, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968909,
            2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968919, 2130968920, 2130968921,
            2130968922, 2130968923, 2130968924, 2130968925, 2130968929, 2130968994, 2130968995, 2130968996,
            2130968997, 2130969002, 2130969003, 2130969004, 2130969005, 2130969352, 2130969353, 2130969354,
            2130969355, 2130969356, 2130969365, 2130969366, 2130969367, 2130969378, 2130969379, 2130969380,
            2130969424, 2130969427, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969482,
            2130969483, 2130969484};
    public static final int group32Index0 = 0;
    public static final int group32Index1 = 1;
    public static final int group32Index2 = 2;
    public static final int group32Index3 = 3;
    public static final int group32Index4 = 4;
    public static final int group32Index5 = 5;
    public static final int group32Index6 = 6;
    public static final int group32Index7 = 7;
    public static final int group32Index8 = 8;
    public static final int group32Index9 = 9;
    public static final int group32Index10 = 10;
    public static final int group32Index11 = 11;
    public static final int group32Index12 = 12;
    public static final int group32Index13 = 13;
    public static final int group32Index14 = 14;
    public static final int group32Index15 = 15;
    public static final int group32Index16 = 16;
    public static final int group32Index17 = 17;
    public static final int group32Index18 = 18;
    public static final int group32Index19 = 19;
    public static final int group32Index20 = 20;
    public static final int group32Index21 = 21;
    public static final int group32Index22 = 22;
    public static final int group32Index23 = 23;
    public static final int group32Index24 = 24;
    public static final int group32Index25 = 25;
    public static final int group32Index26 = 26;
    public static final int group32Index27 = 27;
    public static final int group32Index28 = 28;
    public static final int group32Index29 = 29;
    public static final int group32Index30 = 30;
    public static final int group32Index31 = 31;
    public static final int group32Index32 = 32;
    public static final int group32Index33 = 33;
    public static final int group32Index34 = 34;
    public static final int group32Index35 = 35;
    public static final int group32Index36 = 36;
    public static final int group32Index37 = 37;
    public static final int group32Index38 = 38;
    public static final int group32Index39 = 39;
    public static final int group32Index40 = 40;
    public static final int group32Index41 = 41;
    public static final int group32Index42 = 42;
    public static final int group32Index43 = 43;
    public static final int group32Index44 = 44;
    public static final int group32Index45 = 45;
    public static final int group32Index46 = 46;
    public static final int group32Index47 = 47;
    public static final int group32Index48 = 48;
    public static final int group32Index49 = 49;
    public static final int group32Index50 = 50;
    public static final int group32Index51 = 51;
    public static final int group32Index52 = 52;
    /**
     * Numbering resumes at 55 because positions 53 and 54 are unnamed.
     */
    public static final int group32Index55 = 55;
    public static final int group32Index56 = 56;
    public static final int group32Index57 = 57;
    public static final int group32Index58 = 58;
    public static final int group32Index59 = 59;
    public static final int group32Index60 = 60;
    public static final int group32Index61 = 61;
    public static final int group32Index62 = 62;

    /**
     * Three entries, all named; its first value 16842804 is also position 0 of group04Attrs and
     * group21Attrs.
     */
    public static final int[] group33Attrs = new int[]{16842804, 2130968915, 2130968916};
    public static final int group33Index0 = 0;
    public static final int group33Index1 = 1;
    public static final int group33Index2 = 2;
}
