/*
 * Builds a settings screen in code and provides static readers that turn the stored preference
 * strings into the values the rest of the app uses. onCreate calls createPreferenceHierarchy once.
 * It creates five categories of list, checkbox, text and click-only preferences, each keyed by one
 * of the string constants, so the framework saves edits to the default SharedPreferences under
 * those keys. Change listeners keep the summaries current, and clicks on the two plain entries go
 * through onPreferenceClick, which opens a confirm dialog or another screen. The static getters
 * read the same keys, so their fallback values must stay in step with the defaults set on the
 * preferences here.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.adapter.directory.SearchDirectoryProvider;
import com.syledor.tapatalklonghair.alarm.NotificationSetting;

/**
 * Serves as both the preference host and the click listener for the clear-history and notification
 * entries; its dialogs are created on demand by id through showDialog and onCreateDialog.
 */
public class TapPreferenceActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {

    /**
     * Each key constant is the SharedPreferences key the framework writes for one preference and
     * the matching static getter reads, so changing a value leaves earlier stored settings unread.
     */
    public final static String THREADTHEME = "com.syledor.tapatalklonghair.activity.prefernece.threadtheme";

    public final static String TABPREF = "com.syledor.tapatalklonghair.activity.prefernece.tab";

    public final static String NOTIFICATION = "com.syledor.tapatalklonghair.activity.prefernece.notification";

    public final static String SFRPREF = "com.syledor.tapatalklonghair.activity.prefernece.sfr";

    public final static String CLEANSEARCHHISTORY = "com.syledor.tapatalklonghair.activity.prefernece.cleansearchhistory";

    public final static String UPLOADQUALITYPREF = "com.syledor.tapatalklonghair.activity.prefernece.uploadquality";

    public final static String PREFERENCE = "com.syledor.tapatalklonghair.activity.prefernece";

    public final static String SIGNPREFENCE = "com.syledor.tapatalklonghair.activity.prefernece.signature";

    public final static String CUSTOMERSIGNPREFENCE = "com.syledor.tapatalklonghair.activity.prefernece.customersignature";

    public final static String JUMPUNREAD = "com.syledor.tapatalklonghair.activity.prefernece.jumpunread";

    public final static String POSTCOUNTPREF = "com.syledor.tapatalklonghair.activity.prefernece.postcount";

    public final static String BBCODE = "com.syledor.tapatalklonghair.activity.preference.bbcode";

    public final static String SMILIES = "com.syledor.tapatalklonghair.activity.preference.smilies";

    public final static String FONTSIZE = "com.syledor.tapatalklonghair.activity.preference.fontsize";

    public final static String AD = "com.syledor.tapatalklonghair.activity.prefernece.openad";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; they must stay distinct.
     */
    public final static int CLEAR_SHORTCUTS_CONFIRM_DIALOG = 1;

    public final static int AD_BANNER_CONFIRM_DIALOG = 2;

    /**
     * Page sizes returned by getPostPerPageChoice, one per post_per_page string resource.
     */
    public final static int POST_PER_PAGE_CHOICE_1 = 10;

    public final static int POST_PER_PAGE_CHOICE_2 = 20;

    public final static int POST_PER_PAGE_CHOICE_3 = 30;

    public final static int POST_PER_PAGE_CHOICE_4 = 40;

    public final static int POST_PER_PAGE_CHOICE_5 = 50;

    public final static String NOTIFICATION_CHECK_CHOICE_4 = "notification_checkrate_4";

    public final static int POST_COUNT = 0;

    /**
     * Kept as a field so the ad dialog's button handlers can set its checked state back.
     */
    CheckBoxPreference  adPref;

    Button              post_count_change;

    TextView            postCountText;

    ToggleButton        sign_toggle;

    int                 post_count_pref;

    PreferenceScreen    root;

    /**
     * Alias of this, used by the anonymous listeners and as the context for categories and
     * dialogs.
     */
    private TapPreferenceActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the hierarchy is built, because createPreferenceHierarchy passes
        // mActivity to the category constructors.
        mActivity = this;
        this.setPreferenceScreen(createPreferenceHierarchy());
    }

    private PreferenceScreen createPreferenceHierarchy() {

        // The returned root is attached by onCreate; every category below is added to it.
        root = this.getPreferenceManager().createPreferenceScreen(this);
        // Read only to build the initial summaries; each fallback passed to getString matches the
        // preference's default value, so an unset key still shows the effective choice.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        // General
        PreferenceCategory generalGroup = new PreferenceCategory(mActivity);
        generalGroup.setTitle(R.string.TapPreferenceActivity_general);
        // The category is attached to root before any child is added, so children join a hierarchy
        // that already has its preference manager.
        root.addPreference(generalGroup);

        // thread theme
        ListPreference threadThemeChoices = new ListPreference(this);
        // Entries and values come from the same array, so the stored value is the displayed text
        // itself; that is why isLightTheme compares it against string resources.
        threadThemeChoices.setDefaultValue(getString(R.string.TapPreferenceActivity_thread_theme_light));
        threadThemeChoices.setEntries(R.array.thread_theme);
        threadThemeChoices.setEntryValues(R.array.thread_theme);
        threadThemeChoices.setDialogTitle(R.string.TapPreferenceActivity_thread_theme_title);
        threadThemeChoices.setKey(THREADTHEME);
        threadThemeChoices.setTitle(R.string.TapPreferenceActivity_thread_theme_title);
        // The summary shows the stored value at build time; the change listener below keeps it
        // current afterwards.
        threadThemeChoices.setSummary(prefs.getString(THREADTHEME,
                getString(R.string.TapPreferenceActivity_thread_theme_light)));

        threadThemeChoices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Shows a notice every time the thread theme is changed, before the new value is
                // stored.
                Toast.makeText(mActivity,
                        TapPreferenceActivity.this.getText(R.string.Preference_Change_Message).toString(),
                        Toast.LENGTH_LONG).show();
                preference.setSummary(newValue.toString());
                // Returning true lets the framework save newValue; false would discard the change.
                return true;
            }
        });

        generalGroup.addPreference(threadThemeChoices);

        ListPreference tapatalk_tab_choices = new ListPreference(this);
        tapatalk_tab_choices.setDefaultValue(getString(R.string.forumnavigateactivity_string_TOPICTITLE));
        tapatalk_tab_choices.setEntries(R.array.tapatalk_tab);
        tapatalk_tab_choices.setEntryValues(R.array.tapatalk_tab);
        tapatalk_tab_choices.setDialogTitle(R.string.TapPreferenceActivity_tab_title);
        tapatalk_tab_choices.setKey(TABPREF);
        tapatalk_tab_choices.setTitle(R.string.TapPreferenceActivity_tab_title);
        // Uses the same fallback as getInitialTab, so an unset tab shows the topic title.
        tapatalk_tab_choices.setSummary(prefs.getString(TABPREF,
                getString(R.string.forumnavigateactivity_string_TOPICTITLE)));

        tapatalk_tab_choices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });

        generalGroup.addPreference(tapatalk_tab_choices);

        // Clean search history
        Preference cleansearch = new Preference(this);
        cleansearch.setTitle(getString(R.string.clear_shortcuts));
        cleansearch.setSummary(getString(R.string.clear_shortcuts_summary));
        // The click is routed to onPreferenceClick, which tells the entries apart by the key set
        // on the next line.
        cleansearch.setOnPreferenceClickListener(this);
        cleansearch.setKey(CLEANSEARCHHISTORY);
        generalGroup.addPreference(cleansearch);

        // Notification setting
        Preference notificationSearch = new Preference(this);
        notificationSearch.setTitle(getString(R.string.notification_setting));
        notificationSearch.setSummary(getString(R.string.notification_summary));
        notificationSearch.setOnPreferenceClickListener(this);
        // This key makes onPreferenceClick open NotificationSetting instead of a dialog.
        notificationSearch.setKey(NOTIFICATION);
        generalGroup.addPreference(notificationSearch);

        // Layout
        PreferenceCategory layoutGroup = new PreferenceCategory(mActivity);
        layoutGroup.setTitle(R.string.TapPreferenceActivity_layout);
        root.addPreference(layoutGroup);

        // font size choices
        ListPreference fontSizeChoices = new ListPreference(this);
        // The stored text is mapped to a size by getFontSize, which knows only the normal and
        // large strings.
        fontSizeChoices.setEntries(R.array.font_size_array);
        fontSizeChoices.setEntryValues(R.array.font_size_array);
        fontSizeChoices.setDialogTitle(R.string.TapPreferenceActivity_font_title);
        fontSizeChoices.setKey(FONTSIZE);
        fontSizeChoices.setDefaultValue(getString(R.string.font_size_normal));
        fontSizeChoices.setTitle(R.string.TapPreferenceActivity_font_title);
        fontSizeChoices.setSummary(prefs.getString(FONTSIZE,
                getString(R.string.font_size_normal)));

        fontSizeChoices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });

        layoutGroup.addPreference(fontSizeChoices);
        // enable bbcode
        CheckBoxPreference bbcode_pref = new CheckBoxPreference(this);
        bbcode_pref.setKey(BBCODE);
        bbcode_pref.setTitle(R.string.TapPreferenceActivity_bbcode);
        // Default false matches the fallback in isEnableBBCode.
        bbcode_pref.setDefaultValue(false);
        layoutGroup.addPreference(bbcode_pref);

        // show smilies
        CheckBoxPreference showSmilies = new CheckBoxPreference(this);
        showSmilies.setKey(SMILIES);
        showSmilies.setTitle(R.string.TapPreferenceActivity_smilies);
        // Default true matches the fallback in isEnableSmilies.
        showSmilies.setDefaultValue(true);
        layoutGroup.addPreference(showSmilies);

        // Signatures
        PreferenceCategory signGroup = new PreferenceCategory(mActivity);
        signGroup.setTitle(this.getText(R.string.Signatures).toString());
        root.addPreference(signGroup);

        // sign
        ListPreference sign_choices = new ListPreference(this);
        sign_choices.setDefaultValue(getString(R.string.tapatalk_singature_2));
        sign_choices.setKey(SIGNPREFENCE);
        sign_choices.setTitle(R.string.perfernence_sign_flag_title);
        sign_choices.setDialogTitle(R.string.perfernence_sign_flag_title);
        // Because mActivity is this settings screen, getSingature returns the choice label rather
        // than the custom text when the custom option is stored.
        sign_choices.setSummary(getSingature(mActivity));
        // Displayed entries are the formatted labels, while stored values are the raw array
        // strings; both lists have four items, so a pick stores the raw string at the same index.
        sign_choices.setEntries(getSingatureList());
        sign_choices.setEntryValues(R.array.tapatalk_signature);

        sign_choices.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The summary goes through getSingature, so it shows the resolved signature text
                // for the new choice instead of the raw stored value.
                preference.setSummary(getSingature(mActivity,
                        newValue.toString()));

                return true;
            }

        });
        signGroup.addPreference(sign_choices);
        // customer signature
        EditTextPreference custmoerSign = new EditTextPreference(this);
        custmoerSign.setKey(CUSTOMERSIGNPREFENCE);
        custmoerSign.setTitle(R.string.perfernence_sign_customer_flag_title);
        custmoerSign.setDialogTitle(R.string.perfernence_sign_customer_flag_title);

        // Shows an empty summary until a custom signature has been saved.
        custmoerSign.setSummary(prefs.getString(CUSTOMERSIGNPREFENCE, ""));

        custmoerSign.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });

        signGroup.addPreference(custmoerSign);

        // Thread
        PreferenceCategory postsGroup = new PreferenceCategory(mActivity);
        // Unlike the other categories, this title is a literal rather than a string resource.
        postsGroup.setTitle("Threads");
        root.addPreference(postsGroup);

        ListPreference postcount = new ListPreference(this);
        postcount.setDefaultValue(getString(R.string.post_per_page_1));
        postcount.setEntries(R.array.post_per_page);
        postcount.setEntryValues(R.array.post_per_page);
        postcount.setDialogTitle(R.string.postperpage_choices_title);
        postcount.setKey(POSTCOUNTPREF);
        postcount.setTitle(R.string.postperpage_choices_title);
        // The summary is the stored choice, a space, then the summary suffix; with nothing stored
        // it starts with the post_per_page_1 text.
        postcount.setSummary(prefs.getString(POSTCOUNTPREF,
                getString(R.string.post_per_page_1))
                + " " + getString(R.string.postperpage_summery));

        postcount.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Rebuilds the same count plus suffix form for the newly picked value.
                preference.setSummary(newValue.toString()
                        + " " + mActivity.getString(R.string.postperpage_summery));
                return true;
            }
        });
        postsGroup.addPreference(postcount);

        // jump to unread / first unread
        ListPreference jumpunread = new ListPreference(this);
        jumpunread.setDefaultValue(getString(R.string.jump_unread_first_unread));
        jumpunread.setKey(JUMPUNREAD);
        jumpunread.setTitle(R.string.jump_unread_title);
        jumpunread.setDialogTitle(R.string.jump_unread_title);
        // getLandBehavior returns the stored string unchanged, or the first-unread text when
        // unset.
        jumpunread.setSummary(getLandBehavior(mActivity));
        jumpunread.setEntries(R.array.landing_behavior);
        jumpunread.setEntryValues(R.array.landing_behavior);

        jumpunread.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(getLandBehavior(mActivity,
                        newValue.toString()));
                return true;
            }
        });
        postsGroup.addPreference(jumpunread);

        // Miscellaneous
        PreferenceCategory miscellaneousGroup = new PreferenceCategory(mActivity);
        miscellaneousGroup.setTitle(R.string.TapPreferenceActivity_miscellaneous);
        root.addPreference(miscellaneousGroup);
        // sfr
        CheckBoxPreference sfrPref = new CheckBoxPreference(this);
        sfrPref.setKey(SFRPREF);
        sfrPref.setTitle(R.string.TapPreferenceActivity_sfr_title);
        // Default false matches the fallback in getSFR.
        sfrPref.setDefaultValue(false);
        miscellaneousGroup.addPreference(sfrPref);
        // ad
        adPref = new CheckBoxPreference(this);
        adPref.setKey(AD);
        adPref.setTitle(R.string.TapPreferenceActivity_ads_title);
        // Default true matches the fallback in isAdsOpen.
        adPref.setDefaultValue(true);
        adPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A CheckBoxPreference delivers its new state as a Boolean; only unticking opens
                // the confirm dialog, while ticking is accepted with no prompt.
                boolean isOpen = (Boolean) newValue;
                if (!isOpen)
                    mActivity.showDialog(AD_BANNER_CONFIRM_DIALOG);
                // The unticked state is saved at once; the dialog's buttons then either keep it or
                // restore true.
                return true;
            }
        });
        miscellaneousGroup.addPreference(adPref);

        return root;
    }

    /**
     * Builds the display labels: index 1 is formatted with the device model and app title, index 2
     * with the model, and indexes 0 and 3 are used as is. The array must hold at least four
     * strings or indexing throws.
     */
    public String[] getSingatureList() {
        String[] raw_signatures = mActivity.getResources().getStringArray(R.array.tapatalk_signature);
        return new String[] {raw_signatures[0], String.format(raw_signatures[1], Build.MODEL, getString(R.string.app_title)),
                String.format(raw_signatures[2], Build.MODEL), raw_signatures[3]};
    }

    public static boolean getSFR(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // False when the key has never been written, matching the checkbox default.
        return prefs.getBoolean(SFRPREF, false);
    }

    public static boolean isEnableBBCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(BBCODE, false);
    }

    public static boolean isEnableSmilies(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // True when unset, matching the checkbox default.
        return prefs.getBoolean(SMILIES, true);
    }

    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns false only when the stored text equals the dark-theme string, ignoring case; a
     * missing, empty or other value counts as light.
     */
    public static boolean isLightTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = prefs.getString(THREADTHEME, "");

        if (choice.equalsIgnoreCase(context.getResources().getString(R.string.TapPreferenceActivity_thread_theme_dark)))
            return false;
        else
            return true;
    }

    public static boolean isAdsOpen(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(AD, true);
    }

    public static String getTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the raw stored theme text, falling back to the light-theme string.
        return prefs.getString(THREADTHEME, context.getString(R.string.TapPreferenceActivity_thread_theme_light));
    }

    /**
     * Resolves a signature choice into the text to use. A null choice reads the stored
     * SIGNPREFENCE value, with an empty string when unset. The comparisons only match when the
     * stored array values equal the tapatalk_singature_N resources.
     */
    public static String getSingature(Context context, String choice) {

        String[] raw_signatures = context.getResources().getStringArray(R.array.tapatalk_signature);
        String singature;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selected = choice;
        // Lets the change listener resolve a value that has not been saved yet, while other
        // callers pass null to use the stored one.
        if (selected == null)
            selected = prefs.getString(SIGNPREFENCE, "");
        // The first option yields null, so callers must handle a null signature.
        if (selected.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_1)))
            singature = null;
        else if (selected.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_2)))
            singature = String.format(raw_signatures[1], Build.MODEL, context.getString(R.string.app_title));
        else if (selected.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_3)))
            singature = String.format(raw_signatures[2], Build.MODEL);
        else if (selected.equalsIgnoreCase(context.getResources().getString(R.string.tapatalk_singature_4)))
            // inside the settings screen the choice itself is shown, elsewhere the custom signature text
            singature = (context instanceof TapPreferenceActivity) ? selected : prefs.getString(CUSTOMERSIGNPREFENCE, "");
        else
            singature = String.format(raw_signatures[1], Build.MODEL, context.getString(R.string.app_title));

        return singature;
    }

    /**
     * Convenience form that always resolves the stored choice.
     */
    public static String getSingature(Context context) {

        return getSingature(context, null);
    }

    /**
     * Maps the stored upload-quality text to 2, 3 or 1; an unset or unknown value returns 2, the
     * same as the better-quality choice.
     */
    public static int getUploadQuality(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = prefs.getString(UPLOADQUALITYPREF, "");

        if (choice.equalsIgnoreCase(context.getResources().getString(R.string.TapPreferenceActivity_upload_better_quality)))
            return 2;
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.TapPreferenceActivity_upload_fast_transfer)))
            return 3;
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.TapPreferenceActivity_upload_full)))
            return 1;
        else
            return 2;
    }

    /**
     * Returns the resource text rather than the stored string, so a case-only difference is
     * normalized; an unset or unknown value gives the topic title.
     */
    public static String getInitialTab(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = prefs.getString(TABPREF, "");

        if (choice.equalsIgnoreCase(context.getResources().getString(R.string.forumnavigateactivity_string_TOPICTITLE)))
            return context.getText(R.string.forumnavigateactivity_string_TOPICTITLE).toString();
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.forumnavigateactivity_string_FORUMTITLE)))
            return context.getText(R.string.forumnavigateactivity_string_FORUMTITLE).toString();
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.forumnavigateactivity_string_SUBSCRIBETITLE)))
            return context.getText(R.string.forumnavigateactivity_string_SUBSCRIBETITLE).toString();
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.PM_Title)))
            return context.getText(R.string.PM_Title).toString();
        else
            return context.getText(R.string.forumnavigateactivity_string_TOPICTITLE).toString();
    }

    /**
     * Returns 17 only for the large choice; normal, unset and unknown values all return 0.
     */
    public static int getFontSize(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = prefs.getString(FONTSIZE, "");

        if (choice.equalsIgnoreCase(context.getResources().getString(R.string.font_size_normal)))
            return 0;
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.font_size_large)))
            return 17;
        else
            return 0;
    }



    /**
     * Maps the stored text to a page size; for example, a stored value equal to the
     * post_per_page_3 string returns 30, and an empty or unknown value returns 10.
     */
    public static int getPostPerPageChoice(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String choice = prefs.getString(POSTCOUNTPREF, "");

        if (choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_1)))
            return POST_PER_PAGE_CHOICE_1;
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_2)))
            return POST_PER_PAGE_CHOICE_2;
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_3)))
            return POST_PER_PAGE_CHOICE_3;
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_4)))
            return POST_PER_PAGE_CHOICE_4;
        else if (choice.equalsIgnoreCase(context.getResources().getString(R.string.post_per_page_5)))
            return POST_PER_PAGE_CHOICE_5;
        else
            return POST_PER_PAGE_CHOICE_1;
    }



    /**
     * Only the clear-history and notification entries register this listener, and both have keys,
     * so key is not null here; returning true marks the click as handled.
     */
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(CLEANSEARCHHISTORY)) {
            // Clearing waits for the user's confirmation in onCreateDialog.
            showDialog(CLEAR_SHORTCUTS_CONFIRM_DIALOG);
        } else if (key.equals(NOTIFICATION)) {
            Intent notifyIntent = new Intent(this, NotificationSetting.class);
            startActivity(notifyIntent);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog (int id) {
        Dialog dialog;
        // The activity calls this only the first time an id is shown and reuses the dialog on
        // later showDialog calls, so the dialogs must not depend on per-call state.
        switch (id) {
            case CLEAR_SHORTCUTS_CONFIRM_DIALOG:
                // The negative button has no handler, so declining simply closes the dialog and
                // keeps the history.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.clear_shortcuts)
                        .setMessage(R.string.clear_shortcuts_prompt)
                        .setPositiveButton(R.string.agree,
                                new DialogInterface.OnClickListener () {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The authority and mode have to match the suggestion
                                        // provider that records the search history, or
                                        // clearHistory will not clear the stored queries.
                                        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(mActivity,
                                                SearchDirectoryProvider.AUTHORITY, SearchDirectoryProvider.MODE);
                                        suggestions.clearHistory();
                                    }
                                })
                        .setNegativeButton(R.string.disagree, null)
                        .create();
                break;
            case AD_BANNER_CONFIRM_DIALOG:
                // By the time this shows, the ad preference has already been saved as false by its
                // change listener.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.TapPreferenceActivity_ads_dialog_title)
                        .setMessage(R.string.TapPreferenceActivity_ads_dialog_content)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener () {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Confirms the choice; the preference is already unticked,
                                        // so this only restates false.
                                        adPref.setChecked(false);
                                    }
                                })
                        .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener () {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // setChecked writes true back to storage and does not call the
                                // change listener, so restoring the tick does not reopen this
                                // dialog.
                                adPref.setChecked(true);
                            }
                        })
                        .create();
                break;
            default:
                // An unknown id yields null, so no dialog is shown.
                dialog =  null;
        }

        return dialog;
    }

    /**
     * Returns the landing behaviour to show as the summary. A null choice reads the stored
     * JUMPUNREAD value and defaults to the first-unread string.
     */
    public static String getLandBehavior(Context context, String choice) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selected = choice;
        // Falls back to the first-unread string, the same default the preference is given.
        if (selected == null)
            selected = prefs.getString(JUMPUNREAD, context.getString(R.string.jump_unread_first_unread));

        // No mapping is applied; the choice is returned exactly as stored or given.
        return selected;
    }

    /**
     * Resolves the stored landing behaviour by passing a null choice.
     */
    public static String getLandBehavior(Context context) {
        return getLandBehavior(context, null);
    }
}
