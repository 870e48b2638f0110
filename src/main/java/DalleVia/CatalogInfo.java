package DalleVia;

/**
 * A catalog (database) of the server.
 */
public final class CatalogInfo {
    private final String name;

    private CatalogInfo(String name) {
        this.name = name;
    }

    static CatalogInfo[] fromNames(String[] names) {
        CatalogInfo[] catalogs = new CatalogInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            catalogs[i] = new CatalogInfo(names[i]);
        }
        return catalogs;
    }

    public String getName() {
        return name;
    }
}
