/*
 * List row for one schedule entry: two texts and an on/off toggle. Each tap or press goes to
 * SchedulesListActivity with this row's position: toggle taps report the checked state, row taps
 * call openAddActivity, and long presses call confirmRemove.
 */
package in.peltatia.c;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.peltatia.oort.R;

public final class AlarmRow implements ListRow {

	final int position;
	private boolean checked;
	private String primaryText;
	private String secondaryText;
	/**
	 * Reassigned on each getView so the toggle listener can read the current checked state. It is
	 * null until the row is first bound.
	 */
	ToggleButton toggle;

	public AlarmRow(String text2, String text3, boolean onOff, int position) {
		primaryText = text2;
		secondaryText = text3;
		this.position = position;
		this.checked = onOff;

	}

	@Override
	public final int getViewType() {
		return RowType.ON_OFF_ROW - 1;
	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_onoff_twotext_image, null);
		}

		TextView two = (TextView) convertView.findViewById(R.id.text_time_text_2);
		two.setText(primaryText);

		TextView three = (TextView) convertView.findViewById(R.id.text_time_text_3);

		three.setText(secondaryText);

		toggle = (ToggleButton) convertView.findViewById(R.id.onoff_row2);
		toggle.setChecked(checked);

		toggle.setOnClickListener(new OnOffToggleClickListener(this));

		convertView.setOnClickListener(new OnOffRowClickListener(this));

		convertView.setOnLongClickListener(new OnOffLongClickListener(this));

		return convertView;
	}
}
