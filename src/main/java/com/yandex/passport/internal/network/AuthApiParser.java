/*
 * Turns HTTP responses from the account backend into result objects or exceptions. Most public
 * parse methods read the body once through readBody, which closes the response, build a
 * JSONObject, turn the first entry of an "errors" array into an exception, then check "status" and
 * pull out the fields they need. Error codes come from getErrorCode, which accepts either plain
 * strings or objects with a field and a code. The static methods need no instance, while the
 * instance methods also use the injected clock for timestamps, the analytics tracker for success
 * or failure events and the account reporter for token errors and uids.
 */
package com.yandex.passport.internal.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.yandex.passport.api.Gender;
import com.yandex.passport.api.SocialProvider;
import com.yandex.passport.common.Clock;
import com.yandex.passport.common.account.MasterToken;
import com.yandex.passport.common.exception.CommonException;
import com.yandex.passport.internal.AccountConfiguration;
import com.yandex.passport.internal.analytics.AnalyticsHelper;
import com.yandex.passport.internal.analytics.AnalyticsTracker;
import com.yandex.passport.internal.entities.ClientToken;
import com.yandex.passport.internal.entities.JwtToken;
import com.yandex.passport.internal.entities.PersonProfile;
import com.yandex.passport.internal.entities.UserInfo;
import com.yandex.passport.internal.network.exception.BackendException;
import com.yandex.passport.internal.network.exception.LoginRequiredException;
import com.yandex.passport.internal.network.exception.NetworkException;
import com.yandex.passport.internal.network.exception.OtpInvalidException;
import com.yandex.passport.internal.network.exception.PartitionNotMatchedException;
import com.yandex.passport.internal.network.exception.SpecialErrorException;
import com.yandex.passport.internal.network.response.AccountSuggestResult;
import com.yandex.passport.internal.network.response.AuthMethod;
import com.yandex.passport.internal.network.response.AuthTrackType;
import com.yandex.passport.internal.network.response.AuthorizationStartResult;
import com.yandex.passport.internal.network.response.BackendResponse;
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult;
import com.yandex.passport.internal.network.response.LoginSdkResult;
import com.yandex.passport.internal.network.response.PhoneConfirmationResult;
import com.yandex.passport.internal.network.response.SendMagicLinkStatus;
import com.yandex.passport.internal.report.reporters.AccountReporter;
import com.yandex.passport.internal.ui.NetworkErrors;
import com.yandex.passport.internal.ui.social.gimap.ImapException;
import com.yandex.passport.internal.ui.social.gimap.LoginType;
import com.yandex.passport.javacompat.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses backend JSON responses.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AuthApiParser {

    // Only checkWithReport uses this, to send a success or failure event when one is given.
    @NonNull
    private final AnalyticsTracker analyticsTracker;
    // Gives the "now" timestamp stored with parsed user info by parseTokenResponse,
    // parseOtpResponse and parseUserInfoResponse.
    @NonNull
    private final Clock clock;
    // Receives the error text or the uid from parseClientTokenResponse and
    // parseLoginSdkTokenResponse before they return or throw.
    @NonNull
    private final AccountReporter accountReporter;

    // All three collaborators are kept as given. Static parse methods do not touch them, so those
    // can be called without an instance.
    public AuthApiParser(
            @NonNull AnalyticsTracker analyticsTracker,
            @NonNull Clock clock,
            @NonNull AccountReporter accountReporter) {
        this.analyticsTracker = analyticsTracker;
        this.clock = clock;
        this.accountReporter = accountReporter;
    }

    // Reads a two-level object shaped {group: {scopeKey: {"title": ...}}} into groups of scopes,
    // in the order that keys() yields them. For example, {"Profile":{"profile:read":{"title":"Read
    // profile"}}} gives one group "Profile" holding one scope with title "Read profile" and key
    // "profile:read". A scope without "title", or a value that is not an object, makes
    // getJSONObject or getString throw JSONException. An empty object gives an empty list.
    @NonNull
    private List<ExternalApplicationPermissionsResult.ScopeGroup> parseScopes(
            @NonNull JSONObject scopeGroupJson
    ) throws JSONException {
        // The size is only a capacity hint. The list grows as groups are added.
        List<ExternalApplicationPermissionsResult.ScopeGroup> scopeGroups = new ArrayList<>(scopeGroupJson.length());

        Iterator<String> scopeGroupKeys = scopeGroupJson.keys();
        while (scopeGroupKeys.hasNext()) {
            String scopeGroupKey = scopeGroupKeys.next();
            JSONObject scopesJson = scopeGroupJson.getJSONObject(scopeGroupKey);
            Iterator<String> scopesKeys = scopesJson.keys();
            List<ExternalApplicationPermissionsResult.Scope> scopes = new ArrayList<>(scopesJson.length());

            while (scopesKeys.hasNext()) {
                String scopesKey = scopesKeys.next();
                JSONObject scopeJson = scopesJson.getJSONObject(scopesKey);
                String title = scopeJson.getString("title");
                // The title comes first and the scope's own key second, so the key is kept as the
                // scope's identifier.
                scopes.add(new ExternalApplicationPermissionsResult.Scope(title, scopesKey));
            }
            scopeGroups.add(new ExternalApplicationPermissionsResult.ScopeGroup(scopeGroupKey, scopes));
        }
        return scopeGroups;
    }

    // Only the first error is looked at. "oauth_token.invalid" becomes CommonException and any
    // other code becomes NetworkException. With no errors, any "status" other than "ok" is thrown
    // as the message, and a missing "status" throws JSONException.
    public static void parseUpdatePersonProfileResponse(Response response) throws IOException, JSONException, NetworkException, CommonException {
        JSONObject jsonObject = parseResponseJson(response);
        String error = getFirstError(jsonObject, "errors");
        if (error != null) {
            // Must come before throwError, because throwError throws unconditionally and would
            // hide the token case.
            throwIfInvalidToken(error);
            throwError(error);
        }
        String status = jsonObject.getString("status");
        if (!status.equals("ok")) {
            throw new NetworkException(status);
        }
    }

    // Only the HTTP status code is used. The body is neither read nor parsed here.
    public static int parseTokenRevokingResponse(Response response) {
        return response.code();
    }

    // Returns the new track's "id" after the shared error check. A missing "id" throws
    // JSONException.
    public static String parseTrackCreationResponse(Response response) throws IOException, JSONException, CommonException, NetworkException {
        JSONObject jsonObject = parseResponseJson(response);
        checkErrors(jsonObject);
        return jsonObject.getString("id");
    }

    // Same flow as parseTrackCreationResponse, but the identifier is read from "track_id".
    public static String parseTrackWithUidResponse(Response response) throws IOException, JSONException, CommonException, NetworkException {
        JSONObject jsonObject = parseResponseJson(response);
        checkErrors(jsonObject);
        return jsonObject.getString("track_id");
    }

    // Same error and status handling as parseUpdatePersonProfileResponse, and nothing is returned
    // on success.
    public static void parseBindPhoneCommitResponse(Response response) throws IOException, JSONException, NetworkException, CommonException {
        JSONObject jsonObject = parseResponseJson(response);
        String error = getFirstError(jsonObject, "errors");
        if (error != null) {
            throwIfInvalidToken(error);
            throwError(error);
        }
        final String status = jsonObject.getString("status");
        if (!status.equals("ok")) {
            throw new NetworkException(status);
        }
    }

    // Wraps checkErrors so that an optional analytics event records the outcome: success=false
    // before the error is rethrown, success=true after a clean check. With a null event it behaves
    // exactly like checkErrors. Catching Throwable and rethrowing compiles because Java's precise
    // rethrow narrows e to the checked types the try block can throw.
    private void checkWithReport(
            JSONObject json,
            @Nullable AnalyticsHelper.Event reportEvent
    ) throws JSONException, CommonException, NetworkException {
        try {
            checkErrors(json);
        } catch (Throwable e) {
            if (reportEvent != null) {
                Map<String, String> params = AnalyticsHelper.createParams(false, null);
                analyticsTracker.report(reportEvent, params);
            }
            // Rethrows the same exception object, so callers see the original type and message
            // after the failure report.
            throw e;
        }
        if (reportEvent != null) {
            Map<String, String> params = AnalyticsHelper.createParams(true, null);
            analyticsTracker.report(reportEvent, params);
        }
    }

    // Variant of checkErrors that separates codes recognised by NetworkErrors.isSpecialError into
    // SpecialErrorException and skips the invalid-token check.
    private static void checkErrorsAndSpecial(JSONObject jsonObject) throws JSONException, NetworkException {
        String error = getFirstError(jsonObject, "errors");
        if (error != null) {
            throwIfSpecialError(error);
            throwError(error);
        }
    }

    // Shared first-error check: "oauth_token.invalid" becomes CommonException, any other code
    // NetworkException, and no errors (absent or empty array) returns normally.
    private static void checkErrors(JSONObject jsonObject) throws JSONException, CommonException, NetworkException {
        String error = getFirstError(jsonObject, "errors");
        if (error != null) {
            throwIfInvalidToken(error);
            throwError(error);
        }
    }

    // Exact string comparison, so a field-prefixed code such as "x.oauth_token.invalid" does not
    // match.
    private static void throwIfInvalidToken(@NonNull String error) throws CommonException {
        if (error.equals("oauth_token.invalid")) {
            throw new CommonException();
        }
    }

    private static void throwIfSpecialError(@NonNull String error) throws SpecialErrorException {
        if (NetworkErrors.isSpecialError(error)) {
            throw new SpecialErrorException(error);
        }
    }

    // Always throws. Its void return type means callers still need their own control flow after
    // calling it, such as the else branches below.
    private static void throwError(@NonNull String error) throws NetworkException {
        throw new NetworkException(error);
    }

    // An entry that is an object becomes "field.code", or just "code" when the field is empty. For
    // example, {"field":"password","code":"not_matched"} gives "password.not_matched". An object
    // lacking either key throws JSONException. A plain string entry is returned as is.
    @NonNull
    private static String getErrorCode(@NonNull JSONArray errors, int position) throws JSONException {
        JSONObject error = errors.optJSONObject(position);
        if (error != null) {
            String code = error.getString("code");
            String field = error.getString("field");
            return !TextUtils.isEmpty(field) ? field + '.' + code : code;
        } else {
            // optString yields "" for an index out of range and converts non-string values to
            // their text.
            return errors.optString(position);
        }
    }

    // Package-visible for tests. It throws JSONException when the text is not a JSON object.
    @VisibleForTesting
    @NonNull
    static JSONObject parseJson(@NonNull String response) throws JSONException {
        return new JSONObject(response);
    }

    @NonNull
    private static JSONObject parseResponseJson(@NonNull Response response) throws IOException, JSONException {
        return new JSONObject(readBody(response));
    }

    // The body can be read only once. Closing right after reading releases the connection, and any
    // second read of the same response is not possible. A missing body is reported as IOException
    // rather than null.
    @NonNull
    private static String readBody(@NonNull Response response) throws IOException {
        String bodyString;
        ResponseBody body = response.body();
        if (body != null) {
            bodyString = body.string();
        } else {
            bodyString = null;
        }
        // Runs before the null check, so the response is closed even when there is no body to
        // return.
        response.close();
        if (bodyString == null) {
            throw new IOException("empty response body");
        }
        return bodyString;
    }

    // Returns null both when the key is absent or not an array and when the array is empty, so
    // callers treat both as "no error".
    @Nullable
    private static String getFirstError(@NonNull JSONObject jsonObject, @NonNull String key) throws JSONException {
        final JSONArray errors = jsonObject.optJSONArray(key);
        if (errors == null || errors.length() == 0) {
            return null;
        }
        return getErrorCode(errors, 0);
    }

    // Unlike getFirstError, this collects every entry. An absent key and an empty array both give
    // null, never an empty list.
    @Nullable
    private static List<String> getErrorList(@NonNull JSONObject jsonObject, @NonNull String key) throws JSONException {
        final JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray == null) {
            return null;
        }
        List<String> res = new ArrayList<>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            String value = getErrorCode(jsonArray, i);
            if (value == null) {
                return null;
            }
            res.add(value);
        }
        return res.size() > 0 ? res : null;
    }

    // All three keys are required. A missing host, port or ssl throws JSONException, which stops
    // the ImapException from being built.
    @NonNull
    private static ImapException.Server parseHostSettings(JSONObject hostJson) throws JSONException {
        return new ImapException.Server(
                hostJson.getString("host"),
                hostJson.getInt("port"),
                hostJson.getBoolean("ssl")
        );
    }

    /* Shifts a timeout by the difference between the server time from the Date header
     * and the local time of the client.
     */
    private static long correctTimeout(Response response, long timeoutMillis) {
        // Uses the server's Date header. Without one, serverTime equals the local time and the
        // timeout comes back nearly unchanged.
        Date date = response.headers().getDate("Date");
        long serverTime = date != null ? date.getTime() : System.currentTimeMillis();
        // Subtracts the server-ahead offset. For example, a 60000 ms timeout with the server clock
        // 5000 ms ahead of the device gives 60000 - 5000 = 55000 ms, and a server 5000 ms behind
        // gives 65000 ms.
        return timeoutMillis - (serverTime - System.currentTimeMillis());
    }


    // Returns null when the outer object is missing, but once the outer object exists a missing
    // inner key throws JSONException.
    @Nullable
    private static String getNestedString(@NonNull JSONObject jsonObject,
                                          @NonNull String object,
                                          @NonNull String key) throws JSONException {
        JSONObject innerObject = jsonObject.optJSONObject(object);
        return innerObject == null ? null : innerObject.getString(key);
    }

    // The first error is checked in order: invalid token (CommonException), then special errors
    // (SpecialErrorException), then anything else (NetworkException). Success returns nothing.
    public static void parseSocialRegistrationFinishResponse(Response response) throws IOException, JSONException, NetworkException, CommonException {
        JSONObject jsonObject = parseResponseJson(response);
        String error = getFirstError(jsonObject, "errors");
        if (error != null) {
            throwIfInvalidToken(error);
            throwIfSpecialError(error);
            throwError(error);
        }
        checkErrorsAndSpecial(jsonObject);
    }

    // Builds the phone-binding confirmation from track id, formatted number, resend delay and code
    // length after the usual first-error check.
    public static PhoneConfirmationResult.BindPhoneConfirmationResult parseBindPhoneSubmitResponse(Response response) throws IOException, JSONException, NetworkException, CommonException {
        JSONObject jsonObject = parseResponseJson(response);
        String error = getFirstError(jsonObject, "errors");
        if (error != null) {
            throwIfInvalidToken(error);
            throwError(error);
        }
        final String trackId = jsonObject.getString("track_id");
        // The backend sends the delay in whole seconds. For example, 30 becomes 30000 ms, which
        // correctTimeout then shifts by the client and server clock difference.
        final long resendTimeoutMs = TimeUnit.SECONDS.toMillis(jsonObject.getInt("deny_resend_until"));
        final String phoneNumber = jsonObject.getJSONObject("number").getString("international");
        // When "code_length" is absent, the confirmation code is assumed to be 6 characters long.
        final int codeLength = jsonObject.optInt("code_length", 6);
        return new PhoneConfirmationResult.BindPhoneConfirmationResult(trackId, phoneNumber, correctTimeout(response, resendTimeoutMs), codeLength);
    }


    // Requires "account", its "display_name" and "person" objects. The individual person fields
    // and the "display_names" map are optional.
    public static PersonProfile parseGetPersonProfileResponse(Response response) throws IOException, JSONException, NetworkException, CommonException {
        JSONObject jsonObject = parseResponseJson(response);
        String error = getFirstError(jsonObject, "errors");
        if (error != null) {
            throwIfInvalidToken(error);
            throwError(error);
        }
        String status = jsonObject.getString("status");
        if (!status.equals("ok")) {
            throw new NetworkException(status);
        }

        final JSONObject account = jsonObject.getJSONObject("account");
        final JSONObject displayName = account.getJSONObject("display_name");
        String parsedDisplayName = JsonUtils.optString(displayName, "name");
        final JSONObject person = account.getJSONObject("person");
        String firstName = JsonUtils.optString(person, "firstname");
        String lastName = JsonUtils.optString(person, "lastname");
        String birthday = JsonUtils.optString(person, "birthday");
        String genderOrNull = JsonUtils.optString(person, "gender");
        // Only the keys of "display_names" are kept as the available display names, and their
        // values are ignored. When the object is absent the list stays null rather than empty.
        final JSONObject displayNames = account.optJSONObject("display_names");
        List<String> availableDisplayNames;
        if (displayNames == null) {
            availableDisplayNames = null;
        } else {
            final Iterator<String> keys = displayNames.keys();
            availableDisplayNames = new ArrayList<>();
            while (keys.hasNext()) {
                final String type = keys.next();
                availableDisplayNames.add(type);
            }
        }
        return new PersonProfile(parsedDisplayName,
                firstName,
                lastName,
                birthday,
                (genderOrNull == null ? null : Gender.Companion.fromString(genderOrNull)),
                availableDisplayNames);
    }

    // Success is signalled by the numeric status.status equal to 1, not by the string "ok" used
    // elsewhere. Any other value throws with "phrase trace" as the message, and a missing phrase
    // or trace throws JSONException.
    public static MasterToken parseMasterTokenByMailishAuthResponse(Response response) throws IOException, JSONException, NetworkException {
        JSONObject jsonObject = parseResponseJson(response);
        JSONObject status = jsonObject.getJSONObject("status");
        if (status.getInt("status") != 1) {
            String phrase = status.getString("phrase");
            String trace = status.getString("trace");
            throw new NetworkException(phrase + ' ' + trace);
        }
        return new MasterToken(jsonObject.getString("xtoken"));
    }

    // Same body format as parseMasterTokenByMailishAuthResponse, but failures go through
    // parseXTokenResult so they carry server hints.
    public static MasterToken parseMasterTokenByMailishAuthResponseExt(Response response) throws JSONException, IOException, ImapException {
        JSONObject jsonObject = parseResponseJson(response);
        return parseXTokenResult(jsonObject);
    }

    /*package*/ static MasterToken parseXTokenResult(JSONObject jsonObject) throws JSONException, ImapException {
        // On failure, the ImapException message is "phrase trace". Server settings are attached
        // only when the hint holds both imap_server and smtp_server, so a hint with just one of
        // them gives null servers.
        JSONObject status = jsonObject.getJSONObject("status");
        if (status.getInt("status") != 1) {
            String phrase = status.getString("phrase");
            String trace = status.getString("trace");
            JSONObject hint = jsonObject.optJSONObject("hint");
            ImapException.ServerPair servers = null;
            if (hint != null) {
                final JSONObject imapServerJson = hint.optJSONObject("imap_server");
                final JSONObject smtpServerJson = hint.optJSONObject("smtp_server");
                if (imapServerJson != null && smtpServerJson != null) {
                    servers = new ImapException.ServerPair(parseHostSettings(imapServerJson), parseHostSettings(smtpServerJson));
                }
            }
            // optString returns "" for a missing provider, which is mapped to a null login type
            // instead of being passed to LoginType.fromString.
            final String provider = jsonObject.optString("provider");
            final LoginType loginType = provider.equals("") ? null : LoginType.fromString(provider);
            throw new ImapException(phrase + ' ' + trace, servers, loginType);
        }
        return new MasterToken(jsonObject.getString("xtoken"));
    }

    // A non-ok status fails only when some error other than "account.auth_passed" remains. For
    // example, ["account.auth_passed"] returns normally, ["account.auth_passed","track.invalid"]
    // throws "track.invalid", and a non-ok status with no error list also returns normally.
    public void parseMultistepMagicLinkCommitResponse(Response response) throws IOException, JSONException, NetworkException {
        JSONObject json = parseJson(readBody(response));
        String status = json.getString("status");
        if (!"ok".equals(status)) {
            List<String> errorList = getErrorList(json, "errors");
            if (errorList != null) {
                // List.remove(Object) drops only the first match, so a second
                // "account.auth_passed" entry would still be thrown.
                errorList.remove("account.auth_passed");
                if (errorList.size() > 0) {
                    throw new NetworkException(errorList.get(0));
                }
            }
        }
    }

    // Any non-ok status throws: the first listed error when there is one, otherwise the status
    // text itself.
    public void parseMultistepMagicLinkInvalidateResponse(Response response) throws IOException, JSONException, NetworkException {
        JSONObject responseJson = parseJson(readBody(response));
        final String status = responseJson.getString("status");
        if (!"ok".equals(status)) {
            final List<String> errorList = getErrorList(responseJson, "errors");
            if (errorList != null && errorList.size() > 0) {
                throw new NetworkException(errorList.get(0));
            }
            throw new NetworkException(status);
        }
    }

    // Takes an already-read body string. On "ok", the master token comes from "x_token" and the
    // optional "access_token" becomes a client token of the given type. On other statuses,
    // specific error codes are mapped to dedicated exceptions.
    public BackendResponse parseTokenResponse(String response, String tokenType) throws JSONException, NetworkException, CommonException, PartitionNotMatchedException {
        JSONObject json = parseJson(response);
        String status = json.getString("status");
        if ("ok".equals(status)) {
            MasterToken uid = new MasterToken(json.getString("x_token"));
            // Removing keys changes only this local JSONObject. UserInfo below is parsed from the
            // original response string.
            json.remove("x_token");
            String accessToken = JsonUtils.optString(json, "access_token");
            ClientToken clientToken = (accessToken == null) ?
                    null :
                    new ClientToken(accessToken, tokenType);
            json.remove("access_token");
            // clock.now() supplies the timestamp stored with the parsed user info.
            UserInfo userInfo = ResponseParser.parseBody(response, clock.now());
            return new BackendResponse(uid, userInfo, clientToken);
        } else {
            List<String> errors = getErrorList(json, "errors");
            if (errors != null && errors.size() > 0) {
                // The checks run by priority, not by list position. For example,
                // ["action.impossible","partition.not_matched"] throws
                // PartitionNotMatchedException. Codes outside the three handled ones fall back to
                // the first error.
                if (errors.contains("partition.not_matched")) {
                    throw new PartitionNotMatchedException();
                } else if (errors.contains("dc_token.invalid")) {
                    throw new CommonException("dc_token.invalid");
                } else if (errors.contains("action.impossible")) {
                    throw new NetworkException("action.impossible");
                } else {
                    throw new NetworkException(errors.get(0));
                }
            } else {
                throw new NetworkException(status);
            }
        }
    }

    // Same success path as parseTokenResponse, but user info is built by UserInfo.fromJson on the
    // full body, and every failure is a plain NetworkException with the first error or else the
    // status.
    public BackendResponse parseTokenWithSession(Response response, String tokenType) throws IOException, JSONException, NetworkException {
        // The body is kept as a string because it is parsed twice: once here as JSON and once for
        // UserInfo.
        String body = readBody(response);
        JSONObject json = parseJson(body);
        String status = json.getString("status");
        if ("ok".equals(status)) {
            MasterToken uid = new MasterToken(json.getString("x_token"));
            json.remove("x_token");
            String accessToken = JsonUtils.optString(json, "access_token");
            ClientToken clientToken = (accessToken == null) ?
                    null :
                    new ClientToken(accessToken, tokenType);
            json.remove("access_token");
            UserInfo userInfo = UserInfo.Companion.fromJson(body, null);
            return new BackendResponse(uid, userInfo, clientToken);
        } else {
            List<String> errors = getErrorList(json, "errors");
            if (errors != null && errors.size() > 0) {
                throw new NetworkException(errors.get(0));
            } else {
                throw new NetworkException(status);
            }
        }
    }

    // "action.not_required" as the first error is treated as a result, not a failure. Any other
    // first error throws, as does a non-ok status.
    public SendMagicLinkStatus parseSendMagicLinkResponse(Response response) throws IOException, JSONException, NetworkException {
        JSONObject jsonObject = parseResponseJson(response);
        String error = getFirstError(jsonObject, "errors");
        if (error != null) {
            if ("action.not_required".equals(error)) {
                return SendMagicLinkStatus.notRequired();
            }
            throwError(error);
        }
        final String status = jsonObject.getString("status");
        if (!status.equals("ok")) {
            throw new NetworkException(status);
        }
        // Both values are read as optional strings and handed on unparsed, so either may be null
        // when the backend omits it.
        return SendMagicLinkStatus.create(JsonUtils.optString(jsonObject, "poll_interval"), JsonUtils.optString(jsonObject, "expires_in"));
    }

    @Nullable
    public UserInfo parseUserInfoResponse(Response response) throws IOException, JSONException, CommonException, NetworkException {
        // A 304 means the stored user info is still current. The body is not read (the response is
        // closed), and callers must keep what they already have when null comes back.
        if (response.code() == 304) {
            // Not modified
            response.close();
            return null;
        }

        String body = readBody(response);
        // With a null event this is only the first-error check, with no analytics report. An
        // invalid token therefore throws CommonException before any user info is built.
        checkWithReport(parseJson(body), null);

        int lastCheckedTimestamp = clock.now();
        // The ETag header may be absent. Whatever is returned is passed along with the body and
        // the check timestamp.
        return ResponseParser.parseBodyWithETag(body, response.header("ETag"), lastCheckedTimestamp);
    }

    // Expects "jwt" and a numeric "expires_in" on "ok". A non-ok status throws the first error or,
    // with none listed, the status.
    public JwtToken parseAnonymizedUserInfo(Response response) throws IOException, JSONException, NetworkException {
        JSONObject json = parseJson(readBody(response));
        String status = json.getString("status");
        if (!"ok".equals(status)) {
            List<String> errorList = getErrorList(json, "errors");
            if (errorList != null && errorList.size() > 0) {
                throw new NetworkException(errorList.get(0));
            }
            throw new NetworkException(status);
        }
        String jwtValue = json.getString("jwt");
        long expiresIn = json.getLong("expires_in");
        return new JwtToken(jwtValue, expiresIn);
    }

    // Lenient parser: it never throws for backend errors, and instead returns the errors list (or
    // null) inside the result for the caller to inspect. Most fields fall back to defaults, namely
    // "" for track_id, false for the two flags and -1 for primary_alias_type.
    public AuthorizationStartResult parseAuthorizationStartResponse(Response response) throws IOException, JSONException {
        JSONObject json = parseResponseJson(response);
        String trackId = json.optString("track_id");
        boolean authorizeAllowed = json.optBoolean("can_authorize");
        boolean registrationAllowed = json.optBoolean("can_register");
        int primaryAliasType = json.optInt("primary_alias_type", -1);
        String login = JsonUtils.optString(json, "masked_login");
        JSONArray authMethodsJson = json.optJSONArray("auth_methods");
        List<AuthMethod> authMethods = new ArrayList<>();
        if (authMethodsJson != null) {
            for (int i = 0; i < authMethodsJson.length(); i++) {
                // Method names that AuthMethod does not recognise come back null and are dropped,
                // so the list keeps only known methods in their original order.
                AuthMethod authMethod = AuthMethod.fromString(authMethodsJson.getString(i));
                if (authMethod != null) {
                    authMethods.add(authMethod);
                }
            }
        }
        List<String> errors = getErrorList(json, "errors");
        String phoneNumber = getNestedString(json, "phone_number", "international");
        String securePhoneNumber = getNestedString(json, "secure_phone_number", "masked_international");
        // When account_type is missing or unrecognised, the track type is derived from the primary
        // alias type instead, which is -1 if that was missing too.
        AuthTrackType type = AuthTrackType.fromString(JsonUtils.optString(json, "account_type"));
        type = type == null ? AuthTrackType.fromAliasType(primaryAliasType) : type;
        String magicLinkEmail = JsonUtils.optString(json, "magic_link_email");
        return new AuthorizationStartResult(authorizeAllowed, registrationAllowed, trackId, authMethods, errors, phoneNumber, login, type, magicLinkEmail, securePhoneNumber);
    }

    // On "ok" it builds a BackendResponse like parseTokenResponse. On failure, the chosen
    // exception carries the track id so the caller can continue the same flow.
    public BackendResponse parseOtpResponse(@NonNull Response response, @NonNull String trackId, @NonNull String tokenType)
            throws IOException, JSONException, BackendException, NetworkException, LoginRequiredException {
        String body = readBody(response);
        JSONObject json = parseJson(body);
        String status = json.getString("status");
        if ("ok".equals(status)) {
            MasterToken uid = new MasterToken(json.getString("x_token"));
            json.remove("x_token");
            String accessToken = JsonUtils.optString(json, "access_token");
            ClientToken clientToken = (accessToken == null) ?
                    null :
                    new ClientToken(accessToken, tokenType);
            json.remove("access_token");
            UserInfo userInfo = ResponseParser.parseBody(body, clock.now());
            return new BackendResponse(uid, userInfo, clientToken);
        } else {
            List<String> errors = getErrorList(json, "errors");
            String state = JsonUtils.optString(json, "state");
            // optString gives "" rather than null when no captcha URL is present.
            String captchaImageUrl = json.optString("captcha_image_url");
            if (errors != null && errors.size() > 0) {
                // The order matters: a required captcha wins over everything, then the "rfc_totp"
                // state, then an invalid or empty one-time password, and only then the first error
                // as a NetworkException. For example, errors ["rfc_otp.invalid"] with state
                // "rfc_totp" throw LoginRequiredException.
                if (errors.contains("captcha.required")) {
                    throw new BackendException("captcha.required", null, captchaImageUrl, trackId);
                } else if ("rfc_totp".equals(state)) {
                    throw new LoginRequiredException(errors.get(0), null, trackId);
                } else if (errors.contains("rfc_otp.invalid") || errors.contains("otp.empty")) {
                    throw new OtpInvalidException(errors.get(0), null, trackId);
                } else {
                    throw new NetworkException(errors.get(0));
                }
            } else {
                throw new NetworkException(status);
            }
        }
    }

    // Collapses the captcha and login-required outcomes of parseOtpResponse into NetworkException
    // with the same message, so callers only handle I/O, JSON and network failures.
    public BackendResponse parseOtpOrFail(@NonNull Response response, @NonNull String trackId, @NonNull String tokenType) throws IOException, JSONException, NetworkException {
        try {
            return parseOtpResponse(response, trackId, tokenType);
        } catch (BackendException e) {
            throw new NetworkException(e.getMessage());
        } catch (LoginRequiredException e) {
            throw new NetworkException(e.getMessage());
        }
    }

    // Errors are checked in three steps: the "errors" array via checkErrors, then a top-level
    // "code" field, then "status". It returns true only when all three pass.
    public boolean parseBindApplicationFinishResponse(Response response) throws IOException, JSONException, NetworkException, CommonException {
        JSONObject json = parseResponseJson(response);
        checkErrors(json);
        String code = json.optString("code");
        if (!TextUtils.isEmpty(code)) {
            // "AuthorizationRequiredError" is handled like an invalid token and thrown as
            // CommonException. Any other non-empty code becomes NetworkException.
            if (TextUtils.equals(code, "AuthorizationRequiredError")) {
                throw new CommonException();
            } else {
                throw new NetworkException(code);
            }
        }
        String status = json.getString("status");
        if (!TextUtils.equals(status, "ok")) {
            throw new NetworkException(status);
        }
        return true;
    }

    // Uses the OAuth-style top-level "error" string rather than an "errors" array. The error or
    // the uid is reported before returning or throwing.
    public String parseClientTokenResponse(Response response) throws IOException, JSONException, CommonException, NetworkException {
        JSONObject json = parseResponseJson(response);
        String error = JsonUtils.optString(json, "error");
        if (error != null) {
            accountReporter.reportError(error);
            // "invalid_grant" is the only error mapped to CommonException. Every other value goes
            // through throwError.
            if (error.equals("invalid_grant")) {
                throw new CommonException();
            } else {
                throwError(error);
            }
        } else {
            // optString gives "" when "uid" is missing, and that empty value is reported as is.
            accountReporter.reportUid(json.optString("uid"));
        }
        // Reached only without an "error". A missing "access_token" then throws JSONException.
        return json.getString("access_token");
    }

    // After the shared error check it requires request_id, client.scopes, already_granted_scopes
    // and requested_scopes. Title and icon are optional, and the confirmation flag defaults to
    // false.
    public ExternalApplicationPermissionsResult parseExternalApplicationPermissionsResponse(@NonNull Response response) throws IOException, JSONException, CommonException, NetworkException {
        JSONObject json = parseResponseJson(response);
        checkErrors(json);

        String requestId = json.getString("request_id");
        boolean requireUserConfirm = json.optBoolean("require_user_confirm", false);
        JSONObject client = json.getJSONObject("client");
        String name = JsonUtils.optString(client, "title");
        String icon = JsonUtils.optString(client, "icon_url");
        JSONObject scopesJson = client.getJSONObject("scopes");
        // The same parseScopes walk is applied to all three scope objects, so each must follow the
        // group, then scope, then title shape.
        List<ExternalApplicationPermissionsResult.ScopeGroup> scopeGroups = parseScopes(scopesJson);
        List<ExternalApplicationPermissionsResult.ScopeGroup> alreadyGranted = parseScopes(json.getJSONObject("already_granted_scopes"));
        List<ExternalApplicationPermissionsResult.ScopeGroup> requested = parseScopes(json.getJSONObject("requested_scopes"));

        return new ExternalApplicationPermissionsResult(
                requestId,
                name,
                icon,
                scopeGroups,
                requireUserConfirm,
                alreadyGranted,
                requested
        );
    }

    // Any first error becomes NetworkException here, with no special token handling. Each account
    // needs uid, login, avatar_url, display_name.name, primary_alias_type and allowed_auth_flows.
    public AccountSuggestResult parseGettingAccountSuggestionsResponse(Response response) throws IOException, JSONException, NetworkException {
        JSONObject json = parseResponseJson(response);
        String error = getFirstError(json, "errors");
        if (error != null) {
            throw new NetworkException(error);
        }
        JSONArray accountsJson = json.getJSONArray("accounts");
        List<AccountSuggestResult.Suggestion> accountsList = new ArrayList<>();
        for (int i = 0; i < accountsJson.length(); ++i) {
            JSONObject accountJson = accountsJson.getJSONObject(i);
            JSONObject phonenumber = accountJson.optJSONObject("phone_number");
            // The masked phone number is null only when "phone_number" is missing. An object
            // without the masked field gives "".
            final String phoneNumber = (phonenumber == null ? null : phonenumber.optString("masked_international"));
            final JSONArray flowsJson = accountJson.getJSONArray("allowed_auth_flows");
            final List<AccountSuggestResult.AuthFlow> flows = new ArrayList<>(flowsJson.length());
            for (int k = 0; k < flowsJson.length(); ++k) {
                // Each flow string is converted as is, and the result is added even when
                // AuthFlow.fromString does not recognise it.
                flows.add(AccountSuggestResult.AuthFlow.fromString(flowsJson.getString(k)));
            }
            JSONObject displayNames = accountJson.getJSONObject("display_name");
            JSONObject socials = displayNames.optJSONObject("social");
            SocialProvider socialProvider = null;
            if (socials != null) {
                // A social provider is set only for accounts whose display name has a "social"
                // object, and that object must then contain "provider".
                socialProvider = AccountConfiguration.socialProviders.fromString(socials.getString("provider"));
            }
            accountsList.add(
                    new AccountSuggestResult.Suggestion(
                            /* uid */ accountJson.getString("uid"),
                            /* login */ accountJson.getString("login"),
                            /* avatarUrl */ accountJson.getString("avatar_url"),
                            /* displayName */ displayNames.getString("name"),
                            /* phoneNumber */ phoneNumber,
                            /* authFlows */ flows,
                            /* aliasType */ accountJson.getInt("primary_alias_type"),
                            /* socialProvider */ socialProvider,
                            /* hasPlus */ accountJson.has("has_plus") && accountJson.getBoolean("has_plus")
                    )
            );
        }
        // Registration flows are required at the top level, and a missing array throws
        // JSONException even when accounts parsed fine.
        JSONArray registrationFlowsJson = json.getJSONArray("allowed_registration_flows");
        final List<AccountSuggestResult.SuggestionType> registrationFlows = new ArrayList<>(registrationFlowsJson.length());
        for (int i = 0; i < registrationFlowsJson.length(); ++i) {
            registrationFlows.add(AccountSuggestResult.SuggestionType.fromString(registrationFlowsJson.getString(i)));
        }
        return new AccountSuggestResult(accountsList, registrationFlows);
    }

    public JwtToken parseJwtToken(Response response) throws IOException, JSONException, NetworkException, CommonException {
        // The body is read before the status check so that, on failure, its raw text becomes the
        // NetworkException message.
        final String jwt = readBody(response);
        if (!response.isSuccessful()) {
            // HTTP 401 is treated like an invalid token (CommonException). Other non-2xx codes are
            // network errors.
            if (response.code() == 401) {
                throw new CommonException();
            } else {
                throw new NetworkException(jwt);
            }
        } else {
            // The whole body is the token. No expiry is known here, so 0 is passed.
            return new JwtToken(jwt, 0L);
        }
    }

    // Unlike parseUpdatePersonProfileResponse, "oauth_token.invalid" is not singled out here. Every error becomes a
    // NetworkException.
    public boolean parseLinkageCreationResponse(Response response) throws IOException, JSONException, CommonException, NetworkException {
        JSONObject json = parseResponseJson(response);
        String error = getFirstError(json, "errors");
        if (error != null) {
            throwError(error);
        }
        // Even with no errors, only a status of exactly "ok" counts as success. A missing status
        // throws JSONException.
        String status = json.getString("status");
        if (!TextUtils.equals(status, "ok")) {
            throw new NetworkException(status);
        }
        return true;
    }

    // Returns either a token result or a code result. Errors come from the "errors" array, where
    // "invalid_grant" gives CommonException and anything else NetworkException, and the first
    // error or the uid is reported either way.
    @NonNull
    public LoginSdkResult parseLoginSdkTokenResponse(Response response) throws IOException, JSONException, CommonException, NetworkException {
        JSONObject json = parseResponseJson(response);
        List<String> error = getErrorList(json, "errors");
        if (error != null && error.size() > 0) {
            accountReporter.reportError(error.get(0));
            if (error.get(0).equals("invalid_grant")) {
                throw new CommonException();
            } else {
                throwError(error.get(0));
            }
        } else {
            accountReporter.reportUid(json.optString("uid"));
        }
        String accessToken = json.optString("access_token");
        String tokenType = json.optString("token_type");
        // optLong gives 0 when "expires_in" is absent.
        long expiresIn = json.optLong("expires_in");

        // A token result needs both a non-empty access_token and a non-empty token_type. For
        // example, a body holding only "code" skips this branch and returns a code-only result.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(tokenType)) {
            return new LoginSdkResult(accessToken, tokenType, expiresIn);
        } else {
            String code = json.optString("code");
            if (!TextUtils.isEmpty(code)) {
                return new LoginSdkResult(code);
            }
        }

        // Reached when neither a complete token nor a code is present, and reported as malformed
        // JSON.
        throw new JSONException("access_token or code should be in response");
    }
}
