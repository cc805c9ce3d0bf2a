package com.selradex.recruitsskins.client.skin;

import com.selradex.recruitsskins.client.rules.PreparedRuleBook;

import java.util.List;

/** A decoded generation, ready to register and publish. */
public record PreparedCatalog(
        long requestId,
        List<PreparedSkin> skins,
        ScanSummary summary,
        PreparedRuleBook ruleBook
) {

    public PreparedCatalog {
        // Copying freezes the list, so publishing cannot be affected by later changes to the
        // caller's list; List.copyOf also rejects null elements.
        skins = List.copyOf(skins);
    }

    /** A catalog with no skins, for a scan that failed. */
    public static PreparedCatalog failedScan(long requestId, ScanSummary summary, PreparedRuleBook ruleBook) {
        return new PreparedCatalog(requestId, List.of(), summary, ruleBook);
    }

    /** Release every image that has not been taken. */
    public void closeAll() {
        // Taken images are skipped, so calling this after apply, or more than once, closes nothing
        // twice.
        for (PreparedSkin skin : skins) {
            skin.closeIfUnclaimed();
        }
    }
}
