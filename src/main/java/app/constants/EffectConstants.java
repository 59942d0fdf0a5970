/*
 * Defines ninety-eight effect constants in two groups: EFFECT_0 to EFFECT_48 equal their suffixes,
 * forming a gap-free range from 0 to 48, while EFFECT_49 to EFFECT_97 hold larger, unordered
 * values, many repeated. As compile-time constants they are inlined into each class that reads
 * them, so editing a value means recompiling those classes.
 */
package app.constants;

public interface EffectConstants {

	/**
	 * The sequential group starts here; each value matches the number in its name, so it can index
	 * an array of 49 entries.
	 */
	public static final int EFFECT_0 = 0;

	public static final int EFFECT_1 = 1;

	public static final int EFFECT_2 = 2;

	public static final int EFFECT_3 = 3;

	public static final int EFFECT_4 = 4;

	public static final int EFFECT_5 = 5;

	public static final int EFFECT_6 = 6;

	public static final int EFFECT_7 = 7;

	public static final int EFFECT_8 = 8;

	public static final int EFFECT_9 = 9;

	public static final int EFFECT_10 = 10;

	public static final int EFFECT_11 = 11;

	public static final int EFFECT_12 = 12;

	public static final int EFFECT_13 = 13;

	public static final int EFFECT_14 = 14;

	public static final int EFFECT_15 = 15;

	public static final int EFFECT_16 = 16;

	public static final int EFFECT_17 = 17;

	public static final int EFFECT_18 = 18;

	public static final int EFFECT_19 = 19;

	public static final int EFFECT_20 = 20;

	public static final int EFFECT_21 = 21;

	public static final int EFFECT_22 = 22;

	public static final int EFFECT_23 = 23;

	public static final int EFFECT_24 = 24;

	public static final int EFFECT_25 = 25;

	public static final int EFFECT_26 = 26;

	public static final int EFFECT_27 = 27;

	public static final int EFFECT_28 = 28;

	public static final int EFFECT_29 = 29;

	public static final int EFFECT_30 = 30;

	public static final int EFFECT_31 = 31;

	public static final int EFFECT_32 = 32;

	public static final int EFFECT_33 = 33;

	public static final int EFFECT_34 = 34;

	public static final int EFFECT_35 = 35;

	public static final int EFFECT_36 = 36;

	public static final int EFFECT_37 = 37;

	public static final int EFFECT_38 = 38;

	public static final int EFFECT_39 = 39;

	public static final int EFFECT_40 = 40;

	public static final int EFFECT_41 = 41;

	public static final int EFFECT_42 = 42;

	public static final int EFFECT_43 = 43;

	public static final int EFFECT_44 = 44;

	public static final int EFFECT_45 = 45;

	public static final int EFFECT_46 = 46;

	public static final int EFFECT_47 = 47;

	public static final int EFFECT_48 = 48;

	/**
	 * From here the values stop following the names: EFFECT_49 is 900 while EFFECT_51 is 601, so
	 * nothing computed from the suffix gives the value.
	 */
	public static final int EFFECT_49 = 900;

	public static final int EFFECT_50 = 901;

	public static final int EFFECT_51 = 601;

	public static final int EFFECT_52 = 500;

	public static final int EFFECT_53 = 150;

	public static final int EFFECT_54 = 815;

	public static final int EFFECT_55 = 340;

	public static final int EFFECT_56 = 655;

	public static final int EFFECT_57 = 395;

	/**
	 * EFFECT_58, EFFECT_59, EFFECT_65, EFFECT_73 and EFFECT_80 all equal 100; being equal, at most
	 * one of them can appear as a case label in any single switch.
	 */
	public static final int EFFECT_58 = 100;

	public static final int EFFECT_59 = 100;

	public static final int EFFECT_60 = 1120;

	public static final int EFFECT_61 = 1100;

	public static final int EFFECT_62 = 1120;

	public static final int EFFECT_63 = 1000;

	public static final int EFFECT_64 = 2200;

	public static final int EFFECT_65 = 100;

	public static final int EFFECT_66 = 400;

	public static final int EFFECT_67 = 800;

	public static final int EFFECT_68 = 1860;

	public static final int EFFECT_69 = 3280;

	public static final int EFFECT_70 = 1065;

	public static final int EFFECT_71 = 370;

	public static final int EFFECT_72 = 370;

	public static final int EFFECT_73 = 100;

	public static final int EFFECT_74 = 377;

	public static final int EFFECT_75 = 80;

	/**
	 * Other repeats: EFFECT_76 and EFFECT_84 are 421, EFFECT_77, EFFECT_93 and EFFECT_94 are 381,
	 * EFFECT_49 and EFFECT_78 are 900, EFFECT_60 and EFFECT_62 are 1120, EFFECT_71 and EFFECT_72
	 * are 370, and EFFECT_52 and EFFECT_97 are 500.
	 */
	public static final int EFFECT_76 = 421;

	public static final int EFFECT_77 = 381;

	public static final int EFFECT_78 = 900;

	public static final int EFFECT_79 = 345;

	public static final int EFFECT_80 = 100;

	public static final int EFFECT_81 = 801;

	public static final int EFFECT_82 = 1840;

	/**
	 * EFFECT_83, at 3306, is the largest value in this interface.
	 */
	public static final int EFFECT_83 = 3306;

	public static final int EFFECT_84 = 421;

	public static final int EFFECT_85 = 501;

	public static final int EFFECT_86 = 751;

	public static final int EFFECT_87 = 245;

	public static final int EFFECT_88 = 602;

	public static final int EFFECT_89 = 2130;

	public static final int EFFECT_90 = 432;

	public static final int EFFECT_91 = 1011;

	public static final int EFFECT_92 = 720;

	public static final int EFFECT_93 = 381;

	public static final int EFFECT_94 = 381;

	public static final int EFFECT_95 = 810;

	public static final int EFFECT_96 = 1300;

	public static final int EFFECT_97 = 500;

}
