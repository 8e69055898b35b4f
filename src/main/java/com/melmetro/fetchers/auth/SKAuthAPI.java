/*
 * Holds the auth service's status and error codes and the request and response bodies exchanged
 * with it. Each nested class maps its public fields to snake_case JSON keys:
 * populateUsingJSONObject reads only the keys that are present, toJSONObject writes only the
 * fields that are non-null, and cloneObject copies by running one into the other. AuthManager
 * builds AppAuthRequest and RefreshTokenRequest, casts the matching responses to read their
 * tokens, and compares the integer codes declared here.
 */
package com.melmetro.fetchers.auth;

import com.melmetro.app.fetchers.api.IAPIObject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SKAuthAPI {

    /**
     * Status values carried in the status field. AuthManager.handleUserAuthResponse stores the
     * returned tokens only when status equals AuthStatusSuccess (0); a status of 1 leaves the
     * stored tokens as they were.
     */
    public static final int AuthStatusSuccess = 0;
    public static final int AuthStatusFailure = 1;

    /**
     * Error type codes, read from error_details.error_type. These are a separate set from the
     * status codes even though values overlap; 1 means failure as a status but expired token here.
     * In handle401ErrorResponse only AuthErrorTypeExpiredToken can lead to a refresh request; any
     * other value returns null after clearing the tokens.
     */
    public static final int AuthErrorTypeExpiredToken = 1;
    public static final int AuthErrorTypeInvalidSignature = 2;
    public static final int AuthErrorTypeInsufficientCapabilities = 3;
    public static final int AuthErrorTypeInvalidCredentials = 4;
    public static final int AuthErrorTypeInsufficientAuthType = 5;

    /**
     * Body returned for an app auth request. The listener built in AuthManager.ensureAuth casts
     * responseData to this type and stores accessToken and refreshToken from it.
     */
    public static class AppAuthResponse extends IAPIObject {
        public Integer status;
        public String accessToken;
        public String refreshToken;

        /**
         * A key that is absent leaves its field unchanged rather than setting it to null, so
         * calling this on an already filled object merges the new values in. getInt accepts a
         * number or a numeric string such as "0"; any other value throws JSONException to the
         * caller.
         */
        public void populateUsingJSONObject(JSONObject jsonObj) throws JSONException {
            if (jsonObj.has("status")) {
                this.status = jsonObj.getInt("status");
            }
            if (jsonObj.has("access_token")) {
                this.accessToken = jsonObj.getString("access_token");
            }
            if (jsonObj.has("refresh_token")) {
                this.refreshToken = jsonObj.getString("refresh_token");
            }
        }

        @Override
        public IAPIObject cloneObject(boolean setDefaultValues) {
            try {
                AppAuthResponse cloneObj = new AppAuthResponse();
                cloneObj.populateUsingJSONObject(this.toJSONObject());
                return cloneObj;
            } catch (JSONException ex) {
                // cloneObject should never fail
                throw new RuntimeException(ex);
            }
        }

        /**
         * Null fields are left out instead of being written as JSON null, so an instance with no
         * fields set serialises to {} and round-trips back to all nulls.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            if (this.status != null) {
                jsonObj.put("status", this.status);
            }
            if (this.accessToken != null) {
                jsonObj.put("access_token", this.accessToken);
            }
            if (this.refreshToken != null) {
                jsonObj.put("refresh_token", this.refreshToken);
            }
            return jsonObj;
        }

        /**
         * Always returns null for this type.
         */
        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public String toString() {
            String text;
            try {
                // Falls back to Object's default text when serialising throws, so toString itself
                // never throws a JSONException.
                text = this.toJSONObject().toString();
            } catch (JSONException ex) {
                text = super.toString();
            }
            return text;
        }


        // A Map that holds all client related data.
        public HashMap<String, Object> clientData() {
            // Created lazily on first access; later calls return the same map, so entries a caller
            // adds persist on this object. The map is not part of toJSONObject.
            if (this.clientData == null) {
                this.clientData = new HashMap<>();
            }
            return this.clientData;
        }

        private HashMap<String, Object> clientData;
    }
    
    /**
     * Body returned for a refresh token request. The listener built in
     * AuthManager.handle401ErrorResponse casts responseData to this type and saves both tokens; it
     * has the same keys and copy rules as AppAuthResponse.
     */
    public static class RefreshTokenResponse extends IAPIObject {
        public Integer status;
        public String accessToken;
        public String refreshToken;


        /**
         * Missing keys keep the current field value, as in AppAuthResponse.
         */
        public void populateUsingJSONObject(JSONObject jsonObj) throws JSONException {
            if (jsonObj.has("status")) {
                this.status = jsonObj.getInt("status");
            }
            if (jsonObj.has("access_token")) {
                this.accessToken = jsonObj.getString("access_token");
            }
            if (jsonObj.has("refresh_token")) {
                this.refreshToken = jsonObj.getString("refresh_token");
            }
        }

        @Override
        public IAPIObject cloneObject(boolean setDefaultValues) {
            try {
                RefreshTokenResponse cloneObj = new RefreshTokenResponse();
                // The clone is rebuilt from this object's own JSON, so only status and the two
                // tokens are copied.
                cloneObj.populateUsingJSONObject(this.toJSONObject());
                return cloneObj;
            } catch (JSONException ex) {
                // cloneObject should never fail
                throw new RuntimeException(ex);
            }
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            if (this.status != null) {
                jsonObj.put("status", this.status);
            }
            if (this.accessToken != null) {
                jsonObj.put("access_token", this.accessToken);
            }
            if (this.refreshToken != null) {
                jsonObj.put("refresh_token", this.refreshToken);
            }
            return jsonObj;
        }

        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public String toString() {
            String text;
            try {
                text = this.toJSONObject().toString();
            } catch (JSONException ex) {
                text = super.toString();
            }
            return text;
        }


        // A Map that holds all client related data.
        public HashMap<String, Object> clientData() {
            if (this.clientData == null) {
                this.clientData = new HashMap<>();
            }
            return this.clientData;
        }

        private HashMap<String, Object> clientData;
    }

    /**
     * Body returned after a user login. AuthManager.handleUserAuthResponse passes its tokens on
     * for storage only when status equals AuthStatusSuccess.
     */
    public static class UserAuthResponse extends IAPIObject {
        public Integer status;
        public String accessToken;
        public String refreshToken;

        public void populateUsingJSONObject(JSONObject jsonObj) throws JSONException {
            if (jsonObj.has("status")) {
                this.status = jsonObj.getInt("status");
            }
            if (jsonObj.has("access_token")) {
                this.accessToken = jsonObj.getString("access_token");
            }
            if (jsonObj.has("refresh_token")) {
                this.refreshToken = jsonObj.getString("refresh_token");
            }
        }

        @Override
        public IAPIObject cloneObject(boolean setDefaultValues) {
            try {
                UserAuthResponse cloneObj = new UserAuthResponse();
                // Copies through JSON in the same way as the other response types, ignoring
                // setDefaultValues.
                cloneObj.populateUsingJSONObject(this.toJSONObject());
                return cloneObj;
            } catch (JSONException ex) {
                // cloneObject should never fail
                throw new RuntimeException(ex);
            }
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            if (this.status != null) {
                jsonObj.put("status", this.status);
            }
            if (this.accessToken != null) {
                jsonObj.put("access_token", this.accessToken);
            }
            if (this.refreshToken != null) {
                jsonObj.put("refresh_token", this.refreshToken);
            }
            return jsonObj;
        }

        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public String toString() {
            String text;
            try {
                text = this.toJSONObject().toString();
            } catch (JSONException ex) {
                text = super.toString();
            }
            return text;
        }


        // A Map that holds all client related data.
        public HashMap<String, Object> clientData() {
            if (this.clientData == null) {
                this.clientData = new HashMap<>();
            }
            return this.clientData;
        }

        private HashMap<String, Object> clientData;
    }

    /**
     * Body for an app auth request. AuthManager.ensureAuth sets only appId, so the JSON it
     * produces holds just app_id and appSecret is omitted while it is null.
     */
    public static class AppAuthRequest extends IAPIObject {
        public String appId;
        public String appSecret;

        /**
         * Reads app_id and app_secret independently; either one may be missing.
         */
        public void populateUsingJSONObject(JSONObject jsonObj) throws JSONException {
            if (jsonObj.has("app_id")) {
                this.appId = jsonObj.getString("app_id");
            }
            if (jsonObj.has("app_secret")) {
                this.appSecret = jsonObj.getString("app_secret");
            }
        }

        @Override
        public IAPIObject cloneObject(boolean setDefaultValues) {
            try {
                AppAuthRequest cloneObj = new AppAuthRequest();
                cloneObj.populateUsingJSONObject(this.toJSONObject());
                return cloneObj;
            } catch (JSONException ex) {
                // cloneObject should never fail
                throw new RuntimeException(ex);
            }
        }

        /**
         * Each key is written only when its field is non-null; with appId null as well this
         * returns an empty object.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            if (this.appId != null) {
                jsonObj.put("app_id", this.appId);
            }
            if (this.appSecret != null) {
                jsonObj.put("app_secret", this.appSecret);
            }
            return jsonObj;
        }

        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public String toString() {
            String text;
            try {
                text = this.toJSONObject().toString();
            } catch (JSONException ex) {
                text = super.toString();
            }
            return text;
        }


        // A Map that holds all client related data.
        public HashMap<String, Object> clientData() {
            if (this.clientData == null) {
                this.clientData = new HashMap<>();
            }
            return this.clientData;
        }

        private HashMap<String, Object> clientData;
    }
    
    /**
     * Inner part of an auth error body. errorType stays null when error_type is absent, which
     * callers must tell apart from any of the AuthErrorType codes above.
     */
    public static class AuthErrorDetails extends IAPIObject {
        public Integer errorType;

        // A Map that holds all client related data.
        public HashMap<String, Object> clientData() {
            if (this.clientData == null) {
                this.clientData = new HashMap<>();
            }
            return this.clientData;
        }

        private HashMap<String, Object> clientData;


        /**
         * Reads error_type with getInt, so a non-numeric value throws JSONException up through
         * AuthErrorResponse.populateUsingJSONObject.
         */
        public void populateUsingJSONObject(JSONObject jsonObj) throws JSONException {
            if (jsonObj.has("error_type")) {
                this.errorType = jsonObj.getInt("error_type");
            }
        }

        @Override
        public IAPIObject cloneObject(boolean setDefaultValues) {
            try {
                // Copying through JSON keeps errorType and gives the new instance its own empty
                // clientData.
                AuthErrorDetails cloneObj = new AuthErrorDetails();
                cloneObj.populateUsingJSONObject(this.toJSONObject());
                return cloneObj;
            } catch (JSONException ex) {
                // cloneObject should never fail
                throw new RuntimeException(ex);
            }
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            if (this.errorType != null) {
                jsonObj.put("error_type", this.errorType);
            }
            return jsonObj;
        }

        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public String toString() {
            String text;
            try {
                text = this.toJSONObject().toString();
            } catch (JSONException ex) {
                text = super.toString();
            }
            return text;
        }

    }

    /**
     * Body for a refresh token request. AuthManager.handle401ErrorResponse builds one only when it
     * holds a refresh token, and fills this field with it.
     */
    public static class RefreshTokenRequest extends IAPIObject {
        public String refreshToken;

        public void populateUsingJSONObject(JSONObject jsonObj) throws JSONException {
            if (jsonObj.has("refresh_token")) {
                this.refreshToken = jsonObj.getString("refresh_token");
            }
        }

        @Override
        public IAPIObject cloneObject(boolean setDefaultValues) {
            try {
                RefreshTokenRequest cloneObj = new RefreshTokenRequest();
                cloneObj.populateUsingJSONObject(this.toJSONObject());
                return cloneObj;
            } catch (JSONException ex) {
                // cloneObject should never fail
                throw new RuntimeException(ex);
            }
        }

        /**
         * With refreshToken null the body is {}; the key is never written as JSON null.
         */
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            if (this.refreshToken != null) {
                jsonObj.put("refresh_token", this.refreshToken);
            }
            return jsonObj;
        }

        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public String toString() {
            String text;
            try {
                text = this.toJSONObject().toString();
            } catch (JSONException ex) {
                text = super.toString();
            }
            return text;
        }


        // A Map that holds all client related data.
        public HashMap<String, Object> clientData() {
            if (this.clientData == null) {
                this.clientData = new HashMap<>();
            }
            return this.clientData;
        }

        private HashMap<String, Object> clientData;
    }

    /**
     * Auth error body that nests an AuthErrorDetails under the error_details key.
     */
    public static class AuthErrorResponse extends IAPIObject {

        // A Map that holds all client related data.
        public HashMap<String, Object> clientData() {
            if (this.clientData == null) {
                this.clientData = new HashMap<>();
            }
            return this.clientData;
        }

        private HashMap<String, Object> clientData;

        public AuthErrorDetails errorDetails;

        public void populateUsingJSONObject(JSONObject jsonObj) throws JSONException {
            // optJSONObject returns null both when the key is missing and when its value is not a
            // JSON object, so either case is skipped without an exception and errorDetails keeps
            // its previous value.
            JSONObject jsonObject = jsonObj.optJSONObject("error_details");
            if (jsonObject != null) {
                AuthErrorDetails obj = new AuthErrorDetails();
                obj.populateUsingJSONObject(jsonObject);
                this.errorDetails = obj;
            }
        }

        @Override
        public IAPIObject cloneObject(boolean setDefaultValues) {
            try {
                // Because the copy goes through JSON, a fresh AuthErrorDetails is built for the
                // clone; the clone and the source do not share the nested object.
                AuthErrorResponse cloneObj = new AuthErrorResponse();
                cloneObj.populateUsingJSONObject(this.toJSONObject());
                return cloneObj;
            } catch (JSONException ex) {
                // cloneObject should never fail
                throw new RuntimeException(ex);
            }
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            if (this.errorDetails != null) {
                // The nested object is written through its own toJSONObject, so details with a
                // null errorType still produce an empty error_details object rather than omitting
                // the key.
                jsonObj.put("error_details", this.errorDetails.toJSONObject());
            }
            return jsonObj;
        }

        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public String toString() {
            String text;
            try {
                text = this.toJSONObject().toString();
            } catch (JSONException ex) {
                text = super.toString();
            }
            return text;
        }
    }
    
    /**
     * Login body with email and password keys, following the same read-present-keys and
     * write-non-null-fields rules as the other types.
     */
    public static class UserAuthRequest extends IAPIObject {
        public String email;
        public String password;

        public void populateUsingJSONObject(JSONObject jsonObj) throws JSONException {
            if (jsonObj.has("email")) {
                this.email = jsonObj.getString("email");
            }
            if (jsonObj.has("password")) {
                this.password = jsonObj.getString("password");
            }
        }

        @Override
        public IAPIObject cloneObject(boolean setDefaultValues) {
            try {
                UserAuthRequest cloneObj = new UserAuthRequest();
                // Copies only email and password; clientData on the copy starts empty.
                cloneObj.populateUsingJSONObject(this.toJSONObject());
                return cloneObj;
            } catch (JSONException ex) {
                // cloneObject should never fail
                throw new RuntimeException(ex);
            }
        }

        public JSONObject toJSONObject() throws JSONException {
            JSONObject jsonObj = new JSONObject();
            // A null email or password is left out of the JSON.
            if (this.email != null) {
                jsonObj.put("email", this.email);
            }
            if (this.password != null) {
                jsonObj.put("password", this.password);
            }
            return jsonObj;
        }

        public IAPIObject commonResponseData() {
            return null;
        }

        @Override
        public String toString() {
            String text;
            try {
                text = this.toJSONObject().toString();
            } catch (JSONException ex) {
                text = super.toString();
            }
            return text;
        }


        // A Map that holds all client related data.
        public HashMap<String, Object> clientData() {
            if (this.clientData == null) {
                this.clientData = new HashMap<>();
            }
            return this.clientData;
        }

        private HashMap<String, Object> clientData;
    }

}
