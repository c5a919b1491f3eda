/*
 * Background task that ticks every 250 ms and, once per interval, passes its type to the
 * controller's dispatchViolation, until running is cleared or the thread is interrupted.
 */
package sync.qos.monitor;

import app.session.engine.Task;

public class MonitorTimer
    implements Task
{

    public int ticks;
    public final SyncQoSController monitor;
    public volatile boolean running;
    public final byte type;
    public final int intervalTicks;

    public MonitorTimer(SyncQoSController syncqosmonitor, int i, byte byte0)
    {
        ticks = 0;
        running = true;
        monitor = syncqosmonitor;
        // one tick every 250 ms
        intervalTicks = (i * 1000) / 250;
        type = byte0;
    }

    @Override
    public void run()
    {
        while(running) 
        {
            // ticks != 0 skips a dispatch at start, so the first one comes after a full interval.
            if(ticks != 0 && ticks % intervalTicks == 0)
                monitor.dispatchViolation(type, null);
            ticks++;
            try
            {
                Thread.sleep(250L);
            }
            catch(InterruptedException interruptedexception)
            {
                running = false;
            }
        }
    }
}
