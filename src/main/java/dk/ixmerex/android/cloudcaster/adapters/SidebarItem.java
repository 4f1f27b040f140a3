/*
 * Describes an immutable drawer row. The three constructors create a menu entry titled from a
 * string resource, a dynamic entry with a literal title and an explicit type, and a section
 * header. Headers carry iconRes -1 and position -1, which getView never highlights.
 */
package dk.ixmerex.android.cloudcaster.adapters;

import android.content.Context;

public class SidebarItem {

  public final String id;
  public final boolean isSection;
  public final String title;
  public final int iconRes;
  public final SidebarItemType type;
  public final int position;

  /**
   * Menu entry: the title is resolved from the string resource at construction, and the type is
   * Normal.
   */
  public SidebarItem(Context context, String id, int stringRes, int imageResId, int position) {
    this.id = id;
    this.title = context.getString(stringRes);
    this.iconRes = imageResId;
    this.isSection = false;
    this.type = SidebarItemType.Normal;
    this.position = position;
  }

  public SidebarItem(Context context, String id, String title, int imageResId, int position, SidebarItemType type) {
    this.id = id;
    this.title = title;
    this.iconRes = imageResId;
    this.isSection = false;
    this.type = type;
    this.position = position;
  }

  /**
   * Section header: it has no icon, and its position of -1 lies outside the positions that
   * createDynamicItems assigns.
   */
  public SidebarItem(Context context, String id, int stringRes) {
    this.id = id;
    this.title = context.getString(stringRes);
    this.iconRes = -1;
    this.isSection = true;
    this.type = SidebarItemType.Section;
    this.position = -1;
  }
}
