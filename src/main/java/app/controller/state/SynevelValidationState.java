package app.controller.state;

import app.connect.Localizer;
import app.connect.RingerState;
import app.connect.ServiceRegistry;
import app.controller.event.SyncEventHandler;
import app.dns.reply.Validation;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.session.engine.ModeValue;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import app.wire.survey.SurveyQuestion;
import app.util.ByteUtils;
import app.controller.event.action.ActionRequest;
import image.header.StringUtils2;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Controller state that presents pending validation warnings and errors one at a time
 */
public class SynevelValidationState extends SynevelState implements SessionState, SurveyQuestion {

	/**
	 * Localized resources for this state
	 */
	public Localizer strings;

	/**
	 * Single validation for processing
	 */
	public Validation currentValidation;

	/**
	 * Vector with validation exemplars for processing (both errors and warnings)
	 */
	public final Vector validations;

	/**
	 * Controller state that is returned when no more errors or warnings left
	 */
	public final SessionState emptyState;

	/**
	 * Controller state that is returned when some errors left after up-navigations
	 */
	public final SessionState errorState;

	/**
	 * Timeout in seconds applied to warnings
	 */
	public final int timeoutSeconds;

	/**
	 * Value for reporting back when exit to next processor state
	 */
	public final Object payload;

	/**
	 * Full constructor (reference or each dependency)
	 * 
	 * @param managerFactory
	 *            reference to controller resources
	 * @param validations
	 *            vector with validation exemplars for processing
	 * @param errorState
	 *            controller state that is returned when some errors left after up-navigations
	 * @param emptyState
	 *            controller state that is returned when no more errors or warnings left
	 * @param timeoutSeconds
	 *            timeout in seconds applied to warnings
	 * @param payload
	 *            value for reporting back when exit to next processor state
	 */
	public SynevelValidationState(final synevel.state.SynevelState managerFactory, final Vector validations, final SessionState errorState, final SessionState emptyState,
						   final int timeoutSeconds, final Object payload) {
		super(managerFactory);
		// The vector is kept by reference, not copied, so dismissing warnings in handleCommand
		// also shrinks the caller's vector.
		this.validations = validations;
		this.emptyState = emptyState;
		this.errorState = errorState;
		this.timeoutSeconds = timeoutSeconds;
		this.payload = payload;
	}

    @Override
    public double getProgress() {
        double percent = (double)this.settings.fontSizeMultiplicator;
        // The multiplicator is a percentage, so 150 gives a ratio of 1.5.
        return percent / 100.0D;
    }

	@Override
	public Object getItem(final int index) {
		return settings.getOptionValue(index);
	}

	@Override
	public Settings2 getDefaultSettings() {
		return gameResources.helper;
	}

	@Override
	public Object getScreenTypeIcon() {
		// A validation message shows no screen type icon in its header.
		return null;
	}

	@Override
	public Metrics getMetrics() {
		return gameResources.styleDefaults;
	}

    @Override
    public String getStatusText() {
        return StringUtils2.valueOrEmptyCase(this.settings.footerButtonText, this.settings.footerButtonTextUppercase);
    }

	@Override
	public ActionRequest getFinalEvent() {
		return null;
	}

	public Object getPayload() {
		return payload;
	}

	@Override
	public SessionState getNext() {
		// A null or empty vector means nothing is left to show, so control passes straight to
		// emptyState.
		if (validations == null || validations.size() <= 0)
			return emptyState;
		// Validations are shown in vector order, always the first remaining one. getTitle,
		// getTimeouts, getPosition and the other readers of currentValidation need this call to
		// have run first.
		currentValidation = (Validation) validations.elementAt(0);
		// Localized strings are bound here, so getTitle works only after getNext has returned this
		// state.
		strings = context.settings;
		return this;
	}

    @Override
    public Integer[] getTimeouts() {
        // Only warnings (type 0) with a positive timeout auto-expire; errors wait for the user.
        // Seconds become milliseconds, so 5 gives 5000.
        return this.timeoutSeconds > 0 && this.currentValidation.type == 0 ? new Integer[]{new Integer(this.timeoutSeconds * 1000)} : null;
    }

	@Override
	public int getPosition() {
		return currentValidation.type;
	}

	@Override
	public byte getFooterSeparatorWeight() {
		return settings.priority;
	}

	@Override
	public byte getHeaderSeparatorStyle() {
		return 0;
	}

	@Override
	public byte getHeaderSeparatorWeight() {
		return 0;
	}

	@Override
	public byte getFooterSeparatorStyle() {
		return 0;
	}

	@Override
	public byte getTitleAlignment() {
		return 0;
	}

	@Override
	public boolean canSync() {
		final RingerState ringer = ((ServiceRegistry) context.spiFactory).ringerState;
		// Skipping is refused while a ringtone can play, even when the settings allow it.
		return settings.skipAllowed && !(context.pushProxy.ringtoneEnabled && ringer.isRingerNormal());
	}

	@Override
	public Sizes getSizes() {
		return gameResources.styleDefaults;
	}

	@Override
	public String getTitle() {
		String result;
		// type 0 is a warning, type 1 an error
		switch (currentValidation.type) {
		case 0:
			result = strings.getText("validation-warning");
			break;
		case 1:
			result = strings.getText("validation-error");
			break;
		default:
			// Unknown types get an empty title instead of a lookup.
			result = "";
			break;
		}
		return StringUtils2.valueOrEmptyCase(result, settings.headerTextUppercase);
	}

    @Override
    public String getButtonText() {
        return StringUtils2.valueOrEmptyCase(this.settings.subtitleText, this.settings.footerButtonTextUppercase);
    }

	/**
	 * Validation text with each of its properties substituted by value
	 */
	@Override
	public String getSubtitle() {
		String result = currentValidation.text;
		final Hashtable<Object, ?> additional = currentValidation.properties;
		if (additional != null)
			for (final Enumeration<Object> e = additional.keys(); e.hasMoreElements();) {
				final String name = e.nextElement().toString();
				result = StringUtils2.replaceAll(result, name, StringUtils2.valueOrEmpty(additional.get(name)));
			}
		return result;
	}

	@Override
	public Boolean getSessionFlag() {
		return Boolean.TRUE;
	}

	@Override
	public int getCode() {
		return 21;
	}

	@Override
	public Settings2 getStyle() {
		return gameResources.helper;
	}

	@Override
	public boolean isFooterSeparatorVisible() {
		return false;
	}

	@Override
	public boolean clearsCache() {
		return false;
	}

	@Override
	public SyncEventHandler getReport() {
		return this;
	}

	@Override
	public Boolean getNextSessionFlag() {
		return Boolean.TRUE;
	}

	@Override
	public boolean isHeaderSeparatorVisible() {
		return false;
	}

	@Override
	public Orientation getTitleStyle() {
		return ByteUtils.createHelpAction(null, null, null, settings, gameResources, ((ServiceRegistry) context.spiFactory).settings);
	}

    @Override
    public Orientation getBackButtonStyle() {
        return ByteUtils.createSecondaryAction(false, null, null, null, this.settings, this.gameResources, ((ServiceRegistry) context.spiFactory).settings);
    }

	@Override
	public Orientation getOkButtonStyle() {
		return ByteUtils.createPrimaryAction(null, null, null, settings, gameResources, ((ServiceRegistry) context.spiFactory).settings);
	}

	@Override
	public ModeValue getPendingRoute() {
		final RingerState ringer = ((ServiceRegistry) context.spiFactory).ringerState;
		// The signal is produced only when ringtones are enabled and the ringer is in normal mode;
		// otherwise it is null. A warning maps to 3, an error to 4, any other type to -1.
		return context.pushProxy.ringtoneEnabled && ringer.isRingerNormal() ? new ModeValue(currentValidation.type == 0 ? (byte) 3
				: currentValidation.type == 1 ? (byte) 4 : (byte) -1) : null;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public SessionState handleCommand(final int command, Payload value) {
		switch (command) {
		case 230:
		case 240:
			// a warning is dismissed and the next validation is shown
			if (currentValidation.type == 0) {
				// The same vector goes to the new state, which then shows the next remaining entry
				// or ends in emptyState.
				validations.removeElement(currentValidation);
				return new SynevelValidationState(state, validations, errorState, emptyState, timeoutSeconds, payload);
			}
			// An error cannot be dismissed, so confirming it leaves for errorState while the error
			// stays in the vector.
			return errorState;
		case 242:
			// Going back returns to the synevel's previous state and leaves the vector untouched.
			return state.prevState;
		case 241:
			return errorState;
		default:
			break;
		}
		// Unknown commands keep this state and the current validation on screen.
		return this;
	}

	@Override
	public void release() {
	}

	@Override
	public String toString() {
		return "ControllerStateSynevelValidation=[_managerFactory=" + context + "; _currentValidation="
				+ currentValidation + "]";
	}

}
