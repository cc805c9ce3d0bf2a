/*
 * Checks how ArmModelDetector picks slim or classic arms. A marker in the skin key wins; otherwise
 * the ArmModelDetection mode decides, and only AUTO reads alpha values through an AlphaSampler
 * callback.
 */
package com.selradex.recruitsskins.client.skin;

import static com.selradex.recruitsskins.client.skin.ArmModel.CLASSIC;
import static com.selradex.recruitsskins.client.skin.ArmModel.SLIM;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ArmModelDetectorTest {

    private static final ArmModelDetector.AlphaSampler CLEAR = (x, y) -> 0;
    /**
     * Fails the test if any pixel is read.
     */
    private static final ArmModelDetector.AlphaSampler UNUSED = (x, y) -> {
        throw new AssertionError("pixels read although the key or mode decides");
    };

    @Test
    void markersInTheKey() {
        // A marker counts when it is an _, - or . suffix before the extension, or a whole
        // directory name. In both mixed cases shown, classic wins.
        assertEquals(Optional.of(SLIM), ArmModelDetector.fromMarker("alex_slim.png"));
        assertEquals(Optional.of(CLASSIC), ArmModelDetector.fromMarker("steve-classic.png"));
        assertEquals(Optional.of(SLIM), ArmModelDetector.fromMarker("a.slim.png"));
        assertEquals(Optional.of(SLIM), ArmModelDetector.fromMarker("team/slim/x.png"));
        assertEquals(Optional.of(CLASSIC), ArmModelDetector.fromMarker("slim/x_classic.png"));
        assertEquals(Optional.of(CLASSIC), ArmModelDetector.fromMarker("classic/slim/x.png"));
        // Marker words inside longer names, a bare slim.png and a suffixed directory name do not
        // count.
        for (String none : new String[]{null, "", "slim.png", "myslim.png", "x_slimmer.png", "slimmer/x.png",
                "x_slim/y.png", "x_slim.png/y.png"}) {
            assertEquals(Optional.empty(), ArmModelDetector.fromMarker(none), none);
        }
    }

    @Test
    void pixelsOnlyClassicArmsUseMakeItClassic() {
        // A fully clear texture reads as slim and a fully opaque one as classic. Opacity only at x
        // < 40 or y < 16 still reads as slim.
        assertEquals(SLIM, ArmModelDetector.detectFromPixels(CLEAR));
        assertEquals(CLASSIC, ArmModelDetector.detectFromPixels((x, y) -> 255));
        assertEquals(SLIM, ArmModelDetector.detectFromPixels((x, y) -> x < 40 || y < 16 ? 255 : 0));
        // A fully painted slim skin: every texel but the ones only a 4px arm uses.
        assertEquals(SLIM, ArmModelDetector.detectFromPixels((x, y) ->
                (y >= 20 && y <= 31 && x >= 54 && x <= 55) || (y >= 16 && y <= 19 && x >= 50 && x <= 51)
                        || (y >= 52 && x >= 46 && x <= 47) || (y >= 48 && y <= 51 && x >= 42 && x <= 43) ? 0 : 255));
        // Each texel is a corner of a strip blanked above, such as x 50-51 with y 16-19. Opacity
        // at any one of them alone reads as classic.
        int[][] classicOnly = {{50, 16}, {51, 19}, {54, 20}, {55, 31}, {42, 48}, {43, 51}, {46, 52}, {47, 63}};
        for (int[] texel : classicOnly) {
            assertEquals(CLASSIC, ArmModelDetector.detectFromPixels((x, y) -> x == texel[0] && y == texel[1] ? 1 : 0),
                    texel[0] + "," + texel[1]);
        }
    }

    @Test
    void markerBeatsModeAndOnlyAutoReadsPixels() {
        // UNUSED shows that the key and the fixed modes decide without reading pixels.
        assertEquals(SLIM, ArmModelDetector.resolve("x_slim.png", ArmModelDetection.CLASSIC, UNUSED));
        assertEquals(CLASSIC, ArmModelDetector.resolve("classic/x.png", ArmModelDetection.AUTO, UNUSED));
        assertEquals(CLASSIC, ArmModelDetector.resolve("x.png", ArmModelDetection.CLASSIC, UNUSED));
        assertEquals(SLIM, ArmModelDetector.resolve("x.png", ArmModelDetection.SLIM, UNUSED));
        assertEquals(SLIM, ArmModelDetector.resolve("x.png", ArmModelDetection.AUTO, CLEAR));
        assertEquals(CLASSIC, ArmModelDetector.resolve("x.png", ArmModelDetection.AUTO, (x, y) -> 255));
    }
}
