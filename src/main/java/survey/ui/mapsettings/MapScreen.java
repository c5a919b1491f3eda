/*
 * Runs a map question screen that draws its answers as markers and can show a route between them.
 * resetAnswerState substitutes values into the text of the type 34 answer and parses it into
 * settings2, then buildRoute fetches directions. splitAnswers, buildRoute and the map getters all
 * read settings2, which initScreen resets to defaults, so results depend on resetAnswerState
 * having run. Each answer's text holds ¤-separated fields; the second field carries coordinates as
 * "lat:lng" or "lat,lng". Pin-type answers can be dragged while selected, and their edited text is
 * checked and written back into that coordinate field.
 */
package survey.ui.mapsettings;

import android.graphics.BitmapFactory;
import app.layout.style.Orientation;
import app.util.ByteUtils;
import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import app.session.engine.RequestConfig;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import synevel.state.NavigationAnswer;
import app.dns.reply.Question;
import app.controller.state.ControllerStateSynevelQuestion;
import app.model.element.ChartElement;
import app.directions.Route2;
import com.google.android.gms.maps.model.LatLng;
import app.directions.DirectionsFetcher;
import app.error.CodedException;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.quiz.answers.AnswerList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapScreen extends AnswerList implements ChartElement {

	/**
	 * Map options parsed from the type 34 answer text; replaced by a default instance when parsing
	 * or route building throws, and when initScreen runs.
	 */
	public MapSettings settings2 = new MapSettings();
	/**
	 * Directions from the last successful fetch; set to null only when no route is selected.
	 */
	public Route2 routeResult = null;

	public MapScreen(final int id, final boolean repeatable, final SessionContext context, final RequestConfig config, final CycleState cycle, final Question child, final DataAccessManager access, final ControllerStateSynevelQuestion warn) {
		super(id, repeatable, context, config, cycle, child, access, warn);
	}
	
	@Override
	public void onScreenEnter() {
	}

	@Override
	public boolean isInitialized() {
		return false;
	}

	@Override
	public boolean isMultiScreen() {
		return false;
	}

	@Override
	public AnswerKey buildAnswer(final app.dns.reply.Answer child) {
		byte attributeType = child.attributeType;
		
		// keep only the low seven bits of the type
		if ((attributeType & ~0x7F) != 0) {
			attributeType &= 0x7F;
		}
		
		// Pin types go to convertToReply and every other type to createReplyForAnswer, after the
		// high bit is masked off; for example 0x85 becomes 0x05 before the test.
		if (!ByteUtils.isPinType(attributeType)) {
			return this.createReplyForAnswer(child);
		}
		else if (ByteUtils.isPinType(attributeType)) {
			return this.convertToReply(child);
		}
		
		return this.convertToReply(child);
	}

	@Override
	public void initScreen() {
		this.settings2 = new MapSettings();
	}

	@Override
	public void resetAnswerState(final boolean resume) {
		// The settings text is the type 34 answer's text with value-map placeholders filled in;
		// any exception from parsing or from building the route throws away all parsed options for
		// a default MapSettings.
		final Answer placeholder = this.answerTable.findByType((byte) 34);
		final String rawSettings = StringUtils2.substituteValues(this.valueMap, placeholder.text);
		
		try {
			this.settings2.parseSettings(rawSettings);
			this.buildRoute();
		} 
		catch (final Exception e) {
			this.settings2 = new MapSettings();
		}
		
		// When nothing is selected yet, the type 34 answer becomes the selected link.
		if (this.selectedLink == null) {
			final Answer answer = this.answerTable.findByType((byte) 34);
			this.selectedLink = new NavigationAnswer(answer, false);
		}
	}

	@Override
	public Answer[][] splitAnswers(final Enumeration answers) {
		// When a route is selected, only the second group of the partition is filtered and sorted.
		Answer[][] partitioned = this.partitionAnswers(answers, new short[]{34});
		
		// drop draggable pins from the route answers
		if (this.settings2.routeSelected) {
			Answer[] routeAnswers = partitioned[1];
			final Vector<Answer> alternative = new Vector<Answer>();
			
			// sort out pin-enabled answers
			for (int i = 0; i < routeAnswers.length; i++) {
				final Answer answer = routeAnswers[i];

				// A pin answer whose filled-in text is location text is reported as error 279 and
				// left out; every other answer is kept in table order.
				if (ByteUtils.isPinType(answer.kind) && ViewFactory.isLocationText(StringUtils2.substituteValues(this.valueMap, answer.text))) {
					// Pins may not be used to select answers for routes!
					final CodedException error = new CodedException((short) 279, "Answers in the map screen defined as draggable pin may not be defined as part of a route. (answerKey=" + answer.code + " clientKey=" + answer.clientKey + " answerText=" + StringUtils2.substituteValues(this.valueMap, answer.text), null, (byte) 2);
					this.errorHandler.report(error);
				}
				else {
					alternative.add(answer);	
				}
			}
			
			// sort the remaining route answers
			routeAnswers = Answer.fromVector(alternative);
			// The kept answers are sorted in place over indices 0 to length-1 and replace the
			// second group.
			ByteUtils.sort(routeAnswers, 0, routeAnswers.length - 1, null);
			partitioned[1] = routeAnswers;
		}

		return partitioned;
	}

	@Override
	public void removeAnswerInternal(final short kind, final String text) throws Exception {
		this.removeAnswer2(kind, text);
	}

	@Override
	public boolean hasPendingSync() {
		return true;
	}

	@Override
	public boolean isSyncEnabled() {
		return false;
	}

	@Override
	public boolean hasUniqueAnswers() {
		return false;
	}

	@Override
	public int getMarkerColor(final int index) {
		// The marker colour is the third ¤ field of the answer's value text, for example
		// "Home¤52.1:4.3¤255" gives 255; with fewer than three fields, the default style colour is
		// returned, and it is also the fallback passed to parseInt.
		final String[] details = ByteUtils.tokenize(this.getAnswerValueText(index), "\u00A4");
		
		if (details.length < 3) {
			return this.context.stateManager.styleDefaults.getColor();
		}
		
		return ByteUtils.parseInt(details[2], this.context.stateManager.styleDefaults.getColor());
	}

	@Override
	public String getTravelMode() {
		return this.settings2.travelMode;
	}
	
	@Override
	public boolean isDraggable(final int index) {
		// A marker can be dragged only when its answer is a pin type and is selected.
		return ByteUtils.isPinType(this.getAnswerType(index)) && this.isAnswerSelected(index);
	}
	
	@Override
	public boolean isReadOnly(final int index) {
		// Read-only markers are fixed locations: not draggable, with text that holds a location
		// after value substitution; buildRoute takes its points only from these.
		return !this.isDraggable(index) && ViewFactory.isLocationText(StringUtils2.substituteValues(this.valueMap, this.getAnswerValueText(index)));
	}

	@Override
	public AnswerKey[] getAnswerHandles() {
		final Vector<AnswerKey> alternative = new Vector<AnswerKey>();
		// The result is the first selected key, if any, followed by every pin answer in table
		// order.
		final AnswerKey[] direct = this.getSelectedKeys();
		
		if (direct.length != 0) {
			alternative.add(direct[0]);
		}
		
		// Add all pin answers
		Answer[] answers = this.answerTable.getAllAnswers();
		for(int i = 0; i < answers.length; i++) {
			final Answer answer = answers[i];
			
			if (ByteUtils.isPinType(answer.kind)) {
				alternative.addElement(answer);
			}
		}
		
		// copy to array
		final AnswerKey[] keys = new AnswerKey[alternative.size()];
		alternative.copyInto(keys);
		return keys;
	}
	
	@Override
	public String getCoordinateSeparator(final int index) {
		// The separator is ":" when the coordinate field contains a colon and "," otherwise,
		// including for an out-of-range index; blank answer text makes extractCoordinate throw
		// IllegalArgumentException, which is not caught here.
		final Answer[] items = this.answerTable.items;
		final Answer answer = index >= items.length ? null : items[index];
		
		if (answer != null) {
			final String coordString = extractCoordinate(StringUtils2.substituteValues(this.valueMap, answer.text));
			final String[] coords1 = splitSafe(coordString, ":");
			
			if (coords1.length > 0) {
				return ":";
			}
		}
		
		return ",";
	}

	public final void buildRoute() {		
		// With no route selected, routeResult is cleared; with one, it is only replaced by a
		// successful fetch.
		if (this.settings2.routeSelected) {
			final LatLng[] coordinates;
			
			if (this.settings2.routeSelected) {
				final int count = this.getAnswerCount();
				final Vector<LatLng> points = new Vector<LatLng>();
				
				// collect the located answers with both coordinates set
				for (int i = 0; i < count; i++) {
					final double latitude = this.getLatitude(i);
					final double longitude = this.getLongitude(i);
					
					if (this.isReadOnly(i) && latitude != 0.0 && longitude != 0.0) {
						points.add(new LatLng(latitude, longitude));
					}
				}
				
				final int size = points.size();
				coordinates = new LatLng[size];
				for (int i = 0; i < size; i++) {
					coordinates[i] = points.get(i);
				}
			}
			else {
				coordinates = new LatLng[0];
			}
			
			// Directions are fetched only for two or more points; with fewer, routeResult keeps
			// its previous value.
			if (coordinates.length >= 2) {
				try {
					final DirectionsFetcher fetcher = new DirectionsFetcher(coordinates, this.settings2.travelMode, this.deviceContext);
					this.routeResult = fetcher.fetch();
				} 
				catch (final Exception e) {
					final StringBuffer message = new StringBuffer();
					message.append("Could not fetch route for MapScreen: [");
					message.append("start=").append(coordinates[0].toString()).append(", ");
					message.append("end=").append(coordinates[coordinates.length - 1].toString()).append("]");
					
					// A failed fetch is reported as error 279 with the cause attached, naming the
					// first and last points; routeResult is left unchanged.
					final CodedException error = new CodedException((short) 279, message.toString(), e, (byte) 2);
					this.errorHandler.report(error);
				}
			}
		}
		else {
			this.routeResult = null;
		}
	}

	@Override
	public String getTitle(final int index) {
		final Answer[] items = this.answerTable.items;
		final Answer answer = index >= items.length ? null : items[index];
		
		// The title is field 0 of the answer text; an out-of-range index passes a null answer.
		return ByteUtils.getAnswerText(0, answer, this.valueMap);
	}

	@Override
	public Answer getCurrentAnswer() {
		return this.getSelectedAnswer();
	}

	@Override
	public Route2 getRoute() {
		return this.routeResult;
	}

	@Override
	public String getMapType() {
		return this.settings2.mapType;
	}

	@Override
	public boolean hasRoute() {
		// hasRoute follows the third settings field (ACTIVE), while isMyLocationEnabled follows
		// the first (ROUTE).
		return this.settings2.routeActive;
	}

	@Override
	public boolean isFinished() {
		return this.hasTrigger();
	}

	@Override
	public boolean isMyLocationEnabled() {
		return this.settings2.routeSelected;
	}

	@Override
	public double getLatitude(final int index) {
		final Answer[] items = this.answerTable.items;
		final Answer answer = index >= items.length ? null : items[index];
		// An out-of-range index gives a null answer, which parses to 0,0; getLongitude uses the
		// same rule.
		final double[] coords = parseAnswerCoordinates(answer, this.valueMap);
		
		return coords[0];
	}

	@Override
	public void setAnswers(final app.dns.reply.Answer[] answers) {
		this.addAnswers(answers);
	}

	@Override
	public double getLongitude(final int index) {
		final Answer[] items = this.answerTable.items;
		final Answer answer = index >= items.length ? null : items[index];
		final double[] coords = parseAnswerCoordinates(answer, this.valueMap);
		
		return coords[1];
	}
		
	// INSTANCE HELPERS /////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onAnswerChanged(final AnswerKey key) {
		// Pin answers are handled as markers that can move, and all other answers as text
		// selections.
		final Answer answer = this.answerTable.findAnswer(key.answerId, key.clientKey);
		
		if (ByteUtils.isPinType(answer.kind)) {
			final NavigationAnswer link = this.selectedLink;
			
			if (link != null) {
				final Answer answer1 = link.preparedAnswer;
				// Unless the changed pin is also a fixed type, the flag on the previously linked
				// answer is cleared.
				if (!ByteUtils.isFixedType(answer.kind)) {
					answer1.setFlag(false);
				}
			}

			// During a rewind the pin only becomes the selected link; otherwise a selected pin's
			// new text must parse as coordinates before updateExistingAnswer stores it, and text
			// that does not parse is discarded by nulling answerText.
			if (this.state.isRewinding()) {
				this.selectedLink = new NavigationAnswer(answer, false);
			}
			else if (answer.selected) {
				try {
					parseCoordinates(key.getText()); 		// throws IAE when invalid
					this.updateExistingAnswer(key);
				} 
				catch (final IllegalArgumentException e) {
					key.answerText = null;
				}
			}
		}
		else {
			final boolean rewind = this.state.isRewinding();
			final boolean flagged = this.state.isFlagged();
			final String replyKey = key.getKey();
			
			// Non-blank text selects this answer: the change tracker sees unlocked answers when
			// the state is flagged, the previous link is deselected unless its kind is 75, the
			// reply is prepared and bound, and the answer becomes the selected link.
			if (!StringUtils2.isBlank(key.getText())) {
				if (!answer.isLocked() && flagged) {
					this.changeTracker.viewHolder(replyKey);
				}
				
				final NavigationAnswer link = this.selectedLink;
				
				if (link != null) {
					final Answer answer1 = link.preparedAnswer;
					
					if (answer1.kind != 75) {
						this.deselectAnswer(answer1, true);
					}
				}
	
				ByteUtils.prepareReply(key, answer.text, this.questionType, answer.kind, this.state.getMode());
				answer.bindTo(key);
				this.selectedLink = new NavigationAnswer(answer, false);
			} else {
				final NavigationAnswer link = this.selectedLink;
				// Blank text unlinks this answer if it was the selected link and no rewind is
				// under way; locked answers are passed to the change tracker when flagged, and the
				// key is bound either way.
				if(link != null && StringUtils2.equalsSafe(link.text, answer.getKey()) && !rewind) {
					this.selectedLink = null;
				}
				
				if (answer.isLocked() && flagged) {
					this.changeTracker.viewHolder(answer.getKey());
				}
				
				answer.bindTo(key);
			}
		}
	}

	@Override
	public void applyAnswer(final Answer copy, final AnswerKey key) {
		final byte kind = copy.kind;
		
		// Answers that are neither fixed nor pin types are reset to their own text, index and
		// kind.
		if (!ByteUtils.isFixedType(kind) && !ByteUtils.isPinType(kind)) {
			ByteUtils.resetAnswer(copy, copy.text, copy.index, copy.kind, false);
		} 
		else if (ByteUtils.isPinType(kind) && key != null) {
			try {
				// A pin copy takes the key's text as its new coordinate field only if that text
				// parses; for example "Stop¤52.1:4.3" with key text "52.2:4.4" becomes
				// "Stop¤52.2:4.4". String.replace swaps every occurrence of the old field, and
				// text that does not parse leaves the copy unchanged.
				parseCoordinates(key.getText());
				final String[] coords2 = StringUtils2.split(copy.text, "\u00A4");
				
				if (coords2.length > 1) {
					copy.text = copy.text.replace(coords2[1], key.getText());
				}
			} 
			catch (final IllegalArgumentException e) {
			}
		}
	}

	@Override
	public void releaseResources() {
		this.updateAllAnswers(true, false);
	}

	// STATIC HELPERS ///////////////////////////////////////////////////////////////////////////////
	
	public static double[] parseAnswerCoordinates(final Answer answer, final Hashtable map) {
		// A pin answer first tries its current text, which dragging can change, and then falls
		// back to its configured text with values filled in; a null answer or a second failure
		// gives 0,0.
		if (answer != null) {

			if (ByteUtils.isPinType(answer.kind)) {
				try {
					return parseCoordinates(answer.getText());
				}
				catch (final IllegalArgumentException e) {
				}
			}
	
			try {
				final String text = StringUtils2.substituteValues(map, answer.text);
				return parseCoordinates(text);
			}
			catch (final IllegalArgumentException e) {
			}
		}
		
		return new double[]{0, 0};
	}
	
	public static double[] parseCoordinates(final String text) throws IllegalArgumentException {
		// For "Home¤52.37:4.89" the second ¤ field "52.37:4.89" is used, and the colon makes ":"
		// the separator, giving 52.37 and 4.89; "52.37,4.89" without ¤ uses ",". Blank text, a ¤
		// text with fewer than two fields, a count other than exactly two parts, or a part that is
		// not a number all throw IllegalArgumentException.
		if (!StringUtils2.isBlank(text)) {
			
			String value2;
			if (StringUtils2.countChar(text, '\u00A4') > 0) {
				String[] coords2 = StringUtils2.split(text, "\u00A4");
				
				if (coords2 == null || coords2.length < 2) {
					throw new IllegalArgumentException("Invalid answerText for map pin answerText=" + text);
				}
				
				value2 = coords2[1];
			}
			else {
				value2 = text;
			}
			
			final String sep = splitSafe(value2, ":").length > 0 ? ":" : ",";
			final String[] coords1 = splitSafe(extractCoordinate(value2), sep);
		
			if (coords1.length == 2) {
				try {
					return new double[]{Double.parseDouble(coords1[0]), Double.parseDouble(coords1[1])};
				}
				catch (final NumberFormatException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		
		throw new IllegalArgumentException();
	}
	
	public static String[] splitSafe(final String value, final String delimiter) {
		// An empty result means the delimiter is absent, which callers use as the test for which
		// separator applies.
		final String[] result = value.contains(delimiter) ? StringUtils2.split(value, delimiter) : null;
		return result == null ? new String[0] : result;
	}
	
	public static String extractCoordinate(final String text) throws IllegalArgumentException {
		// One field returns that field, two or more return the second, and blank text or a null
		// split throws.
		if (!StringUtils2.isBlank(text)) {
			final String[] details = StringUtils2.split(text, "\u00A4");

			if (details != null) {
				if (details.length == 1) {
					return details[0];
				}

				if (details.length >= 2) {
					return details[1];
				}
			}
		}
		
		throw new IllegalArgumentException("Could not parse coordinates from answerText=" + text);
	}

	// The map view's per-item lookups: the answer at the index gives its key, action, style and icon.

	public short getAnswerKey(final int index) {
		return this.getAnswerValueId(index);
	}

	public String getAnswerClientKey(final int index) {
		final Answer[] items = this.answerTable.items;
		// An out-of-range index gives a null client key; getItemAction gives action 0.
		return index >= items.length ? null : items[index].clientKey;
	}

	public byte getItemAction(final int index) {
		final Answer[] items = this.answerTable.items;
		return index >= items.length ? 0 : items[index].actionValue;
	}

	public Orientation getTextStyle(final Integer index) {
		// The index is unboxed, so it must not be null.
		return this.getAnswerStyleFor(index.intValue());
	}

	/** The image that the answer carries, shown in the marker's info window; null without one. */
	public Object getIcon(final int index) {
		final byte[] bytes = this.getBytesAt(index);
		return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
