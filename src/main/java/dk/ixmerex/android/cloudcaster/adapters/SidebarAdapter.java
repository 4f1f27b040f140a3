/*
 * Builds and renders the navigation drawer's rows and hands out the fragment for a chosen menu
 * section. createDefaultItems gives the fixed main menu, and createDynamicItems gives
 * header-separated storage, DLNA, account and favorite rows; either list is passed to the
 * constructor or to setItems. getView highlights the row whose position equals the value set by
 * setSelectedPosition. getFragment, isLoaded and markLoaded share a per-section loaded flag, and
 * acquireLock/releaseLock wrap a one-permit semaphore that callers use to serialize loading.
 */
package dk.ixmerex.android.cloudcaster.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.ixmerex.android.cloudcaster.AccountsFragment;
import dk.ixmerex.android.cloudcaster.AppInstance;
import dk.ixmerex.android.cloudcaster.CloudCaster;
import dk.ixmerex.android.cloudcaster.DashboardFragment;
import dk.ixmerex.android.cloudcaster.MediaBrowserFragment;
import dk.ixmerex.android.cloudcaster.R;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.FavoritesController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DisplayUtils;
import dk.ixmerex.android.util.storage.StorageVolumes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

public class SidebarAdapter extends BaseAdapter {

  // Main menu items
  private static final String ID_DASHBOARD = "dashboard";
  private static final String ID_FILEMANAGER = "filemanager";
  private static final String ID_ACCOUNTS = "accounts";
  private static final String ID_SETTINGS = "settings";
  private static final String ID_ABOUT = "about";
  private static final String ID_BUY = "buy_premium";

  // Dynamic items
  private static final String ID_SECTION_SDCARD = "section_sdcard";
  private static final String ID_SECTION_ACCOUNTS = "section_accounts";
  private static final String ID_SECTION_FAVORITES = "section_favorites";

  // Position of menu item that is currently active.
  private int selectedPosition = -1;

  /**
   * Either the default or the dynamic list; rows are drawn in list order, and getView reads each
   * row's own position field for highlighting.
   */
  private List<SidebarItem> items;
  private LayoutInflater inflater;

  private HashMap<String, Fragment> fragments;
  /**
   * Per-section load state, keyed by section id; getFragment resets an entry to false and
   * markLoaded sets it to true.
   */
  private HashMap<String, Boolean> loadedFlags;
  /**
   * Fair semaphore with a single permit, so at most one holder at a time and waiting threads are
   * served in arrival order.
   */
  private Semaphore loadLock;


  /**
   * Positions here are 0, 1, 2, 3, 5 and 6, and getView compares them against the selected
   * position. The upgrade row is added only while AppInstance.ready is false.
   */
  public static List<SidebarItem> createDefaultItems(Context context) {
    List<SidebarItem> items = new ArrayList<SidebarItem>();

    // Main section
    items.add(new SidebarItem(context, ID_DASHBOARD, R.string.home, R.drawable.ic_launcher, 0));
    items.add(new SidebarItem(context, ID_FILEMANAGER, R.string.file_browser, R.drawable.ic_dash_video, 1));
    items.add(new SidebarItem(context, ID_ACCOUNTS, R.string.accounts, R.drawable.ic_dash_user_group, 2));
    items.add(new SidebarItem(context, ID_SETTINGS, R.string.settings, R.drawable.ic_dash_gear, 3));
    items.add(new SidebarItem(context, ID_ABOUT, R.string.about, R.drawable.ic_dash_info_blue, 5));
    if (!AppInstance.ready) {
      items.add(new SidebarItem(context, ID_BUY, R.string.prop_title_upgrade, R.drawable.ic_btn_star, 6));
    }

    return items;
  }

  /**
   * Positions count from 0 across the whole dynamic list and skip headers, whose position is -1.
   * For example, with one storage volume, an API level of at least 14 and two accounts, the rows
   * are: local header, volume at 0, remote header, DLNA at 1, and accounts at 2 and 3. Only the
   * first storage path is listed.
   */
  public static List<SidebarItem> createDynamicItems(Context context) {
    List<SidebarItem> items = new ArrayList<SidebarItem>();
    int nextPosition = 0;
    try {
      // add storage devices
      List<String> volumeNames = StorageVolumes.getStoragePaths();
      // All three lists are fetched before any row is built, so a failure here returns an empty
      // list. A failure later returns the rows added up to that point.
      List<Account> accounts = AccountsController.getAccountsList(false);
      List<Favorite> favorites = FavoritesController.getFavoritesList();

      if (volumeNames.size() > 0) {
        items.add(new SidebarItem(context, ID_SECTION_SDCARD, R.string.local_files));

        items.add(new SidebarItem(context, volumeNames.get(0), volumeNames.get(0), R.drawable.ic_dash_harddisk, nextPosition, SidebarItemType.SdCard));
        nextPosition = nextPosition + 1;
      }
      // add cloud providers
      items.add(new SidebarItem(context, ID_SECTION_ACCOUNTS, R.string.remote_files));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        items.add(new SidebarItem(context, "dlna_right_drawer",
            context.getString(R.string.provider_dlna), R.drawable.ic_dlna,
            nextPosition, SidebarItemType.Dlna));
        nextPosition += 1;
      }
      for (Account account : accounts) {
        items.add(
            new SidebarItem(context, "" + account.getId(), account.getName(), AppUtils.getProviderIconRes(account.getAccountType()), nextPosition, SidebarItemType.Account));
        nextPosition = nextPosition + 1;
      }
      // add favorites
      if (favorites.size() > 0 && AppInstance.ready) {
        items.add(new SidebarItem(context, ID_SECTION_FAVORITES, R.string.favorites));
        for (Favorite favorite : favorites) {
          items.add(new SidebarItem(context, favorite.getId() + "", favorite.getName(), R.drawable.ic_favorite, nextPosition, SidebarItemType.Favorite));
          nextPosition = nextPosition + 1;
        }
      }
    } catch (Exception ex) {
      AppLog.error("SidebarAdapter", "Error generating content for right drawer menu", ex);
    }
    return items;
  }

  public SidebarAdapter(Context context, List<SidebarItem> items) {
    this.items = items;
    // The application context is used so the inflater does not keep the passed context alive.
    inflater = LayoutInflater.from(context.getApplicationContext());
    fragments = new HashMap<String, Fragment>(items.size());
    loadedFlags = new HashMap<String, Boolean>(items.size());
    loadLock = new Semaphore(1, true);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  public void setItems(List<SidebarItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Every row reports id 0, so this adapter does not provide stable ids.
    return 0;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup parent) {
    View v;
    SidebarItem item = items.get(i);

    if (item.isSection) {
      v = inflater.inflate(R.layout.list_item_section, null);
      v.setOnClickListener(null);
      v.setOnLongClickListener(null);
      v.setLongClickable(false);

      Resources res = CloudCaster.getInstance().getResources();
      v.setBackgroundColor(res.getColor(R.color.section_background));

      final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
      sectionView.setText(item.title);
    } else {
      // Regular item. Inflate from layout
      v = inflater.inflate(R.layout.sidebar_item, parent, false);
      // The sidebar_item layout's root view is cast to a TextView here; the icon is drawn as its
      // left compound drawable.
      final TextView textView = (TextView) v;

      textView.setText(item.title);

      final Drawable icon = AppUtils.getIconProvider().getDrawable(item.iconRes);
      if (icon != null) {
        // The icon is scaled to a 32dp square before it is attached. Rows with no drawable show
        // text only.
        int iconSize = DisplayUtils.dpToPx(32, CloudCaster.getInstance());
        icon.setBounds(0, 0, iconSize, iconSize);
        textView.setCompoundDrawables(icon, null, null, null);
      }

      // The initial selectedPosition of -1 matches no regular row, so nothing is highlighted until
      // a position is set.
      if (item.position == selectedPosition) {
        Resources res = CloudCaster.getInstance().getResources();
        v.setBackgroundColor(res.getColor(R.color.drawer_selected));
      } else {
        Resources res = CloudCaster.getInstance().getResources();
        v.setBackgroundColor(res.getColor(R.color.transparent));
      }
    }
    return v;
  }

  /**
   * Sets the currently selected position.
   */
  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
  }

  /**
   * Returns a new fragment on every call and marks the section as not yet loaded. Any id other
   * than the file manager or accounts ids yields the dashboard fragment.
   */
  public Fragment getFragment(String sectionId) {
    Fragment frag;

    // Return new instance of fragment
    if (sectionId.equals(ID_FILEMANAGER)) {
      frag = MediaBrowserFragment.newInstance();
    } else if (sectionId.equals(ID_ACCOUNTS)) {
      frag = AccountsFragment.newInstance();
    } else {
      frag = DashboardFragment.newInstance();
    }

    frag.setRetainInstance(true);
    loadedFlags.put(sectionId, false);
    return frag;
  }

  /**
   * The stored Boolean is unboxed, so this throws NullPointerException for a section id that
   * getFragment or markLoaded never recorded.
   */
  public boolean isLoaded(String sectionId) {

    return loadedFlags.get(sectionId);
  }

  public void markLoaded(String sectionId) {
    loadedFlags.put(sectionId, true);
  }


  public void acquireLock() {
    // Blocks until the permit is free and ignores thread interrupts. Each call must be matched by
    // exactly one releaseLock.
    loadLock.acquireUninterruptibly();
  }

  public void releaseLock() {
    loadLock.release();
  }
}
