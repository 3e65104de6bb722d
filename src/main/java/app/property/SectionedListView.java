package app.property;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that shows a SectionedAdapter: section headers and their rows.
 */
public class SectionedListView extends ListView {

    public SectionedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
