/*
 * Builds an RSS XML document from an in-memory channel, a namespace list and an item list, and
 * keeps the built bytes in output. It can also POST that document over HTTP, forwarding connection
 * and transfer callbacks to a listener when one is set. Setters and reset mark the state dirty,
 * and getOutput rebuilds only when dirty is set or an item reports modified; otherwise it returns
 * the last built text. Property-style access goes through handleConfig, which handles ValueFormat,
 * MaxItems, XMLProlog and path queries such as "item[2]/title" before falling back to the base
 * class. Of the XML parse callbacks, only processing instructions do anything: they are added to
 * the prolog.
 */
package DalleVia;

import java.util.Hashtable;
import java.util.Vector;

public class RssComponent extends HttpComponent
    implements HttpEventHandler, XmlEventHandler
{

    /**
     * Fields get starting values before reset runs, because reset calls writer.reset and
     * cache.clear and so needs both objects built first; reset then changes rssVersion from 0 to
     * 3. A DriverException from reset is caught here, so construction does not fail on it. The
     * listener is taken from the parent only when the parent implements RssEventListener.
     */
    public RssComponent(Object parent, Object clientCls)
    {
        super(parent, clientCls);
        channel = new RssChannel();
        namespaces = new Vector();
        itemList = new Vector();
        maxItems = -1;
        rssVersion = 0;
        xmlProlog = "";
        output = RssComponent.EMPTY_BYTES;
        dirty = false;
        writer = null;
        cache = null;
        checkContentType = true;
        listener = null;
        valueFormat = 0;
        if(parent instanceof RssEventListener)
            listener = (RssEventListener)parent;
        setStartPosition(0L);
        writer = new FeedXmlHandler(this, clientCls);
        codec.setCharset("UTF-8");
        cache = new FeedCache(this, clientCls);
        try
        {
            reset();
        }
        catch(DriverException ex) { }
    }

    @Override
    public void dispose(boolean flag)
    {
        if(writer != null)
            writer.release();
        if(cache != null)
            cache.release();
        super.dispose(flag);
    }

    /**
     * On a build failure the exception message becomes the output instead of being thrown, so
     * callers get the error text as the document. The bytes are decoded through codec, which the
     * constructor sets to UTF-8.
     */
    public String getOutput()
    {
        if(needsRebuild())
            try
            {
                buildOutput();
            }
            catch(DriverException ex)
            {
                output = ByteStrings.toBytes(ex.getMessage());
            }
        return codec.decode(output);
    }

    /**
     * Checks every item's modified flag, so an edit to an item triggers a rebuild even when dirty
     * is false; with no items, only dirty counts.
     */
    private boolean needsRebuild()
    {
        if(dirty)
            return true;
        for(int i = 0; i < itemList.size(); i++)
            if(((RssItem)itemList.get(i)).modified)
                return true;

        return false;
    }

    /**
     * Accepts 0 through 3, the indexes of VERSION_NAMES; with 0, buildOutput writes no version
     * attribute.
     */
    public void setRssVersion(int version)
        throws DriverException
    {
        if(version < 0 || version > 3)
        {
            throw new DriverException(230, "Invalid RSS version.");
        } else
        {
            rssVersion = version;
            dirty = true;
            return;
        }
    }

    public RssNamespace getNamespace(int index)
        throws DriverException
    {
        ensureNamespace(index);
        return (RssNamespace)namespaces.elementAt(index);
    }

    /**
     * Checks the index against the current vector size and fills a null slot with a new
     * RssNamespace, so getNamespace does not return null for a valid index; the vector is never
     * grown here.
     */
    void ensureNamespace(int index)
        throws DriverException
    {
        if(index < 0 || index >= namespaces.size())
        {
            throw new DriverException(232, "Invalid array index.");
        } else
        {
            if(namespaces.elementAt(index) == null)
                namespaces.setElementAt(new RssNamespace(), index);
            return;
        }
    }

    private void checkItemIndex(int index)
        throws DriverException
    {
        if(index < 0 || index >= itemList.size())
            throw new DriverException(232, "Invalid array index.");
    }

    private RssItem getItem(int index)
        throws DriverException
    {
        checkItemIndex(index);
        return (RssItem)itemList.get(index);
    }

    /**
     * Only 0 and 1 are accepted; buildOutput passes this value to each modified item before that
     * item is written.
     */
    public void setValueFormat(int format)
        throws DriverException
    {
        if(format != 0 && format != 1)
            throw new DriverException(202, "Invalid value for ValueFormat.");
        else
        {
            valueFormat = format;
            return;
        }
    }

    public int getValueFormat()
    {
        return valueFormat;
    }

    /**
     * A query returns the current value as a string and a set returns "". Of the settings handled
     * here, only XMLProlog marks the output dirty, so changing MaxItems or ValueFormat alone does
     * not force a rebuild.
     */
    @Override
    protected String handleConfig(PropertyRequest request)
        throws DriverException
    {
        if(request.matches("ValueFormat"))
        {
            if(request.isQuery())
                return "" + getValueFormat();
            setValueFormat(request.getIntValue());
        } else
        {
            // The argument is a "name/property@attribute" path, resolved by getPropertyValue into
            // the channel or a numbered item.
            if(request.matches("GetPropertyCount"))
                return getPropertyValue(request.getArgument());
            if(request.matches("MaxItems"))
            {
                if(request.isQuery())
                    return "" + maxItems;
                maxItems = request.getIntValue();
            } else
            if(request.matches("XMLProlog"))
            {
                if(request.isQuery())
                    return xmlProlog;
                xmlProlog = request.getStringValue();
                dirty = true;
            } else
            if(request.matches("ItemAdditionalData") && !request.isQuery())
            {
                int i = request.getIndex();
                if(i >= 0 && i < itemList.size())
                    ((RssItem)itemList.elementAt(i)).setAdditionalData(request.getStringValue());
            } else
            {
                if(request.matches("CheckContentType"))
                {
                    if(request.isQuery())
                        return "" + checkContentType;
                    else
                        checkContentType = request.getBooleanValue();
                    return "";
                }
                return super.handleConfig(request);
            }
        }
        return "";
    }

    /**
     * Resolves the element part of the path to the channel or an item, then asks that element for
     * the property part.
     */
    private String getPropertyValue(String path)
        throws DriverException
    {
        String parts[] = splitPropertyPath(path);
        return getChannelOrItem(parts[0]).getProperty(parts[1]);
    }

    /**
     * Returns {element, property, attribute}, and the element defaults to "channel" when the path
     * has no "/" after the first character. For example, "item[2]/title@href" gives {"item[2]",
     * "title", "href"}, and "title" gives {"channel", "title", ""}.
     */
    private String[] splitPropertyPath(String path)
        throws DriverException
    {
        String parts[] = new String[3];
        int i = path.indexOf("/");
        if(i <= 0)
        {
            parts[0] = "channel";
            i = 0;
        } else
        if(i > 0)
        {
            parts[0] = path.substring(0, i);
            path = path.substring(i + 1);
        }
        int j = path.indexOf("@");
        if(j < 0)
        {
            parts[1] = path;
            parts[2] = "";
        } else
        {
            parts[1] = path.substring(0, j);
            parts[2] = path.substring(j + 1);
        }
        return parts;
    }

    /**
     * The built document becomes the POST body before super.post sends it. Afterwards output holds
     * a copy of the response bytes, so getOutput returns the server's reply until something marks
     * the state for a rebuild.
     */
    @Override
    public void post(String s)
        throws DriverException
    {
        setPostData(codec.decode(getOutput()));
        super.post(s);
        output = ByteStrings.copyBytes(getTransferredData());
    }

    /**
     * Clears the channel, items, namespaces, writer and cache, and restores version 3 (the "2.0"
     * entry), an empty prolog, value format 0 and a timeout of 60. Writer validation is switched
     * on. Because dirty is false and output is empty, getOutput returns empty text until something
     * changes.
     */
    @Override
    public void reset()
        throws DriverException
    {
        channel.clear();
        itemList.clear();
        output = EMPTY_BYTES;
        rssVersion = 3;
        namespaces.clear();
        writer.reset();
        writer.setValidate(true);
        xmlProlog = "";
        dirty = false;
        setValueFormat(0);
        cache.clear();
        setTimeout(60);
    }

    /**
     * "channel" in any case returns the channel. Any other name must start with "item" followed by
     * "[n]", where n counts from 1, so "item[2]" returns itemList element 1. A bare "item" or
     * "item[2" with no closing bracket throws the invalid-index error, and "itemx" throws the
     * invalid-name error.
     */
    private RssElement getChannelOrItem(String name)
        throws DriverException
    {
        if(name.equalsIgnoreCase("channel"))
            return channel;
        if(!name.toLowerCase().startsWith("item"))
            throw new DriverException(233, "Invalid property name (" + name + ").");
        int i = -1;
        if(name.length() > 4)
        {
            if(name.charAt(4) != '[')
                throw new DriverException(233, "Invalid property name (" + name + ").");
            i = name.indexOf("]", 4);
        }
        if(i > -1)
        {
            int j = Integer.parseInt(name.substring(5, i)) - 1;
            return (RssElement)itemList.elementAt(j);
        } else
        {
            throw new DriverException(232, "Invalid array index.");
        }
    }

    /**
     * Writes, in order: the prolog, the rss opening tag, the channel header, properties, image and
     * text input, the items, the channel footer and the closing tag, ending each piece with CRLF.
     * Modified items are rewritten with the current value format, and unmodified items contribute
     * their stored XML unchanged. For example, version 3 with one namespace whose prefix is "dc"
     * gives <rss version="2.0" xmlns:dc="...">, and an empty prefix gives a plain xmlns attribute.
     */
    private void buildOutput()
        throws DriverException
    {
        String versionAttribute = rssVersion == 0 ? "" : "version=\"" + VERSION_NAMES[rssVersion] + "\"";
        // A default generator string is stored into the channel itself, so it stays after this
        // build.
        if(channel.getGenerator().equals(""))
            channel.setGenerator("IPWorks Version 7.0 RSS Component");
        StringBuffer stringbuffer = new StringBuffer();
        // A prolog set by the user or collected from processing instructions replaces the default
        // UTF-8 declaration. CRLF is added when it is missing, so the rss tag starts on its own
        // line.
        if(xmlProlog != null && xmlProlog.length() > 0)
        {
            stringbuffer.append(xmlProlog);
            if(!xmlProlog.endsWith("\r\n"))
                stringbuffer.append("\r\n");
        } else
        {
            stringbuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        }
        // With rssVersion 0 the attribute string is empty, which gives "<rss " followed directly
        // by any xmlns attributes.
        stringbuffer.append("<rss " + versionAttribute);
        for(int i = 0; i < namespaces.size(); i++)
        {
            RssNamespace namespace = getNamespace(i);
            stringbuffer.append(" xmlns");
            if(namespace.getPrefix().length() > 0)
            {
                stringbuffer.append(":");
                stringbuffer.append(namespace.getPrefix());
            }
            stringbuffer.append("=\"");
            stringbuffer.append(namespace.getUri());
            stringbuffer.append("\"");
        }

        stringbuffer.append(">\r\n");
        channel.writeHeader(stringbuffer);
        ((RssElement)channel).writeProperties(stringbuffer);
        channel.writeImage(stringbuffer);
        channel.writeTextInput(stringbuffer);
        for(int j = 0; j < itemList.size(); j++)
            if(getItem(j).modified)
            {
                ((RssElement)itemList.elementAt(j)).setValueFormat(getValueFormat());
                ((RssElement)itemList.elementAt(j)).write(stringbuffer);
            } else
            {
                stringbuffer.append(getItem(j).getXml());
            }

        channel.writeFooter(stringbuffer);
        stringbuffer.append("</rss>\r\n");
        output = ByteStrings.toBytes(stringbuffer.toString());
        dirty = false;
    }

    /**
     * Each of these event methods forwards to the listener only when one was found in the
     * constructor; otherwise the event is dropped.
     */
    @Override
    public void onConnected(int i, String s)
    {
        if(listener != null)
            listener.connected(i, s);
    }

    @Override
    public void onConnectionStatus(String componentconfig, int i, String s, String s1)
    {
        // The last string argument is not passed on to the listener.
        if(listener != null)
            listener.connectionStatus(componentconfig, i, s);
    }

    @Override
    public void onDisconnected(int i, String s)
    {
        if(listener != null)
            listener.disconnected(i, s);
    }

    @Override
    public void onEndTransfer(int i)
    {
        if(listener != null)
            listener.endTransfer(i);
    }

    @Override
    public void onTransfer(int i, long l, byte data[])
    {
        // The percentage comes from transferCounters for the same transfer index i.
        if(listener != null)
            listener.transfer(i, l, transferCounters[i].percentOf(l), data);
    }

    @Override
    public void onStartTransfer(int i)
    {
        if(listener != null)
            listener.startTransfer(i);
    }

    @Override
    public void onError(int i, String s)
    {
        if(listener != null)
            listener.error(i, s);
    }

    @Override
    public void onHeader(String s, String s1)
    {
        if(listener != null)
            listener.header(s, s1);
    }

    @Override
    public void onStartElement(String s, String s1, String s2, boolean flag)
    {
    }

    @Override
    public void onEndPrefixMapping(String s)
    {
    }

    @Override
    public void onEvalEntity(String s, String values[])
    {
    }

    @Override
    public void onMeta(String s)
    {
    }

    @Override
    public void onSetCookie(String s, String s1, String s2, String s3, String s4, boolean flag)
    {
        if(listener != null)
            listener.setCookie(s, s1, s2, s3, s4, flag);
    }

    @Override
    public void onRedirect(String s, boolean accept[])
    {
        if(listener != null)
            listener.redirect(s, accept);
    }

    @Override
    public void onStatus(String s, int i, String s1)
    {
        if(listener != null)
            listener.status(s, i, s1);
    }

    @Override
    public void onCharacters(String s)
    {
    }

    @Override
    public void onIgnorableWhitespace(String s)
    {
    }

    @Override
    public void onProcessingInstruction(String s)
    {
        // Each instruction is added to the prolog as "<?...?>" plus CRLF, in arrival order, so a
        // later build reproduces it; dirty is not changed here.
        xmlProlog = xmlProlog + "<?" + s + "?>\r\n";
    }

    @Override
    public void onLog(int i, String s, String s1)
    {
        if(listener != null)
            listener.log(i, s, s1);
    }

    @Override
    public void onEndElement(String s, String s1, String s2, boolean flag)
    {
    }

    @Override
    public void onStartPrefixMapping(String s, String s1)
    {
    }

    @Override
    public void onSpecialSection(String s, String s1)
    {
    }

    @Override
    public void onComment(String s)
    {
    }

    /**
     * Indexed by rssVersion; entry 0 is empty, so that version writes no version attribute.
     */
    private static final String VERSION_NAMES[] = {
        "", "0.91", "0.92", "2.0"
    };
    private static final int VERSION_FLAGS[] = {
        0, 1, 2, 4
    };
    /**
     * Filled by the static block below, keyed by element name.
     */
    private static Hashtable channelRules = new Hashtable();
    private static Hashtable channelRulesExt = new Hashtable();
    private static Hashtable itemRulesExt = new Hashtable();
    private static Hashtable itemRules = new Hashtable();
    private RssChannel channel;
    private Vector namespaces;
    private Vector itemList;
    /**
     * Starts at -1 and is changed only through handleConfig.
     */
    private int maxItems;
    private int rssVersion;
    private String xmlProlog;
    /**
     * Holds the bytes of the last built document, an error message from a failed build, or the
     * last POST response.
     */
    private byte output[];
    /**
     * Set by changes to the version or prolog and cleared by buildOutput and reset; item changes
     * are tracked separately by each item's modified flag.
     */
    private boolean dirty;
    private FeedXmlHandler writer;
    private FeedCache cache;
    private boolean checkContentType;
    private RssEventListener listener;
    /**
     * Holds 0 or 1 when set through setValueFormat; it is copied into each modified item before
     * that item is written.
     */
    public int valueFormat;

    /**
     * Registers an ElementRule for each channel and item element name. Children of the image and
     * textInput sections are keyed with "image/" and "textInput/" prefixes. The two Ext tables get
     * no entries here.
     */
    static 
    {
        RuleTables.register(channelRules, "title", new ElementRule(1, 1));
        RuleTables.register(channelRules, "link", new ElementRule(1, 1));
        RuleTables.register(channelRules, "description", new ElementRule(1, 1));
        RuleTables.register(channelRules, "language", new ElementRule(1, 1));
        RuleTables.register(channelRules, "copyright", new ElementRule(1, 0));
        RuleTables.register(channelRules, "managingEditor", new ElementRule(1, 0));
        RuleTables.register(channelRules, "webMaster", new ElementRule(1, 0));
        RuleTables.register(channelRules, "pubDate", new ElementRule(1, 0));
        RuleTables.register(channelRules, "lastBuildDate", new ElementRule(1, 0));
        RuleTables.register(channelRules, "docs", new ElementRule(1, 0));
        RuleTables.register(channelRules, "ttl", new ElementRule(4, 0));
        RuleTables.register(channelRules, "generator", new ElementRule(4, 0));
        RuleTables.register(channelRules, "rating", new ElementRule(1, 0));
        RuleTables.register(channelRules, "skipHours", new ElementRule(1, 0));
        RuleTables.register(channelRules, "skipDays", new ElementRule(1, 0));
        RuleTables.register(channelRules, "category", new ElementRule(4, 0));
        RuleTables.register(channelRules, "cloud", new ElementRule(2, 0));
        RuleTables.register(channelRules, "image/description", new ElementRule(1, 1));
        RuleTables.register(channelRules, "image/url", new ElementRule(1, 1));
        RuleTables.register(channelRules, "image/title", new ElementRule(1, 1));
        RuleTables.register(channelRules, "image/link", new ElementRule(1, 1));
        RuleTables.register(channelRules, "image/width", new ElementRule(1, 0));
        RuleTables.register(channelRules, "image/height", new ElementRule(1, 0));
        RuleTables.register(channelRules, "textInput/title", new ElementRule(1, 1));
        RuleTables.register(channelRules, "textInput/description", new ElementRule(1, 1));
        RuleTables.register(channelRules, "textInput/name", new ElementRule(1, 1));
        RuleTables.register(channelRules, "textInput/link", new ElementRule(1, 1));
        RuleTables.register(itemRules, "title", new ElementRule(1, 1));
        RuleTables.register(itemRules, "description", new ElementRule(1, 1));
        RuleTables.register(itemRules, "link", new ElementRule(1, 0));
        RuleTables.register(itemRules, "author", new ElementRule(4, 0));
        RuleTables.register(itemRules, "comments", new ElementRule(4, 0));
        RuleTables.register(itemRules, "pubDate", new ElementRule(4, 0));
        RuleTables.register(itemRules, "source", new ElementRule(2, 0));
        RuleTables.register(itemRules, "category", new ElementRule(2, 0));
        RuleTables.register(itemRules, "guid", new ElementRule(4, 0));
        RuleTables.register(itemRules, "enclosure", new ElementRule(2, 0));
    }
}
