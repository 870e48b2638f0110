package DalleVia;

/**
 * A row format part that another TDS dialect's row format reader collects; TDS 5.0 has none.
 */
class RowPacket {
}
