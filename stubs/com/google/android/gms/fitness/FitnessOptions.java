// Stand-in for Google Fit's com.google.android.gms.fitness.FitnessOptions (play-services-fitness is
// not served here). As a GoogleSignInOptionsExtension it gives play-services-auth's
// GoogleSignIn.hasPermissions / requestPermissions the OAuth scopes of the requested data types.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final List<Scope> scopes;

    private FitnessOptions(Set<String> scopeUris) {
        scopes = new ArrayList<>();
        for (String uri : scopeUris) scopes.add(new Scope(uri));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return GoogleSignInOptionsExtension.FITNESS;
    }

    @Override
    public Bundle toBundle() {
        ArrayList<String> uris = new ArrayList<>();
        for (Scope scope : scopes) uris.add(scope.getScopeUri());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scopes", uris);
        return bundle;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private final Set<String> scopeUris = new LinkedHashSet<>();

        /**
         * Any access value other than ACCESS_WRITE falls back to the read scope in this stub,
         * whereas the library rejects values other than ACCESS_READ and ACCESS_WRITE.
         */
        public Builder addDataType(DataType dataType, int access) {
            scopeUris.add(dataType.getScope(access == ACCESS_WRITE));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopeUris);
        }
    }
}
