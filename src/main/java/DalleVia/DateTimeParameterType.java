package DalleVia;

/**
 * How date/time parameters are typed.
 */
enum DateTimeParameterType {
	DATETIME, DATETIME2
}
