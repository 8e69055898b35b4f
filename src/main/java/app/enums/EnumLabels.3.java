package app.enums;
import java.util.Map;

/**
 * Groups of int codes, label maps and fixed string keys. Many codes share a value (codeMr, codeMw,
 * codeN1 and codeN4 are all 2), so a code cannot be traced back to one constant by its value
 * alone. Two equal constants used as case labels in the same switch will not compile.
 */
public class EnumLabels {
    /**
     * All codes are compile-time constants, so callers copy the values into their own class files.
     * After changing a value here, recompile every class that uses it.
     */
    public static final int codeMo = 280001;
    public static final int codeMp = 450007;
    public static final int codeMq = 800001;
    public static final int codeMr = 2;
    public static final int codeMs = 3;
    public static final int codeMt = 16;
    public static final int codeMu = 18;
    public static final int codeMv = 1;
    public static final int codeMw = 2;
    public static final int codeMx = 3;
    public static final int codeMy = 1;
    public static final int codeMz = 3;
    public static final int codeN0 = 20;
    public static final int codeN1 = 2;
    public static final int codeN2 = 54;
    public static final int codeN3 = 106;
    public static final int codeN4 = 2;
    /**
     * Codes can be negative. Code that treats these values as array indexes or sizes must check
     * them first.
     */
    public static final int codeN5 = -3;
    public static final int codeN6 = 5;
    public static final int codeN7 = 13;
    public static final int codeN8 = 10;
    public static final int codeN9 = 2;
    public static final int codeNA = 2;
    public static final int codeNB = 2;
    public static final int codeNC = 4;
    public static final int codeND = 11;
    public static final int codeNE = 29;
    public static final int codeNF = 81;
    public static final int codeNG = 1020;
    public static final int codeNH = 4010;
    public static final int codeNI = 2;
    public static final int codeNJ = 3;
    /**
     * Each of these runs rises strictly across its eight letters, for example 54, 106, 158, 210,
     * 263, 315, 366, 417. Steps are not always equal (52, then 53), so a value cannot be computed
     * from its position in the run.
     */
    public static final int codeNa = 54;
    public static final int codeNb = 106;
    public static final int codeNc = 158;
    public static final int codeNd = 210;
    public static final int codeNe = 263;
    public static final int codeNf = 315;
    public static final int codeNg = 366;
    public static final int codeNh = 417;
    public static final int codeNi = 3;
    public static final int codeNj = 117;
    public static final int codeNk = 1027;
    public static final int codeNl = 5003;
    public static final int codeNm = 10001;
    public static final int codeNn = 16004;
    public static final int codeNo = 280002;
    public static final int codeNp = 450008;
    public static final int codeNq = 800002;
    public static final int codeNr = 3;
    public static final int codeNs = 4;
    public static final int codeNt = 17;
    public static final int codeNu = 19;
    public static final int codeNv = 1;
    public static final int codeNw = 3;
    public static final int codeNx = 4;
    public static final int codeNy = 2;
    public static final int codeNz = 4;
    public static final int codeO0 = 21;
    public static final int codeO1 = 3;
    public static final int codeO2 = 55;
    public static final int codeO3 = 107;
    public static final int codeO4 = 3;
    public static final int codeO5 = -2;
    public static final int codeO6 = 6;
    public static final int codeO7 = 14;
    public static final int codeO8 = 1;
    public static final int codeO9 = 3;
    public static final int codeOA = 0;
    public static final int codeOB = 1;
    public static final int codeOC = 1;
    public static final int codeOD = 12;
    public static final int codeOE = 30;
    public static final int codeOF = 82;
    public static final int codeOG = 1021;
    public static final int codeOH = 4011;
    public static final int codeOI = 3;
    public static final int codeOJ = 0;
    public static final int codeOa = 55;
    public static final int codeOb = 107;
    public static final int codeOc = 159;
    public static final int codeOd = 211;
    public static final int codeOe = 264;
    public static final int codeOf = 316;
    public static final int codeOg = 367;
    public static final int codeOh = 418;
    public static final int codeOi = 4;
    public static final int codeOj = 118;
    public static final int codeOk = 1028;
    public static final int codeOl = 5004;
    public static final int codeOm = 10002;
    public static final int codeOn = 16005;
    public static final int codeOo = 280003;
    public static final int codeOp = 450009;
    public static final int codeOq = 800003;
    public static final int codeOr = 1;
    public static final int codeOs = 1;
    public static final int codeOt = 18;
    public static final int codeOu = 20;
    public static final int codeOv = 2;
    public static final int codeOw = 1;
    public static final int codeOx = 1;
    public static final int codeOy = 3;
    public static final int codeOz = 0;
    public static final int codeP0 = 22;
    public static final int codeP1 = 4;
    public static final int codeP2 = 56;
    public static final int codeP3 = 108;
    public static final int codeP4 = 1;
    public static final int codeP5 = -1;
    public static final int codeP6 = 7;
    public static final int codeP7 = 15;
    public static final int codeP8 = 2;
    public static final int codeP9 = 4;
    public static final int codePA = 1;
    public static final int codePB = 4;
    public static final int codePC = 2;
    public static final int codePD = 1;
    public static final int codePE = 31;
    public static final int codePF = 83;
    public static final int codePG = 1022;
    public static final int codePH = 4012;
    public static final int codePI = 0;
    public static final int codePJ = 1;
    public static final int codePa = 56;
    public static final int codePb = 108;
    public static final int codePc = 160;
    public static final int codePd = 212;
    public static final int codePe = 265;
    public static final int codePf = 317;
    public static final int codePg = 368;
    public static final int codePh = 419;
    public static final int codePi = 0;
    public static final int codePj = 121;
    public static final int codePk = 1029;
    public static final int codePl = 5005;
    public static final int codePm = 10003;
    public static final int codePn = 16006;
    public static final int codePo = 280004;
    /**
     * The high-range runs do not grow by one throughout. This one moves from 450009 to 460001, so
     * value ranges here are not contiguous.
     */
    public static final int codePp = 460001;
    public static final int codePq = 899999;
    public static final int codePr = 2;
    public static final int codePs = 2;
    public static final int codePt = 19;
    public static final int codePu = 21;
    public static final int codePv = 0;
    public static final int codePw = 2;
    public static final int codePx = 2;
    public static final int codePy = 4;
    public static final int codePz = 1;
    public static final int codeQ0 = 23;
    public static final int codeQ1 = 5;
    public static final int codeQ2 = 57;
    public static final int codeQ3 = 109;
    public static final int codeQ4 = 2;
    public static final int codeQ5 = 0;
    public static final int codeQ6 = 8;
    public static final int codeQ7 = 16;
    public static final int codeQ8 = 3;
    public static final int codeQ9 = 5;
    public static final int codeQA = 2;
    public static final int codeQB = 6;
    public static final int codeQC = 1;
    public static final int codeQD = 2;
    public static final int codeQE = 32;
    public static final int codeQF = 84;
    public static final int codeQG = 1023;
    public static final int codeQH = 4013;
    public static final int codeQI = 1;
    public static final int codeQJ = 2;
    public static final int codeQa = 57;
    public static final int codeQb = 109;
    public static final int codeQc = 161;
    public static final int codeQd = 213;
    public static final int codeQe = 266;
    public static final int codeQf = 318;
    public static final int codeQg = 369;
    public static final int codeQh = 420;
    public static final int codeQi = 1;
    public static final int codeQj = 122;
    public static final int codeQk = 1030;
    public static final int codeQl = 5006;
    public static final int codeQm = 11001;
    public static final int codeQn = 16007;
    public static final int codeQo = 280005;
    public static final int codeQp = 460002;
    public static final int codeQq = 900000;
    public static final int codeQr = 0;
    public static final int codeQs = 3;
    public static final int codeQt = 20;
    public static final int codeQu = 22;
    public static final int codeQv = 1;
    public static final int codeQw = 3;
    public static final int codeQx = 3;
    public static final int codeQy = 1;
    public static final int codeQz = 2;
    public static final int codeR0 = 24;
    public static final int codeR1 = 6;
    public static final int codeR2 = 58;
    public static final int codeR3 = 110;
    public static final int codeR4 = 3;
    /**
     * Values in this run climb from -24 to -16, but the run before it ends at 0. Comparisons that
     * rely on order only hold within one run.
     */
    public static final int codeR5 = -24;
    public static final int codeR6 = 9;
    public static final int codeR7 = 17;
    public static final int codeR8 = 4;
    public static final int codeR9 = 6;
    public static final int codeRA = 3;
    public static final int codeRB = 7;
    public static final int codeRC = 2;
    public static final int codeRD = 3;
    public static final int codeRE = 33;
    public static final int codeRF = 85;
    public static final int codeRG = 1024;
    public static final int codeRH = 4014;
    public static final int codeRI = 2;
    public static final int codeRJ = 1;
    public static final int codeRa = 58;
    public static final int codeRb = 110;
    public static final int codeRc = 162;
    public static final int codeRd = 214;
    public static final int codeRe = 267;
    public static final int codeRf = 319;
    public static final int codeRg = 370;
    public static final int codeRh = 421;
    public static final int codeRi = 1;
    public static final int codeRj = 123;
    public static final int codeRk = 1031;
    public static final int codeRl = 5007;
    public static final int codeRm = 11002;
    public static final int codeRn = 17001;
    public static final int codeRo = 280006;
    public static final int codeRp = 460003;
    public static final int codeRq = 900001;
    public static final int codeRr = 1;
    public static final int codeRs = 4;
    public static final int codeRt = 21;
    public static final int codeRu = 23;
    public static final int codeRv = 2;
    public static final int codeRw = 4;
    public static final int codeRx = 4;
    public static final int codeRy = 2;
    public static final int codeRz = 3;
    public static final int codeS0 = 25;
    public static final int codeS1 = 7;
    public static final int codeS2 = 59;
    public static final int codeS3 = 111;
    public static final int codeS4 = 4;
    public static final int codeS5 = -23;
    public static final int codeS6 = 10;
    public static final int codeS7 = 18;
    public static final int codeS8 = 5;
    public static final int codeS9 = 7;
    public static final int codeSA = 4;
    public static final int codeSB = 8;
    public static final int codeSC = 3;
    public static final int codeSD = 0;
    public static final int codeSE = 34;
    public static final int codeSF = 86;
    public static final int codeSG = 1025;
    public static final int codeSH = 4015;
    public static final int codeSI = 3;
    public static final int codeSJ = 2;
    public static final int codeSa = 59;
    public static final int codeSb = 111;
    public static final int codeSc = 163;
    public static final int codeSd = 216;
    public static final int codeSe = 268;
    public static final int codeSf = 320;
    public static final int codeSg = 371;
    public static final int codeSh = 422;
    public static final int codeSi = 2;
    public static final int codeSj = 124;
    public static final int codeSk = 1032;
    public static final int codeSl = 5008;
    public static final int codeSm = 11003;
    public static final int codeSn = 18001;
    public static final int codeSo = 280007;
    public static final int codeSp = 460004;
    public static final int codeSq = 900002;
    public static final int codeSr = 2;
    public static final int codeSs = 5;
    public static final int codeSt = 22;
    public static final int codeSu = 24;
    public static final int codeSv = 3;
    public static final int codeSw = 5;
    public static final int codeSx = 5;
    public static final int codeSy = 3;
    public static final int codeSz = 4;
    public static final int codeT0 = 26;
    public static final int codeT1 = 8;
    public static final int codeT2 = 60;
    public static final int codeT3 = 112;
    public static final int codeT4 = 5;
    public static final int codeT5 = -22;
    public static final int codeT6 = 1;
    public static final int codeT7 = 19;
    public static final int codeT8 = 6;
    public static final int codeT9 = 8;
    public static final int codeTA = 0;
    public static final int codeTB = 9;
    public static final int codeTC = 4;
    public static final int codeTD = 1;
    public static final int codeTE = 35;
    public static final int codeTF = 87;
    public static final int codeTG = 1026;
    public static final int codeTH = 1;
    public static final int codeTI = 4;
    public static final int codeTJ = 3;
    public static final int codeTa = 60;
    public static final int codeTb = 112;
    public static final int codeTc = 164;
    public static final int codeTd = 217;
    public static final int codeTe = 269;
    public static final int codeTf = 321;
    public static final int codeTg = 372;
    public static final int codeTh = 423;
    public static final int codeTi = 0;
    public static final int codeTj = 125;
    public static final int codeTk = 1033;
    public static final int codeTl = 5009;
    public static final int codeTm = 11004;
    public static final int codeTn = 19001;
    public static final int codeTo = 290001;
    public static final int codeTp = 460005;
    public static final int codeTq = 900003;
    public static final int codeTr = 1;
    public static final int codeTs = 6;
    public static final int codeTt = 23;
    public static final int codeTu = 25;
    public static final int codeTv = 4;
    public static final int codeTw = 6;
    public static final int codeTx = 6;
    public static final int codeTy = 1;
    public static final int codeTz = 5;
    public static final int codeU0 = 27;
    public static final int codeU1 = 9;
    public static final int codeU2 = 61;
    public static final int codeU3 = 113;
    public static final int codeU4 = 6;
    public static final int codeU5 = -21;
    public static final int codeU6 = 2;
    public static final int codeU7 = 0;
    public static final int codeU8 = 7;
    public static final int codeU9 = 9;
    public static final int codeUA = 1;
    public static final int codeUB = 10;
    public static final int codeUC = 1;
    public static final int codeUD = 2;
    public static final int codeUE = 36;
    public static final int codeUF = 88;
    public static final int codeUG = 1027;
    public static final int codeUH = 2;
    public static final int codeUI = 5;
    public static final int codeUJ = 1;
    public static final int codeUa = 61;
    public static final int codeUb = 113;
    public static final int codeUc = 165;
    public static final int codeUd = 218;
    public static final int codeUe = 270;
    public static final int codeUf = 322;
    public static final int codeUg = 373;
    public static final int codeUh = 424;
    public static final int codeUi = 1;
    public static final int codeUj = 126;
    public static final int codeUk = 1034;
    public static final int codeUl = 5010;
    public static final int codeUm = 11005;
    public static final int codeUn = 20001;
    public static final int codeUo = 290002;
    public static final int codeUp = 460006;
    public static final int codeUq = 900004;
    public static final int codeUr = 2;
    public static final int codeUs = 7;
    public static final int codeUt = 24;
    public static final int codeUu = 26;
    public static final int codeUv = 5;
    public static final int codeUw = 7;
    public static final int codeUx = 7;
    public static final int codeUy = 2;
    public static final int codeUz = 6;
    public static final int codeV0 = 28;
    public static final int codeV1 = 10;
    public static final int codeV2 = 62;
    public static final int codeV3 = 130;
    public static final int codeV4 = 0;
    public static final int codeV5 = -20;
    public static final int codeV6 = 3;
    public static final int codeV7 = 1;
    public static final int codeV8 = 8;
    public static final int codeV9 = 10;
    public static final int codeVA = 2;
    public static final int codeVB = 11;
    public static final int codeVC = 2;
    public static final int codeVD = 3;
    public static final int codeVE = 37;
    public static final int codeVF = 89;
    public static final int codeVG = 1028;
    public static final int codeVH = 0;
    public static final int codeVI = 6;
    public static final int codeVJ = 2;
    public static final int codeVa = 62;
    public static final int codeVb = 114;
    public static final int codeVc = 166;
    public static final int codeVd = 219;
    public static final int codeVe = 271;
    public static final int codeVf = 323;
    public static final int codeVg = 374;
    public static final int codeVh = 425;
    public static final int codeVi = 2;
    public static final int codeVj = 127;
    public static final int codeVk = 1035;
    public static final int codeVl = 5011;
    public static final int codeVm = 11006;
    public static final int codeVn = 20002;
    public static final int codeVo = 290003;
    public static final int codeVp = 460007;
    public static final int codeVq = 900005;
    public static final int codeVr = 3;
    public static final int codeVs = 1;
    public static final int codeVt = 25;
    public static final int codeVu = 27;
    public static final int codeVv = 6;
    public static final int codeVw = 8;
    public static final int codeVx = 8;
    public static final int codeVy = 3;
    public static final int codeVz = 7;
    public static final int codeW0 = 29;
    public static final int codeW1 = 11;
    public static final int codeW2 = 63;
    public static final int codeW3 = 114;
    public static final int codeW4 = 1;
    public static final int codeW5 = -19;
    public static final int codeW6 = 4;
    public static final int codeW7 = 2;
    public static final int codeW8 = 9;
    public static final int codeW9 = 11;
    public static final int codeWA = 3;
    public static final int codeWB = 12;
    public static final int codeWC = 3;
    public static final int codeWD = 4;
    public static final int codeWE = 38;
    public static final int codeWF = 90;
    public static final int codeWG = 1029;
    public static final int codeWH = 1;
    public static final int codeWI = 0;
    public static final int codeWJ = 0;
    public static final int codeWa = 63;
    public static final int codeWb = 115;
    public static final int codeWc = 167;
    public static final int codeWd = 220;
    public static final int codeWe = 272;
    public static final int codeWf = 324;
    public static final int codeWg = 375;
    public static final int codeWh = 426;
    public static final int codeWi = 3;
    public static final int codeWj = 128;
    public static final int codeWk = 1036;
    public static final int codeWl = 5012;
    public static final int codeWm = 11007;
    public static final int codeWn = 20003;
    public static final int codeWo = 290004;
    public static final int codeWp = 460008;
    public static final int codeWq = 1;
    public static final int codeWr = 4;
    public static final int codeWs = 2;
    public static final int codeWt = 26;
    public static final int codeWu = 28;
    public static final int codeWv = 7;
    public static final int codeWw = 9;
    public static final int codeWx = 1;
    public static final int codeWy = 4;
    public static final int codeWz = 8;
    public static final int codeX0 = 30;
    public static final int codeX1 = 12;
    public static final int codeX2 = 64;
    public static final int codeX3 = 115;
    public static final int codeX4 = 2;
    public static final int codeX5 = -18;
    public static final int codeX6 = 5;
    public static final int codeX7 = 3;
    public static final int codeX8 = 10;
    public static final int codeX9 = 12;
    public static final int codeXA = 4;
    public static final int codeXB = 13;
    public static final int codeXC = 1;
    public static final int codeXD = 1;
    public static final int codeXE = 39;
    public static final int codeXF = 91;
    public static final int codeXG = 1030;
    public static final int codeXH = 1;
    public static final int codeXI = 1;
    public static final int codeXJ = 1;
    public static final int codeXa = 64;
    public static final int codeXb = 116;
    public static final int codeXc = 168;
    public static final int codeXd = 221;
    public static final int codeXe = 273;
    public static final int codeXf = 325;
    public static final int codeXg = 376;
    public static final int codeXh = 427;
    public static final int codeXi = 4;
    public static final int codeXj = 129;
    public static final int codeXk = 1037;
    public static final int codeXl = 5013;
    public static final int codeXm = 11008;
    public static final int codeXn = 20004;
    public static final int codeXo = 290005;
    public static final int codeXp = 460009;
    public static final int codeXq = 2;
    public static final int codeXr = 5;
    public static final int codeXs = 3;
    public static final int codeXt = 27;
    public static final int codeXu = 29;
    public static final int codeXv = 8;
    public static final int codeXw = 10;
    public static final int codeXx = 2;
    public static final int codeXy = 5;
    public static final int codeXz = 9;
    public static final int codeY0 = 31;
    public static final int codeY1 = 13;
    public static final int codeY2 = 65;
    public static final int codeY3 = 116;
    public static final int codeY4 = 3;
    public static final int codeY5 = -17;
    public static final int codeY6 = 0;
    public static final int codeY7 = 4;
    public static final int codeY8 = 11;
    public static final int codeY9 = 13;
    public static final int codeYA = 5;
    public static final int codeYB = 14;
    public static final int codeYC = 2;
    public static final int codeYD = 2;
    public static final int codeYE = 40;
    public static final int codeYF = 92;
    public static final int codeYG = 1031;
    public static final int codeYH = 2;
    public static final int codeYI = 2;
    /**
     * A few codes break their run's pattern, such as 100000 among small values. Range checks
     * written against the surrounding values will miss them.
     */
    public static final int codeYJ = 100000;
    public static final int codeYa = 65;
    public static final int codeYb = 117;
    public static final int codeYc = 169;
    public static final int codeYd = 222;
    public static final int codeYe = 274;
    public static final int codeYf = 326;
    public static final int codeYg = 377;
    public static final int codeYh = 428;
    public static final int codeYi = 5;
    public static final int codeYj = 901;
    public static final int codeYk = 1038;
    public static final int codeYl = 5014;
    public static final int codeYm = 11009;
    public static final int codeYn = 20005;
    public static final int codeYo = 291000;
    public static final int codeYp = 460010;
    public static final int codeYq = 3;
    public static final int codeYr = 1;
    public static final int codeYs = 4;
    public static final int codeYt = 1;
    public static final int codeYu = 30;
    public static final int codeYv = 9;
    public static final int codeYw = 11;
    public static final int codeYx = 3;
    public static final int codeYy = 1;
    public static final int codeYz = 10;
    public static final int codeZ0 = 32;
    public static final int codeZ1 = 14;
    public static final int codeZ2 = 66;
    public static final int codeZ3 = 117;
    public static final int codeZ4 = 4;
    public static final int codeZ5 = -16;
    public static final int codeZ6 = 1;
    public static final int codeZ7 = 5;
    public static final int codeZ8 = 12;
    public static final int codeZ9 = 14;
    public static final int codeZA = 1;
    public static final int codeZB = 15;
    public static final int codeZC = 0;
    public static final int codeZD = 3;
    public static final int codeZE = 41;
    public static final int codeZF = 100;
    public static final int codeZG = 1032;
    public static final int codeZH = 3;
    public static final int codeZI = 3;
    public static final int codeZJ = 210000;
    public static final int codeZa = 66;
    public static final int codeZb = 118;
    public static final int codeZc = 170;
    public static final int codeZd = 223;
    public static final int codeZe = 275;
    public static final int codeZf = 327;
    public static final int codeZg = 378;
    public static final int codeZh = 429;
    public static final int codeZi = 1;
    public static final int codeZj = 902;
    public static final int codeZk = 1039;
    public static final int codeZl = 5015;
    public static final int codeZm = 11010;
    public static final int codeZn = 20006;
    public static final int codeZo = 291001;
    public static final int codeZp = 460011;
    public static final int codeZq = 4;
    public static final int codeZr = 2;
    public static final int codeZs = 1;
    public static final int codeZt = 2;
    public static final int codeZu = 31;
    public static final int codeZv = 10;
    public static final int codeZw = 12;
    public static final int codeZx = 4;
    public static final int codeZy = 2;
    public static final int codeZz = 11;

    /**
     * Outer key is an enum or group name, and the inner map takes an int code to its label. Codes
     * with equal values share one inner entry, so the last label put for a value wins. A code or
     * group with no entry gives null from Map.get.
     */
    public static final Map<String, Map<Integer, String>> labelsByEnum;

    /**
     * The string values below are the literal keys written and read elsewhere. The Java names can
     * be renamed freely, but changing a string value stops matching any data already stored under
     * the old text.
     */
    public static final String walkedInTodayKey = "walked_in_today";

    public static final String screenOfferIdKey = "screen_offer_id";

    public static final String screenProductIdKey = "screen_product_id";

    /**
     * Upper case, unlike the other keys. String comparison is case-sensitive, so "featured" does
     * not match.
     */
    public static final String featuredKey = "FEATURED";

    /**
     * The four flow-origin keys share the "flow_origin_" prefix. Code that selects keys by prefix
     * picks up all four together.
     */
    public static final String flowOriginElementKey = "flow_origin_element";

    public static final String flowOriginElementIdKey = "flow_origin_element_id";

    public static final String flowOriginOverlayKey = "flow_origin_overlay";

    public static final String flowOriginScreenKey = "flow_origin_screen";


    /**
     * Certificate thumbprint keys. Each string must match the stored key exactly, including the
     * date-like suffix on the last two.
     */
    public static final String thumbprintRootCaCertKey = "mastercard_ws_thumbprint_root_ca_cert";

    public static final String thumbprintRsaCertKey = "mastercard_ws_thumbprint_rsa_cert";

    public static final String thumbprintSubCaCertKey = "mastercard_ws_thumbprint_sub_ca_cert";

    public static final String thumbprintCert20121126Key = "mastercard_ws_thumbprint_cert_20121126";

    public static final String thumbprintCert20160119Key = "mastercard_ws_thumbprint_cert_20160119";

}
