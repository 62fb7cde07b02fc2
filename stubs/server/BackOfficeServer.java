/*
 * Stand-in for the app's back office and content servers, which can't be had here: the module
 * config / content / page server, the login (token, websession, activation, activationremote)
 * and OAuth 2 provider, the form upload and flex (DCM) create/update/delete endpoints, the REST
 * data endpoints of pages, the back-office device registration and the Cellforce server.
 * It is its own program on the JDK alone (not part of the app build); it listens on loopback only:
 *
 *     java stubs/server/BackOfficeServer.java <folder> <port>
 *
 * Everything it answers comes from the request and from the files in <folder> (see README.md):
 *   GET/HEAD/POST <file>        the file as-is, with ETag/Last-Modified; 304 for If-None-Match /
 *                               If-Modified-Since
 *   /auth/<type>                login checked against users.txt ("name:password" a line)
 *   /oauth/authorize, /oauth/token   OAuth 2 code (or implicit) grant and refresh grant
 *   a module config's dcmOptions create/update/delete url   changes that module's content XML
 *   /<p> when <p>.json holds a JSON array   REST collection (GET list/one, POST, PUT, PATCH, DELETE)
 *   POST /devices               device registration, kept in devices.json
 *   POST /cellforce/...         Cellforce register/unregister, location event, target list
 *   GET/POST /countly/i         Countly analytics requests (sessions, events), kept in countly/requests.json
 *   any other POST/PUT          stored under posts/<path>/<GUID>/ (input forms, uploads)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackOfficeServer {

    static Path root;

    /** OAuth state: issued codes and refresh tokens, each with the grant it stands for. */
    static final Map<String, Map<String, String>> oauthCodes = new HashMap<>();
    static final Map<String, Map<String, String>> oauthRefreshTokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/BackOfficeServer.java <folder> <port>");
            System.exit(2);
        }
        root = Paths.get(args[0]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", BackOfficeServer::handle);
        server.start();
        System.out.println("BackOfficeServer serving " + root + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    // ------------------------------------------------------------------------------------------
    // Dispatch
    // ------------------------------------------------------------------------------------------

    static void handle(HttpExchange ex) {
        try {
            Request req = new Request(ex);
            String p = req.path;
            boolean read = req.method.equals("GET") || req.method.equals("HEAD");
            if (p.equals("/oauth/authorize")) oauthAuthorize(req);
            else if (p.equals("/oauth/token")) oauthToken(req);
            else if (p.startsWith("/auth/")) login(req, p.substring(6).split("/")[0]);
            else if (p.startsWith("/cellforce/") && req.method.equals("POST")) cellforce(req);
            else if (p.equals("/devices") && req.method.equals("POST")) registerDevice(req);
            else if (p.equals("/countly/i")) countly(req);
            else if ((read || !flex(req)) && !rest(req)) {
                // not a module's flex url nor a REST collection: a file (a POST too, for a
                // dcmOptions.retrieve of type POST), else a stored post
                if (Files.isRegularFile(file(p)) && (read || req.method.equals("POST"))) serveFile(req, file(p));
                else if (req.method.equals("POST") || req.method.equals("PUT")) storePost(req);
                else req.json(404, obj("STATUS", "Failure", "MESSAGE", "Not found: " + p));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null); } catch (Exception ignored) { }
        }
    }

    /** The file under the served folder for a URL path (never outside it). */
    static Path file(String urlPath) {
        Path f = root.resolve(urlPath.replaceFirst("^/+", "")).normalize();
        return f.startsWith(root) ? f : root.resolve(".invalid");
    }

    // ------------------------------------------------------------------------------------------
    // Files, with ETag / Last-Modified and 304
    // ------------------------------------------------------------------------------------------

    static void serveFile(Request req, Path f) throws Exception {
        byte[] body = Files.readAllBytes(f);
        req.conditional(200, contentType(f.getFileName().toString()), body, Files.getLastModifiedTime(f).toInstant());
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "xml": case "rss": return "text/xml; charset=utf-8";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "js": return "application/javascript";
            case "css": return "text/css";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    // ------------------------------------------------------------------------------------------
    // Login at a module's authurl: /auth/<type>
    // ------------------------------------------------------------------------------------------

    static void login(Request req, String type) throws Exception {
        // The posted field names are the module config's authOptions.fieldKeys, found by the url.
        Map<String, Object> keys = null;
        for (Map<String, Object> cfg : moduleConfigs()) {
            Map<String, Object> auth = map(cfg.get("authOptions"));
            if (auth != null && req.path.equals(pathOf(str(auth.get("authurl"))))) keys = map(auth.get("fieldKeys"));
        }
        String userKey = keys != null ? str(keys.get("username")) : "";
        String passKey = keys != null ? str(keys.get("password")) : "";
        String tokenKey = keys != null ? str(keys.get("token")) : "";
        String user = userKey.isEmpty() ? req.paramIgnoreCase("username") : req.params.get(userKey);
        String password = passKey.isEmpty() ? req.paramIgnoreCase("password") : req.params.get(passKey);

        if (!List.of("token", "websession", "activation", "activationremote").contains(type)) {
            req.json(404, obj("STATUS", "Failure", "MESSAGE", "Unknown authentication type " + type));
        } else if (!checkUser(user, password)) {
            req.log("login refused for " + user);
            req.json(401, obj("Success", 0, "STATUS", "Failure", "MESSAGE", "Wrong user name or password"));
        } else if (type.equals("token")) {
            req.json(200, obj("Success", 1, "Token", UUID.randomUUID().toString()));
        } else if (type.equals("websession")) {
            req.ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/; HttpOnly");
            req.json(200, obj("STATUS", "SUCCESS", "MESSAGE", "Welcome " + user));
        } else if (type.equals("activation")) {
            req.json(200, obj("Success", 1));
        } else {
            // activationremote: the app guid of this user, under the module's token key
            String guid = UUID.nameUUIDFromBytes(("app-guid:" + user).getBytes(StandardCharsets.UTF_8)).toString();
            req.json(200, obj(tokenKey.isEmpty() ? "token" : tokenKey, guid));
        }
    }

    static boolean checkUser(String user, String password) throws IOException {
        Path users = root.resolve("users.txt");
        if (user == null || password == null || !Files.isRegularFile(users)) return false;
        for (String line : Files.readAllLines(users, StandardCharsets.UTF_8)) {
            int c = line.indexOf(':');
            if (!line.startsWith("#") && c > 0 && line.substring(0, c).equals(user) && line.substring(c + 1).equals(password)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // OAuth 2 provider
    // ------------------------------------------------------------------------------------------

    static void oauthAuthorize(Request req) throws Exception {
        Map<String, String> p = req.params;
        String redirect = p.getOrDefault("redirect_uri", "");
        if (redirect.isEmpty() || p.getOrDefault("client_id", "").isEmpty()) {
            req.json(400, obj("error", "invalid_request", "error_description", "client_id and redirect_uri are required"));
            return;
        }
        // Any client_id and redirect_uri are accepted exactly as sent. Under RFC 6749, by
        // contrast, an OAuth 2 authorization server matches the client against its registration
        // and checks the redirection URI against the one registered. The user name and password
        // are checked only against users.txt, through checkUser.
        if (p.containsKey("username") && checkUser(p.get("username"), p.get("password"))) {
            Map<String, String> grant = new HashMap<>(Map.of("client_id", p.get("client_id"), "redirect_uri", redirect,
                    "user", p.get("username"), "scope", p.getOrDefault("scope", "")));
            String state = p.containsKey("state") ? "&state=" + enc(p.get("state")) : "";
            String location;
            // Here a missing response_type, or any value other than token, gets the code grant.
            // RFC 6749 makes response_type required and answers an unknown value with the
            // unsupported_response_type error.
            if ("token".equals(p.get("response_type"))) {
                location = redirect + "#access_token=" + newAccessToken(grant).get("access_token") + "&token_type=bearer&expires_in=3600" + state;
            } else {
                String code = UUID.randomUUID().toString();
                oauthCodes.put(code, grant);
                location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + state;
            }
            req.ex.getResponseHeaders().add("Location", location);
            req.log("authorized " + p.get("username") + " -> " + location);
            req.send(302, "text/plain", new byte[0]);
            return;
        }
        // No or wrong credentials: the provider's login page, posting back here with the request.
        StringBuilder html = new StringBuilder("<html><body><h3>Sign in</h3>");
        if (p.containsKey("username")) html.append("<p style='color:red'>Wrong user name or password</p>");
        html.append("<form method='post' action='/oauth/authorize'>");
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("username") && !e.getKey().equals("password")) {
                html.append("<input type='hidden' name='").append(esc(e.getKey())).append("' value='").append(esc(e.getValue())).append("'>");
            }
        }
        html.append("User <input name='username'><br>Password <input type='password' name='password'><br><input type='submit' value='Sign in'></form></body></html>");
        req.send(p.containsKey("username") ? 401 : 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void oauthToken(Request req) throws Exception {
        Map<String, String> p = req.params;
        // grant_type may be left out here; it is then taken as refresh_token when a refresh_token
        // parameter is present, else as authorization_code. RFC 6749 makes grant_type required at
        // the token endpoint. This endpoint also asks for no client authentication, such as a
        // client secret.
        String grantType = p.getOrDefault("grant_type", p.containsKey("refresh_token") ? "refresh_token" : "authorization_code");
        Map<String, String> grant;
        if (grantType.equals("authorization_code")) {
            grant = oauthCodes.remove(p.getOrDefault("code", ""));
            if (grant != null && p.containsKey("client_id") && !grant.get("client_id").equals(p.get("client_id"))) grant = null;
            if (grant != null && p.containsKey("redirect_uri") && !grant.get("redirect_uri").equals(p.get("redirect_uri"))) grant = null;
        } else if (grantType.equals("refresh_token")) {
            grant = oauthRefreshTokens.get(p.getOrDefault("refresh_token", ""));
        } else {
            req.json(400, obj("error", "unsupported_grant_type"));
            return;
        }
        if (grant == null) {
            req.json(400, obj("error", "invalid_grant"));
            return;
        }
        // The access token is only handed out and never recorded, so no endpoint in this server
        // checks a bearer token. On a refresh grant, the same refresh token is sent back and stays
        // valid rather than being replaced by a new one.
        Map<String, Object> token = newAccessToken(grant);
        if (grantType.equals("refresh_token")) token.put("refresh_token", p.get("refresh_token"));
        else {
            String refresh = UUID.randomUUID().toString();
            oauthRefreshTokens.put(refresh, grant);
            token.put("refresh_token", refresh);
        }
        req.json(200, token);
    }

    static Map<String, Object> newAccessToken(Map<String, String> grant) {
        Map<String, Object> token = obj("access_token", UUID.randomUUID().toString(), "token_type", "bearer", "expires_in", 3600);
        if (!grant.get("scope").isEmpty()) token.put("scope", grant.get("scope"));
        return token;
    }

    // ------------------------------------------------------------------------------------------
    // Input forms and uploads: stored under posts/<path>/<GUID>/
    // ------------------------------------------------------------------------------------------

    static void storePost(Request req) throws Exception {
        String guid = req.params.getOrDefault("GUID", req.params.getOrDefault("sysid", ""));
        if (guid.isEmpty()) guid = UUID.randomUUID().toString();
        Path dir = root.resolve("posts").resolve(req.path.replaceFirst("^/+", "")).resolve(safe(guid)).normalize();
        if (!dir.startsWith(root)) throw new IOException("bad path " + req.path);
        Files.createDirectories(dir);
        Map<String, Object> files = new LinkedHashMap<>();
        for (Map.Entry<String, Upload> e : req.files.entrySet()) {
            String name = safe(e.getKey()) + "." + e.getValue().extension();
            Files.write(dir.resolve(name), e.getValue().bytes);
            files.put(e.getKey(), name);
        }
        Map<String, Object> record = obj("GUID", guid, "path", req.path, "received", Instant.now().toString(), "fields", req.params, "files", files);
        Files.writeString(dir.resolve("fields.json"), toJson(record, ""));
        req.log("stored " + root.relativize(dir) + " fields=" + req.params.keySet() + " files=" + files.keySet());
        req.json(200, obj("STATUS", "Success", "MESSAGE", "Saved", "GUID", guid));
    }

    // ------------------------------------------------------------------------------------------
    // Flex/DCM create, update, delete: edits the module's content XML
    // ------------------------------------------------------------------------------------------

    static boolean flex(Request req) throws Exception {
        Map<String, Object> cfg = null, dcm = null;
        String op = null;
        for (Map<String, Object> c : moduleConfigs()) {
            Map<String, Object> d = map(c.get("dcmOptions"));
            for (String o : List.of("create", "update", "delete")) {
                if (d != null && map(d.get(o)) != null && req.path.equals(pathOf(str(map(d.get(o)).get("url"))))) {
                    cfg = c; dcm = d; op = o;
                }
            }
        }
        if (cfg == null) return false;

        Map<String, Object> meta = map(cfg.get("content_item_meta"));
        String guidPath = meta == null ? "" : str(meta.get("guid")).replaceFirst("/text\\(\\)$", "");
        String itemPath = meta != null && !str(meta.get("contentItemXPath")).isEmpty() ? str(meta.get("contentItemXPath")) : parentPath(guidPath);
        String retrieveUrl = map(dcm.get("retrieve")) != null ? str(map(dcm.get("retrieve")).get("url")) : "";
        String xmlPath = pathOf(retrieveUrl.isEmpty() ? str(cfg.get("sourceURL")) : retrieveUrl);
        if (xmlPath == null) {
            req.json(400, obj("STATUS", "Failure", "MESSAGE", "The module config has no dcmOptions.retrieve.url for its content"));
            return true;
        }
        Path xml = file(xmlPath);

        // column -> path inside an item
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("GUID", relPath(itemPath, guidPath));
        if (meta != null) {
            columns.put("keyword", relPath(itemPath, str(meta.get("keyword"))));
            columns.put("classification", relPath(itemPath, str(meta.get("classification"))));
        }
        List<Object> fields = cfg.get("fields") instanceof List ? list(cfg.get("fields")) : List.of();
        for (Object f : fields) columns.put(str(map(f).get("col_name")), relPath(itemPath, str(map(f).get("code"))));
        columns.values().removeIf(v -> v == null);

        // values as posted, with dynamic params mapped back to the columns they were moved from
        Map<String, String> values = new LinkedHashMap<>(req.params);
        Object params = map(dcm.get(op)).get("params");
        for (Object o : params instanceof List ? list(params) : List.of()) {
            Map<String, Object> prm = map(o);
            String v = str(prm.get("value"));
            if (!"sysid".equals(v) && ("1".equals(str(prm.get("isDynamic"))) || Boolean.TRUE.equals(prm.get("isDynamic"))) && values.containsKey(str(prm.get("key")))) {
                values.put(v, values.remove(str(prm.get("key"))));
            }
        }
        String guid = values.getOrDefault("GUID", values.getOrDefault("sysid", ""));
        if (guid.isEmpty() || columns.get("GUID") == null) {
            req.json(400, obj("STATUS", "Failure", "MESSAGE", "No GUID in the request, or no content_item_meta.guid below the item path in the module config"));
            return true;
        }

        Document doc;
        if (Files.isRegularFile(xml)) {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
        } else {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement(steps(itemPath).get(0)));
        }
        List<String> itemSteps = steps(itemPath);
        Element item = null;
        for (Element e : select(doc.getDocumentElement(), itemSteps)) {
            if (guid.equals(getAt(e, columns.get("GUID")))) item = e;
        }

        String message;
        if (op.equals("delete")) {
            if (item == null) {
                req.json(404, obj("STATUS", "Failure", "MESSAGE", "No item " + guid, "GUID", guid));
                return true;
            }
            item.getParentNode().removeChild(item);
            setClassificationOfItem(doc, guid, null);
            message = "Deleted";
        } else {
            if (item == null && op.equals("update")) {
                req.json(404, obj("STATUS", "Failure", "MESSAGE", "No item " + guid, "GUID", guid));
                return true;
            }
            boolean isNew = item == null;
            if (isNew) {
                Element parent = doc.getDocumentElement();
                for (String step : itemSteps.subList(1, itemSteps.size() - 1)) parent = child(parent, step, true);
                item = doc.createElement(itemSteps.get(itemSteps.size() - 1));
                parent.appendChild(item);
            }
            for (Map.Entry<String, String> col : columns.entrySet()) {
                String value = values.get(col.getKey());
                Upload upload = req.files.get(col.getKey());
                if (upload != null) {
                    Path dir = xml.getParent().resolve("uploads");
                    Files.createDirectories(dir);
                    Path saved = dir.resolve(safe(guid) + "-" + safe(col.getKey()) + "." + upload.extension());
                    Files.write(saved, upload.bytes);
                    value = req.baseUrl() + "/" + root.relativize(saved).toString().replace('\\', '/');
                }
                if (col.getKey().equals("classification") && value != null) value = setClassificationOfItem(doc, guid, value);
                // Every column is written on a new item, so the n-th match of each path stays the n-th item.
                if (value != null || isNew) setAt(item, col.getValue(), col.getKey().equals("GUID") ? guid : value == null ? "" : value);
            }
            message = isNew ? "Created" : "Updated";
        }
        Files.createDirectories(xml.getParent());
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml.toFile()));
        req.log(op + " " + guid + " in " + root.relativize(xml));
        req.json(200, obj("STATUS", "Success", "MESSAGE", message, "GUID", guid));
        return true;
    }

    /**
     * The app posts a classification's id: files the item under it in classificationToItems and
     * returns the classification's name for the item's own classification element.
     */
    static String setClassificationOfItem(Document doc, String guid, String idOrName) {
        String id = null, name = idOrName;
        NodeList classes = doc.getElementsByTagName("classification");
        for (int i = 0; idOrName != null && i < classes.getLength(); i++) {
            Element c = (Element) classes.item(i);
            if (c.hasAttribute("id") && (c.getAttribute("id").equals(idOrName) || c.getTextContent().trim().equals(idOrName))) {
                id = c.getAttribute("id");
                name = c.getTextContent().trim();
            }
        }
        NodeList ctiParents = doc.getElementsByTagName("classificationToItems");
        if (ctiParents.getLength() > 0) {
            Element parent = (Element) ctiParents.item(0);
            for (Element cti : children(parent, "cti")) {
                if (guid.equals(cti.getAttribute("itemId"))) parent.removeChild(cti);
            }
            if (id != null) {
                Element cti = doc.createElement("cti");
                cti.setAttribute("classificationId", id);
                cti.setAttribute("itemId", guid);
                parent.appendChild(cti);
            }
        }
        return name;
    }

    static List<String> steps(String path) {
        List<String> steps = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) steps.add(s.replaceAll("\\[.*\\]$", ""));
        return steps;
    }

    static String parentPath(String path) {
        return path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
    }

    /** The part of an absolute path below the item path, or null when it isn't below it. */
    static String relPath(String itemPath, String path) {
        path = path.replaceFirst("/text\\(\\)$", "");
        return !itemPath.isEmpty() && path.startsWith(itemPath + "/") ? path.substring(itemPath.length() + 1) : null;
    }

    static List<Element> select(Element top, List<String> steps) {
        List<Element> found = new ArrayList<>();
        if (steps.isEmpty() || !(steps.get(0).equals(top.getNodeName()) || steps.get(0).equals("*"))) return found;
        if (steps.size() == 1) found.add(top);
        else for (Element c : children(top, steps.get(1))) found.addAll(select(c, steps.subList(1, steps.size())));
        return found;
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name.equals("*") || n.getNodeName().equals(name))) list.add((Element) n);
        }
        return list;
    }

    static Element child(Element parent, String name, boolean create) {
        List<Element> list = children(parent, name);
        if (!list.isEmpty() || !create) return list.isEmpty() ? null : list.get(0);
        Element e = parent.getOwnerDocument().createElement(name);
        parent.appendChild(e);
        return e;
    }

    static String getAt(Element item, String rel) {
        List<String> steps = steps(rel);
        Element e = item;
        for (int i = 0; e != null && i < steps.size(); i++) {
            if (steps.get(i).startsWith("@")) return e.hasAttribute(steps.get(i).substring(1)) ? e.getAttribute(steps.get(i).substring(1)) : null;
            e = child(e, steps.get(i), false);
        }
        return e == null ? null : e.getTextContent().trim();
    }

    static void setAt(Element item, String rel, String value) {
        List<String> steps = steps(rel);
        Element e = item;
        for (String step : steps) {
            if (step.startsWith("@")) {
                e.setAttribute(step.substring(1), value);
                return;
            }
            e = child(e, step, true);
        }
        e.setTextContent(value);
    }

    // ------------------------------------------------------------------------------------------
    // REST collections: /<p> is the JSON array in <p>.json, /<p>/<id> one item of it
    // ------------------------------------------------------------------------------------------

    static boolean rest(Request req) throws Exception {
        Path coll = file(req.path + ".json");
        String id = null;
        if (!isJsonArrayFile(coll) && req.path.lastIndexOf('/') > 0) {
            coll = file(req.path.substring(0, req.path.lastIndexOf('/')) + ".json");
            id = URLDecoder.decode(req.path.substring(req.path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
        }
        if (!isJsonArrayFile(coll)) return false;

        List<Object> items = list(parseJson(Files.readString(coll)));
        Instant modified = Files.getLastModifiedTime(coll).toInstant();
        Map<String, Object> body = map(req.jsonBody());
        Map<String, Object> item = null;
        for (Object o : items) if (id != null && o instanceof Map && id.equals(str(map(o).get("id")))) item = map(o);

        if (id == null && (req.method.equals("GET") || req.method.equals("HEAD"))) {
            int limit = Integer.parseInt(req.query.getOrDefault("limit", "20"));
            int page = Integer.parseInt(req.query.getOrDefault("page", "1"));
            List<Object> matching = new ArrayList<>();
            StringBuilder filters = new StringBuilder();
            for (Map.Entry<String, String> q : req.query.entrySet()) {
                if (!q.getKey().equals("page") && !q.getKey().equals("limit")) filters.append(enc(q.getKey())).append('=').append(enc(q.getValue())).append('&');
            }
            for (Object o : items) {
                boolean match = true;
                for (Map.Entry<String, String> q : req.query.entrySet()) {
                    if (!q.getKey().equals("page") && !q.getKey().equals("limit") && !(o instanceof Map && q.getValue().equals(str(map(o).get(q.getKey()))))) match = false;
                }
                if (match) matching.add(o);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            int from = Math.min(matching.size(), Math.max(0, (page - 1) * limit));
            result.put("items", matching.subList(from, Math.min(matching.size(), from + limit)));
            result.put("count", matching.size());
            if (from + limit < matching.size()) result.put("next", req.baseUrl() + req.path + "?" + filters + "page=" + (page + 1) + "&limit=" + limit);
            req.conditional(200, "application/json; charset=utf-8", toJson(result, null).getBytes(StandardCharsets.UTF_8), modified);
        } else if (id == null && req.method.equals("POST")) {
            if (body == null) { req.json(400, obj("error", "no JSON object in the body")); return true; }
            Map<String, Object> created = new LinkedHashMap<>(body);
            if (str(created.get("id")).isEmpty()) {
                long max = 0;
                for (Object o : items) if (o instanceof Map && str(map(o).get("id")).matches("\\d+")) max = Math.max(max, Long.parseLong(str(map(o).get("id"))));
                created.put("id", String.valueOf(max + 1));
            }
            items.add(created);
            Files.writeString(coll, toJson(items, ""));
            req.ex.getResponseHeaders().add("Location", req.baseUrl() + req.path + "/" + enc(str(created.get("id"))));
            req.json(201, created);
        } else if (id == null) {
            req.json(405, obj("error", req.method + " needs an item: " + req.path + "/<id>"));
        } else if (item == null) {
            req.json(404, obj("error", "no item " + id));
        } else if (req.method.equals("GET") || req.method.equals("HEAD")) {
            req.conditional(200, "application/json; charset=utf-8", toJson(item, null).getBytes(StandardCharsets.UTF_8), modified);
        } else if (req.method.equals("PUT") || req.method.equals("PATCH")) {
            if (body == null) { req.json(400, obj("error", "no JSON object in the body")); return true; }
            if (req.method.equals("PUT")) item.clear();
            item.putAll(body);
            item.put("id", id);
            Files.writeString(coll, toJson(items, ""));
            req.json(200, item);
        } else if (req.method.equals("DELETE")) {
            items.remove(item);
            Files.writeString(coll, toJson(items, ""));
            req.json(200, item);
        } else {
            req.json(405, obj("error", req.method + " not allowed on an item"));
        }
        return true;
    }

    static boolean isJsonArrayFile(Path f) throws IOException {
        if (!Files.isRegularFile(f)) return false;
        String s = Files.readString(f).trim();
        return s.startsWith("[");
    }

    // ------------------------------------------------------------------------------------------
    // Back-office device registration: POST /devices, kept in devices.json
    // ------------------------------------------------------------------------------------------

    static void registerDevice(Request req) throws Exception {
        Object parsed = req.jsonBody();
        Map<String, Object> device = parsed instanceof Map ? map(parsed) : null;
        String packageId = device == null || map(device.get("application")) == null ? "" : str(map(device.get("application")).get("packageId"));
        if (device == null || packageId.isEmpty() || map(device.get("platformType")) == null) {
            req.json(400, obj("STATUS", "Failure", "MESSAGE", "Expected a JSON device with application.packageId and platformType"));
            return;
        }
        // A device is known by its push token (deviceId) in its application, else by its deviceUDID.
        String key = device.containsKey("deviceId") ? "deviceId" : "deviceUDID";
        Path f = root.resolve("devices.json");
        List<Object> devices = Files.isRegularFile(f) ? list(parseJson(Files.readString(f))) : new ArrayList<>();
        device.put("id", UUID.randomUUID().toString());
        for (Object o : devices) {
            if (str(map(o).get(key)).equals(str(device.get(key))) && packageId.equals(str(map(map(o).get("application")).get("packageId")))) device.put("id", map(o).get("id"));
        }
        boolean known = devices.removeIf(o -> str(map(o).get("id")).equals(str(device.get("id"))));
        device.put("registered", Instant.now().toString());
        devices.add(device);
        Files.writeString(f, toJson(devices, ""));
        req.log((known ? "updated" : "registered") + " device " + device.get(key));
        req.json(known ? 200 : 201, device);
    }

    // ------------------------------------------------------------------------------------------
    // Cellforce: POST /cellforce/... with an apikey header (cellforce/apikeys.txt)
    // ------------------------------------------------------------------------------------------

    static void cellforce(Request req) throws Exception {
        Path keys = root.resolve("cellforce/apikeys.txt");
        String apikey = req.ex.getRequestHeaders().getFirst("apikey");
        if (apikey == null || !Files.isRegularFile(keys) || !Files.readAllLines(keys).stream().map(String::trim).collect(Collectors.toList()).contains(apikey)) {
            req.json(401, cellforceReply("failure", "invalid apikey", "401"));
            return;
        }
        Map<String, String> p = req.params;
        String action = p.getOrDefault("action", "");
        if (p.getOrDefault("applicationid", "").isEmpty()) {
            req.json(400, cellforceReply("failure", "applicationid is required", "400"));
        } else if (!action.isEmpty()) {
            registerCellforceDevice(req, action);
        } else if (p.containsKey("location")) {
            for (String need : List.of("deviceid", "location", "event", "type", "id")) {
                if (p.getOrDefault(need, "").isEmpty()) { req.json(400, cellforceReply("failure", need + " is required", "400")); return; }
            }
            if (!List.of("at", "left", "arrival", "sighted", "departure").contains(p.get("event")) || !List.of("fence", "beacon").contains(p.get("type"))) {
                req.json(400, cellforceReply("failure", "unknown event or type", "400"));
                return;
            }
            Path f = root.resolve("cellforce/events.json");
            List<Object> events = Files.isRegularFile(f) ? list(parseJson(Files.readString(f))) : new ArrayList<>();
            Map<String, Object> event = new LinkedHashMap<>(p);
            event.put("received", Instant.now().toString());
            events.add(event);
            Files.writeString(f, toJson(events, ""));
            req.json(200, cellforceReply("success", "event " + p.get("event") + " " + p.get("type") + " " + p.get("id") + " recorded", ""));
        } else {
            Path f = root.resolve("cellforce/targets.json");
            Map<String, Object> reply = cellforceReply("success", "", "");
            reply.put("targets", Files.isRegularFile(f) ? parseJson(Files.readString(f)) : Map.of("beacons", List.of(), "fences", List.of()));
            req.json(200, reply);
        }
    }

    static void registerCellforceDevice(Request req, String action) throws Exception {
        Map<String, String> p = req.params;
        List<String> needed = action.equals("remove") ? List.of("deviceid", "platform") : List.of("deviceid", "platform", "pushtoken");
        for (String need : needed) {
            if (p.getOrDefault(need, "").isEmpty()) { req.json(400, cellforceReply("failure", need + " is required", "400")); return; }
        }
        if (!List.of("add", "update", "remove").contains(action)) {
            req.json(400, cellforceReply("failure", "unknown action " + action, "400"));
            return;
        }
        Path f = root.resolve("cellforce/devices.json");
        List<Object> devices = Files.isRegularFile(f) ? list(parseJson(Files.readString(f))) : new ArrayList<>();
        boolean known = devices.removeIf(o -> p.get("deviceid").equals(str(map(o).get("deviceid"))) && p.get("applicationid").equals(str(map(o).get("applicationid"))));
        if (action.equals("remove") && !known) {
            req.json(404, cellforceReply("failure", "device not registered", "404"));
            return;
        }
        if (!action.equals("remove")) {
            Map<String, Object> device = new LinkedHashMap<>(p);
            device.remove("action");
            device.put("registered", Instant.now().toString());
            devices.add(device);
        }
        Files.createDirectories(f.getParent());
        Files.writeString(f, toJson(devices, ""));
        req.json(200, cellforceReply("success", "device " + (action.equals("remove") ? "removed" : known ? "updated" : "added"), ""));
    }

    // ------------------------------------------------------------------------------------------
    // Countly analytics: GET or POST /countly/i, kept in countly/requests.json
    // ------------------------------------------------------------------------------------------

    static void countly(Request req) throws Exception {
        // Any non-empty app_key is taken here, whereas a Countly server answers a key that belongs
        // to no registered app with an error. Each request is only appended as it came to
        // countly/requests.json. Nothing builds sessions, events or metrics from it.
        if (req.params.getOrDefault("app_key", "").isEmpty() || req.params.getOrDefault("device_id", "").isEmpty()) {
            req.json(400, obj("result", "Missing app_key or device_id"));
            return;
        }
        Path f = root.resolve("countly/requests.json");
        List<Object> requests = Files.isRegularFile(f) ? list(parseJson(Files.readString(f))) : new ArrayList<>();
        Map<String, Object> request = new LinkedHashMap<>(req.params);
        if (req.params.containsKey("events")) request.put("events", parseJson(req.params.get("events")));
        requests.add(request);
        Files.createDirectories(f.getParent());
        Files.writeString(f, toJson(requests, ""));
        req.json(200, obj("result", "Success"));
    }

    static Map<String, Object> cellforceReply(String status, String details, String errorcode) {
        return obj("status", status, "details", details, "errorcode", errorcode);
    }

    // ------------------------------------------------------------------------------------------
    // Module configs in the folder (every JSON object file), URL paths
    // ------------------------------------------------------------------------------------------

    static List<Map<String, Object>> moduleConfigs() throws IOException {
        List<Map<String, Object>> configs = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(f -> f.toString().endsWith(".json") && !f.startsWith(root.resolve("posts"))).collect(Collectors.toList())) {
                try {
                    Object o = parseJson(Files.readString(f));
                    if (o instanceof Map) configs.add(map(o));
                } catch (RuntimeException | IOException notAConfig) {
                    // not a JSON object: not a module config
                }
            }
        }
        return configs;
    }

    /** The path of a URL as the app sends it (no scheme means http). */
    static String pathOf(String url) {
        if (url == null || url.isEmpty()) return null;
        try {
            return URLDecoder.decode(new URL(url.contains("://") ? url : "http://" + url).getPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");
    }

    static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // ------------------------------------------------------------------------------------------
    // Request: method, path, query and body parameters (query string, urlencoded, multipart)
    // ------------------------------------------------------------------------------------------

    static final class Upload {
        String filename, contentType;
        byte[] bytes;

        String extension() {
            if (filename != null && filename.matches(".*\\.[A-Za-z0-9]{1,5}")) return filename.substring(filename.lastIndexOf('.') + 1);
            if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) return "jpg";
            if (bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') return "png";
            return "bin";
        }
    }

    static final class Request {
        final HttpExchange ex;
        final String method, path;
        final byte[] body;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        String note;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
            params.putAll(query);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                parseMultipart(type);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            } else if (type.startsWith("application/json")) {
                if (jsonBody() instanceof Map) for (Map.Entry<String, Object> e : map(jsonBody()).entrySet()) params.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : toJson(e.getValue(), null));
            } else if (body.length > 0) {
                Upload u = new Upload();
                u.contentType = type;
                u.bytes = body;
                files.put("upload", u);
            }
        }

        Object jsonBody() {
            try {
                return parseJson(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                return null;
            }
        }

        String paramIgnoreCase(String name) {
            for (Map.Entry<String, String> e : params.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return null;
        }

        String baseUrl() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        static void parseUrlEncoded(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                if (!k.isEmpty()) into.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        void parseMultipart(String type) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!b.find()) return;
            byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int pos = indexOf(data, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(data, delim, headersEnd);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(data, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
                Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
                Matcher filename = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(headers);
                Matcher partType = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n]*)").matcher(headers);
                String contentType = partType.find() ? partType.group(1).trim() : "text/plain";
                boolean hasFilename = filename.find();
                if (name.find()) {
                    if (hasFilename || !contentType.startsWith("text/")) {
                        Upload u = new Upload();
                        u.filename = hasFilename ? filename.group(1) : null;
                        u.contentType = contentType;
                        u.bytes = content;
                        files.put(name.group(1), u);
                    } else {
                        Matcher cs = Pattern.compile("charset=([^;\\s]+)").matcher(contentType);
                        params.put(name.group(1), new String(content, cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }

        void json(int status, Object value) throws IOException {
            send(status, "application/json; charset=utf-8", toJson(value, null).getBytes(StandardCharsets.UTF_8));
        }

        /** 200 with ETag and Last-Modified, or 304 when the client's copy is current. */
        void conditional(int status, String contentType, byte[] bytes, Instant modified) throws Exception {
            String etag = "\"" + String.format("%040x", new java.math.BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes))) + "\"";
            ex.getResponseHeaders().add("ETag", etag);
            ex.getResponseHeaders().add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(modified, ZoneOffset.UTC)));
            String ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
            String ifModifiedSince = ex.getRequestHeaders().getFirst("If-Modified-Since");
            boolean notModified = false;
            if (ifNoneMatch != null) {
                notModified = ifNoneMatch.contains(etag) || ifNoneMatch.trim().equals("*");
            } else if (ifModifiedSince != null) {
                try {
                    notModified = modified.getEpochSecond() <= ZonedDateTime.parse(ifModifiedSince.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
                } catch (RuntimeException badDate) {
                    notModified = false;
                }
            }
            send(notModified ? 304 : status, contentType, bytes);
        }

        void log(String what) {
            note = what;
        }

        void send(int status, String contentType, byte[] bytes) throws IOException {
            BackOfficeServer.send(ex, status, contentType, bytes, note);
        }
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] bytes, String note) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + (note != null ? "  (" + note + ")" : ""));
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean noBody = status == 304 || bytes.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, noBody ? -1 : bytes.length);
        if (!noBody) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        ex.close();
    }

    // ------------------------------------------------------------------------------------------
    // JSON: a small reader (objects as LinkedHashMap, arrays as ArrayList) and writer
    // ------------------------------------------------------------------------------------------

    /** A JSON object with its keys in the given order. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static Object parseJson(String s) {
        int[] pos = {0};
        Object v = readValue(s, pos);
        skipWs(s, pos);
        if (pos[0] != s.length()) throw new IllegalArgumentException("trailing text at " + pos[0]);
        return v;
    }

    static void skipWs(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
    }

    static Object readValue(String s, int[] pos) {
        skipWs(s, pos);
        if (pos[0] >= s.length()) throw new IllegalArgumentException("unexpected end");
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            pos[0]++;
            skipWs(s, pos);
            if (s.charAt(pos[0]) == '}') { pos[0]++; return m; }
            while (true) {
                skipWs(s, pos);
                String k = (String) readValue(s, pos);
                skipWs(s, pos);
                if (s.charAt(pos[0]++) != ':') throw new IllegalArgumentException("':' expected at " + pos[0]);
                m.put(k, readValue(s, pos));
                skipWs(s, pos);
                char d = s.charAt(pos[0]++);
                if (d == '}') return m;
                if (d != ',') throw new IllegalArgumentException("',' expected at " + pos[0]);
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            pos[0]++;
            skipWs(s, pos);
            if (s.charAt(pos[0]) == ']') { pos[0]++; return l; }
            while (true) {
                l.add(readValue(s, pos));
                skipWs(s, pos);
                char d = s.charAt(pos[0]++);
                if (d == ']') return l;
                if (d != ',') throw new IllegalArgumentException("',' expected at " + pos[0]);
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos[0]++;
            while (true) {
                char d = s.charAt(pos[0]++);
                if (d == '"') return sb.toString();
                if (d != '\\') { sb.append(d); continue; }
                char e = s.charAt(pos[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
                    default: sb.append(e);
                }
            }
        }
        for (String word : List.of("true", "false", "null")) {
            if (s.startsWith(word, pos[0])) {
                pos[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
        String num = s.substring(start, pos[0]);
        if (num.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
        return num.matches("-?\\d{1,18}") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    /** JSON text of a value; indent null for one line, "" for an indented file. */
    static String toJson(Object v, String indent) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v, indent);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object v, String indent) {
        String in = indent == null ? "" : "\n" + indent + "  ";
        String out = indent == null ? "" : "\n" + indent;
        String deeper = indent == null ? null : indent + "  ";
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep).append(in);
                writeJson(sb, String.valueOf(e.getKey()), null);
                sb.append(indent == null ? ":" : ": ");
                writeJson(sb, e.getValue(), deeper);
                sep = ",";
            }
            sb.append(sep.isEmpty() ? "" : out).append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep).append(in);
                writeJson(sb, o, deeper);
                sep = ",";
            }
            sb.append(sep.isEmpty() ? "" : out).append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }
}
