package app.property;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row or card for one school (layout item_school): icon, name, type and distance, and zone.
 */
public class SchoolViewHolder {

    private final ImageView iconView;
    private final TextView nameText;
    private final TextView detailText;
    private final TextView zoneText;

    public SchoolViewHolder(View view) {
        iconView = (ImageView) view.findViewById(R.id.school_icon);
        nameText = (TextView) view.findViewById(R.id.school_name);
        detailText = (TextView) view.findViewById(R.id.school_detail);
        zoneText = (TextView) view.findViewById(R.id.school_zone);
    }

    /**
     * A school without an icon for its type (-1) shows none.
     */
    public void bind(SchoolMarker school) {
        int icon = school.getIconResource();
        iconView.setImageResource(icon == -1 ? 0 : icon);
        nameText.setText(school.getTitle());
        detailText.setText(detailText.getContext().getString(R.string.row_school_detail,
                school.getSchoolType(), school.getDistanceText()));
        zoneText.setText(school.getLabelResource());
    }
}
