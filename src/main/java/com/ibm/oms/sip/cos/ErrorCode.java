/*
 * Catalogue of error messages where each constant's name is its code and its text is a
 * String.format pattern. toString puts the code before the filled pattern, so the params passed to
 * an exception constructor must match the placeholders in number and order.
 */
package com.ibm.oms.sip.cos;

public enum ErrorCode {

    COS0010E("Error parsing command line configuration options: %s. See below usage statement for options description.%n%s"),
    COS0020E("Missing required configuration option '%s'. See below usage statement for options description.%n%s"),
    COS0040E("Not supported value '%s' for the '%s' configuration option. Please ensure that you provide one of the following supported values: %s."),
    COS0050E("Error loading configuration file: %s"),
    COS0070E("The file or directory '%s' provided as the '%s' configuration option does not exist. Please ensure that the path is correct."),
    COS0080E("Invalid integer value '%s' provided for the '%s' configuration option. Please ensure that a valid integer value is provideds."),
    COS0090E("The following error occurred while uploading the file '%s': %s"),
    COS0100E("Unable to detect the content type of the file '%s'. Please ensure that the file is not corrupted and is in one of the following supported formats: %s"),
    COS0110E("The detected content type '%s' of the file '%s' is not supported. Supported content types are: %s"),
    /**
     * These texts embed option keys from TransferOptions when the enum is initialised, so renaming
     * a key changes the message.
     */
    COS0120E("Please provide the '" + TransferOptions.OptKey.API_KEY.key + "' configuration options to authenticate with IBM Cloud Object Storage."),
    COS0130E("Please provide either the '" + TransferOptions.OptKey.PATH.key + "' or '" + TransferOptions.OptKey.DATA_TYPE.key + "' (but not both) configuration option for the " + TransferOptions.Op.UPLOAD + " operation to specify or dynamically build the upload destination path.")
    ;

    private final String message;


    ErrorCode(final String message) {
        this.message = message;
    }

    public String toString(final Object ...params) {
        // E.g. COS0080E with ('abc', 'listMaxSize') yields "COS0080E: Invalid integer value 'abc'
        // provided for the 'listMaxSize' ..."; %n becomes the line separator, and too few params
        // throws MissingFormatArgumentException.
        return getCode() + ": " + String.format(message, params);
    }

    public String getCode() {
        return name();
    }

}
