package synevel.state;

import java.util.Vector;

/**
 * The live answer of a question on screen: the answer's definition as the question gives it, under
 * the names the screen models read, and its state while the user works on it (selected, value,
 * modified). Built by the answer table from the stored definition (app.dns.reply.Answer).
 */
public class Answer extends AnswerKey implements ScreenAnswer, app.list.sort.Orderable
{
	// Definition: kind of the answer (the attribute type of the stored answer).
	public byte attributeType, type, kind;
	public short index, order;
	public String text, label, name, caption, labelKey, sortKey, triggerTemplate;
	public String code, description;
	public byte[] payload;
	public Byte chartId, dataColumnId, axisId, xAxisId, yAxisId;
	public Byte defaultXAxisType, defaultYAxisType;
	public Float minBound, maxBound;
	public Byte minCount, maxCount;
	public Byte radioGroupId, radioButtonIndex;
	public Byte marginTop, marginBottom, marginLeft, marginRight;
	public Byte paddingTop, paddingBottom, paddingLeft, paddingRight;
	public Byte alignment, verticalAlignment, groupType, offset, defaultValue;
	public Byte barStyle, labelStyle, layoutType, styleType;
	public String barSpec, labelSpec, padSpec, sizeSpec, styleSpec;
	public Integer xPos, xFallback, yPos;
	public byte primaryGroup = -1, secondaryGroup = -1, childLevel = 2, depth = 1, number;
	public byte alignmentMode, textStyle, textAlign, sortOrder = 127, status;
	public byte align, color, detail, flags, style, typeOverride;
	public float height, margin, scale, width;
	public byte selectionValue, actionValue;
	public short actionIndex;
	public boolean defaultSelection, preselected, selectable = true, toggleable, allowEmpty, keepEmpty;
	public boolean locked, highlighted, valid = true;
	public Comparable sortValue;
	// Display overrides that an item style reads; null keeps the session default.
	public Byte fontStyle, shadow, underline, tracking, rotation;
	public Byte contentVertical, contentHorizontal, sizeVertical, sizeHorizontal, overrideVertical, overrideHorizontal;
	public String tooltip, familyName, styleName, mask;
	/** The definition's answer items: the options of a choice (key sent, value shown). */
	public app.dns.reply.AnswerItem[] source;
	public boolean bold;
	public byte suggestionMode;

	// State while on screen.
	public boolean selected, modified, flagged;
	public String value, enteredText;

	public Answer(short answerId, String clientKey, String answerText, byte[] extra)
	{
		super(answerId, clientKey, answerText, extra);
	}

	/** A live answer from its stored definition; the value starts as the predefined value. */
	public Answer(app.dns.reply.Answer definition, short index)
	{
		super(definition.answerId, definition.clientKey, definition.answerText, definition.rawData);
		this.index = index;
		this.order = definition.position;
		this.attributeType = this.type = this.kind = definition.attributeType;
		this.text = this.label = this.caption = definition.answerText;
		this.name = definition.clientKey;
		this.sortKey = definition.clientKey;
		this.sortOrder = definition.sortOrder;
		this.payload = definition.rawData;
		this.source = definition.getAnswerItems();
		this.value = definition.predefinedValue;
		this.sortValue = definition.answerText;
		this.chartId = definition.chartId;
		this.dataColumnId = definition.dataColumnId;
		this.axisId = definition.axisId;
		this.xAxisId = definition.xAxisId;
		this.yAxisId = definition.yAxisId;
		this.minBound = definition.axisMin;
		this.maxBound = definition.axisMax;
		this.radioGroupId = definition.radioButtonGroupId;
		this.radioButtonIndex = definition.radioButtonIndex;
		this.verticalAlignment = definition.valueVerticalAlignment;
		this.alignment = definition.valueAlignment;
		this.fontStyle = definition.valueFontStyle;
		this.tooltip = definition.valueHint;
		this.description = definition.valueInfo;
		this.locked = definition.isLocked;
		this.allowEmpty = !definition.isRequired;
		this.preselected = this.defaultSelection = this.selected = definition.isDefault;
		if (definition.margins != null && definition.margins.length == 4)
		{
			marginTop = definition.margins[0];
			marginRight = definition.margins[1];
			marginBottom = definition.margins[2];
			marginLeft = definition.margins[3];
		}
		if (definition.paddings != null && definition.paddings.length == 4)
		{
			paddingTop = definition.paddings[0];
			paddingRight = definition.paddings[1];
			paddingBottom = definition.paddings[2];
			paddingLeft = definition.paddings[3];
		}
	}

	public String getValue()
	{
		return value;
	}

	public String getValueText()
	{
		return value;
	}

	public String getDisplayValue()
	{
		return value != null ? value : text;
	}

	public String getDisplayText()
	{
		return text;
	}

	public String getText()
	{
		return text;
	}

	public String getFamilyName()
	{
		return familyName;
	}

	public String getStyleName()
	{
		return styleName;
	}

	public String getAttributeKey()
	{
		return labelKey;
	}

	public boolean hasValue()
	{
		return value != null && value.length() > 0;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isLocked()
	{
		return locked;
	}

	/** Answers sort by their position in the question, as their definitions do. */
	public int compareTo(Object other)
	{
		return other instanceof Answer ? order - ((Answer) other).order : 0;
	}

	public void setFlag(boolean flagged)
	{
		this.flagged = flagged;
	}

	/** The value as a number, or null where it is none. */
	public Float floatValue()
	{
		try
		{
			return value == null ? null : Float.valueOf(value.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** Takes the reply's text and bytes: the answer counts as selected and modified. */
	public void update(AnswerKey key)
	{
		this.value = key.answerText;
		this.extra = key.extra;
		this.selected = true;
		this.modified = true;
	}

	/** Takes the reply's text and bytes as the answer's stored state, without marking a change;
	 *  the answer counts as selected where the text is not empty (an unticked box is not). */
	public void applyKey(AnswerKey key)
	{
		this.value = key.answerText;
		this.extra = key.extra;
		this.selected = hasValue();
	}

	public void bindTo(AnswerKey key)
	{
		applyKey(key);
	}

	public static Answer[] toArray(Vector answers)
	{
		Answer[] array = new Answer[answers.size()];
		answers.copyInto(array);
		return array;
	}

	public static Answer[] fromVector(Vector answers)
	{
		return toArray(answers);
	}
}
