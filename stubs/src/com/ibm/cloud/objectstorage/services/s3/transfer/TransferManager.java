// Stand-in for the object-storage SDK's TransferManager: hands transfers on to the Amazon S3 SDK 1.x one.
package com.ibm.cloud.objectstorage.services.s3.transfer;

import com.ibm.cloud.objectstorage.services.s3.model.PutObjectRequest;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TransferManager {

    /**
     * The workers start once a transfer has a listener or is waited for: against the local stand-in
     * server a small transfer could end before the caller adds its listener, which then would miss
     * the transfer's events.
     */
    private final CountDownLatch started = new CountDownLatch(1);

    private final com.amazonaws.services.s3.transfer.TransferManager uploads;

    /**
     * Downloads run on one worker, one file after another, so that the files of a folder download
     * raise their completion events in turn, and the state read at each is the state at that event:
     * small files from the local server would otherwise all end at once.
     */
    private final com.amazonaws.services.s3.transfer.TransferManager downloads;

    TransferManager(com.amazonaws.services.s3.transfer.TransferManagerBuilder builder) {
        this.uploads = builder.withExecutorFactory(() -> workers(10)).build();
        this.downloads = builder.withDisableParallelDownloads(true).withExecutorFactory(() -> workers(1)).build();
    }

    private ExecutorService workers(int threads) {
        return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()) {
            @Override
            protected void beforeExecute(Thread thread, Runnable task) {
                try {
                    started.await();
                } catch (InterruptedException e) {
                    thread.interrupt();
                }
            }
        };
    }

    public Upload upload(PutObjectRequest putObjectRequest) {
        return new Upload(uploads.upload(putObjectRequest), started);
    }

    public Transfer download(String bucketName, String key, File file) {
        return new Transfer(downloads.download(bucketName, key, file), started);
    }

    public Transfer downloadDirectory(String bucketName, String keyPrefix, File destinationDirectory,
        boolean resumeOnRetry) {
        return new Transfer(downloads.downloadDirectory(bucketName, keyPrefix, destinationDirectory, resumeOnRetry),
            started);
    }

    public void shutdownNow() {
        uploads.shutdownNow();
        downloads.shutdownNow();
    }
}
