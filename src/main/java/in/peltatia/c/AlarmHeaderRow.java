/*
 * Header row for a list that shows three fixed strings, reusing the passed view when there is one
 * and otherwise inflating the three-text header layout.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import in.peltatia.oort.R;

public final class AlarmHeaderRow implements ListRow {

	private final String firstText;
	private final String secondText;
	private final String thirdText;

	public AlarmHeaderRow(String text1, String text2, String text3) {
		firstText = text1;
		secondText = text2;
		thirdText = text3;
	}

	@Override
	public final int getViewType() {
		// Subtracts one from the RowType constant. Every row class here does the same, so all
		// HEADER rows share one recycled view type.
		return RowType.HEADER - 1;
	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_header_three_text, null);
		}

		TextView one = (TextView) convertView.findViewById(R.id.header_text_1);
		one.setText(firstText);

		TextView two = (TextView) convertView.findViewById(R.id.header_text_2);
		two.setText(secondText);

		TextView three = (TextView) convertView.findViewById(R.id.header_text_3);
		three.setText(thirdText);

		return convertView;
	}

}
