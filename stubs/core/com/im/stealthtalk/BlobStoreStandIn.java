/*
 * Stand-in for the file storage service (Azure blob storage reached by SAS URLs): a small HTTP blob store on the
 * loopback. The core stand-in asks it for a blob's SAS URL; a PUT of a block blob with that URL's signature stores the
 * request's bytes and tells the core stand-in it arrived (as the storage tells the messenger server), and a GET with it
 * returns them. A test's own call makes it refuse uploads, as a storage that denies access does, or stalls them.
 */
package com.im.stealthtalk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

final class BlobStoreStandIn {
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;
    /** The blobs stored, and the signature issued for each name. */
    private static final Map<String, byte[]> blobs = new HashMap<>();
    private static final Map<String, String> signatures = new HashMap<>();
    private static boolean refusing;
    /** While set, an upload's answer waits, as on a slow network. */
    private static volatile CountDownLatch stalled;
    private static Consumer<String> arrived;

    private BlobStoreStandIn() {
    }

    /** The SAS URL of blob [name], with a new signature; [onArrival] hears of each upload stored under it. */
    static synchronized String SasUrl(String name, Consumer<String> onArrival) {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", BlobStoreStandIn::Handle);
                server.setExecutor(null);
                server.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        arrived = onArrival;
        String signature = Long.toHexString(random.nextLong());
        signatures.put(name, signature);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name + "?sv=2019-12-12&sp=rw&sig=" + signature;
    }

    /** A test's own call: the store refuses (or accepts again) every upload. */
    static synchronized void Refuse(boolean refuse) {
        refusing = refuse;
    }

    /** A test's own call: the network to the store stalls (an upload waits for its answer) or runs again. */
    static void Stall(boolean stall) {
        if (stall) stalled = new CountDownLatch(1);
        else if (stalled != null) stalled.countDown();
    }

    /** The bytes stored as blob [name], or null. */
    static synchronized byte[] Blob(String name) {
        return blobs.get(name);
    }

    /** Puts [bytes] as blob [name], as another user's upload would. */
    static synchronized void Put(String name, byte[] bytes) {
        blobs.put(name, bytes);
    }

    private static void Handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        String query = exchange.getRequestURI().getQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        CountDownLatch stall = stalled;
        try {
            if (stall != null) stall.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] answer = new byte[0];
        int code;
        Consumer<String> listener = null;
        synchronized (BlobStoreStandIn.class) {
            String signature = signatures.get(name);
            if (signature == null || query == null || !query.contains("sig=" + signature)) code = 403;
            else if ("PUT".equals(exchange.getRequestMethod())) {
                if (refusing || !"BlockBlob".equals(exchange.getRequestHeaders().getFirst("x-ms-blob-type"))) code = 403;
                else {
                    blobs.put(name, body);
                    listener = arrived;
                    code = 201;
                }
            } else if ("GET".equals(exchange.getRequestMethod()) && blobs.containsKey(name)) {
                answer = blobs.get(name);
                code = 200;
            } else code = 404;
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        if (listener != null) listener.accept(name);
    }
}
