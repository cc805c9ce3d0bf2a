package com.selradex.recruitsskins.config;

/**
 * The single place that decides when a Recruits overlay is suppressed.
 *
 * <p>Keeping these predicates here, instead of scattered through the three layer mixins,
 * means the suppression rules have one definition and one place to test.
 */
public final class OverlayPolicy {

    private OverlayPolicy() {}

    /**
     * Whether {@code RecruitHumanTeamColorLayer} should skip drawing for the given Recruit.
     *
     * <p>Nothing is suppressed without a custom skin or in {@link TeamOverlayMode#UPSTREAM}.
     */
    public static boolean suppressTeamLayer(TeamOverlayMode mode, boolean hasCustomSkin, boolean teamed) {
        // Checked first so that skinless Recruits and UPSTREAM mode always keep the layer, whether
        // teamed or not. Only OFF and TEAM_ONLY reach the team test below.
        if (!hasCustomSkin || mode == TeamOverlayMode.UPSTREAM) {
            return false;
        }
        // TEAM_ONLY keeps only the team colour, so an unteamed Recruit draws nothing.
        return mode == TeamOverlayMode.OFF || !teamed;
    }

    /**
     * Whether {@code RecruitHumanBiomeLayer} should skip drawing. Biome clothing is
     * suppressed over a custom skin unless the user asked to keep it.
     */
    public static boolean suppressBiomeLayer(boolean applyBiomeOverlay, boolean hasCustomSkin) {
        // Without a custom skin the biome layer is always drawn, whatever the flag says.
        return hasCustomSkin && !applyBiomeOverlay;
    }

    /**
     * Whether {@code RecruitHumanCompanionLayer} should skip drawing (messenger, scout,
     * captain and friends). Suppressed over a custom skin unless the user asked to keep it.
     */
    public static boolean suppressCompanionLayer(boolean applyCompanionOverlay, boolean hasCustomSkin) {
        // Same rule as the biome layer; only the config default differs, true here and false
        // there.
        return hasCustomSkin && !applyCompanionOverlay;
    }
}
