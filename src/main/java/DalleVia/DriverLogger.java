package DalleVia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the driver's log lines to the Logfile property's file. A line is written when its level
 * is at most the Verbosity property (1 = errors and connection events, 2 = more detail, 3 = the
 * messages of each statement). Without a log file nothing is written.
 */
public final class DriverLogger {
	private final String file;
	private final int verbosity;

	DriverLogger(String file, int verbosity) {
		this.file = file;
		this.verbosity = verbosity;
	}

	boolean isEnabled(int level) {
		return !StringUtil.isBlank(file) && level <= verbosity;
	}

	void log(int level, String category, String message) {
		if (!isEnabled(level)) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
		synchronized (DriverLogger.class) {
			try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
				out.println(time + "\t" + level + "\t[" + category + "]\t" + message);
			} catch (IOException e) {
				// a log file that can't be written is not a reason to fail the connection
			}
		}
	}
}
