/**
 * Software texturing helpers. Each method counts its calls in a static counter and rethrows any
 * RuntimeException through ExceptionWrapper with its arguments attached.
 */
final class TextureRenderer
{

    /**
     * Sums count samples. Each step moves one unit from start, up when ascending and down
     * otherwise. The sample's distance from target is multiplied by scale, clamped to [-100, 100],
     * increased by offset and raised to at least 10. weight * that / 100 is then added with
     * integer division. count of 0 or less returns 0.
     */
    static final int sumWeighted(int start, int target, boolean ascending, int count, int check, int scale, int offset, int weight)
    {
        int flag = client.branchFlag;
        try
        {
            sumCount++;
            int total = 0;
            // Any check other than 17014 also runs buildTable, discarding its table.
            if(check != 17014)
                buildTable((byte)111);
            for(int step = 0; step < count; step++)
            {
                int value = scale * (start + (ascending ? step : -step) - target);
                // clamp to [-100, 100]
                if(value >= -100)
                {
                    if(value > 100)
                    {
                        value = 100;
                        // With a nonzero client.branchFlag an over-range value becomes -100 rather
                        // than 100.
                        if(flag != 0)
                            value = -100;
                    }
                } else
                {
                    value = -100;
                }
                int adjusted = value + offset;
                if(adjusted < 10)
                    adjusted = 10;
                // Example: start 5, target 3, ascending, count 2, scale 10, offset 0, weight 100
                // gives values 20 and 30, so the result is 50.
                total += weight * adjusted / 100;
            }
            return total;
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "g.C(" + start + ',' + target + ',' + ascending + ',' + count + ',' + check + ',' + scale + ',' + offset + ',' + weight + ')');
        }
    }

    static int sumCount = 0;

    /**
     * Draws length pixels of a textured span from offset, adding each shifted texel to half the
     * existing pixel. u and v come from dividing the numerators by denominator at the start of
     * every 16-pixel group and are linearly interpolated within it. The numerators and denominator
     * advance by their Step arguments at each group. shade supplies a texel right shift (shade >>
     * 23) and bits (shade & 0x600000) folded into u, and advances by shadeDelta every four pixels.
     */
    static final void drawSpan(int shadeDelta, int uNumerator, int uNumeratorStep, int vNumerator, byte check, int pixels[], int denominator, 
            int offset, int v, int length, int u, int shade, int denominatorStep, int vNumeratorStep, int texels[])
    {
        int flag = client.branchFlag;
        try
        {
            drawCount++;
            if(length <= 0)
                return;
            int nextU = 0;
            int nextV = 0;
            int shift = 0;
            if(check != -59)
                buildTable((byte)108);
            // perspective divide for the span start
            if(denominator != 0)
            {
                // Shifting the quotient left by 7 leaves 7 fraction bits: uNumerator 640 over
                // denominator 10 gives u = 64 << 7 = 8192, so u >> 7 = 64. With denominator 0 the
                // passed-in u and v stay.
                v = vNumerator / denominator << 7;
                u = uNumerator / denominator << 7;
            }
            vNumerator += vNumeratorStep;
            uNumerator += uNumeratorStep;
            // Clamping u to 0..16256 keeps u >> 7 within 0..127; v is instead masked with 16256 at
            // every read.
            if(u < 0)
                u = 0;
            else
            if(u > 16256)
                u = 16256;
            denominator += denominatorStep;
            if(denominator != 0)
            {
                nextU = uNumerator / denominator << 7;
                nextV = vNumerator / denominator << 7;
            }
            if(nextU >= 0)
            {
                if(nextU > 16256)
                {
                    nextU = 16256;
                    if(flag != 0)
                        nextU = 0;
                }
            } else
            {
                nextU = 0;
            }
            // The >> 4 divides the change across 16 pixels; u 0 and nextU 1600 give uStep 100.
            int uStep = (nextU - u) >> 4;
            int vStep = (nextV - v) >> 4;
            int blocks = length >> 4;
            // 16 pixels per pass, each texel blended with half of the existing pixel
            while(blocks > 0)
            {
                int groupShift = shade >> 23;
                // Since the index uses u >> 7, these bits land in bits 14 and 15 of the texel
                // index, adding 0, 16384, 32768 or 49152.
                u += shade & 0x600000;
                shade += shadeDelta;
                // Texel index is (u >> 7) plus v & 16256, a multiple of 128 up to 16256.
                pixels[offset++] = (texels[(u >> 7) + BitUtils.bitwiseAnd(v, 16256)] >>> groupShift) + BitUtils.bitwiseAnd(8355711, pixels[offset] >> 1);
                u += uStep;
                v += vStep;
                pixels[offset++] = (texels[BitUtils.bitwiseAnd(v, 16256) + (u >> 7)] >>> groupShift) + BitUtils.bitwiseAnd(8355711, pixels[offset] >> 1);
                v += vStep;
                u += uStep;
                pixels[offset++] = (texels[BitUtils.bitwiseAnd(16256, v) + (u >> 7)] >>> groupShift) + (BitUtils.bitwiseAnd(16711423, pixels[offset]) >> 1);
                u += uStep;
                v += vStep;
                pixels[offset++] = BitUtils.bitwiseAnd(8355711, pixels[offset] >> 1) + (texels[(u >> 7) + BitUtils.bitwiseAnd(16256, v)] >>> groupShift);
                int advancedU = u + uStep;
                v += vStep;
                int secondShift = shade >> 23;
                // Every fourth pixel u keeps only its low 14 bits of the advanced value and takes
                // fresh 0x600000 bits from shade.
                u = (0x600000 & shade) + (0x3fff & advancedU);
                pixels[offset++] = BitUtils.bitwiseAnd(pixels[offset] >> 1, 8355711) + (texels[(u >> 7) + BitUtils.bitwiseAnd(16256, v)] >>> secondShift);
                shade += shadeDelta;
                v += vStep;
                u += uStep;
                pixels[offset++] = (texels[BitUtils.bitwiseAnd(16256, v) + (u >> 7)] >>> secondShift) + (BitUtils.bitwiseAnd(pixels[offset], 16711423) >> 1);
                u += uStep;
                v += vStep;
                pixels[offset++] = (texels[(u >> 7) + BitUtils.bitwiseAnd(v, 16256)] >>> secondShift) + (BitUtils.bitwiseAnd(16711423, pixels[offset]) >> 1);
                v += vStep;
                u += uStep;
                pixels[offset++] = (BitUtils.bitwiseAnd(16711422, pixels[offset]) >> 1) + (texels[BitUtils.bitwiseAnd(v, 16256) + (u >> 7)] >>> secondShift);
                advancedU = u + uStep;
                v += vStep;
                u = (0x3fff & advancedU) + (shade & 0x600000);
                int thirdShift = shade >> 23;
                pixels[offset++] = (texels[(u >> 7) + BitUtils.bitwiseAnd(v, 16256)] >>> thirdShift) + BitUtils.bitwiseAnd(8355711, pixels[offset] >> 1);
                shade += shadeDelta;
                u += uStep;
                v += vStep;
                pixels[offset++] = (BitUtils.bitwiseAnd(pixels[offset], 16711423) >> 1) + (texels[(u >> 7) + BitUtils.bitwiseAnd(16256, v)] >>> thirdShift);
                u += uStep;
                v += vStep;
                pixels[offset++] = (texels[BitUtils.bitwiseAnd(16256, v) + (u >> 7)] >>> thirdShift) + (BitUtils.bitwiseAnd(16711422, pixels[offset]) >> 1);
                u += uStep;
                v += vStep;
                pixels[offset++] = (texels[BitUtils.bitwiseAnd(v, 16256) + (u >> 7)] >>> thirdShift) + (BitUtils.bitwiseAnd(16711422, pixels[offset]) >> 1);
                advancedU = u + uStep;
                v += vStep;
                u = (advancedU & 0x3fff) + (shade & 0x600000);
                shift = shade >> 23;
                pixels[offset++] = BitUtils.bitwiseAnd(8355711, pixels[offset] >> 1) + (texels[(u >> 7) + BitUtils.bitwiseAnd(v, 16256)] >>> shift);
                shade += shadeDelta;
                v += vStep;
                u += uStep;
                pixels[offset++] = (BitUtils.bitwiseAnd(pixels[offset], 16711423) >> 1) + (texels[(u >> 7) + BitUtils.bitwiseAnd(16256, v)] >>> shift);
                u += uStep;
                v += vStep;
                pixels[offset++] = (texels[(u >> 7) + BitUtils.bitwiseAnd(v, 16256)] >>> shift) + (BitUtils.bitwiseAnd(pixels[offset], 16711422) >> 1);
                u += uStep;
                v += vStep;
                pixels[offset++] = (texels[BitUtils.bitwiseAnd(16256, v) + (u >> 7)] >>> shift) + BitUtils.bitwiseAnd(8355711, pixels[offset] >> 1);
                // u and v snap to the exactly divided targets, so interpolation drift does not
                // carry into the next group. A zero denominator leaves the old targets.
                v = nextV;
                uNumerator += uNumeratorStep;
                vNumerator += vNumeratorStep;
                u = nextU;
                denominator += denominatorStep;
                if(denominator != 0)
                {
                    nextV = vNumerator / denominator << 7;
                    nextU = uNumerator / denominator << 7;
                }
                if(nextU >= 0)
                {
                    if(nextU > 16256)
                    {
                        nextU = 16256;
                        if(flag != 0)
                            nextU = 0;
                    }
                } else
                {
                    nextU = 0;
                }
                vStep = (nextV - v) >> 4;
                uStep = (nextU - u) >> 4;
                blocks--;
            }
            // remaining pixels, shade refreshed every fourth pixel
            for(int index = 0; index < (length & 0xf); index++)
            {
                if((index & 3) == 0)
                {
                    // The tail keeps the last uStep and vStep, continuing the same gradient.
                    u = (u & 0x3fff) + (shade & 0x600000);
                    shift = shade >> 23;
                    shade += shadeDelta;
                }
                pixels[offset++] = (texels[(u >> 7) + BitUtils.bitwiseAnd(16256, v)] >>> shift) + (BitUtils.bitwiseAnd(pixels[offset], 16711423) >> 1);
                v += vStep;
                u += uStep;
            }
            return;
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "g.B(" + shadeDelta + ',' + uNumerator + ',' + uNumeratorStep + ',' + vNumerator + ',' + check + ',' + (pixels != null ? "{...}" : "null") + ',' + denominator + ',' + offset + ',' + v + ',' + length + ',' + u + ',' + shade + ',' + denominatorStep + ',' + vNumeratorStep + ',' + (texels != null ? "{...}" : "null") + ')');
        }
    }

    static int drawCount = 0;

    /**
     * Each index is bit-inverted; bit 7 of the inverted value picks the sign and the rest build a
     * magnitude, stored divided by 256 at index & 255.
     */
    static final byte[] buildTable(byte check)
    {
        try
        {
            tableCount++;
            byte table[] = new byte[256];
            // ~index > -128 holds while index < 127, so index runs from -128 through 126.
            for(int index = -128; ~index > -128; index++)
            {
                int inverted = ~(byte)index;
                int sign = 128 & inverted;
                // Shifts bind looser than + and -, so this is ((((inverted & 15) | 16) << 1) + 1)
                // << (2 + ((inverted & 114) >> 4)), minus 132. Index -1 gives inverted 0 and (33
                // << 2) - 132 = 0. Index -128 gives inverted 127, 63 << 9 = 32256, minus 132 =
                // 32124, and the stored value is 32124 / 256 = 125.
                int magnitude = (((15 & inverted | 16) << 1) - -1 << 2 + ((114 & inverted) >> 4)) + -132;
                // ~sign != -1 holds exactly when sign is nonzero.
                if(~sign != -1)
                    magnitude = -magnitude;
                table[BitUtils.bitwiseAnd(255, index)] = (byte)(magnitude / 256);
            }

            if(check >= -34)
                lookup = null;
            return table;
        }
        catch(RuntimeException exception)
        {
            throw ExceptionWrapper.wrap(exception, "g.A(" + check + ')');
        }
    }

    static int tableCount = 0;
    static String labels[];
    static int lookup[];
    static int unusedCount;
    static int spareCount = 0;
    static int threadPriority;

}
