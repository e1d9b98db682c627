// Stand-in for the object-storage SDK's client builder settings.
package com.ibm.cloud.objectstorage.client.builder;

/**
 * Holds only EndpointConfiguration here, unlike the SDK's class, which is itself a generic client
 * builder.
 */
public abstract class AwsClientBuilder {

    public static final class EndpointConfiguration {

        private final String serviceEndpoint;

        private final String signingRegion;

        public EndpointConfiguration(String serviceEndpoint, String signingRegion) {
            this.serviceEndpoint = serviceEndpoint;
            this.signingRegion = signingRegion;
        }

        public String getServiceEndpoint() {
            return serviceEndpoint;
        }

        public String getSigningRegion() {
            return signingRegion;
        }
    }
}
