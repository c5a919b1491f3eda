package app.ui.form.group.picker;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import app.layout.style.Settings2;
import app.ui.form.group.ItemClickListener;

/**
 * A field showing the picked value; tapping it asks the value listener to pick a new one.
 */
public class PickerField extends Button implements View.OnClickListener {

    /** Background of alternate rows: a light shade over the row colour. */
    public static final int ALTERNATE_BACKGROUND = 0x10000000;

    public ItemClickListener valueListener;
    public boolean enabled = true;
    public final byte style;
    public final Settings2 settings;
    public final boolean allowOnlyNumbers;

    public PickerField(Context context, boolean alternateBG, byte style, Settings2 settings, boolean allowOnlyNumbers) {
        super(context);
        this.style = style;
        this.settings = settings;
        this.allowOnlyNumbers = allowOnlyNumbers;
        setBackgroundColor(alternateBG ? ALTERNATE_BACKGROUND : 0);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setAllCaps(false);
        if (allowOnlyNumbers) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        setOnClickListener(this);
    }

    public void setValueChangeListener(ItemClickListener listener) {
        valueListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        super.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        if (enabled && valueListener != null) {
            valueListener.onItemClicked(this, getText().toString());
        }
    }
}
