package DalleVia;

/**
 * The keys of DriverSettings.
 */
enum SettingKey {
	/**
	 * The SimpleDateFormat pattern for timestamp parameters written into parsed statements.
	 */
	SourceDatetimeStringFormat
}
