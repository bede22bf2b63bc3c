/*
 * Byte array with one cursor, position, used to write and read big-endian integers,
 * zero-terminated strings, one- or two-byte small values, a CRC trailer and an RSA-encrypted
 * block. Every read and write advances position without bounds checks, so running past the array
 * throws, and each catch rewraps it through ExceptionWrapper with a method tag and the arguments.
 * Most methods take a check argument; only particular values give the plain behaviour, and the
 * others take a side path described at each method.
 */
import java.math.BigInteger;

class PacketBuffer extends LinkedNode {
	/**
	 * Static counters like this one are incremented once per call of their method and are not read
	 * in this class.
	 */
	static int readCounter;
	static int[] scratchInts;
	static int writeCounter;
	static int longCounter;
	static int imageHeight;
	static int shortCounter;
	static int intCounter;
	static int copyCounter;
	static int checkCounter;
	/**
	 * Index of the next byte to read or write; reads and writes share it.
	 */
	int position;
	static int writeIntCounter;

	final void writeSmallValue(int check, int value) {
		try {
			smartCounter++;
			// Values 0..127 take one byte; 128..32767 take two bytes holding value + 32768, so the
			// first byte has its top bit set. E.g. 300 gives 33068, written as 0x81 0x2C.
			// readSmartOrShort with check 74 decodes this.
			if (value >= 0 && value <= 127) {
				writeByte(value, -1);
			} else {
				if (check <= 21) {
					scratch = null;
				}
				if (value < 0 || value > 32767) {
					throw new IllegalArgumentException();
				}
				writeShortValue(32768 + value, true);
			}
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.H(" + check + ',' + value + ')');
		}
	}

	final void writeShortValue(int value, boolean write) {
		try {
			if (!write) {
				return;
			}
			// The shift count is masked to 5 bits, so this shifts by 8: high byte first.
			buffer[position++] = (byte) (value >> -2108061304);
			writeIntCounter++;
			buffer[position++] = (byte) value;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.G(" + value + ',' + write + ')');
		}
	}

	final long readLong(byte check) {
		try {
			if (check > -4) {
				owner = null;
			}
			longCounter++;
			// Long shifts are masked to 6 bits, so this is << 32. Masking with 0xffffffffL stops
			// the low int's sign from spilling into the high half.
			return ((readInt(119) & 0xffffffffL) << -266444448)
					+ (readInt(118) & 0xffffffffL);
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable, "bb.AA(" + check + ')');
		}
	}

	// replaces the written bytes with value^exponent mod modulus, length-prefixed
	final void writeRsaBlock(BigInteger exponent, BigInteger modulus,
							 int check) {
		try {
			bigIntCounter++;
			// Everything written so far, bytes 0..position, is the plaintext. The readInto below
			// moves position back to length, so a mismatched check leaves the buffer as it was.
			int length = position;
			position = 0;
			byte[] scratch = new byte[length];
			readInto(scratch, length, 84909704, 0);
			// BigInteger(byte[]) reads two's complement big-endian, so a first byte of 0x80 or
			// more gives a negative value.
			BigInteger value = new BigInteger(scratch);
			if (check != 1466405008) {
				return;
			}

			byte[] encrypted = value.modPow(exponent, modulus)
					.toByteArray();
			position = 0;
			// writeByte keeps only the low 8 bits of the length.
			writeByte(encrypted.length, -1);
			writeBytes(0, true, encrypted.length, encrypted);
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.W(" + (exponent != null ? "{...}" : "null") + ','
							+ (modulus != null ? "{...}" : "null") + ','
							+ check + ')');
		}
	}

	static int smartCounter;
	static int byteCounter;
	static int shortReadCounter;
	final int readUnsignedSmart(int check) {
		try {
			smartReadCounter++;
			if (check >= -58) {
				owner = null;
			}
			// Peeks without moving position. A first byte below 128 means a two-byte value
			// 0..32767; otherwise four bytes with the top bit cleared, e.g. 0x80 0x00 0x01 0x00
			// gives 256.
			return buffer[position] >= 0
					? readUnsignedShort(78)
					: readInt(121) & 0x7fffffff;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable, "bb.L(" + check + ')');
		}
	}

	final byte readByte(boolean check) {
		try {
			if (!check) {
				// With check false, this call returns 54 at once and leaves position where it was.
				readSmartOrShort((byte) -1);
			}
			readCounter++;
			return buffer[position++];
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.R(" + check + ')');
		}
	}

	final int readUnsignedByte(byte check) {
		try {
			byteCounter++;
			// Any check other than 67 clears buffer, so the read below throws.
			if (check != 67) {
				buffer = null;
			}
			return 255 & buffer[position++];
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.CA(" + check + ')');
		}
	}

	final int readInt(int check) {
		try {
			position += 4;
			if (check <= 116) {
				// A check of -98 makes readInto return at once, so this call reads nothing.
				readInto(null, 98, -98, 78);
			}
			intCounter++;
			// Shift counts mask to 8, 16 and 24, giving big-endian order; e.g. 0x01 0x02 0x03 0x04
			// gives 16909060.
			return (255 & buffer[position - 1])
					+ ((buffer[-2 + position] << 1661577800) & 65280)
					+ (buffer[-3 + position] << 872300752 & 16711680)
					+ (~16777215 & (buffer[-4 + position] << -954361320));
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.F(" + check + ')');
		}
	}

	final int readUnsignedShort(int check) {
		try {
			shortCounter++;
			// Check values from -82 to -18 make the divisor zero, so the call throws
			// ArithmeticException. readSmartOrShort passes -7 and readUnsignedSmart 78, which stay
			// clear.
			int guard =
					60 % ((-50 - check) / 33);
			position += 2;
			// Shift is masked to 8; the result is 0..65535, e.g. 0x12 0x34 gives 4660.
			return (((buffer[-2 + position]) & 0xFF)
					<< 1001624200)
					- -(255 & buffer[position - 1]);
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable, "bb.J(" + check + ')');
		}
	}

	final void writeByte(int value, int check) {
		try {
			if (check != -1) {
				writeRsaBlock(null, null, 17);
			}
			buffer[position++] = (byte) value;
			writeCounter++;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.U(" + value + ',' + check + ')');
		}
	}

	final int readShort(byte check) {
		try {
			// Only check below -57 reads anything; any other check returns -17 and leaves position
			// as it was.
			if (check >= -57) {
				return -17;
			}
			position += 2;
			shortReadCounter++;
			int val = (255 & buffer[-1 + position])
					+ ((buffer[position - 2] << -993464568) & 65280);
			// This means val > 32767, so 0xFF 0xFE (65534) becomes -2.
			if (~val < -32768) {
				val -= 65536;
			}
			return val;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.K(" + check + ')');
		}
	}

	/**
	 * Layout is a 0 byte, the encoded text, then a 0 terminator. An embedded NUL would cut the
	 * string short, so it is rejected.
	 */
	final void writeJagString(String str, int check) {
		try {
			stringCounter++;
			int nulIndex = str.indexOf(0);
			if (~nulIndex <= -1) {
				throw new IllegalArgumentException(
						"NUL character at " + nulIndex
								+ " - cannot pjstr2");
			}
			buffer[position++] = 0;
			// position advances by the count writeEncoded returns for the text.
			position += Model3D.writeEncoded(position, str.length(), str,
					(byte) 37, 0, buffer);
			buffer[position++] = 0;
			// Any other check also clears the static scratch array after writing.
			if (check == -26322) {
				return;
			}
			scratch = null;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.Q(" + (str != null ? "{...}" : "null") + ','
							+ check + ')');
		}
	}

	final void writeBytes(int offset, boolean check, int size,
						  byte[] buffer) {
		int flowFlag = client.flowFlag;
		try {
			bytesWriteCounter++;
			if (!check) {
				toByteArray((byte) -101);
			}
			int localIndex = offset;
			// When client.flowFlag is 0 the bound is tested before each copy. Otherwise the first
			// byte is copied before any test.
			boolean testFirst = flowFlag == 0;
			while (true) {
				if (testFirst) {
					if (~(offset + size) >= ~localIndex) {
						return;
					}
					testFirst = false;
				} else {
					this.buffer[position++] = buffer[localIndex];
					localIndex++;
					testFirst = true;
				}
			}
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.V(" + offset + ',' + check + ','
							+ size + ','
							+ (buffer != null ? "{...}" : "null") + ')');
		}
	}

	final void writeInt(int value, byte check) {
		try {
			// Shift counts mask to 24, 16 and 8, so the bytes are big-endian.
			this.buffer[position++] = (byte) (value >> 1286149592);
			intWriteCounter++;
			this.buffer[position++] = (byte) (value >> 1318885328);
			// A check of -66 or more clears buffer after two bytes, so the third write throws with
			// position already two further on.
			if (check >= -66) {
				this.buffer = null;
			}
			this.buffer[position++] = (byte) (value >> 1546749000);
			this.buffer[position++] = (byte) value;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.I(" + value + ',' + check + ')');
		}
	}

	final String readJagString(int check) {
		try {
			jagStringCounter++;
			// The writer's leading 0 matches only when check is -1, since ~0 == -1. A missing
			// terminator runs off the array and throws.
			if (check != ~buffer[position++]) {
				throw new IllegalStateException(
						"Bad version number in gjstr2");
			}
			int start = position;
			// Ends with position just past the terminator; e.g. start 5 and terminator at 8 give
			// position 9 and length 3.
			while (buffer[position++] != 0) {
			}
			int length = -start + position - 1;
			if (length == 0) {
				return "";
			}
			return StringUtil.decodeString(121, length, buffer, start);
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.EA(" + check + ')');
		}
	}

	final byte[] toByteArray(byte check) {
		int flowFlag = client.flowFlag;
		try {
			copyCounter++;
			// The copy covers bytes 0..position-1. A check above 14 skips the readJagString call.
			byte[] copy = new byte[position];
			if (check <= 14) {
				readJagString(-62);
			}
			int index = 0;
			boolean testFirst = flowFlag == 0;
			while (true) {
				if (testFirst) {
					if (index >= position) {
						return copy;
					}

					testFirst = false;
					continue;
				}
				copy[index] = buffer[index];
				index++;
				testFirst = true;
			}
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.T(" + check + ')');
		}
	}

	static byte[][] buffers2 = new byte[50][];
	static int bytesWriteCounter;
	static int stringWriteCounter;
	static int intWriteCounter;
	static int jagStringCounter;
	byte[] buffer;
	static int smartReadCounter;
	static ContentLoader owner;
	static int[] scratch;
	static int stringCounter;
	static int readBytesCounter;

	final boolean checkCrc(boolean check) {
		try {
			checkCounter++;
			// The last four bytes hold the stored checksum. The one computed over the bytes before
			// them is compared with it, and readInt moves position back to the end.
			position -= 4;
			int crc = TextEncoder.crc32(buffer, 0, position, -122);
			int dataCrc = readInt(119);
			// With check true, the int 30 is appended after the trailer.
			if (check) {
				writeInt(30, (byte) -72);
			}
			if (~dataCrc != ~crc) {
				return false;
			}
			return true;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.DA(" + check + ')');
		}
	}

	private final void readInto(byte[] buffer, int size, int check, int start) {
		int flowFlag = client.flowFlag;
		try {
			readBytesCounter++;
			// The copy only happens for this check; any other value returns without moving
			// position.
			if (check != 84909704) {
				return;
			}

			int index = start;
			boolean testFirst = flowFlag == 0;
			while (true) {
				if (testFirst) {
					if (~index <= ~(start + size)) {
						return;
					}
					testFirst = false;
				} else {
					// Copies size bytes from this buffer at position into the given array starting
					// at start.
					buffer[index] = this.buffer[position++];
					index++;
					testFirst = true;
				}
			}
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.S(" + (buffer != null ? "{...}" : "null")
							+ ',' + size + ',' + check + ',' + start
							+ ')');
		}
	}

	static int bigIntCounter;
	final int readSmartOrShort(byte check) {
		try {
			smartOrShortCounter++;
			int firstByte = 255 & buffer[position];
			// Only check 74 decodes; any other check returns 54 and leaves position as it was.
			if (check != 74) {
				return 54;
			}

			if (firstByte < 128) {
				return readUnsignedByte((byte) 67);
			}

			// A first byte of 128 or more reads two bytes minus 32768; e.g. 0x81 0x2C gives 33068
			// - 32768 = 300.
			return -32768 + readUnsignedShort(check - 81);
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.BA(" + check + ')');
		}
	}

	static int smartOrShortCounter;
	static byte[] tempBytes;

	PacketBuffer(int size) {
		try {
			buffer = Buffers.allocate(size, -51);
			position = 0;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable, "bb.<init>(" + size + ')');
		}
	}

	final void writeString(String str, byte check) {
		try {
			stringWriteCounter++;
			// Any other check clears the static scratchInts.
			if (check != 56) {
				scratchInts = null;
			}
			int nulIndex = str.indexOf(0);
			if (nulIndex >= 0) {
				throw new IllegalArgumentException(
						"NUL character at " + nulIndex
								+ " - cannot pjstr");
			}
			// Same layout as writeJagString but without the leading 0 byte.
			position += Model3D.writeEncoded(position, str.length(), str,
					(byte) 107, 0, buffer);
			buffer[position++] = 0;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable,
					"bb.E(" + (str != null ? "{...}" : "null") + ','
							+ check + ')');
		}
	}

	PacketBuffer(byte[] buffer) {
		try {
			position = 0;
			// Wraps the given array as is for reading or writing from index 0.
			this.buffer = buffer;
		} catch (RuntimeException throwable) {
			throw ExceptionWrapper.wrap(throwable, "bb.<init>("
					+ (buffer != null ? "{...}" : "null") + ')');
		}
	}
}
