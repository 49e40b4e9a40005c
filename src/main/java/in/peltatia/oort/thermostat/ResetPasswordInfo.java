/*
 * Shows one of three reset-instruction pages, each an image plus a title text, chosen by the
 * integer the starting intent carries under VIEW_TYPE. The home arrow closes the screen.
 */
package in.peltatia.oort.thermostat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import in.peltatia.oort.CommonActivity;
import in.peltatia.oort.R;
import in.peltatia.ui.custom.TypefaceButton;
import in.peltatia.ui.custom.TypefaceTextView;

public class ResetPasswordInfo extends CommonActivity {

	/**
	 * The key and the three values callers use; ResetPasswordClickListener sends VIEW_TYPE_HOWTO.
	 */
	public static String VIEW_TYPE = "viewType";
	public static int VIEW_TYPE_HOWTO = 0;
	public static int VIEW_TYPE_LEDE = 1;
	public static int VIEW_TYPE_BEACON = 2;
	private int viewType = -1;
	TypefaceButton confirmButton;
	TypefaceTextView titleText;
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra or any other number leaves viewType at -1; then no branch matches and
		// the layout's own image and title stay.
		viewType = intent.getIntExtra(VIEW_TYPE, -1);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.thermo_reset_password_info);
		confirmButton = (TypefaceButton) this
				.findViewById(R.id.resetPassConfirmText);
		confirmButton.setOnClickListener(new BackClickListener(this));
		titleText = (TypefaceTextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.imageView7);
		Drawable imageToPlace = null;
		String title = "";

		if (viewType == VIEW_TYPE_HOWTO) {
			imageToPlace = getResources().getDrawable(
					R.drawable.thermo_reset_pass_howto);
			title = getResources().getString(R.string.thermo_reset_pass_howto_txt);
		}
		else if (viewType == VIEW_TYPE_LEDE) {
			imageToPlace = getResources().getDrawable(
					R.drawable.element_lede_reset_password);
			title = getResources().getString(R.string.reset_lede_password_text);
		}
		else if (viewType == VIEW_TYPE_BEACON) {
			imageToPlace = getResources().getDrawable(
					R.drawable.element_beacon_reset_password);
			title = getResources().getString(R.string.reset_beacon_password_text);
		}

		if (imageToPlace != null) {
			imageView.setImageDrawable(imageToPlace);
		}

		// An empty title means no branch matched, so the layout's text is kept.
		if (! title.equals("")) {
			titleText.setText(title);
		}
	}

	@Override
	protected final String getTitleText() {
		return getBaseContext().getString(R.string.thermo_reset_pass_activity_title);
	}

	/**
	 * Always reports the item as handled; only the home arrow acts, by finishing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
		}
		return true;
	}
}
