package RalmeRa;

/**
 * The context a result's metadata is built in. The metadata needs nothing beyond the columns, so
 * the context carries nothing and may be null.
 */
public class MetaDataContext {
}
