package DalleVia;

/**
 * The texts of the errors the column metadata raises, by key.
 */
final class ErrorCodes {
    private ErrorCodes() {
    }

    static String lookup(String key) {
        return Resources.getString(key);
    }
}
