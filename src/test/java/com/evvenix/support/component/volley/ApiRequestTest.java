/*
 * Checks that a TopicDao square-list request ends in onError in two cases: when nothing is
 * listening, and when a local HttpServer on port 8360 answers /api with HTML instead of JSON. The
 * Recorder from ServerTestSupport collects the callbacks, and its failure method waits on the main
 * looper for them.
 */
package com.evvenix.support.component.volley;

import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.support.component.volley.ServerTestSupport.Recorder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import static com.evvenix.support.component.volley.ServerTestSupport.params;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void noServerOrABadReplyReachesOnError() throws Exception {
        assertNotNull(squareList().failure());

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8360), 0);
        server.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A 200 status with a body that is not JSON, so any error must come from reading
                // the reply and not from the connection.
                byte[] body = "<html>busy</html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The finally block stops the server with no delay even if the assert fails, so the port
        // is freed.
        try {
            assertNotNull(squareList().failure());
        } finally {
            server.stop(0);
        }
    }

    private static Recorder squareList() {
        TopicDao dao = new TopicDao(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        dao.setListener(recorder);
        // Recorder.failure then asserts that no bean arrived and returns the error.
        dao.getSquareList(params("params[lastId]", "0"), 100, false);
        return recorder;
    }
}
