/*
 * Accepts a multipart upload from a Restlet request and keeps the first part whose field name is
 * "fileToUpload". It passes that part's client name through the supplied operator, checks size and
 * extension, and writes the content into the target directory. process must run first: it fills
 * fileItem and targetFile, which getTargetFile and deleteFiles later read. Every failure reaches
 * the caller as an UploadProcessorException carrying an error code.
 */
package com.renbelio.adminconsole.upload;

import com.renbelio.adminconsole.FileUtilities;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileCleaningTracker;
import org.apache.commons.io.FilenameUtils;
import org.restlet.Request;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadProcessor {
  private static final Logger LOGGER = LoggerFactory.getLogger(UploadProcessor.class);
  /**
   * Shared by all instances, so temporary files that the disk factory spills are removed once
   * their items are garbage collected.
   */
  private static final FileCleaningTracker FILE_CLEANING_TRACKER = new FileCleaningTracker();

  private final File targetDirectory;
  private final Collection<String> supportedExtensions;
  private final Request request;
  private final UnaryOperator<String> nameGenerator;
  /**
   * Limit in bytes; zero or a negative value turns off both the parser limit and the check after
   * parsing.
   */
  private final long maxSize;

  /**
   * Stays null when no part has the expected field name.
   */
  private FileItem fileItem;
  /**
   * Assigned only in writeFile, so it is still null if processing stopped earlier.
   */
  private File targetFile;

  public File getTargetFile() {
    return targetFile;
  }

  private boolean isFileToUpload(FileItem item) {
    return "fileToUpload".equals(item.getFieldName());
  }

  private void parseRequest() throws FileUploadException {
    DiskFileItemFactory factory = new DiskFileItemFactory();
    // Temporary spill files share the directory of the final file, which is why process creates
    // that directory before parsing.
    factory.setRepository(targetDirectory);
    factory.setFileCleaningTracker(FILE_CLEANING_TRACKER);

    RestletFileUpload upload = new RestletFileUpload(factory);
    if (maxSize > 0) {
      // The parser enforces the limit while reading and throws FileSizeLimitExceededException,
      // which process turns into TOO_LARGE.
      upload.setFileSizeMax(maxSize);
    }
    List<FileItem> items = upload.parseRequest(request);
    if (items == null) {
      return;
    }
    // Later parts with the same field name, and all other fields, are ignored.
    fileItem = items.stream().filter(this::isFileToUpload).findFirst().orElse(null);
  }

  private void checkExtension(String fileExtension) throws UploadProcessorException {
    // Compared against the lowercased extension without its dot: "Report.PDF" gives "pdf", so
    // entries must be lowercase; a name with no extension gives "".
    if (!supportedExtensions.contains(fileExtension)) {
      throw new UploadProcessorException(UploadProcessorErrorCode.UNSUPPORTED_EXTENSION);
    }
  }

  private void writeFile(String fileName) throws Exception {
    String checkedFilePath = FileUtilities.buildAndCheckFilePath(targetDirectory, fileName);
    targetFile = new File(checkedFilePath);
    LOGGER.debug("Target directory for upload [{}], target file [{}]", targetDirectory, targetFile);
    fileItem.write(targetFile);
    LOGGER.info("File [{}] has been saved to [{}]", fileName, targetFile);
  }

  private void checkFileSize() throws UploadProcessorException {
    // no check
    if (maxSize <= 0) {
      return;
    }
    long fileItemSize = fileItem.getSize();
    // With maxSize 1000, a 1001-byte item fails here and a 1000-byte item passes.
    if (fileItemSize > maxSize) {
      throw new UploadProcessorException(UploadProcessorErrorCode.TOO_LARGE);
    }
  }

  /**
   * The order matters: the directory must exist before parsing, the name is generated before the
   * size check, and the extension is taken from the normalized name, so only that name is
   * validated and written.
   */
  public void process() throws UploadProcessorException {
    try {
      FileUtilities.ensureDirectoryExists(targetDirectory);
      parseRequest();
      if (fileItem == null) {
        throw new UploadProcessorException(UploadProcessorErrorCode.NO_FILE);
      }
      // The operator receives the name sent by the client, and a null result aborts the upload.
      String fileName = nameGenerator.apply(fileItem.getName());
      if (fileName == null) {
        throw new UploadProcessorException(UploadProcessorErrorCode.NULL_FILENAME);
      }
      checkFileSize();
      String normalizedFileName = FileUtilities.normalizeFileName(fileName);
      String extName = FilenameUtils.getExtension(normalizedFileName).toLowerCase(Locale.US);
      LOGGER.debug("Original file name [{}], normalized file name [{}], extension [{}]",
          fileName, normalizedFileName, extName);
      checkExtension(extName);
      writeFile(normalizedFileName);
    } catch (UploadProcessorException e) {
      // Exceptions that already carry a code are rethrown unchanged, so the catch-all below does
      // not replace their code.
      LOGGER.error(e.getMessage(), e);
      throw e;
    } catch (FileUploadBase.FileSizeLimitExceededException e) {
      LOGGER.error(e.getMessage(), e);
      throw new UploadProcessorException(UploadProcessorErrorCode.TOO_LARGE);
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      // Any other failure becomes FILE_UPLOAD_FAILED, keeping the original exception as the cause.
      throw new UploadProcessorException(e);
    }
  }

  /**
   * Removes both the temporary item and the written file; each step has its own try, so a failure
   * in the first does not skip the second, and errors are only logged.
   */
  public void deleteFiles() {
    try {
      fileItem.delete();
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
    }
    try {
      if (targetFile != null) {
        boolean deleted = targetFile.delete();
        if (!deleted) {
          LOGGER.error("Failed to delete file [{}]", targetFile);
        }
      }
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
    }
  }

  public UploadProcessor(File targetDir,
                         Collection<String> supportedExts,
                         Request postRequest,
                         UnaryOperator<String> fileNameGenerator,
                         long max) {
    targetDirectory = targetDir;
    supportedExtensions = supportedExts;
    request = postRequest;
    nameGenerator = fileNameGenerator;
    maxSize = max;
  }
}
