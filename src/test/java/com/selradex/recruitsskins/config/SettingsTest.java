/*
 * Checks, for each component of the client Settings record, whether changing it alone from the
 * defaults makes requiresRescan and requiresCacheClear report true. The with helper builds each
 * copy reflectively through the canonical constructor. A length check makes the table cover every
 * component, so any added setting must have its effect decided here.
 */
package com.selradex.recruitsskins.config;

import static org.junit.jupiter.api.Assertions.*;

import com.selradex.recruitsskins.config.RecruitsSkinsClientConfig.Settings;

import java.lang.reflect.RecordComponent;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsTest {

    private static final Settings BASE = RecruitsSkinsClientConfig.DEFAULTS;

    /** BASE with one component replaced. */
    private static Settings with(String name, Object value) throws ReflectiveOperationException {
        // Copies each component of BASE through its accessor and substitutes value for the named
        // one; the types are gathered in declaration order so getDeclaredConstructor finds the
        // canonical constructor. A value of the wrong type makes newInstance throw.
        RecordComponent[] components = Settings.class.getRecordComponents();
        Object[] values = new Object[components.length];
        Class<?>[] types = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            values[i] = components[i].getName().equals(name) ? value : components[i].getAccessor().invoke(BASE);
        }
        return Settings.class.getDeclaredConstructor(types).newInstance(values);
    }

    @Test
    void onlyLoadingLimitsAndArmDetectionRescanAndOnlySelectionInputsRepick() throws ReflectiveOperationException {
        // Each row holds the component name, a new value that must differ from the default, the
        // expected requiresRescan, and the expected requiresCacheClear.
        List<Object[]> changes = List.of(
                new Object[]{"enabled", false, false, false},
                new Object[]{"selectionSeed", 5L, false, true},
                new Object[]{"renderPlayerOuterLayers", false, false, false},
                new Object[]{"armModelDetection", "slim", true, false},
                new Object[]{"teamOverlayMode", TeamOverlayMode.OFF, false, false},
                new Object[]{"applyBiomeOverlay", true, false, false},
                new Object[]{"applyCompanionOverlay", false, false, false},
                new Object[]{"recursive", false, true, false},
                new Object[]{"maxScanDepth", 3, true, false},
                new Object[]{"maxSkinCount", 2, true, false},
                new Object[]{"maxFileSizeKiB", 16, true, false},
                new Object[]{"showReloadSummary", false, false, false},
                new Object[]{"maxRecruitAssignments", 300, false, true},
                new Object[]{"selectionMode", "rules", false, true},
                new Object[]{"contextChangeDelayTicks", 20, false, true});
        // Fails when a component has no row in the table.
        assertEquals(Settings.class.getRecordComponents().length, changes.size());
        for (Object[] change : changes) {
            Settings changed = with((String) change[0], change[1]);
            assertNotEquals(BASE, changed);
            assertEquals(change[2], changed.requiresRescan(BASE), change[0] + " rescan");
            assertEquals(change[3], changed.requiresCacheClear(BASE), change[0] + " cache");
        }
        // Fresh String instances with equal text must count as unchanged against BASE, so the
        // comparison cannot depend on identity.
        assertFalse(with("armModelDetection", new String("auto")).requiresRescan(BASE));
        assertFalse(with("selectionMode", new String("flat")).requiresCacheClear(BASE));
    }
}
