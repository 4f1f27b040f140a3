/*
 * Holds a saved favorite folder as one ORMLite table row: a display name, the owning account (or
 * none), and the folder's ProviderFile serialized into a single column. The same object is a row
 * in the generic selectable lists. Its title is the name, its subtitle joins the account name or
 * local-storage label with the folder path, and the database id doubles as the item id. The check
 * and selection flags are not columns, so they exist only on the object in memory.
 */
package dk.ixmerex.android.cloudcaster.database.dto;

import android.content.Context;
import android.widget.ImageView;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.ixmerex.android.cloudcaster.R;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;

@DatabaseTable
public class Favorite implements IGenericListItemObject {

	/**
	 * Assigned by the database when the row is created; an object built with the three-argument
	 * constructor keeps 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "name")
	private String name;

	// Column "account_id"; null for a local folder
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Account account;

	/**
	 * Stored through Java serialization, so ProviderFile and what it references must stay
	 * serializable and readable for rows already written.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ProviderFile favoriteFileInfo;

	@DatabaseField(columnName = "isDefault")
	private boolean isDefault;

	// List state, not stored
	private boolean checked;
	private boolean selected;

	// Needed by ORMLite
	public Favorite() {
	}

	/**
	 * isDefault starts false here; only setIsDefault changes it.
	 */
	public Favorite(String name, Account account, ProviderFile file) {
		this.name = name;
		this.account = account;
		this.favoriteFileInfo = file;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Account getAccount() {
		return account;
	}

	public ProviderFile getFavoriteFileInfo() {
		return favoriteFileInfo;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	// List item

	@Override
	public void setListItemIcon(Context context, ImageView imageView) {
		imageView.setImageResource(R.drawable.ic_favorite);
	}

	@Override
	public String getListItemTitle(Context context) {
		return name;
	}

	// Where the folder is: the account (or local storage) and its path
	@Override
	public String getListItemSubTitle(Context context) {
		String where = account == null ? context.getString(R.string.local_files) : account.getName();
		// Expects favoriteFileInfo to be set. For example, account "Home" and path /Music give
		// "Home: /Music".
		return where + ": " + favoriteFileInfo.getPath();
	}

	@Override
	public String getItemId() {
		// The generated id as text, so id 12 gives "12"; every favorite not yet saved shares "0".
		return String.valueOf(id);
	}

	@Override
	public void setChecked(boolean isChecked) {
		this.checked = isChecked;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean allowMultipleSelect() {
		return true;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}
}
