/*
 * Supplies bounded random integers from one shared java.util.Random, and fills a private 91-entry
 * table, one entry per degree from 0 to 90, once at class load. Because the table is private, only
 * code inside this class can read it.
 */
import java.util.Random;

public final class RandomUtil
{
	// Random instance
	private final static Random random = new Random();

	// Sine lookup table by degree (0..90), scaled by 256
	private static short[] curveTable = new short[91]; 

	// Static constructor
	static {
		// Values never decrease across the quarter turn. For example, index 30 holds 127, just
		// under half of 256, and index 90 holds 256, the full scale.
		curveTable[0]  = 0;
		curveTable[1]  = 4;
		curveTable[2]  = 8;
		curveTable[3]  = 13;
		curveTable[4]  = 17;
		curveTable[5]  = 22;
		curveTable[6]  = 26;
		curveTable[7]  = 31;
		curveTable[8]  = 35;
		curveTable[9]  = 40;
		curveTable[10] = 44;
		curveTable[11] = 48;
		curveTable[12] = 53;
		curveTable[13] = 57;
		curveTable[14] = 61;
		curveTable[15] = 66;
		curveTable[16] = 70;
		curveTable[17] = 74;
		curveTable[18] = 79;
		curveTable[19] = 83;
		curveTable[20] = 87;
		curveTable[21] = 91;
		curveTable[22] = 95;
		curveTable[23] = 100;
		curveTable[24] = 104;
		curveTable[25] = 108;
		curveTable[26] = 112;
		curveTable[27] = 116;
		curveTable[28] = 120;
		curveTable[29] = 124;
		curveTable[30] = 127;
		curveTable[31] = 131;
		curveTable[32] = 135;
		curveTable[33] = 139;
		curveTable[34] = 143;
		curveTable[35] = 146;
		curveTable[36] = 150;
		curveTable[37] = 154;
		curveTable[38] = 157;
		curveTable[39] = 161;
		curveTable[40] = 164;
		curveTable[41] = 167;
		curveTable[42] = 171;
		curveTable[43] = 174;
		curveTable[44] = 177;
		curveTable[45] = 181;
		curveTable[46] = 184;
		curveTable[47] = 187;
		curveTable[48] = 190;
		curveTable[49] = 193;
		curveTable[50] = 196;
		curveTable[51] = 198;
		curveTable[52] = 201;
		curveTable[53] = 204;
		curveTable[54] = 207;
		curveTable[55] = 209;
		curveTable[56] = 212;
		curveTable[57] = 214;
		curveTable[58] = 217;
		curveTable[59] = 219;
		curveTable[60] = 221;
		curveTable[61] = 223;
		curveTable[62] = 226;
		curveTable[63] = 228;
		curveTable[64] = 230;
		curveTable[65] = 232;
		curveTable[66] = 233;
		curveTable[67] = 235;
		curveTable[68] = 237;
		curveTable[69] = 238;
		curveTable[70] = 240;
		curveTable[71] = 242;
		curveTable[72] = 243;
		curveTable[73] = 244;
		curveTable[74] = 246;
		curveTable[75] = 247;
		curveTable[76] = 248;
		curveTable[77] = 249;
		curveTable[78] = 250;
		curveTable[79] = 251;
		curveTable[80] = 252;
		curveTable[81] = 252;
		curveTable[82] = 253;
		curveTable[83] = 254;
		curveTable[84] = 254;
		curveTable[85] = 255;
		curveTable[86] = 255;
		curveTable[87] = 255;
		curveTable[88] = 255;
		curveTable[89] = 255;
		curveTable[90] = 256;
	}

	// Returns a random integer from 0 to high (inclusive); low is not used
	public static final int randomInt(int low, int high)
	{
		// A 32-bit integer
		int value = 0;

		// If high equals to zero or less, return zero
		if (high <= 0) return 0;

		// To ensure the value is positive
		value = random.nextInt();
		// nextInt can return a negative number, and a Java remainder keeps the sign of its
		// dividend, so the value is negated before the modulo. Example: with high 5, a draw of -17
		// becomes 17, and 17 % 6 gives 5, which lies in the range 0 to 5.
		if (value < 0) value = -value;

		// Ensure value isn't larger than high and return the value
		return value % (high + 1);
	}

}
