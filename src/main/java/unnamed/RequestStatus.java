/*
 * Request outcomes; toJson writes the name and checks SUCCESS and IO_PENDING.
 */
package unnamed;

enum RequestStatus
{
    // 0
    UNKNOWN,
    // 1
    SUCCESS,
    // 2
    IO_PENDING,
    // 3
    CANCELED,
    // 4
    FAILED
}
