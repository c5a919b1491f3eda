/*
 * Drives a SessionState machine from incoming events, serialised through the synchronized
 * processEvent and a sequence counter that invalidates events scheduled for an older state.
 * handleEvent is the entry point: it drops debounced or stale events, queues external events (249)
 * and drains them one at a time through 234 callbacks, or hands events to the scheduler as
 * DelayedTasks. drainSteps walks state transitions and arms the nearest state timeout as event 230
 * plus its slot. A sequence of Integer.MAX_VALUE means shut down. The first error is shown; a
 * later one runs the parent shutdown action.
 */
package app.session.engine;

import app.camera3.TaskRunner;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.controller.event.input.ScanEvent;
import app.error.CodedException;
import app.layout.view.ErrorReport;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.ScreenResumeTask;
import app.session.engine.source.SourceRegistry;
import image.header.StringUtils2;
import app.wire.events.Listener;
import app.engine.data.access.storage.records.AbstractRecordStore;

public class SessionController implements SessionControl, ShutdownAction {
   public final long timeoutMillis;
   public final StartupDelegate errorSink;
   public final boolean checkTypes;
   public final RequestConfig config;
   public final AbstractRecordStore logger;
   public final ShutdownAction parent;
   public final Marker2 scheduler;
   public final UiHost context;
   /**
    * Pending TimeoutTask that pumps the external-event queue; it is cancelled by clearing its
    * active flag.
    */
   public volatile TimeoutTask timerTask;
   /**
    * The one pending DelayedTask, for a scheduled event or a state timeout; cancelTimer
    * deactivates it.
    */
   public DelayedTask retryTask;
   public volatile SourceRegistry cache;
   public SessionState state;
   public volatile EventQueue queue;
   public volatile boolean dispatching;
   public volatile boolean busy;
   public boolean sessionOpen = false;
   /**
    * Incremented on every state change, so tasks built for an older state stop matching;
    * Integer.MAX_VALUE marks shutdown.
    */
   public int sequence = 0;
   /**
    * handleEvent refuses timed events until this time passes; each timed event pushes it
    * timeoutMillis ahead.
    */
   public volatile long deadline = 0L;
   public boolean errorReported = false;

   public boolean isBusy() {
      return this.busy;
   }

   public SessionController(ShutdownAction parent, UiHost context, StartupDelegate errorSink, RequestConfig config, boolean checkTypes, long timeoutMillis, AbstractRecordStore logger, Listener events) throws Exception {
      this.checkTypes = checkTypes;
      this.timeoutMillis = timeoutMillis;
      this.scheduler = config.owner;
      this.config = config;
      this.logger = logger;
      this.parent = parent;
      this.context = context;
      this.errorSink = errorSink;
      this.cache = new SourceRegistry();
      this.queue = new EventQueue();
      this.dispatching = false;
      this.busy = false;
   }

   /**
    * The UI host must be a DeviceSettings. Type 0 is ignored, and failures are reported rather
    * than thrown.
    */
   public void dispatch(int expectedSequence, int eventType) {
      synchronized(this) {
         if (eventType != 0) {
            try {
               Object data = ((DeviceSettings)this.context).currentPayload();
               this.processEvent(expectedSequence, eventType, (Payload)data);
            } catch (Exception e) {
               this.reportError(eventType, (Object)null, e);
            }
         }

      }
   }

   public synchronized void processEvent(int expectedSequence, int eventType, Payload data) {
      // Event 0 only restarts the debounce window and touches no state.
      if (eventType == 0) {
         if (this.isTimed(eventType)) {
            this.deadline = System.currentTimeMillis() + this.timeoutMillis;
         }

         return;
      }

      try {
         if (this.sequence == Integer.MAX_VALUE) {
            return;
         }

         // 244, 235 and 236 mark the controller busy; 234 and 249 poll every 50 ms until busy
         // clears.
         if (eventType != 244) {
            switch(eventType) {
               case 234:
               case 249:
                  // wait until the running action has finished
                  while(this.busy) {
                     try {
                        Thread.sleep(50L);
                     } catch (InterruptedException ignored) {
                     }
                  }
                  break;
               case 235:
               case 236:
                  this.busy = true;
                  break;
               default:
                  break;
            }
         } else {
            this.busy = true;
         }

         if (this.state != null) {
            // queried for its effect only; the result is not used here
            this.state.isSyncRequired();
         }

         // Once an error has been shown, the next event advances the sequence and runs the parent
         // shutdown action instead of reaching the state.
         if (this.errorReported) {
            ++this.sequence;
            this.parent.perform();
            return;
         }

         if (this.state == null) {
            return;
         }

         // Events below 250 from an older sequence are dropped unless the state allows skipping;
         // 250 and above bypass the check.
         if (eventType < 250 && this.sequence != expectedSequence && !this.state.canSkip()) {
            return;
         }

         // Event 249 leaves the pending delayed task running; every other event cancels it.
         if (eventType != 249) {
            this.cancelTimer();
         }

         this.setSessionActive(this.state.getSessionFlag());
         SessionState newState = this.state.onEvent(eventType, data);
         // Event 252 makes the transition without the UI response or timeout, then pins the
         // sequence at Integer.MAX_VALUE and runs the parent action.
         boolean forceSync = eventType == 252;
         this.drainSteps(newState, forceSync);
         this.closeSession();
         if (forceSync) {
            this.sequence = Integer.MAX_VALUE;
            this.parent.perform();
         }
      } catch (Exception e) {
         this.reportError(eventType, data, e);
      } finally {
         // Runs even on early return or error, so every timed event restarts the debounce window.
         if (this.isTimed(eventType)) {
            this.deadline = System.currentTimeMillis() + this.timeoutMillis;
         }
      }
   }

   /**
    * Pinning the sequence at Integer.MAX_VALUE makes processEvent and handleEvent ignore every
    * later event.
    */
   public void perform() {
      this.sequence = Integer.MAX_VALUE;
   }

   /**
    * Returns 1 when the event is accepted and 0 when it is stale, debounced or arrives after
    * shutdown. For 249 it returns -1 when the same source is already running, -2 for an
    * unregistered source and -3 without an ExternalEvent payload.
    */
   public int handleEvent(int sequence, int eventType, Payload data) {
      if (this.sequence == Integer.MAX_VALUE) {
         return 0;
      } else {
         if (this.isTimed(eventType)) {
            long now = System.currentTimeMillis();
            // With timeoutMillis 500 and the deadline at 1500, an event at 1200 is refused and
            // moves the deadline to 1700; an event at 1800 is accepted.
            boolean expired = this.deadline >= now;
            this.deadline = now + this.timeoutMillis;
            if (expired) {
               return 0;
            }
         }

         ExternalEvent evtData;
         if (eventType == 249) {
            if (data != null && data.getValue() != null && data.getValue() instanceof ExternalEvent) {
               evtData = (ExternalEvent)data.getValue();
               long evtSrcID = evtData.sourceId;
               // Only sources registered through addPending are accepted.
               if (this.cache.pending.containsKey(new Long(evtSrcID))) {
                  boolean excludeCurrentPage = evtData.eventType == 0;
                  // Type 0 runs on the caller's thread; inProgress refuses a second one from the
                  // same source while the first is still being handled.
                  if (excludeCurrentPage) {
                     if (this.cache.inProgress.containsKey(new Long(evtSrcID))) {
                        return -1;
                     }

                     this.cache.inProgress.put(new Long(evtSrcID), new Long(evtSrcID));
                     this.processEvent(sequence, eventType, data);
                     this.cache.inProgress.remove(new Long(evtSrcID));
                  } else {
                     boolean immediate = evtData.eventType == 1;
                     if (immediate) {
                        this.processEvent(sequence, eventType, data);
                     } else {
                        // Other types wait in the queue; if no drain is running, a TimeoutTask
                        // with zero delay fires event 234 to start one.
                        this.queue.events.add(evtData);
                        if (!this.dispatching) {
                           this.timerTask = new TimeoutTask(this.sequence, this, 0);
                           ((TaskRunner)this.scheduler).submit((Task)this.timerTask);
                        }
                     }
                  }

                  return 1;
               } else {
                  return -2;
               }
            } else {
               return -3;
            }
         } else {
            // Event 234 is the queue pump. It takes the oldest queued event, processes it as 249,
            // and re-arms a 100 ms TimeoutTask while events remain, so queued events run one per
            // tick.
            if (eventType == 234) {
               if (this.timerTask != null) {
                  this.timerTask.active = false;
                  this.timerTask = null;
               }

               if (!this.dispatching && this.queue.hasEvents()) {
                  evtData = null;
                  if (this.queue.hasEvents()) {
                     evtData = (ExternalEvent)this.queue.events.get(0);
                     this.queue.events.remove(0);
                  }

                  // dispatching stops 249 arrivals from starting a second pump while this one
                  // runs.
                  this.dispatching = true;
                  this.processEvent(sequence, 249, new SimplePayload(evtData));
                  this.dispatching = false;
               }

               if (this.queue.hasEvents()) {
                  this.timerTask = new TimeoutTask(this.sequence, this, 100);
                  TaskRunner runner = (TaskRunner)this.scheduler;
                  TimeoutTask task = this.timerTask;
                  runner.submit((Task)task);
               }

               return 1;
            }

            boolean forceQueue = false;
            if (this.checkTypes) {
               // everything but 235/236 and most 244 events is handed to the scheduler
               forceQueue = eventType != 235 && eventType != 236;
               // For 244, the scan type counts as 0 unless it is 1, 2 or 3, and only 2 or 3 is
               // scheduled; a ScanEvent of type 1 runs directly.
               if (eventType == 244) {
                  if (data == null) {
                     forceQueue = false;
                  } else {
                     Object value = data.getValue();
                     if (value == null || !(value instanceof ScanEvent)) {
                        forceQueue = false;
                     } else {
                        byte ty = ((ScanEvent)value).type;
                        if (ty != 1 && ty != 2 && ty != 3) {
                           ty = 0;
                        }

                        forceQueue = ty == 2 || ty == 3;
                     }
                  }
               }
            }

            if (forceQueue) {
               this.scheduleEvent(sequence, eventType, data, 0);
               return 1;
            } else {
               // Direct processing needs the caller's sequence to match; a stale event returns 0.
               if (sequence != this.sequence) {
                  return 0;
               }

               this.processEvent(sequence, eventType, data);
               return 1;
            }
         }
      }
   }

   public synchronized int getSequence() {
      return this.sequence;
   }

   /**
    * Registers a source id whose external events handleEvent will accept; removePending undoes it,
    * and a state that clears the cache drops every registration.
    */
   public void addPending(long key) {
      this.cache.pending.put(new Long(key), new Long(key));
   }

   /**
    * Replaces any pending delayed event with a new DelayedTask on the scheduler, so only one is
    * outstanding; event 0 is ignored.
    */
   public void scheduleEvent(int sequence, int eventType, Payload data, int delay) {
      if (eventType != 0) {
         DelayedTask timedEvent = new DelayedTask(sequence, this, delay, eventType, data);
         this.cancelTimer();
         this.retryTask = timedEvent;
         ((TaskRunner)this.scheduler).submit((Task)timedEvent);
      }
   }

   public void removePending(long key) {
      this.cache.pending.remove(new Long(key));
   }

   /**
    * Shows a state's result code and report on the UI host; code 0 shows nothing, and UI failures
    * are rethrown as a CodedException naming the code and report.
    */
   public final void executeStep(SessionState next) {
      int nextCode = next.getCode();
      SyncEventHandler handler = next.getReport();
      if (nextCode != 0) {
         try {
            ((DeviceSettings)this.context).showResult(this.sequence, nextCode, handler, this);
         } catch (Exception e) {
            throw new CodedException((short)3, nextCode + "/" + handler, e, (byte)4);
         }
      }

   }

   /**
    * Each new state releases the old one; resets busy, the queue pump and the pending delay;
    * increments the sequence; and may clear the source registry. The walk follows getNext until a
    * state returns itself.
    */
   public final void drainSteps(SessionState target, boolean skipResponse) {
      SessionState next = target;

      try {
         while(next != null) {
            // Reaching the current state means no transition. A final state cancels its timer,
            // posts its final ActionRequest to the active screen or else clears busy, and re-arms
            // its timeouts; a non-final state just clears busy.
            if (next == this.state) {
               ActionRequest response = this.state.getFinalEvent();
               if (this.state.isFinal()) {
                  this.cancelTimer();
                  if (!skipResponse) {
                     if (response != null) {
                        DeviceSettings host = (DeviceSettings)this.context;
                        synchronized(host) {
                           host.activeScreen.handler.post(new ScreenResumeTask(host, response, this));
                        }
                     } else {
                        this.busy = false;
                     }

                     this.scheduleTimeout();
                  }
               } else {
                  this.busy = false;
               }
               return;
            }

            if (next == this.state) {
               return;
            }

            if (this.state != null) {
               this.state.release();
            }

            this.busy = false;
            if (this.timerTask != null) {
               this.timerTask.active = false;
               this.timerTask = null;
            }

            // Queued external events belong to the old state and are dropped on every transition.
            this.queue.events.clear();
            this.state = next;
            this.cancelTimer();
            // Bumping the sequence stops delayed and timeout tasks made for the previous state
            // from matching.
            ++this.sequence;
            this.setSessionActive(this.state.getNextSessionFlag());
            if (this.state.clearsCache()) {
               this.cache.inProgress.clear();
               this.cache.pending.clear();
            }

            SessionState tempState = next.getNext();
            // A state whose getNext returns itself ends the chain; its result is shown and its
            // timeouts armed unless skipResponse is set.
            if (tempState == next) {
               if (!skipResponse) {
                  this.executeStep(next);
                  this.scheduleTimeout();
               }
               return;
            }

            next = tempState;
         }

         // Reached when getNext returns null; the last state's timeouts are armed.
         this.scheduleTimeout();
      } catch (Exception e) {
         // Rethrown with the pending and current state in the message, for processEvent to report.
         throw new CodedException((short)2, next + "/" + this.state, e, (byte)4);
      }
   }

   /**
    * Arms the shortest non-null timeout as event 230 plus its index. For example, {null, 3000,
    * 500} picks index 2 and fires event 232 after 500 ms; on a tie the first index wins, and a
    * value of 0 or less dispatches at once.
    */
   public final void scheduleTimeout() {
      Integer[] timeouts = this.state.getTimeouts();
      if (timeouts != null) {
         int time = Integer.MAX_VALUE;
         int lowestIndex = -1;

         for(int i = 0; i < timeouts.length; ++i) {
            if (timeouts[i] != null && timeouts[i] < time) {
               time = timeouts[i];
               lowestIndex = i;
            }
         }

         if (lowestIndex >= 0) {
            int eventType = lowestIndex + 230;
            if (time > 0) {
               DelayedTask timedEvent = new DelayedTask(this.sequence, this, time, eventType, (Payload)null);
               this.cancelTimer();
               this.retryTask = timedEvent;
               ((TaskRunner)this.scheduler).submit((Task)timedEvent);
            } else {
               this.dispatch(this.sequence, eventType);
            }
         }

      }
   }

   /**
    * Deactivates only retryTask; the queue pump's timerTask is cancelled separately.
    */
   public final void cancelTimer() {
      if (this.retryTask != null) {
         this.retryTask.active = false;
         this.retryTask = null;
      }

   }

   /**
    * Ends an open logger session by compacting the store; does nothing when no session is open.
    */
   public final void closeSession() throws Exception {
      if (this.sessionOpen) {
         this.logger.compact();
         this.sessionOpen = false;
      }

   }

   /**
    * Abandons any open logger session through prepare, forwards the exception to errorSink and
    * cancels the pending delay. The first error shows an error screen; another before resumeWith
    * runs the parent shutdown action.
    */
   public final void reportError(int evtID, Object evtData, Exception thrown) {
      try {
         if (this.sessionOpen) {
            this.logger.prepare();
            this.sessionOpen = false;
         }
      } catch (Exception ignored) {
      }

      if (this.errorSink != null) {
         this.errorSink.reportException(new CodedException((short)2, StringUtils2.newBuilder("State: ").append(this.state).toString(), thrown, (byte)4));
      }

      this.cancelTimer();
      if (this.errorReported) {
         this.parent.perform();
      } else {
         this.errorReported = true;
         ErrorReport err;
         if (thrown instanceof CodedException) {
            err = new ErrorReport((CodedException)thrown);
         } else {
            err = new ErrorReport("ERR000", thrown.getClass().toString(), thrown.getMessage());
         }

         err.title = "Error";
         String event = StringUtils2.formatPair("Event: ", evtID);
         String stateStr = StringUtils2.newBuilder("State: ").append(this.state).toString();
         err.detail = event;
         err.hint = stateStr;
         err.addError(StringUtils2.newBuilder("state=").append(this.state).append(" ").append(this.state == null ? null : this.state.getClass().toString()).toString());
         err.addError("evtID=" + evtID);
         if (evtData != null) {
            err.addError(StringUtils2.newBuilder("data=").append(evtData.getClass().getName()).toString());
         }

         ((DeviceSettings)this.context).showResult(-1, 9999, err, this);
      }

   }

   /**
    * A null flag leaves the logger session as it is; true opens it once with sync, and false
    * closes it.
    */
   public final void setSessionActive(Boolean enable) throws Exception {
      if (enable != null) {
         if (enable) {
            if (!this.sessionOpen) {
               this.logger.sync();
               this.sessionOpen = true;
            }
         } else {
            this.closeSession();
         }
      }

   }

   /**
    * Clears errorReported so the next failure is shown instead of causing shutdown, then drains
    * from resumeState with responses on; failures are reported as event 251.
    */
   public synchronized void resumeWith(SessionState resumeState) {
      try {
         this.errorReported = false;
         this.drainSteps(resumeState, false);
         this.closeSession();
      } catch (Exception e) {
         this.reportError(251, resumeState, e);
      }

   }

   /**
    * Events 234, 235, 236, 244 and 249 are exempt from the debounce deadline; every other type, 0
    * included, is timed.
    */
   public final boolean isTimed(int eventType) {
      switch(eventType) {
         case 234:
         case 235:
         case 236:
         case 244:
         case 249:
            return false;
         default:
            return true;
      }
   }
}
