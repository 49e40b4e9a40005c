/*
 * Header row for a list that shows four fixed strings, reusing the passed view when there is one
 * and otherwise inflating the four-text header layout.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import in.peltatia.oort.R;

public final class ScheduleHeaderRow implements ListRow {

	private final String firstText;
	private final String secondText;
	private final String thirdText;
	private final String fourthText;

	public ScheduleHeaderRow(String text1, String text2, String text3, String text4) {
		firstText = text1;
		secondText = text2;
		thirdText = text3;
		fourthText = text4;

	}

	@Override
	public final int getViewType() {
		// Reports the same HEADER - 1 view type as AlarmHeaderRow. An adapter passes recycled
		// views between rows that report equal types.
		return RowType.HEADER - 1;
	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_header_four_text, null);
		}

		TextView one = (TextView) convertView.findViewById(R.id.header_text_1);
		one.setText(firstText);

		TextView two = (TextView) convertView.findViewById(R.id.header_text_2);
		two.setText(secondText);

		TextView three = (TextView) convertView.findViewById(R.id.header_text_3);
		three.setText(thirdText);

		TextView four = (TextView) convertView.findViewById(R.id.header_text_4);
		four.setText(fourthText);

		return convertView;
	}

}
