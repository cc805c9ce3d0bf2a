package com.selradex.recruitsskins.client.skin;

import java.util.Optional;

/**
 * The facts read from a PNG's signature and IHDR chunk: size, bit depth and
 * colour type. The scanner uses this to reject a skin without decoding its
 * pixels; chunks that follow the IHDR are never read.
 */
public record PngHeader(int width, int height, int bitDepth, int colorType) {

    /**
     * The fixed eight-byte signature that starts every PNG file.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /** Bytes needed to read up to and including the IHDR colour type. */
    public static final int MINIMUM_BYTES = 26;

    /** Parse the header, or empty when the bytes are not a well-formed PNG start. */
    public static Optional<PngHeader> read(byte[] head) {
        if (head == null || head.length < MINIMUM_BYTES) {
            return Optional.empty();
        }

        for (int i = 0; i < SIGNATURE.length; i++) {
            if (head[i] != SIGNATURE[i]) {
                return Optional.empty();
            }
        }

        // The IHDR chunk must come first and must carry exactly thirteen bytes.
        if (readInt(head, 8) != 13) {
            return Optional.empty();
        }
        if (head[12] != 'I' || head[13] != 'H' || head[14] != 'D' || head[15] != 'R') {
            return Optional.empty();
        }

        int width = readInt(head, 16);
        int height = readInt(head, 20);
        // readInt is signed, so a stored size of 2^31 or more reads as negative and is rejected
        // here along with zero.
        if (width <= 0 || height <= 0) {
            return Optional.empty();
        }

        return Optional.of(new PngHeader(
                width,
                height,
                Byte.toUnsignedInt(head[24]),
                Byte.toUnsignedInt(head[25])));
    }

    private static int readInt(byte[] bytes, int offset) {
        // Big-endian, as PNG stores integers. Masking each byte with 0xFF stops sign extension
        // from corrupting the higher bytes.
        return (bytes[offset] & 0xFF) << 24
                | (bytes[offset + 1] & 0xFF) << 16
                | (bytes[offset + 2] & 0xFF) << 8
                | (bytes[offset + 3] & 0xFF);
    }

    public boolean is64x64() {
        return width == 64 && height == 64;
    }

    public boolean isLegacy64x32() {
        return width == 64 && height == 32;
    }

    public String dimensions() {
        return width + "x" + height;
    }
}
