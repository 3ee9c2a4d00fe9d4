/*
 * Stand-in for the transport runtime's upload job: the unit the uploader sends and the scheduler
 * schedules (no member is read).
 */
package Y;

public final class j_2 {
}
