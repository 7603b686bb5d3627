/*
 * A stand-in, on 127.0.0.1, for the web services and images that the app fetches, since nothing on
 * the internet is reachable here:
 *  - the iTunes search API (GET /search?term=a+b&limit=N), used by AlbumArtDownloadService and
 *    CustomDialogSelectAlbumArt to find album art;
 *  - Last.fm artist.getinfo (GET /2.0/?method=artist.getinfo&artist=a+b&...&format=json), used by
 *    ArtistActivity for the artist's picture, biography, tags and similar artists; the api_key is
 *    not checked;
 *  - the images those answers name (iTunes style /image/<name>/100x100bb.jpg in any size, Last.fm
 *    style /i/u/34s/<name>.png or /i/u/800x800/<name>.png) and the test image of
 *    FirstUseSetupActivity, as solid-colour placeholders drawn here.
 * Answers are built from a catalogue file (stubs/catalogue.json), never fixed in code. The app reaches
 * it through GlobalVariablesClass.webServiceAddress, which startForApp sets (start does not).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServices {

    /** The catalogue file as Gson reads it. Colours are "#rrggbb". */
    public static class Catalogue {
        public TestImage testImage;
        public List<Album> albums = new ArrayList<>();
        public List<Artist> artists = new ArrayList<>();
    }
    public static class TestImage { public String path; public String colour; }
    public static class Album {
        public String title, artist, genre, artwork, colour;
        public List<String> tracks = new ArrayList<>();
    }
    public static class Artist {
        public String name, image, colour, summary;
        public List<String> tags = new ArrayList<>();
        public List<String> similar = new ArrayList<>();
    }

    private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})");
    private static final Pattern LASTFM_IMAGE = Pattern.compile("/i/u/([^/]+)/([^/]+)\\.(png|jpg)");

    private final Catalogue catalogue;
    private final HttpServer server;
    /** Image key (path without its size part) to colour. */
    private final Map<String, Integer> images = new HashMap<>();
    private boolean setForApp;

    private WebServices(Catalogue catalogue) throws IOException {
        this.catalogue = catalogue;
        for (Album a : catalogue.albums) images.put("/image/" + a.artwork, rgb(a.colour));
        for (Artist a : catalogue.artists) images.put("/i/u/" + a.image, rgb(a.colour));
        if (catalogue.testImage != null) {
            String p = catalogue.testImage.path;
            images.put(p.substring(0, p.lastIndexOf('/')), rgb(catalogue.testImage.colour));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1 with the answers of the given catalogue. */
    public static WebServices start(File catalogue) throws IOException {
        try (Reader r = Files.newBufferedReader(catalogue.toPath(), StandardCharsets.UTF_8)) {
            return new WebServices(new Gson().fromJson(r, Catalogue.class));
        }
    }

    /** As start, and points the app at it (GlobalVariablesClass.webServiceAddress); stop undoes that. */
    public static WebServices startForApp(File catalogue) throws IOException {
        WebServices ws = start(catalogue);
        com.fenberen.musicplayerstyleoss.GlobalVariablesClass.webServiceAddress = ws.address();
        ws.setForApp = true;
        return ws;
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (setForApp) com.fenberen.musicplayerstyleoss.GlobalVariablesClass.webServiceAddress = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/search")) {
                send(ex, 200, "application/json", search(q.getOrDefault("term", ""), q.get("limit")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/2.0/") || path.equals("/2.0")) {
                send(ex, 200, "application/json", artistInfo(q).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] image = image(path);
                if (image == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** iTunes search: every word of the term must be in the track's name, album or artist. */
    private String search(String term, String limitText) {
        int limit = 50;
        try { if (limitText != null) limit = Math.max(1, Math.min(200, Integer.parseInt(limitText.trim()))); } catch (NumberFormatException ignored) { }
        List<String> words = words(term);
        JsonArray results = new JsonArray();
        for (Album a : catalogue.albums) {
            for (int i = 0; i < a.tracks.size() && !words.isEmpty() && results.size() < limit; i++) {
                String t = a.tracks.get(i);
                List<String> have = words(t + " " + a.title + " " + a.artist);
                if (!have.containsAll(words)) continue;
                String art = address() + "/image/" + a.artwork + "/";
                JsonObject r = new JsonObject();
                r.addProperty("wrapperType", "track");
                r.addProperty("kind", "song");
                r.addProperty("artistName", a.artist);
                r.addProperty("collectionName", a.title);
                r.addProperty("trackName", t);
                r.addProperty("artworkUrl30", art + "30x30bb.jpg");
                r.addProperty("artworkUrl60", art + "60x60bb.jpg");
                r.addProperty("artworkUrl100", art + "100x100bb.jpg");
                r.addProperty("trackNumber", i + 1);
                r.addProperty("trackCount", a.tracks.size());
                if (a.genre != null) r.addProperty("primaryGenreName", a.genre);
                results.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCount", results.size());
        o.add("results", results);
        return o.toString();
    }

    /** Last.fm artist.getinfo, or its error 6 for an artist not in the catalogue. */
    private String artistInfo(Map<String, String> q) {
        Artist a = findArtist(q.getOrDefault("artist", ""));
        JsonObject o = new JsonObject();
        if (!"artist.getinfo".equalsIgnoreCase(q.get("method")) || a == null) {
            o.addProperty("error", a == null ? 6 : 3);
            o.addProperty("message", a == null ? "The artist you supplied could not be found" : "Invalid Method - No method with that name in this package");
            return o.toString();
        }
        JsonObject artist = lastFmArtist(a.name, a.image);
        JsonArray similar = new JsonArray();
        for (String s : a.similar) {
            Artist sa = findArtist(s);
            similar.add(lastFmArtist(s, sa == null ? null : sa.image));
        }
        JsonObject similarObject = new JsonObject();
        similarObject.add("artist", similar);
        artist.add("similar", similarObject);
        JsonArray tags = new JsonArray();
        for (String t : a.tags) {
            JsonObject tag = new JsonObject();
            tag.addProperty("name", t);
            tag.addProperty("url", "https://www.last.fm/tag/" + URLEncoder.encode(t, StandardCharsets.UTF_8));
            tags.add(tag);
        }
        JsonObject tagsObject = new JsonObject();
        tagsObject.add("tag", tags);
        artist.add("tags", tagsObject);
        JsonObject bio = new JsonObject();
        bio.addProperty("summary", a.summary + " <a href=\"" + artist.get("url").getAsString() + "\">Read more on Last.fm</a>");
        artist.add("bio", bio);
        o.add("artist", artist);
        return o.toString();
    }

    /** name, url and the image array (sizes as Last.fm lists them); an artist without an image gets empty "#text"s, as Last.fm does. */
    private JsonObject lastFmArtist(String name, String image) {
        JsonObject artist = new JsonObject();
        artist.addProperty("name", name);
        artist.addProperty("url", "https://www.last.fm/music/" + URLEncoder.encode(name, StandardCharsets.UTF_8));
        JsonArray imageArray = new JsonArray();
        String[][] sizes = {{"34s", "small"}, {"64s", "medium"}, {"174s", "large"}, {"300x300", "extralarge"}, {"300x300", "mega"}, {"300x300", ""}};
        for (String[] s : sizes) {
            JsonObject i = new JsonObject();
            i.addProperty("#text", image == null ? "" : address() + "/i/u/" + s[0] + "/" + image + ".png");
            i.addProperty("size", s[1]);
            imageArray.add(i);
        }
        artist.add("image", imageArray);
        return artist;
    }

    private Artist findArtist(String name) {
        for (Artist a : catalogue.artists) if (words(a.name).equals(words(name))) return a;
        return null;
    }

    /** A placeholder image for a known path: size from "NxN" or Last.fm's "34s"-style part, else 300x300. */
    private byte[] image(String path) throws IOException {
        String key, sizePart;
        Matcher m = LASTFM_IMAGE.matcher(path);
        if (m.matches()) {
            key = "/i/u/" + m.group(2);
            sizePart = m.group(1);
        } else {
            int slash = path.lastIndexOf('/');
            if (slash <= 0 || !(path.endsWith(".jpg") || path.endsWith(".png"))) return null;
            key = path.substring(0, slash);
            sizePart = path.substring(slash + 1);
        }
        Integer colour = images.get(key);
        if (colour == null) return null;
        int w = 300, h = 300;
        Matcher s = SIZE.matcher(sizePart);
        if (s.find()) { w = Integer.parseInt(s.group(1)); h = Integer.parseInt(s.group(2)); }
        else if (sizePart.matches("\\d{1,4}s")) w = h = Integer.parseInt(sizePart.substring(0, sizePart.length() - 1));
        w = Math.max(1, Math.min(3000, w));
        h = Math.max(1, Math.min(3000, h));
        boolean png = path.endsWith(".png");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, colour);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpg", out);
        return out.toByteArray();
    }

    private static int rgb(String colour) {
        return 0xff000000 | Integer.decode(colour);
    }

    /** Lower-case words of letters and digits, other characters dropped as the app drops them. */
    static List<String> words(String text) {
        String clean = text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9 ]", "").trim();
        return clean.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(clean.split(" +")));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
