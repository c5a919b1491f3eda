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
    public void checkRate(float f)
    {
        float f1 = minRate;
        // f2 is the bytes counted so far as a percentage of capacity.
        float f2 = (sampleCount * 100F) / (float)capacity;
        float f5 = f2 - tolerancePercent;
        float f6;
        // lower the required rate by the share exceeding the tolerance
        if(f5 > 0.0F)
            f6 = f1 * (1.0F - (f2 - (float)tolerancePercent) / 100F);
        else
            f6 = f1;
        // As with downloads, the first two samples never report.
        if(sampleRounds > 1 && f < f6)
        {
            Object aobj[] = new Object[2];
            aobj[0] = new Float(f);
            aobj[1] = new Float(f6);
            controller.dispatchViolation((byte)7, aobj);
        }
    }
}
