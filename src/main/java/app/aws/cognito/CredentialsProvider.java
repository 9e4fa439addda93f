/*
 * Loads AWS credentials cached in preferences and, once they expire, fetches new ones from the
 * Cognito Identity service in two HTTP calls: GetId with the identity pool, then
 * GetCredentialsForIdentity with the returned id. loadCredentials drives the flow.
 * requestCredentials calls fetchIdentityId, and the raw "Credentials" string it returns is both
 * parsed and stored under the same preference key. Non-OK responses and caught exceptions in the
 * helpers become empty strings, which loadCredentials turns into a SecurityException.
 */
package app.aws.cognito;

import android.content.Context;
import android.text.TextUtils;

import sdk.analytics.client.core.util.LogUtil;
import sdk.analytics.client.core.util.PrefUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import www.yiba.com.analytics.amazon.bean.AwsCredentials;
import www.yiba.com.analytics.http.HttpClient;
import www.yiba.com.analytics.http.HttpResult;
import www.yiba.com.analytics.http.ResponseType;

public class CredentialsProvider {
    public static AwsCredentials loadCredentials(Context context) throws JSONException {
        context = context.getApplicationContext();
        // Falls back to an empty string when nothing is cached yet, so the first call goes through
        // the refresh path below.
        String json = (String) PrefUtil.get(context, "SP_KEY_CREDENTIALS", "");
        AwsCredentials credentials = new AwsCredentials();
        try {
            // A parse failure here is only printed, so the expiry check alone decides whether a
            // refresh happens.
            credentials.parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // expiration is in seconds
        if (credentials.getExpiration() * 1000L < System.currentTimeMillis()) {
            json = requestCredentials();
            if (!TextUtils.isEmpty(json)) {
                // Unlike the cached parse above, a JSONException here is not caught and leaves
                // loadCredentials through its throws clause.
                credentials.parse(json);
                // The new JSON is stored only after it parses, so later calls reuse it until it
                // expires.
                PrefUtil.put(context, "SP_KEY_CREDENTIALS", json);
            } else {
                // An empty string means either helper failed or got a non-OK response.
                throw new SecurityException("Get AWS Credentials Exception!");
            }
        }
        LogUtil.log("AWS credentials loaded");
        return credentials;
    }


    private static String requestCredentials() {
        String url = "https://cognito-identity.us-west-2.amazonaws.com";
        // An empty identity id is not checked and is still sent in the request.
        String identityId = fetchIdentityId();
        String credentials = "";
        JSONObject cognitoJson = new JSONObject();
        try {
            cognitoJson.put("Operation", "com.amazonaws.cognito.identity.model#GetCredentialsForIdentity");
            cognitoJson.put("Service", "com.amazonaws.cognito.identity.model#AWSCognitoIdentityService");
            JSONObject json = new JSONObject();
            json.put("IdentityId", identityId);
            cognitoJson.put("Input", json);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-AMZ-TARGET", "com.amazonaws.cognito.identity.model.AWSCognitoIdentityService.GetCredentialsForIdentity");

            HttpResult result = HttpClient.postForm(url, headers, cognitoJson.toString(), null);
            // Any response other than OK leaves the result as an empty string.
            if (result.getResponseType() == ResponseType.OK) {
                String body = result.getBody();
                JSONObject jObject = new JSONObject(body);
                // A missing "Output" key throws JSONException, which the catch below prints before
                // returning the empty string.
                JSONObject output = jObject.getJSONObject("Output");
                if (output != null) {
                    credentials = output.getString("Credentials");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return credentials;
    }

    private static String fetchIdentityId() {
        String url = "https://cognito-identity.us-west-2.amazonaws.com";
        String identityId = "";
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-AMZ-TARGET", "com.amazonaws.cognito.identity.model.AWSCognitoIdentityService.GetId");

            JSONObject cognitoJson = new JSONObject();
            cognitoJson.put("Operation", "com.amazonaws.cognito.identity.model#GetId");
            cognitoJson.put("Service", "com.amazonaws.cognito.identity.model#AWSCognitoIdentityService");

            JSONObject json = new JSONObject();
            json.put("IdentityPoolId", "us-west-2:YOUR_IDENTITY_POOL_ID");
            cognitoJson.put("Input", json);

            HttpResult result = HttpClient.postForm(url, headers, cognitoJson.toString(), null);
            if (result.getResponseType() == ResponseType.OK) {
                String body = result.getBody();
                JSONObject jObject = new JSONObject(body);
                JSONObject output = jObject.getJSONObject("Output");
                if (output != null) {
                    identityId = output.getString("IdentityId");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return identityId;
    }

}
