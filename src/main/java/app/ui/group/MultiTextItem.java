/*
 * A row view that places a label column (label and subtext) and a value column (value view and
 * value info) inside itemsLayout, either side by side with a thin separator or stacked. The
 * constructor picks orientation, column weights, attached children and border placement from the
 * column size and constraint codes, then runs updateTextLayout once. updateTextLayout sets
 * visibility, vertical gravity and minimum heights from which texts are blank and may detach the
 * label column through setLabelVisible; setValueInfoText restyles the info text and runs it again.
 * valueView is cast to TextView whenever the constraint is 8, 13 or a value info type.
 */
package app.ui.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.widget.WidgetDimens;
import app.ui.link.LinkTextView;
import app.ui.field.LabelView;
import app.ui.input.ViewStyles;
import app.util.ByteUtils;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

public class MultiTextItem extends LinearLayout {
    public final LinearLayout labelLayout;
    public final LinearLayout valueLayout;
    public final LinearLayout separatorLayout;
    /**
     * Row container holding the label, separator and value columns; this outer view adds only this
     * child.
     */
    public LinearLayout itemsLayout;

    public final LinkTextView labelView;
    public final LinkTextView subTextView;
    public final View valueView;
    public final LinkTextView valueInfoTextView;

    /**
     * 2 selects the stacked detail layout, 3 and 4 select unequal column weights side by side; the
     * code is also stored as a view tag.
     */
    public final byte columnSizeType;
    /**
     * Checked against fixed values and ByteUtils predicates: 37 forces stacking, 9 selects a plain
     * value, 8 and 13 allow value info, and 13 limits texts to one ellipsized line.
     */
    public final byte constraintType;
    /**
     * Separator size (ViewStyles.toPixels of 2 wide, full height), kept so setLabelVisible can
     * restore it after collapsing the separator to zero.
     */
    public LinearLayout.LayoutParams separatorLayoutParams;
    public boolean compactLayout;
    public Metrics itemConfig;

    /**
     * Set for constraint 9: the value view is never attached and the label is hidden.
     */
    public boolean plainValue;
    /**
     * Set for constraint 37; hides the label.
     */
    public boolean forceStacked;
    /**
     * True when ByteUtils.isSplitType holds for 5 and the constraint and the view config is not a
     * hidden type; also hides the label.
     */
    public boolean labelStacked;

    public MultiTextItem(Context context, byte viewConfig,
                         byte colSize, byte constraintSizeType, boolean showBorders, int borderColor, byte cornerRadius,
                         LinkTextView labelView, LinkTextView subTextView, View valueView, LinkTextView valueInfoTextView,
                         boolean useOuterBorder, byte labelGravityType, byte valueGravityType, Metrics iConfig, boolean compactLayout) {
        super(context);
        setContentDescription("multiTextItem");

        // prepare data
        columnSizeType = colSize;
        setTag(R.id.tag_col_size_type, colSize);
        setTag(R.id.tag_constraint, constraintSizeType);
        constraintType = constraintSizeType;

        this.labelView = labelView;
        this.subTextView = subTextView;
        this.valueView = valueView;
        this.valueInfoTextView = valueInfoTextView;
        this.itemConfig = iConfig;
        this.compactLayout = compactLayout;

        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setContentDescription("itemsLayout");
        itemsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        separatorLayoutParams = new LayoutParams(ViewStyles.toPixels((byte)2), LayoutParams.MATCH_PARENT);

        // set layout
        addView(itemsLayout);
        setOrientation(VERTICAL);
        // Constraint 13 keeps label, subtext and value info to one line ending in an ellipsis.
        if (constraintSizeType == 13) {
            labelView.setMaxLines(1);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            subTextView.setMaxLines(1);
            subTextView.setEllipsize(TextUtils.TruncateAt.END);
            valueInfoTextView.setMaxLines(1);
            valueInfoTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(params);

        labelLayout = new LinearLayout(context);
        labelLayout.setContentDescription("labelLayout");
        labelLayout.setOrientation(VERTICAL);
        separatorLayout = new LinearLayout(context);
        separatorLayout.setContentDescription("separatorLayout");
        separatorLayout.setLayoutParams(separatorLayoutParams);
        valueLayout = new LinearLayout(context);
        valueLayout.setContentDescription("valueLayout");
        valueLayout.setOrientation(VERTICAL);

        // set border
        if (useOuterBorder) {
            ViewStyles.setViewBorder(itemsLayout, showBorders, borderColor, cornerRadius, WidgetDimens.cornerRadius);

        } else {
            ViewStyles.setViewBorder(this, showBorders, borderColor, cornerRadius, WidgetDimens.cornerRadius);
        }

        forceStacked = constraintType == 37;
        labelStacked = ByteUtils.isSplitType((byte) 5, constraintType) &&
                !ViewFactory.isHiddenType(viewConfig);

        plainValue = constraintType == 9;

        // Differs from the test in updateTextLayout, which needs column size 2 and a value info
        // type instead of constraint 8 or 13.
        boolean showValueInfo = (constraintType == 8
                || constraintType == 13)
                && ByteUtils.isSubTextVisible(constraintType, columnSizeType, ((TextView)valueView).getText().toString(),
                        valueInfoTextView.getText().toString());

        // check if value is using value info
        if (colSize != 2 && !showValueInfo && !plainValue) {
            // Side by side is used only when the column size is not 2, no value info is shown and
            // the value is not plain; otherwise the columns stack and the separator is never
            // attached.
            itemsLayout.setOrientation(HORIZONTAL);
            itemsLayout.addView(labelLayout);
            itemsLayout.addView(separatorLayout);
            itemsLayout.addView(valueLayout);

            float labelWeight = 1;
            float valueWeight = 1;
            // Widths are 0 and split by weight in what the separator's fixed width leaves.
            // Example: column size 4 gives the label 7.5 of 10 parts (75%) and the value 25%; size
            // 3 reverses this; any other size splits evenly.
            switch (colSize) {
                case 4:
                    labelWeight = 7.5f;
                    valueWeight = 2.5f;
                    break;
                case 3:
                    labelWeight = 2.5f;
                    valueWeight = 7.5f;
                    break;
                default:
                    labelWeight = 1;
                    valueWeight = 1;
                    break;
            }
            labelLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, labelWeight));
            valueLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, valueWeight));

        } else {
            itemsLayout.setOrientation(VERTICAL);
            labelLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            StringUtils2.setLayoutSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, valueLayout);
            itemsLayout.addView(labelLayout);
            itemsLayout.addView(valueLayout);
        }

        // hide label unless a side by side layout without stacking is used
        if (!(ByteUtils.isSideBySide(constraintSizeType) && !labelStacked && !forceStacked) || plainValue) {
            // hide label
            View labelSlot1 = new View(getContext());
            // The label column then holds two zero-height placeholders; label and subtext stay
            // detached but updateTextLayout still reads their text.
            labelSlot1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            labelLayout.addView(labelSlot1);

            View labelSlot2 = new View(getContext());
            labelSlot2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            labelLayout.addView(labelSlot2);

        } else {
            // show label
            labelLayout.addView(labelView);
            labelLayout.addView(subTextView);
            // Label and subtext appear only for a side-by-side constraint that is neither
            // label-stacked nor force-stacked and not a plain value; setLabelVisible does nothing
            // here because labelLayout is already attached.
            setLabelVisible(true);
        }

        // add value item
        if (plainValue) {
            // A plain value leaves the value column empty and copies only the value view's top and
            // bottom padding.
            valueLayout.setPadding(0, valueView.getPaddingTop(), 0, valueView.getPaddingBottom());
        } else {
            valueLayout.addView(valueView);
            valueLayout.addView(valueInfoTextView);
        }

        updateTextLayout(false, labelGravityType, valueGravityType);
    }

    /**
     * Repeated calls do nothing: showing inserts labelLayout at index 0 only when it has no
     * parent, hiding removes it only when itemsLayout is its parent. An attached separator is
     * restored to separatorLayoutParams or collapsed to 0 by 0 alongside.
     */
    public void setLabelVisible(boolean visible) {
        if (visible) {
            if (labelLayout.getParent() == null) {
                itemsLayout.addView(labelLayout, 0);

                if (separatorLayout.getParent() == itemsLayout) {
                    // restore separator size
                    separatorLayout.setLayoutParams(separatorLayoutParams);
                }
            }

        } else {
            if (labelLayout.getParent() == itemsLayout) {
                itemsLayout.removeView(labelLayout);

                if (separatorLayout.getParent() == itemsLayout) {
                    StringUtils2.setLayoutSize(0, 0, separatorLayout);
                }
            }
        }
    }

    public void setValueInfoText(String infoText, boolean singleLine) {
        // style text view for value info
        LinkTextView infoTextView = valueInfoTextView;
        Orientation textParams = Orientation.END;
        // Compact layouts use the item config's primary color, others its getSpacing value.
        int infoTextColor = compactLayout ? itemConfig.getPrimaryColor() : itemConfig.getSpacing();
        // The color field of the Orientation.END object itself is set here before styling.
        textParams.color = infoTextColor;
        ViewStyles.styleText(infoTextView, textParams,
                (byte) 0, infoTextColor);

        infoTextView.setText(infoText);
        // The info text is made visible even when empty; the following updateTextLayout passes
        // null gravity types, leaving both column gravities as they are, and may hide it again.
        infoTextView.setVisibility(View.VISIBLE);

        // set new layout params
        updateTextLayout(singleLine, null, null);
    }

    /**
     * Blank checks use StringUtils2.isBlank; null gravity types leave the column gravities
     * unchanged.
     */
    public void updateTextLayout(boolean singleLine, Byte labelGravityType, Byte valueGravityType) {
        boolean subTextEmpty = StringUtils2.isBlank(subTextView.getText().toString());
        boolean labelEmpty = StringUtils2.isBlank(labelView.getText().toString());
        boolean valueInfoEmpty = StringUtils2.isBlank(valueInfoTextView.getText().toString());

        boolean detailLayout = columnSizeType == 2;
        // Only in the detail layout, a visible subtext per ByteUtils.isSubTextVisible hides both
        // value and value info further down.
        boolean showValueInfo = detailLayout && ByteUtils.isValueInfoType(constraintType) &&
                ByteUtils.isSubTextVisible(constraintType, columnSizeType, ((TextView) valueView).getText().toString(),
                        valueInfoTextView.getText().toString());

        if (labelGravityType != null) {
            ViewStyles.setLayoutGravity(labelLayout, labelGravityType);
        }
        if (valueGravityType != null) {
            ViewStyles.setLayoutGravity(valueLayout, valueGravityType);
        }

        if (detailLayout) {
            // In the detail layout the label column is detached unless the constraint is side by
            // side and some label text exists.
            if (!ByteUtils.isSideBySide(constraintType) || (labelEmpty && subTextEmpty)) {
                labelLayout.setMinimumHeight(0);
                setLabelVisible(false);
            }

        } else {
            // hide separator for an empty single line label
            separatorLayout.setVisibility(singleLine && labelEmpty && subTextEmpty ? View.GONE : View.VISIBLE);
        }

        if (ByteUtils.isValueInfoType(constraintType)) {
            final TextView valueTextView = (TextView) valueView;
            boolean valueEmpty = StringUtils2.isBlank(valueTextView.getText().toString());
            if (!labelEmpty && subTextEmpty) {
                // toggle the vertical gravity bits towards center or top
                int labelGravity = labelView.getGravity();
                // Gravity is XORed before the OR, so the result depends on the current bits.
                // Example: TOP|START with singleLine gives (0x30 ^ 0x30) | 0x10, which is
                // CENTER_VERTICAL|START; without singleLine, CENTER_VERTICAL|START gives (0x10 ^
                // 0x10) | 0x30, which is TOP|START.
                labelView.setGravity(singleLine ? labelGravity ^ Gravity.TOP | Gravity.CENTER_VERTICAL : labelGravity ^ Gravity.CENTER_VERTICAL | Gravity.TOP);
                labelView.setMinimumHeight(0);
                subTextView.setMinimumHeight(0);

            } else if (labelEmpty && !subTextEmpty) {
                labelView.setMinimumHeight(0);
                int subGravity = subTextView.getGravity();
                subTextView.setGravity(singleLine ? subGravity ^ Gravity.TOP | Gravity.CENTER_VERTICAL : subGravity ^ Gravity.CENTER_VERTICAL | Gravity.TOP);
                subTextView.setMinimumHeight(0);

            } else if (detailLayout && labelEmpty && subTextEmpty) {
                // With both label texts blank in the detail layout the label column is removed.
                labelView.setMinimumHeight(0);
                subTextView.setMinimumHeight(0);
                labelLayout.setMinimumHeight(0);
                setLabelVisible(false);

            } else {
                // align top
                int labelGravity = labelView.getGravity();
                labelView.setGravity(labelGravity ^ Gravity.CENTER_VERTICAL | Gravity.TOP);
                int subGravity = subTextView.getGravity();
                subTextView.setGravity(subGravity ^ Gravity.CENTER_VERTICAL | Gravity.TOP);
                labelView.setMinimumHeight(0);
                subTextView.setMinimumHeight(0);
                labelLayout.setMinimumHeight(0);
            }

            // hide value and value info
            if (showValueInfo) {
                // Both value views are hidden regardless of which texts are blank.
                valueView.setVisibility(View.GONE);
                valueInfoTextView.setVisibility(View.GONE);

            } else {
                // Otherwise visibility follows which of value and value info is blank; when both
                // are blank or both are set, both are shown and aligned top.
                if (!valueEmpty && valueInfoEmpty) {
                    // hide value info and show value
                    valueTextView.setVisibility(View.VISIBLE);
                    int valueGravity = valueTextView.getGravity();
                    valueTextView.setGravity(singleLine ? valueGravity ^ Gravity.TOP | Gravity.CENTER_VERTICAL : valueGravity ^ Gravity.CENTER_VERTICAL | Gravity.TOP);
                    valueTextView.setMinimumHeight(0);
                    valueInfoTextView.setVisibility(View.GONE);

                } else if (valueEmpty && !valueInfoEmpty) {
                    // show value info and hide value
                    valueInfoTextView.setVisibility(View.VISIBLE);
                    valueTextView.setVisibility(View.GONE);
                    int valueInfoGravity = valueInfoTextView.getGravity();
                    valueInfoTextView.setGravity(singleLine ? valueInfoGravity ^ Gravity.TOP | Gravity.CENTER_VERTICAL : valueInfoGravity ^ Gravity.CENTER_VERTICAL | Gravity.TOP);
                    valueInfoTextView.setMinimumHeight(0);

                } else {
                    // show value and value info
                    valueTextView.setMinimumHeight(0);
                    valueInfoTextView.setMinimumHeight(0);
                    valueTextView.setVisibility(VISIBLE);
                    valueInfoTextView.setVisibility(VISIBLE);
                    int valueGravity = valueTextView.getGravity();
                    valueTextView.setGravity(valueGravity ^ Gravity.CENTER_VERTICAL | Gravity.TOP);
                    int valueInfoGravity = valueInfoTextView.getGravity();
                    valueInfoTextView.setGravity(valueInfoGravity ^ Gravity.CENTER_VERTICAL | Gravity.TOP);
                    valueLayout.setMinimumHeight(0);
                }
            }

        } else {
            // Other constraints only OR in CENTER_VERTICAL and give a lone non-blank label text a
            // minimum height of WidgetDimens.iconSize, except on single lines or in the detail
            // layout.
            if (!labelEmpty && subTextEmpty) {
                int labelGravity = labelView.getGravity();
                labelView.setGravity(Gravity.CENTER_VERTICAL | labelGravity);
                labelView.setMinimumHeight(singleLine || detailLayout ? 0 : WidgetDimens.iconSize);
                subTextView.setMinimumHeight(0);

            } else if (labelEmpty && !subTextEmpty) {
                int labelGravity = labelView.getGravity();
                // The subtext takes the label view's gravity plus vertical centering.
                subTextView.setGravity(Gravity.CENTER_VERTICAL | labelGravity);
                subTextView.setMinimumHeight(singleLine || detailLayout ? 0 : WidgetDimens.iconSize);
                labelView.setMinimumHeight(0);

            } else {
                labelView.setMinimumHeight(0);
                subTextView.setMinimumHeight(0);
                // A LabelView value loses its minimum height only on single lines.
                if (singleLine && (valueView instanceof LabelView)) {
                    valueView.setMinimumHeight(0);
                }
            }

            // Value info minimum height is cleared in every case of this branch.
            valueInfoTextView.setMinimumHeight(0);
            if (ByteUtils.isValueInfoType(constraintType) && valueView instanceof TextView) {
                final TextView valueTextView = (TextView) valueView;
                boolean valueEmpty = StringUtils2.isBlank(valueTextView.getText().toString());
                if (!valueEmpty && valueInfoEmpty) {
                    int labelGravity = labelView.getGravity();
                    valueTextView.setGravity(Gravity.CENTER_VERTICAL | labelGravity);
                    valueTextView.setMinimumHeight(singleLine || detailLayout ? 0 : WidgetDimens.iconSize);
                    valueInfoTextView.setMinimumHeight(0);

                } else if (valueEmpty && !valueInfoEmpty) {
                    int labelGravity = labelView.getGravity();
                    valueInfoTextView.setGravity(Gravity.CENTER_VERTICAL | labelGravity);
                    valueInfoTextView.setMinimumHeight(singleLine || detailLayout ? 0 : WidgetDimens.iconSize);
                    valueTextView.setMinimumHeight(0);

                } else {
                    valueTextView.setMinimumHeight(0);
                    valueInfoTextView.setMinimumHeight(0);
                }
            }
        }
    }

    public byte getColumnSizeType() {
        return columnSizeType;
    }

    public LinearLayout getItemsLayout() {
        return itemsLayout;
    }

    public LinearLayout getLabelLayout() {
        return labelLayout;
    }

    public LinkTextView getLabelView() {
        return labelView;
    }

    public View getSeparatorView() {
        return separatorLayout;
    }

    public LinkTextView getSubTextView() {
        return subTextView;
    }

    public LinkTextView getValueInfoTextView() {
        return valueInfoTextView;
    }

    /**
     * Same object as getValueLayout, typed as View.
     */
    public View getValueLayoutView() {
        return valueLayout;
    }

    public LinearLayout getValueLayout() {
        return valueLayout;
    }

    public View getValueView() {
        return valueView;
    }
}
