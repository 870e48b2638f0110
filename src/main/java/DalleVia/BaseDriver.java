package DalleVia;

import java.sql.SQLException;
import java.util.HashSet;

/**
 * Base of the driver: the checks its connect() shares with other drivers of the same family.
 */
public abstract class BaseDriver {
	/**
	 * Checks one normalised property name against the names the driver knows. connect() calls this
	 * only while validation is on, so an unknown name is refused before any connection is tried.
	 */
	protected void checkKnownProperty(HashSet<String> knownProperties, String name) throws SQLException {
		if (!knownProperties.contains(name)) {
			throw new SQLException("The connection property '" + name + "' is not known. Prefix the connection string with 'novalidation:' to pass properties without this check.", "HY024");
		}
	}
}
