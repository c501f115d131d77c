/*
 * Client factory for a Google Play services API that takes no options. The services framework
 * calls buildClient when it connects, and the method passes the context, looper, client settings
 * and both callbacks straight to the zze constructor; the NoOptions argument is dropped because it
 * carries no values.
 */
package deps.play.services.phenotype.client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.phenotype.zze;

/**
 * Builds the Phenotype service client for {@link com.google.android.gms.phenotype.Phenotype}'s API.
 */
public final class PhenotypeClientBuilder extends Api.AbstractClientBuilder<zze, Api.ApiOptions.NoOptions> {

    @Override
    public zze buildClient(Context context, Looper looper, ClientSettings clientSettings,
            Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new zze(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
