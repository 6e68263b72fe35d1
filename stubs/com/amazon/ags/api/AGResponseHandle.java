// Stand-in for Amazon GameCircle's AGResponseHandle: not the real library; the stand-in service
// never answers, so a callback set here is not called.
package com.amazon.ags.api;

public final class AGResponseHandle<T> {

    public AGResponseHandle() {
    }

    public void setCallback(AGResponseCallback<T> callback) {
    }
}
