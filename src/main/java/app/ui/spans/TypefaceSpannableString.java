/*
 * Builds a SpannableString whose whole text, from index 0 to its length, carries one TypefaceSpan
 * with the given typeface, style and size.
 */
package app.ui.spans;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

public class TypefaceSpannableString extends SpannableString {

    public TypefaceSpannableString(final Typeface typeface, final CharSequence charSequence,
            final Integer style, final Float textSize) {
        super(charSequence);
        setSpan(new TypefaceSpan(typeface, style, textSize), 0, charSequence.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
