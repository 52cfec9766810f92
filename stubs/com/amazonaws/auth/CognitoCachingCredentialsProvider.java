/*
 * Stand-in for the AWS SDK's Cognito credentials provider: the identity pool can't be reached here,
 * so it only keeps what it was given.
 */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    final String identityPoolId;
    final Regions region;

    /**
     * The context is ignored here, while the SDK's caching provider uses it to keep the identity
     * between runs.
     */
    public CognitoCachingCredentialsProvider(final Context context, final String identityPoolId, final Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
