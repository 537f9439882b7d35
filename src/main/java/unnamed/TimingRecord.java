/*
 * Holds the start and end time, status code and match flag of one measured step; -1 marks a value
 * not yet set.
 */
package unnamed;

final class TimingRecord {
    private long startTime = -1L;
    private long endTime = -1L;
    private int statusCode = -1;
    private boolean matched = false;

    /**
     * Returns end minus start only when both are set and in order: start 100 and end 130 give 30,
     * while an unset or reversed pair gives -1.
     */
    public long getDuration() {
        if (this.startTime >= 0L && this.endTime >= 0L && this.startTime <= this.endTime) {
            return this.endTime - this.startTime;
        } else {
            return -1L;
        }
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isMatched() {
        return this.matched;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
