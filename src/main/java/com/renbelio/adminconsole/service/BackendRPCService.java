/*
 * Runs request/response calls over a publish-subscribe message bus. initialize builds the bus and
 * subscribes to the responses topic, which pushes raw bytes into consumerQueue, and then starts
 * consumerThread on processQueue. Each request method builds a header and a body carrying a random
 * UUID requestId, registers a CompletableFuture under that id and publishes. processQueue matches
 * the payload's requestId to that future and completes it or fails it. Every bus call is made
 * under lock. initialize must run before any request, and shutdown interrupts the consumer and
 * stops the subscription.
 */
package com.renbelio.adminconsole.service;

import com.renbelio.adminconsole.BulkDispositionParams;
import com.renbelio.adminconsole.Configuration;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceMap;
import org.core.kernel.BrCastNonDurables;
import org.core.kernel.MessageBusDriver;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("squid:S1192")
public class BackendRPCService {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackendRPCService.class);

    private static final String UNEXPECTED_ERROR = "Unexpected error";

    private static final String REQUESTS_TOPIC_NAME = "Five9.SCCAdminRequests";
    private static final String RESPONSES_TOPIC_NAME = "Five9.SCCAdminResponses";
    private static final String REQUESTS_AC_ROOT_TOPIC_NAME = "five9.AgentRequests.";
    /**
     * The eventId that every accepted response must carry in its context.
     */
    private static final int RPC_EVENTS = 10005;

    public static final int SCC_ADMIN_TOKEN_REFRESH_REQUEST = 70000;
    public static final int SCC_ADMIN_TOKEN_REFRESH_RESPONSE = 70001;
    public static final int SCC_ADMIN_QUERY_BASED_BULK_DISPOSITION_REQUEST = 70002;
    public static final int SCC_ADMIN_QUERY_BASED_BULK_DISPOSITION_RESPONSE = 70003;

    /**
     * Keyed by response message id. It serves both as the set of accepted message ids and as the
     * source of the exception text used when a response reports failure.
     */
    private static final Map<Integer, String> futureExceptionMessages;

    static {
        futureExceptionMessages = new HashMap<>();
        futureExceptionMessages.put(SCC_ADMIN_TOKEN_REFRESH_RESPONSE, "Token refresh failed");
        futureExceptionMessages.put(SCC_ADMIN_QUERY_BASED_BULK_DISPOSITION_RESPONSE, "Bulk disposition failed");
    }

    private BrCastNonDurables messageBus;
    /**
     * Serializes every call on messageBus (startPush, basicSend, stopPush) and guards consumerTag.
     */
    private final Object lock = new Object();

    private final LinkedBlockingQueue<byte[]> consumerQueue = new LinkedBlockingQueue<>();
    private final Thread consumerThread = new Thread(this::processQueue);
    /**
     * Accessed by both the request threads and the consumer thread, hence the synchronized
     * wrapper. Keys are strong but values are weak, so once no caller holds a returned future its
     * entry can be cleared, and a later response for it finds nothing.
     */
    private final Map<String, CompletableFuture<JSONObject>> futures =
            Collections.synchronizedMap(
                    new ReferenceMap<>(AbstractReferenceMap.ReferenceStrength.HARD, AbstractReferenceMap.ReferenceStrength.WEAK));

    /**
     * Set by initialize and passed to stopPush in shutdown.
     */
    private String consumerTag;

    /**
     * The bytes hold a UTF-8 JSON envelope whose "message" field is itself a JSON string that is
     * parsed a second time, e.g. {"message":"{\"context\":{...},\"payLoad\":{...}}"}. Malformed
     * JSON throws JSONException, which processQueue's Throwable handler logs.
     */
    private JSONObject parseMessageBytes(byte[] bs) throws JSONException {
        final JSONObject responseData = new JSONObject(new String(bs, StandardCharsets.UTF_8));
        final String messageString = responseData.optString("message", null);

        if (messageString == null) {
            LOGGER.warn("Message is null");
            return null;
        }
        return new JSONObject(messageString);
    }

    /**
     * Checks run in order: message, context, eventId equal to RPC_EVENTS, a registered messageId,
     * then payload. Any failed check logs and skips that message. Errors other than interruption
     * are only logged, so one bad message does not stop the thread.
     */
    private void processQueue() {
        boolean shouldStop = false;
        while (!shouldStop) {
            try {
                final byte[] responseBytes = consumerQueue.take();
                final JSONObject message = parseMessageBytes(responseBytes);
                if (message == null) {
                    continue;
                }

                final JSONObject context = message.optJSONObject("context");
                if (context == null) {
                    LOGGER.error("Context is null");
                    continue;
                }

                // optInt returns 0 when the key is absent, so a missing id is rejected as
                // unsupported.
                final int eventId = context.optInt("eventId");
                if (eventId != RPC_EVENTS) {
                    LOGGER.error("Unsupported event id: {}", eventId);
                    continue;
                }

                final int messageId = context.optInt("messageId");
                if (!futureExceptionMessages.containsKey(messageId)) {
                    LOGGER.error("Unsupported message id: {}", messageId);
                    continue;
                }

                final JSONObject payload = message.optJSONObject("payLoad");
                if (payload == null) {
                    LOGGER.error("Payload is null");
                    continue;
                }

                // A response whose requestId is absent, or has no registered future, is dropped
                // without completing anything.
                final String correlationId = payload.optString("requestId", null);
                // A missing result counts as false. For example, messageId 70001 with result false
                // fails the future with IllegalArgumentException("Token refresh failed").
                final boolean success = Boolean.TRUE.equals(payload.optBoolean("result", false));

                if (correlationId != null) {
                    LOGGER.debug("Received response for request: {}", correlationId);
                    final CompletableFuture<JSONObject> completableFuture = this.futures.get(correlationId);
                    if (completableFuture != null) {
                        LOGGER.debug("Future has been found, completing it");
                        if (success) {
                            completableFuture.complete(payload);
                        } else {
                            completableFuture.completeExceptionally(
                                    new IllegalArgumentException(futureExceptionMessages.get(messageId)));
                        }
                    }
                }
            } catch (InterruptedException e) {
                // take throws this when shutdown interrupts the thread. An interrupt that arrives
                // while a message is being handled keeps the flag set, so the next take throws at
                // once.
                LOGGER.debug("Thread has been interrupted and is now exiting...");
                shouldStop = true;
            } catch (Throwable t) {
                LOGGER.error(UNEXPECTED_ERROR, t);
            }
        }
    }

    /**
     * A null messaging path falls back to the driver's default constructor. Messages pushed before
     * the thread starts wait in consumerQueue. A second call throws IllegalThreadStateException
     * from Thread.start.
     */
    public void initialize() {
        String messagingPath = Configuration.getInstance().getMessagingPath();
        MessageBusDriver messageBusDriver;
        if (messagingPath != null) {
            messageBusDriver = new MessageBusDriver(messagingPath);
        } else {
            messageBusDriver = new MessageBusDriver();
        }
        this.messageBus = messageBusDriver.PubSub().Broadcast().NonDurables();

        synchronized (lock) {
            this.consumerTag = messageBus.startPush(RESPONSES_TOPIC_NAME, consumerQueue);
        }

        consumerThread.start();
    }

    /**
     * The future is registered before sending, so even an immediate response can find it. Send
     * failures are logged and rethrown to the caller.
     */
    private Future<JSONObject> sendRPCRequest(String topic, String correlationId, JSONObject header, JSONObject body) throws Exception {
        final JSONObject request = new JSONObject();
        request.put("header", header);
        request.put("body", body);

        final byte[] requestBytes = request.toString().getBytes(StandardCharsets.UTF_8);

        final CompletableFuture<JSONObject> future = new CompletableFuture<>();
        this.futures.put(correlationId, future);

        LOGGER.debug("Sending message on topic[{}] correlationId[{}]", topic, correlationId);

        synchronized (lock) {
            try {
                this.messageBus.basicSend(topic, requestBytes);
            } catch (Exception e) {
                LOGGER.error(UNEXPECTED_ERROR, e);
                throw e;
            }
        }

        return future;
    }

    /**
     * The returned future completes with the response payload when result is true, and fails with
     * "Token refresh failed" otherwise.
     */
    public Future<JSONObject> requestRefreshToken(long tenantId, long tokenId) throws Exception {
        final String correlationId = UUID.randomUUID().toString();

        final JSONObject header = new JSONObject();
        header.put("msgType", SCC_ADMIN_TOKEN_REFRESH_REQUEST);

        final JSONObject body = new JSONObject();
        body.put("tenantId", tenantId);
        body.put("tokenId", tokenId);
        body.put("requestId", correlationId);

        return sendRPCRequest(REQUESTS_TOPIC_NAME, correlationId, header, body);
    }

    public Future<JSONObject> requestBulkDisposition(long tenantId, BulkDispositionParams parameters) throws Exception {
        final String correlationId = UUID.randomUUID().toString();

        final JSONObject header = new JSONObject();
        header.put("msgType", SCC_ADMIN_QUERY_BASED_BULK_DISPOSITION_REQUEST);

        final JSONObject body = new JSONObject();
        body.put("tenantId", tenantId);
        body.put("parameters", parameters.toJSON());

        body.put("requestId", correlationId);

        // The topic is the root name with the tenant id appended, so tenant 42 publishes to the
        // root name followed by "42".
        return sendRPCRequest(REQUESTS_AC_ROOT_TOPIC_NAME + tenantId, correlationId, header, body);
    }

    /**
     * Interrupts the consumer before stopping the push. Futures still pending are left
     * uncompleted.
     */
    public void shutdown() {
        consumerThread.interrupt();

        synchronized (lock) {
            try {
                messageBus.stopPush(consumerTag);
            } catch (Exception e) {
                LOGGER.error(UNEXPECTED_ERROR, e);
            }
        }
    }
}
