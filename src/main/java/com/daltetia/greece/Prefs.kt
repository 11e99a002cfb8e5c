/*
 * Wraps one private SharedPreferences file in typed Kotlin properties, so callers read and write
 * saved settings, account fields, cached list strings and popup flags through plain property
 * access. Each instance opens the file once in its initializer, and every getter then reads
 * directly from that handle. Each setter opens an editor, stores one key and calls apply(). save()
 * is the only writer that uses commit(), and getValueString() is the only read that returns null
 * for a missing key instead of a default. Stored data is bound to the exact text of the key
 * constants, not to their Kotlin names.
 */
package com.daltetia.greece

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds no values of its own besides key names and the SharedPreferences handle. Every get goes to
 * the file's in-memory map, so a value set through one Prefs instance is visible through another
 * on its next read.
 */
class Prefs(context: Context) {

    /**
     * Must stay above prefs. Property initializers run top to bottom, so if prefs were declared
     * first, this field would still be null when getSharedPreferences is called.
     */
    val PREFS_FILENAME = "com.daltetia.greece.prefs"
    /**
     * These strings are what is stored on the device. Renaming a constant is harmless, but
     * changing its text leaves values already saved under the old text unreachable, and the
     * matching getter then falls back to its default.
     */
    val EMAIL_ADDRESS = "email_address"
    val PREV_EMAIL_ADDRESS = "prev_email_address"
    val CUSTOMER_ID = "customer_id"
    val CUSTOMER_TYPE = "customer_type"
    val AUTH_TOKEN = "auth_token"
    val IS_DOMAIN = "isDomain"
    val LOGIN_TYPE = "login_type"
    val NAME = "name"
    val LOGIN_THROUGH = "login_through"
    val IMG_DOWNLOADED = "img_downloaded"
    val PRE_DATE = "prev_date"
    val MEDITATION_ID = "meditation_id"
    val DOWNLOAD_ID = "download_id"
    val GOOGLE_FIT = "google_fit"
    val PROFILE_PIC = "profile_pic"
    val TEAM_END_DATE = "team_end_date"
    val TEAM_PURCHASE_DATE = "team_purchase_date"
    val SUB_PUR = "subscription_purchased"
    val COMP_SUB_PUR = "company_subscription_purchased"
    val SUB_TYPE = "subscription_type"
    val PUR_DATE = "purchase_date"
    val LETEST_APP_VERSION = "version_name"
    val VERSION_UPDATE_DATE = "update_date"
    val ASK_PERMISSION_FIRST = "ask_permission_first"
    val CORCE_LIST = "corcelist"
    val PREF_DEVICE_TOKEN = "dtoken"
    val PREF_D_TOKEN = "dt"
    val PREF_CLICK_ACTION = "click"
    val PREF_SESSION_ID = "sid"
    val NOTI_MESSAGE = "not_msg"
    val IS_FIRST = "is_first"
    val IS_FIRST_HUWAIE = "is_first_huwaie"
    val DEVICE_BRAND = "device"
    val COURSE_CPMPLETED = "corsecompete"
    val CHAPTER_SIZE = "chaptersize"
    val TODAY_PLAYED = "todayplayed"
    val COMPLETED_CHAPTER_SIZE = "comlchaptersize"
    val THOUGHT_HOW = "how"
    val THOUGHT_TIME = "time"
    val THOUGHT_SITUATION = "situation"
    val SENSE_SENSE = "sense"
    val SENSE_WHERE = "where"
    val FEELLINGS = "feelings"

    val PREVIOUS_DATE_JOUNERAL = "pdate"

    val M_K = "k"

    val JOUNERAL_TODAY = "jtoday"
    val JOUNERAL_HOW = "jhow"
    val JOUNERAL_TIME = "jtime"
    val JOUNERAL_SITUATION = "jsituation"
    val JOUNERAL_FEELINGS = "jfeelings"
    val JOUNERAL_SENSE = "jsense"
    val JOUNERAL_SENSEWHERE = "jsensewhere"
    val JOUNERAL_7_DAY = "7day"
    val THOUGHT_SELECTED = "tselected"
    val SENSE_SELECTED = "sselected"
    val FELLINGS_SELECTED = "fselected"
    val SAVED_TODAY_DATA = "savedtodayj"
    val FIRST_10DAYS = "tendays"
    val TODAY_JOUNERAL_SAVED = "todays"

    val FOME_HOME_MEDITATION = "from"

    val PREVIOUS_THOUGHT_HOW = "phow"
    val PREVIOUS_THOUGHT_TIME = "pptime"
    val PREVIOUS_THOUGHT_SITUATION = "psituation"
    val PREVIOUS_SENSE_SENSE = "psense"
    val PREVIOUS_SENSE_WHERE = "pwhere"
    val PREVIOUS_FEELLINGS = "pfeelings"

    val SOUND_LIST = "soundlist"

    val CHOOSE_MEDITATION_LIST = "c-m_list"
    val CHOOSE_MEDITATION_TAG_LIST = "c-m_tlist"
    val CHOOSE_MEDITATION_TAG_POSION = "c-m_t_pos"


    val SLEEP_SOUND_TAG_LIST = "s_sound_t_list"
    val SLEEP_SOUND_TAG_POSION = "s_sound_t_pos"

    val SLEEP_STORY_TAG_LIST = "s_story_t_list"
    val SLEEP_STORY_TAG_POSION = "s_story_t_pos"

    val COURSE_TAG_LIST = "cuurse_t_list"
    val COURSE_TAG_POSION = "cuurse_t_pos"

    val STORY_LIST = "storylist"
    val DILOG_CANCELED = "dilog"

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can open the file. The platform returns a
     * single SharedPreferences object per file name, so all Prefs instances share one in-memory
     * map.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, 0)



    /**
     * Like every setter here, apply() updates the in-memory map at once and writes to disk in the
     * background. A read made right after a set therefore sees the new value before the write
     * finishes.
     */
    var is_domain: Boolean
        get() = prefs.getBoolean(IS_DOMAIN, false)
        set(value) = prefs.edit().putBoolean(IS_DOMAIN, value).apply()

    /////////////////////////////////////////////////////////////////////////////////////////////////////// data change
    val DAILY_MEDITATION_DATA_CHANGE = "daily_medi_data_change"
    val CHOOSE_MEDITATION_DATA_CHANGE = "choose_medi_data_change"
    val STORY_DATA_CHANGE = "story_data_change"
    val SOUND_DATA_CHANGE = "sound_data_change"
    val COURSE_DATA_CHANGE = "course_data_change"
    val FAVORITE_DATA = "fav_data"

    /**
     * Returns false when the key has never been written, so a fresh install or cleared app data
     * reads as no change. Each flag has its own key, so setting one leaves the other four
     * untouched.
     */
    var is_daily_meditation_data_change: Boolean
        get() = prefs.getBoolean(DAILY_MEDITATION_DATA_CHANGE, false)
        set(value) = prefs.edit().putBoolean(DAILY_MEDITATION_DATA_CHANGE, value).apply()

    var is_choose_meditation_data_change: Boolean
        get() = prefs.getBoolean(CHOOSE_MEDITATION_DATA_CHANGE, false)
        set(value) = prefs.edit().putBoolean(CHOOSE_MEDITATION_DATA_CHANGE, value).apply()

    var is_story_data_change: Boolean
        get() = prefs.getBoolean(STORY_DATA_CHANGE, false)
        set(value) = prefs.edit().putBoolean(STORY_DATA_CHANGE, value).apply()

    var is_sound_data_change: Boolean
        get() = prefs.getBoolean(SOUND_DATA_CHANGE, false)
        set(value) = prefs.edit().putBoolean(SOUND_DATA_CHANGE, value).apply()

    var is_course_data_change: Boolean
        get() = prefs.getBoolean(COURSE_DATA_CHANGE, false)
        set(value) = prefs.edit().putBoolean(COURSE_DATA_CHANGE, value).apply()

    /**
     * String getters pass a non-null default and return it when the key is absent. Assigning null
     * makes putString remove the key, so the next get returns the default rather than null, even
     * though the type is nullable.
     */
    var favouriteData: String?
        get() = prefs.getString(FAVORITE_DATA, "")
        set(value) = prefs.edit().putString(FAVORITE_DATA, value).apply()

//////////////////////////////////////////////////////////////////////////////////////////////////// data change

    val IS_DOWNLOD_POPUP = "is_d_popup"
    val IS_SLEEP_DOWNLOD_POPUP = "is_s_d_popup"
    val IS_MEDITATION_BG_POPUP = "is_m_bg_popup"
    val IS_CHOOSE_MEDITATION_BG_POPUP = "is_cm_bg_popup"
    val IS_COURSE_POPUP = "is_course_popup"
    val IS_THOUGHT_START_POPUP = "is_thought_start_popup"
    val IS_THOUGHT_SAVE_POPUP = "is_thought_save_popup"
    val IS_THOUGHT_3DAY_POPUP = "is_thought_3day_popup"
    val IS_THOUGHT_HISTORY_POPUP = "is_thought_history_popup"
    val IS_GOTO_JOUNERAL_POPUP = "is_goto_popup"
    val IS_PUSH_NOTIFICATION = "is_push_noti"
    val IS_EMAIL_EDUCATIONAL = "is_email_edu"
    val IS_EMAIL_OFFERS = "is_email_offers"
    val IS_PERSONAL_ADDS = "is_personalised_ads"
    val IS_DILOG_FIRT = "is_dilog_first"
    val IS_SEARCH_POPUP = "is_search_popup"
    val SEARCH_LIST = "search_l"


    var is_dilog_first: Boolean
        get() = prefs.getBoolean(IS_DILOG_FIRT, false)
        set(value) = prefs.edit().putBoolean(IS_DILOG_FIRT, value).apply()


    /**
     * This and the three switches below read false until a value is stored. A stored false and a
     * never-stored key look the same to callers.
     */
    var is_push_notification: Boolean
        get() = prefs.getBoolean(IS_PUSH_NOTIFICATION, false)
        set(value) = prefs.edit().putBoolean(IS_PUSH_NOTIFICATION, value).apply()


    var is_email_education: Boolean
        get() = prefs.getBoolean(IS_EMAIL_EDUCATIONAL, false)
        set(value) = prefs.edit().putBoolean(IS_EMAIL_EDUCATIONAL, value).apply()

    var is_email_offers: Boolean
        get() = prefs.getBoolean(IS_EMAIL_OFFERS, false)
        set(value) = prefs.edit().putBoolean(IS_EMAIL_OFFERS, value).apply()

    var is_personalised_ads: Boolean
        get() = prefs.getBoolean(IS_PERSONAL_ADDS, false)
        set(value) = prefs.edit().putBoolean(IS_PERSONAL_ADDS, value).apply()

    /**
     * Unlike the switches above, most popup flags default to true, so each reads true on a fresh
     * install until something stores false. is_thought_3day_popup is the one popup flag that
     * starts at false.
     */
    var is_meditation_bg_popup: Boolean
        get() = prefs.getBoolean(IS_MEDITATION_BG_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_MEDITATION_BG_POPUP, value).apply()

    var is_choose_meditation_bg_popup: Boolean
        get() = prefs.getBoolean(IS_CHOOSE_MEDITATION_BG_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_CHOOSE_MEDITATION_BG_POPUP, value).apply()

    var is_downloaded_popup: Boolean
        get() = prefs.getBoolean(IS_DOWNLOD_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_DOWNLOD_POPUP, value).apply()

    var is_sleep_downloaded_popup: Boolean
        get() = prefs.getBoolean(IS_SLEEP_DOWNLOD_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_SLEEP_DOWNLOD_POPUP, value).apply()

    var is_course_popup: Boolean
        get() = prefs.getBoolean(IS_COURSE_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_COURSE_POPUP, value).apply()

    var is_thought_start_popup: Boolean
        get() = prefs.getBoolean(IS_THOUGHT_START_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_THOUGHT_START_POPUP, value).apply()

    var is_thought_save_popup: Boolean
        get() = prefs.getBoolean(IS_THOUGHT_SAVE_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_THOUGHT_SAVE_POPUP, value).apply()

    var is_search_popup: Boolean
        get() = prefs.getBoolean(IS_SEARCH_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_SEARCH_POPUP, value).apply()

    var is_thought_3day_popup: Boolean
        get() = prefs.getBoolean(IS_THOUGHT_3DAY_POPUP, false)
        set(value) = prefs.edit().putBoolean(IS_THOUGHT_3DAY_POPUP, value).apply()

    var is_thought_history_popup: Boolean
        get() = prefs.getBoolean(IS_THOUGHT_HISTORY_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_THOUGHT_HISTORY_POPUP, value).apply()

    var is_goto_jounarak_popup: Boolean
        get() = prefs.getBoolean(IS_GOTO_JOUNERAL_POPUP, true)
        set(value) = prefs.edit().putBoolean(IS_GOTO_JOUNERAL_POPUP, value).apply()




    /**
     * Although this is named like a flag, it is kept as a String. Reading the same key with
     * getBoolean anywhere else would throw ClassCastException, because SharedPreferences checks
     * the stored type.
     */
    var isDilogCanceled: String?
        get() = prefs.getString(DILOG_CANCELED, "")
        set(value) = prefs.edit().putString(DILOG_CANCELED, value).apply()



    var isfromhome: String?
        get() = prefs.getString(FOME_HOME_MEDITATION, "")
        set(value) = prefs.edit().putString(FOME_HOME_MEDITATION, value).apply()

    /**
     * The previous-value fields use keys separate from thoughthow, sense, feelings and the others
     * further down. Moving a current value into its previous slot needs an explicit read and write
     * by the caller; nothing here copies one into the other.
     */
    var previousthoughthow: String?
        get() = prefs.getString(PREVIOUS_THOUGHT_HOW, "")
        set(value) = prefs.edit().putString(PREVIOUS_THOUGHT_HOW, value).apply()

    var previousthoughttime: String?
        get() = prefs.getString(PREVIOUS_THOUGHT_TIME, "")
        set(value) = prefs.edit().putString(PREVIOUS_THOUGHT_TIME, value).apply()

    var previousthoughtsituation: String?
        get() = prefs.getString(PREVIOUS_THOUGHT_SITUATION, "")
        set(value) = prefs.edit().putString(PREVIOUS_THOUGHT_SITUATION, value).apply()

    var previoussense: String?
        get() = prefs.getString(PREVIOUS_SENSE_SENSE, "")
        set(value) = prefs.edit().putString(PREVIOUS_SENSE_SENSE, value).apply()

    var previoussensewhere: String?
        get() = prefs.getString(PREVIOUS_SENSE_WHERE, "")
        set(value) = prefs.edit().putString(PREVIOUS_SENSE_WHERE, value).apply()

    var previousfeelings: String?
        get() = prefs.getString(PREVIOUS_FEELLINGS, "")
        set(value) = prefs.edit().putString(PREVIOUS_FEELLINGS, value).apply()


    /**
     * Each journal field is an independent key. Writing one neither clears nor updates any thought
     * or previous field, so callers that need them to match must set each one.
     */
    var jouneraltoday: String?
        get() = prefs.getString(JOUNERAL_TODAY, "")
        set(value) = prefs.edit().putString(JOUNERAL_TODAY, value).apply()

    var thoughtselected: String?
        get() = prefs.getString(THOUGHT_SELECTED, "")
        set(value) = prefs.edit().putString(THOUGHT_SELECTED, value).apply()

    var todaysjounarlsaved: String?
        get() = prefs.getString(TODAY_JOUNERAL_SAVED, "")
        set(value) = prefs.edit().putString(TODAY_JOUNERAL_SAVED, value).apply()

    var feelingdselected: String?
        get() = prefs.getString(SENSE_SELECTED, "")
        set(value) = prefs.edit().putString(SENSE_SELECTED, value).apply()

    var senseselected: String?
        get() = prefs.getString(FELLINGS_SELECTED, "")
        set(value) = prefs.edit().putString(FELLINGS_SELECTED, value).apply()


    var jouneral_7_day: String?
        get() = prefs.getString(JOUNERAL_7_DAY, "")
        set(value) = prefs.edit().putString(JOUNERAL_7_DAY, value).apply()


    var jouneral_how: String?
        get() = prefs.getString(JOUNERAL_HOW, "")
        set(value) = prefs.edit().putString(JOUNERAL_HOW, value).apply()


    var jouneral_time: String?
        get() = prefs.getString(JOUNERAL_TIME, "")
        set(value) = prefs.edit().putString(JOUNERAL_TIME, value).apply()


    var jouneral_situation: String?
        get() = prefs.getString(JOUNERAL_SITUATION, "")
        set(value) = prefs.edit().putString(JOUNERAL_SITUATION, value).apply()


    var jouneral_feelings: String?
        get() = prefs.getString(JOUNERAL_FEELINGS, "")
        set(value) = prefs.edit().putString(JOUNERAL_FEELINGS, value).apply()


    var jouneral_sense: String?
        get() = prefs.getString(JOUNERAL_SENSE, "")
        set(value) = prefs.edit().putString(JOUNERAL_SENSE, value).apply()


    var jouneral_sensewhere: String?
        get() = prefs.getString(JOUNERAL_SENSEWHERE, "")
        set(value) = prefs.edit().putString(JOUNERAL_SENSEWHERE, value).apply()


    /**
     * Int getters default to 0. If the same key was ever stored with another type, for example as
     * a String through save(), getInt throws ClassCastException instead of returning 0.
     */
    var chaptersize: Int
        get() = prefs.getInt(CHAPTER_SIZE, 0)
        set(value) = prefs.edit().putInt(CHAPTER_SIZE, value).apply()

    var completedchaptersize: Int
        get() = prefs.getInt(COMPLETED_CHAPTER_SIZE, 0)
        set(value) = prefs.edit().putInt(COMPLETED_CHAPTER_SIZE, value).apply()

    /**
     * Defaults to the literal "SESSION" rather than an empty string. A caller that branches on
     * this value therefore takes the SESSION case whenever nothing was stored.
     */
    var clickaction: String?
        get() = prefs.getString(PREF_CLICK_ACTION, "SESSION")
        set(value) = prefs.edit().putString(PREF_CLICK_ACTION, value).apply()


    var previousdateJouneral: String?
        get() = prefs.getString(PREVIOUS_DATE_JOUNERAL, "")
        set(value) = prefs.edit().putString(PREVIOUS_DATE_JOUNERAL, value).apply()


    var mykey: String?
        get() = prefs.getString(M_K, "")
        set(value) = prefs.edit().putString(M_K, value).apply()

    var thoughthow: String?
        get() = prefs.getString(THOUGHT_HOW, "")
        set(value) = prefs.edit().putString(THOUGHT_HOW, value).apply()

    var thoughttime: String?
        get() = prefs.getString(THOUGHT_TIME, "")
        set(value) = prefs.edit().putString(THOUGHT_TIME, value).apply()

    var thoughtsituation: String?
        get() = prefs.getString(THOUGHT_SITUATION, "")
        set(value) = prefs.edit().putString(THOUGHT_SITUATION, value).apply()


    var sense: String?
        get() = prefs.getString(SENSE_SENSE, "")
        set(value) = prefs.edit().putString(SENSE_SENSE, value).apply()

    var sensewhere: String?
        get() = prefs.getString(SENSE_WHERE, "")
        set(value) = prefs.edit().putString(SENSE_WHERE, value).apply()


    var feelings: String?
        get() = prefs.getString(FEELLINGS, "")
        set(value) = prefs.edit().putString(FEELLINGS, value).apply()

    var brand: String?
        get() = prefs.getString(DEVICE_BRAND, "")
        set(value) = prefs.edit().putString(DEVICE_BRAND, value).apply()


    /**
     * Stored as a String, not a Boolean. It has to be read back through this property or
     * getString; any typed read of the same key fails with ClassCastException.
     */
    var isfirst: String?
        get() = prefs.getString(IS_FIRST, "")
        set(value) = prefs.edit().putString(IS_FIRST, value).apply()

    var jonuraltodatdatasaved: String?
        get() = prefs.getString(SAVED_TODAY_DATA, "")
        set(value) = prefs.edit().putString(SAVED_TODAY_DATA, value).apply()


    var isfirsthuwaie: String?
        get() = prefs.getString(IS_FIRST_HUWAIE, "")
        set(value) = prefs.edit().putString(IS_FIRST_HUWAIE, value).apply()

    var sessionid: String?
        get() = prefs.getString(PREF_SESSION_ID, "")
        set(value) = prefs.edit().putString(PREF_SESSION_ID, value).apply()

    var devicetoken: String?
        get() = prefs.getString(PREF_DEVICE_TOKEN, "")
        set(value) = prefs.edit().putString(PREF_DEVICE_TOKEN, value).apply()


    var emailAddress: String?
        get() = prefs.getString(EMAIL_ADDRESS, "")
        set(value) = prefs.edit().putString(EMAIL_ADDRESS, value).apply()

    var notification_message: String?
        get() = prefs.getString(NOTI_MESSAGE, "")
        set(value) = prefs.edit().putString(NOTI_MESSAGE, value).apply()

    /**
     * The whole list arrives and leaves as one String, and this class does no parsing or
     * validation. Whatever format the writer used is the format the next reader must parse, and a
     * partial write is simply the last value stored.
     */
    var corcelist: String?
        get() = prefs.getString(CORCE_LIST, "")
        set(value) = prefs.edit().putString(CORCE_LIST, value).apply()


    var choosemeditationlist: String?
        get() = prefs.getString(CHOOSE_MEDITATION_LIST, "")
        set(value) = prefs.edit().putString(CHOOSE_MEDITATION_LIST, value).apply()

    var choosemeditationtaglist: String?
        get() = prefs.getString(CHOOSE_MEDITATION_TAG_LIST, "")
        set(value) = prefs.edit().putString(CHOOSE_MEDITATION_TAG_LIST, value).apply()

    /**
     * Because 0 is also the default, a stored position of 0 and a never-stored position cannot be
     * told apart. A caller indexing a tag list with this value gets the first entry in both cases.
     */
    var lastselectedtagpos: Int
        get() = prefs.getInt(CHOOSE_MEDITATION_TAG_POSION, 0)
        set(value) = prefs.edit().putInt(CHOOSE_MEDITATION_TAG_POSION, value).apply()


    var sleepStoryTagList: String?
        get() = prefs.getString(SLEEP_STORY_TAG_LIST, "")
        set(value) = prefs.edit().putString(SLEEP_STORY_TAG_LIST, value).apply()

    var lastSelectedStoryTagPos: Int
        get() = prefs.getInt(SLEEP_STORY_TAG_POSION, 0)
        set(value) = prefs.edit().putInt(SLEEP_STORY_TAG_POSION, value).apply()


    var sleepSoundTagList: String?
        get() = prefs.getString(SLEEP_SOUND_TAG_LIST, "")
        set(value) = prefs.edit().putString(SLEEP_SOUND_TAG_LIST, value).apply()

    var lastSelectedSoundTagPos: Int
        get() = prefs.getInt(SLEEP_SOUND_TAG_POSION, 0)
        set(value) = prefs.edit().putInt(SLEEP_SOUND_TAG_POSION, value).apply()


    var courseTagList: String?
        get() = prefs.getString(COURSE_TAG_LIST, "")
        set(value) = prefs.edit().putString(COURSE_TAG_LIST, value).apply()

    var lastSelectedCourseTagPos: Int
        get() = prefs.getInt(COURSE_TAG_POSION, 0)
        set(value) = prefs.edit().putInt(COURSE_TAG_POSION, value).apply()


    var soundlist: String?
        get() = prefs.getString(SOUND_LIST, "")
        set(value) = prefs.edit().putString(SOUND_LIST, value).apply()


    var storylist: String?
        get() = prefs.getString(STORY_LIST, "")
        set(value) = prefs.edit().putString(STORY_LIST, value).apply()


    var prevEmailAddress: String?
        get() = prefs.getString(PREV_EMAIL_ADDRESS, "")
        set(value) = prefs.edit().putString(PREV_EMAIL_ADDRESS, value).apply()

    var loginThrough: String?
        get() = prefs.getString(LOGIN_THROUGH, "")
        set(value) = prefs.edit().putString(LOGIN_THROUGH, value).apply()

    /**
     * Defaults to true, so the first read after install or cleared data returns true. It keeps
     * returning true until something stores false.
     */
    var askPermissionFirst: Boolean
        get() = prefs.getBoolean(ASK_PERMISSION_FIRST, true)
        set(value) = prefs.edit().putBoolean(ASK_PERMISSION_FIRST, value).apply()

    var imgDownloaded: Boolean
        get() = prefs.getBoolean(IMG_DOWNLOADED, false)
        set(value) = prefs.edit().putBoolean(IMG_DOWNLOADED, value).apply()

    var googleFit: Boolean
        get() = prefs.getBoolean(GOOGLE_FIT, false)
        set(value) = prefs.edit().putBoolean(GOOGLE_FIT, value).apply()

    var subPurchase: Boolean
        get() = prefs.getBoolean(SUB_PUR, false)
        set(value) = prefs.edit().putBoolean(SUB_PUR, value).apply()

    var compSubPurchase: Boolean
        get() = prefs.getBoolean(COMP_SUB_PUR, false)
        set(value) = prefs.edit().putBoolean(COMP_SUB_PUR, value).apply()


    var name: String?
        get() = prefs.getString(NAME, "")
        set(value) = prefs.edit().putString(NAME, value).apply()

    var iscorcecomplete: Boolean
        get() = prefs.getBoolean(COURSE_CPMPLETED, false)
        set(value) = prefs.edit().putBoolean(COURSE_CPMPLETED, value).apply()



    /**
     * Long getters default to 0, so 0 stands for both a stored 0 and no value at all. The same
     * holds for firsttendays and purchaseDate below.
     */
    var updatedate: Long
        get() = prefs.getLong(VERSION_UPDATE_DATE, 0)
        set(value) = prefs.edit().putLong(VERSION_UPDATE_DATE, value).apply()


    var firsttendays: Long
        get() = prefs.getLong(FIRST_10DAYS, 0)
        set(value) = prefs.edit().putLong(FIRST_10DAYS, value).apply()

    var purchaseDate: Long
        get() = prefs.getLong(PUR_DATE, 0)
        set(value) = prefs.edit().putLong(PUR_DATE, value).apply()


    /**
     * Defaults to the text "0.0" rather than an empty string. A caller comparing version strings
     * therefore always has a well-formed value, even when none was stored.
     */
    var lestestversion: String?
        get() = prefs.getString(LETEST_APP_VERSION, "0.0")
        set(value) = prefs.edit().putString(LETEST_APP_VERSION, value).apply()

    var profilePic: String?
        get() = prefs.getString(PROFILE_PIC, "")
        set(value) = prefs.edit().putString(PROFILE_PIC, value).apply()

    /**
     * Team dates are kept as Strings, while purchaseDate above is a Long. The two kinds need
     * different handling by callers, and this class converts neither.
     */
    var teamPurchaseDate: String?
        get() = prefs.getString(TEAM_PURCHASE_DATE, "")
        set(value) = prefs.edit().putString(TEAM_PURCHASE_DATE, value).apply()

    var teamEndDate: String?
        get() = prefs.getString(TEAM_END_DATE, "")
        set(value) = prefs.edit().putString(TEAM_END_DATE, value).apply()

    var subscriptionType: String?
        get() = prefs.getString(SUB_TYPE, "")
        set(value) = prefs.edit().putString(SUB_TYPE, value).apply()

    var customerId: String?
        get() = prefs.getString(CUSTOMER_ID, "")
        set(value) = prefs.edit().putString(CUSTOMER_ID, value).apply()

    var customerType: String?
        get() = prefs.getString(CUSTOMER_TYPE, "")
        set(value) = prefs.edit().putString(CUSTOMER_TYPE, value).apply()

    /**
     * Kept in the same private file as every other key. Clearing app data, or assigning null here,
     * removes it, and the getter then returns the default.
     */
    var authToken: String?
        get() = prefs.getString(AUTH_TOKEN, "")
        set(value) = prefs.edit().putString(AUTH_TOKEN, value).apply()


    /**
     * The 0 default again covers both an unset value and a stored zero. The same holds for
     * downloadId and todayplayed below.
     */
    var meditaionId: Int
        get() = prefs.getInt(MEDITATION_ID, 0)
        set(value) = prefs.edit().putInt(MEDITATION_ID, value).apply()

    var downloadId: Int
        get() = prefs.getInt(DOWNLOAD_ID, 0)
        set(value) = prefs.edit().putInt(DOWNLOAD_ID, value).apply()


    var prevDate: String?
        get() = prefs.getString(PRE_DATE, "")
        set(value) = prefs.edit().putString(PRE_DATE, value).apply()

    var loginType: String?
        get() = prefs.getString(LOGIN_TYPE, "")
        set(value) = prefs.edit().putString(LOGIN_TYPE, value).apply()

    var todayplayed: Int
        get() = prefs.getInt(TODAY_PLAYED, 0)
        set(value) = prefs.edit().putInt(TODAY_PLAYED, value).apply()


    /**
     * Writes any key as a String with commit(), which blocks the calling thread until the disk
     * write ends and returns whether it succeeded; that result is dropped here. Because the key is
     * free-form, saving under a key that a typed property reads as Boolean, Int or Long makes that
     * getter throw ClassCastException.
     */
    fun save(KEY_NAME: String, text: String) {
        val editor: android.content.SharedPreferences.Editor = prefs.edit()
        editor.putString(KEY_NAME, text)
        editor.commit()
    }

    /**
     * Unlike the String properties, this passes null as the default, so a missing key comes back
     * as null. A value written through save() or through any String setter with the same key is
     * returned unchanged.
     */
    fun getValueString(KEY_NAME: String): String? {
        return prefs.getString(KEY_NAME, null)
    }


    /**
     * Like the other list fields, this is one opaque String. Assigning null removes the key, and
     * the next get returns the default.
     */
    var searchList: String?
        get() = prefs.getString(SEARCH_LIST, "")
        set(value) = prefs.edit().putString(SEARCH_LIST, value).apply()
}
