/*
 * Decodes LZW codes, packed most-significant-bit first into bytes, into strings over a given
 * alphabet. Codes below the alphabet length stand for single characters, and the next two are the
 * clear and end codes. Later codes fill a 4096-entry dictionary as decoding goes on, and the code
 * width grows as the dictionary fills. BitReader buffers bytes in a ByteQueue ring and hands out
 * codes of any width. decode builds its output across calls: it returns "" when the source has no
 * data yet, the collected text at an end code, and null at end of input when nothing is pending.
 */
package app.net.http;

import java.io.IOException;
import java.util.Arrays;

public class LzwDecoder {
	private final BitReader bits;
	private final ByteSource source;
	private final int endCode;
	private final int clearCode;
	private int codeSize;
	private int maxCode;
	private int nextCode;
	private final String[] dictionary;
	private String previous;
	private StringBuilder output;
	
	public LzwDecoder(String alphabet, ByteSource source) {
		clearCode = alphabet.length();
		endCode = alphabet.length()+1;
		bits = new BitReader();
		dictionary = new String[4096];
		for (int i=0; i<alphabet.length(); i++)
			dictionary[i] = "" + alphabet.charAt(i);
		this.source = source;
		resetDictionary();
		previous = null;
		output = new StringBuilder();
	}
	
	private boolean hasPending() {
		return bits.availableBits() > 0 || output.length() > 0;
	}
	
	/**
	 * An alphabet of 26 gives clear 26, end 27 and nextCode 28, and the loop doubles maxCode up to
	 * 32, so codes start 5 bits wide.
	 */
	private void resetDictionary() {
		nextCode = endCode + 1;
		Arrays.fill(dictionary, nextCode, dictionary.length, null);
		codeSize = 1;
		maxCode = 2;
		do {
			maxCode <<= 1;
			codeSize ++;
		} while (maxCode  < nextCode);
	}
	
	public String decode() throws IOException {
		while (true) {
			// Once nextCode reaches maxCode the next code may equal nextCode, so the width grows
			// before it is read; right after a reset previous is null, no entry is added and the
			// width stays.
			boolean widened = previous != null && nextCode == maxCode;
			if (widened) {
				maxCode <<= 1;
				codeSize ++;
			}
			
			while (bits.availableBits() < codeSize) {
				int res = bits.fill(source);
				if (res == -1) {
					if (hasPending()) throw new LzwException("LZW: unexpected EOF");
					else return null;
				} else if (res == 0) {
					// The widening is undone when returning before the code is read, because the
					// next call widens again under the same condition.
					if (widened) {
						maxCode >>= 1;
						codeSize --;
					}
					return "";
				}
			}
			
			int code = bits.readBits(codeSize);
			
			if (code == clearCode) {
				if (nextCode == (endCode+1))
					throw new LzwException("LZW: clearCode by clearCode");
				resetDictionary();
				previous = null;
				continue;
			} else if (code == endCode) {
				if (widened) {
					maxCode >>= 1;
					codeSize --;
				}
				previous = null;
				// Drops the leftover bits of the current byte, so the next message starts on a
				// byte boundary.
				bits.reset();
				String res = output.toString();
				output = new StringBuilder();
				return res;
			} else if (code > nextCode) {
				throw new LzwException("LZW: code not in dictionary");
			} else if (code == nextCode) {
				if (previous == null)
					throw new LzwException("LZW: code not in dictionary");
				previous = previous + previous.substring(0, 1);
				if (nextCode == dictionary.length)
					throw new LzwException("LZW: lzw-dictionary overflow");
				dictionary[nextCode++] = previous;
			} else {
				String res = dictionary[code];
				if (previous != null) {
					if (nextCode == dictionary.length)
						throw new LzwException("LZW: lzw-dictionary overflow");
					dictionary[nextCode++] = previous + res.substring(0, 1);
				}
				previous = res;
			}
			
			output.append(previous);
		}
	}
	

	/**
	 * A 1024-byte ring buffer. fill reads only into the one unbroken free span, so a wrapped free
	 * area takes two fill calls.
	 */
	public static class ByteQueue {
		private static final int CAPACITY = 1024;
		private final byte[] buffer;
		private int head;
		private int tail;
		private int count;
		
		public ByteQueue() {
			buffer = new byte[CAPACITY];
			head = 0;
			tail = 0;
			count = 0;
		}
		
		public int available() {
			return count;
		}
		
		public int fill(ByteSource source) throws IOException {
			if (count == CAPACITY)
				throw new IOException("LZW: byte-buffer overflow");
			int res;
			if (head <= tail)
				res = source.read(buffer, tail, CAPACITY - tail);
			else
				res = source.read(buffer, tail, head - tail);
			if (res > 0) {
				count += res;
				tail += res;
				if (tail >= CAPACITY)
					tail -= CAPACITY;
			}
			return res;
		}
		
		public int readByte() {
			if (count == 0)
				throw new IllegalStateException("byte-buffer exhausted");
			int res = buffer[head];
			count --;
			if (count == 0)
				head = tail = 0;
			else {
				head++;
				if (head == CAPACITY)
					head = 0;
			}
			return 0xff & res;
		}
	}
	
	
	/**
	 * bitBuffer holds the unread low bitCount bits of the last byte that was only partly read.
	 */
	private static class BitReader {
		private final ByteQueue queue;
		private int bitBuffer;
		private int bitCount;
		
		public BitReader() {
			queue = new ByteQueue();
			bitBuffer = 0;
			bitCount = 0;
		}
		
		/**
		 * For wordLength 10 it takes one byte as the high 8 bits, recurses for 2 bits of the next
		 * byte and keeps that byte's low 6 bits in bitBuffer.
		 */
		private int readBitsSpanning(int wordLength) {
			int b = queue.readByte();
			if (wordLength == 8)
				return b;
			else if (wordLength < 8) {
				bitCount = 8 - wordLength;
				bitBuffer = b & ((1 << bitCount) - 1);
				return b >>> bitCount;
			}
			int l = wordLength - 8;
			return readBitsSpanning(l) | (b << l);
		}
		
		public int availableBits() {
			return bitCount + queue.available() * 8;
		}
		
		public int readBits(int wordLength) {
			int res;
			if (wordLength <= 0)
				throw new IllegalArgumentException("wordLength <= 0");
			if (wordLength == bitCount) {
				bitCount = 0;
				res = bitBuffer;
				bitBuffer = 0;
			} else if (wordLength < bitCount) {
				bitCount -= wordLength;
				res = bitBuffer;
				bitBuffer = res & ((1 << bitCount) - 1);
				res >>>= bitCount;
			} else {
				int l = wordLength-bitCount;
				bitCount = 0;
				res = bitBuffer;
				bitBuffer = 0;
				res = readBitsSpanning(l) | (res << l);
			}
			return res;
		}
		
		public int fill(ByteSource source) throws IOException {
			return queue.fill(source);
		}
		
		public void reset() {
			if (bitCount != 8 || bitCount != 0)
				bitBuffer = bitCount = 0;
		}
	}
}
