package com.opera.max.core.telephony;

import com.opera.max.core.settings.CoreSettings;

/**
 * The SIM slots under the name PassUtils uses: CoreSettings holds them.
 */
public class SlotManager extends CoreSettings {
}
