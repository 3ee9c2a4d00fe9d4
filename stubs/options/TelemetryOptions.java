/*
 * Stand-in for Play services' telemetry client options (no member is read).
 */
package options;

public final class TelemetryOptions {
}
