package DalleVia;

public class PreambleSegment extends ProtocolSegment {
    private TextBuffer administeringAuthorityCode = new TextBuffer();

    private TextBuffer versionIdentifier = new TextBuffer();

    private int usage = 0;

    private TextBuffer dateTimeStamp = new TextBuffer();

    private boolean valid = true;

    /**
     * Creates a new instance of the PreambleSegment class.
     * 
     * @param owner parent data object.
     */

    public PreambleSegment(Object owner) {
        super(owner, "Preamble");

        reset();
    }

    protected void reset() {
        try {
            setAdministeringAuthorityCode("");
            setVersionIdentifier("");
            setUsage(0);
            setDateTimeStamp("");
        } catch (DriverException ex) {

        } finally {
            super.clearModified();
        }
    }

    @Override
    protected void parse() throws DriverException {
        if (getSchemaVersion() == 1) {
            readField(administeringAuthorityCode, "/Preamble/standardName/GlobalAdministeringAuthorityCode", true);
            readField(versionIdentifier, "/Preamble/standardVersion/VersionIdentifier", true);
        } else if (getSchemaVersion() == 0) {
            readField(versionIdentifier, "/Preamble/VersionIdentifier", true);
            readField(dateTimeStamp, "/Preamble/DateTimeStamp", true);
            readField(administeringAuthorityCode, "/Preamble/GlobalAdministeringAuthorityCode", true);

            TextBuffer usageCode = new TextBuffer();
            readField(usageCode, "/Preamble/GlobalUsageCode", true);

            if (usageCode.equalsText("test")) {
                usage = 0;
            } else if (usageCode.equalsText("production")) {
                usage = 1;
            } else {
                throw new DriverException(3008, "Unknown value for GlobalUsageCode.");
            }
        }
    }

    /**
     * Gets the value of the attribute valid.
     * 
     * @return the validity flag.
     * @see #setValid
     */
    public boolean getValid() {
        return valid;
    }

    /**
     * Sets the value of the attribute valid.
     * 
     * @see #getValid
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Sets the value of the field administeringAuthorityCode to <code>value</code>.
     * 
     * @param value the document's administeringAuthorityCode.
     * @throws DriverException The value could not be stored.
     * @see #administeringAuthorityCode
     */
    public void setAdministeringAuthorityCode(String value) throws DriverException {
        setField(administeringAuthorityCode, value);
    }

    /**
     * Sets the value of the field versionIdentifier to <code>value</code>.
     * 
     * @param value the document's versionIdentifier.
     * @throws DriverException The value could not be stored.
     * @see #versionIdentifier
     */
    public void setVersionIdentifier(String value) throws DriverException {
        setField(versionIdentifier, value);
    }

    /**
     * Sets the value of the field usage to <code>value</code> and marks the segment as modified.
     * 
     * @param value the document's usage.
     * @throws DriverException declared for subclasses; not thrown here.
     * @see #usage
     */
    public void setUsage(int value) throws DriverException {
        this.usage = value;
        modified = true;
    }

    /**
     * Sets the value of the field dateTimeStamp to <code>value</code>.
     * 
     * @param value the document's dateTimeStamp.
     * @throws DriverException The value could not be stored.
     * @see #dateTimeStamp
     */
    public void setDateTimeStamp(String value) throws DriverException {
        setField(dateTimeStamp, value);
    }

}
