// Stand-in for Google Fit's com.google.android.gms.fitness.Fitness (play-services-fitness is not
// served here): hands out the ConfigClient for an activity and signed-in account.
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {
    private Fitness() {
    }

    public static ConfigClient getConfigClient(Activity activity, GoogleSignInAccount account) {
        return new ConfigClient();
    }
}
