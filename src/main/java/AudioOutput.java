/*
 * Converts mixed samples to 16-bit PCM and writes them to a Java Sound output line. attach builds
 * the format and byte buffer from AudioConfig.sampleRate and TileMap.stereo. setLimit uses that
 * format to open and start a line sized in frames. step and getCapacity then need that open line,
 * and reset closes it.
 */
import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

final class AudioOutput extends AudioBuffer {
	private byte[] outputBytes;
	private AudioFormat format;
	/**
	 * Frame count the line was requested with; it is set only after open and start succeed.
	 */
	private int bufferSize;
	private SourceDataLine line;
	static Class sourceDataLineClass;

	final void attach(Component host) {
		try {
			Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
			if (null != mixerInfos) {
				Mixer.Info[] infos = mixerInfos;
				for (int index = 0; ~infos.length < ~index; ++index) {
					Mixer.Info mixerInfo = infos[index];
					if (null != mixerInfo) {
						String name = mixerInfo.getName();
						if (name != null) {
							if (~name.toLowerCase().indexOf("soundmax") <= -1) {
								continue;
							}
						}
					}
				}
			}

			// 16-bit signed little-endian PCM, stereo once TileMap.stereo is set; outputBytes
			// holds 256 frames either way.
			this.format = new AudioFormat(AudioConfig.sampleRate, 16,
					(TileMap.stereo) ? 2 : 1, true, false);
			this.outputBytes = new byte[(!TileMap.stereo)
					? 512 : 1024];
		} catch (RuntimeException throwable) {
			throw throwable;
		}
	}

	final int getCapacity() {
		try {
			// Frames still queued. available() counts free bytes, and shifting by 1 (mono) or 2
			// (stereo) turns them into frames; e.g. stereo bufferSize 1024 with 2048 free bytes
			// gives 1024 - 512 = 512.
			return this.bufferSize
					- (this.line.available() >> ((TileMap.stereo)
					? 2 : 1));
		} catch (RuntimeException throwable) {
			throw throwable;
		}
	}

	final void step() {
		int count = 256;
		if (TileMap.stereo) {
			count <<= 1;
		}

		for (int index = 0; index < count; ++index) {
			int sample = samples[index];
			// clamp to the signed 24-bit range
			if ((sample + 8388608 & -16777216) != 0) {
				// sample >> 31 is 0 or -1, so positives saturate to 8388607 and negatives to
				// -8388608.
				sample = 8388607 ^ sample >> 31;
			}

			// Bits 8..23 become the 16-bit sample, low byte first; e.g. 0x123456 writes 0x34 then
			// 0x12.
			this.outputBytes[index * 2] = (byte) (sample >> 8);
			this.outputBytes[index * 2 + 1] = (byte) (sample >> 16);
		}

		this.line.write(this.outputBytes, 0, count << 1);
	}

	final void setLimit(int limit) throws LineUnavailableException {
		try {
			try {
				// The requested buffer is in bytes: limit frames times 2 (mono) or 4 (stereo).
				this.line = (SourceDataLine) AudioSystem.getLine(
						new DataLine.Info(
								(sourceDataLineClass == null
										? (sourceDataLineClass = loadClass(
										"javax.sound.sampled.SourceDataLine"))
										: sourceDataLineClass), this.format,
								limit << ((TileMap.stereo)
										? 2 : 1)));
				this.line.open();
				this.line.start();
				this.bufferSize = limit;
			} catch (LineUnavailableException exception) {
				// If BufferedSocketStream.bitCount does not give 1, it retries with
				// IsaacRandom.nextPowerOfTwo of limit; otherwise it clears the line and rethrows.
				if (~BufferedSocketStream
						.bitCount(9453, limit) != -2) {
					this.setLimit(IsaacRandom
							.nextPowerOfTwo(1115148808, limit));
				} else {
					this.line = null;
					throw exception;
				}
			}

		} catch (RuntimeException throwable) {
			throw throwable;
		}
	}

	final void reset() {
		try {
			if (null != this.line) {
				this.line.close();
				this.line = null;
			}
		} catch (RuntimeException throwable) {
			throw throwable;
		}
	}

	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException exception) {
				throw (new NoClassDefFoundError())
						.initCause(exception);
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable throwable) throws T {
		// The cast to T is erased, so checked throwables pass undeclared; the return type lets
		// callers write throw sneakyThrow(...).
		throw (T) throwable;
	}
}
