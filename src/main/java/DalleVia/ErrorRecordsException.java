/*
 * An abstract SQLException that carries ErrorRecords, uses their string form as its message and
 * answers queries by scanning the records in order.
 */
package DalleVia;

import java.sql.SQLException;

public abstract class ErrorRecordsException extends SQLException {
    private final ErrorRecords errorRecords;

    protected ErrorRecordsException(ErrorRecords errorRecords) {
        super(errorRecords.toString());
        this.errorRecords = errorRecords;
    }

    private ErrorSource parseErrorSource(String errorSource) {
        // Enum.valueOf needs the exact constant name; an unknown name throws
        // IllegalArgumentException and null throws NullPointerException, so each lookup by source
        // can throw before any record is scanned.
        return Enum.valueOf(ErrorSource.class, errorSource);
    }

    public ErrorRecords unwrap() {
        return errorRecords;
    }

    public boolean containsErrorSource(String errorSource) {
        ErrorSource errorSourceProto = parseErrorSource(errorSource);
        for (MessageBuilder msg : errorRecords.getRecords())
            if (msg.getSource() == errorSourceProto)
                return true;
        return false;
    }

    public int getErrorCodeFromSource(String errorSource) {
        // Returns the code of the first record from that source, or -1 when no record matches.
        ErrorSource errorSourceProto = parseErrorSource(errorSource);
        for (MessageBuilder msg : errorRecords.getRecords())
            if (msg.getSource() == errorSourceProto)
                return msg.getCode();
        return -1;
    }

    public boolean containsErrorCode(int errorCode) {
        for (MessageBuilder msg : errorRecords.getRecords())
            if (msg.getCode() == errorCode)
                return true;
        return false;
    }

    public String findErrorProperty(String key) {
        return errorRecords.findProperty(key);
    }

    public String formatErrorRecords() {
        return errorRecords.format(false);
    }

    public void visit(Object visitor) throws Exception {
        // The caller's visitor is wrapped in an ErrorRecordVisitor before the records accept it.
        final ErrorRecordVisitor toplevelVisitor = new ErrorRecordVisitor(visitor);
        errorRecords.accept(toplevelVisitor);
    }
}
