/*
 * Shared state for measuring a transfer rate. addBytes accumulates bytes and starts a MonitorTimer
 * on the first positive chunk. Each timer tick reaches sample through the controller, and sample
 * turns the running totals into an average rate for the subclass's checkRate.
 */
package sync.qos.monitor;

import app.camera3.TaskRunner;
import app.session.engine.Marker2;

import java.util.Vector;

public abstract class RateMonitor
{

    public volatile int sampleCount;
    public float minRate;
    public boolean active;
    public int sampleRounds;
    public long elapsedMs;
    public long lastSampleTime;
    public final int intervalSeconds;
    public final byte timerType;
    public SyncQoSController controller;
    public final Marker2 scheduler;
    public volatile MonitorTimer timer;

    public RateMonitor(Marker2 marker2, SyncQoSController syncqosmonitor, float f, int i, byte byte0)
    {
        sampleCount = 0;
        Vector vector = new Vector();
        scheduler = marker2;
        controller = syncqosmonitor;
        minRate = f;
        active = false;
        sampleRounds = 0;
        elapsedMs = 0L;
        lastSampleTime = 0L;
        intervalSeconds = i;
        timerType = byte0;
    }

    public void addBytes(int i)
    {
        // the timer is started with the first non-empty chunk only
        if(!active && sampleCount == 0 && i > 0)
        {
            if(!active)
            {
                active = true;
                lastSampleTime = System.currentTimeMillis();
                // The timer sends timerType to controller.dispatchViolation, which maps types 1
                // and 2 back to sample on the upload or download monitor.
                timer = new MonitorTimer(controller, intervalSeconds, timerType);
                ((TaskRunner) scheduler).execute(timer);
            }
            lastSampleTime = System.currentTimeMillis();
        }
        // stop does not reset sampleCount, so once bytes have been counted, later calls never
        // restart the timer.
        sampleCount += i;
    }

    public abstract void checkRate(float rate);

    public void stop()
    {
        active = false;
        if(timer != null)
        {
            // Clearing running lets the timer thread leave its loop after its current 250 ms
            // sleep.
            timer.running = false;
            timer = null;
        }
    }

    public void sample()
    {
        if(active && minRate != 0.0F)
        {
            long now = System.currentTimeMillis();
            long sinceLast = now - lastSampleTime;
            lastSampleTime = now;
            // elapsedMs totals the time since the timer started, so the rate is an average over
            // the whole transfer: 512000 bytes over 10000 ms gives 51.2 * 1000 / 1024 = 50 kB/s. A
            // minRate of 0 skips sampling.
            elapsedMs += sinceLast;
            // average rate in kB/s
            float rate = (((float)sampleCount / (float)elapsedMs) * 1000F) / 1024F;
            checkRate(rate);
            sampleRounds++;
        }
    }
}
