// Stand-in for Google Play services' Task API (a sign-in service, not part of this project).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult>
{
    void onComplete(Task<TResult> task);
}
