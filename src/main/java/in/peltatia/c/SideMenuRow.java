/*
 * Side menu entry with an icon, a label and an optional check box. getView reuses or inflates
 * row_side_menu, points the row's single SideMenuHolder at the view's label and avatar, and tags
 * the view with it. The checked flag lives on the row, and setChecked pushes it to the check box
 * only once getView has bound one.
 */
package in.peltatia.c;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import in.peltatia.elements.RoundedImageView;
import in.peltatia.oort.R;
import in.peltatia.b.ThemeColors;

public final class SideMenuRow implements RowView {
    CheckBox checkBox;
    /**
     * Only decides whether getView forces the check box visible.
     */
    Boolean checkable = false;
    public boolean checked = false;
    /**
     * Created once per row and re-pointed at whichever view is bound last.
     */
    public SideMenuHolder holder;
    Bitmap icon;
    String label;

    public SideMenuRow(Bitmap icon, String label, Boolean checkable) {
        this.icon = icon;
        this.label = label;
        this.checkable = checkable;
        this.holder = new SideMenuHolder();
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setChecked(Boolean checked) {
        this.checked = checked;
        if (this.checkBox != null) {
            this.checkBox.setChecked(checked);
        }
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_side_menu, null);
        }
        this.checkBox = (CheckBox) view.findViewById(R.id.side_menu_radioButton);

        // Only checkable rows force the box visible; otherwise its visibility stays as the layout
        // or an earlier binding left it.
        if (this.checkable) {
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setChecked(this.checked);
        }

        this.holder.label = (TextView) view.findViewById(R.id.side_menu_label);
        this.holder.avatar = (RoundedImageView) view.findViewById(R.id.side_menu_image);

        // Applied whether or not the row is checkable, so a hidden box still mirrors checked.
        this.checkBox.setChecked(this.checked);

        view.setTag(this.holder);

        this.holder.label.setText(this.label);
        this.holder.avatar.setImageBitmap(this.icon);

        this.holder.label.setGravity(android.view.Gravity.TOP);
        this.holder.label.setTextColor(ThemeColors.defaultMenuBgColor);

        return view;
    }

    @Override
    public final int getViewType() {
        return RowType.SIDE_MENU - 1;
    }
}
