import java.awt.Image;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;

final class ImageFeed implements ImageProducer, ImageObserver {

	static int flags = 0x72;
	static int[] colorBuffer;
	static int[] pixelBuffer;
	static int[] rowBuffer;
	static int[] sampleTable = new int[256];
	static String[] labels;
	static int productionCount;
	static int updateCount;
	static int downloadCount;
	static int addCount;
	static int resendCount;
	static int checkCount;
	static int removeCount;
	static int decodeCount;

	/**
	 * Blocks until the download finishes only when gatheroff is at least 99, then returns its
	 * bytes. Progress is reported at 0 and 100 only when showProgress is set.
	 */
	static final byte[] fetchBytes(
		URL jinrequest, int gatheroff, boolean showProgress) throws IOException {
		try {
			downloadCount++;
			DownloadTask download = new DownloadTask(BZip2State.platform, jinrequest, 2000000);
			if (showProgress)
				BZip2State.updateProgress(0, "", (byte) -126);
			// Below 99 the task is created and counted, but null comes back at once without
			// waiting.
			if (gatheroff >= 99) {
				// Polls with FontGlyphs.process between checks until the task reports completion.
				while (!download.isComplete((byte) -123))
					FontGlyphs.process(false, 50L);
				PacketBuffer buffer = download.getBuffer((byte) -126);
				// A finished task with no buffer counts as a failed download.
				if (buffer == null)
					throw new IOException(
						("Couldn't download file"));
				if (showProgress)
					BZip2State.updateProgress(100, "", (byte) -126);
				return buffer.toByteArray2((byte) 77);
			}
			return null;
		} catch (RuntimeException runtimeexception) {
			// Runtime failures are rewrapped with the call's arguments; non-null references show
			// as {...} rather than their contents.
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.B(" + (jinrequest != null ? "{...}" : "null") + ','
					+ gatheroff + ',' + showProgress + ')'));
		}
	}

	/**
	 * Registers the consumer and counts the call; no pixels are sent from here.
	 */
	public final void startProduction(ImageConsumer imageconsumer) {
		try {
			addConsumer(imageconsumer);
			productionCount++;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.startProduction("
					+ (imageconsumer != null ? "{...}" : "null") + ')'));
		}
	}

	/**
	 * Blends -wrapCount pixels of bufferIndiciesA with colours looked up in bufferIndiciesB. A
	 * wrapCount of zero or more does nothing.
	 */
	static final void decodeRows(
		int[] bufferIndiciesA, int[] bufferIndiciesB, int wrapCount,
		int bufferFillMask, int rowWidth, int bufferIndiceStartOffset,
		int pixelStartOffset, int check) {
		try {
			decodeCount++;
			if (wrapCount >= 0)
				return;
			// A colour is fetched once per four pixels, so the per-pixel step is scaled by four.
			rowWidth <<= 2;
			// The shift distance resolves to 8, so the lookup is bits 8 to 15 of the offset,
			// always 0 to 255.
			bufferFillMask = bufferIndiciesB[0xff & bufferIndiceStartOffset >> -1778249752];
			bufferIndiceStartOffset += rowWidth;
			// Both counts are negative. For wrapCount -37, blockCount is -2 (32 pixels) and the
			// tail loop does 5.
			int blockCount = wrapCount / 16;
			// blends sixteen pixels per pass, taking a new colour every four pixels
			while (blockCount < 0) {
				// The left index is taken before the right side runs, so each slot is written from
				// the pixel after it. Keep that order if this is rewritten.
				bufferIndiciesA[pixelStartOffset++] = (BitUtils.bitwiseAnd(bufferIndiciesA
					[pixelStartOffset], 16711423) >> 1154640193) + bufferFillMask;
				bufferIndiciesA[pixelStartOffset++] = bufferFillMask
					- -(BitUtils.bitwiseAnd(bufferIndiciesA[pixelStartOffset], 16711423) >> -1476775167);
				bufferIndiciesA[pixelStartOffset++] = bufferFillMask
					+ BitUtils.bitwiseAnd(bufferIndiciesA[pixelStartOffset] >> 424646049, 8355711);
				bufferIndiciesA[pixelStartOffset++] = bufferFillMask
					- -BitUtils.bitwiseAnd(8355711, bufferIndiciesA[pixelStartOffset] >> 1295874017);
				bufferFillMask = bufferIndiciesB[0xff & bufferIndiceStartOffset >> 856495784];
				bufferIndiceStartOffset += rowWidth;
				bufferIndiciesA[pixelStartOffset++] = BitUtils.bitwiseAnd(bufferIndiciesA
					[pixelStartOffset] >> 878856129, 8355711) + bufferFillMask;
				bufferIndiciesA[pixelStartOffset++] = (BitUtils.bitwiseAnd(bufferIndiciesA
					[pixelStartOffset], 16711423) >> -989116831) + bufferFillMask;
				bufferIndiciesA[pixelStartOffset++] = bufferFillMask
					+ BitUtils.bitwiseAnd(8355711, bufferIndiciesA[pixelStartOffset] >> 1529057857);
				bufferIndiciesA[pixelStartOffset++] = BitUtils.bitwiseAnd(8355711,
					bufferIndiciesA[pixelStartOffset] >> 159201761) + bufferFillMask;
				bufferFillMask = bufferIndiciesB[0xff & bufferIndiceStartOffset >> 519559592];
				bufferIndiceStartOffset += rowWidth;
				bufferIndiciesA[pixelStartOffset++] = BitUtils.bitwiseAnd(bufferIndiciesA
					[pixelStartOffset] >> 424269825, 8355711) + bufferFillMask;
				bufferIndiciesA[pixelStartOffset++] = bufferFillMask
					+ (BitUtils.bitwiseAnd(16711422, bufferIndiciesA[pixelStartOffset]) >> -1132272671);
				bufferIndiciesA[pixelStartOffset++] = (BitUtils.bitwiseAnd(16711422,
					bufferIndiciesA[pixelStartOffset]) >> -1017680063) + bufferFillMask;
				bufferIndiciesA[pixelStartOffset++] = BitUtils.bitwiseAnd(bufferIndiciesA
					[pixelStartOffset] >> 1073178977, 8355711) + bufferFillMask;
				bufferFillMask = bufferIndiciesB[0xff & bufferIndiceStartOffset >> 191953576];
				bufferIndiceStartOffset += rowWidth;
				bufferIndiciesA[pixelStartOffset++] = bufferFillMask
					+ BitUtils.bitwiseAnd(8355711, bufferIndiciesA[pixelStartOffset] >> -1698912511);
				bufferIndiciesA[pixelStartOffset++] = bufferFillMask
					- -(BitUtils.bitwiseAnd(bufferIndiciesA[pixelStartOffset], 16711423) >> -1887950783);
				bufferIndiciesA[pixelStartOffset++] = (BitUtils.bitwiseAnd(bufferIndiciesA
					[pixelStartOffset], 16711422) >> 193316321) + bufferFillMask;
				bufferIndiciesA[pixelStartOffset++] = BitUtils.bitwiseAnd(bufferIndiciesA
					[pixelStartOffset] >> 757828705, 8355711) + bufferFillMask;
				bufferFillMask = bufferIndiciesB[(0xfff1 & bufferIndiceStartOffset) >> -1753320536];
				bufferIndiceStartOffset += rowWidth;
				blockCount++;
			}
			// Pixels left over after the 16-pixel blocks, refetching the colour after every fourth
			// one.
			int bufferWidth = -(wrapCount % 16);
			for (int i = 0; i < bufferWidth; i++) {
				bufferIndiciesA[pixelStartOffset++] = bufferFillMask
					- -(BitUtils.bitwiseAnd(16711423, bufferIndiciesA[pixelStartOffset]) >> 702729441);
				if ((3 & i) == 3) {
					bufferFillMask = bufferIndiciesB[bufferIndiceStartOffset >> 1779335784 & 0xff];
					bufferIndiceStartOffset = bufferIndiceStartOffset + rowWidth;
				}
			}
			if (check != 757828705)
				decodeRows(null, null, -11, 35, 21, -111, 117, 50);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.A(" + (bufferIndiciesA != null ? "{...}" : "null")
					+ ',' + (bufferIndiciesB != null ? "{...}" : "null")
					+ ',' + wrapCount + ',' + bufferFillMask + ','
					+ rowWidth + ',' + bufferIndiceStartOffset + ','
					+ pixelStartOffset + ',' + check + ')'));
		}
	}

	/**
	 * Only one consumer is held, in the static ConsumerHolder, so adding one replaces any earlier
	 * one for every ImageFeed.
	 */
	public final synchronized void addConsumer(ImageConsumer imageconsumer) {
		try {
			addCount++;
			ConsumerHolder.consumer = imageconsumer;
			imageconsumer.setDimensions(ImageInfo.width, PacketBuffer.opCounter);
			imageconsumer.setProperties(null);
			imageconsumer.setColorModel(CryptoConstants.palette);
			// 14 is TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS.
			imageconsumer.setHints(14);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.addConsumer("
					+ (imageconsumer != null ? "{...}" : "null") + ')'));
		}
	}

	public final synchronized boolean isConsumer(ImageConsumer imageconsumer) {
		try {
			checkCount++;
			// Identity comparison: an equal but distinct consumer is not matched.
			if (imageconsumer != ConsumerHolder.consumer)
				return false;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.isConsumer(" + (imageconsumer != null ? "{...}" : "null")
					+ ')'));
		}
	}

	/**
	 * Resend requests are only counted and otherwise ignored.
	 */
	public final void requestTopDownLeftRightResend(
		ImageConsumer imageconsumer) {
		try {
			resendCount++;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.requestTopDownLeftRightResend("
					+ (imageconsumer != null ? "{...}" : "null") + ')'));
		}
	}

	public final synchronized void removeConsumer(ImageConsumer imageconsumer) {
		try {
			removeCount++;
			// Removing a consumer that is not the current one leaves the held consumer in place.
			if (ConsumerHolder.consumer == imageconsumer)
				ConsumerHolder.consumer = null;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.removeConsumer("
					+ (imageconsumer != null ? "{...}" : "null") + ')'));
		}
	}

	/**
	 * Returning true tells the image source that further updates are still wanted.
	 */
	public final boolean imageUpdate(
		Image image, int flags, int x, int y, int width,
		int height) {
		try {
			updateCount++;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.imageUpdate(" + (image != null ? "{...}" : "null") + ',' + flags
					+ ',' + x + ',' + y + ',' + width + ',' + height
					+ ')'));
		}
	}
}
