package DalleVia;

/**
 * A column's type as the driver reports it: the java.sql.Types code, the length, the precision and
 * the scale. Each value is also kept under the other names its readers use: typeCode and dataType
 * for type, columnSize for length, numericScale for precision, numPrecRadix for scale.
 */
final class SqlTypeInfo {
    final int type, typeCode, dataType;
    final int length, columnSize;
    final int precision, numericScale;
    final int scale, numPrecRadix;

    SqlTypeInfo(int type, int length, int precision, int scale) {
        this.type = this.typeCode = this.dataType = type;
        this.length = this.columnSize = length;
        this.precision = this.numericScale = precision;
        this.scale = this.numPrecRadix = scale;
    }
}
