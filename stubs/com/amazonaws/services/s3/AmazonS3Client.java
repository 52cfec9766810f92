/*
 * Stand-in for the AWS SDK's S3 client. The bucket can't be reached here: TransferUtility serves it
 * from a folder on this machine, so the client only keeps its credentials and region.
 */
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    final CognitoCachingCredentialsProvider credentials;
    Region region;

    public AmazonS3Client(final CognitoCachingCredentialsProvider credentials) {
        this.credentials = credentials;
    }

    public void setRegion(final Region region) {
        this.region = region;
    }
}
