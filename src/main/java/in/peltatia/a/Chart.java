/*
 * Chart contract: getView builds the displayed view once, then update adds live values to it.
 */
package in.peltatia.a;

import android.content.Context;

import org.achartengine.GraphicalView;

public interface Chart {

	public abstract GraphicalView getView(Context context, String chartTitle, int[] margins);

	public abstract void update(double value);
}
