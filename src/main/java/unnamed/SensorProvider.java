package unnamed;

/**
 * Supplies sensor readings for the device header; set through InstallOptionsBuilder.setSensor.
 */
public interface SensorProvider {
}
