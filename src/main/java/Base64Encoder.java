public final class Base64Encoder {

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[] ALPHABET = new char[64];

	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			ALPHABET[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			ALPHABET[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			ALPHABET[i++] = c;
		ALPHABET[i++] = '+';
		ALPHABET[i] = '/';
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[] DECODE_TABLE = new byte[128];

	static {
		for (int i = 0; i < DECODE_TABLE.length; i++)
			DECODE_TABLE[i] = -1;
		for (int i = 0; i < 64; i++)
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
	}

	/**
	 * Translates the specified byte array into Base64 string.
	 * 
	 * @param buf
	 *            the byte array (not null)
	 * @return the translated Base64 string (not null)
	 * @throws NullPointerException
	 *             if <var>buf</var> is null
	 */
	public static final char[] encode(final byte[] buf) {
		int size = buf.length;
		// The output is rounded up to whole 4-character groups, so 4 bytes give 8 characters.
		char[] ar = new char[((size + 2) / 3) * 4];
		int a = 0;
		int i = 0;
		while (i < size) {
			byte b0 = buf[i++];
			byte b1 = (i < size) ? buf[i++] : 0;
			byte b2 = (i < size) ? buf[i++] : 0;

			int mask = 0x3F;
			ar[a++] = ALPHABET[(b0 >> 2) & mask];
			// The & 0xFF stops sign extension of negative bytes, and the mask drops bits shifted
			// out of b0.
			ar[a++] = ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
			ar[a++] = ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
			ar[a++] = ALPHABET[b2 & mask];
		}
		// The fall-through is deliberate. A remainder of 1 turns the last two characters into '=',
		// and a remainder of 2 turns only the last one.
		switch (size % 3) {
		case 1:
			ar[--a] = '=';
		case 2:
			ar[--a] = '=';
		}
		return ar;
	}
}
