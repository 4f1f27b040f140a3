/*
 * Edits one stored account in a form whose fields depend on the account type, and then validates,
 * tests and saves it. onCreate resolves the Account from saved state or from the fragment
 * arguments. onCreateView finds the fixed header views, and onResume either replays a stored
 * activity result or calls bindAccountToViews, which inflates the type-specific layout into
 * contentBlock and copies account values into whichever inputs that layout contains.
 * collectFormValues copies edits back into the same Account object, and saving, testing, back
 * navigation and state saving all call it first. Login checks start on background threads or
 * through ProviderLoginTask, which is handed this fragment, and onLoginResult and showAccountInfo
 * put a result on screen.
 */
package dk.ixmerex.android.cloudcaster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.tasks.ProviderLoginTask;
import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.cloudcaster.database.dto.Account;
import dk.ixmerex.android.cloudcaster.helpers.AccountSelection;
import dk.ixmerex.android.cloudcaster.helpers.AdHelper;
import dk.ixmerex.android.cloudcaster.helpers.AppUtils;
import dk.ixmerex.android.cloudcaster.helpers.CharsetAdapters;
import dk.ixmerex.android.cloudcaster.helpers.FolderState;
import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.api.s3.model.S3Region;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.enums.TextEncoding;
import dk.ixmerex.android.providers.oauth.IOAuthProvider;
import dk.ixmerex.android.providers.util.FormatUtils;
import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DialogBuilder;
import dk.ixmerex.android.util.ErrorFormatter;
import dk.ixmerex.android.util.ErrorType;
import dk.ixmerex.android.util.SpinnerAdapters;
import dk.ixmerex.android.util.SpinnerItem;
import dk.ixmerex.android.util.StringHelper;

import java.net.URL;
import android.database.SQLException;
import java.util.ArrayList;

/**
 * Holds the edited Account and references to the inputs of the layout currently inflated; each
 * bind looks those references up again, so a reference is null whenever the current layout lacks
 * that view.
 */
public class AccountFragment extends Fragment {

    /**
     * Shared by every method here; collectFormValues writes edits into it in place, so unsaved
     * changes live in this object until saveAccount stores it.
     */
    Account account;        // Account object being edited
    /**
     * onResume and onLoginResult start the info thread only while this is null and the login is
     * validated.
     */
    RemoteFileInfo accountInfo = null;
    ImageView providerImage;
    Button testLoginButton;
    Button unusedButton;
    FrameLayout contentBlock;
    LinearLayout extraInfoLayout;
    TextView infoLine1;
    TextView infoLine1Title;
    TextView infoLine2;
    TextView infoLine2Title;
    TextView infoLine3;
    TextView infoLine3Title;
    String spareText = null;
    String extraText = null;
    EditText accountNameInput;
    EditText accessKeyInput;
    EditText accessSecretInput;
    EditText serverAddressInput;
    EditText serverAddressFullInput;
    EditText customPortInput;
    EditText usernameInput;
    EditText passwordInput;
    EditText keyFileUrlInput;
    EditText keyFilePasswordInput;
    EditText initialFolderInput;
    EditText publicKeyUrlInput;
    Spinner protocolSpinner;
    Spinner regionSpinner;
    Spinner charsetSpinner;
    EditText domainInput;
    CheckBox activeModeCheckBox;
    CheckBox selfSignedCheckBox;
    CheckBox anonymousCheckBox;
    CheckBox disableCompressionCheckBox;
    CheckBox spareCheckBox;
    CheckBox extraCheckBox;
    CheckBox legacyCheckBox;
    CheckBox expectContinueCheckBox;
    Button searchDevicesButton;
    LinearLayout spareLayout;
    /**
     * Cleared in handleActivityResult just before the FinishValidation thread starts.
     */
    boolean authSucceeded = false;
    ArrayList<String> unusedList = new ArrayList<>();
    /**
     * Zero marks an account that is not stored yet; saveAccount copies the new row's id here after
     * creating it, so later saves from the same form update instead of create.
     */
    int accountId;
    /**
     * Holds the create or edit action string from the arguments; it picks the action bar title
     * and, for create, decides whether the account type is taken from the arguments.
     */
    String intentAction;
    ProviderLoginTask loginTask;
    /**
     * Set on serverAddressInput on every bind, replacing any filters the inflated layout declared.
     */
    InputFilter serverAddressFilter = new UsernameInputFilter(this);
    /**
     * These three fields cache the last activity result, which arrives before the fragment
     * resumes; onResume acts on it through handleActivityResult, and each branch there resets
     * lastResultCode to 0 so the result is handled once.
     */
    int lastRequestCode = 0;
    int lastResultCode = 0;
    Intent lastResultIntent = null;

    /**
     * Runs on a thread named GetInfo, started from onResume and onLoginResult.
     */
    private Runnable infoRunnable = new ProviderInfoRunnable(this);
    /**
     * Attached to testLoginButton only when the provider requires validation.
     */
    private View.OnClickListener validateClickListener = new ReloadClickListener(this);

    /**
     * Create new instance of fragment
     * @param args Bundle of fragment arguments
     * @return AccountFragment
     */
    public static AccountFragment newInstance(Bundle args) {
        // onCreate expects the arguments to carry the intent action and the item id, plus the
        // account type when creating.
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the form opens; this is set before the base onCreate
        // runs.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        AppInstance.updateLocale();
        setHasOptionsMenu(true);

        // Saved state takes priority over arguments, so a recreated fragment keeps the edits that
        // onSaveInstanceState collected instead of reloading the account from the database.
        if (savedInstanceState != null && savedInstanceState.containsKey("laststate")) {
            FolderState state = (FolderState) savedInstanceState.getSerializable("laststate");
            this.account = state.account;
            this.accountId = state.accountId;
            this.intentAction = state.intentAction;
        } else if (getArguments() != null) {
            intentAction = getArguments().getString("dk.ixmerex.android.cloudcaster.intentAction");
            accountId = getArguments().getInt("dk.ixmerex.android.cloudcaster.itemId");
            // An id of 0 builds a fresh Account rather than loading one; for example, itemId 7
            // loads stored account 7.
            account = (accountId == 0) ? new Account(true) : AccountsController.getAccount(accountId);
            // Only the create action takes the type from the arguments, so an edited account keeps
            // its stored type.
            if (intentAction.equals("dk.ixmerex.android.cloudcaster.create")) {
                AccountType accountType = (AccountType) getArguments().getSerializable("dk.ixmerex.android.cloudcaster.accountType");
                account.setAccountType(accountType);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing is done when the fragment is detached, because the activity calls below would
        // have no host.
        if (!isAdded()) {
            return;
        }

        FragmentManager fragMan = getActivity().getSupportFragmentManager();
        Fragment fragment = fragMan.findFragmentById(R.id.fragment_placeholder);
        // An empty placeholder means the form is not shown beside the account list, so the
        // fragment sets the activity title itself: the edit title for the edit action and the
        // create title for any other action.
        if (fragment == null) {
            int titleId = intentAction.equals("dk.ixmerex.android.cloudcaster.edit") ? R.string.edit_account : R.string.create_account;
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(titleId);
        }
        ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // With no container nothing is inflated and accountNameInput stays null, which onResume,
        // collectFormValues and bindAccountToViews use as their signal to skip work.
        if (container == null) {
            return null;
        }

        // Only the fixed header views are found here; bindAccountToViews looks up the
        // type-specific inputs after it inflates their layout into contentBlock.
        view = inflater.inflate(R.layout.fragment_account, container, false);
        AdHelper.addAd(getActivity(), (LinearLayout) view.findViewById(R.id.mainLinearLayout));
        providerImage = (ImageView) view.findViewById(R.id.account_provider_image);
        contentBlock = (FrameLayout) view.findViewById(R.id.account_content_block);
        extraInfoLayout = (LinearLayout) view.findViewById(R.id.extraInfo);

        infoLine1Title = (TextView) view.findViewById(R.id.account_infoline1Title);
        infoLine1 = (TextView) view.findViewById(R.id.account_infoline1);
        infoLine2Title = (TextView) view.findViewById(R.id.account_infoline2Title);
        infoLine2 = (TextView) view.findViewById(R.id.account_infoline2);
        infoLine3Title = (TextView) view.findViewById(R.id.account_infoline3Title);
        infoLine3 = (TextView) view.findViewById(R.id.account_infoline3);

        accountNameInput = (EditText) view.findViewById(R.id.account_name);
        testLoginButton = (Button) view.findViewById(R.id.account_test_login);
        searchDevicesButton = (Button) view.findViewById(R.id.seach_for_devices);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only bind when the view has been created
        if (accountNameInput != null ) {

            // A validated login with no info loaded yet triggers a background fetch of provider
            // details.
            if (account != null && account.isLoginValidated() && accountInfo == null) {
                // Update with account info
                new Thread(null, infoRunnable, "GetInfo").start();
            }

            // Bind the account data to UI
            providerImage.setImageDrawable(AppUtils.getProviderIcon(account.getAccountType()));
            // Clears the drawable's callback so the drawable keeps no reference back to this view.
            providerImage.getDrawable().setCallback(null);


            // If we're coming back from an activity
            if (lastResultCode == Activity.RESULT_OK) {
                // use last result
                handleActivityResult();
            } else {
                // Without a pending result, the form is rebuilt from the Account, which already
                // holds any edits collected earlier.
                bindAccountToViews();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Pulls the current edits into the Account first, so the serialized state carries what the
        // user typed and not the last stored values.
        collectFormValues();
        FolderState state = new FolderState();
        state.intentAction = intentAction;
        state.account = account;
        state.accountId = accountId;

        // Stored under the same key that onCreate checks when it restores state.
        bundle.putSerializable("laststate", state);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem validateItem = menu.findItem(R.id.action_test_connection);
        if (validateItem != null) {
            try {
                // The test item is hidden for providers that require validation, because the token
                // button in the form covers that case.
                validateItem.setVisible(!ProviderFactory.getProvider(account, true).supportsFeature(FileTransferOption.RequiresValidation));
            } catch (Exception ex) {
                // FTP, SFTP and the other types without a provider still open in the editor
                AppLog.error("AccountFragment", "Error: " + ex.getMessage(), ex);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch(item.getItemId()) {
            case R.id.action_done:
                // Selection is reset before saving; after a successful save with the list fragment
                // present, the list is refreshed and the saved account becomes the selected one.
                AccountSelection.reset();
                if (saveAccount()) {
                    AccountsFragment parentFragment = (AccountsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
                    if (parentFragment != null) {
                        parentFragment.refreshList();
                        AccountSelection.selectedAccountId = account.getId();
                        AccountSelection.selectionChanged = true;
                        AccountSelection.selectionPending = false;
                        Toast.makeText(getActivity(), getText(R.string.saved).toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // Without the list fragment the form runs in its own activity, which
                        // reports success and closes.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
                // The item counts as handled even when saving fails, because saveAccount has
                // already shown the reason as a toast.
                result = true;
                break;

            case R.id.action_test_connection:
                testConnection();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Copies form values into the Account, checking each input for null because only the inputs of
     * the current layout exist. Any exception, such as a port that is not a number, is logged and
     * stops the copy at that field, so the fields before it are already written and the ones after
     * it are not.
     */
    private void collectFormValues() {
        // Nothing can be collected before onCreateView has found the views, or when there is no
        // account.
        if (accountNameInput == null || account == null) {
            return;
        }

        try {
            // Collect values from form
            account.setName(accountNameInput.getText().toString());
            if (usernameInput != null) {
                account.setLoginName(usernameInput.getText().toString());
            }
            if (passwordInput != null) {
                account.setPassword(passwordInput.getText().toString());
            }
            if (accessKeyInput != null) {
                account.setAccessKey(accessKeyInput.getText().toString());
            }
            if (accessSecretInput != null) {
                account.setAccessSecret(accessSecretInput.getText().toString());
            }
            if (publicKeyUrlInput != null) {
                account.setPublicKeyUrl(publicKeyUrlInput.getText().toString());
            }
            if (keyFileUrlInput != null) {
                account.setKeyFileUrl(keyFileUrlInput.getText().toString());
            }
            if (keyFilePasswordInput != null) {
                account.setKeyFilePassword(keyFilePasswordInput.getText().toString());
            }
            if (serverAddressInput != null) {
                account.setServerAddress(serverAddressInput.getText().toString());
            }
            // When a layout has both address inputs, the full address is written last and replaces
            // the short one.
            if (serverAddressFullInput != null) {
                account.setServerAddress(serverAddressFullInput.getText().toString());
            }
            if (initialFolderInput != null) {
                account.setInitialFolder(initialFolderInput.getText().toString());
            }
            if (domainInput != null) {
                account.setDomain(domainInput.getText().toString());
            }
            if (customPortInput!= null) {
                // An empty port becomes 0, which bindAccountToViews later shows as an empty field;
                // for example, the text 2121 is stored as 2121.
                account.setPort(customPortInput.getText().toString().length() == 0 ? 0 : Integer.valueOf(customPortInput.getText().toString()));
            }
            if (activeModeCheckBox != null) {
                account.setActiveMode(activeModeCheckBox.isChecked());
            }
            if (selfSignedCheckBox != null) {
                account.setAllowSelfSigned(selfSignedCheckBox.isChecked());
            }
            if (anonymousCheckBox != null) {
                account.setAnonymous(anonymousCheckBox.isChecked());
            }
            if (disableCompressionCheckBox != null) {
                account.setDisableCompression(disableCompressionCheckBox.isChecked());
            }
            if (legacyCheckBox != null) {
                account.setLegacy(legacyCheckBox.isChecked());
            }
            if (expectContinueCheckBox != null) {
                account.setUseExpectContinue(expectContinueCheckBox.isChecked());
            }
            if (protocolSpinner != null && protocolSpinner.getSelectedItem() != null) {
                account.setProtocol(((SpinnerItem) protocolSpinner.getSelectedItem()).value);
            }
            if (regionSpinner != null && regionSpinner.getSelectedItem() != null) {
                // The selected item's id is used as an index into S3Region.values(), so item ids
                // must follow the enum's declaration order.
                account.setRegion(S3Region.values()[((SpinnerItem) regionSpinner.getSelectedItem()).id]);
            }
            if (charsetSpinner != null && charsetSpinner.getSelectedItem() != null) {
                // In the same way, the id indexes TextEncoding.values() directly.
                account.setCharset(TextEncoding.values()[((SpinnerItem) charsetSpinner.getSelectedItem()).id]);
            }
        } catch (Exception e) {
            AppLog.error("AccountFragment", "Error collecting value", e);
        }
    }

    /**
     * Collects the form first and then compares it with the stored copy; when no stored account is
     * returned, the form counts as changed.
     */
    protected boolean isAccountChanged() {
        collectFormValues();
        Account savedAccount = AccountsController.getAccount(accountId);
        return  savedAccount == null || !savedAccount.equals(account);
    }

    @SuppressLint("CutPasteId")
    final void bindAccountToViews() {

        LayoutInflater inflater = null;
        try {
            // Reset any references to UI items
            protocolSpinner = null;
            spareCheckBox = null;
            extraCheckBox = null;
            spareLayout = null;
            regionSpinner = null;
            unusedButton = null;

            if (accountNameInput == null || account == null) {
                return;
            }

            accountNameInput.setText(account.getName());
            inflater = LayoutInflater.from(getActivity());
            // The old type-specific views are dropped before the layout for the current type is
            // added.
            contentBlock.removeAllViews();

            switch (account.getAccountType()) {
                case BoxNET:
                case Dropbox:
                case GoogleDrive:
                case GoogleDocs:
                case Copy:
                case SkyDrive:
                case Mega:
                case Bitcasa:
                    // These types have no editable fields in this form; only the info block is
                    // shown.
                    extraInfoLayout.setVisibility(View.VISIBLE);
                    break;

                case OnDisk:
                    extraInfoLayout.setVisibility(View.VISIBLE);
                    // OnDisk reuses the info lines to show the server address and the port, with
                    // port 0 shown as empty text.
                    infoLine2Title.setText(R.string.prop_title_server_address);
                    infoLine3Title.setText(R.string.prop_title_port);
                    infoLine2.setText(account.getServerAddress() == null ? "" : account.getServerAddress());
                    infoLine3.setText(account.getPort() == 0 ? "" : String.valueOf(account.getPort()));
                    // OnDisk accounts are forced to http on every bind.
                    account.setProtocol("http");
                    searchDevicesButton.setVisibility(View.VISIBLE);
                    // The search button is shown and given a listener built with this fragment;
                    // request code 1007 in handleActivityResult applies a returned server name,
                    // address and port.
                    searchDevicesButton.setOnClickListener(
                            new OnDiskServerClickListener(this));
                    break;

                case UbuntuOne:
                case SugarSync:
                    extraInfoLayout.setVisibility(View.VISIBLE);
                    contentBlock.addView(inflater.inflate(R.layout.fragment_account_login, contentBlock, false));
                    ((CheckBox) contentBlock.findViewById(R.id.account_use_legacy)).setVisibility(View.GONE);
                    break;

                case FTP:
                    contentBlock.addView(inflater.inflate(R.layout.fragment_account_ftp, contentBlock, false));
                    protocolSpinner = (Spinner) contentBlock.findViewById(R.id.account_spinner_protocol);
                    protocolSpinner.setAdapter(SpinnerAdapters.createProtocolAdapter(getActivity(), R.layout.custom_spinner));
                    // Preselects the stored protocol; when nothing matches, the adapter's first
                    // item stays selected.
                    selectSpinnerItemByProtocol(protocolSpinner, account.getProtocol());
                    break;

                case SFTP:
                    contentBlock.addView(inflater.inflate(R.layout.fragment_account_sftp, contentBlock, false));
                    break;

                case SMB:
                    contentBlock.addView(inflater.inflate(R.layout.fragment_account_smb, contentBlock, false));
                    searchDevicesButton.setVisibility(View.VISIBLE);
                    searchDevicesButton.setOnClickListener(
                            new SmbServerClickListener(this));
                    break;

                case WebDAV:
                    contentBlock.addView(inflater.inflate(R.layout.fragment_account_webdav, contentBlock, false));
                    protocolSpinner = (Spinner) contentBlock.findViewById(R.id.account_spinner_protocol);
                    protocolSpinner.setAdapter(SpinnerAdapters.createHttpAdapter(getActivity(), R.layout.custom_spinner));
                    selectSpinnerItemByProtocol(protocolSpinner, account.getProtocol());

                    searchDevicesButton.setVisibility(View.VISIBLE);
                    searchDevicesButton.setOnClickListener(
                            new WebDavServerClickListener(this));
                    break;

                case OwnCloud:
                    contentBlock.addView(inflater.inflate(R.layout.fragment_account_owncloud, contentBlock, false));
                    break;
                // Any type not listed above gets the generic login layout.
                default:
                    contentBlock.addView(inflater.inflate(R.layout.fragment_account_login, contentBlock, false));
                    break;
            }

            // Each lookup below returns null when the inflated layout lacks that view, and that
            // null later tells collectFormValues to skip the field.
            accessKeyInput = (EditText) contentBlock.findViewById(R.id.account_access_key);
            if (accessKeyInput != null) {
                accessKeyInput.setText(account.getAccessKey());
            }
            accessSecretInput = (EditText) contentBlock.findViewById(R.id.account_access_secret);
            if (accessSecretInput != null) {
                accessSecretInput.setText(account.getAccessSecret());
            }
            serverAddressInput = (EditText) contentBlock.findViewById(R.id.account_server_address);
            if (serverAddressInput != null) {
                serverAddressInput.setFilters(new InputFilter[]{serverAddressFilter});
                serverAddressInput.setText(account.getServerAddress());
            }
            serverAddressFullInput = (EditText) contentBlock.findViewById(R.id.account_server_address_full);
            if (serverAddressFullInput != null) {
                try {
                URL serverUrl = null;
                if (account.getServerAddress() != null && account.getServerAddress().contains("://")) {
                    // the full address as collectFormValues stored it; the provider splits it into its parts
                    serverAddressFullInput.setText(account.getServerAddress());
                } else if (account.getProtocol() != null && account.getServerAddress() != null) {
                    serverUrl = account.getPort() != 0 ?
                            new URL(account.getProtocol(),
                                    account.getServerAddress(),
                                    account.getPort(),
                                    account.getInitialFolder() != null ? account.getInitialFolder() : "") :
                            new URL(account.getProtocol(),
                                    account.getServerAddress(),
                                    account.getInitialFolder() != null ? account.getInitialFolder() : "");
                    serverAddressFullInput.setText(serverUrl.toString());
                }
                } catch (Exception e) {}
            }
            initialFolderInput = (EditText) contentBlock.findViewById(R.id.account_initial_folder);
            if (initialFolderInput != null) {
                initialFolderInput.setText(account.getInitialFolder());
            }
            domainInput = (EditText) contentBlock.findViewById(R.id.account_domain_name);
            if (domainInput != null) {
                domainInput.setText(account.getDomain());
            }
            customPortInput = (EditText) contentBlock.findViewById(R.id.account_custom_port);
            if (customPortInput != null) {
                // A port of 0 is shown as an empty field, which matches how collectFormValues
                // reads empty text back as 0.
                customPortInput.setText(account.getPort() == 0 ? "" : String.valueOf(account.getPort()));
            }
            usernameInput = (EditText) contentBlock.findViewById(R.id.account_username);
            if (usernameInput != null) {
                usernameInput.setText(account.getLoginName());
            }
            passwordInput = (EditText) contentBlock.findViewById(R.id.account_password);
            if (passwordInput != null) {
                passwordInput.setText(account.getPassword());
            }
            publicKeyUrlInput = (EditText) contentBlock.findViewById(R.id.account_amazon_public_keyfile);
            if (publicKeyUrlInput != null) {
                publicKeyUrlInput.setText(account.getPublicKeyUrl());
                // Request code 1004 in handleActivityResult sets or clears this URL.
                publicKeyUrlInput.setOnClickListener(
                        new PublicKeyFileClickListener(this));
            }
            keyFileUrlInput = (EditText) contentBlock.findViewById(R.id.account_private_keyfile);
            if (keyFileUrlInput != null) {
                keyFileUrlInput.setText(account.getKeyFileUrl());
                // Request code 1005 in handleActivityResult sets or clears this key file URL.
                keyFileUrlInput.setOnClickListener(
                        new PrivateKeyFileClickListener(this));
            }
            keyFilePasswordInput = (EditText) contentBlock.findViewById(R.id.account_private_key_password);
            if (keyFilePasswordInput != null) {
                keyFilePasswordInput.setText(account.getKeyFilePassword());
            }

            activeModeCheckBox = (CheckBox) contentBlock.findViewById(R.id.account_use_active_mode);
            if (activeModeCheckBox != null) {
                activeModeCheckBox.setChecked(account.isActiveMode());
            }
            selfSignedCheckBox = (CheckBox) contentBlock.findViewById(R.id.account_use_selfsigned);
            if (selfSignedCheckBox != null) {
                selfSignedCheckBox.setChecked(account.isAllowSelfSigned());
            }
            anonymousCheckBox = (CheckBox) contentBlock.findViewById(R.id.account_use_anonymous);
            if (anonymousCheckBox != null) {
                anonymousCheckBox.setChecked(account.isAnonymous());
            }
            disableCompressionCheckBox = (CheckBox) contentBlock.findViewById(R.id.account_deactive_compression);
            if (disableCompressionCheckBox != null) {
                disableCompressionCheckBox.setChecked(account.isDisableCompression());
            }
            legacyCheckBox = (CheckBox) contentBlock.findViewById(R.id.account_use_legacy);
            if (legacyCheckBox != null) {
                legacyCheckBox.setChecked(account.isLegacy());
            }
            expectContinueCheckBox = (CheckBox) contentBlock.findViewById(R.id.account_use_expect_continue);
            if (expectContinueCheckBox != null) {
                expectContinueCheckBox.setChecked(account.isUseExpectContinue());
            }
            charsetSpinner = (Spinner) contentBlock.findViewById(R.id.account_spinner_charset);
            if (charsetSpinner != null) {
                charsetSpinner.setAdapter(CharsetAdapters.createAdapter(getActivity()));
                // Preselects by the charset's code, or by id 0 when no charset is stored.
                selectSpinnerItemById(charsetSpinner, account.getCharset() == null ? 0 : account.getCharset().getCode());
            }
            // Providers that need validation get the token button, labelled to invalidate tokens
            // when the login is already validated and to generate them otherwise; the menu is then
            // invalidated so onPrepareOptionsMenu runs again.
            if (ProviderFactory.getProvider(account, true).supportsFeature(FileTransferOption.RequiresValidation)) {
                testLoginButton.setVisibility(View.VISIBLE);
                testLoginButton.setText(account.isLoginValidated() ? getString(R.string.prop_title_invalidate_tokens) : getString(R.string.prop_title_generate_tokens));
                testLoginButton.setOnClickListener(validateClickListener);
            } else {
                testLoginButton.setVisibility(View.GONE);
            }
            ((ActionBarActivity) getActivity()).supportInvalidateOptionsMenu();
        } catch (Exception ex) {
            // The toast needs an attached activity; the error is logged in every case.
            if (this.isAdded())
                Toast.makeText(getActivity(), getText(R.string.err_unknown).toString(), Toast.LENGTH_LONG).show();
            AppLog.error("AccountFragment", "Error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns true when nothing changed or the account was stored. It returns false after a toast
     * for missing fields, an unvalidated login that needs validation, a name already used by
     * another account when creating, a database error or any other failure.
     */
    private boolean saveAccount() {
        try {
            if (isAccountChanged()) {
                // Saving requires a non-empty name and a configuration that the provider reports
                // as complete.
                if (account != null && !StringHelper.isEmpty(account.getName()) &&
                        ProviderFactory.getProvider(account, true).isConfigComplete()) {

                    if (!account.isLoginValidated() && ProviderFactory.getProvider(account, true).supportsFeature(FileTransferOption.RequiresValidation)) {
                        Toast.makeText(getActivity(), getString(R.string.err_account_not_validated), Toast.LENGTH_LONG).show();
                        return false;
                    } else {
                        AppInstance.setActive(true);
                        // Only new accounts are checked for a duplicate name; updates skip this
                        // check.
                        if (accountId == 0) {
                            Account existing = AccountsController.getAccountByName(account.getName());
                            if (existing != null) {
                                Toast.makeText(getActivity(), getString(R.string.err_name_in_use), Toast.LENGTH_LONG).show();
                                return false;
                            } else {
                                AccountsController.createAccount(account);
                                // Keeping the new id makes later saves from this form update the
                                // same row instead of creating another.
                                accountId = account.getId();
                            }
                        } else {
                            AccountsController.updateAccount(account);
                            ProviderFactory.getProvider(account, true);
                        }
                        if (AppLog.isLoggingAll()) {
                            AppLog.debug("AccountFragment", "Account Info Saved");
                            AppLog.debug("AccountFragment", "Name = " + account.getName());
                        }
                        return true;
                    }
                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), ErrorFormatter.getMessage(CloudCaster.getContext(), ErrorType.MissingFields, ""), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            }
        } catch (SQLException ex) {
            Toast.makeText(getActivity(), getString(R.string.err_database_connection), Toast.LENGTH_LONG).show();
            AppLog.error("AccountFragment", "Error: " + ex.getMessage(), ex);
            return false;
        } catch (Exception ex) {
            Toast.makeText(getActivity(), getString(R.string.err_unknown), Toast.LENGTH_LONG).show();
            AppLog.error("AccountFragment", "Error: " + ex.getMessage(), ex);
            return false;
        }
        // Reached when isAccountChanged reports no change, which counts as a successful save.
        return true;
    }

    /**
     * Fills the three info lines from provider info, preferring the URL over the name for the
     * first line. Lines two and three change only for writable info, and a size of 0 shows both as
     * unknown. A null argument shows a dash on every line.
     */
    void showAccountInfo(RemoteFileInfo info) {
        if (this.isAdded()) {
            if (info != null) {
                infoLine1.setText(info.getUrl() == null ? info.getName() : info.getUrl());
                if (info.isWritable()) {
                    if (info.getSize() == 0) {
                        infoLine2.setText(getString(R.string.unknown));
                        infoLine3.setText(getString(R.string.unknown));
                    } else {
                        infoLine2.setText("" + FormatUtils.formatSize(info.getSize()));
                        infoLine3.setText("" + FormatUtils.formatSize(info.getModified()));
                    }
                }
            } else {
                infoLine1.setText("-");
                infoLine2.setText("-");
                infoLine3.setText("-");
            }
        }
    }

    /**
     * Rebinds the form so the token button label matches the new validation state, shows the given
     * message or a default success or failure text, hides progress, and starts the info fetch once
     * the login is validated.
     */
    public void onLoginResult(boolean result, String message) {
        if (this.isAdded()) {
            bindAccountToViews();
            if (StringHelper.isEmpty(message)) {
                if (result)
                    message = getString(R.string.login_success);
                else
                    message = getString(R.string.login_fail);
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);

            if (account != null && account.isLoginValidated() && accountInfo == null) {
                new Thread(null, infoRunnable, "GetInfo").start();
            }
        }
    }

    /**
     * Linear scan that selects the first item with a matching id; when nothing matches, the
     * current selection is kept.
     */
    private void selectSpinnerItemById(Spinner spinner, int id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SpinnerItem) spinner.getItemAtPosition(i)).id == id) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void selectSpinnerItemByProtocol(Spinner spinner, String protocol) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matching ignores case, so FTP selects an item whose value is ftp; a null protocol
            // matches nothing.
            if (((SpinnerItem) spinner.getItemAtPosition(i)).value.equalsIgnoreCase(protocol)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Only records the result here; onResume acts on it through handleActivityResult once the
     * views exist.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppLog.isLoggingAll()) {
            AppLog.debug("AccountFragment", "Got activity result, requestCode = " + requestCode);
        }
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastResultIntent = data;
    }

    /**
     * Dispatches on the cached request code, and every branch resets lastResultCode to 0 so the
     * same result is never applied twice.
     */
    private void handleActivityResult() {
        // Handles the activity result stored by onActivityResult
        if (lastResultCode == Activity.RESULT_OK &&
                lastRequestCode == 1006 &&
                ProviderFactory.getProvider(account, false) instanceof IOAuthProvider) {
            lastResultCode = 0;
            authSucceeded = false;
            if (AppLog.isLoggingAll()) AppLog.debug("AccountFragment", "Attempting to finish authentication for accountType = " + account.getAccountType());
            AccountValidateRunnable loginRunnable = new AccountValidateRunnable(this);
            // Request 1006 with an OAuth provider finishes authentication on a background thread
            // named FinishValidation.
            new Thread(null, loginRunnable, "FinishValidation").start();
        } else if (lastResultCode == Activity.RESULT_OK && lastRequestCode == 1007) {
            lastResultCode = 0;
                try {
                    // Request 1007 is applied only when the intent carries a server address; the
                    // address and port are stored, the login is marked validated, and for OnDisk
                    // the server name also becomes the access key and the first info line.
                    if (lastResultIntent.getStringExtra("serverAddress") != null) {
                        String serverName = lastResultIntent.getStringExtra("serverName");
                        String serverAddress = lastResultIntent.getStringExtra("serverAddress");
                        int serverPort = lastResultIntent.getIntExtra("serverPort", 0);
                        if (account.getAccountType() == AccountType.OnDisk) {
                            account.setAccessKey(serverName);
                            infoLine1.setText(serverName);
                        }
                        account.setLoginValidated(true);
                        account.setServerAddress(serverAddress);
                        account.setPort(serverPort);
                        bindAccountToViews();
                    }
                } catch (Exception ex) {
                    AppLog.error("AccountFragment", "Error setting server info", ex);
                }
        } else if (lastResultCode == Activity.RESULT_OK && lastResultIntent != null) {
            lastResultCode = 0;
            // A path was set
            if (lastResultIntent.getStringExtra("dk.ixmerex.android.cloudcaster.clearpath") != null) {
                // Cleared the path
                if (lastRequestCode == 1005) {
                    account.setKeyFileUrl("");
                }
                if (lastRequestCode == 1004) {
                    account.setPublicKeyUrl("");
                }
                bindAccountToViews();
            } else {
                String path = lastResultIntent.getStringExtra("dk.ixmerex.android.cloudcaster.selectedpath");
                if (path != null) {
                    if (lastRequestCode == 1005) {
                        account.setKeyFileUrl(path);
                    }
                    if (lastRequestCode == 1004) {
                        account.setPublicKeyUrl(path);
                    }
                    bindAccountToViews();
                }
            }
        } else {
            // Any remaining result is discarded.
            lastResultCode = 0;
        }
    }

    /**
     * Handle the back button event / navigation
     * @return True if handled
     */
    public boolean handleBackPressed() {
        // Returns false while detached, so the caller handles back itself.
        if (!isAdded()) {
            return false;
        }

        // An unchanged form resets the selection and closes the activity at once; otherwise a
        // yes/no dialog appears, its positive button is given DiscardChangesListener, and true is
        // returned so the activity stays open for now.
        if (!isAccountChanged()) {
            AccountSelection.reset();
            getActivity().finish();
            return true;

        } else {
            DialogBuilder.showYesNoDialog(getActivity(),
                    getString(R.string.discard_changes),
                    getString(R.string.discard_changes))
                    .setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DiscardChangesListener(this));
        }

        return true;
    }

    /**
     * Collects the form and requires a complete configuration first, then chooses one of four
     * paths, so callers need no extra checks.
     */
    final void testConnection() {
        try {

            collectFormValues();
            if (account == null || !ProviderFactory.getProvider(account, true).isConfigComplete()) {
                Toast.makeText(getActivity(), ErrorFormatter.getMessage(CloudCaster.getContext(), ErrorType.MissingFields, ""), Toast.LENGTH_SHORT).show();
                return;
            }

            // If this provider requires validation
            if (ProviderFactory.getProvider(account, true).supportsFeature(FileTransferOption.RequiresValidation)) {
                // If this is a revalidation after already validated
                if (account.isLoginValidated()) {
                    // For an already validated account, revalidating drops the stored tokens:
                    // access key and secret are set to null, the login is marked unvalidated, info
                    // lines show dashes, and the rebind relabels the button to generate tokens.
                    account.setAccessKey(null);
                    account.setAccessSecret(null);
                    account.setLoginValidated(false);
                    showAccountInfo(null);
                    bindAccountToViews();
                }
                // Validate with OAuth if provider is OAuth based
                else if (ProviderFactory.getProvider(account, false) instanceof IOAuthProvider) {
                    // OAuth providers begin authentication on a new thread with
                    // InitiateAuthRunnable; the result later comes back as request 1006.
                    new Thread(new InitiateAuthRunnable(this)).start();
                }
                // Validate non-OAuth based provider
                else {
                    ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

                    // Run login task
                    Object[] taskArray = new Object[3];
                    // ProviderLoginTask receives the activity, this fragment and the account, in
                    // that order, with the progress indicator already shown.
                    taskArray[0] = getActivity();
                    taskArray[1] = this;
                    taskArray[2] = account;
                    loginTask = new ProviderLoginTask();
                    loginTask.execute(taskArray);
                }
            }
            // No extra validation needed
            else {

                ((ActionBarActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

                // Run login task
                Object[] taskArray = new Object[3];
                // Providers that do not require validation always take this same login-task path.
                taskArray[0] = getActivity();
                taskArray[1] = this;
                taskArray[2] = account;
                loginTask = new ProviderLoginTask();
                loginTask.execute(taskArray);
            }
        }
        catch (Exception ex) {
            // Any failure, including one from the provider lookup, is shown with its message and
            // logged.
            Toast.makeText(getActivity(), getText(R.string.error).toString() + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
            AppLog.error("AccountFragment", "Error: " + ex.getMessage(), ex);
        }
    }

}
