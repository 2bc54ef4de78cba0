/*
 * Checked exception whose message is always the text of its error code, so a wrapped cause's own
 * message is available only through getCause.
 */
package com.renbelio.adminconsole.upload;

public class UploadProcessorException extends Exception {
    private static final long serialVersionUID = -8819372938870327077L;

    private final UploadProcessorErrorCode errorCode;

    public UploadProcessorException(Throwable cause) {
        // A cause given without a code is reported as FILE_UPLOAD_FAILED.
        this(UploadProcessorErrorCode.FILE_UPLOAD_FAILED, cause);
    }

    public UploadProcessorException(UploadProcessorErrorCode errCode) {
        errorCode = errCode;
    }

    public UploadProcessorException(UploadProcessorErrorCode errCode, Throwable e) {
        super(e);
        errorCode = errCode;
    }

    @Override
    public String getMessage() {
        return errorCode.getMessage();
    }

    public UploadProcessorErrorCode getErrorCode() {
        return errorCode;
    }
}
