package DalleVia;

/**
 * A column's type as the driver reports it: the java.sql.Types code, the length, the precision and
 * the scale. The type and the length are also kept under the other names their readers use:
 * typeCode and dataType for type, columnSize for length.
 */
final class SqlTypeInfo {
    final int type, typeCode, dataType;
    final int length, columnSize;
    final int precision;
    final int scale;

    SqlTypeInfo(int type, int length, int precision, int scale) {
        this.type = this.typeCode = this.dataType = type;
        this.length = this.columnSize = length;
        this.precision = precision;
        this.scale = scale;
    }
}
