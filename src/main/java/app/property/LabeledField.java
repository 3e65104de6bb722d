/*
 * Builds, in code, a vertical layout that holds a label above an editable field, both full width.
 * setFixedLabel sets only the label's text, and getText returns the field's live Editable.
 */
package app.property;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text field under a label that stays shown while text is entered.
 */
public class LabeledField extends LinearLayout {

    private final TextView label;
    private final EditText field;

    public LabeledField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        field = new EditText(context);
        addView(label, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(field, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setFixedLabel(CharSequence text) {
        label.setText(text);
    }

    public Editable getText() {
        // Edits made to the returned Editable change the field's text directly.
        return field.getText();
    }
}
