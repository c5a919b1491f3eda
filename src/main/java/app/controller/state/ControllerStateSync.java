/*
 * Runs one sync as a session state and also acts as the view model of the sync screen. The first
 * getNext call starts the sync through the SyncManager. Later getNext calls and events poll the
 * manager and copy its counters into itemsByType through recordStats and recordItem. Once the
 * manager reports it has stopped, getNext picks the cancel, new-movelets or no-change state,
 * sometimes wrapped in a ControllerStateSyncDone that carries the collected counts. Between polls,
 * bind pushes the queued additions and changes in addedTypes and changedTypes to the SyncScreen2
 * indicator views and empties both queues. Copies made by the two-argument constructor share the
 * stat tables, their order and the cached column widths with the original, but start with empty
 * update queues.
 */
package app.controller.state;

import android.widget.TextView;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.connect.ServiceRegistry;
import app.controller.event.SyncDisplay;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.core.event.ActionEvent;
import app.core.event.view.SyncView;
import app.customization.CustomizationManager;
import app.dataaccess.DataAccessManager;
import app.error.input.KeyListener;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.layout.view.CellData;
import app.layout.view.Model;
import app.masterdata.SyncManager;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.SyncScreen2;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.session.engine.ModeValue;
import app.session.engine.Payload;
import app.session.engine.Resolver;
import app.session.engine.SessionState;
import app.ui.style.delegate.StyleDelegate;
import app.ui.sync.SyncIndicator;
import app.ui.widget.WidgetDimens;
import app.util.ByteUtils;
import app.wire.item.ItemType;
import image.header.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ControllerStateSync
implements SessionState, Model, SyncDisplay
{

    /**
     * Source of every collaborator below; the constructor reads settings, customization,
     * localizer, resolver and syncManager from it once.
     */
    public final SessionContext sessionContext;
    /**
     * One of the three states getNext can hand over to once the sync has stopped; uploadCount
     * above zero with a low status selects this one.
     */
    public final SessionState newMoveletsState;
    public final SessionState noChangeState;
    public final SessionState cancelState;
    /**
     * Codes of stats whose value was updated since the last bind; bind rewrites those indicator
     * texts and then clears the vector.
     */
    public final Vector changedTypes;
    /**
     * When true, a stopped sync always leads through ControllerStateSyncDone; the constructor's
     * switch on stateCode sets it.
     */
    public final boolean forceNext;
    /**
     * Like forceNext, asks for the done state, but only when the final status is not 266.
     */
    public final boolean keepState;
    public final Resolver resolver;
    public final SyncManager syncManager;
    public final DataAccessManager dataAccess;
    public final boolean finalState;
    public final boolean statsEnabled;
    public final Orientation secondaryStyle;
    public final Orientation primaryFrame;
    public final Orientation defaultOrientation;
    public final Orientation rootOrientation;
    public final boolean combinedCounts;
    public final boolean attemptStats;
    public final boolean combinedTotals;
    /**
     * Maps each Byte stat code to its ItemType (value text and label); the two-argument
     * constructor shares this same table with the copy.
     */
    public final Hashtable itemsByType;
    /**
     * Codes recorded for the first time since the last bind; bind creates one indicator view per
     * entry and then clears the vector.
     */
    public final Vector addedTypes;
    /**
     * Codes in the order they were first recorded; getNext uses this order to build the array
     * handed to ControllerStateSyncDone.
     */
    public final Vector orderedTypes;
    public final Hashtable labelsByType;
    /**
     * rangeStart and rangeEnd are passed unchanged to syncManager.startSync.
     */
    public final int rangeStart;
    public final int rangeEnd;
    public final int[] routeIds;
    public final ClientSettings settings;
    public final byte stateCode;
    public final CustomizationManager customization;
    public final Localizer localizer;
    /**
     * Last enabled value pushed to the footer back button, so bind only calls setBackButtonEnabled
     * when progressVisible actually changes.
     */
    public boolean backEnabled = true;
    /**
     * True until the first getNext starts the sync; a copy inherits the value, so copying before
     * the start still lets the copy start it.
     */
    public boolean renderPending;
    /**
     * Status read at the start of each getNext; the stopped branch uses it to choose the target
     * state.
     */
    public int lastStatus = 0;
    public String lastText;
    public int dotCount;
    /**
     * Three-way flag: FALSE while syncing, TRUE after a cancel request until bind refreshes the
     * back button text, then null.
     */
    public volatile Boolean textPending;
    /**
     * Column widths cached by computeWeights and handed on to ControllerStateSyncDone.
     */
    public int[] computedValues;


    /**
     * Variant without route ids; it forwards null for routeIds to the full constructor.
     */
    public ControllerStateSync(final SessionContext managerFactory, final SessionState targetStateNewMovelets, final SessionState targetStateNoChange, final SessionState targetStateCancel, final byte stateCode, final boolean finalState, final DataAccessManager dataAccess, final int rangeStart, final int rangeEnd, final boolean keepDataState)
    {
        this(managerFactory, targetStateNewMovelets, targetStateNoChange, targetStateCancel, stateCode, finalState, null, dataAccess, rangeStart, rangeEnd, keepDataState);
    }


    /**
     * Variant for routed syncs; it always builds a non-final state and passes no
     * DataAccessManager.
     */
    public ControllerStateSync(final SessionContext managerFactory, final SessionState targetStateNewMovelets, final SessionState targetStateNoChange, final SessionState targetStateCancel, final byte stateCode, final int[] routeIds, final int rangeStart, final int rangeEnd, final boolean keepDataState)
    {
        this(managerFactory, targetStateNewMovelets, targetStateNoChange, targetStateCancel, stateCode, false, routeIds, null, rangeStart, rangeEnd, keepDataState);
    }


    public ControllerStateSync(final SessionContext managerFactory, final SessionState targetStateNewMovelets, final SessionState targetStateNoChange, final SessionState targetStateCancel, final byte stateCode, final boolean finalState, final int[] routeIds, final DataAccessManager dataAccess, final int rangeStart, final int rangeEnd, final boolean keepDataState)
    {
        sessionContext = managerFactory;
        settings = sessionContext.pushProxy;
        customization = sessionContext.stateManager;
        localizer = sessionContext.settings;
        resolver = sessionContext.propProxy;
        syncManager = sessionContext.syncManager;
        this.newMoveletsState = targetStateNewMovelets;
        this.noChangeState = targetStateNoChange;
        this.cancelState = targetStateCancel;
        this.stateCode = stateCode;
        this.finalState = finalState;
        this.routeIds = routeIds;
        this.dataAccess = dataAccess;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        keepState = keepDataState;
        renderPending = true;

        // Decides whether a finished sync must show its result: codes 17 to 20 never force it, 49
        // follows the online-sync setting, and any other code follows the silent-sync setting.
        switch (stateCode)
        {
            case 17:
            case 18:
            case 19:
            case 20:
                forceNext = false;
                break;

            case 49:
                forceNext = settings.onlineSyncShowResult;
                break;

            default:
                forceNext = settings.syncSilentShowResult;
        }

        // All four orientations come from the style defaults; only the byte pair and the layer or
        // join value differ between them.
        secondaryStyle = new Orientation((byte) 1, (byte) 1, customization.styleDefaults.getDefaultLayer());
        primaryFrame = new Orientation((byte) 1, (byte) 0, customization.styleDefaults.getDefaultJoin());
        defaultOrientation = new Orientation((byte) 1, (byte) 0, customization.styleDefaults.getDefaultLayer());
        rootOrientation = new Orientation((byte) 0, (byte) 0, customization.styleDefaults.getDefaultLayer());
        statsEnabled = settings.syncCounter;
        attemptStats = settings.syncCounterShowSyncCycles;
        combinedTotals = settings.syncCounterDownloadsAccumulated;
        combinedCounts = settings.syncCounterUploadsAccumulated;
        itemsByType = new Hashtable();
        addedTypes = new Vector();
        orderedTypes = new Vector();
        changedTypes = new Vector();
        textPending = Boolean.FALSE;
        // Label text per stat code; getLabelsForStats reads all of these values to size the
        // columns, including labels for stats never recorded.
        Hashtable labels = new Hashtable();
        labels.put(ItemType.ATTEMPTS, settings.headerTextMenuLabel);
        labels.put(ItemType.UPLOADS, settings.deleteLabel);
        labels.put(ItemType.DOWNLOADS, settings.cancelLabel);
        labels.put(ItemType.ITEMS, settings.deleteLabel);
        labels.put(ItemType.DELETED, settings.uploadLabel);
        labels.put(ItemType.CONFLICTS, settings.downloadLabel);
        labels.put(ItemType.SKIPPED, settings.conflictLabel);
        labels.put(ItemType.RETRIES, settings.errorLabel);
        labels.put(ItemType.ERRORS, settings.skippedLabel);
        labels.put(ItemType.DATA_VOLUME, settings.itemLabel);
        labels.put(ItemType.TOTAL, settings.totalLabel);
        labels.put(ItemType.CHANGES, settings.changeLabel);
        labelsByType = labels;

        // When attempt counting is on, the attempts entry is placed first with a value of 0 so it
        // leads orderedTypes. It is not added to addedTypes, so later updates reach it only
        // through changedTypes.
        if (statsEnabled && attemptStats)
        {
            itemsByType.put(ItemType.ATTEMPTS, new ItemType(ItemType.ATTEMPTS, Long.toString(0L), (String)labelsByType.get(ItemType.ATTEMPTS)));
            orderedTypes.addElement(ItemType.ATTEMPTS);
        }
        
        lastText = null;
        dotCount = 0;
    }


    /**
     * Copy used when leaving or finishing: changed becomes finalState. itemsByType, orderedTypes,
     * labelsByType and computedValues are the same objects as the original's, while addedTypes and
     * changedTypes start empty. backEnabled and lastStatus are not copied, so they go back to
     * their defaults.
     */
    public ControllerStateSync(final ControllerStateSync controllerStateSync, final boolean changed)
    {
        sessionContext = controllerStateSync.sessionContext;
        settings = controllerStateSync.settings;
        customization = controllerStateSync.customization;
        localizer = controllerStateSync.localizer;
        resolver = controllerStateSync.resolver;
        syncManager = controllerStateSync.syncManager;
        newMoveletsState = controllerStateSync.newMoveletsState;
        noChangeState = controllerStateSync.noChangeState;
        cancelState = controllerStateSync.cancelState;
        renderPending = controllerStateSync.renderPending;
        keepState = controllerStateSync.keepState;
        forceNext = controllerStateSync.forceNext;
        finalState = changed;
        stateCode = controllerStateSync.stateCode;
        routeIds = controllerStateSync.routeIds;
        dataAccess = controllerStateSync.dataAccess;
        rangeStart = controllerStateSync.rangeStart;
        rangeEnd = controllerStateSync.rangeEnd;
        statsEnabled = controllerStateSync.statsEnabled;
        labelsByType = controllerStateSync.labelsByType;
        attemptStats = controllerStateSync.attemptStats;
        combinedTotals = controllerStateSync.combinedTotals;
        combinedCounts = controllerStateSync.combinedCounts;
        itemsByType = controllerStateSync.itemsByType;
        addedTypes = new Vector();
        changedTypes = new Vector();
        orderedTypes = controllerStateSync.orderedTypes;
        textPending = controllerStateSync.textPending;
        computedValues = controllerStateSync.computedValues;
        secondaryStyle = controllerStateSync.secondaryStyle;
        primaryFrame = controllerStateSync.primaryFrame;
        rootOrientation = controllerStateSync.rootOrientation;
        defaultOrientation = controllerStateSync.defaultOrientation;

        lastText = controllerStateSync.lastText;
        dotCount = controllerStateSync.dotCount;
    }


    @Override
    public int[] computeWeights(final int width, final int padding, final KeyListener keyListener)
    {
        final ServiceRegistry registry = (ServiceRegistry) sessionContext.spiFactory;
        // Caches the widths computed from all stat labels so that getNext can pass them to the
        // done state.
        return computedValues = ByteUtils.computeCellWidths(keyListener, getLabelsForStats(), width, padding);
    }


    /* Accessors */

    @Override
    public double getProgress()
    {
        // Settings store a percentage; for example 150 gives a factor of 1.5.
        return (double)settings.fontSizeMultiplicator / 100.0D;
    }


    @Override
    public Object getItem(final int idx)
    {
        return settings.getListEntry(idx);
    }


    @Override
    public void bind(final SyncView view)
    {
        // Label text also advances the trailing-dot animation, so each bind shows the next frame.
        final String text = getLabelText();
        final SyncScreen2 syncScreen = (SyncScreen2)view;
        syncScreen.setStatusText(text);
        syncScreen.setWaitText(syncManager.progressMessage);

        // Each newly recorded stat gets its own indicator; column weights are recomputed and
        // reapplied to every existing indicator so all rows stay aligned after the new one joins.
        if (addedTypes.size() > 0)
        {
            for (int i = 0; i < addedTypes.size(); ++i)
            {
                final ItemType type = (ItemType)itemsByType.get((Byte)addedTypes.get(i));
                final ClientProxy clientProxy = ClientProxy.getInstance();
                syncScreen.columnWeights = syncScreen.getModel2().computeWeights(clientProxy.getDecorViewSize().width, WidgetDimens.paddingXLarge, syncScreen);

                final SyncIndicator indicatorView = new SyncIndicator(syncScreen.getContext2());
                indicatorView.update(type.name, type.key, syncScreen.getModel2().getDefaultStyle(), syncScreen.getModel2().getRootStyle());
                // Indicators are keyed by the stat code, which lets the changedTypes loop below
                // find them again.
                syncScreen.getIndicatorViews().put(type.code, indicatorView);

                Enumeration enumeration = syncScreen.getIndicatorViews().elements();
                while (enumeration.hasMoreElements())
                    ((SyncIndicator)enumeration.nextElement()).setColumnWeights(syncScreen.getColumnWeights());

                syncScreen.getIndicatorLayout().addView(indicatorView);
            }
        }

        // For stats already on screen only the value text changes; type.name holds the formatted
        // count set by recordItem.
        if (changedTypes.size() > 0)
            for (int i = 0; i < changedTypes.size(); ++i)
            {
                final Byte code = (Byte)changedTypes.get(i);
                final ItemType type = (ItemType)itemsByType.get(code);
                final String key = type.key;
                final String value = type.name;
                (syncScreen.getIndicatorViews().get(code)).valueView.setText(value);
            }

        // TRUE asks for one refresh of the button text; afterwards the flag is null, and both TRUE
        // and null make getStatusText give doneText, only FALSE gives syncingText
        if (textPending != null && textPending.booleanValue())
        {
            String text2 = getStatusText();
            final TextView buttonText = syncScreen.getFooterBar().backButtonText;

            if (buttonText != null)
                buttonText.setText(text2);

            textPending = null;
        }

        // The back button follows the manager's progress flag, and the footer is touched only when
        // that flag flips.
        boolean enabled = syncManager.progressVisible;

        if (backEnabled != enabled)
        {
            backEnabled = enabled;
            syncScreen.getFooterBar().setBackButtonEnabled(backEnabled);
        }

        // Clearing both queues makes sure every addition or change is applied exactly once, on the
        // next bind after it was recorded.
        addedTypes.clear();
        changedTypes.clear();
    }


    @Override
    public SessionState onEvent(final int event, final Payload payload)
    {
        // 242 cancels a running sync, 255 leaves with a non-final copy of this state
        if (event != 242)
        {
            if (event == 255)
                return new ControllerStateSync(this, false);
        }
        else
        {
            // A cancel while no progress is visible is ignored and keeps this state.
            if (!syncManager.progressVisible)
                return this;

            // TRUE makes the next bind switch the back button text to doneText.
            textPending = Boolean.TRUE;
            syncManager.requestCancel(false);
        }

        // Every event other than 255 arrives here, cancel included; stats are refreshed only while
        // the status is below 798.
        final int status = syncManager.getStatus();

        if (statsEnabled && status < 798)
            recordStats(false);

        // A stopped manager yields a fresh copy that shares the stats, so the state machine picks
        // up the finished state.
        return !syncManager.isStopped() ? this : new ControllerStateSync(this, finalState);
    }


    @Override
    public SessionState getNext()
    {
        // Code 0 skips the sync entirely and goes straight to the no-change state.
        if (stateCode == 0)
            return noChangeState;

        lastStatus = syncManager.getStatus();

        // All start and finish decisions are made while holding the manager's lock, so a poll does
        // not interleave with another call synchronized on the same manager.
        synchronized (syncManager)
        {
            if (renderPending)
            {
                // By Java precedence this reads syncSilent OR (code 49 AND always-show-progress);
                // the dialog title comes from the same localized key as getTitle.
                if (settings.syncSilent || stateCode == 49 && settings.onlineSyncShowProgressAlways)
                    ((DeviceSettings) sessionContext.screenManager).showDialog(sessionContext.settings.getText("sync-title"), new StyleDelegate(sessionContext.stateManager, sessionContext.pushProxy));

                syncManager.startSync(stateCode, routeIds, dataAccess, rangeStart, rangeEnd);
                // After starting, the code falls through to the stats refresh below and returns
                // this state, so the next poll checks for the end.
                renderPending = false;
            }
            else if (syncManager.isStopped())
            {
                SessionState targetState;

                // Status 276 or higher (it was read before taking the lock) selects the cancel
                // state; below that, any uploads select the new-movelets state. For example,
                // status 100 with 3 uploads goes to newMoveletsState, and status 100 with 0
                // uploads goes to noChangeState.
                if  (lastStatus >= 276)
                    targetState = cancelState;
                else
                    if (syncManager.uploadCount > 0)
                        targetState = newMoveletsState;
                    else
                        targetState = noChangeState;

                // The result screen is shown when forced, or when the state is busy or keepState
                // is set and the current status, read again here, is not 266.
                if (forceNext || isBusy() && syncManager.getStatus() != 266 || keepState && syncManager.getStatus() != 266)
                {
                    // Up to status 798 the final counts are recorded and passed along in
                    // first-recorded order. Above it the done state gets an empty array, for
                    // example at status 800, which also picked cancelState above.
                    if (lastStatus <= 798)
                    {
                        recordStats(true);
                        final int count = orderedTypes.size();
                        final ItemType[] array = new ItemType[count];

                        for (int i = 0; i < count; ++i)
                        {
                            final Byte c = (Byte)orderedTypes.elementAt(i);
                            final ItemType _type = (ItemType)itemsByType.get(c);
                            array[i] = _type;
                        }

                        targetState = new ControllerStateSyncDone(sessionContext, targetState, finalState, array, computedValues, secondaryStyle, defaultOrientation, rootOrientation, getLabelsForStats());
                        return targetState;
                    }
                    else
                    {
                        final ItemType[] emptyResults = new ItemType[0];
                        targetState = new ControllerStateSyncDone(sessionContext, targetState, finalState, emptyResults, computedValues, secondaryStyle, defaultOrientation, rootOrientation, getLabelsForStats());
                        return targetState;
                    }
                }

                return targetState;
            }

            // Reached right after starting and on every poll while the sync is still running.
            if (statsEnabled)
                recordStats(false);

            return this;
        }
    }


    /* Model Interface Delegation */

    @Override
    public boolean isTwoSided()
    {
        return settings.dialogPopupButtonTextUppercase;
    }


    @Override
    public boolean isTiled()
    {
        return settings.dialogPopupTitleTextUppercase;
    }


    @Override
    public Settings2 getDefaultSettings()
    {
        return customization.helper;
    }


    @Override
    public Settings2 getStyle()
    {
        return customization.helper;
    }


    @Override
    public Metrics getMetrics()
    {
        return customization.styleDefaults;
    }


    @Override
    public boolean isHeaderSeparatorVisible()
    {
        // A separator shows whenever headerStyle is non-zero; the footer variant below applies the
        // same rule to footerStyle.
        return settings.headerStyle != 0;
    }


    @Override
    public boolean isScrollbarVisible()
    {
        return settings.scrollbarPersists;
    }


    @Override
    public byte getTitleAlignment()
    {
        return settings.titleStyle;
    }


    @Override
    public byte getHeaderSeparatorWeight()
    {
        return settings.textStyle;
    }


    @Override
    public byte getFooterSeparatorStyle()
    {
        return settings.footerStyle;
    }


    @Override
    public byte getHeaderSeparatorStyle()
    {
        return settings.headerStyle;
    }


    @Override
    public byte getFooterSeparatorWeight()
    {
        return settings.priority;
    }


    @Override
    public Orientation getSecondaryStyle()
    {
        return secondaryStyle;
    }


    @Override
    public Orientation getDefaultStyle()
    {
        return defaultOrientation;
    }


    @Override
    public Orientation getRootStyle()
    {
        return rootOrientation;
    }


    @Override
    public Orientation getPrimaryFrame()
    {
        return primaryFrame;
    }


    @Override
    public Orientation getFooter()
    {
        return settings.footerOrientation;
    }


    @Override
    public Orientation getSecondary()
    {
        return settings.secondaryOrientation;
    }


    @Override
    public Orientation getBackButtonStyle()
    {
        return ByteUtils.createSecondary(false, null, null, null, settings, customization, ((ServiceRegistry) sessionContext.spiFactory).settings);
    }


    @Override
    public Orientation getTertiary()
    {
        return settings.tertiaryOrientation;
    }


    @Override
    public Orientation getOkButtonStyle()
    {
        return ByteUtils.createTertiary(null, null, null, settings, customization, ((ServiceRegistry) sessionContext.spiFactory).settings);
    }


    @Override
    public Orientation getPrimary()
    {
        return settings.primaryOrientation;
    }


    @Override
    public Orientation getTitleStyle()
    {
        return ByteUtils.createPrimary(null, null, null, settings, customization, ((ServiceRegistry) sessionContext.spiFactory).settings);
    }


    @Override
    public Sizes getSizes()
    {
        return customization.styleDefaults;
    }


    @Override
    public Boolean getNextSessionFlag()
    {
        return Boolean.FALSE;
    }


    @Override
    public Boolean getSessionFlag()
    {
        return Boolean.FALSE;
    }


    @Override
    public String getSummaryText()
    {
        return syncManager.progressMessage;
    }


    @Override
    public String getKeyText()
    {
        // Removes every period from the status text and appends a fixed ellipsis; for example
        // "Syncing." becomes "   Syncing... ".
        return "" + new StringBuilder("   ").append(syncManager.getStatusText(false).replace(".", "")).append("... ");
    }


    @Override
    public String getStatusText()
    {
        // The chosen text and the footer uppercase flag both go to valueOrEmptyCase.
        return StringUtils2.valueOrEmptyCase(textPending != null && !textPending.booleanValue() ? settings.syncingText : settings.doneText, settings.footerButtonTextUppercase);
    }


    @Override
    public Object getValueObject()
    {
        return customization.getCustomIcon((short) 450);
    }


    @Override
    public boolean canSkip()
    {
        // canSkip and isSyncRequired both report isBusy.
        return isBusy();
    }


    @Override
    public boolean isEnabled2()
    {
        return settings.scrollbarPersists;
    }


    @Override
    public boolean isFooterSeparatorVisible()
    {
        return settings.footerStyle != 0;
    }


    @Override
    public boolean isSyncRequired()
    {
        return isBusy();
    }


    @Override
    public void release()
    {
        ;
    }


    @Override
    public boolean isFinal()
    {
        // Reports true whatever finalState holds; finalState only affects getCode and what is
        // passed to the done state.
        return true;
    }


    @Override
    public String toString()
    {
        return "" + new StringBuilder("ControllerStateSync=[_managerFactory=").append(sessionContext).append(";_targetStateNewMovelets=").append(newMoveletsState).append("; _targetStateNoChange=").append(noChangeState).append("; _targetStateCancel=").append(cancelState).append("]");
    }


    @Override
    public SyncEventHandler getReport()
    {
        // No report while busy; otherwise this state acts as its own report.
        return isBusy() ? null : this;
    }


    @Override
    public Model getViewModel()
    {
        return this;
    }


    @Override
    public int getCode()
    {
        // code 20 for the final state, 0 (nothing to show) while busy, 4 otherwise
        return finalState ? 20 : isBusy() ? 0 : 4;
    }


    @Override
    public ModeValue getPendingRoute()
    {
        return null;
    }


    @Override
    public ActionRequest getFinalEvent()
    {
        // on each poll the shown sync screen attaches to it and gets this state's progress
        return new ActionEvent(this);
    }


    @Override
    public Integer[] getTimeouts()
    {
        // A single timeout entry of 900.
        return new Integer[] { new Integer(900) };
    }


    @Override
    public boolean clearsCache()
    {
        return false;
    }


    @Override
    public boolean canSync()
    {
        return false;
    }


    @Override
    public String getLabelText()
    {
        // Tracing the same text over successive calls gives 0, 1, 2, 3 dots, then a reset to 0
        // because dotCount reaches 4. Any new text also restarts at 0 dots.
        String _text = syncManager.getStatusText(false);

        // the trailing dots grow on every call and start over when the text changes or every fourth call
        if (!StringUtils2.equalsSafe(lastText, _text) || dotCount % 4 == 0)
            dotCount = 0;

        lastText = _text;
        StringBuffer tmp = new StringBuffer("   ");
        // Any "..." already in the status text is removed so that only the animated dots remain.
        tmp.append(lastText.replace("...", ""));

        for (int i = 0; i < dotCount; ++i)
            tmp.append(".");

        ++dotCount;
        return tmp.toString();
    }


    public final void recordStats(final boolean done)
    {
        if (!statsEnabled)
            return;

        // Attempts are always recorded, even when zero, because ignoreIfNone is false; every other
        // stat appears only once its count is above zero.
        if (attemptStats)
            recordItem(ItemType.ATTEMPTS, syncManager.attemptCount, settings.headerTextMenuLabel, false);

        // With the accumulated setting, the four counters are summed into one CHANGES entry; for
        // example 2 + 0 + 1 + 0 is recorded as 3. Otherwise each counter gets its own entry.
        if (combinedCounts)
        {
            final long changes = syncManager.deleteCount + syncManager.conflictCount + syncManager.skippedCount + syncManager.errorCount;
            recordItem(ItemType.CHANGES, changes, settings.changeLabel, true);
        }
        else
        {
            recordItem(ItemType.DELETED, syncManager.deleteCount, settings.uploadLabel, true);
            recordItem(ItemType.CONFLICTS, syncManager.conflictCount, settings.downloadLabel, true);
            recordItem(ItemType.SKIPPED, syncManager.skippedCount, settings.conflictLabel, true);
            recordItem(ItemType.ERRORS, syncManager.errorCount, settings.skippedLabel, true);
        }

        // The same choice between one summed TOTAL entry and four separate entries, controlled by
        // the accumulated-downloads setting.
        if (combinedTotals)
        {
            final long totals = syncManager.uploadCount + syncManager.downloadCount + syncManager.itemCount + syncManager.retryCount;
            recordItem(ItemType.TOTAL, totals, settings.totalLabel, true);
        }
        else
        {
            recordItem(ItemType.UPLOADS, syncManager.uploadCount, settings.deleteLabel, true);
            recordItem(ItemType.DOWNLOADS, syncManager.downloadCount, settings.cancelLabel, true);
            recordItem(ItemType.ITEMS, syncManager.itemCount, settings.deleteLabel, true);
            recordItem(ItemType.RETRIES, syncManager.retryCount, settings.errorLabel, true);
        }

        recordItem(ItemType.DATA_VOLUME, syncManager.lastSyncTime, settings.itemLabel, true);
        recordItem(ItemType.CHANGES, syncManager.cancelCount, settings.changeLabel, true);
    }


    public final boolean isBusy()
    {
        // Busy means a silent sync with a state code above 16; several Model answers and the
        // finishing rule in getNext depend on it.
        final boolean busy = stateCode > 16 && settings.syncSilent;
        return busy;
    }


    @Override
    public ItemType[] getItemTypes()
    {
        // Hashtable enumeration order is unspecified, so this array need not match orderedTypes.
        final ItemType[] array = new ItemType[itemsByType.size()];
        int i = 0;
        Enumeration enumeration = itemsByType.elements();

        while (enumeration.hasMoreElements())
            array[i++] = (ItemType)enumeration.nextElement();

        return array;
    }


    @Override
    public CellData getPanelData()
    {
        return settings.buildSearchRequest();
    }


    @Override
    public CellData getFrameData()
    {
        return settings.buildSyncRequest();
    }


    @Override
    public Object getScreenTypeIcon()
    {
        // Only code 54's custom icon is returned, and only when screen-type icons are visible;
        // otherwise null.
        customization.isAvailable();

        if (settings.screentypeIconsVisible)
            return customization.getCustomIcon((short) 54);

        return null;
    }


    public final void recordItem(final Byte type, final long count, final String text, final boolean ignoreIfNone)
    {
        // With ignoreIfNone, zero or negative counts are dropped without touching the tables.
        if (ignoreIfNone && count <= 0L)
            return;

        String name;

        // the data volume is shown in MB above 2 MB, otherwise in kB
        if (type.equals(ItemType.DATA_VOLUME))
            name = count > 2097152L ? "" + new StringBuilder("").append(count >>> 20) + " MB" : "" + new StringBuilder("").append(count >>> 10) + " kB";
        else
            name = Long.toString(count);

        // A first record goes into the table and both order vectors. The contains checks keep
        // either vector from holding a code twice.
        if (!itemsByType.containsKey(type))
        {
            final ItemType item = new ItemType(type, name, text);
            itemsByType.put(type, item);

            if (!addedTypes.contains(type))
                addedTypes.addElement(type);

            if (!orderedTypes.contains(type))
                orderedTypes.addElement(type);
        }
        else
        {
            // A repeat record only replaces the value text and queues the code once for bind's
            // update loop.
            final ItemType item = (ItemType)itemsByType.get(type);

            if (item != null)
            {
                item.name = name;

                if (!changedTypes.contains(type))
                    changedTypes.addElement(type);
            }
        }
    }


    public final String[] getLabelsForStats()
    {
        // Collects every configured label in Hashtable order for width calculation, including
        // labels of stats never recorded.
        final Vector vector = new Vector();
        final Enumeration enumeration = labelsByType.elements();

        while (enumeration.hasMoreElements())
            vector.add((String)enumeration.nextElement());

        return ByteUtils.toStringArray(vector);
    }


    @Override
    public String getTitle()
    {
        // Same localized key as the progress dialog title, cased by the header uppercase setting.
        return StringUtils2.valueOrEmptyCase(localizer.getText("sync-title"), settings.headerTextUppercase);
    }
}
