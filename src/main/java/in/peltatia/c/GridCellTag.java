/*
 * Tag set on each grid row view, recording the adapter position the view was built for.
 */
package in.peltatia.c;

public final class GridCellTag {
	int position;
	final BaseSectionAdapter owner;

	public GridCellTag(BaseSectionAdapter owner) {
		this.owner = owner;
	}


}
