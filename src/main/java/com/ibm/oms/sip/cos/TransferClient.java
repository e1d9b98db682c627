/*
 * Runs one command-line object-storage operation, chosen by the OP option, against a single
 * bucket: upload local files, download a key or prefix, list keys, or, when the environment
 * permits, delete objects or abort incomplete multipart uploads. execute() builds a fresh client
 * from the options, dispatches to the chosen operation and always shuts the client down
 * afterwards. Uploads and downloads go through a TransferManager built on that client, with
 * progress listeners that log as bytes move. Uploads run on a thread pool, each worker validating,
 * uploading and optionally deleting one file. Upload summaries set the shared statusCode that
 * execute() returns.
 */
package com.ibm.oms.sip.cos;

import com.ibm.cloud.objectstorage.AmazonClientException;
import com.ibm.cloud.objectstorage.AmazonServiceException;
import com.ibm.cloud.objectstorage.ClientConfiguration;
import com.ibm.cloud.objectstorage.auth.AWSCredentials;
import com.ibm.cloud.objectstorage.auth.AWSStaticCredentialsProvider;
import com.ibm.cloud.objectstorage.auth.BasicAWSCredentials;
import com.ibm.cloud.objectstorage.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.ibm.cloud.objectstorage.event.ProgressEvent;
import com.ibm.cloud.objectstorage.event.ProgressEventType;
import com.ibm.cloud.objectstorage.event.ProgressListener;
import com.ibm.cloud.objectstorage.oauth.BasicIBMOAuthCredentials;
import com.ibm.cloud.objectstorage.services.s3.AmazonS3;
import com.ibm.cloud.objectstorage.services.s3.AmazonS3ClientBuilder;
import com.ibm.cloud.objectstorage.services.s3.model.AbortMultipartUploadRequest;
import com.ibm.cloud.objectstorage.services.s3.model.ListMultipartUploadsRequest;
import com.ibm.cloud.objectstorage.services.s3.model.ListObjectsRequest;
import com.ibm.cloud.objectstorage.services.s3.model.ListObjectsV2Request;
import com.ibm.cloud.objectstorage.services.s3.model.ListObjectsV2Result;
import com.ibm.cloud.objectstorage.services.s3.model.MultipartUpload;
import com.ibm.cloud.objectstorage.services.s3.model.MultipartUploadListing;
import com.ibm.cloud.objectstorage.services.s3.model.ObjectListing;
import com.ibm.cloud.objectstorage.services.s3.model.ObjectTagging;
import com.ibm.cloud.objectstorage.services.s3.model.PutObjectRequest;
import com.ibm.cloud.objectstorage.services.s3.model.S3ObjectSummary;
import com.ibm.cloud.objectstorage.services.s3.model.Tag;
import com.ibm.cloud.objectstorage.services.s3.transfer.Transfer;
import com.ibm.cloud.objectstorage.services.s3.transfer.Transfer.TransferState;
import com.ibm.cloud.objectstorage.services.s3.transfer.TransferManager;
import com.ibm.cloud.objectstorage.services.s3.transfer.TransferManagerBuilder;
import com.ibm.cloud.objectstorage.services.s3.transfer.Upload;
import com.ibm.oms.sip.cos.TransferOptions.Op;
import com.ibm.oms.sip.cos.TransferOptions.OptKey;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold only parsed options and the exit status, so each execute() call builds and
 * discards its own network client.
 */
public class TransferClient {

	private static final Logger log = LoggerFactory.getLogger(TransferClient.class);

	private static final Logger progressLog = LoggerFactory.getLogger("ProgressLogger");

	private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss.SSS");

	/**
	 * Read once at class load; an unset variable parses as false, and only the text "true" in any
	 * letter case enables DELETE and CLEANUP.
	 */
	private static final boolean ALLOW_INTERNAL_OPERATIONS = Boolean
			.parseBoolean(System.getenv("ALLOW_INTERNAL_OPERATIONS"));

	/**
	 * Package-visible defaults used whenever the matching option is absent; the sizes and counts
	 * are in the units their names give.
	 */
	static final int PART_SIZE_MB_DEFAULT = 5;

	static final int REQUEST_TIMEOUT_MS_DEFAULT = 60000;

	static final int CONNECT_TIMEOUT_MS_DEFAULT = 10000;

	static final int MAX_HTTP_CONNECTIONS_DEFAULT = 50;

	static final int MAX_ERROR_RETRY_DEFAULT = 10;

	static final int MAX_PARALLEL_UPLOADS_DEFAULT = 10;

	static final int LIST_PAGE_SIZE_DEFAULT = 1000;

	static final int LIST_MAX_SIZE_DEFAULT = 10000;

	/**
	 * Comma-separated choices for DATA_TYPE, used when no SUPPORTED_DATA_TYPES option is given.
	 */
	static final String SUPPORTED_DATA_TYPES_DEFAULT = "OL, TLOG, INV, SUPPLY, MKC";

	static final String SUPPORTED_CONTENT_TYPES_DEFAULT = "text/csv, text/plain, application/gzip";

	/**
	 * Total delete attempts per file, including the first, not extra retries after it.
	 */
	private static final int MAX_DELETE_FILE_RETRY = 3;

	/**
	 * Milliseconds slept between delete attempts.
	 */
	private static final int DELAY_BETWEEN_DELETE_FILE_RETRIES = 1000;

	private final TransferOptions opts;

	private final String bucket;

	/**
	 * Held as a set so each detected type needs only an exact membership check.
	 */
	private final Set<String> supportedContentTypes;

	/**
	 * Stays 0 unless an upload summary finds a failed, skipped or undeleted file, in which case it
	 * becomes 1.
	 */
	private int statusCode = 0;

	/**
	 * Fails fast with ConfigurationException when the bucket name is missing, before any network
	 * work.
	 */
	TransferClient(TransferOptions opts) throws ConfigurationException {
		this.opts = opts;
		this.bucket = opts.getRequiredOption(OptKey.BUCKET_NAME);
		this.supportedContentTypes = new HashSet<>(opts.getListOptionOrDefault(OptKey.SUPPORTED_CONTENT_TYPES,
				SUPPORTED_CONTENT_TYPES_DEFAULT));
	}

	/**
	 * Returns the exit status; an unknown OP, or DELETE or CLEANUP without the environment flag,
	 * raises COS0040E naming the three public operations.
	 */
	int execute() throws COSTransferException, AmazonClientException, InterruptedException {
		AmazonS3 cosClient = buildClient();
		try {
			String op = opts.getRequiredOption(OptKey.OP);
			if (op.equals(Op.UPLOAD.toString()))
				upload(cosClient);
			else if (op.equals(Op.DOWNLOAD.toString()))
				download(cosClient);
			else if (op.equals(Op.LIST.toString()))
				list(cosClient);
			else if (op.equals(Op.DELETE.toString()) && ALLOW_INTERNAL_OPERATIONS)
				delete(cosClient);
			else if (op.equals(Op.CLEANUP.toString()) && ALLOW_INTERNAL_OPERATIONS)
				cleanupIncompleteUploads(cosClient);
			else
				throw new ConfigurationException(ErrorCode.COS0040E, op, OptKey.OP.key,
						Op.UPLOAD + ", " + Op.DOWNLOAD + ", " + Op.LIST);
		} finally {
			// In finally so the client's connection pool is released even when an operation
			// throws.
			cosClient.shutdown();
		}
		return statusCode;
	}

	private AmazonS3 buildClient() throws ConfigurationException {
		String endpointUrl = opts.getRequiredOption(OptKey.ENDPOINT_URL);
		String location = opts.getRequiredOption(OptKey.LOCATION);
		ClientConfiguration clientConfig = buildClientConfiguration();
		// Path-style access puts the bucket in the URL path rather than the host name; LOCATION is
		// passed as the endpoint's signing region.
		return AmazonS3ClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(buildCredentials()))
				.withEndpointConfiguration(new EndpointConfiguration(endpointUrl, location))
				.withPathStyleAccessEnabled(true).withClientConfiguration(clientConfig).build();
	}

	private ClientConfiguration buildClientConfiguration() throws ConfigurationException {
		int requestTimeoutMs = opts.getIntOptionOrDefault(OptKey.REQUEST_TIMEOUT_MS, REQUEST_TIMEOUT_MS_DEFAULT);
		int connectTimeoutMs = opts.getIntOptionOrDefault(OptKey.CONNECT_TIMEOUT_MS, CONNECT_TIMEOUT_MS_DEFAULT);
		int maxHttpConnections = opts.getIntOptionOrDefault(OptKey.MAX_HTTP_CONNECTIONS, MAX_HTTP_CONNECTIONS_DEFAULT);
		int maxErrorRetry = opts.getIntOptionOrDefault(OptKey.MAX_ERROR_RETRY, MAX_ERROR_RETRY_DEFAULT);
		// Socket timeout is 95% of the request timeout, truncated; the default 60000 ms gives
		// 57000 ms, so a stalled read fails before the whole request times out.
		return new ClientConfiguration().withRequestTimeout(requestTimeoutMs)
				.withSocketTimeout((int) (requestTimeoutMs * 0.95)).withTcpKeepAlive(true)
				.withConnectionTimeout(connectTimeoutMs).withMaxConnections(maxHttpConnections)
				.withMaxErrorRetry(maxErrorRetry);
	}

	private AWSCredentials buildCredentials() throws ConfigurationException {
		// An API key wins whenever present, even if access and secret keys are also set; HMAC keys
		// are used only when both halves are given.
		if (opts.hasOption(OptKey.API_KEY)) {
			String apiKey = opts.getOption(OptKey.API_KEY);
			String serviceInstanceId = opts.getOption(OptKey.SERVICE_INST_ID);
			return new BasicIBMOAuthCredentials(apiKey, serviceInstanceId);
		} else if (opts.hasOption(OptKey.ACCESS_KEY) && opts.hasOption(OptKey.SECRET_KEY)) {
			String accessKey = opts.getOption(OptKey.ACCESS_KEY);
			String secretKey = opts.getOption(OptKey.SECRET_KEY);
			return new BasicAWSCredentials(accessKey, secretKey);
		} else
			throw new ConfigurationException(ErrorCode.COS0120E);
	}

	private TransferManager buildTransferManager(AmazonS3 cosClient) throws ConfigurationException {
		// Converts megabytes to bytes in long arithmetic; the default 5 gives 5,242,880. The same
		// value serves as both minimum part size and multipart threshold.
		long partSize = 1024L * 1024L * opts.getIntOptionOrDefault(OptKey.PART_SIZE_MB, PART_SIZE_MB_DEFAULT);
		return TransferManagerBuilder.standard().withS3Client(cosClient).withMinimumUploadPartSize(partSize)
				.withMultipartUploadThreshold(partSize).build();
	}

	private void upload(AmazonS3 cosClient) throws COSTransferException, AmazonClientException, InterruptedException {
		File src = getSrcFileOrDir();
		String tenantId = opts.getRequiredOption(OptKey.TENANT_ID);
		// Every object uploaded in this run carries a tenant tag equal to TENANT_ID.
		ObjectTagging objectTagging = new ObjectTagging(List.of(new Tag("tenant", tenantId)));
		TransferManager transferManager = buildTransferManager(cosClient);
		try {
			// A directory is scanned one level deep for visible regular files only; subdirectories
			// and hidden files are skipped. A plain file becomes a one-element array.
			File srcFiles[] = src.isDirectory() ? src.listFiles(
					(FileFilter) FileFilterUtils.and(FileFileFilter.INSTANCE, HiddenFileFilter.VISIBLE)) : new File[] { src };
			String virtualFolder = buildUploadFolderPath();
			log.info("Running operation: UPLOAD. Source path: '{}'. Files count: {}. Destination bucket/path: '{}/{}'.",
					src.getPath(), srcFiles.length, bucket, virtualFolder);
			uploadAllFiles(transferManager, srcFiles, virtualFolder, objectTagging);
		} finally {
			// shutdownNow also stops the transfer threads, so it must run only after
			// uploadAllFiles has waited for every worker.
			transferManager.shutdownNow();
		}
	}

	private File getSrcFileOrDir() throws ConfigurationException {
		File src = new File(opts.getRequiredOption(OptKey.SRC));
		if (!src.exists())
			throw new ConfigurationException(ErrorCode.COS0070E, src.getPath(), OptKey.SRC.key);
		return src;
	}

	/**
	 * Builds "<base>-<timestamp>.<ext>", prefixed with the folder when it is not blank; for
	 * example "orders.csv" becomes "orders-<timestamp>.csv" and "sales.tar.gz" becomes
	 * "sales-<timestamp>.tar.gz".
	 */
	private String buildUploadKey(File srcFile, String uploadFolderPath) {
		// Append a timestamp to the destination key.
		String timestamp = LocalDateTime.now().format(dateTimeFormatter);
		// Treat .tar.gz as a special case so the whole double extension is kept.
		String fileName = srcFile.getName();
		String tarballExt = "tar.gz";
		boolean isTarball = fileName.endsWith('.' + tarballExt);
		// For a tarball the base drops the suffix plus its dot (7 characters), whereas getBaseName
		// would keep "sales.tar".
		String baseName = isTarball ? fileName.substring(0, fileName.length() - tarballExt.length() - 1)
				: FilenameUtils.getBaseName(fileName);
		String ext = isTarball ? tarballExt : FilenameUtils.getExtension(fileName);
		fileName = baseName + '-' + timestamp + '.' + ext;
		return StringUtils.isBlank(uploadFolderPath) ? fileName : uploadFolderPath + '/' + fileName;
	}

	/**
	 * Exactly one of PATH and DATA_TYPE must be given; both or neither raises COS0130E.
	 */
	private String buildUploadFolderPath() throws ConfigurationException {
		if (opts.hasOption(OptKey.PATH) && !opts.hasOption(OptKey.DATA_TYPE))
			return opts.getOption(OptKey.PATH);
		else if (opts.hasOption(OptKey.DATA_TYPE) && !opts.hasOption(OptKey.PATH)) {
			// DATA_TYPE must be one of the configured choices; for example tenant "t1" with type
			// "TLOG" gives the folder "t1/UPLOAD/TLOG".
			String dataType = opts.getRequiredChoiceOption(OptKey.DATA_TYPE, OptKey.SUPPORTED_DATA_TYPES,
					SUPPORTED_DATA_TYPES_DEFAULT);
			String tenantId = opts.getRequiredOption(OptKey.TENANT_ID);
			return tenantId + '/' + "UPLOAD" + '/' + dataType;
		} else
			throw new ConfigurationException(ErrorCode.COS0130E);
	}

	private String buildVirtualFolderPathForListOrDownload() throws ConfigurationException {
		// A blank PATH is accepted, so list and download can work on the whole bucket as an empty
		// prefix.
		return opts.getRequiredOptionAllowBlank(OptKey.PATH);
	}

	private void validateSrcFileContentType(File srcFile) throws IOException, COSTransferException {
		// Tika detects the type from the file's name and content; the detected type must match a
		// configured entry exactly, otherwise COS0110E names it.
		String contentType = new Tika().detect(srcFile);
		if (StringUtils.isBlank(contentType))
			throw new COSTransferException(ErrorCode.COS0100E, srcFile.getPath(), supportedContentTypes);
		else if (!supportedContentTypes.contains(contentType))
			throw new COSTransferException(ErrorCode.COS0110E, contentType, srcFile.getPath(),
					supportedContentTypes);
	}

	private Upload uploadSingleFile(TransferManager transferManager, File srcFile, String uploadKey,
			ObjectTagging objectTagging) throws InterruptedException, COSTransferException, IOException {
		// Runs before any request is made, so an unsupported file fails without creating an object
		// or a multipart upload.
		validateSrcFileContentType(srcFile);
		PutObjectRequest putRequest = new PutObjectRequest(bucket, uploadKey, srcFile);
		putRequest.setTagging(objectTagging);
		Upload upload = transferManager.upload(putRequest);
		addUploadProgressListener(upload, srcFile);
		log.debug("Initiated upload of a local file '{}' with the destination upload key '{}'.", srcFile.getPath(),
				uploadKey);
		// Blocks the calling worker until this file finishes, so parallelism comes only from the
		// pool in uploadAllFiles.
		upload.waitForCompletion();
		log.debug("Completed upload of a local file '{}' with the destination upload key '{}'.", srcFile.getPath(),
				uploadKey);
		return upload;
	}

	private void addUploadProgressListener(Transfer upload, File srcFile) {
		// Files under 10 MiB get a frequency of 0, and no listener is attached.
		int logFrequencyPercent = calculateProgressLogFrequencePercent(srcFile.length());
		if (logFrequencyPercent > 0) {
			MutableInt nextProgressLogPercent = new MutableInt(logFrequencyPercent);
			ProgressListener progressListener = (ProgressEvent progressEvent) -> {
				if (progressEvent.getEventType() == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT
						&& log.isInfoEnabled()) {
					// Each event recomputes the overall percentage; the guard is the info level of
					// the main logger, while output goes to the progress logger.
					double progress = upload.getProgress().getPercentTransferred();
					if (progress > nextProgressLogPercent.getValue()) {
						progressLog.info("Upload progress for '{}': {}%", srcFile.getName(), (int) progress);
						// Moves the next threshold to the band after the current one; with a 10%
						// step and 23.4% progress it logs 23 and sets the next threshold to 30, so
						// bursts of events within one band log once.
						nextProgressLogPercent.setValue(((int) (progress / logFrequencyPercent) + 1) * logFrequencyPercent);
					}
				}
			};
			upload.addProgressListener(progressListener);
		}
	}

	/**
	 * Maps a byte size to a logging step: below 10 MiB gives 0, below 20 MiB gives 25, below 1 GiB
	 * gives 10, and anything larger gives 1. All limits fit in an int.
	 */
	private int calculateProgressLogFrequencePercent(long size) {
		if (size < 10 * 1024 * 1024)
			return 0;
		if (size < 20 * 1024 * 1024)
			return 25;
		if (size < 1024 * 1024 * 1024)
			return 10;
		else
			return 1;
	}

	private void uploadAllFiles(TransferManager transferManager, File[] srcFiles, String virtualFolder,
			ObjectTagging objectTagging) throws ConfigurationException, InterruptedException {
		// A value of 0 or less makes newFixedThreadPool throw IllegalArgumentException before any
		// upload starts.
		int maxParallelUploads = opts.getIntOptionOrDefault(OptKey.MAX_PARALLEL_UPLOADS, MAX_PARALLEL_UPLOADS_DEFAULT);
		// Guarded by the synchronized block below rather than being atomic, so the increment and
		// the modulo check happen as one step.
		MutableInt successCount = new MutableInt();
		AtomicInteger failedCount = new AtomicInteger(0);
		AtomicInteger deletedCount = new AtomicInteger(0);
		// Logs roughly every tenth of the batch; 25 files gives 2, so every second success is
		// logged, and fewer than 10 files gives 1.
		int progressLogFrequency = Math.max(srcFiles.length / 10, 1);
		ExecutorService executorService = Executors.newFixedThreadPool(maxParallelUploads);
		try {
			for (File srcFile : srcFiles) {
				executorService.submit(() -> {
					try {
						uploadSingleFile(transferManager, srcFile, buildUploadKey(srcFile, virtualFolder),
								objectTagging);
						// Deletion happens only after waitForCompletion returned, and a failed
						// delete still counts the file as uploaded.
						if (opts.getBooleanOption(OptKey.DELETE_FILES_AFTER_UPLOAD)) {
							if (deleteLocalFile(srcFile))
								deletedCount.incrementAndGet();
						}
						synchronized (successCount) {
							int currSuccessCount = successCount.incrementAndGet();
							if (currSuccessCount % progressLogFrequency == 0)
								progressLog.info("Upload complete for {} (out of {}) file(s).", currSuccessCount,
										srcFiles.length);
						}
					} catch (Exception e) {
						// Restores the interrupt flag that catching the exception cleared.
						if (e instanceof InterruptedException)
							Thread.currentThread().interrupt();
						// Falls back to the exception class name when the message is null or
						// blank.
						String errMsg = StringUtils.isBlank(e.getMessage()) ? e.getClass().getName() : e.getMessage();
						log.error(ErrorCode.COS0090E.toString(srcFile.getName(), errMsg));
						failedCount.incrementAndGet();
					}
				});
			}
		} finally {
			try {
				executorService.shutdown();
				// Waits in effect without limit, so the summary and the caller's TransferManager
				// shutdown come only after every submitted task has ended.
				executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
			} finally {
				// Nested finally so the summary is logged even if waiting is interrupted.
				logUploadResults(successCount.intValue(), failedCount.get(), deletedCount.get(), srcFiles.length);
			}
		}
	}

	private void logUploadResults(int uploadedCount, int failedUploadsCount, int deletedCount, int totalFiles) {
		if (totalFiles == 0) {
			log.info("The specified source directory is empty.");
			return;
		}
		log.info("=========================");
		log.info("       SUMMARY           ");
		log.info("=========================");
		if (uploadedCount > 0) {
			if (opts.getBooleanOption(OptKey.DELETE_FILES_AFTER_UPLOAD)) {
				// Success with deletion is reported only when every uploaded file was also
				// deleted; otherwise the shortfall is logged and the status becomes 1.
				if (uploadedCount == deletedCount)
					log.info("SUCCESSFULLY uploaded and deleted {} file(s).", uploadedCount);
				else {
					log.info("SUCCESSFULLY uploaded {} file(s).", uploadedCount);
					if (deletedCount > 0)
						log.info("SUCCESSFULLY deleted {} file(s).", deletedCount);
					statusCode = 1;
					log.error("FAILED to delete {} file(s).", uploadedCount - deletedCount);
				}
			} else {
				log.info("SUCCESSFULLY uploaded {} file(s).", uploadedCount);
			}
		}
		if (failedUploadsCount > 0) {
			statusCode = 1;
			log.error("FAILED to upload {} file(s).", failedUploadsCount);
		}
		// Counts files that neither succeeded nor reached the per-file catch; for example 10 files
		// with 7 uploaded and 2 failed reports 1 not attempted.
		if (uploadedCount + failedUploadsCount < totalFiles) {
			statusCode = 1;
			log.error("DID NOT ATTEMPT to upload {} file(s) due to a general error.",
					totalFiles - (uploadedCount + failedUploadsCount));
		}
	}

	/**
	 * Returns true on the first successful delete; after the third IOException it logs and returns
	 * false without a final sleep. An interrupted sleep propagates.
	 */
	private boolean deleteLocalFile(File file) throws InterruptedException, IOException {
		int attempt = 0;
		while (attempt < MAX_DELETE_FILE_RETRY) {
			try {
				Files.delete(file.toPath());
				log.debug("Deleted a local file '{}'.", file.getPath());
				return true;
			} catch (IOException e) {
				attempt++;
				if (attempt < MAX_DELETE_FILE_RETRY)
					Thread.sleep(DELAY_BETWEEN_DELETE_FILE_RETRIES);
				else
					log.error(
							"Failed to delete a local file '{}' after successful upload due to the following error: {}",
							file.getName(), e.getMessage());
			}
		}
		return false;
	}

	private void download(AmazonS3 cosClient)
			throws ConfigurationException, AmazonServiceException, AmazonClientException, InterruptedException {
		File dest = new File(opts.getRequiredOption(OptKey.DOWNLOAD_DEST));
		String virtualPath = buildVirtualFolderPathForListOrDownload();
		AtomicInteger filesCounter = new AtomicInteger(0);
		TransferManager transferManager = buildTransferManager(cosClient);
		log.info("Running operation: DOWNLOAD. Source bucket/path: '{}/{}'. Local download path '{}'.", bucket,
				virtualPath, dest.getPath());
		try {
			// A key that exactly matches an object downloads as one file; anything else is treated
			// as a prefix and downloaded as a directory tree.
			Transfer download = isVirtualDirectory(cosClient, virtualPath)
					? transferManager.downloadDirectory(bucket, virtualPath, dest, true)
					: transferManager.download(bucket, virtualPath,
							new File(dest.getPath(), new File(virtualPath).getPath()));
			addDownloadProgressListener(download, filesCounter);
			try {
				// Results are logged in the inner finally, so a failed or interrupted wait still
				// reports its state before the manager shuts down.
				download.waitForCompletion();
			} finally {
				logDownloadResults(download, filesCounter);
			}
		} finally {
			transferManager.shutdownNow();
		}
	}

	/**
	 * Objects are listed in ascending key order, and an exact key sorts before any longer key
	 * sharing that prefix, so one key is enough to decide. An empty result also counts as a
	 * directory.
	 */
	private boolean isVirtualDirectory(AmazonS3 cosClient, String virtualPath) {
		ListObjectsV2Request listRequest = new ListObjectsV2Request().withBucketName(bucket).withPrefix(virtualPath)
				.withMaxKeys(1);
		ListObjectsV2Result listing = cosClient.listObjectsV2(listRequest);
		return listing.getObjectSummaries().isEmpty()
				|| !listing.getObjectSummaries().get(0).getKey().equals(virtualPath);
	}

	private void addDownloadProgressListener(Transfer download, AtomicInteger filesCounter) {
		// Uses the byte total known when the listener is attached, so the logging step reflects
		// the whole download.
		int logFrequencyPercent = calculateProgressLogFrequencePercent(download.getProgress().getTotalBytesToTransfer());
		boolean logProgress = logFrequencyPercent > 0;
		MutableInt nextProgressLogPercent = new MutableInt(logFrequencyPercent);
		MutableBoolean isComplete = new MutableBoolean(false);
		ProgressListener progressListener = (ProgressEvent progressEvent) -> {
			// Counts completion events as files; once the overall transfer reports Completed, the
			// event that saw it is counted and any later ones are not.
			if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
				// Listener callbacks can arrive from several transfer threads; locking on this
				// instance serializes updates to the counter, flag and threshold.
				synchronized (this) {
					if (isComplete.isFalse())
						filesCounter.incrementAndGet();
					if (download.getState() == TransferState.Completed)
						isComplete.setTrue();
				}
			} else if (logProgress && progressEvent.getEventType() == ProgressEventType.RESPONSE_BYTE_TRANSFER_EVENT
					&& log.isInfoEnabled()) {
				synchronized (this) {
					double progress = download.getProgress().getPercentTransferred();
					if (progress > nextProgressLogPercent.getValue()) {
						progressLog.info("Download progress: {}%", (int) progress);
						// Same banding as the upload listener: at a 25% step and 61% progress, it
						// logs 61 and sets the next threshold to 75.
						nextProgressLogPercent.setValue(((int) (progress / logFrequencyPercent) + 1) * logFrequencyPercent);
					}
				}
			}
		};
		download.addProgressListener(progressListener);
	}

	private void logDownloadResults(Transfer download, AtomicInteger filesCounter) {
		// Checked first, so the result is reported as no files found whenever no completion event
		// was counted, whatever the final state.
		if (filesCounter.get() == 0)
			log.info("No files found to download.");
		else if (download.getState() == TransferState.Completed)
			log.info("SUCCESSFULLY downloaded {} file(s).", filesCounter.get());
		else
			log.error("Error(s) occured during file(s) download. Current download state: {} ({}% downloaded). ",
					download.getState(), (int) download.getProgress().getPercentTransferred());
	}

	private void list(AmazonS3 cosClient) throws ConfigurationException {
		String virtFolder = buildVirtualFolderPathForListOrDownload();
		log.info("Running operation: LIST. Source bucket/path: '{}/{}'.", bucket, virtFolder);
		// Caps the total number of printed keys across all pages; with the defaults of 10000 and
		// 1000 this is at most 10 requests.
		int maxFiles = opts.getIntOptionOrDefault(OptKey.LIST_MAX_SIZE, LIST_MAX_SIZE_DEFAULT);
		boolean moreResults = true;
		// A null token on the first request starts the listing from the beginning of the prefix.
		String nextToken = null;
		int count = 0;
		while (moreResults) {
			ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket)
					.withMaxKeys(opts.getIntOptionOrDefault(OptKey.LIST_PAGE_SIZE, LIST_PAGE_SIZE_DEFAULT))
					.withPrefix(virtFolder).withContinuationToken(nextToken);
			ListObjectsV2Result result = cosClient.listObjectsV2(request);
			for (S3ObjectSummary objectSummary : result.getObjectSummaries()) {
				log.info(" {}\t(size = {})", objectSummary.getKey(), objectSummary.getSize());
				// Stops at the cap even mid-page; the truncation check below then sets only a
				// token that is never used.
				if (++count >= maxFiles) {
					moreResults = false;
					break;
				}
			}
			if (result.isTruncated())
				nextToken = result.getNextContinuationToken();
			else
				moreResults = false;
		}
		if (count > 0)
			log.info("SUCCESSFULLY listed {} file(s).", count);
		else
			log.info("No objects found.");
	}

	private void delete(AmazonS3 cosClient) {
		log.info("Running operation DELETE. Bucket: '{}'.", bucket);
		// A single listing call with no prefix or continuation; only the objects returned in it
		// are deleted, one request per key.
		ObjectListing objectListing = cosClient.listObjects(new ListObjectsRequest().withBucketName(bucket));
		int count = 0;
		for (S3ObjectSummary objectSummary : objectListing.getObjectSummaries()) {
			String key = objectSummary.getKey();
			log.debug("Deleting an object with the destination key '{}'...", key);
			cosClient.deleteObject(bucket, key);
			log.debug("Completed deleting an object with the destination key '{}'...", key);
			count++;
		}
		if (count > 0)
			log.info("SUCCESSFULLY deleted {} objects.", count);
		else
			log.info("The bucket is empty.");
	}

	private void cleanupIncompleteUploads(AmazonS3 cosClient) {
		log.info("Running operation: CLEANUP (delete incomplete uploads).");
		// One listing request; the count logged is the number of uploads that request returned,
		// each aborted by key and upload ID.
		MultipartUploadListing uploadListing = cosClient.listMultipartUploads(new ListMultipartUploadsRequest(bucket));
		int incompleteUploadsNum = uploadListing.getMultipartUploads().size();
		for (MultipartUpload upload : uploadListing.getMultipartUploads()) {
			log.debug("Deleting an incomplete upload with the following key: {}", upload.getKey());
			cosClient.abortMultipartUpload(
					new AbortMultipartUploadRequest(bucket, upload.getKey(), upload.getUploadId()));
		}
		if (incompleteUploadsNum > 0)
			log.info("SUCCESSFULLY deleted {} incomplete upload(s).", incompleteUploadsNum);
		else
			log.info("No incomplete uploads found.");
	}

}
