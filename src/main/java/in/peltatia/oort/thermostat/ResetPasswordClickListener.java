/*
 * Opens ResetPasswordInfo with VIEW_TYPE set to VIEW_TYPE_HOWTO, so that screen shows the
 * thermostat how-to image and text rather than the other two variants.
 */
package in.peltatia.oort.thermostat;

import android.content.Intent;
import android.view.View;

final class ResetPasswordClickListener
	implements View.OnClickListener
{
	final DeviceSettingsFragment owner;

	ResetPasswordClickListener(DeviceSettingsFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent(this.owner.getActivity(), ResetPasswordInfo.class);
		intent.putExtra(ResetPasswordInfo.VIEW_TYPE, ResetPasswordInfo.VIEW_TYPE_HOWTO);
		this.owner.startActivity(intent);
	}
}
