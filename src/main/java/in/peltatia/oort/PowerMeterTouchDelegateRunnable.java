/*
 * Builds a touch delegate group on the given view so touches routed through it reach the power
 * meter screen's save and cancel buttons. It stores the group on that activity, replacing any
 * earlier one.
 */
package in.peltatia.oort;

import android.view.View;
import in.peltatia.b.TouchDelegateGroup;

final class PowerMeterTouchDelegateRunnable implements Runnable {

            final EditPowerMeterActionActivity activity;

            final View view;

            PowerMeterTouchDelegateRunnable(EditPowerMeterActionActivity activity, View view) {
                this.activity = activity;
                this.view = view;
            }

            @Override
            public final void run() {
                activity.touchDelegateGroup = new TouchDelegateGroup(view);
                activity.touchDelegateGroup.addDelegate(activity.saveButton.expandTouchArea());
                activity.touchDelegateGroup.addDelegate(activity.cancelButton.expandTouchArea());
                // The constructor's view both owns the group and receives it as its touch
                // delegate.
                view.setTouchDelegate(activity.touchDelegateGroup);
            }
        }
