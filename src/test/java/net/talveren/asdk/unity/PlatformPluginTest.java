/*
 * Tests GreePlatformPlugin.signRequest against a local HTTP server that records every request it
 * receives. Each test then checks what the server saw, the OnSuccess or OnFailure message sent to
 * the game, and the store behind getResponse, which hands each body out once. A new server on a
 * free port is started before each test and stopped after it, and the platform.api property is
 * cleared afterwards, so no test sees another's traffic or settings.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlatformPluginTest extends UnityTestBase {
    /**
     * The plugin is a singleton, so any response it stores outlives a single test unless
     * getResponse takes it out.
     */
    private final GreePlatformPlugin plugin = GreePlatformPlugin.getInstance();
    /**
     * Each entry is "METHOD URI BODY X-Game" joined by single spaces. An empty body leaves two
     * spaces in a row, and a missing X-Game header shows as "null".
     */
    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " "
                    + exchange.getRequestHeaders().getFirst("X-Game"));
            // The /missing path answers 404 with no body, because a length of -1 tells HttpServer
            // to send none. Every other path answers 200 with {"ok":true}.
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] reply = missing ? new byte[0] : "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            // HttpServer normalises header names to "X-reply", which is why the test looks up that
            // casing.
            exchange.getResponseHeaders().add("X-Reply", "yes");
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Without this, the API base set by one test would leak into later relative-path requests.
        System.clearProperty("platform.api");
    }

    /**
     * The payload is a JSON string literal that holds a JSON document, so it is unquoted before it
     * is parsed.
     */
    private JSONObject message(String method) throws Exception {
        return new JSONObject(unquote(payload(method)));
    }

    @Test
    public void signedRequestAnswersWithAKeyToTheBodyOnce() throws Exception {
        // The GET params end up in the query string, not the body, and the X-Game header from the
        // headers JSON reaches the server.
        plugin.signRequest("Game", "g1", base + "/api/scores", "GET", "{\"user\":\"1001\"}", "{\"X-Game\":\"ark\"}");

        assertEquals("GET /api/scores?user=1001  ark", requests.get(0));
        JSONObject answer = message("OnSuccess");
        assertEquals(200, answer.getInt("responseCode"));
        assertEquals("yes", answer.getJSONObject("headers").getString("X-reply"));
        String key = answer.getString("guid");
        assertEquals("{\"ok\":true}", plugin.getResponse(key));
        // A second read of the same key gives null, so each body can be taken only once.
        assertNull(plugin.getResponse(key));
    }

    @Test
    public void bodyOfAPostAndAPathResolvedAgainstTheApiSetting() throws Exception {
        System.setProperty("platform.api", base);
        // The relative path is resolved against platform.api. The POST body is form-encoded ("hi
        // there" becomes hi+there), and the empty headers string sends no X-Game.
        plugin.signRequest("Game", "g2", "/api/texts", "POST", "{\"text\":\"hi there\"}", "");

        assertEquals("POST /api/texts text=hi+there null", requests.get(0));
        assertEquals(200, message("OnSuccess").getInt("responseCode"));
    }

    @Test
    public void failureWithoutBodyStoresAnEmptyResponse() throws Exception {
        // Null headers are accepted. The 404 goes to OnFailure, and the missing body is stored as
        // "" rather than null.
        plugin.signRequest("Game", "g3", base + "/missing", "DELETE", "{}", null);

        JSONObject answer = message("OnFailure");
        assertEquals(404, answer.getInt("responseCode"));
        assertEquals("", plugin.getResponse(answer.getString("guid")));
    }

    @Test
    public void badParamJsonSendsNothing() {
        // The params are not JSON and, in the next call, the headers are a JSON array rather than
        // an object. Both calls are expected to stop before any request or message.
        plugin.signRequest("Game", "g4", base + "/api", "GET", "not json", null);
        plugin.signRequest("Game", "g5", base + "/api", "GET", "{}", "[1]");

        assertTrue(requests.isEmpty());
        assertTrue(sent("OnSuccess").isEmpty());
        assertTrue(sent("OnFailure").isEmpty());
    }

    @Test
    public void settingsAreSetAndReadBack() {
        GreePlatformSettingsPlugin settings = GreePlatformSettingsPlugin.getInstance();
        settings.setNotificationEnabled(false);
        settings.setLocalNotificationEnabled(false);
        settings.setNotificationsAtScreenBottom(true);
        // The settings live in a singleton, so the finally block restores enabled notifications
        // and the non-bottom position for later tests even if an assertion fails.
        try {
            assertFalse(settings.getNotificationEnabled());
            assertFalse(settings.getLocalNotificationEnabled());
            assertTrue(settings.isNotificationsAtScreenBottom());
        } finally {
            settings.setNotificationEnabled(true);
            settings.setLocalNotificationEnabled(true);
            settings.setNotificationsAtScreenBottom(false);
        }
        assertTrue(settings.getNotificationEnabled());
    }
}
