// Stand-in for the adv2 config server: on 127.0.0.1 (a free port) it serves the config file it is given,
// encoded as the request's ?code= asks: 0 RSA (private half of the key pair whose public half RSAUtils ships),
// 1 plain JSON, 2 DES (the key DesUtils holds); any other code is answered with an empty result.
package com.meltezo.adv2.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ConfigServer {
    private static final String RSA_PRIVATE_KEY_BASE64 = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBAOnvPuxo3Ex8GWSnSGiVtlim1qwg6ob97DUOiYx+cw6wQzS3ESp/IfSCfPUl4TuikgHgV/qlRIRu5WTbVW9I/HlRv5X45uiDjm2C6ilgmMuMA9Bw4bYAXGakzlDI6OQKqS5IFOqjyyE3JMf2Nz6juLiFce9E9DxEdK69BIrVJdBXAgMBAAECgYEAnIa7mJ21QewLZaDUvz3la73+h9/ibP68LOgUOxBk1iA0Z7JSZxf31U32ZGW7JhbqER1WYNxyUxaMoQZtTPAOFauPvKM06urGRU6RbIoEFAixuZ7hIYsdqt3oaik8vvvY9tOh3eaT6UA5EFYpQizCaYBfIj1Vr1l6exGlieMjOIkCQQD26LTpd6P55Z0hxXnz5iU8FfRIa5STGAuIttFvhAh0+cQfaRM/8ejJ5TPUg2OBQkInqr28FoYmiwtqYHX3xqJTAkEA8ow+4GIjL/POzd1zL6EYOsAeKIzrYir3fNG0UCisSzjycT6fMnjjrqknm9E+BgjKAgZwM8o/38BKWIog8gIhbQJAcqylyYEdkWTJU/QJrfOH+54etLvyZ1bVlIuEPgzOeLXAFu6QWDScb5iaN+tF/bSuUQoF0SOM7r3JcYCXiZqhrQJBAMjHdckzE+O/FINv/MkBttfzb0OsG7Hg1Yw63+O3N6DxXCiIaSpTzk4ocsRWutwt7GMuxzToCGYFfMW8WjdbsiUCQQCZuyWJTM8su+Cfq/kwTcbdJ8Xof9Ysrg09LY/zyL/2AEUPwSVpiDE+y6YpGy6jZHhBSdib7Q2v6qW1OVTQKxGK";
    private static final String DES_KEY = "m3ltez0k";

    private final HttpServer server;

    public ConfigServer(String configFile) throws IOException {
        String config = new String(Files.readAllBytes(Paths.get(configFile)), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int code = query != null && query.startsWith("code=") ? Integer.parseInt(query.substring(5)) : 1;
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.addProperty("message", "ok");
            try {
                if (code == 0) {
                    body.addProperty("result", rsa(config));
                } else if (code == 1) {
                    body.add("result", JsonParser.parseString(config));
                } else if (code == 2) {
                    body.addProperty("result", des(config));
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url(int code) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config?code=" + code;
    }

    public void stop() {
        server.stop(0);
    }

    private static String rsa(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY_BASE64))));
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += 117) {
            out.write(cipher.doFinal(bytes, i, Math.min(117, bytes.length - i)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String des(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
