// Stand-in for the object-storage SDK's client builder: builds an Amazon S3 SDK 1.x client.
package com.ibm.cloud.objectstorage.services.s3;

import com.amazonaws.client.builder.AwsClientBuilder;
import com.ibm.cloud.objectstorage.ClientConfiguration;
import com.ibm.cloud.objectstorage.auth.AWSStaticCredentialsProvider;
import com.ibm.cloud.objectstorage.client.builder.AwsClientBuilder.EndpointConfiguration;

public class AmazonS3ClientBuilder {

    private final com.amazonaws.services.s3.AmazonS3ClientBuilder builder =
        com.amazonaws.services.s3.AmazonS3ClientBuilder.standard();

    public static AmazonS3ClientBuilder standard() {
        return new AmazonS3ClientBuilder();
    }

    /**
     * Takes only a static provider here, where the SDK's builder accepts any credentials provider.
     */
    public AmazonS3ClientBuilder withCredentials(AWSStaticCredentialsProvider credentialsProvider) {
        builder.withCredentials(credentialsProvider);
        return this;
    }

    public AmazonS3ClientBuilder withEndpointConfiguration(EndpointConfiguration endpointConfiguration) {
        builder.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(
            endpointConfiguration.getServiceEndpoint(), endpointConfiguration.getSigningRegion()));
        return this;
    }

    public AmazonS3ClientBuilder withPathStyleAccessEnabled(Boolean pathStyleAccessEnabled) {
        builder.withPathStyleAccessEnabled(pathStyleAccessEnabled);
        return this;
    }

    public AmazonS3ClientBuilder withClientConfiguration(ClientConfiguration clientConfiguration) {
        builder.withClientConfiguration(clientConfiguration);
        return this;
    }

    public AmazonS3 build() {
        return new AmazonS3(builder.build());
    }
}
