/*
 * Holds three labels under one lock, all starting as empty strings. setMainLabel and setExtraLabel
 * ignore null and unchanged values and return true only when they store a new string, so callers
 * can act on real changes alone. getMainLabel returns the main label, while getLabel builds
 * display text from the extra and sub labels.
 */
package com.opera.max.core.vpn;

public final class NetworkLabel {
    private String mainLabel = "";
    private String extraLabel = "";
    private String subLabel = "";

    public final synchronized String getMainLabel() {
        return this.mainLabel;
    }

    /**
     * Example: extra "Wi-Fi" and sub "LTE" give "Wi-Fi, LTE"; an empty extra gives the sub label
     * alone, which may itself be empty.
     */
    public final synchronized String getLabel() {
        String result;
        if (!this.extraLabel.isEmpty()) {
            if (this.subLabel.isEmpty()) {
                result = this.extraLabel;
            } else {
                result = this.extraLabel + ", " + this.subLabel;
            }
        } else {
            result = this.subLabel;
        }
        return result;
    }

    public final synchronized boolean setMainLabel(String label) {
        boolean changed;
        if (label == null || this.mainLabel.equals(label)) {
            changed = false;
        } else {
            this.mainLabel = label;
            changed = true;
        }
        return changed;
    }

    public final synchronized boolean setExtraLabel(String label) {
        boolean changed;
        if (label == null || this.extraLabel.equals(label)) {
            changed = false;
        } else {
            this.extraLabel = label;
            changed = true;
        }
        return changed;
    }
}
