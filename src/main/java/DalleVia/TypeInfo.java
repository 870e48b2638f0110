package DalleVia;

/**
 * Extra type information some value writers take (a collation or a charset); TDS 5.0 values
 * carry none, so parameters leave it null.
 */
class TypeInfo {
}
