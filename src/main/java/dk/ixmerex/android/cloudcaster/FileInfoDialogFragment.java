/*
 * Dialog fragment that shows either the details of one file or account and quota details, chosen
 * by a dialogId read from its arguments: 1 for a file, 4 for an account. The static show methods
 * pack the values into a Bundle and replace any dialog already under the tag dialog. onCreate
 * reads them back, onCreateView inflates an empty content layout and fills it, directly for files
 * or through a background AccountInfoLoader for accounts, and onResume sets the left icon. The
 * static row builders are also used by AccountInfoRenderer.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.cloudcaster.helpers.FileListItem;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.providers.util.FormatUtils;

public class FileInfoDialogFragment extends DialogFragment {

	/**
	 * Selects the content: 1 gives file details, 4 gives account details, and any other value
	 * leaves the view null.
	 */
	int dialogId;
	ProviderFile fileInfo;
	String code;
	boolean closeActivity;
	/**
	 * May be null, in which case the account dialog shows the local storage icon.
	 */
	Account account;
	
	/**
	 * The file travels in the arguments Bundle, so the dialog can read it back when the fragment
	 * is recreated.
	 */
	public static void showFileInfo(FragmentActivity activity, ProviderFile fileInfo) {
		Bundle b = new Bundle();
		b.putInt("dialogId", 1);
		b.putSerializable("fileInfo", fileInfo);
		showDialog(activity, b);
	}
	
	/**
	 * Both values go into the arguments; a null account is accepted and later shown with the local
	 * storage icon.
	 */
	public static void showAccountInfo(FragmentActivity activity, Account account, ProviderFile fileInfo) {
		Bundle b = new Bundle();
		b.putInt("dialogId", 4);
		b.putSerializable("account", account);
		b.putSerializable("fileInfo", fileInfo);
		showDialog(activity, b);
	}
	
	/**
	 * Any fragment tagged dialog is removed in the same transaction that shows the new one, so
	 * only one such dialog is open at a time; failures are only logged.
	 */
	private static void showDialog(FragmentActivity activity, Bundle b) {
		try {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			Fragment prev = activity.getSupportFragmentManager()
					.findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			FileInfoDialogFragment f = new FileInfoDialogFragment();
			f.setArguments(b);
			f.show(ft, "dialog");
		} catch (Exception ex) {
			AppLog.error("MyDialogFragment", "Error when showing dialog fragment",
					ex);
		}
	}
	
	/**
	 * When arguments exist, missing keys fall back to Bundle defaults: 0 for dialogId, null for
	 * objects and false for the flag; any exception is logged and leaves those defaults.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			dialogId = getArguments().getInt("dialogId");
			fileInfo = (ProviderFile) getArguments().getSerializable("fileInfo");
			code = getArguments().getString("code");
			closeActivity = getArguments().getBoolean("closeActivity");
			account = (Account) getArguments().getSerializable("account");
		} catch (Exception ex) {
			AppLog.error("MyDialogFragment", "Error in oncreate of dialog fragment", ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features have to be requested before the dialog's content is set, so this runs
		// before any view is inflated or returned.
		getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
		View view = null;
		try {
			switch (dialogId) {
			case 1:
				// A null file leaves the view null, so the dialog opens without content.
				if (fileInfo != null) {
					view = inflater.inflate(R.layout.fragment_empty,
							container, false);
					getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
					fillFileInfo(view, inflater, fileInfo);
				}
				break;
			case 4:
				view = inflater.inflate(R.layout.fragment_empty,
						container, false);
				getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Returns at once; AccountInfoLoader fetches the quota on its own thread and
				// AccountInfoRenderer adds the rows to this view later.
				loadAccountInfo(getActivity(), view, inflater, account, fileInfo);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			AppLog.error("MyDialogFragment", "Error when showing dialog", ex);
			// Any failure while building yields a null view, so the error does not propagate.
			return null;
		}
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The icon comes from the file's FileListItem, the same wrapper the browser list uses for
		// its entries.
		if (fileInfo != null && dialogId == 1) {
			getDialog().setFeatureDrawable(
					Window.FEATURE_LEFT_ICON,
					new FileListItem(fileInfo).getIcon(CloudCaster
							.getAppContext()));
		}
		// With no account the dialog falls back to the local storage icon.
		if (dialogId == 4) {
			getDialog().setFeatureDrawable(
					Window.FEATURE_LEFT_ICON,
					AppUtils
							.getProviderIcon(account == null ? AccountType.LocalStorage : account.getAccountType()));
		}
	}
	
	/**
	 * Exceptions from the base dismissal are logged instead of thrown.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		try {
			super.onDismiss(dialog);
		} catch (Exception e) {
			AppLog.error("MyDialogFragment", "Error dismissing dialog", e);
		}
	}
	
	private static void fillFileInfo(View dialogView, LayoutInflater inflater,
			ProviderFile fileInfo) {
		// Rows are appended to the content layout in a fixed order; the name header and the size
		// always appear, every other row only when its value is non-null.
		LinearLayout dialogContent = (LinearLayout) dialogView
				.findViewById(R.id.content);
		Context context = CloudCaster.getAppContext();

		// Name
		dialogContent.addView(createCategoryHeader(inflater,
				fileInfo.getName()));

		// Last modified date
		if (fileInfo.getModified() != null) {
			dialogContent.addView(createRow(inflater, context.getString(R.string.last_modified),
					FormatUtils.formatDateTime(context, fileInfo.getModified())));
		}

		// Created date
		if (fileInfo.getCreated() != null) {
			dialogContent.addView(createRow(inflater,
					context.getString(R.string.created),
					FormatUtils.formatDateTime(context, fileInfo.getCreated())));
		}

		// Size
		dialogContent.addView(createRow(inflater, context.getString(R.string.size),
				FormatUtils.formatSize(fileInfo.getSize())));

		// Web link
		if (fileInfo.getWebLink() != null) {
			// The web link becomes an HTML anchor labelled with the open string; the
			// LinkMovementMethod set in createSpannedRow makes it tappable.
			dialogContent.addView(createSpannedRow(
					inflater,
					new SpannableString(context.getString(R.string.web_link)),
					new SpannableString(Html.fromHtml("<a href='"
							+ fileInfo.getWebLink() + "'>"
							+ context.getString(R.string.open) + "</a>"))));
		}

		// Access
		if (fileInfo.getAccess() != null) {
			dialogContent.addView(createRow(inflater, context.getString(R.string.access),
					fileInfo.getAccess()));
		}

		// Description
		if (fileInfo.getDescription() != null) {
			dialogContent.addView(createRow(inflater, context.getString(R.string.description),
					fileInfo.getDescription()));
		}

		// Owner
		if (fileInfo.getOwner() != null) {
			dialogContent.addView(createRow(inflater, context.getString(R.string.owner),
					fileInfo.getOwner()));
		}

		// Uploader
		if (fileInfo.getUploader() != null) {
			dialogContent.addView(createRow(inflater, context.getString(R.string.uploader),
					fileInfo.getUploader()));
		}

		// Shared link
		if (fileInfo.getSharedLink() != null) {
			dialogContent.addView(createRow(inflater, context.getString(R.string.public_url),
					fileInfo.getSharedLink()));
		}

		// Etag
		if (fileInfo.getEtag() != null) {
			dialogContent
					.addView(createRow(inflater, "Etag", fileInfo.getEtag()));
		}

		// file hash
		if (fileInfo.getHash() != null) {
			dialogContent.addView(createRow(inflater, context.getString(R.string.file_hash),
					fileInfo.getHash()));
		}
	}

	/**
	 * Starts a new thread per call; the account may be null because the renderer checks it before
	 * each account row.
	 */
	private static void loadAccountInfo(final FragmentActivity activity, final View dialogView,
			final LayoutInflater inflater, final Account acc, final ProviderFile fileInfo) {
		
		new Thread(new AccountInfoLoader(acc, activity, dialogView, inflater)).start();
	}
	
	/**
	 * Inflated without a parent; the caller adds the returned view to its own layout.
	 */
	public static View createCategoryHeader(LayoutInflater inflater,
			String title) {
		TextView dynamicTextView = (TextView) inflater.inflate(
				R.layout.textview_category_top, null);
		dynamicTextView.setText(title);
		return dynamicTextView;
	}

	/**
	 * Plain-text form of createSpannedRow: both strings are wrapped as spans carrying no markup.
	 */
	public static LinearLayout createRow(LayoutInflater inflater,
			String description, String details) {
		return createSpannedRow(inflater, new SpannableString(description),
				new SpannableString(details));
	}

	public static LinearLayout createSpannedRow(LayoutInflater inflater,
			Spanned description, Spanned details) {
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.textview_row, null);
		((TextView) layout.findViewById(R.id.textview_row_desc))
				.setText(description);
		TextView details_tv = ((TextView) (layout
				.findViewById(R.id.textview_row_detail)));
		details_tv.setText(details);
		// Selecting the detail view lets a marquee, if the row layout defines one, scroll long
		// values.
		details_tv.setSelected(true);
		// LinkMovementMethod makes link spans in the detail clickable, which the web link row
		// relies on.
		details_tv.setMovementMethod(LinkMovementMethod.getInstance());
		return layout;
	}

	}
