/*
 * Stand-in for Play services' feature registry: the features the telemetry service offers.
 */
package registry;

import feature.Feature;

public final class FeatureRegistry {
    public static final Feature[] FEATURES = {new Feature("client_telemetry", 1)};
}
