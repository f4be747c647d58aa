/*
 * Parses an operator's pass list from JSON into a PassSnapshot and makes it the current state,
 * moving passes that have an expiration into a separate map. parse builds the snapshot; process
 * takes a parsed snapshot, diffs it against the previous one into PassChanges, and only then
 * replaces the state. refresh re-applies a new network-state version to the existing passes
 * without parsing again. All getters read whichever snapshot is current: a null operator name
 * means nothing is loaded, and a key that differs from the current language means the snapshot is
 * stale.
 */
package com.opera.max.core.update;

import android.util.JsonReader;

import com.opera.max.core.util.JsonStrings;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.NetworkState2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OperatorPasses extends Channel {

	protected final ApplicationManager applicationManager = ApplicationManager.getInstance();
	protected PassSnapshot state;

	public OperatorPasses(String name) {
		// The default content type is "/" followed by the name.
		this(name, "/" + name);
	}

	public OperatorPasses(String name, String contentType) {
		super(name, "", contentType);
		
		// Starts with an empty snapshot stamped with the current usage-data version, so isLoaded
		// is false until a pass list is parsed.
		state = createState(applicationManager.getUsageData().getVersion());
	}

    @Override
    public final String getDescription() {
        return state.operatorName;
    }

	/**
	 * True once a pass list was parsed, from the stored file or the server.
	 */
	public final boolean isLoaded() {
		return state.operatorName != null;
	}

	public final boolean hasNoPasses() {
		return state.passes.isEmpty();
	}

	public final List<Pass> getPasses() {
		return state.passes;
	}

    public final Map<String, Pass> getPassesById() {
        return state.passesById;
    }

	public final Pass getPass(String id) {
		return state.passesById.get(id);
	}

    public final Map<String, Pass> getExpiredPasses() {
        return state.expiredPassesById;
    }

	/**
	 * True only while the snapshot was built for the language getLanguage returns now.
	 */
	public final boolean isCurrent() {
		return state.key.equals(Channel.getLanguage());
	}

	public final void refresh(boolean notifyChanges) {
		NetworkState2 networkState = applicationManager.getUsageData();
		// Runs only when the usage-data version has changed; the snapshot is re-stamped
		// afterwards, so the same version is not applied twice.
		if (state.version != networkState.getVersion()) {
			boolean stateChanged = false;
			for (Pass pass : state.passes) {
				stateChanged |= pass.updateUids(networkState);
			}
			
			// The new snapshot shares the same passes, list and maps, and only the version
			// differs.
			state = state.withVersion(networkState.getVersion());
			
			// Listeners are posted only if at least one pass reported a change and the caller
			// asked for notification.
			if (stateChanged && notifyChanges) {
				listeners.postAll();
			}
		}
	}

	@Override
	protected Object parse(JsonReader reader, String arg) {
        PassSnapshot result = null;
		String language = Channel.getLanguage();
		Map<String, Pass> passesById = new HashMap<String, Pass>();
	    Map<String, Pass> expiredPassesById = new HashMap<String, Pass>();
		String operatorDefaultLanguage = null;
		String operatorName = null;
		String operatorLogo = null;
		List<Pass> passes = null;
		NetworkState2 networkState = applicationManager.getUsageData();
		// Any exception while reading makes parse return null; parsePasses skips only a
		// PassException for a single pass.
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String field = reader.nextName();
				if (field.equals("operator_name")) {
					operatorName = JsonStrings.readString(reader);
				} else if (field.equals("operator_logo")) {
					operatorLogo = JsonStrings.readString(reader);
				} else if (field.equals("operator_default_language")) {
					operatorDefaultLanguage = JsonStrings.readString(reader);
				} else if (field.equals("passes")) {
					// The default language reaches parsePasses only if its field comes before
					// "passes" in the object; otherwise null is passed.
					passes = parsePasses(reader, language, operatorDefaultLanguage, networkState);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Throwable t) {
			// failed to load passes
			return result;
		}
		
		// No "passes" field or a duplicate id leaves the result null; otherwise the snapshot keeps
		// the language read at the start of parse.
		if (indexPasses(passes, passesById, expiredPassesById)) {
			result = new PassSnapshot(networkState.getVersion(), operatorName, operatorLogo, language, passes, passesById, expiredPassesById);
		}
		
		return result;
	}

	@Override
	protected Object process(Object obj) {
		assert (obj != null && obj instanceof PassSnapshot);
		
		// The diff must run before state is replaced, because it needs the old snapshot.
		Object result = diffState(state, (PassSnapshot)obj);

		state = (PassSnapshot)obj;
		
		return result;
    }

	@Override
	public final void clearCache() {
		super.clearCache();

		if (state != null) {
			state.clear();
		}
	}

	private static Object diffState(PassSnapshot oldState, PassSnapshot newState) {
		PassChanges changes = new PassChanges();
		// A null old operator name or the same name ignoring case counts as the same operator, so
		// per-pass differences are reported; a different operator reports every new pass with its
		// state.
		if (oldState.operatorName != null ? oldState.operatorName.equalsIgnoreCase(newState.operatorName) : true) {
			for (Pass p1 : oldState.passes) {
				Pass p2 = newState.passesById.get(p1.passId);
				if (p2 != null) {
					PassState newPassState = p2.getState();
					PassState oldPassState = p1.getState();
					if (oldPassState != newPassState) {
						changes.add(p1, newPassState);
					}
				} else if (p1.getState() != PassState.PASS_EXPIRED) {
                    p2 = newState.expiredPassesById.get(p1.passId);
                    changes.add(p2 != null ? p2 : p1, PassState.PASS_EXPIRED);
				}
			}
			for (Pass p2 : newState.passes) {
				if (!oldState.passesById.containsKey(p2.passId)) {
					changes.add(p2, p2.getState());
				}
			}
		} else {
			for (Pass p2 : newState.passes) {
				changes.add(p2, p2.getState());
			}
		}
		
		return changes;
	}

	protected final List<Pass> parsePasses(JsonReader reader, String language, String operatorDefaultLanguage,
										   NetworkState2 networkState) throws IOException {
		List<Pass> passes = new ArrayList<Pass>();
		reader.beginArray();
		while (reader.hasNext()) {
			try {
				Pass pass = new Pass(reader, language, operatorDefaultLanguage, networkState);
				// A pass with id "0" is dropped, and a pass that throws PassException is skipped
				// alone.
				if (!pass.passId.equals("0")) {
					passes.add(pass);
				}
			} catch (PassException e) {
				// skip a misconfigured pass
			}
		}
		reader.endArray();
		return passes;
	}

	protected boolean indexPasses(List<Pass> passes, Map<String, Pass> passesMap, Map<String, Pass> expiredPassesMap) {
		if (passes == null) {
			return false;
		}
		
		// The duplicate check covers all passes, including those later moved to the expired map.
		for (Pass p : passes) {
			if (passesMap.containsKey(p.passId)) {
				// duplicate pass ids
				return false;
			}
			
			passesMap.put(p.passId, p);
		}

		Iterator<Pass> it = passes.iterator();
		while (it.hasNext()) {
			Pass p = it.next();
			// A pass with an expiration leaves both the list and the active map; removing through
			// the iterator keeps the loop valid.
			if (p.hasExpiration()) {
            	expiredPassesMap.put(p.passId, p);
				it.remove();
				passesMap.remove(p.passId);
			}
		}

		return true;
	}

	/**
	 * Called from the constructor, so an override runs before a subclass's own fields are
	 * initialised.
	 */
	protected PassSnapshot createState(long version) {
		return new PassSnapshot(version);
	}
}
