/*
 * Receivers parse the STATUS extra with valueOf, so senders may only send these exact names.
 */
package com.mivorio.dev542436.app509354;

/** Status of a playlist manager's last job, kept in its preferences and sent with its broadcasts. */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    CANCELLED_LOADING,
    ERROR_LOADING,
    EXPANDING,
    EXPANDED,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
