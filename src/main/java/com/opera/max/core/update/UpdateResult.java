/*
 * Outcome of an update attempt, with helpers that map two status enums onto it.
 */
package com.opera.max.core.update;

public enum UpdateResult {
	SUCCESS_UPDATE_TO_DATE, SUCCESS_CHANGED, FAILED;
	
	public final boolean isSuccess() {
		// Both success values count as success, so an unchanged result is still a success.
		return this != UpdateResult.FAILED;
	}
	
	public final boolean isChanged() {
		return this == UpdateResult.SUCCESS_CHANGED;
	}
	
    public static UpdateResult fromStatus(UpdateStatus status) {
        // Any status other than the two successes maps to FAILED, and a null status makes the
        // switch throw a NullPointerException.
        switch (status) {
            case SUCCESS_UP_TO_DATE:
                return SUCCESS_UPDATE_TO_DATE;

            case SUCCESS_CHANGED:
                return SUCCESS_CHANGED;

            default:
                return FAILED;
        }
    }
    
    public static UpdateResult fromUpdateStatus(UpdateStatus2 status) {
        switch (status) {
            case SUCCESS_UPDATE_TO_DATE:
                return SUCCESS_UPDATE_TO_DATE;

            case SUCCESS_CHANGED:
                return SUCCESS_CHANGED;

            default:
                return FAILED;
        }
    }
}
