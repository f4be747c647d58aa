/*
 * Carries one fetch's status, payload, hash and ETag from FetchTask to its updater.
 */
package com.opera.max.core.update;

public final class UpdateResult3 {
	protected String hash;
	protected Object payload;
	protected UpdateStatus2 status;
	protected String etag;

	protected UpdateResult3() {
	}
}
