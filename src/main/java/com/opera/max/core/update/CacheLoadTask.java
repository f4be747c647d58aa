/*
 * Loads the stored pass history off the main thread and hands it to PassCache. On the first run
 * the background step reads the entry list from preferences. It merges any new entries, trims and
 * persists the list, then reads each pass file, reusing passes already parsed while the language
 * key is unchanged. The main-thread step copies the passes that could be read into the owner's
 * list in sorted entry order and notifies the listener.
 */
package com.opera.max.core.update;

import android.os.AsyncTask;

import com.opera.max.core.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CacheLoadTask extends AsyncTask<CacheEntry, Void, CacheState> {
	
	final PassCache owner;

	CacheLoadTask(PassCache owner) {
		this.owner = owner;
	}

	@Override
	protected final CacheState doInBackground(CacheEntry... params) {
		return loadState(params);
	}

	@Override
	protected final void onPostExecute(CacheState newState) {
		owner.currentKey = newState.key;
		boolean hadPasses = !owner.entries.isEmpty();
		owner.entries.clear();
		for (CacheEntry entry : newState.entries) {
			Pass pass = newState.passesById.get(entry.id);
			// A file that failed to read was stored as null and is left out here.
			if (pass != null) {
				owner.entries.add(pass);
			}
		}
		// The listener is skipped only when the list was empty before and is still empty.
		if (owner.listener != null && (hadPasses || !owner.entries.isEmpty())) {
			owner.listener.onChanged();
		}
	}

	private CacheState loadState(CacheEntry... params) {
		if (owner.state == null) {
			owner.state = new CacheState(OperatorPasses.getLanguage());
			owner.state.entries.clear();
			// Stored as "id,timestamp;" pairs; a piece without exactly two parts or with a bad
			// number is dropped.
			List<String> entries = StringUtils.split(owner.prefs.getString("entries", null), ';', false);
			for (String str : entries) {
				List<String> values = StringUtils.split(str, ',', false);
				if (values.size() == 2) {
					try {
						String id = values.get(0);
						long timestamp = Long.parseLong(values.get(1));
						owner.state.entries.add(new CacheEntry(id, timestamp));
					} catch (NumberFormatException e) {/**/}
				}
			}
			if (owner.trimEntries()) {
				owner.persistEntries();
			}
		}
		
		if (params != null && params.length > 0) {
			owner.state.entries.addAll(Arrays.asList(params));
			owner.trimEntries();
			owner.persistEntries();
		}
		
		String key = OperatorPasses.getLanguage();
		Map<String,Pass> oldPasses = new HashMap<String,Pass>();
		// A language change discards parsed passes, so every file is read again with the new key.
		if (owner.state.key.equals(key)) {
			oldPasses.putAll(owner.state.passesById);
		} else {
			owner.state.key = key;
		}
		
		owner.state.passesById.clear();
		for (CacheEntry entry : owner.state.entries) {
			String entryId = entry.id;
			// A null from a failed read is stored as is, so the next run tries that file again.
			Pass p2 = oldPasses.get(entryId) != null ? oldPasses.get(entryId) : owner.readPass(owner.getCacheFile(entryId), key, entry.timestamp);
			owner.state.passesById.put(entryId, p2);
		}
		
		// Returns a copy, so the result handed to the main thread is not the working state that
		// later runs change.
		return owner.state.copy();
	}

}
