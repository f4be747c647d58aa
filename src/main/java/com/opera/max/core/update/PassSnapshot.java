/*
 * Holds one parsed pass list with its operator name and logo, the language key it was built for
 * and the network-state version, with active and expired passes indexed by id. The one-argument
 * constructor gives an empty snapshot whose null operator name OperatorPasses reads as not loaded.
 * withVersion shares the same list and maps, so calling clear on either snapshot empties both.
 */
package com.opera.max.core.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassSnapshot {
	
	public final long version;
	public String operatorName;
    public String operatorLogo;
	public final String key;
	public final List<Pass> passes;
	public final Map<String,Pass> passesById;
    public final Map<String,Pass> expiredPassesById;

	public PassSnapshot(long version) {
		this.version = version;
		this.operatorName = null;
        this.operatorLogo = null;
		// The key is the language at creation time, so isCurrent turns false once the language
		// changes.
		this.key = Channel.getLanguage();
		this.passes = new ArrayList<Pass>();
		this.passesById = new HashMap<String, Pass>();
        this.expiredPassesById = new HashMap<String, Pass>();
	}

	public PassSnapshot(long version, String operatorName,
            String operatorLogo, String key, List<Pass> passes,
            Map<String, Pass> passesById, Map<String,Pass> expiredPassesById) {
		this.version = version;
		this.operatorName = operatorName;
        this.operatorLogo = operatorLogo;
		this.key = key;
		this.passes = passes;
		this.passesById = passesById;
        this.expiredPassesById = expiredPassesById;
	}

	public PassSnapshot withVersion(long version) {
		return new PassSnapshot(version, operatorName, operatorLogo, key, passes, passesById, expiredPassesById);
	}

	public void clear() {
		passes.clear();
		passesById.clear();
		operatorName = null;
		operatorLogo = null;
		expiredPassesById.clear();
	}
}
