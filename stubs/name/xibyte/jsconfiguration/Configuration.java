package name.xibyte.jsconfiguration;

/** Stand-in for the xibyte jsconfiguration library: values at dotted keys, null when absent. */
public interface Configuration {

    <T> T find(Class<T> type, String key);

    default <T> T get(Class<T> type, String key) {
        T value = find(type, key);
        if (value == null) throw new IllegalArgumentException("No value for " + key);
        return value;
    }

}
