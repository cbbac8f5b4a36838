/*
 * Routes each request whose path, after the context path, starts with the prefix plus a slash to a
 * public method of a registered service, chosen by the two path segments that follow. The body is
 * a JSON array whose elements Gson converts to the method's parameter types before a reflective
 * call. The result is written as JSON with status 200, and errors come back as an "error" object
 * with status 404, 400 or 500. Services sit in a map that only the constructor fills.
 */
package ru.pellatec;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/** Answers <prefix>/<service>/<method> by calling that public method with the JSON array in the body. */
public class JSONServicesDispatcher {

    private final Gson gson = new Gson();
    private final String prefix;
    private final Map<String, Object> services = new HashMap<>();

    public JSONServicesDispatcher(String prefix, Collection<JSONServicesDispatcherConfiguration> configuration) {
        // The slash is added so that a prefix of "/services" matches "/services/status/ping" but
        // not "/servicesx/status/ping".
        this.prefix = prefix + "/";
        // If two entries share a name, the later one replaces the earlier.
        configuration.forEach(c -> services.put(c.name(), c.service()));
    }

    public void dispatch(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String path = req.getRequestURI().substring(req.getContextPath().length());
        // split drops trailing empty strings, so "/services/status/ping/" still gives ["status",
        // "ping"], while "/status/ping" gives no names and ends in a 404.
        String[] names = path.startsWith(prefix) ? path.substring(prefix.length()).split("/") : new String[0];
        Object service = names.length == 2 ? services.get(names[0]) : null;
        Method method = null;
        // The loop runs only when the service was found, which requires exactly two names, so
        // names[1] exists.
        for (Method m : service == null ? new Method[0] : service.getClass().getMethods()) {
            // getMethods includes inherited public methods, and when names repeat, the last match
            // in the array is used.
            if (m.getName().equals(names[1])) method = m;
        }
        if (method == null) {
            write(res, 404, Map.of("error", "Not found: " + path));
            return;
        }
        Object[] args = new Object[method.getParameterCount()];
        try {
            String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // A blank body counts as no arguments. Malformed JSON or a non-array body throws a
            // RuntimeException here, which becomes a 400.
            JsonArray array = body.isBlank() ? new JsonArray() : JsonParser.parseString(body).getAsJsonArray();
            // For example, ping takes 0 arguments, so a body of "[1]" is answered with 400 "ping
            // takes 0 arguments".
            if (array.size() != args.length) throw new IllegalArgumentException(method.getName() + " takes " + args.length + " arguments");
            for (int i = 0; i < args.length; i++) args[i] = gson.fromJson(array.get(i), method.getGenericParameterTypes()[i]);
        } catch (RuntimeException e) {
            // String.valueOf is needed because getMessage may be null and Map.of rejects null
            // values.
            write(res, 400, Map.of("error", String.valueOf(e.getMessage())));
            return;
        }
        try {
            write(res, 200, method.invoke(service, args));
        } catch (ReflectiveOperationException e) {
            // Exceptions thrown inside the service arrive wrapped, so the cause's message is
            // reported.
            write(res, 500, Map.of("error", String.valueOf((e.getCause() == null ? e : e.getCause()).getMessage())));
        }
    }

    private void write(HttpServletResponse res, int status, Object value) throws IOException {
        res.setStatus(status);
        // The content type must be set before getWriter, or the UTF-8 charset would not apply to
        // the writer.
        res.setContentType("application/json;charset=UTF-8");
        res.getWriter().write(gson.toJson(value));
    }

}
