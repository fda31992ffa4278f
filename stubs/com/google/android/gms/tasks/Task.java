// Stand-in for Google Play services' Task (served only as an AAR): a task that has already completed,
// successful with a result, failed with an exception, or canceled. Listeners are called at once.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final boolean canceled;

    /**
     * Public here; the real Task is abstract.
     */
    public Task(T result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public boolean isSuccessful() {
        return !canceled && exception == null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Gives null on failure or cancel, where the real getResult throws.
     */
    public T getResult() {
        return isSuccessful() ? result : null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        if (canceled) {
            listener.onCanceled();
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!canceled && exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            listener.onSuccess(result);
        }
        return this;
    }
}
