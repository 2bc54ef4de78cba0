/*
 * Lists the reasons an upload can fail, each with the fixed text that UploadProcessorException
 * returns as its message.
 */
package com.renbelio.adminconsole.upload;

public enum UploadProcessorErrorCode {
    FILE_UPLOAD_FAILED("File upload failed"),
    NO_FILE("No file sent"),
    NULL_FILENAME("File name is null"),
    UNSUPPORTED_EXTENSION("Unsupported file extension"),
    TOO_LARGE("File is larger than max size");

    private final String message;

    UploadProcessorErrorCode(String msg) {
        message = msg;
    }

    public String getMessage() {
        return message;
    }
}
