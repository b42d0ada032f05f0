/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks): an already finished
 * result, handed to a listener on the main thread afterwards, while its activity is not finishing.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;

    public Task(TResult result) {
        mResult = result;
    }

    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Play services removes the listener at onStop instead.
            if (!activity.isFinishing()) {
                listener.onSuccess(mResult);
            }
        });
        return this;
    }
}
