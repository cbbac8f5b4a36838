package name.xibyte.defense;

/** Stand-in for the xibyte defense library: argument checks. */
public class Defense {

    public static void notBlank(String value, String name) {
        if (value == null || value.isBlank()) throw new IllegalArgumentException(name + " must not be blank");
    }

}
