/*
 * Sends JSON commands to a router's HTTP interface and checks its replies. Each public request
 * method builds a JSON command string, and sendRequestCheckResponse posts it to the base address
 * plus /cgi. It rejects non-2xx codes and replies carrying an error object, and it rejects
 * negative status values unless told to skip that check. sendLoginRequest must run before
 * cookie-bearing calls can authenticate: it encrypts the password with AES-CBC, posts it without a
 * cookie, and stores the loginname and td cookie values in two mutable fields that later requests
 * send back. The address, HTTP client, credentials and timeout are read through suppliers on each
 * use, so they can change between requests.
 */
package com.obbelix.milesight.utils;

import com.obbelix.milesight.exceptions.HttpResponseException;
import com.obbelix.milesight.exceptions.RouterResponseException;
import com.obbelix.milesight.sms.BSmsMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds its own loginName and token, so one instance corresponds to one login
 * session.
 */
public class RouterRequestHandler {

    // === Init ===

    public RouterRequestHandler(
            Supplier<String> addressBaseSupplier,
            Supplier<CloseableHttpClient> httpClientSupplier,
            Supplier<Credentials> credentialsSupplier,
            Supplier<Long> requestTimeoutSupplier) {
        // A null supplier fails here with NullPointerException; the values the suppliers return
        // are not checked until a request uses them.
        this.addressBaseSupplier = Objects.requireNonNull(addressBaseSupplier);
        this.httpClientSupplier = Objects.requireNonNull(httpClientSupplier);
        this.credentialsSupplier = Objects.requireNonNull(credentialsSupplier);
        this.requestTimeoutSupplier = Objects.requireNonNull(requestTimeoutSupplier);
    }

    /**
     * sendLoginRequest rejects an empty username or password with a RuntimeException before
     * anything is sent.
     */
    public interface Credentials {
        String getUsername();
        String getPassword();
    }

    // === SMS ===

    public void requestToSendSms(BSmsMessage msg) throws RouterResponseException, HttpResponseException {
        // A null message returns quietly, with no request and no exception.
        if (msg == null) return;
        log.fine("Sending SMS");

        // Send message
        String requestJson = "{\"id\":0,\"execute\":1,\"core\":\"yruo_sms\",\"function\":\"send\",\"values\":[{\"base\":\"yruo_sms\",\"index\":1,\"value\":{\"destination\":" + JSONObject.quote(String.valueOf(msg.getNumber())) + ",\"content\":" + JSONObject.quote(String.valueOf(msg.getContent())) + "}}]}";
        // Number and content pass through String.valueOf and then JSONObject.quote, so a null
        // field is sent as the text "null" and quotes or backslashes in the content are escaped
        // instead of breaking the JSON.
        sendRequestCheckResponse(requestJson);
    }

    // === Requests ===

    public JSONObject requestSummaryStatus() throws RouterResponseException, HttpResponseException {
        log.fine("Requesting summary status");

        String requestJson = "{\"id\":0,\"execute\":1,\"core\":\"yruo_status\",\"function\":\"get\",\"values\":[{\"base\":\"summary\"}]}";
        // The reply is unwrapped as result[0].get[0].value; a reply of any other shape makes
        // org.json throw an unchecked JSONException.
        Response response = sendRequestCheckResponse(requestJson);

        // Extract summary status
        return response.getJsonObject()
                .getJSONArray("result").getJSONObject(0)
                .getJSONArray("get").getJSONObject(0)
                .getJSONObject("value");
    }

    public JSONObject requestCellularStatus() throws RouterResponseException, HttpResponseException {
        log.fine("Requesting cellular status");

        String requestJson = "{\"id\":0,\"execute\":1,\"core\":\"yruo_status\",\"function\":\"get\",\"values\":[{\"base\":\"yruo_celluar\"}]}";
        // Same request and unwrapping as the summary status, differing only in the base name.
        Response response = sendRequestCheckResponse(requestJson);

        // Extract cellular status
        return response.getJsonObject()
                .getJSONArray("result").getJSONObject(0)
                .getJSONArray("get").getJSONObject(0)
                .getJSONObject("value");
    }

    public JSONObject requestSmsInbox(Instant startDate, Instant endDate, String sender, int startIndex, int limit) throws RouterResponseException, HttpResponseException {
        return requestSmsBox("inbox", startDate, endDate, sender, startIndex, limit);
    }

    public JSONObject requestSmsOutbox(Instant startDate, Instant endDate, String recipient, int startIndex, int limit) throws RouterResponseException, HttpResponseException {
        return requestSmsBox("outbox", startDate, endDate, recipient, startIndex, limit);
    }

    /**
     * boxName fills both the function and the base, so "inbox" with limit 20 and startIndex 0
     * sends function "query_inbox" with "limit":20,"start":0.
     */
    public JSONObject requestSmsBox(String boxName, Instant startDate, Instant endDate, String toFrom, int startIndex, int limit) throws RouterResponseException, HttpResponseException {
        Objects.requireNonNull(boxName);
        log.fine("Requesting SMS " + boxName);

        // Create date strings
        String start = startDate != null ? DateTimeUtils.instantToString(startDate) : "";
        // A null date is sent as an empty string. Date strings are inserted between quotes without
        // escaping, so they must contain no quote characters.
        String end = endDate != null ? DateTimeUtils.instantToString(endDate) : "";

        // toFrom goes into the "from" field for both boxes, including a recipient for the outbox;
        // null becomes an empty quoted string.
        String requestJson = "{\"id\":0,\"execute\":1,\"core\":\"yruo_sms\",\"function\":\"query_" + boxName + "\",\"values\":[{\"base\":\"query_" + boxName + "\",\"limit\":" + limit + ",\"start\":" + startIndex + ",\"language\":\"en\",\"key\":\"time\",\"order\":0,\"start_date\":\"" + start + "\",\"end_date\":\"" + end + "\",\"from\":" + JSONObject.quote(toFrom != null ? toFrom : "") + "}]}";
        Response response = sendRequestCheckResponse(requestJson);

        // Extract box contents
        return response.getJsonObject()
                .getJSONArray("result").getJSONObject(0);
    }

    public void requestReboot() throws RouterResponseException, HttpResponseException {
        log.fine("Requesting router reboot");

        String requestJson = "{\"id\":0,\"execute\":1,\"core\":\"yruo_upgrade\",\"function\":\"reboot\",\"values\":[{}]}";
        // Reboot sends the cookie but skips the status check, so only the HTTP code and the error
        // object are checked.
        sendRequestCheckResponse(requestJson, true, true);
    }

    // === Login ===

    public void sendLoginRequest() throws RouterResponseException, HttpResponseException {
        log.fine("Sending login request");

        // Get credentials
        String username = credentialsSupplier.get().getUsername();
        String password = credentialsSupplier.get().getPassword();

        // Check credentials
        if (username.isEmpty())
            throw new RuntimeException("Username is blank");
        // Only empty strings are rejected: a whitespace-only value passes, and a null value fails
        // with NullPointerException from isEmpty.
        if (password.isEmpty())
            throw new RuntimeException("Password is blank");

        // Encrypt password
        try {
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKey aesKey = new SecretKeySpec(keyBytes, "AES");
            // With a fixed key and an explicit IV, CBC encryption is deterministic, so the same
            // password always yields the same ciphertext.
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(ivBytes), new SecureRandom());
            byte[] cipher = aesCipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // PKCS5 padding rounds up to 16-byte blocks: a 5-byte password gives 16 cipher bytes
            // and 24 Base64 characters, and a 16-byte one gives 32 bytes and 44 characters. Base64
            // output has no quote or backslash, so it is inserted into the JSON unquoted.
            password = new String(Base64.getEncoder().encode(cipher), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any crypto failure, including an unavailable algorithm, surfaces as an unchecked
            // RuntimeException.
            throw new RuntimeException("Failed to encrypt password", e);
        }

        // Send login request
        String requestJson = "{\"id\":\"0\",\"execute\":1,\"core\":\"user\",\"function\":\"login\",\"values\":[{\"username\":" + JSONObject.quote(username) + ",\"password\":\"" + password + "\"}]}";
        // The login is sent without the cookie, and therefore is not logged. A negative status
        // throws here, before any cookie is read.
        Response response = sendRequestCheckResponse(requestJson, false, false);

        // Store tokens
        boolean tokenUpdated = false;
        // Header names match case-insensitively. Everything after the first '=' is kept, so
        // "td=abc123" stores "abc123", along with any attributes that follow it in the same
        // header.
        for (Header header : response.getHeaders("Set-Cookie")) {
            String value = header.getValue();
            if (value.startsWith("loginname=")) {
                loginName = value.substring(value.indexOf("=") + 1);
            }
            if (value.startsWith("td=")) {
                token = value.substring(value.indexOf("=") + 1);
                // If td appears more than once, the last one wins; an empty value leaves or resets
                // tokenUpdated to false.
                tokenUpdated = !token.isEmpty();
            }
        }

        // Check token update
        if (!tokenUpdated) {
            JSONObject responseJson = response.getJsonObject();
            // A reply without a status field throws JSONException here instead of the
            // RouterResponseException.
            int status = responseJson.getNumber("status").intValue();
            JSONArray result = responseJson.optJSONArray("result");
            throw new RouterResponseException("Token not updated: Status: " + status + (result != null ? ": Result: " + result : ""));
        }
    }

    // === Send Request ===

    private Response sendRequestCheckResponse(String requestJson) throws RouterResponseException, HttpResponseException {
        // Default path: send the session cookie and require a non-negative status.
        return sendRequestCheckResponse(requestJson, true, false);
    }

    /**
     * Checks run in order: HTTP code, then the error object, then status. A reply that fails
     * several checks is reported by the first one.
     */
    private Response sendRequestCheckResponse(String requestJson, boolean setAuthCookie, boolean skipRouterStatusCheck) throws RouterResponseException, HttpResponseException {
        Response response = sendRequest(requestJson, setAuthCookie);
        int responseCode = response.getStatusCode();
        String responseMsg = response.getReasonPhrase();

        // Any 2xx passes, for example 204; 302 or 500 throws HttpResponseException with the reason
        // phrase.
        if (responseCode < 200 || responseCode >= 300) {
            log.finer("Bad HTTP Response: " + responseCode + ": " + responseMsg);
            throw new HttpResponseException(responseCode, responseMsg);
        }

        // Check for error
        JSONObject error = response.getJsonObject().optJSONObject("error");
        if (error != null) {
            log.finer("Router Error: " + error);
            throw new RouterResponseException(error.toString());
        }

        // Check status
        if (!skipRouterStatusCheck) {
            int status = response.getJsonObject().getNumber("status").intValue();
            // Zero and positive statuses pass. A status of -1 throws, with the result array
            // appended when present.
            if (status < 0) {
                JSONArray result = response.getJsonObject().optJSONArray("result");
                String msg = "Bad Router Status: " + status + (result != null ? ": Result: " + result : "");
                log.finer(msg);
                throw new RouterResponseException(msg);
            }
        }

        log.finer("Response OK");
        return response;
    }

    /**
     * IO and privileged-action failures are wrapped in RuntimeException, so the checked exceptions
     * callers see come only from the response checks. A body that is not a JSON object throws
     * JSONException.
     */
    private Response sendRequest(String requestJson, boolean sendAuthCookie) {
        try {
            HttpPost request = new HttpPost(addressBaseSupplier.get() + "/cgi");
            // Only the connect timeout comes from the supplier, read as milliseconds.
            request.setConfig(RequestConfig.custom().setConnectTimeout(requestTimeoutSupplier.get(), TimeUnit.MILLISECONDS).build());
            request.setEntity(new StringEntity(requestJson));
            // Login requests carry the password and are not logged
            if (sendAuthCookie) {
                log.finer("Request JSON:\n" + EntityUtils.toString(request.getEntity()));
            }
            request.addHeader("Content-Type", "application/json");
            if (sendAuthCookie) {
                // Before a successful login both fields are null, so the header carries the
                // literal text "null".
                request.addHeader("Cookie", "loginname=" + loginName + "; td=" + token);
            }

            // Send request in a privileged block
            try (CloseableHttpResponse response = AccessController.doPrivileged(
                    (PrivilegedExceptionAction<CloseableHttpResponse>) () -> httpClientSupplier.get().execute(request))) {
                // The body is read and parsed inside try-with-resources, before the response
                // closes. Code, headers and JSON are copied into Response so they outlive the
                // connection.
                return new Response(response.getCode(), response.getReasonPhrase(), response.getHeaders(), new JSONObject(EntityUtils.toString(response.getEntity())));
            }
        } catch (PrivilegedActionException e) {
            // Unwraps the cause so callers see the underlying exception.
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        } catch (IOException | ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Immutable snapshot of a reply, detached from the closed HTTP response.
     */
    private static class Response {
        public Response(int statusCode, String reasonPhrase, Header[] headers, JSONObject jsonObject) {
            this.statusCode = statusCode;
            this.reasonPhrase = reasonPhrase;
            // A null header array yields an empty list.
            if (headers != null) this.headers.addAll(Arrays.asList(headers));
            this.jsonObject = jsonObject;
        }

        public int getStatusCode() {return statusCode;}
        public String getReasonPhrase() {return reasonPhrase;}
        public List<Header> getHeaders() {return headers;}
        /**
         * Case-insensitive, so "set-cookie" matches "Set-Cookie"; returns a new list and leaves
         * the stored one unchanged.
         */
        public List<Header> getHeaders(String name) {
            return headers.stream()
                    .filter(h -> h.getName().equalsIgnoreCase(name))
                    .collect(Collectors.toList());
        }
        public JSONObject getJsonObject() {return jsonObject;}

        private final int statusCode;
        private final String reasonPhrase;
        private final List<Header> headers = new ArrayList<>();
        private final JSONObject jsonObject;
    }

    // === Private ===

    private static final Logger log = Logger.getLogger("innon.milesight.request");

    private final Supplier<String> addressBaseSupplier;
    private final Supplier<CloseableHttpClient> httpClientSupplier;
    private final Supplier<Credentials> credentialsSupplier;
    private final Supplier<Long> requestTimeoutSupplier;

    private String loginName;
    /**
     * Written only by sendLoginRequest and read by sendRequest.
     */
    private String token;

    private static final byte[] keyBytes = "1111111111111111".getBytes();
    /**
     * The 16-byte key selects AES-128, and the 16-byte IV matches the AES block size; both are the
     * same for every login.
     */
    private static final byte[] ivBytes = "2222222222222222".getBytes();
}
