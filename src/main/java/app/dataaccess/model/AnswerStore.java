package app.dataaccess.model;

import app.customization.CustomizationManager;
import app.storage.events.Listener;
import app.wire.survey.ValueSpec;
import image.header.StringUtils2;
import image.header.ValueChecks;

import java.util.Hashtable;
import java.util.TimeZone;

public class AnswerStore
{
	// Fields ---------------------------------------------------------------

	public final CustomizationManager context;
	/**
	 * Maps question keys to raw answer bytes; every value must be a byte array, since readers cast
	 * it.
	 */
	public final Hashtable answers = new Hashtable();
	public final Listener session;

	// Return a stored date answer formatted for the default time zone, or
	// an empty string if it is no valid date.
	public String getDateAnswer(String questionKey)
	{
		// A missing or empty answer fails the date check and yields "".
		String answerKey = getRawAnswer(questionKey);
		if(!ValueChecks.isDate(answerKey))
		{
			return "";
		}
		else
		{
			// Shown in the device's default time zone, so the same stored value can display
			// differently on other devices.
			String dateDisp = ValueChecks.formatDate(
				ValueChecks.parseDate(answerKey, true), TimeZone.getDefault(),
				true);
			return dateDisp;
		}
	}

	// Return a stored time answer formatted for the default time zone, or
	// an empty string if it is no valid time.
	public String getTimeAnswer(String questionKey)
	{
		String answerKey = getRawAnswer(questionKey);
		if(!ValueChecks.isTime(answerKey))
		{
			return "";
		}
		else
		{
			String timeDisp = ValueChecks.formatTime(
				ValueChecks.parseTime(answerKey, true), TimeZone.getDefault(),
				true);
			return timeDisp;
		}
	}

	// Return the customization item for a stored numeric answer, or null.
	public Object getIntegerAnswer(String questionKey) throws Exception
	{
		Object retVal = null;
		// Null or empty bytes give null without parsing.
		byte[] answerKeyB = (byte[])answers.get(questionKey);
		if(answerKeyB != null && answerKeyB.length > 0)
		{
			// The trimmed text must parse as a byte from -128 to 127, otherwise
			// NumberFormatException is thrown.
			int icon = Byte.valueOf(
				StringUtils2.bytesToTrimmedString(answerKeyB)).byteValue();
			// 127 is reserved for "no icon".
			if(icon == 127)
			{
				retVal = null;
			}
			else
			{
				// The same 228 shift as the prepared items: 0 gives icon 228, and -128 to 126
				// gives 100 to 354.
				icon += 228;
				retVal = context.getCustomIcon((short)icon);
			}
		}
		return retVal;
	}

	// Return the value specification of a stored answer.
	public ValueSpec createSynevel(String questionKey)
	{
		ValueSpec retVal;
		String answerKey = getRawAnswer(questionKey);
		// The default label colours come from the current settings on every call, not from when
		// the answer was stored.
		int valueMode = context.clientSettings.getTimeout();
		int valueFlags = context.clientSettings.getLimit();
		retVal = new ValueSpec(answerKey, true, valueMode, valueFlags);
		return retVal;
	}

	// Return a stored date-time answer formatted for the default time zone,
	// or an empty string if it is no valid date-time.
	public String getDateTimeAnswer(String questionKey)
	{
		String answerKey = getRawAnswer(questionKey);
		if(!ValueChecks.isDateTime(answerKey))
		{
			return "";
		}
		else
		{
			String dateDisp = ValueChecks.formatDateTime(
				ValueChecks.parseDateTime(answerKey, true),
				TimeZone.getDefault(), true);
			return dateDisp;
		}
	}

	// Return a stored answer as plain text, or an empty string.
	public String getRawAnswer(String questionKey)
	{
		String retVal = null;
		byte[] answerKeyB = (byte[])answers.get(questionKey);
		retVal = StringUtils2.bytesToTrimmedString(answerKeyB);
		// Callers get "" rather than null for a missing answer.
		if(retVal == null)
		{
			retVal = "";
		}
		return retVal;
	}

	public AnswerStore(CustomizationManager context, Listener session)
	{
		super();
		this.context = context;
		this.session = session;
	}
}
