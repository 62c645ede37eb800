// Stand-in for Google Play services' Task: the outcome of an asynchronous call. Here every task is
// made already complete (see Tasks), so listeners are called at once on the calling thread.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The real Task also has success and failure listeners.
 */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result of a successful task; a failed one throws a RuntimeException caused by its exception. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
