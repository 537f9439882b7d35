package unnamed;

/**
 * Network quality levels by measured download speed
 *
 */
public enum NetworkQuality {
  POOR,
  MODERATE,
  GOOD,
  EXCELLENT,
  UNKNOWN;
}
