package name.xibyte.jsconfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/** Stand-in for the xibyte jsconfiguration library: evaluates the files in order in one Rhino scope. */
public class ConfigurationBuilder {

    private final List<File> files = new ArrayList<>();

    public static ConfigurationBuilder create() {
        return new ConfigurationBuilder();
    }

    public ConfigurationBuilder addFileResource(File file) {
        files.add(file);
        return this;
    }

    public Configuration build() {
        Scriptable scope;
        try (Context context = Context.enter()) {
            scope = context.initStandardObjects();
            for (File file : files) {
                try {
                    context.evaluateString(scope, Files.readString(file.toPath()), file.getPath(), 1, null);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return new Configuration() {
            public <T> T find(Class<T> type, String key) {
                Object value = scope;
                for (String name : key.split("\\.")) {
                    value = value instanceof Scriptable s ? ScriptableObject.getProperty(s, name) : null;
                }
                return value == null || value == Scriptable.NOT_FOUND || Undefined.isUndefined(value) ? null : type.cast(Context.jsToJava(value, type));
            }
        };
    }

}
