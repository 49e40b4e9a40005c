/*
 * One-shot layout listener. Once the grid container and its first cell both have nonzero widths,
 * it recomputes the adapter's column count, unregisters itself, and refreshes the adapter.
 */
package in.peltatia.c;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class GridWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final BaseSectionAdapter adapter;

	GridWidthListener(BaseSectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onGlobalLayout() {

		if (this.adapter.gridContainer != null) {
			int containerWidth = adapter.gridContainer.getWidth();
			ViewGroup row = (ViewGroup) adapter.gridContainer.findViewById(adapter.itemHolderId);
			int rowWidth = row.getChildAt(0).getWidth();

			if (containerWidth > 0 && rowWidth > 0) {
				// Integer division: for example, a 1080-pixel container with 300-pixel cells gives
				// 3 columns.
				adapter.columnCount = containerWidth / rowWidth;
				this.adapter.gridContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				this.adapter.notifyDataSetChanged();
			}
		}
	}
}
