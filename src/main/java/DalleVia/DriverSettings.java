package DalleVia;

/**
 * Settings of the driver as a whole. None can be set yet: each reads as null, its default.
 */
final class DriverSettings {
	static final DriverSettings INSTANCE = new DriverSettings();

	private DriverSettings() {
	}

	String get(SettingKey key) {
		return null;
	}
}
