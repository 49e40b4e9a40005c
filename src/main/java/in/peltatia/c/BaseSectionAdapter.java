/*
 * Grid adapter that packs the items of consecutive sections into rows of columnCount cells, each
 * row view holding a header and a fixed set of item cells. Subclasses supply section counts,
 * sizes, ids and titles, and bind each cell. getCount turns section sizes into row counts, and
 * getView maps a row position back to the flat index of its first item. The column count comes
 * from the number of children in the row layout's item holder. GridWidthListener may recompute it
 * from measured widths when spanMode is 1.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.peltatia.b.ThemeColors;
import in.peltatia.oort.R;

/**
 * Customized grid view adapter.
 */
public abstract class BaseSectionAdapter extends BaseAdapter {

	public static final String TAG = DeviceGridAdapter.class.getSimpleName();

	/* UI Layout */
	private LayoutInflater inflater;
	private int rowLayoutId;
	private int addRowLayoutId;
	private int headerId;
	int itemHolderId;
	int columnCount;
	ViewGroup gridContainer;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GridWidthListener(this);

	private int spanMode;
	private int sectionCount;

	public BaseSectionAdapter(LayoutInflater layoutInflater) {
		inflater = layoutInflater;
		rowLayoutId = R.layout.grid_row;
		addRowLayoutId = R.layout.row_grid_add;
		headerId = R.id.grid_row_header;
		itemHolderId = R.id.grid_row_item_holder;
		spanMode = 0;


		// Inflates a sample row once, only to validate the layout and count its item cells. The
		// view is then discarded.
		View row = inflater.inflate(R.layout.grid_row, null);
		if (row == null) {
			throw new IllegalArgumentException("Invalid row layout ID provided.");
		}

		ViewGroup itemHolder = (ViewGroup) row.findViewById(R.id.grid_row_item_holder);
		if (itemHolder == null) {
			throw new IllegalArgumentException("Item holder ID was not found in the row.");
		}

		if (itemHolder.getChildCount() == 0) {
			throw new IllegalArgumentException("Item holder does not contain any items.");
		}

		// For example, an item holder with four child cells gives four columns per row.
		columnCount = itemHolder.getChildCount();
		// This calls a subclass method from the constructor, so the subclass must be able to
		// answer before its own fields are initialised.
		sectionCount = getSectionCount();
	}

	public final int getTotalItems() {

		// Refreshes the cached sectionCount. Sections that report zero or a negative size add
		// nothing to the total.
		sectionCount = getSectionCount();
		int n = 0;

		for (int i = 0; i < sectionCount; i++) {

			int m = getSectionSize(i);
			if (m > 0)
				n += m;
		}

		return n;
	}

	public int getCount() {
		sectionCount = getSectionCount();
		int n = 0;

		for (int i = 0; i < sectionCount; i++) {

			if (getSectionSize(i) > 0) {
				// Ceiling division: a section of 5 items with 3 columns takes (4/3)+1 = 2 rows.
				n += ((getSectionSize(i) - 1) / columnCount) + 1;
			}
		}

		// An empty grid still reports one row, so getView is asked for position 0 even with no
		// items.
		if (n == 0) {
			n = 1;
		}

		return n;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridCellTag thisTag = null;
		View cell = null;

		int offset = 0;
		int numToDisplay = 0;
		int totalSize = 0;
		int rowsBeforeSection = 0;
		// Walks the sections using the sectionCount last cached by getCount or getTotalItems.
		// rowsBeforeSection is the first row index of section i, and offset is the flat index of
		// its first item; on a match, offset moves to the first item of the requested row. Example
		// with sizes 5 and 2, 3 columns, position 2: section 0 covers rows 0-1, so
		// rowsBeforeSection becomes 2 and offset becomes 5. Section 1 then matches, offset stays
		// 5, and numToDisplay = 7 - 5 = 2.
		for (int i = 0; i < sectionCount; i++) {
			int sectionSize = getSectionSize(i);
			totalSize += sectionSize;
			if (sectionSize > 0 && position <= ((((sectionSize - 1) / columnCount) + rowsBeforeSection))) {
				// its this section.
				offset += ((position - rowsBeforeSection) * columnCount);
				numToDisplay = totalSize - offset;
				break;
			}

			if (sectionSize > 0) {
				rowsBeforeSection += ((sectionSize - 1) / columnCount) + 1;
			}

			offset += sectionSize;
		}

		if (convertView != null) {
			thisTag = (GridCellTag) convertView.getTag();
		}

		// A recycled view is reused only when its tag records the same position. Otherwise a fresh
		// cell is inflated with a new tag.
		if ((convertView == null) || (thisTag == null) || (thisTag.position != position)) {

			thisTag = new GridCellTag(this);
			thisTag.position = position;

			// When offset equals the last group index, the add-row layout is used instead of the
			// normal row layout.
			if (((this.getGroupCount() - 1) == offset)) {
				cell = inflater.inflate(addRowLayoutId, parent, false);
			} else {
				cell = inflater.inflate(rowLayoutId, parent, false);
			}
			cell.setTag(thisTag);
		} else {
			cell = convertView;
		}

		// Registers the width listener on the first cell seen in span mode. Nothing here clears
		// gridContainer, so this happens at most once per adapter.
		if (gridContainer == null && spanMode == 1) {
			gridContainer = (ViewGroup) cell;
			gridContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}

		/* Group header */

		int lastSectionId = -1;
		// lastSectionId is the section of the item just before this row. It is -1 for the first
		// row, so that row's header always shows.
		if (offset > 0) {
			lastSectionId = getSectionId(offset - 1);
		}
		if (getGroupCount() > 0) {
			TextView header = (TextView) cell.findViewById(headerId);
			final int currSectionId = getSectionId(offset);

			// A header is shown only on a row whose first item starts a new section id.
			if (currSectionId != lastSectionId) {
				if (header != null) {
					header.setVisibility(View.VISIBLE);
					header.setText(getSectionTitle(currSectionId));
					header.setTextColor(ThemeColors.gridGroupTitleColor);
				}
			} else {
				header.setVisibility(View.GONE);

			}
		}

		/* Group items */
		ViewGroup container = (ViewGroup) cell.findViewById(itemHolderId);
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View itemView = container.getChildAt(i);

				// numToDisplay counts the items from offset to the end of the current section, so
				// it can exceed the column count; the i < columnCount check caps it. Unused cells
				// are made INVISIBLE rather than GONE, so they keep their space in the layout.
				if (i < columnCount && i < numToDisplay && itemView != null) {
					bindItem(itemView, offset + i);
					itemView.invalidate();
					itemView.setVisibility(View.VISIBLE);


				} else if (itemView != null) {
					itemView.setVisibility(View.INVISIBLE);

				}
			}
		} else {
			// Without an item holder, the cell is replaced by an add-row view bound as a single
			// item at offset.
			cell = inflater.inflate(addRowLayoutId, parent, false);
			bindItem(cell, offset);
		}

		return cell;
	}

	protected abstract int getGroupCount();

	protected abstract void bindItem(final View view, final int position);

	protected abstract int getSectionCount();

	protected abstract int getSectionSize(int sectionIndex);

	protected abstract int getSectionId(int position);

	protected abstract String getSectionTitle(int position);

}
