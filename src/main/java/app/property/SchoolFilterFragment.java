/*
 * School filter screen with six category checkboxes, an "all" box and two zone boxes. A single
 * SelectionClickListener receives every click, and the state lives in a SchoolFilter created in
 * onCreate. The view must be created before the boxes or resetFilters can be used.
 */
package app.property;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class SchoolFilterFragment extends Fragment {
    CheckBox allBox;

    CheckBox anyZoneBox;
    CheckBox inZoneBox;

    CheckBox[] typeBoxes;

    SchoolFilter filter;
    private final View.OnClickListener clickListener;

    public SchoolFilterFragment() {
        super();

        // The listener is built in the constructor, so the same instance serves every view this
        // fragment creates.
        clickListener = new SelectionClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new filter is made on each onCreate; getFilter returns null before the first one.
        filter = new SchoolFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_property_type_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        allBox = (CheckBox) view.findViewById(R.id.type_all);

        CheckBox primaryBox = (CheckBox) view.findViewById(R.id.type_primary);
        CheckBox intermediateBox = (CheckBox) view.findViewById(R.id.type_intermediate);
        CheckBox contributingBox = (CheckBox) view.findViewById(R.id.type_contributing);
        CheckBox secondaryBox = (CheckBox) view.findViewById(R.id.type_secondary);
        CheckBox compositeBox = (CheckBox) view.findViewById(R.id.type_composite);
        CheckBox specialBox = (CheckBox) view.findViewById(R.id.type_special);
        // Only the six type boxes carry a SchoolCategory tag; the all and zone boxes have none.
        primaryBox.setTag(SchoolMarker.SchoolCategory.PRIMARY);
        intermediateBox.setTag(SchoolMarker.SchoolCategory.INTERMEDIATE);
        contributingBox.setTag(SchoolMarker.SchoolCategory.CONTRIBUTING);
        secondaryBox.setTag(SchoolMarker.SchoolCategory.SECONDARY);
        compositeBox.setTag(SchoolMarker.SchoolCategory.COMPOSITE);
        specialBox.setTag(SchoolMarker.SchoolCategory.SPECIAL);

        // These two views serve as the any-zone and in-zone boxes.
        anyZoneBox = (CheckBox) view.findViewById(R.id.feature_bottom_left);
        inZoneBox = (CheckBox) view.findViewById(R.id.feature_bottom_right);
        // The order of the array matches the category order of the tags above.
        typeBoxes = new CheckBox[]{primaryBox, intermediateBox, contributingBox, secondaryBox,
                compositeBox, specialBox};

        // Set click listeners
        allBox.setOnClickListener(clickListener);

        for (CheckBox boxes : typeBoxes) {
            boxes.setOnClickListener(clickListener);
        }

        anyZoneBox.setOnClickListener(clickListener);
        inZoneBox.setOnClickListener(clickListener);
    }

    public SchoolFilter getFilter() {
        return filter;
    }

    /**
     * Resets through simulated clicks so the shared listener updates the filter, with anyZoneBox
     * clicked before allBox. The view must already exist.
     */
    public void resetFilters() {
        // callOnClick only invokes the listener; unlike performClick, it does not toggle the box's
        // checked state itself.
        anyZoneBox.callOnClick();
        allBox.callOnClick();
    }
}
