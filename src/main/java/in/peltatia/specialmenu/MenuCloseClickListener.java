/*
 * Closes the ResideMenu when its content overlay is tapped while open; a tap on a closed menu does
 * nothing.
 */
package in.peltatia.specialmenu;

import android.view.View;

final class MenuCloseClickListener
implements View.OnClickListener
{
  final ResideMenu menu;

  MenuCloseClickListener(ResideMenu resideMenu)
  {
    this.menu=resideMenu;
  }

  @Override
  public final void onClick(View v)
  {
    if (menu.isMenuOpened())
      menu.closeMenu();
  }
}
