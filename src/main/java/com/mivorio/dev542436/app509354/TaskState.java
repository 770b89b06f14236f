/*
 * Gives each playlist job one of five states; their declared order fixes their ordinal values.
 */
package com.mivorio.dev542436.app509354;

/** Where a PlaylistStore or PlaylistExpander job is. A manager may set CANCELLED at any time. */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
