/*
 * Creates a SurveyItem from an item object, label, style, group key and read-only flag, passing
 * zero, null or false for every other argument.
 */
package app.ui.form.group;

import app.layout.style.Orientation;
import app.wire.survey.SurveyItem;

public class DefaultFormItem extends SurveyItem
{

	public DefaultFormItem(Object itemObj,String label,Orientation style,String itemGroupKey,boolean readOnly)
	{
		super(0,(short)0,null,false,(short)0,0,(byte)0,itemObj,label,style,itemGroupKey,readOnly);
	}

}
