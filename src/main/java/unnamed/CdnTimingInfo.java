/*
 * Holds one server-timing parse result; -1 marks a time not found, and rttTime stays -1 unless
 * computed.
 */
package unnamed;

class CdnTimingInfo
{
    boolean hasCdnCache;
    boolean cdnHit;
    long edgeTime;
    long originTime;
    long innerTime;
    long rttTime;

    CdnTimingInfo()
    {
        hasCdnCache = false;
        cdnHit = false;
        edgeTime = -1L;
        originTime = -1L;
        innerTime = -1L;
        rttTime = -1L;
    }
}
