/*
 * A job's whole life is one volatile TaskState: the worker calls begin before its work and end
 * after it, while another thread may write CANCELLED at any time. Because end only replaces
 * RUNNING, a cancel that lands mid-job is never overwritten by FINISHED or FAILED.
 */
package com.mivorio.dev542436.app509354;

/**
 * State shared by the playlist jobs (PlaylistStore, PlaylistExpander). A job runs on a manager's
 * worker thread while the manager's main thread may cancel it, so the state is volatile.
 */
abstract class PlaylistJob {
    public volatile TaskState state = TaskState.PENDING;

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    /** Moves from PENDING to RUNNING; false when the job was cancelled before it started. */
    boolean begin() {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /** Ends a running job with the given state; a cancel that came meanwhile stays. */
    void end(TaskState result) {
        // PENDING also stays as it is, so calling end without a prior begin changes nothing.
        if (state == TaskState.RUNNING) {
            state = result;
        }
    }
}
