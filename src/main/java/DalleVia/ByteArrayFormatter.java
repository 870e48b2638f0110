/*
 * Builds display text for a byte array value.
 */
package DalleVia;

/**
 * Formats the bytes of a byte array value one after another.
 */
class ByteArrayFormatter extends ColumnFormatter {

    public ByteArrayFormatter() {
        super.init(21, 4, false);
        this.displayMode = 3;
    }

    /**
     * Format the byte array into hex display
     */
    @Override
    public String toString() {
        // The parent toString is called for its effect on text; each of the first getLength()
        // bytes is then added as hex after a ", " separator.
        super.toString();
        byte[] item = this.getBytes();
        int len = this.getLength();
        for (int i = 0; i < len; i++) {
            this.text.append(", ");
            this.text.append(PacketUtil.toHex(item[i]));
        }
        return this.text.build();
    }
}
