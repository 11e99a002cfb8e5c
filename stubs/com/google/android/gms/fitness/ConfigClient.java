// Stand-in for Google Fit's com.google.android.gms.fitness.ConfigClient (play-services-fitness is
// not served here). Google Fit is a remote sign-in service that is not rebuilt: this app stores
// no Fit data of its own, so disabling Fit has nothing local to undo and completes at once.
package com.google.android.gms.fitness;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {
    public Task<Void> disableFit() {
        return Tasks.forResult(null);
    }
}
