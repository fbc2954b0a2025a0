/*
 * Stores app settings and scan results in one private SharedPreferences file opened by init. Every
 * accessor uses that shared static instance, so init must run before any other call or a
 * NullPointerException follows. Setters commit one key per call, and getters fall back to fixed
 * defaults when a key was never written.
 */
package com.pelsavio.tmmssuite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.util.LogUtil;

import java.util.Date;

/**
 * the manager of the SharedPreferences
 *
 */

public class AppPrefs {

	private static final String TAG = LogUtil.makeTag(AppPrefs.class);
	
	private static SharedPreferences prefs = null;
	private static String keyName = "com.pelsavio.safesync.key";
	
	private static Context context = null;
	
	private AppPrefs() {
	}

	/**
	 * init the preferences manager
	 * @param context
	 */
	public static void init(Context context) {
		
		// The context is kept so the preferences can be opened from it; calling init again reopens
		// the same named file.
		AppPrefs.context = context;
		
		AppPrefs.prefs = AppPrefs.context.getSharedPreferences("share_preference", Context.MODE_PRIVATE);
		
	}
	
	/**
	 * Always false, whatever is stored.
	 */
	public static boolean isEnabled() {
		return false;
	}
	
	/**
	 * stores a boolean value for the key
	 * @param key A string of the key of the preferences
	 * @param value boolean 
	 */
	public static void setBoolean(String key, boolean value) {
		// commit writes before returning; every setter here follows this edit, put, commit
		// pattern.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * return value for the key by boolean type
	 * @param key A string of the key of the preferences
	 * @param defaultValue boolean the defaultValue of the value
	 * @return boolean value for the corresponding key
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}
	
	/**
	 * sets the privacy counts
	 * @param value A String of the privacy count value
	 */
	public static void setPrivacyCount(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("privacy_cnt", value);
		editor.commit();
	}
	
	/**
	 * returns the privacy count value;
	 * @return A String, contains the value of the privacy count.
	 */
	public static String getPrivacyCount() {
		// The count is stored as a string, so the default is the string "0", not a number.
		return prefs.getString("privacy_cnt", "0");
	}
	
	
	/**
	 * Stores the malware count as a string, in the same way as the privacy count.
	 */
	public static void setMalwareCount(String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("malware_cnt", value);
		editor.commit();
	}
	
	/**
	 * sets the last threat scan number total
	 * @param value A int for the value
	 */
	public static void setLastThreatScanNum(int value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_threat_scan_num", value);
		editor.commit();
	}
	
	/**
	 * sets the last privacy scan number total
	 * @param value A int for the value
	 */
	public static void setLastPrivacyScanNum(int value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_privacy_scan_num", value);
		editor.commit();
	}
	
	/**
	 * gets the last privacy scan result total 
	 * @return The int value of the privacy scan result;
	 */
	public static int getLastPrivacyScanNum(){
		// Gives 0 when no value has been stored yet.
		return prefs.getInt("last_privacy_scan_num", 0);
	}
	
	/**
	 * sets the threat status
	 * @param value a int for the value
	 */
	public static void setLastThreatStatus(int value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_threat_status", value);
		editor.commit();
	}
	
	/**
	 * gets the last threat status
	 * @return int for the last threat status
	 */
	public static int getLastThreatStatus(){
		return prefs.getInt("last_threat_status", 0);
	}
	
	/**
	 * sets the privacy status
	 * @param value int value for the privacy status
	 */
	public static void setLastPrivacyStatus(int value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_privacy_status", value);
		editor.commit();
	}
	
	/**
	 * gets the last privacy status
	 * @return A int for the privacy status
	 */
	public static int getLastPrivacyStatus(){
		return prefs.getInt("last_privacy_status", 0);
	}
	
	/**
	 * sets the last Scan type
	 * @param value A int for the last scan type
	 */
	public static void setLastScanType(int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_scan_type", value);
		editor.commit();
	}
	
	/**
	 * gets the last scan type
	 * @return int
	 */
	public static int getLastScanType() {
		return prefs.getInt("last_scan_type", 0);
	}
	
	/**
	 * get the start time of record scan, storing the current time on first call
	 */
	public static long getScanRecordStartTime() {
		// On the first call, stores the current time in milliseconds since the epoch, so every
		// later call returns that same first time and the 0 default below is never reached.
		if(!prefs.contains("scan_record_start_time")) {
			long time = new Date().getTime();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("scan_record_start_time", time);
			editor.commit();
		}
		
		return prefs.getLong("scan_record_start_time", 0);
	}
	
    /**
     * sets whether there is the first scan alert
     * @param value A boolean for the first scan action.
     */
	public static void setFirstScanAlert(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		// The key is spelled first_scan_alart, so any reader must use that exact spelling.
		editor.putBoolean("first_scan_alart", value);
		editor.commit();
	}
	
	public static boolean isEulaAccepted() {
		// Goes through getBoolean, so an unset value counts as not accepted.
		return getBoolean("eula_accepted", false);
	}
	
	public static void setEulaAccepted(boolean value) {
		setBoolean("eula_accepted", value);
	}
	
	/**
     * setup the is scanning to be true or false
     * @param value A boolean, true while a scan is running.
     */
	public static void setScanning(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		// A stored true stays after a restart until it is set to false again.
		editor.putBoolean("is_scanning", value);
		editor.commit();
	}

	/**
	 * gets the "help improve tmms" setting, true by default
	 * @return boolean value of the setting
	 */
	public static boolean isHelpImproveTmms() {
		// Unlike the other flags, this one defaults to true when it was never set.
		return prefs.getBoolean("help_improve_tmms",true);
	}

	/**
	 * sets the time of scan
	 * @param value A long of the scan time.
	 */
	public static void setScanTime(long value) {
		SharedPreferences.Editor editor = prefs.edit();
		// Stored under scan_time, separate from scan_record_start_time, which
		// getScanRecordStartTime sets only once.
		editor.putLong("scan_time", value);
		editor.commit();
	}
	
	/**
	 * set if never show the rate recommend anymore
	 * @param value boolean
	 */
	public static void setNeverShowRateRecommend(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("never_show_rate_recommend", value);
		editor.commit();
	}

	/**
	 * set a mark if heartbleed bug found
	 * @param value
	 */
	public static void setHeartbleedFlag(boolean value) {
		// Shares the sys_heartbleed key with isHeartbleedEnabled, which reads false until a value
		// is set.
		setBoolean("sys_heartbleed", value);
	}

	/**
	 * check a mark if heartbleed bug found
	 * @return a mark if heartbleed bug found
	 */
	public static boolean isHeartbleedEnabled() {
		return getBoolean("sys_heartbleed", false);
	}
}
