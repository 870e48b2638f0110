package DalleVia;

import java.sql.Driver;
import java.util.Properties;

/**
 * The side of a driver connection that the driver opens: init opens the session with the
 * properties the caller passed, setUrl records the URL it was opened with.
 */
public interface ConnectionHandler {
	void init(Driver driver, Properties info) throws Exception;

	void setUrl(String url);
}
