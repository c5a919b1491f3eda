/*
 * Coordinates SyncQoS checks for a sync session. start builds an upload and a download RateMonitor
 * for positive minimum rates. Their timer threads and the network and signal checks all go through
 * dispatchViolation, where a failed check stores a CodedException and a localized message, read
 * back through getViolation and getViolationMessage. A rate violation also stops that monitor and
 * disconnects the HTTP connection; reset additionally clears the stored violation.
 */
package sync.qos.monitor;

import app.connect.HttpConnection;
import app.connect.Localizer;
import app.connect.ServiceRegistry;
import app.connect.SignalMonitor;
import app.error.CodedException;
import app.masterdata.SyncManager;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.session.engine.Marker2;
import app.wire.link.Resolver;
import app.wire.stream.Sink;

public class SyncQoSController {
	public UploadRateMonitor uploadMonitor;
	public DownloadRateMonitor downloadMonitor; 
	public CodedException error;
	public String errorMessage;
	public boolean uploadEnabled;
	public boolean downloadEnabled;
    public final Resolver signalMonitor;
    public final Localizer localizer;
    public final Sink connection;
    public final ClientSettings config;
    public Marker2 marker2; 

	/**
	 * All collaborators come from the session; the cast requires its spiFactory to be a
	 * ServiceRegistry.
	 */
	public SyncQoSController(SessionContext sessionContext) {
		ServiceRegistry serviceRegistry = ((ServiceRegistry) sessionContext.spiFactory);
		this.connection = serviceRegistry.storage;
		this.signalMonitor = serviceRegistry.networkMonitor;
		this.localizer = sessionContext.settings;
		this.config = sessionContext.pushProxy;
		this.marker2 = sessionContext.serviceBag.owner;

		this.uploadEnabled = false;
		this.downloadEnabled = false;
		this.error = null;
		this.errorMessage = null;
	}

	/**
	 * Stop and delete all monitors.
	 */
	public final void stopMonitors() {
		this.uploadEnabled = false;
		this.downloadEnabled = false;
		if(this.uploadMonitor != null){
			this.uploadMonitor.stop();
			this.uploadMonitor = null;
		}
		if(this.downloadMonitor != null){
			this.downloadMonitor.stop();
			this.downloadMonitor = null;
		}

	}

    public void reportBytes(int i)
    {
        // Bytes are dropped when download monitoring is off. downloadEnabled and downloadMonitor
        // are set and cleared together, which keeps this call from reaching a null monitor.
        if(downloadEnabled)
            downloadMonitor.addBytes(i);
    }

	/**
	 * Reset the monitors and clear any recorded violation.
	 */
	public void reset() {
		this.stopMonitors();
		this.error = null;
		this.errorMessage = null;
	}


	/**
	 * Check the network connectivity and record a violation
	 * if no network connection is available.
	 */
	public void checkNetwork(){
		// The check runs on the caller's thread. When the network is connected nothing is stored,
		// so an earlier violation stays until reset.
		this.dispatchViolation((byte)3, null);
	}

	/**
	 * Check the current signal level against the required minimum.
	 */
    public void checkConnection()
    {
        dispatchViolation((byte)4, null);
    }

    /**
     * Get SyncQoS violation message (to be displayed to user).
     */
    public String getViolationMessage() {
		return this.errorMessage;
	}

	/**
	 * Get SyncQoS violation (internally used by the caller).
	 */
    public CodedException getViolation() {
		return this.error;
	}
    
    /**
     * Dispatches SyncQoS monitor timer event.
     */
    public void dispatchViolation(byte timerType, Object obj[]){

		// Locking on this serializes the timer threads of both monitors with callers of the
		// checks, so error and errorMessage are written by one thread at a time.
		synchronized (this) {
			switch (timerType) {
			case 1:
				this.uploadMonitor.sample();
				break;
			case 2:
				this.downloadMonitor.sample();
				break;
			case 3:
				// A missing signal monitor skips the check, so no violation is recorded.
				if(this.signalMonitor != null && ((SignalMonitor)this.signalMonitor).isConnected() == false){
					this.error = new CodedException((short) 74,
							SyncManager.appendDetail("Synchronization aborted by SyncQoS: No network connection available", ((HttpConnection)this.connection).errorMessage),
							null, (byte) 1);
					this.errorMessage = this.localizer.getText("sync-no-network");
				} 
				break;
			case 4:
				if(this.signalMonitor != null) {
					byte signalLevel = ((SignalMonitor)this.signalMonitor).getSignalLevel();
					byte requiredByte = this.config.synevelScreenRowGap;
					// Only levels 0 to 4 are judged. For example, level 2 with a required level of
					// 3 records code 142, while -1 or 5 is ignored.
					if( signalLevel != -1  && !(signalLevel < 0 || signalLevel > 4) && (signalLevel < requiredByte)) {
						this.error = new CodedException((short) 142,
								SyncManager.appendDetail("SyncQoS signal level violation ", 
										"The current signal level of " + signalLevel +
										" is below the SyncQoS min. required signal level of " + requiredByte),
								null, (byte) 1);
						this.errorMessage = this.localizer.getText("sync-qos-min-signallevel-violation");
					}
				}
				break;
			case 7:
			case 8:

				// obj carries the measured average and the threshold as Floats from checkRate, in
				// that order, so types 7 and 8 cannot be dispatched with null.
				Float avgRate = (Float) obj[0];
				Float minRate = (Float) obj[1];

				if (timerType == 7){
					this.error = new CodedException((short) 142, 
							SyncManager.appendDetail("SyncQoS upload rate violation",
									"The current average upload rate of " + avgRate +
									" kB/s is lower than the defined SyncQoS min. upload rate of " + minRate + " kB/s."),
							null, (byte) 1);

					this.errorMessage = this.localizer.getText("sync-qos-min-uploadrate-violation");
					this.uploadMonitor.stop();

				}
				else if (timerType == 8){
					this.error = new CodedException((short) 142, 
							SyncManager.appendDetail("SyncQoS download rate violation",
									"The current average download rate of " + avgRate +
									" kB/s is lower than the defined SyncQoS min. download rate of " + minRate + " kB/s."),
							null, (byte) 1);

					this.errorMessage = this.localizer.getText("sync-qos-min-downloadrate-violation");
					this.downloadMonitor.stop();
				}
				// stop current connection
				((HttpConnection)this.connection).disconnect();
				break;
			}
		}
    }
    
	/**
	 * Start the SyncQoS monitors. 
	 * @param cacheReserve The reserved cache size.
	 * @param minUploadRate The defined minimum upload-rate.
	 * @param minDownloadRate The defined minimum download-rate.
	 * @param maxUploadUsed The tolerance for the upload rate.
	 */
	public void start(int cacheReserve, float minUploadRate, float minDownloadRate, byte maxUploadUsed){

		
		// reset monitors
		this.reset();
		
		// create upload monitor object
		if (minUploadRate > 0) {
			// A rate of 0 or below leaves the monitor null and its flag false. Both monitors
			// sample every 5 seconds; cacheReserve becomes the upload capacity and maxUploadUsed
			// its tolerance percent.
			this.uploadEnabled = true;
			this.uploadMonitor = new UploadRateMonitor(this.marker2, this, cacheReserve,
					minUploadRate, 5, maxUploadUsed);
		}

		// create download monitor object
		if (minDownloadRate > 0) {
			this.downloadEnabled = true;
			this.downloadMonitor = new DownloadRateMonitor(this.marker2, this,
					minDownloadRate, 5);
		}
	}

	/**
	 * Stop all monitors.
	 */
	public void stop() {
		this.stopMonitors();
	}


}
