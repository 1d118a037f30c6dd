/*
 * Stand-in for the maker's servers and the other hosts that the app reaches (events feed,
 * search API, images, audio): an in-process replacement, installed as the JVM's
 * URLStreamHandlerFactory for http and https. It serves the files under stubs/web/<host>/<path>,
 * answers 404 for what is not there, and computes the search API's answer from its catalogue.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalWeb implements URLStreamHandlerFactory {
    public static final File ROOT = new File(System.getProperty("localweb.root", "stubs/web"));
    static final String SEARCH_HOST = "www.eventfeed.example";
    static final String SEARCH_PATH = "/api/search";
    static final String CATALOGUE = SEARCH_HOST + "/api/catalogue.json";

    /**
     * The factory can be set once per JVM, which every Robolectric sandbox shares.
     */
    public static synchronized void install() {
        if (System.getProperty("localweb.installed") == null) {
            URL.setURLStreamHandlerFactory(new LocalWeb());
            System.setProperty("localweb.installed", "yes");
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new Connection(url);
            }
        };
    }

    static class Connection extends HttpURLConnection {
        private byte[] body;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            if (connected) {
                return;
            }
            connected = true;
            // Every request gets the same answer whatever its method or request body, unlike the
            // JDK's HTTP connection, which sends both to the server.
            if (url.getHost().equals(SEARCH_HOST) && url.getPath().equals(SEARCH_PATH)) {
                body = search(query(url.getQuery())).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(ROOT, url.getHost() + url.getPath());
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
            responseCode = (body != null) ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (body == null) {
                throw new FileNotFoundException(url.toString());
            }
            return new ByteArrayInputStream(body);
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public int getContentLength() {
            // Unlike the JDK's HTTP connection, which connects to read the Content-Length header,
            // this gives -1 until connect() or another call that connects has run.
            return (body != null) ? body.length : -1;
        }

        /**
         * Does nothing, unlike the JDK's HTTP connection, which closes its underlying connection.
         */
        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            // Always false, whatever proxy settings the JVM has.
            return false;
        }
    }

    static Map<String, String> query(String sQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (sQuery != null) {
            for (String sPair : sQuery.split("&")) {
                String[] aPair = sPair.split("=", 2);
                params.put(aPair[0], URLDecoder.decode(aPair.length > 1 ? aPair[1] : "", "UTF-8"));
            }
        }
        return params;
    }

    /**
     * q: the catalogue items whose artist or title hold the term, without their tracks.
     * track_id: the one item with that id, with its tracks, or the one song of a track with that
     * song_id.
     */
    static String search(Map<String, String> params) throws IOException {
        try {
            JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(new File(ROOT, CATALOGUE).toPath()), StandardCharsets.UTF_8));
            JSONArray results = new JSONArray();
            String sTrackId = params.get("track_id");
            String sTerm = params.getOrDefault("q", "").toLowerCase(Locale.US);

            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject item = catalogue.getJSONObject(i);
                if (sTrackId != null) {
                    if (item.getString("id").equals(sTrackId)) {
                        results.put(item);
                    }
                    JSONArray songs = item.optJSONArray("tracks");
                    for (int j = 0; songs != null && j < songs.length(); j++) {
                        if (songs.getJSONObject(j).getString("song_id").equals(sTrackId)) {
                            results.put(songs.getJSONObject(j));
                        }
                    }
                } else if (item.getString("artist").toLowerCase(Locale.US).contains(sTerm)
                        || item.getString("title").toLowerCase(Locale.US).contains(sTerm)) {
                    item.remove("tracks");
                    results.put(item);
                }
            }
            return new JSONObject().put("results", results).toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
