// Stand-in for the object-storage SDK's client settings: the Amazon S3 SDK 1.x's own, chained under this type.
package com.ibm.cloud.objectstorage;

public class ClientConfiguration extends com.amazonaws.ClientConfiguration {

    @Override
    public ClientConfiguration withRequestTimeout(int requestTimeout) {
        super.withRequestTimeout(requestTimeout);
        return this;
    }

    @Override
    public ClientConfiguration withSocketTimeout(int socketTimeout) {
        super.withSocketTimeout(socketTimeout);
        return this;
    }

    @Override
    public ClientConfiguration withTcpKeepAlive(boolean tcpKeepAlive) {
        super.withTcpKeepAlive(tcpKeepAlive);
        return this;
    }

    @Override
    public ClientConfiguration withConnectionTimeout(int connectionTimeout) {
        super.withConnectionTimeout(connectionTimeout);
        return this;
    }

    @Override
    public ClientConfiguration withMaxConnections(int maxConnections) {
        super.withMaxConnections(maxConnections);
        return this;
    }

    @Override
    public ClientConfiguration withMaxErrorRetry(int maxErrorRetry) {
        super.withMaxErrorRetry(maxErrorRetry);
        return this;
    }
}
