package com.ixtafen.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** FileDownloader against a server on this machine's loopback address. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/card.json", exchange -> {
            byte[] body = "{\"isOpen\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing.json", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        IxtafenAdConfig.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private FileDownloader.DownloadTask[] download(String url, int expectedCode) throws InterruptedException {
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);
        new FileDownloader().download(url, (task, status) -> results.add(new Object[]{task, status.code}));
        Object[] result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("no status reported", result);
        assertEquals(expectedCode, result[1]);
        return new FileDownloader.DownloadTask[]{(FileDownloader.DownloadTask) result[0]};
    }

    @Test
    public void downloadsIntoCacheAndReportsDone() throws Exception {
        String url = base + "/card.json";
        FileDownloader.DownloadTask task = download(url, 2)[0];
        File file = FileDownloader.getFile(url);
        assertNotNull(file);
        assertEquals(file.getPath(), task.filePath);
        assertTrue(file.getPath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        assertEquals("{\"isOpen\":true}", FileUtils.Text.readFile(task.filePath));
    }

    @Test
    public void httpErrorAndUnreachableServerReportFailed() throws Exception {
        download(base + "/missing.json", -1);
        assertNull(FileDownloader.getFile(base + "/missing.json"));
        server.stop(0);
        download(base + "/card-gone.json", -1);
    }
}
