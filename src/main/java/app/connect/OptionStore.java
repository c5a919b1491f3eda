/*
 * Holds a table of user options keyed by integer id, each described by a RequestData entry, and
 * answers lookups for an option's value, label, key, choices and value type. The constructor
 * decides which ids exist: 0 and 1 only when the camera is available, 6 only when statusFlag is
 * positive, and the rest always. The lookups only read the table. accept and write apply a new
 * value to the running app for ids 8, 3 and 4 and ignore any other id. Labels are resolved through
 * ClientProxy's translator at the time of each call.
 */
package app.connect;

import java.util.Enumeration;
import java.util.Hashtable;

import app.net.request.RequestData;
import app.camera3.ClientProxy;
import app.ui.entry.IndexedValue;
import app.storage.events.RecordSink;
import app.ui.input.DisplayUtils;
import app.push.notify.NotificationHelper;
import image.header.StringUtils2;

public class OptionStore implements RecordSink
{
	/**
	 * Filled only in the constructor; no method here adds or removes entries, so an id left out at
	 * construction stays absent.
	 */
	public final Hashtable<Integer, RequestData> optionItems = new Hashtable<Integer, RequestData>();


	public OptionStore()
	{
		if (ClientProxy.getInstance().cameraAvailable)
		{
			optionItems.put(new Integer(0), new RequestData(0, "options-barcodescan-searchbar", 0, "prop.BarcodeScanInSearchField", Boolean.FALSE, new Boolean[0], true));
			optionItems.put(new Integer(1), new RequestData(1, "options-use-native-camera-app", 0, "prop.UseNativeCameraApp", Boolean.FALSE, new Boolean[0], true));
		}
		optionItems.put(new Integer(2), new RequestData(2, "options-footerbar-on-softkeyboard", 0, "prop.FooterbarOnSoftkeyboard", Boolean.FALSE, new Boolean[0], true));
		optionItems.put(new Integer(7), new RequestData(7, "options-pdf-screen-additional-functionality", 0, "prop.PDFScreenAdditionalFunctionality", Boolean.FALSE, new Boolean[0], true));
		optionItems.put(new Integer(3), new RequestData(3, "Auto-Rotation", 2, "prop.RotationOptionItem", "Enabled", new String[]{"Enabled", "Portrait", "Landscape"}, true));
		/*
		 * Hardware keyboard choices, labels come from the translator.
		 */
		Localizer translator = ClientProxy.getInstance().translator;
		String hardwareKeyboardNone = translator.getText("options-hardkeyboard-type-none");
		String hardwareKeyboardAlphanumerical = translator.getText("options-hardkeyboard-type-alphanumerical");
		String hardwareKeyboardNumerical = translator.getText("options-hardkeyboard-type-numerical");
		IndexedValue[] hardwareKeyboardOptionItems = new IndexedValue[]{
			new IndexedValue(0, hardwareKeyboardNone),
			new IndexedValue(1, hardwareKeyboardAlphanumerical),
			new IndexedValue(2, hardwareKeyboardNumerical)
		};
		// The keyboard labels here are fixed at construction; getOptionChoices builds a fresh
		// array for id 4 instead of returning this one.
		optionItems.put(new Integer(4), new RequestData(4, "options-hardkeyboard-type", 4, "prop.HardKeyboardType", 0, hardwareKeyboardOptionItems, true));
		optionItems.put(new Integer(5), new RequestData(5, "options-documentstorage-on-externalsd", 0, "prop.DocumentStorageExtSD", Boolean.FALSE, new Boolean[0], false));
		if (ClientProxy.getInstance().statusFlag > 0)
			optionItems.put(new Integer(6), new RequestData(6, "options-force-footerbar-on-softkeyboard", 0, "prop.ForceFooterbarOnSoftkeyboardInComplex", Boolean.FALSE, new Boolean[0], false));
		optionItems.put(new Integer(8), new RequestData(8, "options-push-notification-notify-startmovelet", 0, "prop.push.notification.notify.startmovelet", Boolean.TRUE, new Boolean[0], false));
	}

	/**
	 * An id with no entry makes get return null, and the field read then throws
	 * NullPointerException; the other per-id lookups behave the same way.
	 */
	public Object getOptionValue(int index)
	{
		RequestData requestDataItem = optionItems.get(index);
		return requestDataItem.body;
	}

	public boolean isOptionEnabled(int index)
	{
		RequestData requestDataItem = optionItems.get(index);
		return requestDataItem.async;
	}

	/**
	 * Compares each entry's url with the key, ignoring case, and returns the first match's code or
	 * -1. A null key throws NullPointerException on toLowerCase.
	 */
	public int findIdByKey(String key)
	{
		Enumeration elements = optionItems.elements();
		while (elements.hasMoreElements())
		{
			RequestData itemOption = (RequestData)elements.nextElement();
			if (StringUtils2.equalsSafe(itemOption.url.toLowerCase(), key.toLowerCase()))
				return itemOption.code;
		}

		return -1;
	}

	public String getOptionLabel(int index)
	{
		RequestData requestDataItem = optionItems.get(index);
		Localizer translator = ClientProxy.getInstance().translator;
		return translator.getText(requestDataItem.method);
	}

	/**
	 * Sizes the array to the table and fills it in Hashtable key order, which is unspecified, so
	 * the ids are not sorted. For example, with no camera and statusFlag 0 it holds the six ids 2,
	 * 3, 4, 5, 7 and 8 in some order.
	 */
	public int[] getOptionIds()
	{
		int[] indexes = new int[optionItems.size()];
		Enumeration itemkeys = optionItems.keys();
		int optionsCount = 0;
		while (itemkeys.hasMoreElements())
		{
			Integer itemI = (Integer)itemkeys.nextElement();
			indexes[optionsCount++] = itemI.intValue();
		}

		return indexes;
	}

	/**
	 * For id 4 the three labels are fetched from the translator again on every call; other ids
	 * return the stored args as they are.
	 */
	public Object getOptionChoices(int index)
	{
		Object[] choices = null;
		RequestData requestDataItem = optionItems.get(index);

		if (requestDataItem.code == 4)
		{
			Localizer translator = ClientProxy.getInstance().translator;
			String hardwareKeyboardNone = translator.getText("options-hardkeyboard-type-none");
			String hardwareKeyboardAlphanumerical = translator.getText("options-hardkeyboard-type-alphanumerical");
			String hardwareKeyboardNumerical = translator.getText("options-hardkeyboard-type-numerical");
			choices = new IndexedValue[]{
				new IndexedValue(0, hardwareKeyboardNone),
				new IndexedValue(1, hardwareKeyboardAlphanumerical),
				new IndexedValue(2, hardwareKeyboardNumerical)
			};
		}
		else
		{
			choices = requestDataItem.args;
		}

		return choices;
	}

	public String getOptionKey(int index)
	{
		RequestData requestDataItem = optionItems.get(index);
		return requestDataItem.url;
	}

	public int getOptionValueType(int index)
	{
		RequestData requestDataItem = optionItems.get(index);
		// The flags value must be an Integer, otherwise the cast throws ClassCastException.
		return ((Integer)requestDataItem.flags).intValue();
	}

	@Override
	public void accept(int index, Object value)
	{
		switch (index)
		{
			case 8 : {
				boolean pushNotifyEnabled = ((Boolean)value).booleanValue();
				NotificationHelper notifyHelper = NotificationHelper.getInstance();
				if (notifyHelper != null)
					notifyHelper.enabled = pushNotifyEnabled;
				break; }
    		case 3 : {
    			String rotationMode = (String)value;
    			DisplayUtils.setOrientationMode(rotationMode);
    			break; }
			case 4 : {
				int pos = ((Integer)value).intValue();
				// Stores the value in the private (mode 0) SharedPreferences file named
				// OptionStore under the key "4"; commit writes synchronously before returning.
				ClientProxy.getInstance().activity.getSharedPreferences(OptionStore.class.getSimpleName(), 0).edit().putInt(String.valueOf(4), pos).commit();
				break; }
		}
	}

	@Override
	public void write(int index, Object value)
		throws Exception
	{
		switch (index)
		{
			case 8 : {
				boolean pushNotifyEnabled = ((Boolean)value).booleanValue();
				NotificationHelper notifyHelper = NotificationHelper.getInstance();
				if (notifyHelper != null)
					notifyHelper.enabled = pushNotifyEnabled;
				break; }
    		case 3 : {
    			String rotationMode = (String)value;
    			DisplayUtils.setOrientationMode(rotationMode);
    			break; }
			case 4 : {
				int pos = ((Integer)value).intValue();
				ClientProxy.getInstance().activity.getSharedPreferences(OptionStore.class.getSimpleName(), 0).edit().putInt(String.valueOf(4), pos).commit();
				break; }
		}
	}

}
