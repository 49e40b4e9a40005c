/*
 * Callback that the ResideMenu animation listener fires when a close animation ends.
 */
package in.peltatia.specialmenu;

public abstract interface ResideMenuCallback
{
  public abstract void onMenuClosed();
}
