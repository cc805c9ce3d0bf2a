package com.selradex.recruitsskins.client.skin;

import java.util.List;

/** What a scan produced. Safe to hold and publish after the scan ends. */
public record ScanSummary(
        boolean rootReadable,
        int accepted,
        int classic,
        int slim,
        int rejected,
        List<ScanDiagnostic> diagnostics
) {

    public ScanSummary {
        // Copied so that a published summary cannot change after the scan.
        diagnostics = List.copyOf(diagnostics);
    }

    /** The summary for a scan whose root could not be read at all. */
    public static ScanSummary unreadableRoot(ScanDiagnostic cause) {
        return unreadableRoot(List.of(cause));
    }

    public static ScanSummary unreadableRoot(List<ScanDiagnostic> causes) {
        // Every cause counts as rejected and nothing as accepted; two causes give rejected = 2.
        return new ScanSummary(false, 0, 0, 0, causes.size(), causes);
    }
}
