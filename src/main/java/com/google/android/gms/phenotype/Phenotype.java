/*
 * Holds the Phenotype client key and builder as static fields and builds content URIs under the
 * com.google.android.gms.phenotype authority.
 */
package com.google.android.gms.phenotype;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.phenotype.zzd;
import com.google.android.gms.internal.phenotype.zze;

import deps.play.services.phenotype.client.PhenotypeClientBuilder;

@KeepForSdk
public final class Phenotype {
    public static final Api.ClientKey<zze> a = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder<zze, Api.ApiOptions.NoOptions> b = new PhenotypeClientBuilder();

    static {
    	// Static initializers run in textual order, so b and a are already assigned when this
    	// block passes them in.
    	new Api<>("Phenotype.API", b, a);
    	new zzd();
    }
    
    @KeepForSdk
    public static Uri getContentProviderUri(String string) {
        String string2 = String.valueOf(Uri.encode(string));
        Uri uri = Uri.parse(new StringBuilder(63 + String.valueOf(string2).length()).append("content://com.google.android.gms.phenotype/").append(string2).toString());
        return uri;
    }
    
}
