// Stand-in for Google Play services' Task API (a sign-in service, not part of this project): a task
// that has already finished, with its result or its failure.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult>
{
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception)
    {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful()
    {
        return exception == null;
    }

    public Exception getException()
    {
        return exception;
    }

    /** Throws the failure when it is of the given type, as the real Task does. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X
    {
        if (exceptionType.isInstance(exception))
        {
            throw exceptionType.cast(exception);
        }
        if (exception != null)
        {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** The task is finished, so the listener runs on the activity's UI thread at once. */
    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
