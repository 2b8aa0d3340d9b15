/*
 * Checks Base64Encoder.encode by comparing its output as a string: the padding for each remainder
 * of the input length divided by three, and bytes that have the top bit set.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64EncoderTest {

	static String encode(byte[] bytes) {
		return new String(Base64Encoder.encode(bytes));
	}

	@Test
	public void padsEachRemainderOfThree() {
		assertEquals("", encode(new byte[0]));
		assertEquals("TWE=", encode("Ma".getBytes()));
		assertEquals("TWFu", encode("Man".getBytes()));
		// Four bytes leave one byte over, so two '=' follow "TWFu".
		assertEquals("TWFuTQ==", encode("ManM".getBytes()));
	}

	@Test
	public void bytesOf0x80AndAboveKeepTheirBits() {
		assertEquals("gP9/AQ==", encode(new byte[] { (byte) 0x80, (byte) 0xFF, 0x7F, 0x01 }));
	}
}
