/*
 * Abstract store of per-connection configs and global options. Subclasses supply lookup and
 * storage. The concrete setters look up their target, then change it under one private lock, and
 * return silently when the connection or option name resolves to null.
 */
package DalleVia;

public abstract class PropertyRegistry {
    /**
     * Per-instance lock that serializes the four setters. The abstract accessors are not guarded
     * by it unless subclasses take it themselves.
     */
    private final Object lock = new Object();

    public abstract void setConnection(ConnectionConfig connectionConfig);

    public abstract String[] getConnectionNames();

    public abstract ConnectionConfig getConnection(String connectionName);

    public abstract String[] getOptionNames() throws Exception;

    public abstract void setOption(Option option);

    public abstract Option getOption(String key);

    /**
     * Lookup and update happen under the same lock, so two setters cannot interleave between
     * finding a config and changing it.
     */
    public void setPropertyInt(String connectionName, String key, int value) throws Exception {
        synchronized (lock) {
            ConnectionConfig config = getConnection(connectionName);
            if (null == config) return;
            config.setOptionInt(key, value);
        }
    }

    public void setPropertyValue(String connectionName, String key, OptionValue value) throws Exception {
        synchronized (lock) {
            ConnectionConfig config = getConnection(connectionName);
            if (null == config) return;
            config.setOptionValue(key, value);
        }
    }

    /**
     * Ints and OptionValues go to Option.setValue, the overload chosen by argument type.
     */
    public void setOptionInt(String key, int value) throws Exception {
        synchronized (lock) {
            Option option = getOption(key);
            if (null == option) return;
            option.setValue(value);
        }
    }

    /**
     * Unlike the other setters this declares no checked exception, so the OptionValue overload of
     * setValue cannot throw one.
     */
    public void setOptionValue(String key, OptionValue value) {
        synchronized (lock) {
            Option option = getOption(key);
            if (null == option) return;
            option.setValue(value);
        }
    }
}
