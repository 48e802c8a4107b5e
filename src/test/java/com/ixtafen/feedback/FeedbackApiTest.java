/*
 * Checks how FeedbackApi parses the feedback reason tree and how it reads the feedback service's
 * answers. Servers run on the loopback interface, and FeedbackApi is pointed at them through the
 * SERVER_PROPERTY system property. Each test clears that property in a finally block, so later
 * tests see no leftover address. submitTo serves a fixed token answer on /token and a fixed answer
 * on every other path, counting those other requests as feedback calls.
 */
package com.ixtafen.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtafen.feedback.internal.FeedbackApi;
import com.ixtafen.feedback.internal.FeedbackReason;
import com.ixtafen.feedback.internal.FeedbackRequest;
import com.ixtafen.feedback.server.LocalFeedbackServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** FeedbackApi's rules for the reason tree and the service's answers. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackApiTest {

    @Test
    public void reasonsParseWithOrWithoutChildrenAndKeepWhatParsedBeforeAnError() throws Exception {
        List<FeedbackReason> reasons = new ArrayList<>();
        // Parses the REASONS tree shared with FeedbackFlowTest.
        FeedbackApi.parseReasons(reasons, new JSONArray(FeedbackFlowTest.REASONS));
        assertEquals(2, reasons.size());
        FeedbackReason.Scene drawing = reasons.get(0).getScenes().get(0);
        // Others entries are flagged by isOthers, both among a scene's subtypes and among a
        // reason's scenes.
        assertFalse(drawing.isOthers());
        assertTrue(drawing.getSubtypes().get(1).isOthers());
        assertTrue(reasons.get(0).getScenes().get(1).isOthers());
        // Descriptions are keyed by locale code.
        assertEquals("Fehler", reasons.get(0).getDescriptions().get("de"));
        // The second reason has no scenes.
        assertTrue(reasons.get(1).hasNoScenes());

        // The second scene has no locales: the reason stays, with its first scene only.
        reasons.clear();
        try {
            // parseReasons has already added the reason and its first scene when the failing child
            // throws, so the caller's list keeps the partial result.
            FeedbackApi.parseReasons(reasons, new JSONArray("[{\"id\":\"a\",\"locales\":{},\"children\":["
                    + "{\"id\":\"s\",\"locales\":{}},{\"id\":\"Others\"}]}]"));
        } catch (JSONException expected) {
            // parsing stops here
        }
        assertEquals(1, reasons.size());
        assertEquals(1, reasons.get(0).getScenes().size());
    }

    @Test
    public void nonOkAnswerGivesNoReasons() throws Exception {
        try (LocalFeedbackServer server = LocalFeedbackServer.start(0)) {
            System.setProperty(FeedbackApi.SERVER_PROPERTY, server.getAddress());
            // The server answers an unknown app with a non-OK status, which fetchReasons turns
            // into an empty list.
            assertTrue(FeedbackApi.fetchReasons(FeedbackApi.createHttpClient(), "no-such-app").isEmpty());
        } finally {
            System.clearProperty(FeedbackApi.SERVER_PROPERTY);
        }
    }

    /** A service that issues tokenAnswer, then answers feedback with feedbackAnswer. */
    private static boolean submitTo(String tokenAnswer, String feedbackAnswer, AtomicInteger feedbackCalls)
            throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only /token is the token request; every other path counts as a feedback call.
            boolean token = exchange.getRequestURI().getPath().equals("/token");
            if (!token) feedbackCalls.incrementAndGet();
            byte[] bytes = (token ? tokenAnswer : feedbackAnswer).getBytes(StandardCharsets.UTF_8);
            // The status is always 200, so the outcome depends only on the body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            // Built from the loopback address and the port the server picked.
            System.setProperty(FeedbackApi.SERVER_PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + server.getAddress().getPort());
            FeedbackRequest request = new FeedbackRequest(RuntimeEnvironment.getApplication(), "app-1", "1")
                    .setFeedbackType("love");
            // The server is stopped and the property cleared even when submitting throws.
            return FeedbackApi.submitFeedback(FeedbackApi.createHttpClient(), request);
        } finally {
            System.clearProperty(FeedbackApi.SERVER_PROPERTY);
            server.stop(0);
        }
    }

    @Test
    public void submitIsFalseOnSuccessFalseOrATokenAnswerWithoutData() throws Exception {
        AtomicInteger feedbackCalls = new AtomicInteger();
        String token = "{\"data\":{\"access_token\":\"t\"}}";
        // Only success true gives true; success false and a body without success both give false.
        assertTrue(submitTo(token, "{\"success\":true}", feedbackCalls));
        assertFalse(submitTo(token, "{\"success\":false}", feedbackCalls));
        assertFalse(submitTo(token, "{}", feedbackCalls));
        // Each of the three submissions reached the feedback path once, so the false results came
        // from the answers.
        assertEquals(3, feedbackCalls.get());
        // An access_token that is not under data counts as no token, so submit fails before
        // posting any feedback and the count stays at 3.
        assertFalse(submitTo("{\"access_token\":\"t\"}", "{\"success\":true}", feedbackCalls));
        assertEquals(3, feedbackCalls.get());
    }
}
