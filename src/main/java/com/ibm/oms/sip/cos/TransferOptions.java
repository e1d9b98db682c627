/*
 * Gathers configuration from two sources, command-line arguments parsed with Apache Commons CLI
 * and a properties file named by the conf argument, and answers typed lookups over both. The
 * constructor builds the option definitions, parses the arguments, then loads the file. Every
 * value getter reads through getOption, where a command-line value overrides the file's and is
 * trimmed. The typed getters add defaults, required checks, integer parsing, boolean flags,
 * allowed-choice checks and comma-separated lists, and they report problems as
 * ConfigurationException, often with the usage statement appended.
 */
package com.ibm.oms.sip.cos;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;

public class TransferOptions {

    /**
     * Each key is the literal name matched both as a command-line option and as a property key in
     * the configuration file.
     */
    enum OptKey {
        HELP("help"),
        CONF("conf"),
        TENANT_ID("tenantId"),
        ENDPOINT_URL("endpointUrl"),
        API_KEY("apiKey"),
        ACCESS_KEY("accessKey"),
        SECRET_KEY("secretKey"),
        LOCATION("location"),
        BUCKET_NAME("bucketName"),
        OP("op"),
        PATH("path"),
        SRC("src"),
        DATA_TYPE("dataType"),
        DOWNLOAD_DEST("downloadDest"),
        DELETE_FILES_AFTER_UPLOAD("deleteFilesAfterUpload"),
        REQUEST_TIMEOUT_MS("requestTimeoutMs"),
        CONNECT_TIMEOUT_MS("connectTimeoutMs"),
        MAX_HTTP_CONNECTIONS("maxHttpConnections"),
        MAX_ERROR_RETRY("maxErrorRetry"),
        MAX_PARALLEL_UPLOADS("maxParallelUploads"),
        SUPPORTED_DATA_TYPES("supportedDataTypes"),
        SUPPORTED_CONTENT_TYPES("supportedContentTypes"),
        PART_SIZE_MB("partSizeMb"),
        SERVICE_INST_ID("serviceInstId"),
        LIST_PAGE_SIZE("listPageSize"),
        LIST_MAX_SIZE("listMaxSize");

        final String key;


        OptKey(final String key) {
            this.key = key;
        }

    }

    enum Op {
        UPLOAD, DOWNLOAD, DELETE, CLEANUP, LIST
    }

    /**
     * Definitions of the options accepted on the command line; they also feed the usage statement.
     */
    private final Options optDefinitions;
    // Options specified as command line arguments
    private final CommandLine cmdLineOpts;
    // Options specified in the configuration file
    private final Properties propFileOpts = new Properties();


    /**
     * optDefinitions must exist first because parseArgs and buildUsageStatement read it. With
     * help, the file is not loaded, so help works without conf. conf is looked up while
     * propFileOpts is still empty, so it must come from the command line; if it is absent or
     * blank, COS0020E is thrown.
     */
    TransferOptions(final String ...args) throws ConfigurationException {
        optDefinitions = buildOptDefinitions();
        cmdLineOpts = parseArgs(args);

        if (!cmdLineOpts.hasOption(OptKey.HELP.key)) {
            loadOptsFromPropFile(getRequiredOption(OptKey.CONF));
        }
    }

    /**
     * Only options defined here parse on the command line, and any other option makes parseArgs
     * fail with COS0010E. accessKey, secretKey, supportedDataTypes, supportedContentTypes,
     * partSizeMb, serviceInstId and listPageSize have no definition, so they can be set only in
     * the configuration file.
     */
    private Options buildOptDefinitions() {
        final Options opts = new Options();

        // deleteFilesAfterUpload takes an optional argument, so it may appear as a bare flag,
        // which getBooleanOption reads as true.
        List.of(
            Option.builder(OptKey.HELP.key)
                .desc("Print the usage statement and exit."),
            Option.builder(OptKey.CONF.key)
                .hasArg()
                .argName("path")
                .desc("Required. Path to the configuration options file."),
            Option.builder(OptKey.TENANT_ID.key)
                .hasArg()
                .argName("tenant-id")
                .desc("Required. The ID of your provisioned SIP tenant. Used for tagging the uploaded files. "
                    + "Additionally, if the 'dataType' option is provided for the UPLOAD operation, 'tenantId' is "
                    + "used to dynamically construct the virtual folder path in the bucket for uploading files as "
                    + "follows: '<tenantId>/UPLOAD/<dataType>'."),
            Option.builder(OptKey.ENDPOINT_URL.key)
                .hasArg()
                .argName("url")
                .desc("Required. Endpoint URL for your IBM COS instance."),
            Option.builder(OptKey.API_KEY.key)
                .hasArg()
                .argName("key")
                .desc("Required. IAM API key for your IBM COS instance."),
            Option.builder(OptKey.LOCATION.key)
                .hasArg()
                .argName("location")
                .desc("Required. Region or geographical location of your IBM COS instance."),
            Option.builder(OptKey.BUCKET_NAME.key)
                .hasArg()
                .argName("bucket")
                .desc("Required. Your bucket name."),
            Option.builder(OptKey.OP.key)
                .hasArg()
                .argName("operation")
                .desc("Required. The operation to be performed. Allowed values: "
                    + Op.UPLOAD + ", " + Op.DOWNLOAD + ", " + Op.LIST + "."),
            Option.builder(OptKey.PATH.key)
                .hasArg()
                .argName("path")
                .desc("Specifies the virtual folder path for the files to be listed, downloaded, or uploaded. "
                    + "For the UPLOAD operation, it serves as "
                    + "an alternative to the 'dataType' option and instructs the tool to use the provided value "
                    + "instead of dynamically built virtual folder path '<tenantId>/UPLOAD/<dataType>'. "
                    + "A blank value represents the root virtual folder "
                    + "(specifically for the LIST and DOWNLOAD operations, signals to list and download the entire bucket content)."),
            Option.builder(OptKey.SRC.key)
                .hasArg()
                .argName("path")
                .desc("Required for UPLOAD operation. Path to a local source file or a directory to be uploaded to the bucket."),
            Option.builder(OptKey.DATA_TYPE.key)
                .hasArg()
                .argName("type")
                .desc("The data type of the file(s) to be uploaded. If provided for the UPLOAD operation instead of the "
                    + "'path' option, it is used to dynamically construct the virtual folder path in "
                    + "the bucket for uploading files as follows: '<tenantId>/UPLOAD/<dataType>'. "
                    + "Supported data types: OL, TLOG, INV, SUPPLY, MKC."),
            Option.builder(OptKey.DOWNLOAD_DEST.key)
                .hasArg()
                .argName("dir")
                .desc("Required for DOWNLOAD operation. The local directory where the file(s) will be downloaded from "
                    + "the bucket. If the directory does not exist, it will be automatically created."),
            Option.builder(OptKey.DELETE_FILES_AFTER_UPLOAD.key)
                .hasArg(true)
                .optionalArg(true)
                .desc("If provided for the UPLOAD operation, file(s) will be deleted from the local source directory "
                    + "upon successful upload."),
            Option.builder(OptKey.REQUEST_TIMEOUT_MS.key)
                .hasArg()
                .argName("timeout")
                .desc("Request timeout in milliseconds. Default value: 60000"),
            Option.builder(OptKey.CONNECT_TIMEOUT_MS.key)
                .hasArg()
                .argName("timeout")
                .desc("Connect timeout in milliseconds. Default value: 10000"),
            Option.builder(OptKey.MAX_HTTP_CONNECTIONS.key)
                .hasArg()
                .argName("connections")
                .desc("Maximum number of open HTTP connections. Default value: 50"),
            Option.builder(OptKey.MAX_ERROR_RETRY.key)
                .hasArg()
                .argName("retries")
                .desc("Maximum number of retry attempts for failed request. Default value: 10"),
            Option.builder(OptKey.MAX_PARALLEL_UPLOADS.key)
                .hasArg()
                .argName("uploads")
                .desc("Maximum number of files to be uploaded in parallel. Default value: 10"),
            Option.builder(OptKey.LIST_MAX_SIZE.key)
                .hasArg()
                .argName("size")
                .desc("For the LIST operation, specifies the maximum number of files to be listed. Default value: 10000")
        ).forEach(optBld -> opts.addOption(optBld.build()));

        return opts;
    }

    private final static String NL = System.lineSeparator();

    /**
     * Renders help into a string, which main logs and which COS0010E and COS0020E append to their
     * messages. The text is 128 columns wide, with a left pad of 2, a description pad of 4 and an
     * empty footer.
     */
    String buildUsageStatement() {
        final StringWriter strWriter = new StringWriter();
        final String cmdSyntax = "./${INSTALL_DIR}/cos_transfer_client.sh <options>";
        final String header = "================================" + NL +
            "SUPPORTED CONFIGURATION OPTIONS" + NL +
            "-------------------------------" + NL +
            "Configuration options can be specified in the configuration file or via command line arguments" +
            " (the latter takes precedence)." + NL +
            "Refer to the provided sample 'transfer.options' file for detailed descriptions and value examples." + NL +
            "================================";

        final HelpFormatter optsFmt = new HelpFormatter();
        optsFmt.printHelp(new PrintWriter(strWriter), 128, cmdSyntax, header, optDefinitions, 2, 4, "");

        return strWriter.toString();
    }

    /**
     * Parse errors, such as an unknown option or a missing argument value, become COS0010E with
     * the parser's message and the full usage statement.
     */
    private CommandLine parseArgs(final String ...args) throws ConfigurationException {
        final CommandLineParser parser = new DefaultParser();
        try {
            return parser.parse(optDefinitions, args);
        }
        catch (final ParseException e) {
            throw new ConfigurationException(
                ErrorCode.COS0010E,
                e.getMessage(),
                buildUsageStatement()
            );
        }
    }

    /**
     * Properties.load on a byte stream decodes as ISO-8859-1. Any IOException, such as a missing
     * file, becomes COS0050E carrying only the exception message.
     */
    private void loadOptsFromPropFile(final String propFilePath) throws ConfigurationException {
        try (final InputStream propFileIs = new FileInputStream(propFilePath)) {
            propFileOpts.load(propFileIs);
        }
        catch (final IOException e) {
            throw new ConfigurationException(ErrorCode.COS0050E, e.getMessage());
        }
    }


    /**
     * True if the key appears in either source, even with an empty value.
     */
    boolean hasOption(final OptKey optKey) {
        return cmdLineOpts.hasOption(optKey.key) || propFileOpts.containsKey(optKey.key);
    }

    /**
     * The command-line value wins and the property value is the fallback; the result is trimmed,
     * and null means the key is in neither source. E.g. a file with bucketName=b1 and the argument
     * -bucketName b2 give b2.
     */
    String getOption(final OptKey optKey) {
        final String val = cmdLineOpts.getOptionValue(optKey.key, propFileOpts.getProperty(optKey.key));
        return val == null ? val : val.trim();
    }

    /**
     * Only absence yields def; a present but blank value comes back as an empty string.
     */
    String getOptionOrDefault(final OptKey optKey, final String def) {
        final String val = getOption(optKey);
        return Optional.ofNullable(val).orElse(def);
    }

    /**
     * Both a missing value and a blank value throw COS0020E with the usage statement.
     */
    String getRequiredOption(final OptKey optKey) throws ConfigurationException {
        return Optional.ofNullable(getOption(optKey))
            .filter(StringUtils::isNotBlank)
            .orElseThrow(() -> new ConfigurationException(ErrorCode.COS0020E, optKey.key, buildUsageStatement()));
    }

    /**
     * A blank value passes as "" because getOption trims it; only a key missing from both sources
     * throws COS0020E.
     */
    String getRequiredOptionAllowBlank(final OptKey optKey) throws ConfigurationException {
        return Optional.ofNullable(getOption(optKey))
            .filter(Objects::nonNull)
            .orElseThrow(() -> new ConfigurationException(ErrorCode.COS0020E, optKey.key, buildUsageStatement()));
    }

    /**
     * An absent key gives def. Any other non-integer value, including a blank one or one out of
     * int range, throws COS0080E naming the raw value and key. E.g. listMaxSize=abc fails and
     * listMaxSize=500 returns 500.
     */
    int getIntOptionOrDefault(final OptKey optKey, final int def) throws ConfigurationException {
        final String val = getOption(optKey);
        try {
            return Optional.ofNullable(val).map(Integer::parseInt).orElse(def);
        }
        catch (final NumberFormatException e) {
            throw new ConfigurationException(ErrorCode.COS0080E, val, optKey.key);
        }
    }

    /**
     * Reads each source directly instead of through getOption, so a bare flag counts as set.
     * Present with no value or a blank value gives true; otherwise only "true", in any case, gives
     * true, so "yes" gives false. An absent key gives false.
     */
    boolean getBooleanOption(final OptKey optKey) {
        String val;

        if (cmdLineOpts.hasOption(optKey.key)) {
            val = cmdLineOpts.getOptionValue(optKey.key);
        } else if (propFileOpts.containsKey(optKey.key)) {
            val = propFileOpts.getProperty(optKey.key);
        } else {
            return false;
        }

        return StringUtils.isBlank(val) || Boolean.parseBoolean(val);
    }

    /**
     * The value is required and must equal one of the comma-separated choices, compared
     * case-sensitively after trimming each choice. E.g. with choices "OL, TLOG", the value TLOG
     * matches, while tlog throws COS0040E listing the untrimmed array "[OL,  TLOG]".
     */
    String getRequiredChoiceOption(
        final OptKey optKey,
        final OptKey choicesOptKey,
        final String choicesDefault
    ) throws ConfigurationException {
        final String val = getRequiredOption(optKey);

        final String[] choicesArr = getOptionOrDefault(choicesOptKey, choicesDefault).split(",");
        for (final String choice : choicesArr) {
            if (val.equals(choice.trim())) {
                return val;
            }
        }

        throw new ConfigurationException(
            ErrorCode.COS0040E,
            val,
            optKey.key,
            Arrays.toString(choicesArr)
        );
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so replaceAll can trim in place
     * but adding or removing elements fails. E.g. "OL, TLOG," gives [OL, TLOG] because split drops
     * trailing empties, and a blank value gives a single empty string.
     */
    List<String> getListOptionOrDefault(final OptKey optKey, final String def) {
        final List<String> val = Arrays.asList(
            Optional.ofNullable(getOption(optKey)).orElse(def).split(",")
        );
        val.replaceAll(String::trim);

        return val;
    }

}
