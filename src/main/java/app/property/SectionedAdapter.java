/*
 * ListView adapter that lays out sections as one flat list, where each section is a header row
 * followed by its item rows. Subclasses supply the section count, per-section item counts, items,
 * ids and views; the final BaseAdapter methods map a flat position to a section index and an item
 * index and dispatch to those. Section count, item counts, total and position lookups are cached
 * and reset only by notifyDataSetChanged or notifyDataSetInvalidated, so one of those must be
 * called after the underlying data changes.
 */
package app.property;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedAdapter extends BaseAdapter implements SectionedSource {

    /**
     * Static and never assigned, so both default view types are 0 for every instance.
     */
    private static int sectionViewTypeCount = 0;
    private static int itemViewTypeCount = 0;

    /**
     * Position-keyed caches for the lookups below; their entries go stale if data changes without
     * a notify call.
     */
    private SparseArray<Integer> sectionIndexCache = new SparseArray<Integer>();
    private SparseArray<Integer> itemIndexCache = new SparseArray<Integer>();
    private SparseArray<Integer> sectionItemCountCache = new SparseArray<Integer>();

    /**
     * -1 marks a value not yet computed.
     */
    private int cachedTotalCount = -1 ;
    private int cachedSectionCount = -1 ;

    public abstract int computeSectionCount() ;
    public abstract Object getItem(int sectionIndex, int position);

    public abstract long getItemId (int sectionIndex , int position) ;
    public abstract View getItemView(int sectionIndex, int position,
                                     View convertView, ViewGroup parent);

    public abstract View getSectionView(int sectionIndex, View convertView , ViewGroup parent) ;

    public abstract int computeSectionItemCount(int sectionIndex);

    /**
     * Overrides must return values from 0 to getItemViewTypeCount() - 1, since header types start
     * right after that range.
     */
    public int getItemViewType(int sectionIndex, int position) {
        return itemViewTypeCount;
    }

    @Override
    public int getSectionViewType(int section) {
        return sectionViewTypeCount;
    }

    public int getSectionViewTypeCount() {
        return 1 ;
    }

    public int getItemViewTypeCount() {
        return 1;
    }


    private int getSectionItemCount(int section) {
        Integer count = this.sectionItemCountCache.get(section);
        if (count != null) {
            return count;
        }
        count = this.computeSectionItemCount(section);
        this.sectionItemCountCache.put(section, count);
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        sectionIndexCache.clear();
        itemIndexCache.clear();
        sectionItemCountCache.clear();
        cachedTotalCount = -1 ;
        cachedSectionCount = -1 ;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        sectionIndexCache.clear();
        itemIndexCache.clear();
        sectionItemCountCache.clear();
        cachedTotalCount = -1 ;
        cachedSectionCount = -1 ;
        super.notifyDataSetInvalidated();
    }

    private int getSectionCount ()
    {
        if (cachedSectionCount >= 0) {
            return cachedSectionCount ;
        }
        cachedSectionCount = computeSectionCount();
        return cachedSectionCount ;
    }

    public final int getCount() {

        if (cachedTotalCount >= 0) {
            return cachedTotalCount ;
        }

        // every section takes one header row plus its items
        int total = 0;
        // With two sections of 2 and 3 items, the total is (2+1)+(3+1) = 7: header rows at
        // positions 0 and 3, and items at 1-2 and 4-6.
        for (int i = 0 ; i < this.getSectionCount() ; i++) {
            total += this.getSectionItemCount(i) + 1 ;
        }
        cachedTotalCount = total ;
        return total;
    }

    /**
     * Called on a header row, this passes item index -1 to the subclass.
     */
    public final Object getItem(int position) {
        return this.getItem(this.getSectionIndex(position), this.getItemIndexInSection(position));
    }

    public final long getItemId(int position) {
        return this.getItemId(this.getSectionIndex(position), this.getItemIndexInSection(position));
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        return this.isSectionHeader(position) ?
                this.getSectionView(this.getSectionIndex(position), convertView, parent) :
                this.getItemView(this.getSectionIndex(position), this.getItemIndexInSection(position), convertView, parent);
    }


    public final int getItemViewType(int position) {
        // Header types are shifted by getItemViewTypeCount. With the defaults an item is type 0
        // and a header type 1, both below getViewTypeCount of 2.
        return isSectionHeader(position) ? (getItemViewTypeCount() +getSectionViewType(getSectionIndex(position))):
                getItemViewType(getSectionIndex(position) , getItemIndexInSection(position)) ;
    }

    public final int getViewTypeCount() {
        return this.getSectionViewTypeCount() + this.getItemViewTypeCount();
    }


    @Override
    public final boolean isSectionHeader(int position) {
        // Walks the section starts without caching. With counts 2 and 3, position 3 misses section
        // 0 (start 0), then lastIndex becomes 3 and matches section 1's header. Positions past the
        // end give false.
        int lastIndex = 0;
        int itemCount;
        int sectionCount = this.getSectionCount();
        for (int section = 0; section < sectionCount ; section ++)
        {
            if (position == lastIndex)
            {
                return true;
            }
            else if (position < lastIndex)
            {
                return false;
            }

            itemCount = getSectionItemCount(section);
            lastIndex += itemCount + 1;
        }

        return false;
    }

    @Override
    public final int getSectionIndex(int position) {
        Integer section = sectionIndexCache.get(position);
        if (section != null) {
            return section.intValue();
        }
        int lastIndex = 0;
        int sectionCount = this.getSectionCount();
        for (int i = 0 ; i < sectionCount ; i++)
        {
            section = Integer.valueOf(i);
            lastIndex += getSectionItemCount(section.intValue()) + 1;
            // True when position lies in [start, lastIndex), where start = lastIndex - count - 1
            // is this section's header row.
            if (position < lastIndex && position >= (lastIndex - getSectionItemCount(section.intValue()) - 1))
            {
                sectionIndexCache.put(position, section.intValue());
                return section.intValue();
            }
        }

        // Out-of-range positions fall back to section 0 and are not cached.
        return 0;
    }

    public int getItemIndexInSection(int position) {
        Integer index = itemIndexCache.get(position);
        if (index != null) {
            return index.intValue();
        }

        int lastIndex = 0;
        int sectionCount = this.getSectionCount();
        for (int i = 0 ; i < sectionCount ; i++)
        {
            Integer section = Integer.valueOf(i);
            lastIndex += getSectionItemCount(section.intValue()) + 1;
            if (position < lastIndex && position >= (lastIndex - getSectionItemCount(section.intValue()) - 1))
            {
                // Subtracts the header's position and one more, so the header maps to -1. For
                // counts 2 and 3, position 5 has start 3 and gets index 5 - 3 - 1 = 1.
                index = Integer.valueOf((position - (lastIndex - getSectionItemCount(section.intValue()) - 1) - 1));
                itemIndexCache.put(position, index.intValue());
                return index.intValue();
            }
        }

        // An out-of-range position yields 0 and is not cached.
        return 0;
    }
}
