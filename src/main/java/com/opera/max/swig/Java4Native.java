/*
 * Wraps one native object by its address and tracks whether this Java object owns it. The public
 * constructor allocates the native object and connects it as a director, so native code can call
 * back into Java through the static dispatchers in java_c_bridgeJNI. delete, finalize and the
 * ownership methods decide whether that native object is ever freed.
 */
package com.opera.max.swig;

public class Java4Native {
    /**
     * True while delete must also free the native object.
     */
    protected boolean swigCMemOwn;
    /**
     * Address of the native object; 0 once deleted or detached.
     */
    private long swigCPtr;

    protected Java4Native(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(Java4Native obj) {
        // A null wrapper maps to address 0.
        return obj == null ? 0:obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Frees the native object only when owned and clears the flag before the native call. The
     * address is zeroed whether or not it was owned, so any later call does nothing.
     */
    public synchronized void delete() {
        if(this.swigCPtr != 0L) {
            if(this.swigCMemOwn) {
                this.swigCMemOwn = false;
                java_c_bridgeJNI.delete_Java4Native(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    protected void swigDirectorDisconnect() {
        // Clearing ownership first makes delete drop the address without freeing the native
        // object.
        this.swigCMemOwn = false;
        this.delete();
    }

    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        // The native side is told of the change as well as the Java flag.
        java_c_bridgeJNI.Java4Native_change_ownership(this, this.swigCPtr, false);
    }

    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        java_c_bridgeJNI.Java4Native_change_ownership(this, this.swigCPtr, true);
    }

    public Java4Native() {
        this(java_c_bridgeJNI.new_Java4Native(), true);
        // This runs after the delegated constructor has stored the address and ownership it passes
        // on; the final true fills the weak_global parameter.
        java_c_bridgeJNI.Java4Native_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }

    public void boostLog(char level, String module, String context) {
        java_c_bridgeJNI.Java4Native_boostLog(this.swigCPtr, this, level, module, context);
    }

    public void call_fun(int size, String buffer) {
        java_c_bridgeJNI.Java4Native_call_fun(this.swigCPtr, this, size, buffer);
    }
}
