/*
 * Keeps client connection entries in its own list and sends every other connection entry, and
 * every option, to an inner SimplePropertyRegistry. A non-client connection entry is also copied
 * into the value map of the first client entry, when that entry's value is a ConnectionValueMap.
 * Name listings put client entries first. Lookups by name ask the inner registry first and fall
 * back to the client list.
 */
package DalleVia;

import java.util.ArrayList;

final class CompositePropertyRegistry extends PropertyRegistry
{
    /**
     * Holds client entries only, in the order they were set; the first one receives copies of
     * later non-client entries.
     */
    private final ArrayList<ConnectionEntry> connections = new ArrayList<ConnectionEntry>();
    private final PropertyRegistry defaultRegistry = new SimplePropertyRegistry();

    @Override
    public void setConnection(ConnectionEntry p)
    {
        // Client entries stay in this outer list and never reach defaultRegistry; all other
        // entries go to defaultRegistry.
        if (p instanceof ClientConnectionEntry)
        {
            connections.add(p);
        }
        else
        {
            // With no client set yet, the entry only reaches defaultRegistry; a client added later
            // does not receive entries that were set earlier.
            if (connections.size() > 0)
            {
                ConnectionEntry firstClient = connections.get(0);
                if (firstClient.getValue() instanceof ConnectionValueMap)
                {
                    ((ConnectionValueMap) firstClient.getValue()).put(p.getName(), p.getValue());
                }
            }
            defaultRegistry.setConnection(p);
        }
    }

    @Override
    public String[] getConnectionNames()
    {
        String[] defaultNames = defaultRegistry.getConnectionNames();
        // The length is the sum of both sources. For example, 2 clients and 3 default entries give
        // 5 names, with clients at indexes 0–1 and default names at 2–4.
        String[] result = new String[defaultNames.length + connections.size()];
        for (int i = 0; i < connections.size(); i++)
        {
            result[i] = connections.get(i).getName();
        }
        for (int i = connections.size(); i < result.length; i++)
        {
            result[i] = defaultNames[i - connections.size()];
        }
        return result;
    }

    @Override
    public ConnectionEntry getConnection(String name)
    {
        // defaultRegistry wins when both sources hold a name, since the client list is only
        // searched after it returns null.
        ConnectionEntry result = defaultRegistry.getConnection(name);
        if (result != null)
        {
            return result;
        }

        for (ConnectionEntry connection : connections)
        {
            if (StringUtil.equalsIgnoreCase(connection.getName(), name))
            {
                return connection;
            }
        }
        // Returns null when neither source holds a name matching under
        // StringUtil.equalsIgnoreCase.
        return null;
    }

    @Override
    public String[] getOptionNames() throws Exception
    {
        // Options live only in defaultRegistry.
        return defaultRegistry.getOptionNames();
    }

    @Override
    public void setOption(OptionEntry p)
    {
        defaultRegistry.setOption(p);
    }

    @Override
    public OptionEntry getOption(String s)
    {
        return defaultRegistry.getOption(s);
    }

    /**
     * A plain list-backed registry: duplicate names are appended, and lookups return the earliest
     * entry with a matching name.
     */
    class SimplePropertyRegistry extends PropertyRegistry
    {
        /**
         * One lock guards both lists, so a listing or lookup never runs while an add is changing a
         * list.
         */
        private final Object monitor = new Object();
        private final ArrayList<ConnectionEntry> connections = new ArrayList<ConnectionEntry>();
        private final ArrayList<OptionEntry> options = new ArrayList<OptionEntry>();

        @Override
        public void setConnection(ConnectionEntry p)
        {
            synchronized (monitor)
            {
                connections.add(p);
            }
        }

        @Override
        public String[] getConnectionNames()
        {
            // The array is sized and filled under the lock, so its length and contents come from
            // the same moment.
            String[] result;

            synchronized (monitor)
            {
                result = new String[connections.size()];
                for (int i = 0; i < result.length; i++)
                {
                    result[i] = connections.get(i).getName();
                }
            }

            return result;
        }

        @Override
        public ConnectionEntry getConnection(String s)
        {
            ConnectionEntry result = null;

            synchronized (monitor)
            {
                for (int i = 0; i < connections.size(); i++)
                {
                    ConnectionEntry p = connections.get(i);

                    if (StringUtil.equalsIgnoreCase(s, p.getName()))
                    {
                        result = p;
                        break;
                    }
                }
            }

            return result;
        }

        @Override
        public String[] getOptionNames() throws Exception
        {
            String[] result;

            synchronized (monitor)
            {
                result = new String[options.size()];
                for (int i = 0; i < result.length; i++)
                {
                    result[i] = options.get(i).getName();
                }
            }

            return result;
        }

        @Override
        public void setOption(OptionEntry p)
        {
            synchronized (monitor)
            {
                options.add(p);
            }
        }

        @Override
        public OptionEntry getOption(String s)
        {
            OptionEntry result = null;

            synchronized (monitor)
            {
                for (OptionEntry p : options)
                {
                    if (StringUtil.equalsIgnoreCase(p.getName(), s))
                    {
                        result = p;
                        break;
                    }
                }
            }

            return result;
        }
    }
}
