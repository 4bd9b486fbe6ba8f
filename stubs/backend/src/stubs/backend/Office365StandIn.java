// Stand-in for Microsoft's sign-in service and the Graph mail API (which can't be had), see README. It is served by
// the backend stand-in's HTTP server, next to the mashups, and answers from records its user writes in
// <data>/office365/:
//   folders.json   [{"id": "f1", "displayName": "Bandeja de entrada", "wellKnownName": "inbox", ...}, ...]
//                  (totalItemCount and unreadItemCount are counted from the messages)
//   messages.json  [{"id": "m1", "parentFolderId": "f1", "subject": ..., "isRead": false, "receivedDateTime": ...,
//                    "body": {...}, "from": {...}, "toRecipients": [...], "attachments": [{"id", "name",
//                    "contentType", "size", "isInline", "contentId", "contentBytes"}], ...}, ...]
//   contacts.json  [{"id": "c1", "displayName": "Ana", "emailAddresses": [{"name": "Ana", "address": ...}]}, ...]
//   token.json     {"expires_in": 3600} (optional: the lifetime of the access tokens it gives)
// and keeps there what the app does: messages.json is rewritten when a message is marked (PATCH) or deleted,
// deleted.json gets the deleted messages, sent.json every sendMail, reply, replyAll and forward call, and
// sessions.json the codes and tokens it gave.
//   GET  /common/oauth2/v2.0/authorize?redirect_uri=R[&state=S]  -> 302 to R?code=<code>[&state=S]
//   POST /common/oauth2/v2.0/token (grant_type authorization_code or refresh_token) -> access and refresh tokens
//   /v1.0/me/... the mailFolders, messages, attachments, contacts, sendMail, reply, replyAll and forward paths,
//   with a valid "Authorization: Bearer" token, lists paged by $top (10 unless given) and $skip with @odata.nextLink.
// The app reaches it when the system properties office365.loginBaseUrl and office365.graphBaseUrl name this server.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Office365StandIn {

    private final Path folder;

    private Office365StandIn(Path folder) {
        this.folder = folder;
    }

    /** Serves the sign-in and Graph paths on the backend stand-in's server, from <data>/office365/. */
    public static void register(BackendServer backend) {
        Office365StandIn standIn = new Office365StandIn(backend.dataFolder().resolve("office365"));
        backend.httpServer().createContext("/common/oauth2/v2.0/", standIn::handleSignIn);
        backend.httpServer().createContext("/v1.0/me/", standIn::handleGraph);
    }

    // ---------------------------------------------------------------- sign-in

    private synchronized void handleSignIn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/authorize") && exchange.getRequestMethod().equals("GET")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String redirect = query.get("redirect_uri");
            if (redirect == null) {
                BackendServer.send(exchange, 400, oauthError("invalid_request", "redirect_uri is missing"));
                return;
            }
            // Any request that has a redirect_uri gets a code at once, with no sign-in page and no
            // check of client_id, scope or response_type. The Microsoft identity platform requires
            // a registered client_id and signs the user in first.
            String code = "code-" + UUID.randomUUID();
            Map<String, Object> sessions = sessions();
            list(sessions, "codes").add(code);
            save("sessions.json", sessions);
            String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + (query.containsKey("state") ? "&state=" + URLEncoder.encode(query.get("state"), "UTF-8") : "");
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else if (path.endsWith("/token") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> request = form(BackendServer.readBody(exchange));
            Map<String, Object> sessions = sessions();
            String grant = String.valueOf(request.get("grant_type"));
            boolean granted;
            if (grant.equals("authorization_code")) {
                // Only the code is checked, and it can be redeemed once. client_id and
                // redirect_uri are not compared with the authorize request, as the real token
                // endpoint does.
                granted = list(sessions, "codes").remove(request.get("code"));
            } else if (grant.equals("refresh_token")) {
                // A refresh token here stays valid after use and never expires, while Microsoft's
                // refresh tokens have a limited lifetime.
                granted = list(sessions, "refreshTokens").contains(request.get("refresh_token"));
            } else {
                BackendServer.send(exchange, 400, oauthError("unsupported_grant_type", grant));
                return;
            }
            if (!granted) {
                BackendServer.send(exchange, 400, oauthError("invalid_grant", "the " + grant + " is not valid"));
                return;
            }
            Object given = read("token.json", Collections.emptyMap());
            Object lifetime = given instanceof Map ? ((Map<?, ?>) given).get("expires_in") : null;
            long expiresIn = lifetime instanceof Number ? ((Number) lifetime).longValue() : 3600;
            String accessToken = "at-" + UUID.randomUUID();
            String refreshToken = "rt-" + UUID.randomUUID();
            // The expiry is stored in milliseconds, for example now plus 3,600,000 for the default
            // 3600 seconds. Only tokens issued by this server pass the check in handleGraph.
            map(sessions, "accessTokens").put(accessToken, System.currentTimeMillis() + expiresIn * 1000);
            list(sessions, "refreshTokens").add(refreshToken);
            save("sessions.json", sessions);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("token_type", "Bearer");
            answer.put("scope", request.get("scope"));
            answer.put("expires_in", expiresIn);
            answer.put("access_token", accessToken);
            answer.put("refresh_token", refreshToken);
            BackendServer.send(exchange, 200, Json.write(answer));
        } else {
            BackendServer.send(exchange, 404, oauthError("invalid_request", "unknown path " + path));
        }
    }

    // ---------------------------------------------------------------- Graph

    private synchronized void handleGraph(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Object expiresAt = authorization == null || !authorization.startsWith("Bearer ") ? null
                : map(sessions(), "accessTokens").get(authorization.substring(7));
        if (!(expiresAt instanceof Number) || ((Number) expiresAt).longValue() < System.currentTimeMillis()) {
            send(exchange, 401, graphError("InvalidAuthenticationToken", "Access token is empty, unknown or expired."));
            return;
        }
        String method = exchange.getRequestMethod();
        String[] p = exchange.getRequestURI().getPath().substring("/v1.0/me/".length()).split("/");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = BackendServer.readBody(exchange);

        if (method.equals("GET") && p.length == 1 && p[0].equals("mailFolders")) {
            List<Map<String, Object>> messages = records("messages.json");
            List<Object> value = new ArrayList<>();
            for (Map<String, Object> record : records("folders.json")) {
                Map<String, Object> folderItem = new LinkedHashMap<>(record);
                long total = 0;
                long unread = 0;
                for (Map<String, Object> message : messages) {
                    if (String.valueOf(record.get("id")).equals(message.get("parentFolderId"))) {
                        total++;
                        unread += Boolean.TRUE.equals(message.get("isRead")) ? 0 : 1;
                    }
                }
                folderItem.put("totalItemCount", total);
                folderItem.put("unreadItemCount", unread);
                value.add(folderItem);
            }
            page(exchange, value, query);
        } else if (method.equals("GET") && p.length == 3 && p[0].equals("mailFolders") && p[2].equals("messages")) {
            Map<String, Object> mailFolder = null;
            for (Map<String, Object> record : records("folders.json")) {
                if (p[1].equalsIgnoreCase(String.valueOf(record.get("id")))
                        || p[1].equalsIgnoreCase(String.valueOf(record.get("wellKnownName")))) {
                    mailFolder = record;
                }
            }
            if (mailFolder == null) {
                send(exchange, 404, graphError("ErrorInvalidIdMalformed", "no folder " + p[1]));
                return;
            }
            List<Map<String, Object>> messages = new ArrayList<>();
            for (Map<String, Object> message : records("messages.json")) {
                if (String.valueOf(mailFolder.get("id")).equals(message.get("parentFolderId"))) {
                    Map<String, Object> item = new LinkedHashMap<>(message);
                    item.remove("attachments");
                    messages.add(item);
                }
            }
            messages.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("receivedDateTime"))).reversed());
            page(exchange, new ArrayList<>(messages), query);
        } else if (method.equals("GET") && p.length == 1 && p[0].equals("contacts")) {
            List<Map<String, Object>> contacts = records("contacts.json");
            // Only $orderby=displayName on contacts is applied. $filter, $search and other
            // $orderby values are ignored here, though Graph applies them.
            if ("displayName".equals(query.get("$orderby"))) {
                contacts.sort(Comparator.comparing((Map<String, Object> c) -> String.valueOf(c.get("displayName")),
                        String.CASE_INSENSITIVE_ORDER));
            }
            page(exchange, new ArrayList<>(contacts), query);
        } else if (method.equals("POST") && p.length == 1 && p[0].equals("sendMail")) {
            Object message = ((Map<?, ?>) Json.parse(body)).get("message");
            if (!(message instanceof Map) || !hasRecipients(((Map<?, ?>) message).get("toRecipients"))) {
                send(exchange, 400, graphError("ErrorInvalidRecipients", "At least one recipient is required."));
                return;
            }
            // sendMail is only logged in sent.json and no folder gains the message, whereas Graph
            // also saves a copy to Sent Items unless saveToSentItems is false.
            keepSent("sendMail", null, (Map<?, ?>) Json.parse(body));
            send(exchange, 202, "");
        } else if (p.length >= 2 && p[0].equals("messages")) {
            List<Map<String, Object>> messages = records("messages.json");
            Map<String, Object> message = null;
            for (Map<String, Object> record : messages) {
                if (p[1].equals(record.get("id"))) {
                    message = record;
                }
            }
            if (message == null) {
                send(exchange, 404, graphError("ErrorItemNotFound", "The specified object was not found in the store."));
                return;
            }
            if (p.length == 2 && method.equals("PATCH")) {
                // Every field of the body is merged into the stored message, while Graph changes
                // only the message's updatable properties.
                message.putAll(objectMap(Json.parse(body)));
                save("messages.json", messages);
                Map<String, Object> item = new LinkedHashMap<>(message);
                item.remove("attachments");
                send(exchange, 200, Json.write(item));
            } else if (p.length == 2 && method.equals("DELETE")) {
                messages.remove(message);
                save("messages.json", messages);
                List<Object> deleted = new ArrayList<>(records("deleted.json"));
                deleted.add(message);
                save("deleted.json", deleted);
                send(exchange, 204, "");
            } else if (p.length == 3 && method.equals("POST")
                    && (p[2].equals("reply") || p[2].equals("replyAll") || p[2].equals("forward"))) {
                Map<?, ?> request = body.isEmpty() ? Collections.emptyMap() : (Map<?, ?>) Json.parse(body);
                if (p[2].equals("forward") && !hasRecipients(request.get("toRecipients"))) {
                    send(exchange, 400, graphError("ErrorInvalidRecipients", "At least one recipient is required."));
                    return;
                }
                // Reply, replyAll and forward are only logged in sent.json and add no message to
                // any folder, whereas Graph sends a real message.
                keepSent(p[2], p[1], request);
                send(exchange, 202, "");
            } else if (p.length >= 3 && p[2].equals("attachments") && method.equals("GET")) {
                List<Object> attachments = new ArrayList<>();
                Object given = message.get("attachments");
                for (Object attachment : given instanceof List ? (List<?>) given : Collections.emptyList()) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("@odata.type", "#microsoft.graph.fileAttachment");
                    item.putAll(objectMap(attachment));
                    if (p.length == 4 && p[3].equals(item.get("id"))) {
                        send(exchange, 200, Json.write(item));
                        return;
                    }
                    if (query.containsKey("$select")) {
                        // $select is applied only to attachment lists here. Folders, messages and
                        // contacts come back as full records whatever $select asks for.
                        item.keySet().retainAll(List.of(("@odata.type," + query.get("$select")).split(",")));
                    }
                    attachments.add(item);
                }
                if (p.length == 4) {
                    send(exchange, 404, graphError("ErrorItemNotFound", "no attachment " + p[3]));
                    return;
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("value", attachments);
                send(exchange, 200, Json.write(answer));
            } else {
                send(exchange, 405, graphError("ErrorInvalidRequest", method + " is not served on this path"));
            }
        } else {
            send(exchange, 404, graphError("UnknownPath", "unknown path " + exchange.getRequestURI().getPath()));
        }
    }

    /** Answers one page of the list: $top items (10 unless given) from $skip, with the next page's link if any. */
    private static void page(HttpExchange exchange, List<Object> items, Map<String, String> query) throws IOException {
        int top = query.containsKey("$top") ? Integer.parseInt(query.get("$top")) : 10;
        int skip = query.containsKey("$skip") ? Integer.parseInt(query.get("$skip")) : 0;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("value", new ArrayList<>(items.subList(Math.min(skip, items.size()), Math.min(skip + top, items.size()))));
        if (skip + top < items.size()) {
            StringBuilder next = new StringBuilder("http://" + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI().getPath() + "?");
            Map<String, String> nextQuery = new LinkedHashMap<>(query);
            nextQuery.put("$top", String.valueOf(top));
            nextQuery.put("$skip", String.valueOf(skip + top));
            for (Map.Entry<String, String> entry : nextQuery.entrySet()) {
                next.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            }
            answer.put("@odata.nextLink", next.substring(0, next.length() - 1));
        }
        send(exchange, 200, Json.write(answer));
    }

    private static boolean hasRecipients(Object recipients) {
        return recipients instanceof List && !((List<?>) recipients).isEmpty();
    }

    private void keepSent(String action, String messageId, Map<?, ?> request) throws IOException {
        List<Object> sent = new ArrayList<>(records("sent.json"));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("action", action);
        if (messageId != null) {
            item.put("messageId", messageId);
        }
        item.put("request", request);
        item.put("sentDateTime", Instant.now().toString());
        sent.add(item);
        save("sent.json", sent);
    }

    // ---------------------------------------------------------------- records

    private Object read(String name, Object empty) throws IOException {
        Path file = folder.resolve(name);
        return Files.isRegularFile(file) ? Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)) : empty;
    }

    private List<Map<String, Object>> records(String name) throws IOException {
        List<Map<String, Object>> records = new ArrayList<>();
        for (Object item : (List<?>) read(name, Collections.emptyList())) {
            records.add(objectMap(item));
        }
        return records;
    }

    private void save(String name, Object value) throws IOException {
        Files.createDirectories(folder);
        Files.write(folder.resolve(name), Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> sessions() throws IOException {
        return objectMap(read("sessions.json", Collections.emptyMap()));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        return (List<Object>) map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> map, String key) {
        return (Map<String, Object>) map.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private static Map<String, Object> objectMap(Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            out.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return out;
    }

    /** Parses a query string or a form body (a=1&b=2, URL-encoded). */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            out.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static String oauthError(String error, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", error);
        answer.put("error_description", description);
        return Json.write(answer);
    }

    private static String graphError(String code, String message) {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("code", code);
        inner.put("message", message);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", inner);
        return Json.write(answer);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (body.isEmpty()) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        } else {
            BackendServer.send(exchange, status, body);
        }
    }
}
