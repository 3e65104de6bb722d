/*
 * Lookups for a flat list that interleaves section header rows with item rows.
 */
package app.property;

import android.view.View;
import android.view.ViewGroup;

public interface SectionedSource {
    int getCount() ;
    View getSectionView(int sectionIndex , View convertView  ,ViewGroup parent) ;
    boolean isSectionHeader(int position) ;
    int getSectionIndex(int position) ;

    int getSectionViewType(int section) ;
}
