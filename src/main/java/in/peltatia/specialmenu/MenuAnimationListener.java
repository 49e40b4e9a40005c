/*
 * Finishes the open and close animations of a ResideMenu. When an opening starts, it puts the
 * active menu view into the layout. When an animation ends, it either makes the content overlay
 * swallow touches, close the menu on tap and enable the buttons, or it releases the overlay,
 * detaches the menu view and tells the close callback.
 */
package in.peltatia.specialmenu;

import android.widget.ScrollView;

final class MenuAnimationListener
extends com.nineoldandroids.animation.AnimatorListenerAdapter
{
  final ResideMenu menu;

  MenuAnimationListener(ResideMenu resideMenu)
  {
    this.menu=resideMenu;
  }

  // Attaches the active menu view while the menu is open
  @Override
  public final void onAnimationStart(com.nineoldandroids.animation.Animator animation)
  {
    if (menu.isMenuOpened())
    {
      ScrollView scrollView = menu.activeMenuView;
      // The parent check stops the view from being added twice, since addView throws for a view
      // that already has a parent.
      if (scrollView != null)
        if (scrollView.getParent() == null)
          menu.addView(scrollView);
    }
  }

  // Applies the final opened or closed state
  @Override
  public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
  {
    if (menu.isMenuOpened())
    {
      menu.touchDisableView.setInterceptTouch(true);
      menu.touchDisableView.setOnClickListener(menu.overlayClickListener);
      menu.setButtonsEnabled(true);
    }
    else
    {
      menu.touchDisableView.setInterceptTouch(false);
      menu.touchDisableView.setOnClickListener(null);
      ScrollView scrollView = menu.rightMenuView;
      if (scrollView != null)
        if (scrollView.getParent() != null)
          menu.removeView(scrollView);
      if (menu.closeListener != null)
        menu.closeListener.onMenuClosed();
    }
  }
}
