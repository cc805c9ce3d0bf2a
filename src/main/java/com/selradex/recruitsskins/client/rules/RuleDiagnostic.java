/*
 * Carries one finding from reading or validating a rulebook as a severity, a location label and a
 * message, with a factory per severity and a one-line text form.
 */
package com.selradex.recruitsskins.client.rules;

/**
 * One validation finding against a rulebook.
 */
public record RuleDiagnostic(Severity severity, String location, String message) {
    public enum Severity {
        WARNING,
        ERROR
    }

    /** Severity-named factories. */
    public static RuleDiagnostic error(String location, String message) {
        return new RuleDiagnostic(Severity.ERROR, location, message);
    }

    public static RuleDiagnostic warning(String location, String message) {
        return new RuleDiagnostic(Severity.WARNING, location, message);
    }

    public boolean isError() {
        return severity == Severity.ERROR;
    }

    /**
     * For an ERROR at location "rulebook" with message "is not valid TOML" this returns "error at
     * rulebook: is not valid TOML".
     */
    public String describe() {
        return (severity == Severity.ERROR ? "error" : "warning") + " at " + location + ": " + message;
    }
}
