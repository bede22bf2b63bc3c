/**
 * Copies a byte range, handling overlap within one array, and zeroes an int range, each unrolled
 * to eight elements per pass with a one-at-a-time remainder.
 */
final class ArrayUtil {

	static final void copyBytes(
		byte[] source, int sourceOffset, byte[] destination,
		int destinationOffset, int length) {
		// Distinct arrays cannot overlap, and a destination before the source is copied correctly
		// going forwards, so both cases fall through to the forward loop.
		if (source == destination) {
			if (sourceOffset == destinationOffset)
				return;
			// overlapping ranges with the destination ahead of the source are copied backwards
			if (destinationOffset > sourceOffset
				&& destinationOffset < sourceOffset + length) {
				// Decrementing first points the stopping offsets at the last element: for source
				// 0, destination 2 and length 10 they are 9 and 11, eight elements are copied down
				// to index 2, then the single loop copies indices 1 and 0.
				length--;
				int stoppingSourceOffset = sourceOffset + length;
				int stoppingDestinationOffset = destinationOffset + length;
				int lowerBound = stoppingSourceOffset - length;
				// Raising the bound by 7 lets a pass run only while eight or more elements remain.
				lowerBound += 7;
				while (stoppingSourceOffset >= lowerBound) {
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
				}
				lowerBound -= 7;
				while (stoppingSourceOffset >= lowerBound)
					destination[stoppingDestinationOffset--]
						= source[stoppingSourceOffset--];
				return;
			}
		}
		// The end offset less 7 limits the unrolled passes the same way: length 10 from 0 gives
		// one pass of eight, then two single copies.
		length += sourceOffset;
		length -= 7;
		while (sourceOffset < length) {
			destination[destinationOffset++] = source[sourceOffset++];
			destination[destinationOffset++] = source[sourceOffset++];
			destination[destinationOffset++] = source[sourceOffset++];
			destination[destinationOffset++] = source[sourceOffset++];
			destination[destinationOffset++] = source[sourceOffset++];
			destination[destinationOffset++] = source[sourceOffset++];
			destination[destinationOffset++] = source[sourceOffset++];
			destination[destinationOffset++] = source[sourceOffset++];
		}
		for (length += 7; sourceOffset < length; sourceOffset++)
			destination[destinationOffset++] = source[sourceOffset];
	}

	static final void clearInts(int[] ints, int offset, int length) {
		length += offset;
		// The loop body zeroes seven elements and the update expression zeroes the eighth.
		for (length -= 7; offset < length; ints[offset++] = 0) {
			ints[offset++] = 0;
			ints[offset++] = 0;
			ints[offset++] = 0;
			ints[offset++] = 0;
			ints[offset++] = 0;
			ints[offset++] = 0;
			ints[offset++] = 0;
		}
		length += 7;
		while (offset < length)
			ints[offset++] = 0;
	}
}
