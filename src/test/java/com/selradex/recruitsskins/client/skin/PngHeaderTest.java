/*
 * Checks that PngHeader.read takes the width, height, bit depth and colour type from the start of
 * a PNG and returns empty for anything malformed.
 */
package com.selradex.recruitsskins.client.skin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PngHeaderTest {

    /**
     * Builds the 26 bytes that are read: the 8-byte signature, chunk length, chunk type, width,
     * height, depth 8 and colour type 6.
     */
    private static byte[] header(int length, String type, int width, int height) {
        return ByteBuffer.allocate(26).put(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'})
                .putInt(length).put(type.getBytes()).putInt(width).putInt(height).put((byte) 8).put((byte) 6).array();
    }

    @Test
    void readsSizeDepthAndColourTypeOfARealPng() throws IOException {
        PngHeader header = PngHeader.read(SkinCatalogPreparerTest.png(64, 64, 0xFF000000)).orElseThrow();
        assertEquals(new PngHeader(64, 64, 8, 6), header);
        assertTrue(header.is64x64());
        assertFalse(header.isLegacy64x32());
        PngHeader legacy = PngHeader.read(header(13, "IHDR", 64, 32)).orElseThrow();
        assertTrue(legacy.isLegacy64x32());
        assertFalse(legacy.is64x64());
        // Width is 0xC0 = 192 and height is 0x1FF = 511. Bytes 24 and 25, the depth and colour
        // type, are set to 200 and 255 to show they are read unsigned.
        byte[] high = header(13, "IHDR", 0xC0, 0x1FF);
        high[24] = (byte) 200;
        high[25] = (byte) 255;
        assertEquals(new PngHeader(192, 511, 200, 255), PngHeader.read(high).orElseThrow());
    }

    @Test
    void refusesAnythingButAWellFormedStart() {
        byte[] badSignature = header(13, "IHDR", 64, 64);
        badSignature[1] = 'p';
        // Width 0x80000040 has its top bit set, so it is negative as a signed int, like the height
        // -1.
        for (byte[] bad : new byte[][]{null, new byte[0], Arrays.copyOf(header(13, "IHDR", 64, 64), 25), badSignature,
                header(14, "IHDR", 64, 64), header(13, "IDAT", 64, 64), header(13, "IHDR", 0, 64),
                header(13, "IHDR", 64, 0), header(13, "IHDR", 0x80000040, 64), header(13, "IHDR", 64, -1)}) {
            assertTrue(PngHeader.read(bad).isEmpty(), Arrays.toString(bad));
        }
    }
}
