package app.enums;

/**
 * Holds only compile-time constants: int codes and string keys, interleaved in one flat list.
 * Because every field is a static final primitive or String with a literal initializer, the
 * compiler copies each value into any class that reads it. Changing a value here therefore has no
 * effect on already-compiled callers until they are rebuilt too.
 */
public class EnumLabels {
    /**
     * Each int constant's name repeats its value, and a trailing letter or letter pair is added
     * when that value already appears under another name. For example, Code1, Code1b and Code1c
     * all equal 1. Two fields with the same number are still separate names, so changing one never
     * changes the other. If a value is edited, the name no longer matches it, and callers that
     * relied on the name would silently get a different number.
     */
    public static final int Code353 = 353;
    public static final int Code403 = 403;
    public static final int Code455 = 455;
    public static final int Code62 = 62;
    public static final int Code1013 = 1013;
    public static final int Code4017 = 4017;
    public static final int Code9007 = 9007;
    public static final int Code14003 = 14003;
    public static final int Code270005 = 270005;
    public static final int Code440000 = 440000;
    public static final int Code600003 = 600003;
    public static final int Code9 = 9;
    public static final int Code1 = 1;
    public static final int Code4 = 4;
    public static final int Code5 = 5;
    /**
     * A duplicate of Code1 with the same value, 1. The "b" suffix exists only so the two names can
     * coexist in one class.
     */
    public static final int Code1b = 1;
    public static final int Code14 = 14;
    public static final int Code38 = 38;
    public static final int Code301 = 301;
    public static final int Code10 = 10;
    public static final int Code1c = 1;
    /**
     * The event name is sent as a plain lowercase string with underscores. Any receiver that
     * matches on it compares exact text, so renaming the value breaks that match even if the
     * constant's name stays the same.
     */
    public static final String EVENT_CLIENT_APP_LAUNCH="client_app_launch";
    public static final int Code7 = 7;
    public static final int Code59 = 59;
    public static final int Code41 = 41;
    public static final int Code93 = 93;
    public static final int Code2 = 2;
    /**
     * A negative code. The negative values in this class run from -16 up to -4, one per block, so
     * code that assumes all codes are non-negative would mishandle these.
     */
    public static final int CodeNeg16 = -16;
    public static final int Code3 = 3;
    public static final int Code2b = 2;
    public static final int Code2c = 2;
    /**
     * Zero appears many times under different suffixes (Code0, Code0b, Code0c, and so on). A
     * caller cannot use the value 0 alone to tell these names apart.
     */
    public static final int Code0 = 0;
    public static final int Code2d = 2;
    public static final int Code2e = 2;
    public static final int Code2f = 2;
    public static final int Code1d = 1;
    public static final int Code16 = 16;
    public static final int Code68 = 68;
    public static final int Code1007 = 1007;
    public static final int Code2000 = 2000;
    public static final int Code0b = 0;
    public static final int Code1e = 1;
    public static final int Code8 = 8;
    public static final int Code41b = 41;
    public static final int Code93b = 93;
    public static final int Code145 = 145;
    public static final int Code197 = 197;
    public static final int Code250 = 250;
    public static final int Code302 = 302;
    public static final int Code354 = 354;
    public static final int Code404 = 404;
    public static final int Code456 = 456;
    public static final int Code71 = 71;
    public static final int Code1014 = 1014;
    public static final int Code4018 = 4018;
    public static final int Code9008 = 9008;
    public static final int Code14004 = 14004;
    public static final int Code270006 = 270006;
    public static final int Code440001 = 440001;
    public static final int Code600004 = 600004;
    public static final int Code10b = 10;
    public static final int Code0c = 0;
    public static final int Code5b = 5;
    public static final int Code6 = 6;
    public static final int Code2g = 2;
    public static final int Code15 = 15;
    public static final int Code39 = 39;
    public static final int Code302b = 302;
    public static final int Code11 = 11;
    /**
     * The event strings use lowercase snake_case, while some keys further down use capitalised
     * words with spaces. The two styles are not interchangeable, and each string must be kept
     * exactly as written.
     */
    public static final String EVENT_CLIENT_GIFT_CARD_REDEMPTION_COMPLETE="client_gift_card_redemption_complete";
    public static final int Code8b = 8;
    public static final int Code60 = 60;
    public static final int Code42 = 42;
    public static final int Code94 = 94;
    public static final int Code3b = 3;
    public static final int CodeNeg15 = -15;
    public static final int Code0d = 0;
    public static final int Code1f = 1;
    public static final int Code3c = 3;
    public static final int Code1g = 1;
    public static final int Code1h = 1;
    public static final int Code3d = 3;
    public static final int Code3e = 3;
    public static final int Code2h = 2;
    public static final int Code17 = 17;
    public static final int Code69 = 69;
    public static final int Code1008 = 1008;
    public static final int Code2001 = 2001;
    public static final int Code1i = 1;
    public static final int Code2i = 2;
    public static final int Code9b = 9;
    public static final int Code42b = 42;
    public static final int Code94b = 94;
    public static final int Code146 = 146;
    public static final int Code198 = 198;
    public static final int Code251 = 251;
    public static final int Code303 = 303;
    public static final int Code355 = 355;
    public static final int Code405 = 405;
    public static final int Code457 = 457;
    public static final int Code72 = 72;
    public static final int Code1015 = 1015;
    public static final int Code4019 = 4019;
    public static final int Code9009 = 9009;
    public static final int Code14005 = 14005;
    public static final int Code270007 = 270007;
    public static final int Code440002 = 440002;
    public static final int Code600005 = 600005;
    public static final int Code11b = 11;
    public static final int Code1j = 1;
    public static final int Code6b = 6;
    public static final int Code7b = 7;
    public static final int Code0e = 0;
    public static final int Code16b = 16;
    public static final int Code40 = 40;
    public static final int Code12 = 12;
    /**
     * A string key stored among the int codes. Its value "chain_name" is a different string from
     * KEY_CHAIN_ID's "Chain ID", in both wording and style.
     */
    public static final String KEY_CHAIN_NAME="chain_name";
    public static final int Code9c = 9;
    public static final int Code61 = 61;
    public static final int Code43 = 43;
    public static final int Code95 = 95;
    public static final int Code4b = 4;
    public static final int CodeNeg14 = -14;
    public static final int Code1k = 1;
    public static final int Code2j = 2;
    public static final int Code4c = 4;
    public static final int Code1l = 1;
    public static final int Code2k = 2;
    public static final int Code1m = 1;
    public static final int Code4d = 4;
    public static final int Code3f = 3;
    public static final int Code18 = 18;
    public static final int Code70 = 70;
    public static final int Code1009 = 1009;
    public static final int Code3000 = 3000;
    public static final int Code2l = 2;
    public static final int Code3g = 3;
    public static final int Code10c = 10;
    public static final int Code43b = 43;
    public static final int Code95b = 95;
    public static final int Code147 = 147;
    public static final int Code199 = 199;
    public static final int Code252 = 252;
    public static final int Code304 = 304;
    public static final int Code356 = 356;
    public static final int Code406 = 406;
    public static final int Code1n = 1;
    public static final int Code81 = 81;
    public static final int Code1016 = 1016;
    public static final int Code4020 = 4020;
    public static final int Code9010 = 9010;
    public static final int Code15001 = 15001;
    public static final int Code270008 = 270008;
    public static final int Code440003 = 440003;
    public static final int Code600006 = 600006;
    public static final int Code1o = 1;
    public static final int Code2m = 2;
    public static final int Code7c = 7;
    public static final int Code8c = 8;
    public static final int Code1p = 1;
    public static final int Code17b = 17;
    public static final int Code0f = 0;
    public static final int Code304b = 304;
    public static final int Code13 = 13;
    /**
     * A lowercase key with an underscore, in the same style as KEY_CHAIN_NAME.
     */
    public static final String KEY_IS_PARTNER="is_partner";
    public static final int Code10d = 10;
    public static final int Code62b = 62;
    public static final int Code44 = 44;
    public static final int Code96 = 96;
    public static final int Code5c = 5;
    public static final int CodeNeg13 = -13;
    public static final int Code2n = 2;
    public static final int Code3h = 3;
    public static final int Code0g = 0;
    public static final int Code2o = 2;
    public static final int Code0h = 0;
    public static final int Code2p = 2;
    public static final int Code5d = 5;
    public static final int Code1q = 1;
    public static final int Code19 = 19;
    public static final int Code71b = 71;
    public static final int Code1010 = 1010;
    public static final int Code4000 = 4000;
    public static final int Code3i = 3;
    public static final int Code4e = 4;
    public static final int Code11c = 11;
    public static final int Code44b = 44;
    public static final int Code96b = 96;
    public static final int Code148 = 148;
    public static final int Code200 = 200;
    public static final int Code253 = 253;
    public static final int Code305 = 305;
    public static final int Code357 = 357;
    public static final int Code407 = 407;
    public static final int Code2q = 2;
    public static final int Code82 = 82;
    public static final int Code1017 = 1017;
    public static final int Code4021 = 4021;
    public static final int Code9011 = 9011;
    public static final int Code15002 = 15002;
    public static final int Code270009 = 270009;
    public static final int Code440004 = 440004;
    public static final int Code600007 = 600007;
    public static final int Code2r = 2;
    public static final int Code1r = 1;
    public static final int Code8d = 8;
    public static final int Code9d = 9;
    public static final int Code2s = 2;
    public static final int Code18b = 18;
    public static final int Code2t = 2;
    public static final int Code305b = 305;
    public static final int Code14b = 14;
    public static final String KEY_GIFT_CARD_REDEMPTION="gift_card_redemption";
    public static final int Code11d = 11;
    public static final int Code63 = 63;
    public static final int Code45 = 45;
    public static final int Code97 = 97;
    public static final int Code6c = 6;
    public static final int CodeNeg12 = -12;
    public static final int Code1s = 1;
    public static final int Code4f = 4;
    public static final int Code1t = 1;
    public static final int Code3j = 3;
    public static final int Code1u = 1;
    public static final int Code3k = 3;
    public static final int Code1v = 1;
    public static final int Code2u = 2;
    public static final int Code20 = 20;
    public static final int Code72b = 72;
    public static final int Code1011 = 1011;
    public static final int Code4001 = 4001;
    public static final int Code4g = 4;
    public static final int Code0i = 0;
    public static final int Code12b = 12;
    public static final int Code45b = 45;
    public static final int Code97b = 97;
    public static final int Code149 = 149;
    public static final int Code201 = 201;
    public static final int Code254 = 254;
    public static final int Code306 = 306;
    public static final int Code358 = 358;
    public static final int Code408 = 408;
    public static final int Code3l = 3;
    public static final int Code83 = 83;
    public static final int Code1018 = 1018;
    public static final int Code4022 = 4022;
    public static final int Code9012 = 9012;
    public static final int Code15003 = 15003;
    public static final int Code270010 = 270010;
    public static final int Code440005 = 440005;
    public static final int Code600008 = 600008;
    public static final int Code3m = 3;
    public static final int Code2v = 2;
    public static final int Code9e = 9;
    public static final int Code10e = 10;
    /**
     * 999 is the only three-nines value in this class. It sits in a block's position where the
     * neighbouring blocks hold small single- or double-digit values.
     */
    public static final int Code999 = 999;
    public static final int Code19b = 19;
    public static final int Code1w = 1;
    public static final int Code306b = 306;
    public static final int Code15b = 15;
    public static final String KEY_SCAN="scan";
    public static final int Code12c = 12;
    public static final int Code64 = 64;
    public static final int Code46 = 46;
    public static final int Code98 = 98;
    public static final int Code0j = 0;
    public static final int CodeNeg11 = -11;
    public static final int Code2w = 2;
    public static final int Code5e = 5;
    public static final int Code2x = 2;
    public static final int Code4h = 4;
    public static final int Code2y = 2;
    public static final int Code0k = 0;
    public static final int Code2z = 2;
    public static final int Code3n = 3;
    public static final int Code21 = 21;
    public static final int Code73 = 73;
    public static final int Code1012 = 1012;
    public static final int Code4002 = 4002;
    public static final int Code0l = 0;
    public static final int Code1x = 1;
    public static final int Code13b = 13;
    public static final int Code46b = 46;
    public static final int Code98b = 98;
    public static final int Code150 = 150;
    public static final int Code202 = 202;
    public static final int Code255 = 255;
    public static final int Code307 = 307;
    public static final int Code359 = 359;
    public static final int Code409 = 409;
    public static final int Code4i = 4;
    public static final int Code91 = 91;
    public static final int Code1019 = 1019;
    public static final int Code4023 = 4023;
    public static final int Code9013 = 9013;
    public static final int Code15004 = 15004;
    public static final int Code270011 = 270011;
    public static final int Code440006 = 440006;
    /**
     * From here on, the six-digit codes in this position start at 700001 instead of continuing the
     * 600000 series. Code600008 is the last of that series.
     */
    public static final int Code700001 = 700001;
    public static final int Code4j = 4;
    public static final int Code1y = 1;
    public static final int Code10f = 10;
    public static final int Code11e = 11;
    public static final int Code0m = 0;
    public static final int Code1z = 1;
    public static final int Code2A = 2;
    public static final int Code307b = 307;
    public static final int Code16c = 16;
    public static final String KEY_WALKIN="walkin";
    public static final int Code13c = 13;
    public static final int Code65 = 65;
    public static final int Code47 = 47;
    public static final int Code99 = 99;
    public static final int Code1A = 1;
    public static final int CodeNeg10 = -10;
    public static final int Code3o = 3;
    public static final int Code6d = 6;
    public static final int Code0n = 0;
    public static final int Code5f = 5;
    public static final int Code1B = 1;
    public static final int Code1C = 1;
    public static final int Code3p = 3;
    public static final int Code4k = 4;
    public static final int Code22 = 22;
    public static final int Code74 = 74;
    /**
     * Code1013b repeats the value of Code1013, 1013. Two names with equal values are equal when
     * compared with ==, so a switch statement cannot use both as case labels.
     */
    public static final int Code1013b = 1013;
    public static final int Code4003 = 4003;
    public static final int Code1D = 1;
    public static final int Code2B = 2;
    public static final int Code14c = 14;
    public static final int Code47b = 47;
    public static final int Code99b = 99;
    public static final int Code151 = 151;
    public static final int Code203 = 203;
    public static final int Code256 = 256;
    public static final int Code308 = 308;
    public static final int Code360 = 360;
    public static final int Code410 = 410;
    public static final int Code0o = 0;
    public static final int Code101 = 101;
    public static final int Code1020 = 1020;
    public static final int Code4024 = 4024;
    public static final int Code9014 = 9014;
    public static final int Code15005 = 15005;
    public static final int Code270012 = 270012;
    /**
     * The 450000 series starts here, beside the 440000 series. Code440006 is the last value of the
     * 440000 series.
     */
    public static final int Code450001 = 450001;
    public static final int Code700002 = 700002;
    public static final int Code0p = 0;
    public static final int Code2C = 2;
    public static final int Code11f = 11;
    public static final int Code12d = 12;
    public static final int Code1E = 1;
    public static final int Code2D = 2;
    public static final int Code3q = 3;
    public static final int Code308b = 308;
    public static final int Code17c = 17;
    /**
     * Unlike the earlier keys, this value contains a space and capital letters: "Chain ID". It
     * must be matched exactly, including the space and case.
     */
    public static final String KEY_CHAIN_ID="Chain ID";
    public static final int Code14d = 14;
    public static final int Code66 = 66;
    public static final int Code48 = 48;
    public static final int Code100 = 100;
    public static final int Code2E = 2;
    public static final int CodeNeg9 = -9;
    public static final int Code4l = 4;
    public static final int Code7d = 7;
    public static final int Code1F = 1;
    public static final int Code6e = 6;
    public static final int Code2F = 2;
    public static final int Code0q = 0;
    public static final int Code1G = 1;
    public static final int Code5g = 5;
    public static final int Code23 = 23;
    public static final int Code75 = 75;
    public static final int Code1014b = 1014;
    public static final int Code4004 = 4004;
    public static final int Code2G = 2;
    public static final int Code0r = 0;
    public static final int Code0s = 0;
    public static final int Code48b = 48;
    public static final int Code100b = 100;
    public static final int Code152 = 152;
    public static final int Code204 = 204;
    public static final int Code257 = 257;
    public static final int Code309 = 309;
    public static final int Code361 = 361;
    public static final int Code411 = 411;
    public static final int Code1H = 1;
    public static final int Code111 = 111;
    public static final int Code1021 = 1021;
    public static final int Code4025 = 4025;
    public static final int Code9015 = 9015;
    public static final int Code15006 = 15006;
    public static final int Code270013 = 270013;
    public static final int Code450002 = 450002;
    public static final int Code700003 = 700003;
    public static final int Code1I = 1;
    public static final int Code3r = 3;
    public static final int Code12e = 12;
    public static final int Code13d = 13;
    public static final int Code2H = 2;
    public static final int Code0t = 0;
    public static final int Code4m = 4;
    public static final int Code400 = 400;
    public static final int Code1J = 1;
    /**
     * A key with a space in its value, in the same style as KEY_CHAIN_ID.
     */
    public static final String KEY_STORE_NAME="Store Name";
    public static final int Code15c = 15;
    public static final int Code67 = 67;
    public static final int Code49 = 49;
    public static final int Code101b = 101;
    public static final int Code3s = 3;
    public static final int CodeNeg8 = -8;
    public static final int Code0u = 0;
    public static final int Code8e = 8;
    public static final int Code2I = 2;
    public static final int Code7e = 7;
    public static final int Code3t = 3;
    public static final int Code1K = 1;
    public static final int Code2J = 2;
    public static final int Code6f = 6;
    public static final int Code24 = 24;
    public static final int Code76 = 76;
    public static final int Code1015b = 1015;
    public static final int Code4005 = 4005;
    public static final int Code0v = 0;
    public static final int Code1L = 1;
    public static final int Code1M = 1;
    public static final int Code49b = 49;
    public static final int Code101c = 101;
    public static final int Code153 = 153;
    public static final int Code205 = 205;
    public static final int Code258 = 258;
    public static final int Code310 = 310;
    public static final int Code362 = 362;
    public static final int Code412 = 412;
    public static final int Code2K = 2;
    public static final int Code112 = 112;
    public static final int Code1022 = 1022;
    public static final int Code4026 = 4026;
    public static final int Code9016 = 9016;
    public static final int Code15007 = 15007;
    public static final int Code270014 = 270014;
    public static final int Code450003 = 450003;
    public static final int Code700004 = 700004;
    public static final int Code1N = 1;
    public static final int Code4n = 4;
    public static final int Code14e = 14;
    public static final int Code3u = 3;
    public static final int Code1O = 1;
    public static final int Code5h = 5;
    public static final int Code401 = 401;
    public static final int Code2L = 2;
    public static final String KEY_PARTNER_STORE="Partner Store";
    public static final int Code16d = 16;
    public static final int Code1P = 1;
    public static final int Code50 = 50;
    public static final int Code102 = 102;
    public static final int Code0w = 0;
    public static final int CodeNeg7 = -7;
    public static final int Code1Q = 1;
    public static final int Code9f = 9;
    public static final int Code3v = 3;
    public static final int Code8f = 8;
    public static final int Code1R = 1;
    public static final int Code1S = 1;
    public static final int Code0x = 0;
    public static final int Code7f = 7;
    public static final int Code25 = 25;
    public static final int Code77 = 77;
    public static final int Code1016b = 1016;
    public static final int Code4006 = 4006;
    public static final int Code1T = 1;
    public static final int Code2M = 2;
    public static final int Code2N = 2;
    public static final int Code50b = 50;
    public static final int Code102b = 102;
    public static final int Code154 = 154;
    public static final int Code206 = 206;
    public static final int Code259 = 259;
    public static final int Code311 = 311;
    /**
     * Code362b repeats 362, the value of Code362. This falls in the position where the
     * neighbouring blocks hold a new value, one above the previous block's.
     */
    public static final int Code362b = 362;
    public static final int Code413 = 413;
    public static final int Code3w = 3;
    public static final int Code113 = 113;
    public static final int Code1023 = 1023;
    public static final int Code4027 = 4027;
    public static final int Code9017 = 9017;
    public static final int Code15008 = 15008;
    /**
     * The 270000 series jumps here from 270014 to 270100, so these values are not a continuous
     * run.
     */
    public static final int Code270100 = 270100;
    public static final int Code450004 = 450004;
    public static final int Code700005 = 700005;
    public static final int Code2O = 2;
    public static final int Code5i = 5;
    public static final int Code13e = 13;
    public static final int Code15d = 15;
    public static final int Code4o = 4;
    public static final int Code2P = 2;
    public static final int Code6g = 6;
    public static final int Code0y = 0;
    public static final int Code0z = 0;
    /**
     * A key with spaces in its value, in the same style as KEY_CHAIN_ID.
     */
    public static final String KEY_PRODUCT_FAMILY_ID="Product Family ID";
    public static final int Code17d = 17;
    public static final int Code2Q = 2;
    public static final int Code51 = 51;
    public static final int Code103 = 103;
    public static final int Code1U = 1;
    public static final int CodeNeg6 = -6;
    public static final int Code2R = 2;
    public static final int Code10g = 10;
    public static final int Code4p = 4;
    public static final int Code1V = 1;
    public static final int Code2S = 2;
    public static final int Code2T = 2;
    public static final int Code1W = 1;
    public static final int Code8g = 8;
    public static final int Code26 = 26;
    public static final int Code78 = 78;
    public static final int Code1017b = 1017;
    public static final int Code4007 = 4007;
    public static final int Code2U = 2;
    public static final int Code3x = 3;
    public static final int Code3y = 3;
    public static final int Code51b = 51;
    public static final int Code103b = 103;
    public static final int Code155 = 155;
    public static final int Code207 = 207;
    public static final int Code260 = 260;
    public static final int Code312 = 312;
    public static final int Code363 = 363;
    public static final int Code414 = 414;
    public static final int Code0A = 0;
    public static final int Code114 = 114;
    public static final int Code1024 = 1024;
    public static final int Code4028 = 4028;
    public static final int Code9018 = 9018;
    /**
     * The five-digit codes in this position move to the 16000 range here, after 15001 to 15008.
     */
    public static final int Code16001 = 16001;
    public static final int Code270101 = 270101;
    public static final int Code450005 = 450005;
    public static final int Code700006 = 700006;
    public static final int Code3z = 3;
    public static final int Code1X = 1;
    public static final int Code14f = 14;
    public static final int Code16e = 16;
    public static final int Code5j = 5;
    public static final int Code3A = 3;
    public static final int Code1Y = 1;
    public static final int Code1Z = 1;
    public static final int Code1AA = 1;
    /**
     * A key with spaces in its value, in the same style as KEY_CHAIN_ID.
     */
    public static final String KEY_PRODUCT_SCAN_KICKS="Product Scan Kicks";
    public static final int Code18c = 18;
    public static final int Code3B = 3;
    public static final int Code52 = 52;
    public static final int Code104 = 104;
    public static final int Code2V = 2;
    public static final int CodeNeg5 = -5;
    public static final int Code3C = 3;
    public static final int Code11g = 11;
    public static final int Code5k = 5;
    public static final int Code2W = 2;
    public static final int Code1AB = 1;
    public static final int Code3D = 3;
    public static final int Code2X = 2;
    public static final int Code9g = 9;
    public static final int Code27 = 27;
    public static final int Code79 = 79;
    public static final int Code1018b = 1018;
    public static final int Code4008 = 4008;
    public static final int Code3E = 3;
    public static final int Code1AC = 1;
    public static final int Code4q = 4;
    public static final int Code52b = 52;
    public static final int Code104b = 104;
    public static final int Code156 = 156;
    public static final int Code208 = 208;
    public static final int Code261 = 261;
    public static final int Code313 = 313;
    public static final int Code364 = 364;
    public static final int Code415 = 415;
    public static final int Code1AD = 1;
    public static final int Code115 = 115;
    public static final int Code1025 = 1025;
    /**
     * The four-digit codes in this position move from the 4000 range to the 5000 range here.
     * Code4028 is the last of the 4000 range.
     */
    public static final int Code5001 = 5001;
    public static final int Code9019 = 9019;
    public static final int Code16002 = 16002;
    public static final int Code270102 = 270102;
    public static final int Code450006 = 450006;
    public static final int Code700007 = 700007;
    public static final int Code1AE = 1;
    public static final int Code2Y = 2;
    public static final int Code15e = 15;
    public static final int Code17e = 17;
    public static final int Code0B = 0;
    public static final int Code1AF = 1;
    public static final int Code2Z = 2;
    public static final int Code2AA = 2;
    public static final int Code2AB = 2;
    /**
     * This value is "Walk In Kicks", with spaces and capitals. KEY_WALKIN holds "walkin", so the
     * two strings never compare equal.
     */
    public static final String KEY_WALK_IN_KICKS="Walk In Kicks";
    public static final int Code19c = 19;
    public static final int Code1AG = 1;
    public static final int Code53 = 53;
    public static final int Code105 = 105;
    public static final int Code1AH = 1;
    public static final int CodeNeg4 = -4;
    public static final int Code4r = 4;
    public static final int Code12f = 12;
    public static final int Code8h = 8;
    public static final int Code1AI = 1;
    public static final int Code1AJ = 1;
    public static final int Code1AK = 1;
    public static final int Code3F = 3;
    public static final int Code10h = 10;
    public static final int Code28 = 28;
    public static final int Code80 = 80;
    public static final int Code1019b = 1019;
    public static final int Code4009 = 4009;
    public static final int Code1AL = 1;
    public static final int Code2AC = 2;
    public static final int Code53b = 53;
    public static final int Code105b = 105;
    public static final int Code157 = 157;
    public static final int Code209 = 209;
    public static final int Code262 = 262;
    public static final int Code314 = 314;
    public static final int Code365 = 365;
    public static final int Code416 = 416;
    public static final int Code2AD = 2;
    public static final int Code116 = 116;
    public static final int Code1026 = 1026;
    public static final int Code5002 = 5002;
    public static final int Code9020 = 9020;
    public static final int Code16003 = 16003;
}
