// Stand-in for the app's book server: a small HTTP server (JDK HttpServer + Gson) answering the
// calls in model/net/Api.java from stubs/server/data/data.json, with its state kept in memory.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {
    static class Cat { int id; String title; List<Cat> children = new ArrayList<>(); }
    static class Comment { String name, text; double rate; }
    static class Book {
        int id, cat, visits, plays, downloads; long size; boolean selected;
        String title, author, file, image, description;
        List<Comment> comments = new ArrayList<>();
    }
    static class User { String name, family, email, password; List<Integer> library = new ArrayList<>(); }
    static class Data { List<Cat> categories; List<Book> books; List<User> users; }

    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;
    static final int PAGE_SIZE = 4, HOME_SIZE = 6, DEFAULT_PORT = 8642;
    static final Comparator<Book> NEW = Comparator.comparingInt(b -> -b.id);
    static final Comparator<Book> VISITS = Comparator.comparingInt((Book b) -> -b.visits).thenComparing(NEW);
    static final Comparator<Book> DOWNLOADS = Comparator.comparingInt((Book b) -> -b.downloads).thenComparing(NEW);

    private final File dir;
    private final Data data;
    private String base;

    StubServer(File dir) throws IOException {
        this.dir = dir;
        data = new Gson().fromJson(new String(read(new FileInputStream(new File(dir, "data.json"))), UTF8), Data.class);
        for (Book b : data.books) b.size = new File(dir, b.file).length();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port: see getAddress().getPort()); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        StubServer s = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", s::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File config = new File("src/main/res/values/config.xml"); // the app's api_base_url names the port
        if (args.length == 0 && config.exists()) {
            java.util.regex.Matcher m = Pattern.compile("api_base_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(new String(read(new FileInputStream(config)), UTF8));
            if (m.find()) port = Integer.parseInt(m.group(1));
        }
        System.out.println("Stub server at http://127.0.0.1:" + start(port).getAddress().getPort() + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        q.putAll(params(new String(read(ex.getRequestBody()), UTF8))); // POST form fields
        if (path.startsWith("files/")) {
            serveFile(ex, path.substring(6));
            return;
        }
        JsonElement reply;
        try {
            reply = answer(path, q);
        } catch (RuntimeException e) { // a missing or malformed parameter
            fail(ex, 400);
            return;
        }
        if (reply == null) fail(ex, 404);
        else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
    }

    private JsonElement answer(String path, Map<String, String> q) {
        String email = q.get("email");
        User u = user(email);
        switch (path) {
            case "getDataHome": {
                JsonObject o = new JsonObject();
                JsonArray popular = new JsonArray();
                data.categories.stream().flatMap(p -> p.children.stream())
                        .sorted((a, b) -> inCategory(b.id).size() - inCategory(a.id).size())
                        .limit(4).forEach(c -> popular.add(category(c)));
                o.add("popularCategory", popular);
                o.add("newSelectedBooks", homeList("New selected books", -1));
                o.add("newBooks", homeList("New books", -2));
                o.add("hotBooks", homeList("Most visited books", -3));
                o.add("otherList", new JsonArray());
                return o;
            }
            case "getCategories": {
                JsonArray a = new JsonArray();
                for (Cat p : data.categories) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Count", inCategory(p.id).size());
                    o.addProperty("Id", p.id);
                    o.addProperty("Title", p.title);
                    JsonArray children = new JsonArray();
                    for (Cat c : p.children) children.add(category(c));
                    o.add("Categories", children);
                    a.add(o);
                }
                return a;
            }
            case "getBookByCategory":
            case "getBookByCategoryByPage": {
                List<Book> books = inCategory(num(q, "id"));
                int page = q.containsKey("page") ? num(q, "page") : 1;
                JsonObject o = new JsonObject();
                o.add("newBooks", list(page(books, NEW, page, PAGE_SIZE), false));
                o.add("hotBooks", list(page(books, DOWNLOADS, page, PAGE_SIZE), false));
                o.add("visitedBooks", list(page(books, VISITS, page, PAGE_SIZE), false));
                return o;
            }
            case "getMoreBook":
            case "getMoreBookByPage": {
                int id = num(q, "id"), page = q.containsKey("page") ? num(q, "page") : 1;
                return list(page(more(id), id == -3 ? VISITS : NEW, page, PAGE_SIZE), false);
            }
            case "getBook":
            case "getAudio": {
                Book b = book(num(q, "id"));
                if (b == null || path.equals("getAudio") && !audio(b)) return null;
                JsonObject o = json(b, true);
                o.add("comments", new Gson().toJsonTree(b.comments));
                o.add("sameBook", list(page(filter(x -> x.cat == b.cat && x != b), NEW, 1, HOME_SIZE), false));
                o.add("seeTooBook", list(page(filter(x -> x.cat != b.cat), VISITS, 1, HOME_SIZE), false));
                return o;
            }
            case "search": {
                String k = q.get("keyword").toLowerCase();
                return list(filter(b -> b.title.toLowerCase().contains(k) || b.author.toLowerCase().contains(k)), false);
            }
            case "getBookMostSearched": // its list opens every item in the audio player, so audio books only
                return list(page(filter(StubServer::audio), VISITS, 1, 2 * HOME_SIZE), false);
            case "updateBookVisit":
            case "updateBookDownload": {
                Book b = book(num(q, "id"));
                int type = num(q, "type");
                if (b != null && path.equals("updateBookDownload")) b.downloads++;
                else if (b != null) {
                    b.visits++;
                    if (type == 1) b.plays++;
                }
                return status(b == null);
            }
            case "login":
                return account(u != null && u.password.equals(q.get("password")) ? u : null);
            case "logup": {
                User n = new Gson().fromJson(new Gson().toJson(q), User.class);
                if (u != null || empty(email) || empty(n.password) || n.name == null || n.family == null) return status(true);
                data.users.add(n);
                return account(n);
            }
            case "forgetPassword":
                return status(u == null);
            case "changePassword": {
                boolean ok = u != null && u.password.equals(q.get("oldPassword")) && !empty(q.get("newPassword"));
                if (ok) u.password = q.get("newPassword");
                return status(!ok);
            }
            case "getUserLibrary":
                return list(u == null ? new ArrayList<>() : filter(b -> u.library.contains(b.id)), true);
            case "addToLibrary": {
                Book b = book(num(q, "id"));
                if (u == null || b == null) return status(true);
                if (!u.library.contains(b.id)) u.library.add(b.id);
                return status(false);
            }
            case "addComment": {
                Book b = book(num(q, "bookId"));
                if (b == null || empty(q.get("text"))) return status(true);
                Comment c = new Comment();
                c.name = u != null ? u.name + " " + u.family : email;
                c.text = q.get("text");
                c.rate = Double.parseDouble(q.get("rate"));
                b.comments.add(c);
                return status(false);
            }
            case "checkPurchase": { // nothing can be bought here, so no book is ever purchased
                JsonObject o = new JsonObject();
                o.addProperty("status", "notPurchased");
                return o;
            }
            default:
                return null;
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(dir, "files/" + name);
        if (!name.matches("[\\w-][\\w.-]*") || !f.isFile()) {
            fail(ex, 404);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("pdf") ? "application/pdf" : ext.equals("epub") ? "application/epub+zip"
                : ext.equals("mp3") ? "audio/mpeg" : ext.equals("png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, read(new FileInputStream(f)));
    }

    private static void fail(HttpExchange ex, int code) throws IOException {
        send(ex, code, "text/plain", ("HTTP " + code).getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : empty(raw) ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static int num(Map<String, String> q, String key) {
        return Integer.parseInt(q.get(key));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean audio(Book b) {
        return b.file.endsWith(".mp3");
    }

    private Book book(int id) {
        return data.books.stream().filter(b -> b.id == id).findFirst().orElse(null);
    }

    private User user(String email) {
        return email == null ? null : data.users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private List<Book> filter(Predicate<Book> p) {
        return data.books.stream().filter(p).collect(Collectors.toList());
    }

    /** Books of a category and, for a parent, of its children. */
    private List<Book> inCategory(int id) {
        List<Integer> ids = new ArrayList<>();
        for (Cat p : data.categories)
            for (Cat c : p.children)
                if (p.id == id || c.id == id) ids.add(c.id);
        return filter(b -> ids.contains(b.cat));
    }

    /** The list ViewBookList's more id names: -1 new selected, -2 new, -3 most visited, else a category. */
    private List<Book> more(int id) {
        return id == -1 ? filter(b -> b.selected) : id == -2 || id == -3 ? data.books : inCategory(id);
    }

    /** Page 1 is the first size books in that order; pages past the end are empty. */
    private static List<Book> page(List<Book> books, Comparator<Book> order, int page, int size) {
        return books.stream().sorted(order).skip(Math.max(0, (page - 1L) * size)).limit(page < 1 ? 0 : size).collect(Collectors.toList());
    }

    private JsonObject homeList(String title, int moreId) {
        JsonObject o = new JsonObject();
        o.addProperty("Title", title);
        o.addProperty("CategoryId", moreId);
        o.add("books", list(page(more(moreId), moreId == -3 ? VISITS : NEW, 1, HOME_SIZE), false));
        return o;
    }

    private JsonObject category(Cat c) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", c.id);
        o.addProperty("Title", c.title);
        o.addProperty("BookCount", inCategory(c.id).size());
        return o;
    }

    private JsonArray list(List<Book> books, boolean realAuthor) {
        JsonArray a = new JsonArray();
        for (Book b : books) a.add(json(b, realAuthor));
        return a;
    }

    /** In lists an e-book's author is "book", which makes AdapterBook open the book page; audio books keep theirs and open the player. */
    private JsonObject json(Book b, boolean realAuthor) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", b.id);
        o.addProperty("Title", b.title);
        o.addProperty("author", realAuthor || audio(b) ? b.author : "book");
        o.addProperty("description", b.description);
        o.addProperty("image", url(b.image));
        o.addProperty("File", url(b.file));
        o.addProperty("CountPlays", String.valueOf(b.plays));
        o.addProperty("CountDownloads", String.valueOf(b.downloads));
        o.addProperty("Size", b.size);
        o.addProperty("type", audio(b) ? 1 : 0);
        o.addProperty("CategoryId", b.cat);
        return o;
    }

    private String url(String u) {
        return u.contains("://") ? u : base + u;
    }

    /** {"error":true}, or {"error":false,"user":{name,family,email}} for a user. */
    private static JsonObject account(User u) {
        JsonObject o = status(u == null), user = new JsonObject();
        if (u == null) return o;
        for (String[] f : new String[][]{{"name", u.name}, {"family", u.family}, {"email", u.email}}) user.addProperty(f[0], f[1]);
        o.add("user", user);
        return o;
    }

    private static JsonObject status(boolean error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return o;
    }
}
