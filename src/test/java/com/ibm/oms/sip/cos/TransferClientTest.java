/*
 * Runs TransferClient end to end against an in-process S3Proxy backed by an in-memory jclouds blob
 * store. Each test checks its results in two ways: by reading that store directly and by reading
 * log messages captured from the root logger. startServer runs once per class: it starts the
 * server on a free port, builds the base options text and attaches the capturing appender.
 * emptyBucket then resets the bucket and the captured log before every test, so `keys()` and
 * `logged` show only that test's effects. Each run writes an options file, builds TransferOptions
 * from `-conf` plus the test's arguments and asserts the exit code of execute.
 */
package com.ibm.oms.sip.cos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job through TransferOptions and TransferClient, as COSTransferMain joins them, against
 * S3Proxy in process. The build sets ALLOW_INTERNAL_OPERATIONS=true for DELETE and CLEANUP.
 */
class TransferClientTest {

    /**
     * Named both in the options file and in direct store calls, so the client and the test see the
     * same bucket.
     */
    private static final String BUCKET = "test-bucket";

    /**
     * A copy-on-write list, so the appender can add from any thread while a test iterates over it.
     * Being static, it is shared by all tests and emptied in emptyBucket.
     */
    private static final List<String> logged = new CopyOnWriteArrayList<>();

    private static BlobStore store;

    /**
     * Default credential lines for run. runWith lets a test swap them for an access and secret
     * key, or drop them entirely.
     */
    private static final String API_KEY = "apiKey=key\nserviceInstId=instance\n";

    private static String endpoint;

    /**
     * Base of every options file. tenantId=t1 becomes the first key segment of uploads that have
     * no -path, as in t1/UPLOAD/OL/orders-....
     */
    private static String options;

    /**
     * A fresh directory per test, holding the options file and the local files to upload or
     * download.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws Exception {
        // The same store sits behind the server and is used by the tests to seed and inspect
        // blobs.
        store = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class).getBlobStore();
        // Port 0 lets the OS pick a free port, which is read back with getPort once the server has
        // started.
        S3Proxy server = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
            .ignoreUnknownHeaders(true).build();
        server.start();
        endpoint = "http://127.0.0.1:" + server.getPort();
        options = "endpointUrl=" + endpoint + "\nlocation=local\nbucketName=" + BUCKET
            + "\ntenantId=t1\nmaxErrorRetry=0\n";
        // No filter and no layout; the message text alone is recorded.
        AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                logged.add(event.getMessage().getFormattedMessage());
            }
        };
        // An appender that has not been started does not receive events. Adding it to the root
        // logger catches messages from loggers that pass events up to the root.
        appender.start();
        ((Logger) LogManager.getRootLogger()).addAppender(appender);
    }

    @BeforeEach
    void emptyBucket() {
        // Deleting and recreating the bucket is the reset. A null location means the store's
        // default location.
        store.deleteContainer(BUCKET);
        store.createContainerInLocation(null, BUCKET);
        logged.clear();
    }

    /** Runs the client with these lines added to the options file, as COSTransferMain does. */
    private int runWith(String fileOptions, String... args) throws Exception {
        // The same path is overwritten on every call, so each run reads only its own options.
        Path conf = dir.resolve("transfer.options");
        Files.writeString(conf, options + fileOptions);
        // Arguments are `-conf` first, then the test's own. A command-line value still wins over
        // the file's, as configurationErrorsEndTheRun shows.
        List<String> all = new ArrayList<>(List.of("-conf", conf.toString()));
        all.addAll(List.of(args));
        return new TransferClient(new TransferOptions(all.toArray(String[]::new))).execute();
    }

    private int run(String... args) throws Exception {
        return runWith(API_KEY, args);
    }

    private void put(String... keys) {
        for (String key : keys) {
            // Each blob is 8 bytes ("a,b\n1,2\n"), which is the "(size = 8)" the LIST assertions
            // expect.
            store.putBlob(BUCKET, store.blobBuilder(key).payload("a,b\n1,2\n").build());
        }
    }

    private List<String> keys() {
        // A recursive listing, so nested keys are included. Sorting lets tests index keys by
        // position.
        return store.list(BUCKET, ListContainerOptions.Builder.recursive()).stream().map(StorageMetadata::getName)
            .sorted().collect(Collectors.toList());
    }

    @Test
    void listFollowsPagesUpToMaxSize() throws Exception {
        put("a/1.csv", "a/2.csv", "a/b/3.csv", "c.csv");

        // Prefix "a" matches 3 of the 4 keys, so a page size of 2 forces a second page.
        assertEquals(0, runWith(API_KEY + "listPageSize=2\n", "-op", "LIST", "-path", "a"));
        assertTrue(logged.containsAll(List.of(" a/1.csv\t(size = 8)", " a/b/3.csv\t(size = 8)",
            "SUCCESSFULLY listed 3 file(s).")), logged::toString);

        // With an empty path, the listing runs in key order (a/1.csv, a/2.csv, a/b/3.csv, c.csv).
        // listMaxSize=3 stops before c.csv, the fourth key.
        runWith(API_KEY + "listPageSize=2\n", "-op", "LIST", "-path", "", "-listMaxSize", "3");
        assertTrue(logged.contains("SUCCESSFULLY listed 3 file(s)."), logged::toString);
        assertFalse(logged.contains(" c.csv\t(size = 8)"), logged::toString);

        run("-op", "LIST", "-path", "x");
        assertTrue(logged.contains("No objects found."), logged::toString);
    }

    @Test
    void bothCredentialKindsReachTheServer() throws Exception {
        put("a/1.csv");

        // Access and secret keys replace the API key lines.
        assertEquals(0, runWith("accessKey=local\nsecretKey=local\n", "-op", "LIST", "-path", "a"));
        assertTrue(logged.contains("SUCCESSFULLY listed 1 file(s)."), logged::toString);
    }

    @Test
    void uploadsVisibleFilesOfAFolderByDataType() throws Exception {
        // Of the six entries, only orders.csv, x.tar.gz and ytar.gz should be stored. bad.json
        // fails, while the hidden file and the subfolder are passed over.
        Path src = Files.createDirectory(dir.resolve("src"));
        Files.writeString(src.resolve("orders.csv"), "a,b\n1,2\n");
        Files.writeString(src.resolve("bad.json"), "{\"a\": 1}");
        Files.writeString(src.resolve(".hidden.csv"), "a,b\n");
        Files.createDirectory(src.resolve("sub"));
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(src.resolve("x.tar.gz")))) {
            out.write("data".getBytes());
        }
        // Here ".gz" alone is the extension. The stamp below goes before ".gz", whereas for x it
        // goes before ".tar.gz".
        Files.copy(src.resolve("x.tar.gz"), src.resolve("ytar.gz"));

        // Exit code 1, since bad.json failed while the other files uploaded.
        assertEquals(1, run("-op", "UPLOAD", "-src", src.toString(), "-dataType", "OL"));
        List<String> keys = keys();
        assertEquals(3, keys.size(), keys::toString);
        // The stamp is a hyphen, then digit groups of 4-2-2-2-2-2, then a dot and 3 digits.
        String stamp = "-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.\\d{3}";
        // Sorted keys share the t1/UPLOAD/OL/ prefix, so they order as orders, x, ytar.
        assertTrue(keys.get(0).matches("t1/UPLOAD/OL/orders" + stamp + "\\.csv"), keys::toString);
        assertTrue(keys.get(1).matches("t1/UPLOAD/OL/x" + stamp + "\\.tar\\.gz"), keys::toString);
        assertTrue(keys.get(2).matches("t1/UPLOAD/OL/ytar" + stamp + "\\.gz"), keys::toString);
        assertTrue(logged.stream().anyMatch(line -> line.startsWith("COS0090E") && line.contains("COS0110E")),
            logged::toString);
    }

    @Test
    void uploadsOneFileToAPathAndDeletesIt() throws Exception {
        Path file = Files.writeString(dir.resolve("one.csv"), "a,b\n");

        // -path takes the place of the tenant and data-type prefix, and -deleteFilesAfterUpload
        // removes the local file once it is sent.
        assertEquals(0, run("-op", "UPLOAD", "-src", file.toString(), "-path", "a/b", "-deleteFilesAfterUpload"));
        assertTrue(keys().get(0).startsWith("a/b/one-"), keys()::toString);
        assertFalse(Files.exists(file));
        assertTrue(logged.contains("SUCCESSFULLY uploaded and deleted 1 file(s)."), logged::toString);
    }

    @Test
    void downloadsAFolderAndOneObject() throws Exception {
        put("a/1.csv", "a/b/2.csv", "c.csv");
        Path dest = dir.resolve("dest");

        // Keys under "a" keep their folder structure below dest. c.csv lies outside the prefix.
        assertEquals(0, run("-op", "DOWNLOAD", "-path", "a", "-downloadDest", dest.toString()));
        assertTrue(Files.exists(dest.resolve("a/1.csv")) && Files.exists(dest.resolve("a/b/2.csv")));
        assertFalse(Files.exists(dest.resolve("c.csv")));
        assertTrue(logged.contains("SUCCESSFULLY downloaded 2 file(s)."), logged::toString);

        // A path naming a single object downloads only that object, under its own key.
        run("-op", "DOWNLOAD", "-path", "c.csv", "-downloadDest", dest.toString());
        assertEquals("a,b\n1,2\n", Files.readString(dest.resolve("c.csv")));
        assertTrue(logged.contains("SUCCESSFULLY downloaded 1 file(s)."), logged::toString);
    }

    @Test
    void deletesTheBucketsObjects() throws Exception {
        put("a/1.csv", "c.csv");

        // With no -path, DELETE removes every object in the bucket.
        assertEquals(0, run("-op", "DELETE"));
        assertEquals(List.of(), keys());
        assertTrue(logged.contains("SUCCESSFULLY deleted 2 objects."), logged::toString);
    }

    @Test
    void cleansUpIncompleteUploads() throws Exception {
        for (String key : List.of("a.csv", "b.csv")) {
            // A raw S3 "initiate multipart upload" request with no parts leaves an incomplete
            // upload behind for each key.
            URI initiate = URI.create(endpoint + "/" + BUCKET + "/" + key + "?uploads");
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(initiate).POST(BodyPublishers.noBody()).build(),
                BodyHandlers.discarding());
        }
        // Precondition: both incomplete uploads exist before CLEANUP runs.
        assertEquals(2, store.listMultipartUploads(BUCKET).size());

        assertEquals(0, run("-op", "CLEANUP"));
        assertEquals(List.of(), store.listMultipartUploads(BUCKET));
        assertTrue(logged.contains("SUCCESSFULLY deleted 2 incomplete upload(s)."), logged::toString);
    }

    @Test
    void configurationErrorsEndTheRun() throws Exception {
        // logged was emptied before this test, so index 0 is the first message -help logged.
        COSTransferMain.main("-help");
        assertTrue(logged.get(0).startsWith("usage: ./${INSTALL_DIR}/cos_transfer_client.sh <options>"));

        String src = Files.writeString(dir.resolve("one.csv"), "a,b\n").toString();
        // Cases in order: no -conf, a missing options file, an unknown option, a non-numeric
        // listMaxSize, an unknown operation, an unknown data type, a data type together with a
        // path, a missing source, and no credential lines.
        assertError("COS0020E", () -> new TransferOptions("-op", "LIST"));
        assertError("COS0050E", () -> new TransferOptions("-conf", dir.resolve("none").toString()));
        assertError("COS0010E", () -> new TransferOptions("-unknown"));
        assertError("COS0080E", () -> run("-op", "LIST", "-path", "", "-listMaxSize", "ten"));
        assertError("COS0040E", () -> run("-op", "COPY"));
        assertError("COS0040E", () -> run("-op", "UPLOAD", "-src", src, "-dataType", "XX"));
        assertError("COS0130E", () -> run("-op", "UPLOAD", "-src", src, "-dataType", "OL", "-path", "a"));
        assertError("COS0070E", () -> run("-op", "UPLOAD", "-src", dir.resolve("none").toString(), "-path", "a"));
        assertError("COS0120E", () -> runWith("", "-op", "LIST", "-path", ""));

        // A command-line option overrides the file's.
        assertEquals(0, runWith("apiKey=key\nlistMaxSize=ten\n", "-op", "LIST", "-path", "", "-listMaxSize", "5"));
    }

    private static void assertError(String code, Executable job) {
        // assertThrows returns the thrown exception. Only the message's leading code is compared.
        String message = assertThrows(ConfigurationException.class, job).getMessage();
        assertTrue(message.startsWith(code), message);
    }
}
