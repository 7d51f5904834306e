// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.engine;

import android.util.Log;

import com.telmerex.mobile.sdk.api.types.NeonFileMetaValue;
import com.telmerex.mobile.sdk.core.ErrorCode;
import com.telmerex.mobile.sdk.core.ErrorFactory;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.handler.BackendHandler;
import com.telmerex.mobile.sdk.handler.DataHandler;
import com.telmerex.mobile.sdk.handler.SessionHandler;
import com.telmerex.mobile.sdk.handler.TransportHandler;
import com.telmerex.mobile.sdk.model.RegistrationFilter;
import com.telmerex.mobile.sdk.model.StakeholderProfile;
import com.telmerex.mobile.sdk.protocol.ExtendedDataFilter;
import com.telmerex.mobile.sdk.protocol.FileRecord;
import com.telmerex.mobile.sdk.protocol.FileRequest;
import com.telmerex.mobile.sdk.protocol.LocationFilter;
import com.telmerex.mobile.sdk.protocol.MessagingType;
import com.telmerex.mobile.sdk.protocol.PlatformType;
import com.telmerex.mobile.sdk.protocol.RequestOptions;
import com.telmerex.mobile.sdk.setup.ConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-process stand-in for the Telmerex backend. The backend's state (catalogue, issued tokens,
 * registered devices and their deployed files) lives in one Server per endpoint and account, so
 * it outlives the engines that SdkBackend.init makes. Results go back through the handlers into
 * the SdkContext: the session through SessionHandler, the catalogue and deployed files through
 * DataHandler; TransportHandler carries the device's queued requests and the token "SMS".
 * The catalogue comes from catalogue.json beside this class.
 */
public class BackendEngine {
    private static final Map<String, Server> SERVERS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<BackendHandler> handlers = new ArrayList<>();
    private Server server;

    public void addHandler(BackendHandler handler) {
        handlers.add(handler);
    }

    /**
     * Certificates are not checked by this stand-in; the endpoint must be https.
     */
    public void configure(String accountId, String clientId, String clientKey, boolean checkCertificates,
                          Certificate[] certificates, String endpoint) throws ConfigurationException {
        if (endpoint == null || !endpoint.startsWith("https://") || accountId.isEmpty()
                || clientId.isEmpty() || clientKey.isEmpty()) {
            throw new ConfigurationException(ErrorFactory.create(ErrorCode.INVALID_CONFIGURATION,
                    "Backend needs an https endpoint, an account id and client credentials", null));
        }
        synchronized (SERVERS) {
            String key = endpoint + "#" + accountId;
            Server found = SERVERS.get(key);
            if (found == null) {
                found = new Server(loadCatalogue(accountId));
                SERVERS.put(key, found);
            }
            server = found;
        }
    }

    public void registerDevice(long pollingInterval, String packageName, MessagingType messagingType, String gcmId,
                               RegistrationFilter locationFilter, RequestOptions requestOptions, String pushToken,
                               PlatformType platform, String deviceModel, String osVersion, String appVersion,
                               String sdkVersion) throws SdkException {
        Server s = server();
        if (requestOptions == null) {
            throw fail(ErrorCode.INVALID_ARGUMENT, "Registration without request options");
        }
        synchronized (s) {
            String token = requestOptions.token();
            if (token == null) {
                // Initiation: issue a token for the user and send it (one valid token per user).
                String userId = requestOptions.userId();
                if (userId == null || userId.isEmpty()) {
                    throw fail(ErrorCode.INVALID_ARGUMENT, "Registration without user id");
                }
                s.tokens.values().remove(userId);
                do {
                    token = String.format("%06d", RANDOM.nextInt(1_000_000));
                } while (s.tokens.containsKey(token));
                s.tokens.put(token, userId);
                handler(TransportHandler.class).deliverToken(userId, requestOptions.channel(), token);
                return;
            }
            String userId = s.tokens.remove(token);
            if (userId == null) {
                throw fail(ErrorCode.INVALID_TOKEN, "Registration token " + token + " was not issued or is used");
            }
            String sessionId = UUID.randomUUID().toString();
            s.devices.put(sessionId, new ArrayList<>());
            Log.i(TransportHandler.TAG, "Registered " + deviceModel + " (" + packageName + ") of " + userId);
            handler(SessionHandler.class).sessionOpened(sessionId);
            deliver(s, sessionId);
        }
    }

    public void deregisterDevice(String sessionId) throws SdkException {
        Server s = server();
        synchronized (s) {
            if (sessionId == null || s.devices.remove(sessionId) == null) {
                throw fail(ErrorCode.NOT_REGISTERED, null);
            }
            handler(SessionHandler.class).sessionClosed();
        }
    }

    /**
     * Works off the device's queued requests (deploying a requested definition as a new file with
     * its own id, or removing a file), then delivers the catalogue and the device's files.
     */
    public void synchronize(String sessionId, boolean updateCapabilities) throws SdkException, ConfigurationException {
        if (server == null) {
            throw new ConfigurationException(ErrorFactory.create(ErrorCode.INVALID_CONFIGURATION, "Backend not configured", null));
        }
        Server s = server;
        synchronized (s) {
            List<FileRecord> files = device(s, sessionId);
            for (FileRequest request : handler(TransportHandler.class).takeRequests()) {
                Definition definition = s.find(request.definitionName(), request.projectId());
                if (request.removeFileId() != null) {
                    files.removeIf(file -> Arrays.equals(file.fileId(), request.removeFileId()));
                } else if (definition == null) {
                    Log.w(TransportHandler.TAG, "Request for unknown definition " + request.definitionName());
                } else {
                    files.add(definition.deploy(request.parameters()));
                }
            }
            deliver(s, sessionId);
        }
    }

    public void selectLocation(String sessionId, String locationId) throws SdkException {
        checkSession(sessionId);
    }

    public void setLocationFilter(String sessionId, LocationFilter locationFilter,
                                  List<ExtendedDataFilter> extendedDataFilters) throws SdkException {
        checkSession(sessionId);
    }

    public void setStakeholderProfile(String sessionId, StakeholderProfile stakeholderProfile) throws SdkException {
        checkSession(sessionId);
    }

    public void updateNotificationParameters(String sessionId, long pollingInterval, String packageName,
                                             MessagingType messagingType, String pushToken, String deviceModel,
                                             String osVersion, String appVersion, PlatformType platform,
                                             String sdkVersion) throws SdkException {
        checkSession(sessionId);
    }

    private void checkSession(String sessionId) throws SdkException {
        Server s = server();
        synchronized (s) {
            device(s, sessionId);
        }
    }

    private void deliver(Server s, String sessionId) {
        List<FileRecord> offers = new ArrayList<>();
        for (Definition definition : s.catalogue) {
            offers.add(definition.offer);
        }
        handler(DataHandler.class).deliver(offers, new ArrayList<>(s.devices.get(sessionId)));
    }

    private Server server() throws SdkException {
        if (server == null) {
            throw fail(ErrorCode.INVALID_CONFIGURATION, "Backend not configured");
        }
        return server;
    }

    private static List<FileRecord> device(Server s, String sessionId) throws SdkException {
        List<FileRecord> files = sessionId == null ? null : s.devices.get(sessionId);
        if (files == null) {
            throw fail(ErrorCode.NOT_REGISTERED, null);
        }
        return files;
    }

    private <H extends BackendHandler> H handler(Class<H> type) {
        for (BackendHandler handler : handlers) {
            if (type.isInstance(handler)) {
                return type.cast(handler);
            }
        }
        throw new IllegalStateException("No " + type.getSimpleName() + " added");
    }

    private static SdkException fail(ErrorCode code, String message) {
        return new SdkException(ErrorFactory.create(code, message, null));
    }

    private static List<Definition> loadCatalogue(String accountId) throws ConfigurationException {
        try (InputStream in = BackendEngine.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue.json not on the class path");
            }
            JSONObject accounts = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("accounts");
            JSONArray entries = accounts.optJSONArray(accountId);
            List<Definition> catalogue = new ArrayList<>();
            for (int i = 0; entries != null && i < entries.length(); i++) {
                catalogue.add(new Definition(entries.getJSONObject(i)));
            }
            return catalogue;
        } catch (IOException | JSONException ex) {
            throw new ConfigurationException(ErrorFactory.create(ErrorCode.INVALID_CONFIGURATION, "Catalogue unreadable", ex));
        }
    }

    /**
     * Metadata values: a JSON string is a string value, a number a long value and
     * {"base64": "..."} a base64 value.
     */
    private static Map<String, NeonFileMetaValue> metaData(JSONObject json) throws JSONException {
        Map<String, NeonFileMetaValue> meta = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Number) {
                meta.put(key, NeonFileMetaValue.ofLong(((Number) value).longValue()));
            } else if (value instanceof JSONObject) {
                meta.put(key, NeonFileMetaValue.ofBase64(((JSONObject) value).getString("base64")));
            } else {
                meta.put(key, NeonFileMetaValue.ofString(String.valueOf(value)));
            }
        }
        return meta;
    }

    /**
     * A request definition of the catalogue and the file it deploys.
     */
    private static final class Definition {
        final FileRecord offer;
        final String deployedName;
        final String deployedDisplayName;
        final Map<String, NeonFileMetaValue> deployedMetaData;
        final JSONObject parameterKeys;

        Definition(JSONObject json) throws JSONException {
            JSONObject deploys = json.getJSONObject("deploys");
            offer = new FileRecord(null, json.getString("name"), json.getLong("project"),
                    json.optString("displayName"), json.optString("description"), new HashMap<>());
            deployedName = deploys.getString("name");
            deployedDisplayName = deploys.optString("displayName");
            deployedMetaData = metaData(deploys.optJSONObject("metaData") == null
                    ? new JSONObject() : deploys.getJSONObject("metaData"));
            parameterKeys = deploys.optJSONObject("parameterKeys") == null
                    ? new JSONObject() : deploys.getJSONObject("parameterKeys");
        }

        /**
         * A new file with a fresh id: the definition's metadata plus the parameters as strings,
         * each under its metadata key where the definition names one.
         */
        FileRecord deploy(Map<String, String> parameters) {
            Map<String, NeonFileMetaValue> meta = new LinkedHashMap<>(deployedMetaData);
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                meta.put(parameterKeys.optString(parameter.getKey(), parameter.getKey()),
                        NeonFileMetaValue.ofString(parameter.getValue()));
            }
            byte[] fileId = new byte[8];
            RANDOM.nextBytes(fileId);
            return new FileRecord(fileId, deployedName, offer.projectId(), deployedDisplayName, offer.description(), meta);
        }
    }

    /**
     * One backend: its catalogue, the tokens it issued (token to user id) and its registered
     * devices (session id to deployed files).
     */
    private static final class Server {
        final List<Definition> catalogue;
        final Map<String, String> tokens = new HashMap<>();
        final Map<String, List<FileRecord>> devices = new HashMap<>();

        Server(List<Definition> catalogue) {
            this.catalogue = catalogue;
        }

        Definition find(String name, long projectId) {
            for (Definition definition : catalogue) {
                if (definition.offer.definitionName().equals(name) && definition.offer.projectId() == projectId) {
                    return definition;
                }
            }
            return null;
        }
    }
}
