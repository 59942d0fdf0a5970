/*
 * Defines 150 sprite ids, SPRITE_0 to SPRITE_149, each equal to its suffix, so the ids run from 0
 * to 149 with no gaps and no repeats. Being interface fields they are implicitly public, static
 * and final, and as compile-time constants their values are copied into each class that reads
 * them.
 */
package app.constants;

/**
 * A class can implement this interface to use the ids without qualification; the interface
 * declares no methods, only constants.
 */
public interface SpriteIdConstants {

	/**
	 * Ids start at 0, so an id can index an array of 150 entries directly, with SPRITE_149 as the
	 * last valid index.
	 */
	public static final int SPRITE_0 = 0;

	public static final int SPRITE_1 = 1;

	public static final int SPRITE_2 = 2;

	public static final int SPRITE_3 = 3;

	public static final int SPRITE_4 = 4;

	public static final int SPRITE_5 = 5;

	public static final int SPRITE_6 = 6;

	public static final int SPRITE_7 = 7;

	public static final int SPRITE_8 = 8;

	public static final int SPRITE_9 = 9;

	public static final int SPRITE_10 = 10;

	public static final int SPRITE_11 = 11;

	public static final int SPRITE_12 = 12;

	public static final int SPRITE_13 = 13;

	public static final int SPRITE_14 = 14;

	public static final int SPRITE_15 = 15;

	public static final int SPRITE_16 = 16;

	public static final int SPRITE_17 = 17;

	public static final int SPRITE_18 = 18;

	public static final int SPRITE_19 = 19;

	public static final int SPRITE_20 = 20;

	public static final int SPRITE_21 = 21;

	public static final int SPRITE_22 = 22;

	public static final int SPRITE_23 = 23;

	public static final int SPRITE_24 = 24;

	public static final int SPRITE_25 = 25;

	public static final int SPRITE_26 = 26;

	public static final int SPRITE_27 = 27;

	public static final int SPRITE_28 = 28;

	public static final int SPRITE_29 = 29;

	public static final int SPRITE_30 = 30;

	public static final int SPRITE_31 = 31;

	public static final int SPRITE_32 = 32;

	public static final int SPRITE_33 = 33;

	public static final int SPRITE_34 = 34;

	public static final int SPRITE_35 = 35;

	public static final int SPRITE_36 = 36;

	public static final int SPRITE_37 = 37;

	public static final int SPRITE_38 = 38;

	public static final int SPRITE_39 = 39;

	public static final int SPRITE_40 = 40;

	public static final int SPRITE_41 = 41;

	public static final int SPRITE_42 = 42;

	public static final int SPRITE_43 = 43;

	public static final int SPRITE_44 = 44;

	public static final int SPRITE_45 = 45;

	public static final int SPRITE_46 = 46;

	public static final int SPRITE_47 = 47;

	public static final int SPRITE_48 = 48;

	public static final int SPRITE_49 = 49;

	public static final int SPRITE_50 = 50;

	public static final int SPRITE_51 = 51;

	public static final int SPRITE_52 = 52;

	public static final int SPRITE_53 = 53;

	public static final int SPRITE_54 = 54;

	public static final int SPRITE_55 = 55;

	public static final int SPRITE_56 = 56;

	public static final int SPRITE_57 = 57;

	public static final int SPRITE_58 = 58;

	public static final int SPRITE_59 = 59;

	public static final int SPRITE_60 = 60;

	public static final int SPRITE_61 = 61;

	public static final int SPRITE_62 = 62;

	public static final int SPRITE_63 = 63;

	public static final int SPRITE_64 = 64;

	public static final int SPRITE_65 = 65;

	public static final int SPRITE_66 = 66;

	public static final int SPRITE_67 = 67;

	public static final int SPRITE_68 = 68;

	public static final int SPRITE_69 = 69;

	public static final int SPRITE_70 = 70;

	public static final int SPRITE_71 = 71;

	public static final int SPRITE_72 = 72;

	public static final int SPRITE_73 = 73;

	public static final int SPRITE_74 = 74;

	public static final int SPRITE_75 = 75;

	public static final int SPRITE_76 = 76;

	public static final int SPRITE_77 = 77;

	public static final int SPRITE_78 = 78;

	public static final int SPRITE_79 = 79;

	public static final int SPRITE_80 = 80;

	public static final int SPRITE_81 = 81;

	public static final int SPRITE_82 = 82;

	public static final int SPRITE_83 = 83;

	public static final int SPRITE_84 = 84;

	public static final int SPRITE_85 = 85;

	public static final int SPRITE_86 = 86;

	public static final int SPRITE_87 = 87;

	public static final int SPRITE_88 = 88;

	public static final int SPRITE_89 = 89;

	public static final int SPRITE_90 = 90;

	public static final int SPRITE_91 = 91;

	public static final int SPRITE_92 = 92;

	public static final int SPRITE_93 = 93;

	public static final int SPRITE_94 = 94;

	public static final int SPRITE_95 = 95;

	public static final int SPRITE_96 = 96;

	public static final int SPRITE_97 = 97;

	public static final int SPRITE_98 = 98;

	public static final int SPRITE_99 = 99;

	public static final int SPRITE_100 = 100;

	public static final int SPRITE_101 = 101;

	public static final int SPRITE_102 = 102;

	public static final int SPRITE_103 = 103;

	public static final int SPRITE_104 = 104;

	public static final int SPRITE_105 = 105;

	public static final int SPRITE_106 = 106;

	public static final int SPRITE_107 = 107;

	public static final int SPRITE_108 = 108;

	public static final int SPRITE_109 = 109;

	public static final int SPRITE_110 = 110;

	public static final int SPRITE_111 = 111;

	public static final int SPRITE_112 = 112;

	public static final int SPRITE_113 = 113;

	public static final int SPRITE_114 = 114;

	public static final int SPRITE_115 = 115;

	public static final int SPRITE_116 = 116;

	public static final int SPRITE_117 = 117;

	public static final int SPRITE_118 = 118;

	public static final int SPRITE_119 = 119;

	public static final int SPRITE_120 = 120;

	public static final int SPRITE_121 = 121;

	public static final int SPRITE_122 = 122;

	public static final int SPRITE_123 = 123;

	public static final int SPRITE_124 = 124;

	public static final int SPRITE_125 = 125;

	public static final int SPRITE_126 = 126;

	/**
	 * SPRITE_127 is the largest id that fits in a signed Java byte. Any later id stored in a byte
	 * wraps: (byte) 128 gives -128, and (byte) 149 gives -107.
	 */
	public static final int SPRITE_127 = 127;

	/**
	 * From SPRITE_128 on, an id read back from a byte must be masked with 0xFF to recover it; for
	 * example, -128 & 0xFF is 128.
	 */
	public static final int SPRITE_128 = 128;

	public static final int SPRITE_129 = 129;

	public static final int SPRITE_130 = 130;

	public static final int SPRITE_131 = 131;

	public static final int SPRITE_132 = 132;

	public static final int SPRITE_133 = 133;

	public static final int SPRITE_134 = 134;

	public static final int SPRITE_135 = 135;

	public static final int SPRITE_136 = 136;

	public static final int SPRITE_137 = 137;

	public static final int SPRITE_138 = 138;

	public static final int SPRITE_139 = 139;

	public static final int SPRITE_140 = 140;

	public static final int SPRITE_141 = 141;

	public static final int SPRITE_142 = 142;

	public static final int SPRITE_143 = 143;

	public static final int SPRITE_144 = 144;

	public static final int SPRITE_145 = 145;

	public static final int SPRITE_146 = 146;

	public static final int SPRITE_147 = 147;

	public static final int SPRITE_148 = 148;

	/**
	 * SPRITE_149 is the top of the range, and all 150 ids fit in a Java short or char without
	 * loss.
	 */
	public static final int SPRITE_149 = 149;

}
