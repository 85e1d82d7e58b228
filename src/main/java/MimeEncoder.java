/**
 * Converts between bytes and Base64 text over the standard 64-character alphabet. Encoding takes
 * the input three bytes at a time through encodeGroup, pads a short last group with '=' and breaks
 * the output with CRLF after every 76 characters. Decoding skips spaces, CR and LF, collects four
 * characters at a time and lets decodeGroup turn each group into one to three bytes, depending on
 * where '=' appears.
 */
public class MimeEncoder {
	public static final int NO_ENCODE = 0;
	public static final int BASE64 = 1;
	public static final int QUOTED = 2;

	private static String B64CharSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] decodeB64(String inStr) {
		byte[] dec6Arr, outArr;
		int	inPtr, outPtr;

		// Every four input characters yield at most three bytes, so the input length bounds the
		// output size.
		outArr = new byte[inStr.length()];
		outPtr = 0;
		dec6Arr = new byte[4];
		// Stops once fewer than four raw characters remain, and breaks when a group cannot be
		// filled with four non-whitespace characters; such trailing characters are ignored.
		for (inPtr = 0; (inPtr + 3) < inStr.length();) {
			int i;
			dec6Arr[0] = (byte)'=';
			dec6Arr[1] = (byte)'=';
			dec6Arr[2] = (byte)'=';
			dec6Arr[3] = (byte)'=';

			for (i = 0; (i < 4) && (inPtr < inStr.length());) {
				dec6Arr[i] = (byte)inStr.charAt(inPtr++);
				if (dec6Arr[i] == ' ' || dec6Arr[i] == '\r'	|| dec6Arr[i] == '\n') {
					/* Do not increment i */
				} else {
					i++;
				}
			}

			if (i < 4) {
				break;
			}

			int j;
			byte b[] = decodeGroup(dec6Arr);
			for (j = 0; j < b.length; j++) {
				outArr[outPtr+j] = b[j];
			}
			outPtr += b.length;
		}

		/* Now snarf the right number of bytes */
		byte decArr[] = new byte[outPtr];
		for (int i = 0; i< outPtr; i++) {
			decArr[i] = outArr[i];
		}
		return decArr;
	}

/**
* Decode groups of 4 Base64 chars to group of 1,2, or 3
* bytes of 8 bits.
*/
	private static byte[] decodeGroup(byte[] dec6Arr) {
		byte data1[] = new byte[1];
		byte data2[] = new byte[2];
		byte data3[] = new byte[3];
		byte bb0, bb1, bb2, bb3, b0, b1, b2;
		byte ii0, ii1, ii2, ii3;

		bb0 = dec6Arr[0];
		bb1 = dec6Arr[1];
		bb2 = dec6Arr[2];
		bb3 = dec6Arr[3];

		ii0 = 0;
		ii1 = 0;
		ii2 = 0;
		ii3 = 0;
		
		// Characters outside the alphabet, including '=', give index -1 and count as zero bits.
		int st0=B64CharSet.indexOf(""+(char)bb0);
		if (st0 > 0) ii0=(byte)st0;
		int st1=B64CharSet.indexOf(""+(char)bb1);
		if (st1 > 0) ii1=(byte)st1;
		int st2=B64CharSet.indexOf(""+(char)bb2);
		if (st2 > 0) ii2=(byte)st2;
		int st3=B64CharSet.indexOf(""+(char)bb3);
		if (st3 > 0) ii3=(byte)st3;

		// Reassembles 24 bits from four 6-bit values; e.g. "TWE=" gives 19, 22, 4 and 0, so b0 is
		// 0x4D and b1 is 0x61, and with '=' last only those two bytes are returned.
		b0 = (byte) ( ((ii0 << 2) & 0xff) | ((ii1 >>> 4) & 0x3) );
		b1 = (byte) ( ((ii1 << 4) & 0xff) | ((ii2 >>> 2) & 0xf) );
		b2 = (byte) ( ((ii2 << 6) & 0xff) | ((ii3) & 0x3f) );

		data1[0] = b0;
		data2[0] = b0;
		data3[0] = b0;
		data2[1] = b1;
		data3[1] = b1;
		data3[2] = b2;

		// '=' in third position means one data byte; '=' in fourth position means two.
		if (bb2 == '=') {
			return data1;
		}

		if (bb3 == '=') {
			return data2;
		}

		return data3;
	}

	public static String encodeB64(byte[] inArr) {
		byte []group1 = new byte[1];
		byte []group2 = new byte[2];
		byte []group3 = new byte[3];
		int crCount = '\r';
		int nnCount = '\n';
		String code = "";
		int i, n, maxCount = 70 , currCount = 0, outPtr = 0;
		// Buffer estimate: four thirds of the input plus 4 bytes, plus 2 bytes for every 70 output
		// characters to leave room for line breaks.
		double maxLen=inArr.length*(double)4/(double)3 + 4;
		double crCnt=(maxLen/maxCount);
		byte[] outArr = new byte[(int)(maxLen + crCnt*2)];
		for (i = 0; i < inArr.length; i+=3) {
			n = 3;
			if ((i + n) > inArr.length) {
				n = inArr.length - i;
			}
			group1[0] = inArr[i];
			group2[0] = inArr[i];
			group3[0] = inArr[i];
			if (n == 1) {
				code = encodeGroup(group1);
			}
			if (n == 2) {
				group2[1] = inArr[i + 1];
				code = encodeGroup(group2);
			}
			if (n > 2) {
				group3[2] = inArr[i + 2];
				group3[1] = inArr[i + 1];
				code = encodeGroup(group3);
			}
			currCount += 4;
			outArr[outPtr] = (byte)code.charAt(0);
			outArr[outPtr+1] = (byte)code.charAt(1);
			outArr[outPtr+2] = (byte)code.charAt(2);
			outArr[outPtr+3] = (byte)code.charAt(3);
			outPtr+=4;
			// The count exceeds 72 only after the 19th group, so each wrapped line holds 76
			// characters.
			if (currCount > 72) {
				// wrap output lines with CRLF
				outArr[outPtr] = (byte)crCount;
				outArr[outPtr+1] = (byte)nnCount;
				outPtr+=2;
				currCount = 0;
			}
		}

		return (new String(outArr, 0, outPtr));
	}

	private static String encodeGroup(byte[] inArr) {
		byte b0=0, b1=0, b2=0, b3=0;
		byte c0, c1, c2;
		char ch0, ch1, ch2, ch3;
		boolean twodata = true, onedata = true;

		c0 = inArr[0];
		if (inArr.length > 1) {
			c1 = inArr[1];
		} else {
			c1 = 0;
			twodata = false;
		}
		if (inArr.length > 2) {
			c2 = inArr[2];
		} else {
			c2 = 0;
			onedata = false;
		}

		// Splits 24 bits into four 6-bit indexes; e.g. "Ma" (0x4D, 0x61) gives 19, 22 and 4, and
		// with the third byte missing the result is "TWE=". The masks drop the sign bits that
		// promoting negative bytes brings in.
		b0=(byte) ((c0 >>> 2) & 0x3f);
		b1=(byte) (((c0 << 4) & 0x3f) | ((c1 >>> 4) & 0x0f));
		b2=(byte) (((c1 << 2) & 0x3f) | ((c2 >>> 6) & 0x3));
		b3=(byte) (c2 & 0x3f);

		ch0 = B64CharSet.charAt(b0);
		ch1 = B64CharSet.charAt(b1);
		ch2 = B64CharSet.charAt(b2);
		ch3 = B64CharSet.charAt(b3);

			/* Override for correct padding */
		if (!twodata) {
			ch2 = '=';
			ch3 = '=';
		}

		if (!onedata) {
			ch3 = '=';
		}

		String retStr = ""+ch0+ch1+ch2+ch3;
		return retStr;
	}

}
