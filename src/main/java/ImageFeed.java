/*
 * Acts as an AWT image producer for one consumer held in the static ConsumerHolder.consumer slot,
 * and offers static helpers that download a file's bytes and blend a pixel scanline with palette
 * colours. startProduction registers through addConsumer, which replaces the slot and sends
 * dimensions, colour model and hints; isConsumer and removeConsumer compare against the slot by
 * identity. Each method counts its calls and rethrows a RuntimeException through
 * ExceptionWrapper.wrap with an argument summary in which objects show only as {...} or null.
 */
import java.awt.Image;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;

final class ImageFeed implements ImageProducer, ImageObserver {

	static int greenScale = 0x72;
	static int[] colorBuffer;
	static int[] pixelBuffer;
	static int[] rowBuffer;
	static int[] packetCounts = new int[256];
	static String[] labels;
	/**
	 * Each call counter is bumped by one method on entry, except productionCount, which is bumped
	 * only after addConsumer returns without throwing.
	 */
	static int productionCount;
	static int updateCount;
	static int downloadCount;
	static int addCount;
	static int resendCount;
	static int checkCount;
	static int removeCount;
	static int blendCount;

	/**
	 * Blocks until the download finishes only when check is at least 99, then returns its
	 * bytes. Progress is reported at 0 and 100 only when showProgress is set.
	 */
	static final byte[] fetchBytes(
		URL url, int check, boolean showProgress) throws IOException {
		try {
			downloadCount++;
			DownloadTask download = new DownloadTask(BZip2State.platform, url, 2000000);
			if (showProgress)
				BZip2State.updateProgress(0, "", (byte) -126);
			if (check >= 99) {
				// Polls until the download reports completion, calling FontGlyphs.process with 50L
				// between polls; the loop has no limit of its own.
				while (!download.isComplete((byte) -123))
					FontGlyphs.process(false, 50L);
				PacketBuffer buffer = download.getBuffer((byte) -126);
				// A finished download with no buffer becomes an IOException, which the
				// RuntimeException handler does not catch.
				if (buffer == null)
					throw new IOException(
						("Couldn't download file"));
				if (showProgress)
					BZip2State.updateProgress(100, "", (byte) -126);
				return buffer.toByteArray((byte) 77);
			}
			// Below 99 nothing is waited for and null is returned.
			return null;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.B(" + (url != null ? "{...}" : "null") + ','
					+ check + ',' + showProgress + ')'));
		}
	}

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
	 * Blends -width pixels from offset with colours looked up in palette. A width of zero or more
	 * does nothing.
	 */
	static final void blendScanline(
		int[] pixels, int[] palette, int width,
		int colour, int shadeStep, int shade,
		int offset, int check) {
		try {
			blendCount++;
			if (width >= 0)
				return;
			// Shade is advanced once per four pixels, so the step is scaled by four to match.
			shadeStep <<= 2;
			// The shift distance resolves to 8, so the lookup is bits 8 to 15 of shade,
			// always 0 to 255.
			colour = palette[0xff & shade >> -1778249752];
			shade += shadeStep;
			// Both counts are negative. For width -37, blockCount is -2 (32 pixels) and the
			// tail loop does 5.
			int blockCount = width / 16;
			// blends sixteen pixels per pass, taking a new colour every four pixels
			while (blockCount < 0) {
				// Each pixel is halved by masking out the low bit of each colour channel and
				// shifting right by one (the shift distances reduce to 1 modulo 32), so no bit
				// crosses into the next channel; the colour is then added.
				pixels[offset++] = (BitUtils.bitwiseAnd(pixels
					[offset], 16711423) >> 1154640193) + colour;
				pixels[offset++] = colour
					- -(BitUtils.bitwiseAnd(pixels[offset], 16711423) >> -1476775167);
				pixels[offset++] = colour
					+ BitUtils.bitwiseAnd(pixels[offset] >> 424646049, 8355711);
				pixels[offset++] = colour
					- -BitUtils.bitwiseAnd(8355711, pixels[offset] >> 1295874017);
				// After every fourth pixel the next palette entry is taken from the advanced
				// shade, the same cadence the tail loop keeps.
				colour = palette[0xff & shade >> 856495784];
				shade += shadeStep;
				pixels[offset++] = BitUtils.bitwiseAnd(pixels
					[offset] >> 878856129, 8355711) + colour;
				pixels[offset++] = (BitUtils.bitwiseAnd(pixels
					[offset], 16711423) >> -989116831) + colour;
				pixels[offset++] = colour
					+ BitUtils.bitwiseAnd(8355711, pixels[offset] >> 1529057857);
				pixels[offset++] = BitUtils.bitwiseAnd(8355711,
					pixels[offset] >> 159201761) + colour;
				colour = palette[0xff & shade >> 519559592];
				shade += shadeStep;
				pixels[offset++] = BitUtils.bitwiseAnd(pixels
					[offset] >> 424269825, 8355711) + colour;
				pixels[offset++] = colour
					+ (BitUtils.bitwiseAnd(16711422, pixels[offset]) >> -1132272671);
				pixels[offset++] = (BitUtils.bitwiseAnd(16711422,
					pixels[offset]) >> -1017680063) + colour;
				pixels[offset++] = BitUtils.bitwiseAnd(pixels
					[offset] >> 1073178977, 8355711) + colour;
				colour = palette[0xff & shade >> 191953576];
				shade += shadeStep;
				pixels[offset++] = colour
					+ BitUtils.bitwiseAnd(8355711, pixels[offset] >> -1698912511);
				pixels[offset++] = colour
					- -(BitUtils.bitwiseAnd(pixels[offset], 16711423) >> -1887950783);
				pixels[offset++] = (BitUtils.bitwiseAnd(pixels
					[offset], 16711422) >> 193316321) + colour;
				pixels[offset++] = BitUtils.bitwiseAnd(pixels
					[offset] >> 757828705, 8355711) + colour;
				colour = palette[(0xfff1 & shade) >> -1753320536];
				shade += shadeStep;
				blockCount++;
			}
			int tail = -(width % 16);
			for (int i = 0; i < tail; i++) {
				pixels[offset++] = colour
					- -(BitUtils.bitwiseAnd(16711423, pixels[offset]) >> 702729441);
				// i values 3, 7, 11 end each group of four, so the colour steps exactly as in the
				// unrolled loop.
				if ((3 & i) == 3) {
					colour = palette[shade >> 1779335784 & 0xff];
					shade = shade + shadeStep;
				}
			}
			if (check != 757828705)
				blendScanline(null, null, -11, 35, 21, -111, 117, 50);
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.A(" + (pixels != null ? "{...}" : "null")
					+ ',' + (palette != null ? "{...}" : "null")
					+ ',' + width + ',' + colour + ','
					+ shadeStep + ',' + shade + ','
					+ offset + ',' + check + ')'));
		}
	}

	public final synchronized void addConsumer(ImageConsumer imageconsumer) {
		try {
			addCount++;
			// Assigning replaces any earlier consumer, so a second call displaces the first.
			ConsumerHolder.consumer = imageconsumer;
			// Width and height are read from ImageInfo.width and PacketBuffer.imageHeight at the
			// time of the call.
			imageconsumer.setDimensions(ImageInfo.width, PacketBuffer.imageHeight);
			imageconsumer.setProperties(null);
			imageconsumer.setColorModel(CryptoConstants.palette);
			// Hints 14 combine TOPDOWNLEFTRIGHT, COMPLETESCANLINES and SINGLEPASS (2, 4 and 8).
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
			// Identity comparison, so an equal but distinct consumer does not match, and null
			// matches while the slot is empty.
			if (imageconsumer != ConsumerHolder.consumer)
				return false;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.isConsumer(" + (imageconsumer != null ? "{...}" : "null")
					+ ')'));
		}
	}

	public final void requestTopDownLeftRightResend(
		ImageConsumer imageconsumer) {
		try {
			// Only counts the request; no pixels are sent from here.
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
			// Clearing only on a match keeps a stale removal from dropping a newer consumer.
			if (ConsumerHolder.consumer == imageconsumer)
				ConsumerHolder.consumer = null;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.removeConsumer("
					+ (imageconsumer != null ? "{...}" : "null") + ')'));
		}
	}

	public final boolean imageUpdate(
		Image image, int flags, int x, int y, int width,
		int height) {
		try {
			updateCount++;
			// Returning true asks for further updates whatever the flags say.
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ExceptionWrapper.wrap(runtimeexception,
				("m.imageUpdate(" + (image != null ? "{...}" : "null") + ',' + flags
					+ ',' + x + ',' + y + ',' + width + ',' + height
					+ ')'));
		}
	}
}
