package DalleVia;

/**
 * The driver side of a connection as the column metadata sees it: it resolves the sizes of a
 * type and hands out the type mapper.
 */
final class ClientConnection {
    TypeRegistry getTypeMapper() {
        return TypeRegistry.getInstance();
    }

    /**
     * Fills the length, precision and scale marked -1 (not given) with the type's own.
     */
    SqlTypeInfo resolveType(int type, int size, short precision, short scale) {
        return TypeRegistry.getInstance().map(type, size, precision, scale);
    }
}
