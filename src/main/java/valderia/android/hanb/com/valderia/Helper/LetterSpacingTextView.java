/*
 * TextView that shows its text lowercased, with a narrowed no-break space after every character
 * but the last, to imitate letter spacing. setText stores the caller's text and rebuilds the
 * spaced, spanned version, which is what the base class displays. getText returns the stored
 * unspaced text. Changing letterSpacing rebuilds the display from that stored text.
 */
package valderia.android.hanb.com.valderia.Helper;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class LetterSpacingTextView extends TextView {
    private float letterSpacing = 0.2f;
    // no initializer: it would reset, after super(), the text that TextView's constructor set
    private CharSequence text;

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML text is in the field already (super() called setText); spaced again now that
        // letterSpacing holds its value.
        applySpacing();
        this.invalidate();
    }

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    private void applySpacing() {

        // Skips rebuilding while no text has been stored.
        if (this.text == null) return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.text.length(); i++) {
            builder.append(("" + this.text.charAt(i)).toLowerCase());
            if (i + 1 < this.text.length()) {
                builder.append("\u00A0");
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            // Spacers sit at odd indices because each character is followed by one: "ab" becomes
            // a, space, b, and only index 1 gets a span.
            for (int i = 1; i < builder.toString().length(); i += 2) {

                // With letterSpacing 0.2, each spacer is scaled to (0.2 + 1) / 10 = 0.12 of its
                // normal width.
                finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Calls the base setText directly; the overridden setText would replace the stored text
        // with the spaced one.
        super.setText(finalText, BufferType.SPANNABLE);
    }

    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    public CharSequence getText() {
        return this.text;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applySpacing();
    }

    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }

}
