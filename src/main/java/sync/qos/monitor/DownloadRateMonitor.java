/*
 * Flags a slow average download rate to the controller.
 */
package sync.qos.monitor;

import app.session.engine.Marker2;

public class DownloadRateMonitor extends RateMonitor
{
    public DownloadRateMonitor(Marker2 marker2, SyncQoSController syncqosmonitor, float f, int i)
    {
        super(marker2, syncqosmonitor, f, i, (byte)2);
    }

    @Override
    public void checkRate(float rate)
    {
        // sampleRounds counts earlier samples, so the first two samples never report. With a 5 s
        // interval, the first check comes about 15 s after the timer starts.
        if(sampleRounds > 1 && rate < minRate)
        {
            Object aobj[] = new Object[2];
            aobj[0] = new Float(rate);
            aobj[1] = new Float(minRate);
            controller.dispatchViolation((byte)8, aobj);
        }
    }
}
