/*
 * Tests ApiClient's HTTP path against a JDK HttpServer used as a proxy: requests stay addressed to
 * ApiClient.HOST while the JVM's proxy properties route them to the local server. One test records
 * the Host header and body of an article request and checks how the JSON reply is parsed; the
 * other points the proxy at a closed port and expects the connection failure wrapped in
 * Ka360Exception. tearDown stops the server and clears the properties so no later test is routed
 * here.
 */
package cn.pelmevia.cardmanager.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;


import org.robolectric.RuntimeEnvironment;

import cn.pelmevia.cardmanager.Ka360Exception;
import cn.pelmevia.cardmanager.bean.ArticleList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;

    /**
     * Applies to HTTP connections opened afterwards in this JVM.
     */
    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void articleListComesFromTheServerAndIsParsed() throws Exception {
        // Filled on the server thread and read after the request returns: index 0 the Host header,
        // index 1 the request body.
        final String[] seen = new String[2];
        // Port 0 picks a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/article/list.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Through a proxy the Host header still names the real host, which shows the
                // request was addressed to ApiClient.HOST.
                seen[0] = ex.getRequestHeaders().getFirst("Host");
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                // Reads the whole body byte by byte until end of stream.
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
                seen[1] = body.toString("UTF-8");
                byte[] out = ("{\"date\":\"2026-12-14\",\"index\":3,\"lastTime\":\"2026-12-14 08:00:00\","
                        + "\"bodyList\":[{\"autoID\":\"a1\",\"articleTitle\":\"信用卡还款\",\"flag\":1}]}")
                        .getBytes("UTF-8");
                // The exact length is given, so the response is sent with a fixed length instead
                // of chunked.
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        proxyTo(server.getAddress().getPort());

        ArticleList list = ApiClient.articleRequest(RuntimeEnvironment.getApplication(), 2);

        assertEquals(ApiClient.HOST, seen[0]);
        // The page number 2 arrives as the form body index=2.
        assertEquals("index=2", seen[1]);
        assertEquals(3, list.getIndex());
        assertEquals("2026-12-14 08:00:00", list.getLastTime());
        assertEquals(1, list.getArticleList().size());
        assertEquals("信用卡还款", list.getArticleList().get(0).getArticleTitle());
        assertEquals(1, list.getArticleList().get(0).getFlag());
    }

    @Test
    public void failedConnectionIsKa360Exception() throws Exception {
        // Binds a free port and closes it at once, so the proxy port has no listener and the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        proxyTo(port);
        try {
            // Calls HttpRequest.post directly with an empty parameter list.
            HttpRequest.post(RuntimeEnvironment.getApplication(),
                    ApiClient.WEB_IP + "article/list.json", new ArrayList<NameValuePair>());
            fail("no Ka360Exception");
        } catch (Ka360Exception e) {
            // The refused connection is kept as the cause, a ConnectException.
            assertEquals(java.net.ConnectException.class, e.getCause().getClass());
        }
    }
}
