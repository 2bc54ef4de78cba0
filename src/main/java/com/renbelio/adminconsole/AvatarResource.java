/*
 * Handles avatar image uploads for a tenant over Restlet, leaving subclasses to supply the request
 * parsing, the file naming, the database reads and writes, and the codes used in JSON replies. A
 * GET returns a bare HTML form that posts a file back to this same resource. A POST checks the
 * request, saves the upload in the tenant folder under the configured FTP path, and stores the
 * file URL built from the system URL and the same folder. Only after the database update succeeds
 * does it send the success reply and remove the previous avatar file. Any failure removes the
 * uploaded files and sends a 400 JSON error.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.upload.UploadProcessor;
import com.renbelio.adminconsole.upload.UploadProcessorErrorCode;
import com.renbelio.adminconsole.upload.UploadProcessorException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Template;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AvatarResource extends ServerResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(AvatarResource.class);
    /**
     * Extensions passed to the upload processor as the allowed image types, written in lower case
     * and held in an unmodifiable set.
     */
    private static final Collection<String> SUPPORTED_FILE_EXTENSIONS = Collections
        .unmodifiableSet(new HashSet<>(Arrays.asList("jpeg", "jpg", "png", "gif")));

    protected abstract boolean parseRequestAttributes(Map<String, Object> attributes)
            throws UnsupportedEncodingException;

    protected abstract String getTenantId();

    protected abstract String buildFileName(long timestamp, String ext);

    protected abstract String getAvatarFileFromDB();

    protected abstract boolean updateAvatarInDB(String avatarUrl, String avatarId);

    protected abstract int getMsgType();

    protected abstract int getErrorCode();

    /**
     * Passed to the upload processor as the naming callback: the current time in whole seconds
     * plus the extension of the uploaded name. For example, 1234567 ms gives 1234 and "me.png"
     * gives "png".
     */
    private String generateFileName(String fileName) {
        return buildFileName(System.currentTimeMillis() / 1000, FilenameUtils.getExtension(fileName));
    }

    /**
     * A random UUID with its four hyphens turned into underscores, so the 36-character result
     * keeps only hex digits and underscores.
     */
    protected String getRandomFileSuffix() {
        return UUID.randomUUID().toString().replace('-', '_');
    }

    /**
     * The default null means responseSuccess sets status 200 but no entity. Subclasses return an
     * object to have it sent as the single element of the reply array.
     */
    protected JSONObject getResult() {
        return null;
    }

    @Get("html")
    public String browse() {
        StringBuilder sb = new StringBuilder("<html><body>");
        sb.append("<form method=\"post\" ");
        sb.append("action=\"");
        sb.append(getReference());
        sb.append("\" ");
        sb.append("enctype=\"multipart/form-data\">");
        sb.append("<input name=\"fileToUpload\" type=\"file\"/>");
        sb.append("<input type=\"submit\"/>");
        sb.append("</form>");
        sb.append("</body></html>");

        return sb.toString();
    }

    /**
     * The JSON body carries the subclass's message type and error code, while the HTTP status is
     * always 400.
     */
    protected void responseError(String text) {
        JSONResponse resp = new JSONResponse();
        resp.setMsgType(getMsgType());
        resp.setStatus(getErrorCode());
        resp.setErrorMsg(text);
        // The status is set before the entity, but both are only applied to the response object,
        // so their order does not matter.
        getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        Representation rep = new JsonRepresentation(resp.toJSON());
        getResponse().setEntity(rep);
    }

    protected void responseSuccess() {
        JSONResponse resp = new JSONResponse();
        resp.setMsgType(getMsgType());
        resp.setStatus(1);
        getResponse().setStatus(Status.SUCCESS_OK);
        JSONObject result = getResult();
        if (result != null) {
            JSONArray resultArray = new JSONArray();
            resultArray.put(result);
            resp.setmJSArray(resultArray);
            getResponse().setEntity(new JsonRepresentation(resp.toJSON()));
        }
    }

    @Post
    public void accept(Representation entity) {
        // Default message, kept unless an UploadProcessorException supplies its own; it is also
        // used when updateAvatarInDB returns false.
        String errorMessage = UploadProcessorErrorCode.FILE_UPLOAD_FAILED.getMessage();
        UploadProcessor uploadProcessor = null;

        try {
            // When parseRequest fails it has already written an error reply, so this method
            // returns without sending another one.
            if (parseRequest(entity)) {
                File uploadDirectory = getDirectoryToUpload();

                // Uploads are limited to 1 MB
                uploadProcessor = new UploadProcessor(uploadDirectory, SUPPORTED_FILE_EXTENSIONS, getRequest(),
                    this::generateFileName, 1048576L);

                uploadProcessor.process();
                File targetFile = uploadProcessor.getTargetFile();

                String targetFileName = targetFile.getName();
                // The file name is filled into a Restlet template with encoding on, so characters
                // in the name are URL-encoded in the stored link.
                Template template = new Template(getURLPath() + "{file}");
                template.setEncodingVariables(true);
                String fileUrl = template.format(Collections.singletonMap("file", targetFileName));
                // The old name is read before the update, because afterwards the database would
                // return the new file.
                String originalFileName = getAvatarFileFromDB();

                if (updateAvatarInDB(fileUrl, targetFileName)) {
                    responseSuccess();
                    // The old file is deleted only after the success reply is set; a failure to
                    // delete is logged and does not change the reply.
                    deleteExistingAvatar(uploadDirectory, originalFileName);
                    LOGGER.debug("Avatar [{}] successfully uploaded", targetFileName);
                    return;
                }
            } else {
                return;
            }
        } catch (UploadProcessorException e) {
            LOGGER.error("Unexpected error", e);
            errorMessage = e.getMessage();
        } catch (Exception e) {
            LOGGER.error("Unexpected error", e);
        }

        // The processor is null when the failure happened before it was built, for example while
        // resolving the upload directory.
        if (uploadProcessor != null) {
            uploadProcessor.deleteFiles();
        }

        responseError(errorMessage);
    }

    /**
     * Blank names are skipped. The path comes from FileUtilities.buildAndCheckFilePath against the
     * upload directory, and every exception is logged and swallowed, so the upload still counts as
     * successful.
     */
    private void deleteExistingAvatar(File directory, String avatarFileName) throws IOException {
        try {
            if (StringUtils.isNotBlank(avatarFileName)) {
                String existingAvatarPath = FileUtilities.buildAndCheckFilePath(directory, avatarFileName);
                File avatarFile = new File(existingAvatarPath);
                if (avatarFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    avatarFile.delete();
                }
            }
        } catch (Exception e) {
            LOGGER.error("EXCEPTION Deleting original avatar file", e);
        }
    }

    /**
     * True only when the subclass accepts the request attributes, an entity is present, and its
     * media type is multipart/form-data; the true flag ignores parameters such as the boundary. A
     * null entity reports "No Entity Sent" even when the attributes also failed, and an encoding
     * failure reports "Invalid Parameters".
     */
    private boolean parseRequest(Representation entity) {
        try {
            if (parseRequestAttributes(getRequest().getAttributes()) &&
                entity != null && MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            /* Intentionally left blank */
        }

        responseError((entity == null) ? "No Entity Sent" : "Invalid Parameters");

        return false;
    }

    /**
     * Shared by the disk path and the URL path, so the saved file and its link point to the same
     * folder. Tenant "7" gives "/tenants/7/".
     */
    protected String getResourceFolder() {
        return "/tenants/" + getTenantId() + "/";
    }

    /**
     * The canonical form resolves "." and ".." segments, giving the directory as an absolute path.
     */
    private File getDirectoryToUpload() throws IOException {
        return new File(Configuration.getInstance().getFtpPath() + getResourceFolder()).getCanonicalFile();
    }

    /**
     * The system URL, then "/SCIMDATA", then the tenant folder, which ends in a slash so the file
     * name can be appended directly.
     */
    private String getURLPath() {
        return Configuration.getInstance().getSystemUrl() +
                "/SCIMDATA" + getResourceFolder();
    }
}
