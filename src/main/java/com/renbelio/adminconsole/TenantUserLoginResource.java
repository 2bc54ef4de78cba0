/*
 * Handles a tenant user's login POST. The tenant name and email come from the request attributes,
 * and the password comes from a Base64-encoded "pass" form field. Only a verifyUser result of 4
 * with a non-empty password goes on to Users.getUser. Every outcome, exceptions included, is sent
 * as HTTP 200, so clients must read the JSON status field.
 */
package com.renbelio.adminconsole;

import java.net.URLDecoder;
import java.util.Base64;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TenantUserLoginResource extends ServerResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantUserLoginResource.class);

    @Post
    public Representation accept(Representation entity) {
        LOGGER.debug("  - ADMIN LOGIN -  ");
        String lvTenantName = "";
        String lvEmail = "";
        try {
            // Both attributes are URL-decoded as UTF-8; a missing attribute or bad encoding ends
            // in the catch block with status -1.
            lvTenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
            lvEmail = URLDecoder.decode((String) getRequest().getAttributes().get("email"), "UTF-8");


            //read HTML form parameters
            Form lvPostForm = new Form(entity);
            String password = "";
            if (lvPostForm != null) {
                //get first value identified by name pass
                for (Parameter parameter : lvPostForm) {
                    // Matching is case-insensitive, and each match rereads the first "pass" value,
                    // so the first duplicate wins.
                    if (parameter.getName().compareToIgnoreCase("pass") == 0) {
                        password = URLDecoder.decode(lvPostForm.getFirstValue("pass", true), "UTF-8");
                        // URL decoding turns '+' into a space, but '+' belongs to the Base64
                        // alphabet, so "YQ+b" decoded to "YQ b" becomes "YQ+b" again.
                        password = password.replace(" ", "+");
                    }
                }
            }

            // An absent field decodes to an empty password, which is rejected below. Invalid
            // Base64 throws and yields status -1. The bytes become text in the platform default
            // charset.
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] decodedByte = decoder.decode(password);
            password = new String(decodedByte);

            // 4 means the credentials were accepted, 0 means a wrong password
            int loginResult = SecureUserVerifier.verifyUser(lvTenantName, lvEmail, password);
            // A result of 0 maps to status 2 and any other non-4 result maps to -1. An empty
            // password with result 4 also gets -1.
            if (password == null || password.isEmpty() || loginResult != 4) {
                LOGGER.debug("Invalid User Credentials");
                JSONResponse lvResponse = new JSONResponse();
                getResponse().setStatus(Status.SUCCESS_OK);
                lvResponse.setMsgType(1);

                if (loginResult == 0) {
                    lvResponse.setStatus(2);
                } else {
                    lvResponse.setStatus(-1);
                }
                Representation rep = new JsonRepresentation(lvResponse.toJSON());
                getResponse().setEntity(rep);
                return rep;
            }

            LOGGER.debug("TENANT Login:  HandlePOST update a tenant [{}] [{}]", lvTenantName, lvEmail);
            // create JSON response
            JSONResponse lvResponse = new JSONResponse();
            lvResponse.setMsgType(1);

            JSONArray lvArrayOfUsers = Users.getUser(lvTenantName, lvEmail);

            // Status 5 means the credentials passed but no users came back. Status 1 carries the
            // users and the tenant name.
            if (lvArrayOfUsers == null) {
                lvResponse.setStatus(5);
            } else {
                lvResponse.setStatus(1);
                lvResponse.setmJSArray(lvArrayOfUsers);
                lvResponse.setName(lvTenantName);
            }

            getResponse().setStatus(Status.SUCCESS_OK);
            Representation rep = new JsonRepresentation(lvResponse.toJSON());
            getResponse().setEntity(rep);
            return rep;

        } catch (Exception e) {
            // The client sees the same status -1 as a failed login.
            LOGGER.error("EXCEPTION", e);

            LOGGER.debug("Invalid User Credentials");
            JSONResponse lvResponse = new JSONResponse();
            getResponse().setStatus(Status.SUCCESS_OK);
            lvResponse.setMsgType(1);
            lvResponse.setStatus(-1);
            Representation rep = new JsonRepresentation(lvResponse.toJSON());
            getResponse().setEntity(rep);

            return rep;
        }

    }
}
