/*
 * Runnable that runs the abstract zza() and hands any Exception it throws to zzc, which fails the
 * held TaskCompletionSource. zzb returns that source.
 */
package com.google.android.play.core.review.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Task Completion runnable implementation.
 */
public abstract class zzj implements Runnable {

    private final TaskCompletionSource zza;

    public zzj(TaskCompletionSource completionSource) {
        this.zza = completionSource;
    }

    /**
     * With this constructor the source is null, so zzc drops any exception.
     */
    public zzj() {
        zza = null;
    }

    @Override
    public final void run() {
        try {
            zza();
        } catch (Exception e) {
            zzc(e);
        }
    }

    public abstract void zza();

    public final TaskCompletionSource zzb() {
        return zza;
    }

    public final void zzc(Exception e) {
        if (zza != null) {
            zza.trySetException(e);
        }
    }
}
