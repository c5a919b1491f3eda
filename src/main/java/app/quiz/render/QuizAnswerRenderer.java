/*
 * Renders one question's answer list as tiles. splitAnswers checks the middle answer group of
 * partitionAnswers against TileValidator, reports and deletes each rejected answer, and fills type
 * defaults into the answers it keeps. The per-index queries read answerTable.items[idx] and fall
 * back to a fixed value when the index is past the end or the slot is null. Layout, caption and
 * validity choices branch on the answer type from getAnswerType and on getMinCount/getMaxCount, so
 * changing those two methods changes most of the others. formatValue localizes numbers with the
 * device decimal separator, and parseFloatValue turns that separator back into '.'.
 */
package app.quiz.render;

import app.connect.ServiceRegistry;
import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.error.CodedException;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.model.element.ShapeGroup;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.util.ByteUtils;
import app.wire.survey.AnswerResponse;
import image.header.StringUtils2;
import app.tile.TileValidator;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Answer list for a question: per-answer layout, value formatting and validation of the answer tiles.
 */
public class QuizAnswerRenderer extends AnswerList implements ShapeGroup {

	/**
	 * Set only by initScreen from questionRef.shuffled and returned by isReady; it stays false
	 * until initScreen runs.
	 */
	public boolean ready;

	public QuizAnswerRenderer(int dt, boolean pxUnits, SessionContext dc, RequestConfig qp,
							  CycleState aa, Question questionRef,
							  DataAccessManager db, ControllerStateSynevelQuestion stateManager) {
		super(dt, pxUnits, dc, qp, aa, questionRef, db, stateManager);
	}

	/* === init === */

	@Override
	public void initScreen() {
		this.ready = questionRef.shuffled;
	}

	@Override
	public AnswerKey buildAnswer(app.dns.reply.Answer info) {
		// The last AnswerKey argument is always null here; only id, client key and text are copied
		// from the reply answer.
		return new AnswerKey(info.answerId, info.clientKey, info.answerText, null);
	}

	/**
	 * Drops every answer whose tile attributes are not valid for its type, reporting an error for each.
	 */
	@Override
	public Answer[][] splitAnswers(Enumeration enumeration) {
		// Only groups[1] is validated below; groups[0] and groups[2] are passed through untouched
		// into the result built at the end.
		Answer[][] groups = partitionAnswers(enumeration, null);
		Answer[] candidates = groups[1];
		Vector vector = new Vector<>();
		for(int i = 0; i < candidates.length; i++) {
			Answer answer = candidates[i];
			Hashtable attributes = this.valueMap;
			byte type = answer.type;
			Byte minCount = answer.minCount;
			Byte maxCount = answer.maxCount;
			Float minBound = answer.minBound;
			Float maxBound = answer.maxBound;
			// The raw value text is looked up in the shared valueMap by the answer's attribute
			// key, so it can be null when the map has no entry.
			String value = StringUtils2.lookup(attributes, answer.getAttributeKey());
			// A null result means the counts passed; any other result is used directly as the
			// error text, and the range check below is skipped.
			String error = TileValidator.validate(type, minCount, maxCount);
			if(error == null) {
				// Bounds missing from the answer fall back to the type's defaults for the range
				// check only; the answer itself is filled in further down.
				float min = minBound != null ? minBound.floatValue() : TileValidator.minValue(type);
				float max = maxBound != null ? maxBound.floatValue() : TileValidator.maxValue(type);
				// Only types 101, 104 and 106 get a range check; for any other type value is
				// nulled, so error becomes null at the assignment below and the answer passes.
				if(type != 101 && type != 104 && type != 106) {
					value = null;
				} else {
					try {
						// validateRange's non-null result becomes the error, so a null return
						// marks the value as in range; a thrown exception is turned into a message
						// instead.
						value = TileValidator.validateRange(value, min, max);
					} catch(Exception ex) {
						// replace throws on a null replacement, so a missing value is written
						// as the text "null" before it goes into the message.
						if(value == null) {
							value = "null";
						}
						// Example: value "abc" on type 104 gives "The value='abc' is not a valid
						// value for tiles with attributeType=104."
						value = "The value='%1%' is not a valid value for tiles with attributeType=%2%."
								.replace("%1%", value).replace("%2%", "" + (int) type);
					}
				}
				error = value;
			}
			if(error == null) {
				// valid answer: fill in the defaults of its type
				if(minCount == null) {
					// Only missing fields are filled, so explicit values survive; minCount takes
					// defaultWidth and maxCount takes defaultHeight, the same fallbacks
					// getMinCount and getMaxCount use.
					answer.minCount = TileValidator.defaultWidth(type);
				}
				if(maxCount == null) {
					answer.maxCount = TileValidator.defaultHeight(type);
				}
				if(minBound == null) {
					answer.minBound = TileValidator.minValue(type);
				}
				if(maxBound == null) {
					answer.maxBound = TileValidator.maxValue(type);
				}
			}
			if(error != null) {
				// Code 273 is used when the question kind is 45, otherwise 274; the message
				// carries the answer's id and client key followed by the validator's text.
				int code = questionRef.kind == 45 ? 273 : 274;
				CodedException ex = new CodedException((short) code,
						"The answer with answerId=" + answer.answerId + ", clientKey=" + answer.clientKey
								+ " does not define a valid item. " + error, null, (byte) 2);
				errorHandler.report(ex);
				// A rejected answer is also removed from the answer table, so it is gone from both the
				// returned group and the store.
				answerTable.removeAnswer(AnswerKey.of(answer.answerId, answer.clientKey));
			} else {
				// Accepted answers keep their original relative order in the middle group.
				vector.add(candidates[i]);
			}
		}
		return new Answer[][]{groups[0], Answer.toArray(vector), groups[2]};
	}

	/* === layout === */

	@Override
	public Orientation getLayout(int idx) {
		// An index at or past the end of items, or a null slot, yields Orientation.START; the same
		// bounds pattern guards every per-index query below.
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return Orientation.START;
		}

		byte align = a.layoutType != null ? a.layoutType.byteValue() : (byte) 1;
		// The size spec is parsed against the metrics' default size; type 106 replaces this just
		// below with a parse against the nominal size.
		int fillOffset = ByteUtils.parseDimension(a.sizeSpec, pxUnits, getMetrics().getDefaultSize());
		int flexHt;

		// flexHt worked cases: type 104 with maxCount 1, neither derived nor bounded, gives 4;
		// type 101 with maxCount 2 gives 6; type 101 with minCount 3 and maxCount 1 gives 5.
		byte at = getAnswerType(idx);
		if(at != 101) {
			if(at == 104 || at == 106) {
				if(at == 106) {
					// Type 106 sizes from the nominal size instead of the default size.
					fillOffset = ByteUtils.parseDimension(a.sizeSpec, pxUnits, getMetrics().getNominal());
				}
				int max = getMaxCount(idx);

				if(max == 1) {
					boolean bounded = isBounded(idx);
					// Either isDerived or isBounded being true selects 2; only when both are false
					// is it 4.
					flexHt = (isDerived(idx) | bounded) ? 2 : 4;
				} else if(max == 2) {
					flexHt = 4;
				} else {
					flexHt = 2;
				}
			} else {
				// Types other than 101, 104 and 106 map maxCount 1 to 1, 2 to 2 and anything else
				// to 0.
				int max = getMaxCount(idx);

				if(max == 1) {
					flexHt = 1;
				} else if(max == 2) {
					flexHt = 2;
				} else {
					flexHt = 0;
				}
			}
		} else if(getMaxCount(idx) == 2) {
			flexHt = 6;
		} else if(getMinCount(idx) >= 2) {
			flexHt = 5;
		} else {
			flexHt = 4;
		}
		return new Orientation(align, (byte) flexHt, fillOffset);
	}

	@Override
	public Orientation getOrigin(int idx) {
		// getAnchor also delegates here, so all three return the same Orientation.
		return getLayout(idx);
	}

	@Override
	public byte getGroup(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return 0;
		}
		// Default is 2 when isValueRequired is false and 0 when it is true; an explicit groupType
		// on the answer always overrides it.
		byte def = (isValueRequired(idx) == false ? (byte) 2 : (byte) 0);

		return a.groupType != null ? a.groupType.byteValue() : def;
	}

	@Override
	public byte getVerticalAlign(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return 0;
		}

		byte tp = getAnswerType(idx);
		byte def = 2;
		if(tp != 101) {
			// Type 102 ignores the answer's verticalAlignment and always returns 2; other non-101
			// types use it when present.
			if(tp != 102 && a.verticalAlignment != null) {
				def = a.verticalAlignment;
			}
			return def;
		}
		// Type 101: minCount of 2 or more with maxCount below 2 defaults to 0, otherwise 2; an
		// explicit verticalAlignment still overrides.
		def = getMinCount(idx) >= 2 ? (getMaxCount(idx) >= 2 ? (byte) 2 : (byte) 0) : def;
		return a.verticalAlignment != null ? a.verticalAlignment.byteValue() : def;
	}

	@Override
	public byte getMenuType(int idx) {
		byte group;
		// Reads only type and count defaults, so no answer needs to exist: 104 with maxCount 0 or
		// 1 gives 2, with 2 gives 3; 105 gives 5; everything else 0.
		switch(getAnswerType(idx)) {
			case 104:
				switch(getMaxCount(idx)) {
					case 0:
					case 1:
						group = 2;
						break;
					case 2:
						group = 3;
						break;
					default:
						group = 0;
				}
				break;
			case 105:
				group = 5;
				break;
			default:
				group = 0;
		}
		return group;
	}

	@Override
	public int getFillColor(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];

		int def = getMetrics().getDefaultSize();
		// Same size calculation getLayout uses for types other than 106, falling back to the
		// default size when there is no answer.
		return a != null ? ByteUtils.parseDimension(a.sizeSpec, pxUnits, def) : def;
	}

	@Override
	public Insets getMargin(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return Insets.ZERO;
		}

		// Each margin side starts at 1 and takes the answer's value only when set and at most 3;
		// for example marginTop 5 leaves the top at 1.
		byte neg = 1;
		byte pos = 1;
		byte bottomPos = 1;
		byte ahead = 1;
		if(a.marginTop != null && a.marginTop.byteValue() <= 3) {
			neg = a.marginTop.byteValue();
		}
		if(a.marginRight != null && a.marginRight.byteValue() <= 3) {
			pos = a.marginRight.byteValue();
		}
		if(a.marginBottom != null && a.marginBottom.byteValue() <= 3) {
			bottomPos = a.marginBottom.byteValue();
		}
		if(a.marginLeft != null && a.marginLeft.byteValue() <= 3) {
			ahead = a.marginLeft.byteValue();
		}
		return new Insets(neg, pos, bottomPos, ahead);
	}

	@Override
	public Orientation getPlacement(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return Orientation.START;
		}

		byte align = a.labelStyle != null ? a.labelStyle.byteValue() : (byte) 1;

		// maxCount below 1 gives offset 1, otherwise 2.
		byte offset = getMaxCount(idx) < 1 ? (byte) 1 : 2;

		int fillOffset = ByteUtils.parseDimension(a.labelSpec, pxUnits, getMetrics().getLimit(58));
		return new Orientation(align, offset, fillOffset);
	}

	@Override
	public Orientation getOrientation(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return Orientation.START;
		}

		byte align = a.styleType != null ? a.styleType.byteValue() : (byte) 1;
		byte offset = 1;
		int fillOffset = ByteUtils.parseDimension(a.styleSpec, pxUnits, getMetrics().getLimit(59));
		return new Orientation(align, offset, fillOffset);
	}

	@Override
	public Orientation getAxis(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return Orientation.START;
		}

		byte align = a.barStyle != null ? a.barStyle.byteValue() : (byte) 1;
		int fillOffset = ByteUtils.parseDimension(a.barSpec, pxUnits, getMetrics().getLimit(61));

		// Type 105 gets offset 0, every other type 1.
		int offset = (getAnswerType(idx) == 105 ? 0 : 1);
		return new Orientation(align, (byte) offset, fillOffset);
	}

	@Override
	public int getPaddingSize(int idx) {
		// Type 106 defaults to the nominal size and others to metrics limit 63; the unit flag
		// passed to parseDimension is fixed to true here.
		int def = (getAnswerType(idx) == 106 ? getMetrics().getNominal() : getMetrics().getLimit(63));
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		return a != null ? ByteUtils.parseDimension(a.padSpec, true, def) : def;
	}

	@Override
	public byte getHorizontalAlign(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return 2;
		}

		byte defaultAlign = 2;
		// Same condition under which getVerticalAlign defaults to 0: type 101 with minCount of 2
		// or more and maxCount below 2.
		if(getAnswerType(idx) == 101 && getMinCount(idx) >= 2 && getMaxCount(idx) < 2) {
			defaultAlign = 0;
		}
		byte val = defaultAlign;
		Answer item = (idx >= answerTable.items.length ? null : answerTable.items[idx]);
		if(item != null && item.alignment != null) {
			val = item.alignment;
		}
		return val;
	}

	@Override
	public Insets getAnswerPadding(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return Insets.ZERO;
		}

		// Each padding side starts at 3 and takes the answer's value only when set and at most 3.
		byte top = 3;
		byte right = 3;
		byte bottom = 3;
		byte left = 3;

		if(a.paddingTop != null && a.paddingTop.byteValue() <= 3) {
			top = a.paddingTop.byteValue();
		}
		if(a.paddingRight != null && a.paddingRight.byteValue() <= 3) {
			right = a.paddingRight.byteValue();
		}
		if(a.paddingBottom != null && a.paddingBottom.byteValue() <= 3) {
			bottom = a.paddingBottom.byteValue();
		}
		if(a.paddingLeft != null && a.paddingLeft.byteValue() <= 3) {
			left = a.paddingLeft.byteValue();
		}
		return new Insets(top, right, bottom, left);
	}

	/* === content === */

	@Override
	public String getCaption(int idx) {
		byte tp = getAnswerType(idx);

		String val;
		// getCaption never calls isDerived's 103 branch, and isDerived's 103 branch calls
		// getCaption, so there is no call cycle between them.
		switch(tp) {
			case 101:
				// Type 101: maxCount 2 shows the caption; otherwise the value text only when
				// isDerived holds, else null.
				val = (getMaxCount(idx) != 2 ? (isDerived(idx) == false ? null : getAnswerValueText(idx)) : getAnswerCaption(idx));
				break;
			case 102:
				val = getAnswerValueText(idx);
				break;
			case 105:
				// Type 105 has a caption only when maxCount is above 0.
				val = (getMaxCount(idx) > 0 ? getAnswerCaption(idx) : null);
				break;
			default:
				val = getAnswerCaption(idx);
		}
		return val;
	}

	@Override
	public Object getValue(int idx) {
		return getAnswerDefaultValue(idx);
	}

	@Override
	public String getItemValue(int idx) {
		return formatValue(idx);
	}

	@Override
	public String getText(int idx) {
		return getAnswerValueText(idx);
	}

	@Override
	public String getHeading(int idx) {
		byte tp = getAnswerType(idx);
		String val;
		switch(tp) {
			case 101:
				// Null under exactly the condition isTentative checks; the label is then passed
				// through ByteUtils.truncate with 3.
				val = (getMaxCount(idx) < 2 && getMinCount(idx) < 2 && getAnswerDefaultValue(idx) != null ? null : getAnswerLabel2(idx));
				val = ByteUtils.truncate(val, 3);
				break;
			case 104:
				// Type 104 always has the heading "%", which is not truncated; isNumericCell
				// relies on it being non-blank.
				val = "%";
				break;
			default:
				val = getAnswerLabel2(idx);
				val = ByteUtils.truncate(val, 3);
		}
		return val;
	}

	@Override
	public String formatValue(int idx) {
		String txt = getAnswerDescription(idx);// raw value

		byte tp = getAnswerType(idx);

		String s = null;
		switch(tp) {
			case 101:
				if(txt != null) {
					try {
						int i = StringUtils2.countChar(txt, '.');
						switch(i) {
							case 0:
								// A value without a dot is reprinted as a plain int, so "007"
								// becomes "7"; text with two or more dots leaves s null.
								s = String.valueOf(Integer.parseInt(txt));
								break;
							case 1:
								// n is the count of integer digits; for "3.14159" n is 1 and
								// countDecimalPlaces gives 5, so p is min(5, 3) = 3; four or more
								// integer digits give p 0.
								int n = StringUtils2.split(txt, ".")[0].length();

								// fewer decimals the more integer digits there are
								int p;
								switch(n) {
									case 0:
									case 1:
										p = Math.min(countDecimalPlaces(txt), 3);
										break;
									case 2:
										p = Math.min(countDecimalPlaces(txt), 2);
										break;
									case 3:
										p = Math.min(countDecimalPlaces(txt), 1);
										break;
									default:
										p = 0;
								}
								s = localizeDecimal(StringUtils2.formatDecimal(Double.valueOf(txt), p));
						}
					} catch(Exception ex) {
						// do nothing
					}
				}
				break;
			case 104:
				{
					//A plain percentage scale
					Answer answer = idx >= answerTable.items.length ? null : answerTable.items[idx];
					if(answer != null) {
						Float minV = answer.minBound;
						Float maxV = answer.maxBound;
						float min = (minV != null ? minV.floatValue() : TileValidator.minValue((byte) 104));
						float max = (maxV != null ? maxV.floatValue() : TileValidator.maxValue((byte) 104));

						try {
							float interval = (max - min);
							float parsedVal = Float.parseFloat(txt);
							int pass = 1;

							// Value times 100 over the bound width: min 0, max 200 and raw "50"
							// give 25; a null raw value makes parseFloat throw, and s stays null.
							float relScore = (100.f * parsedVal) / interval;
							s = StringUtils2.formatDecimalWithOptions(relScore, pass, true);
							s = localizeDecimal(s);
						} catch(Exception ex) {// do nothing
						}
					}
				}
				break;
			case 105:
				if(txt != null) {
					try {
						int i = StringUtils2.countChar(txt, '.');
						switch(i) {
							case 0:
								s = String.valueOf(Integer.parseInt(txt));
								break;
							case 1:
								// Type 105 follows the 101 rules but always caps decimals at 2,
								// whatever the integer digit count.
								s = localizeDecimal(StringUtils2.formatDecimal(Double.valueOf(txt), Math.min(countDecimalPlaces(txt), 2)));
								break;
						}
					} catch(Exception ex) {
						// do nothing
					}
				}
				break;
			case 106:
				{
					// scaled to a range of 5
					Answer answer = idx >= answerTable.items.length ? null : answerTable.items[idx];
					if(answer != null) {
						Float minV = answer.minBound;
						Float maxV = answer.maxBound;
						float min = (minV != null ? minV.floatValue() : TileValidator.minValue((byte) 106));
						float max = (maxV != null ? maxV.floatValue() : TileValidator.maxValue((byte) 106));

						try {
							// Value times 5 over the bound width with one decimal: min 0, max 10,
							// raw "4" gives "2.0", which the trailing-zero check shortens to "2".
							String scaled = localizeDecimal(StringUtils2.formatDecimal(Float.parseFloat(txt) * 5.0F / (max - min), 1));
							s = scaled.endsWith("0") ? scaled.substring(0, 1) : scaled;
						} catch(Exception ex) {// do nothing
						}
					}
				}
				break;
			default:
				s = null;
		}
		return s;
	}

	/**
	 * Returns the number of digits after a single dot, e.g. "12" gives 0 and "1.25" gives 2; blank
	 * or non-numeric text ends in IllegalArgumentException through the catch below.
	 */
	public final int countDecimalPlaces(String digits) throws IllegalArgumentException {
		try {
			int v = 0;
			if(StringUtils2.isBlank(digits)) {
				throw new Exception();
			}
			int i = StringUtils2.countChar(digits, '.');
			// Text with two or more dots matches no case and returns 0 without being parsed.
			switch(i) {
				case 0:
					Integer.parseInt(digits);
					v = 0;
					break;
				case 1:
					String[] str = StringUtils2.split(digits, ".");
					if(str == null || str.length <= 0) {
						break;
					}
					switch(str.length) {
						case 1:
							Integer.parseInt(str[0]);
							v = 1;
							break;
						case 2:
							Integer.parseInt(str[0]);
							Integer.parseInt(str[1]);
							v = str[1].length();
							break;
					}
			}
			return v;
		} catch(Exception ex) {// do nothing
		}
		throw new IllegalArgumentException();
	}

	public final String formatDecimal(String maxV, String displayVal) {
		// maxV is the number that gets formatted; displayVal only steers its precision, and a null
		// in either argument returns null.
		if(maxV != null && displayVal != null) {
			try {
				int i = StringUtils2.countChar(maxV, '.');
				String val;
				switch(i) {
					case 0:
						int nd = Integer.parseInt(maxV);
						val = String.valueOf(nd);
						break;
					case 1:
						int p;
						// Worked case: maxV "100.0" with displayVal "42" gives pv 0; the two-place
						// form ends in ".00", so pm becomes 0 and the result is "100". maxV "2.5"
						// with displayVal "1.25" gives p = min(1, 2) = 1, so "2.5".
						int pv = countDecimalPlaces(displayVal);
						int pm = countDecimalPlaces(maxV);
						String s = StringUtils2.formatDecimal(Double.valueOf(maxV), 2);
						if(pv == 0 && s.endsWith(".00")) {
							pm = 0;
						}
						p = Math.min(pm, 2);
						val = localizeDecimal(StringUtils2.formatDecimal(Double.valueOf(maxV), p));
						break;
					default:
						val = null;
				}
				return val;
			} catch(Exception ex) {// do nothing
			}
		}
		return null;
	}

	@Override
	public String formatMaxValue(int idx) {
		Float max = getMaxValue(idx);
		// String.valueOf on the float bound gives Java's dotted form, such as "100.0", which
		// formatDecimal's dot count expects.
		String maxV = String.valueOf(max);
		// The formatted current value only sets precision; when formatValue returns null the
		// result is null as well.
		String dispV = formatValue(idx);

		return formatDecimal(maxV, dispV);
	}

	@Override
	public String formatRatio(int idx) {
		Float min = getMinValue(idx);
		// Same pipeline as formatMaxValue but applied to the lower bound.
		String minV = String.valueOf(min);
		String dispV = formatValue(idx);

		return formatDecimal(minV, dispV);
	}

	public final String localizeDecimal(String s) {
		if(s != null) {
			char sep = ((ServiceRegistry) deviceContext.spiFactory).resources.decimalSeparator;
			// Every '.' becomes the separator from the device resources; parseFloatValue reverses
			// this step.
			return s.replace('.', sep);
		}
		return null;
	}

	/* === state/interaction === */

	@Override
	public boolean isInitialized() {
		return false;
	}

	@Override
	public boolean isSelectable(int idx) {
		byte type = getAnswerType(idx);

		boolean selectable;
		switch(type) {
			case 104:
				// Type 104 is never selectable; other types read the answer's flag, and a missing
				// answer gives false.
				selectable = false;
				break;
			default:
				{
					Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
					selectable = (a != null ? a.selectable : false);
				}
		}
		return selectable;
	}

	@Override
	public boolean validateAnswer(AnswerResponse answerResponse, Answer answer) {
		return true;
	}

	@Override
	public boolean hasUniqueAnswers() {
		return true;
	}

	@Override
	public byte getMinCount(int idx) {
		// The type's defaultWidth is the fallback, matching the value splitAnswers writes into
		// valid answers that lack a minCount.
		byte val = TileValidator.defaultWidth(getAnswerType(idx));
		Answer item = (idx >= answerTable.items.length ? null : answerTable.items[idx]);

		if(item != null && item.minCount != null) {
			val = item.minCount;
		}
		return val;
	}

	@Override
	public byte getMaxCount(int idx) {
		// The type's defaultHeight is the fallback, as filled in by splitAnswers.
		byte val = TileValidator.defaultHeight(getAnswerType(idx));
		Answer item = (idx >= answerTable.items.length ? null : answerTable.items[idx]);

		if(item != null && item.maxCount != null) {
			val = item.maxCount;
		}
		return val;
	}

	@Override
	public byte getOffset(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return 0;
		}

		return a.offset != null ? a.offset.byteValue() : (byte) 0;
	}

	@Override
	public int getStep(int idx) {
		// Uses the answer's value id when it has a value, otherwise metrics limit 55.
		if(hasAnswerValue(idx)) {
			return getAnswerValueId(idx);
		}
		return getMetrics().getLimit(55);
	}

	@Override
	public int getLength(int idx) {
		// Ignores idx; every answer gets metrics limit 56.
		int defaultWidth = getMetrics().getLimit(56);
		int width = defaultWidth;
		return width;
	}

	@Override
	public int getDepth(int idx) {
		int defaultHeight = getMetrics().getHeight();
		int height = defaultHeight;
		return height;
	}

	@Override
	public int getSpan(int idx) {
		byte at = getAnswerType(idx);
		int cspan;
		switch(at) {
			case 104:
			case 106:
				// Types 104 and 106 span 2 only when the value text is blank and maxCount is
				// exactly 2; every other case spans 1.
				cspan = (StringUtils2.isBlank(getAnswerValueText(idx)) == false || getMaxCount(idx) != 2 ? 1 : 2);
				break;
			default:
				cspan = 1;
		}
		return cspan;
	}

	@Override
	public boolean isDerived(int idx) {
		byte tp = getAnswerType(idx);

		boolean derived;
		switch(tp) {
			case 101:
				// Type 101 is derived when either count equals 2, otherwise only when it has no
				// default value.
				if(getMaxCount(idx) == 2 || getMinCount(idx) == 2) {
					derived = true;
				} else {
					derived = (getAnswerDefaultValue(idx) == null);
				}
				break;
			case 102:
				derived = !StringUtils2.isBlank(getAnswerValueText(idx));
				break;
			case 103:
				switch(getMaxCount(idx)) {
					case 0:
					case 1:
						derived = false;
						break;
					default:
						// Type 103 with maxCount 2 or more is derived when its caption, read
						// through getCaption's default branch, is non-blank.
						derived = !StringUtils2.isBlank(getCaption(idx));
				}
				break;
			case 104:
			case 106:
				switch(getMaxCount(idx)) {
					case 1:
						// Types 104 and 106 are derived only with blank value text and a non-blank
						// caption; maxCount 2 also needs a blank display text, and other counts
						// are never derived.
						derived = StringUtils2.isBlank(getAnswerValueText(idx)) && !StringUtils2.isBlank(getCaption(idx));
						break;
					case 2:
						derived = StringUtils2.isBlank(getAnswerValueText(idx)) && StringUtils2.isBlank(getAnswerDisplay(idx)) && !StringUtils2.isBlank(getCaption(idx));
						break;
					default:
						derived = false;
				}
				break;
			case 105:
				// Type 105 is always derived.
				derived = true;
				break;
			default:
				derived = false;
		}
		return derived;
	}

	@Override
	public boolean isValueRequired(int idx) {
		// Requires a bound answer with a non-blank unit and a maximum of at least 2; getGroup
		// relies on this for its default.
		return isBounded(idx) && StringUtils2.isBlank(getAnswerDisplay(idx)) == false && getMaxCount(idx) >= 2;
	}

	@Override
	public boolean isReadOnly(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];
		if(a == null) {
			return false;
		}

		return a.locked;
	}

	@Override
	public boolean isMarked(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];

		return (a != null ? a.highlighted : false);
	}

	@Override
	public boolean isBounded(int idx) {
		byte type = getAnswerType(idx);
		boolean bounded;

		if(type != 105) {
			// Non-105 types need maxCount of 1 or more and 105 needs 2 or more; both also need
			// non-blank value text.
			bounded = (getMaxCount(idx) < 1 ? false : StringUtils2.isBlank(getAnswerValueText(idx)) == false);
		} else {
			bounded = (getMaxCount(idx) <= 1 ? false : StringUtils2.isBlank(getAnswerValueText(idx)) == false);
		}
		return bounded;
	}

	@Override
	public boolean isTentative(int idx) {
		// True for an answer with a default value whose counts are both below 2, e.g. minCount 1,
		// maxCount 1.
		return getMaxCount(idx) < 2 && getMinCount(idx) < 2 && getAnswerDefaultValue(idx) != null;
	}

	@Override
	public boolean isDropdown(int idx) {
		// Without a default value nothing is a dropdown; with one, type 101 qualifies unless
		// maxCount is 2, type 102 always, and other types never.
		if(getAnswerDefaultValue(idx) == null) {
			return false;
		}

		byte at = getAnswerType(idx);
		boolean dropdown;
		switch(at) {
			case 101:
				dropdown = (getMaxCount(idx) != 2);
				break;
			case 102:
				dropdown = true;
				break;
			default:
				dropdown = false;
		}
		return dropdown;
	}

	@Override
	public byte getMode(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];

		return (a != null ? a.alignmentMode : (byte) 0);
	}

	/* === accessors === */

	@Override
	public Answer getCurrentAnswer() {
		// getCurrentAnswer and getAnswerHandles only delegate to the superclass's first answer and
		// answer array.
		return getFirstAnswer();
	}

	@Override
	public AnswerKey[] getAnswerHandles() {
		return getAnswerArray();
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public String getSuffix(int idx) {
		return getAnswerDisplay(idx);
	}

	@Override
	public float getMinValue(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];

		float val;
		if(a != null) {
			Float minV = a.minBound;
			// Falls back to the type's minimum when the answer has no lower bound.
			val = (minV != null ? minV.floatValue() : TileValidator.minValue(getAnswerType(idx)));
		} else {
			val = TileValidator.maxValue(getAnswerType(idx));
		}
		return val;
	}

	@Override
	public float getMaxValue(int idx) {
		Answer a = idx >= answerTable.items.length ? null : answerTable.items[idx];

		float val;
		if(a != null){
			Float maxV = a.maxBound;
			// Falls back to the type's maximum both when the answer has no upper bound and when
			// there is no answer.
			val = (maxV != null ? maxV.floatValue() : TileValidator.maxValue(getAnswerType(idx)));
		}else {
			val = TileValidator.maxValue(getAnswerType(idx));
		}
		return val;
	}

	@Override
	public float parseFloatValue(int idx){
		String valTxt = formatValue(idx);
		// Float.MIN_VALUE, the smallest positive float, is returned when formatting yields null or
		// parsing fails.
		float fval = Float.MIN_VALUE;

		if(valTxt != null){
			try{
				char decimalSep = ((ServiceRegistry)deviceContext.spiFactory).resources.decimalSeparator;
				String vtxt = formatValue(idx);

				//'decimalSep' is not the standard separator in Java
				if(vtxt != null){
					// With ',' as the separator, "3,5" becomes "3.5" and parses to 3.5f.
					vtxt = vtxt.replace(decimalSep, '.');
				}

				fval = Float.valueOf(vtxt).floatValue();
			}catch(Exception ex){// do nothing
			}
		}
		return fval;
	}

	/* === misc/other === */

	@Override
	public boolean hasPendingSync() {
		return false;
	}

	@Override
	public boolean isMultiScreen() {
		return true;
	}

	@Override
	public boolean isSyncEnabled() {
		return true;
	}

	@Override
	public void onAnswerChanged(AnswerKey answerId) {
		// The notification and lifecycle methods below each hand straight to one superclass update
		// or remove routine.
		updateExistingAnswer(answerId);
	}

	@Override
	public boolean isFinished() {
		return true;
	}

	@Override
	public void onScreenEnter() {}

	@Override
	public void releaseResources() {
		// Releasing resources runs updateAllAnswers with both flags set to true.
		updateAllAnswers(true, true);
	}

	@Override
	public void applyAnswer(Answer answer, AnswerKey answerData) {
		updateIfBound(answer, answerData);
	}

	@Override
	public void removeAnswerInternal(short aId, String cKey) throws Exception {
		removeAnswer2(aId, cKey);
	}

	@Override
	public void setAnswers(app.dns.reply.Answer[] answers) {
		addAnswers(answers);
	}

	@Override
	public boolean isNumericCell(int idx) {
		String val = getHeading(idx);
		if(StringUtils2.isBlank(val) == false) {
			byte tp = getAnswerType(idx);
			// Needs a non-blank heading and type 101, 104 or 105; since type 104's heading is
			// always "%", a type 104 cell always counts.
			return (tp == 101 || tp == 104 || tp == 105);
		}
		return false;
	}

	/* === tiles as the tile screen reads them === */

	private Answer tileAt(int idx) {
		// Same bounds check as the inline lookups: an index past the end, or a null slot, gives
		// null.
		return idx >= answerTable.items.length ? null : answerTable.items[idx];
	}

	/** The row of a tile is the tile type of its answer (101 to 106). */
	public byte getRowType(int idx) {
		return getAnswerType(idx);
	}

	public boolean isEditable(int idx) {
		// A missing answer is not read-only, so isEditable returns true for it.
		return !isReadOnly(idx);
	}

	public short getItemKey(int idx) {
		return getAnswerValueId(idx);
	}

	public String getItemId(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.clientKey : null;
	}

	public Object getImage(int idx) {
		// getImage and getData return the same bytes from getBytesAt.
		return getBytesAt(idx);
	}

	public int getAnswerIndex() {
		// index is inherited from AnswerList and returned unchanged.
		return index;
	}

	public byte getSelectionMode() {
		// The selection mode is read from the question, not from any answer.
		return questionRef.selectMode;
	}

	/** Tiles stand one per line when the question shows its answers on several lines. */
	public boolean isVertical() {
		return questionRef.getDisplayType() == 2;
	}

	/* === the other per-answer queries, read from the answer's own fields === */

	public Orientation getAnchor(int idx) {
		return getOrigin(idx);
	}

	public String getAlias(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.labelKey : null;
	}

	public String getName(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.name : null;
	}

	public String getRefName(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.code : null;
	}

	public String getSlotName(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.sortKey : null;
	}

	public byte[] getData(int idx) {
		return getBytesAt(idx);
	}

	public Object getPayload(int idx) {
		return getItem(idx);
	}

	public boolean hasEntry(int idx) {
		return tileAt(idx) != null;
	}

	public byte getBorder(int idx) {
		Answer a = tileAt(idx);
		// The single-field getters below return 0, null or false when there is no answer at idx.
		return a != null ? a.style : 0;
	}

	public byte getMask(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.flags : 0;
	}

	public byte getRefType(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.typeOverride : 0;
	}

	public byte getVariant(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.type : 0;
	}

	public byte getPriorityLevel(int idx) {
		return getPriority(idx);
	}

	public byte getRevisionFlag(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.status : 0;
	}

	public int getOrder(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.order : 0;
	}

	public int getRevision(int idx) {
		// getRevision and getOrder both return the answer's order field.
		return getOrder(idx);
	}

	public int getSlotCount(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.depth : 0;
	}

	public float getRate(int idx) {
		Answer a = tileAt(idx);
		// Returns the answer's margin field, 0 when there is no answer.
		return a != null ? a.margin : 0;
	}

	public float getScale(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.scale : 0;
	}

	public float getWeight(int idx) {
		Answer a = tileAt(idx);
		return a != null ? a.height : 0;
	}

	public boolean isActive(int idx) {
		// Selection state comes from the superclass's isAnswerSelected, not from an answer field.
		return isAnswerSelected(idx);
	}

	public boolean isEnabled(int idx) {
		Answer a = tileAt(idx);
		return a != null && a.valid;
	}

	public boolean isHidden(int idx) {
		// isHidden is exactly the negation of hasEntry.
		return tileAt(idx) == null;
	}

	public boolean isLinked(int idx) {
		Answer a = tileAt(idx);
		// Linked means the answer carries a non-null triggerTemplate.
		return a != null && a.triggerTemplate != null;
	}

	public boolean isPinned(int idx) {
		Answer a = tileAt(idx);
		return a != null && a.preselected;
	}

	public boolean isSealed(int idx) {
		Answer a = tileAt(idx);
		return a != null && a.keepEmpty;
	}
}
