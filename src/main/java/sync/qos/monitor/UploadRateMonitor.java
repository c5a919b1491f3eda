/*
 * Checks the upload rate against a minimum that is lowered once the counted bytes pass a tolerance
 * share of a capacity.
 */
package sync.qos.monitor;

import app.session.engine.Marker2;

public class UploadRateMonitor extends RateMonitor
{

    public final byte tolerancePercent;
    public final int capacity;

    public UploadRateMonitor(Marker2 marker2, SyncQoSController syncqosmonitor, int i, float f, int j, byte byte0)
    {
        super(marker2, syncqosmonitor, f, j, (byte)1);
        capacity = i;
        tolerancePercent = byte0;
    }

    @Override
    public void checkRate(float rate)
    {
        float requiredRate = minRate;
        // usedPercent is the bytes counted so far as a percentage of capacity.
        float usedPercent = (sampleCount * 100F) / (float)capacity;
        // Example: with capacity 1000000, 600000 bytes counted and tolerance 50, usedPercent is 60
        // and the excess is 10, so a minRate of 10 becomes 9 kB/s. At 100 points or more over the
        // tolerance, the threshold falls to 0 or below and no violation can occur.
        float excessPercent = usedPercent - tolerancePercent;
        float lowestRate;
        // lower the required rate by the share exceeding the tolerance
        if(excessPercent > 0.0F)
            lowestRate = requiredRate * (1.0F - (usedPercent - (float)tolerancePercent) / 100F);
        else
            lowestRate = requiredRate;
        if(sampleRounds > 1 && rate < lowestRate)
        {
            Object aobj[] = new Object[2];
            aobj[0] = new Float(rate);
            aobj[1] = new Float(lowestRate);
            controller.dispatchViolation((byte)7, aobj);
        }
    }
}
