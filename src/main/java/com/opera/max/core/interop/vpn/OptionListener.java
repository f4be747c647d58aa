/*
 * Callback given the ConfigOption whose value changed.
 */
package com.opera.max.core.interop.vpn;

public interface OptionListener {
    void onOptionChanged(ConfigOption option);
}
