/*
 * Stores the music player's settings and saved lists in three private SharedPreferences files:
 * on/off flags in STATE_PREFS, numbers and the last preset name in DATA_PREFS, and song lists,
 * equalizer presets and the top-rated map as JSON text in LIST_PREFS. Each getter reopens its file
 * by name through the stored Context and returns a fixed default when the key is absent. Each
 * setter writes one key and commits it at once, so another AppPrefs instance reads the new value
 * back. Lists pass through Gson and come back as new mutable ArrayLists, or null if never saved.
 * The top-rated map passes through org.json and comes back as a HashMap, empty if absent or
 * unreadable. No call needs another to have run first.
 */
package com.fenberen.musicplayerstyleoss.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.fenberen.musicplayerstyleoss.modelClasses.EqualizerPreset;
import com.fenberen.musicplayerstyleoss.modelClasses.MediaFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An instance holds only the Context. All stored state lives in the preference files, so any
 * number of instances can be created and used side by side.
 */
public class AppPrefs {
    /**
     * Name of the file holding boolean flags only. Every isX key below is read and written in this
     * file.
     */
    public final String STATE_PREFS = "STATE_PREFS";

    /**
     * Name of the file holding ints, the long song id and the preset name string.
     */
    public final String DATA_PREFS = "DATA_PREFS";

    /**
     * Name of the file holding JSON text: the five song lists, the preset list and the top-rated
     * map.
     */
    public final String LIST_PREFS = "LIST_PREFS";

    /**
     * Scratch field that every accessor reassigns before use. No method relies on a value left in
     * it by an earlier call.
     */
    private SharedPreferences appSharedPrefs;

    /**
     * Like appSharedPrefs, it is overwritten by each setter. It is only used within the setter
     * that set it.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Each of these String fields is a key inside one of the preference files. Changing a value
     * leaves data saved under the old key unreachable.
     */
    private String isRepeat = "isRepeat";

    private String isArtistListGrid = "isArtistListGrid";

    private String isNightMode = "isNightMode";

    private String isShuffle = "isShuffle";

    private String isPlaying = "isPlaying";

    private String isCrossFading = "isCrossFading";

    private String isEqualizerOn = "isEqualizerOn";

    private String isMediaLoaded = "isMediaLoaded";

    private String isPresetListSaved = "isPresetListSaved";

    private String isCurrentQueueAllSongs = "isCurrentQueueAllSongs";

    private String lastSongPlayedId = "lastSongPlayedId";

    private String lastSongPosition = "lastSongPosition";

    private String lastSongDuration = "lastSongDuration";

    private String lastSongProgress = "lastSongProgress";

    private String lastPresetNumber = "lastPresetNumber";

    private String lastPreset = "lastPreset";

    private String currentPlayerIndex = "currentPlayerIndex";

    /**
     * The list save and load methods use literal keys equal to this field's value, "songsList",
     * and to the values of the list fields that follow. Editing a field's value here does not move
     * where those lists are stored.
     */
    private String songsList = "songsList";

    private String orignalList = "orignalList";

    private String topRatedList = "topRatedList";

    private String recentlyAddedList = "recentlyAddedList";

    private String recentlyPlayedList = "recentlyPlayedList";

    /**
     * Unlike the list keys, this key is used through the field itself by saveTopRatedMap and
     * loadTopRatedMap.
     */
    private String topRatedHashMap = "topRatedHashMap";

    private String presetList = "presetList";

    private String presetNumber = "presetNumber";

    private String isBaseBoosterOn = "isBaseBoosterOn";

    private String isVirtualizerOn = "isVirtualizerOn";

    private String baseBoosterStrength = "baseBoosterStrength";

    private String virtualizerStrength = "virtualizerStrength";

    /**
     * Used by every accessor to open the files, so it must stay valid for as long as this object
     * is used.
     */
    Context context;

    public AppPrefs(Context context) {
        this.context = context;
    }

    // Set Is Artist List Grid
    public void setIsArtistListGrid(boolean valueToSet) {
        // Each call asks the Context for the STATE_PREFS file by name. The setter therefore works
        // no matter which methods ran before.
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        // commit() writes synchronously on the calling thread and returns a success flag that is
        // ignored here. A following getIsArtistListGrid call sees the new value.
        prefsEditor.putBoolean(isArtistListGrid, valueToSet).commit();
    }

    // Get Is Artist List Grid
    public boolean getIsArtistListGrid() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        // Reads false until setIsArtistListGrid has stored a value.
        return appSharedPrefs.getBoolean(isArtistListGrid, false);
    }

    // Set Is Repeat value
    public void setIsRepeat(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isRepeat, valueToSet).commit();
    }

    // Get Is Repeat value
    public boolean getIsRepeat() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(isRepeat, false);
    }

    // Set Is Shuffle value
    public void setIsShuffle(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isShuffle, valueToSet).commit();
    }

    // Get Is Shuffle value
    public boolean getIsShuffle() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(isShuffle, false);
    }

    // Set Is NightMode value
    public void setIsNightMode(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isNightMode, valueToSet).commit();
    }

    // Get Is NightMode value
    public boolean getIsNightMode() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        // Unlike most flags here, this defaults to true, so a fresh install reads night mode as
        // on.
        return appSharedPrefs.getBoolean(isNightMode, true);
    }

    // Set Is Playing value
    public void setIsPlaying(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isPlaying, valueToSet).commit();
    }

    // Get Is Playing value
    public boolean getIsPlaying() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(isPlaying, false);
    }

    // Set Is CrossFading Enable value
    public void setIsCrossFadingEnabled(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        // Writes under the isCrossFading key, which getIsCrossFadingEnabled reads back.
        prefsEditor.putBoolean(isCrossFading, valueToSet).commit();
    }

    // Get Is CrossFading Enable
    public boolean getIsCrossFadingEnabled() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        // Also defaults to true, so crossfading reads as enabled until it is set to false.
        return appSharedPrefs.getBoolean(isCrossFading, true);
    }

    // Set Is Media Loaded
    public void setIsMediaLoaded(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isMediaLoaded, valueToSet).commit();
    }

    // Get Is Media Loaded
    public boolean getIsMediaLoaded() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        // Reads false until setIsMediaLoaded(true) has been committed.
        return appSharedPrefs.getBoolean(isMediaLoaded, false);
    }

    // Set Is Equalizer On
    public void setIsEqualizerOn(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isEqualizerOn, valueToSet).commit();
    }

    // Get Is Equalizer On
    public boolean getIsEqualizerOn() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        // The equalizer, base booster and virtualizer flags all default to false.
        return appSharedPrefs.getBoolean(isEqualizerOn, false);
    }

    // Set Is BaseBooster On
    public void setIsBaseBoosterOn(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isBaseBoosterOn, valueToSet).commit();
    }

    // Get Is BaseBooster On
    public boolean getIsBaseBoosterOn() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(isBaseBoosterOn, false);
    }

    // Set Is Virtualizer On
    public void setIsVirtualizerOn(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isVirtualizerOn, valueToSet).commit();
    }

    // Get Is Virtualizer On
    public boolean getIsVirtualizerOn() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(isVirtualizerOn, false);
    }


    // Set Is Current Queue AllSongs
    public void setIsCurrentQueueAllSongs(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isCurrentQueueAllSongs, valueToSet).commit();
    }

    // Get Is Current Queue AllSongs
    public boolean getIsCurrentQueueAllSongs() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        // Reads false until set, like the other flags in STATE_PREFS apart from night mode and
        // crossfading.
        return appSharedPrefs.getBoolean(isCurrentQueueAllSongs, false);
    }

    // Set Is PresetList Saved
    public void setIsPresetListSaved(boolean valueToSet) {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(isPresetListSaved, valueToSet).commit();
    }

    // Get Is PresetList Saved
    public boolean getIsPresetListSaved() {
        appSharedPrefs = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        return appSharedPrefs.getBoolean(isPresetListSaved, false);
    }

    // Set Last Song Played Id
    public void setLastSongPlayedId(long valueToSet) {
        // Stored as a long in DATA_PREFS under lastSongPlayedId. It is read back by
        // getLastPlayedSongId, whose name differs from this setter's.
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putLong(lastSongPlayedId, valueToSet).commit();
    }

    // Get Last Played Song Id
    public long getLastPlayedSongId() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        // -1 means nothing has been saved yet; no media id is -1.
        return appSharedPrefs.getLong(lastSongPlayedId, -1);
    }

    // Set Last Played Song Position
    public void setLastSongPosition(int valueToSet) {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        // The int values in DATA_PREFS share one pattern: the setter commits one key, and the
        // getter returns a default when that key is absent.
        prefsEditor.putInt(lastSongPosition, valueToSet).commit();
    }

    // Get Last Played Song Position
    public int getLastSongPosition() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        // The default is -1, so callers must treat a negative result as nothing saved. For
        // example, a fresh install returns -1 here rather than position 0.
        return appSharedPrefs.getInt(lastSongPosition, -1);
    }

    // Set Last Played Song Duration
    public void setLastSongDuration(int valueToSet) {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt(lastSongDuration, valueToSet).commit();
    }

    // Get Last Played Song Duration
    public int getLastSongDuration() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        // Also returns -1 when unsaved. That is not a real duration, so a caller can test for it
        // before using the value.
        return appSharedPrefs.getInt(lastSongDuration, -1);
    }

    // Set Base Booster Strength
    public void setBaseBoosterStrength(int valueToSet) {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt(baseBoosterStrength, valueToSet).commit();
    }

    // Get Base Booster Strength
    public int getBaseBoosterStrength() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        // Returns -1 until a strength has been saved. The virtualizer strength getter below does
        // the same.
        return appSharedPrefs.getInt(baseBoosterStrength, -1);
    }

    // Set Virtualization Strength
    public void setVirtualizationStrength(int valueToSet) {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        // Writes under the virtualizerStrength key, which getVirtualizationStrength reads back.
        prefsEditor.putInt(virtualizerStrength, valueToSet).commit();
    }

    // Get Virtualizer Strength
    public int getVirtualizationStrength() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        return appSharedPrefs.getInt(virtualizerStrength, -1);
    }

    // Set Last Played Song Progress
    public void setLastSongProgress(int valueToSet) {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt(lastSongProgress, valueToSet).commit();
    }

    // Get Last Played Song Progress
    public int getLastSongProgress() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        // Returns -1 until setLastSongProgress has run, not 0.
        return appSharedPrefs.getInt(lastSongProgress, -1);
    }

    // Set Last Preset Number
    public void setLastPresetNumber(int valueToSet) {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt(lastPresetNumber, valueToSet).commit();
    }

    // Get Last Preset Number
    public int getLastPresetNumber() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        // Returns -1 when no preset number has been saved.
        return appSharedPrefs.getInt(lastPresetNumber, -1);
    }

    // Set Next Player Index
    public void setNextPlayerIndex(int valueToSet) {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        // The value is stored under the currentPlayerIndex key even though the method names say
        // "next". Both methods here use that same key.
        prefsEditor.putInt(currentPlayerIndex, valueToSet).commit();
    }

    // Get Next Player Index
    public int getNextPlayerIndex() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        // The default here is 0, not -1. The first read on a fresh install therefore yields index
        // 0.
        return appSharedPrefs.getInt(currentPlayerIndex, 0);
    }

    // Set Last PlayedPreset
    public void setLastPreset(String valueToSet) {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
        // Per the SharedPreferences.Editor contract, passing null removes the key, so the next
        // getLastPreset returns "Flat".
        prefsEditor.putString(lastPreset, valueToSet).commit();
    }

    // Get Last PlayedPreset
    public String getLastPreset() {
        appSharedPrefs = context.getSharedPreferences(DATA_PREFS, Context.MODE_PRIVATE);
        // Returns "Flat" when no preset name has been saved.
        return appSharedPrefs.getString(lastPreset, "Flat");
    }

    // Save Current SongList
    public void saveSongsList(ArrayList songsList) {
        // Gson serializes the raw ArrayList from the runtime fields of each element. A list of two
        // songs becomes "[{...},{...}]", and an empty list becomes "[]".
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonSongsList = gson.toJson(songsList);
        // The parameter named songsList hides the key field of the same name, so the key is
        // written here as the literal with the same value.
        editor.putString("songsList", jsonSongsList);
        // The whole list is replaced in one commit. The old JSON under this key is overwritten,
        // not merged.
        editor.commit();
    }

    // Get Current SongList, null if none saved
    public ArrayList loadSongsList() {
        // Stays null when the key is absent. A caller can then tell a list never saved (null) from
        // a saved empty list, which loads as an empty ArrayList.
        ArrayList<MediaFiles> songsList = null;
        new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        // The contains check makes the null default passed to getString below unreachable in
        // practice.
        if (settings.contains("songsList")) {
            String jsonSongsList = settings.getString("songsList", null);
            Gson gson = new Gson();
            // The raw list carries no element type, so the JSON is parsed as a MediaFiles array.
            // Each object's fields are matched to MediaFiles fields by name.
            MediaFiles[] songItems = gson.fromJson(jsonSongsList, MediaFiles[].class);
            // Arrays.asList gives a fixed-size view of the array. The copy on the next line yields
            // a list the caller can add to or remove from.
            List<MediaFiles> songItemsList1 = Arrays.asList(songItems);
            List<MediaFiles> songItemsList2 = new ArrayList<>(songItemsList1);
            // The cast succeeds because the copy is a java.util.ArrayList. The array from Gson is
            // not kept.
            songsList = (ArrayList) songItemsList2;
        }
        return songsList;
    }

    // Save OrignalList
    public void saveOrignalList(ArrayList songsList) {
        // Same format as saveSongsList, under its own key. Saving one list never changes any of
        // the others in LIST_PREFS.
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonOrignalList = gson.toJson(songsList);
        editor.putString("orignalList", jsonOrignalList);
        editor.commit();
    }

    // Get OrignalList.
    public ArrayList loadOrignalList() {
        // Returns null if nothing was saved under orignalList. Otherwise it returns a new mutable
        // list of MediaFiles.
        ArrayList<MediaFiles> orignalList = null;
        new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        if (settings.contains("orignalList")) {
            String jsonOrignalList = settings.getString("orignalList", null);
            Gson gson = new Gson();
            MediaFiles[] orignalItems = gson.fromJson(jsonOrignalList, MediaFiles[].class);
            List<MediaFiles> songItemsList1 = Arrays.asList(orignalItems);
            List<MediaFiles> songItemsList2 = new ArrayList<>(songItemsList1);
            orignalList = (ArrayList) songItemsList2;
        }
        return orignalList;
    }

    // Save TopRatedList
    public void saveTopRatedList(ArrayList songsList) {
        // Top-rated songs are saved as a JSON array here. The separate top-rated map is saved by
        // saveTopRatedMap under its own key.
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonTopRatedList = gson.toJson(songsList);
        editor.putString("topRatedList", jsonTopRatedList);
        editor.commit();
    }

    // Get TopRatedList
    public ArrayList loadTopRatedList() {
        // Null when the key is absent. A saved empty list loads as an empty ArrayList.
        ArrayList<MediaFiles> topRatedList = null;
        new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        if (settings.contains("topRatedList")) {
            String jsonTopRatedList = settings.getString("topRatedList", null);
            Gson gson = new Gson();
            MediaFiles[] topRatedItems = gson.fromJson(jsonTopRatedList, MediaFiles[].class);
            List<MediaFiles> songItemsList1 = Arrays.asList(topRatedItems);
            List<MediaFiles> songItemsList2 = new ArrayList<>(songItemsList1);
            topRatedList = (ArrayList) songItemsList2;
        }
        return topRatedList;
    }

    // Save RecentlyAddedList
    public void saveRecentlyAddedList(ArrayList songsList) {
        // Serialized with Gson exactly like the other song lists, replacing any earlier value
        // under recentlyAddedList.
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonRecentlyAddedList = gson.toJson(songsList);
        editor.putString("recentlyAddedList", jsonRecentlyAddedList);
        editor.commit();
    }

    // Get RecentlyAddedList
    public ArrayList loadRecentlyAddedList() {
        ArrayList<MediaFiles> recentlyAddedList = null;
        new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        if (settings.contains("recentlyAddedList")) {
            String jsonRecentlyAddedList = settings.getString("recentlyAddedList", null);
            Gson gson = new Gson();
            // Elements are rebuilt as MediaFiles whatever type the saved list held, since only the
            // JSON text is stored.
            MediaFiles[] recentlyAddedItems = gson.fromJson(jsonRecentlyAddedList, MediaFiles[].class);
            List<MediaFiles> songItemsList1 = Arrays.asList(recentlyAddedItems);
            List<MediaFiles> songItemsList2 = new ArrayList<>(songItemsList1);
            recentlyAddedList = (ArrayList) songItemsList2;
        }
        return recentlyAddedList;
    }

    // Save RecentlyPlayedList
    public void saveRecentlyPlayedList(ArrayList songsList) {
        // Overwrites the whole recently played list in one commit.
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonRecentlyPlayedList = gson.toJson(songsList);
        editor.putString("recentlyPlayedList", jsonRecentlyPlayedList);
        editor.commit();
    }

    // Get RecentlyPlayedList
    public ArrayList loadRecentlyPlayedList() {
        ArrayList<MediaFiles> recentlyPlayedList = null;
        new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        if (settings.contains("recentlyPlayedList")) {
            // The null default is never used, because contains has already confirmed the key.
            String jsonRecentlyPlayedList = settings.getString
                    ("recentlyPlayedList", null);
            Gson gson = new Gson();
            MediaFiles[] recentlyPlayedItems = gson.fromJson(jsonRecentlyPlayedList, MediaFiles[].class);
            List<MediaFiles> songItemsList1 = Arrays.asList(recentlyPlayedItems);
            List<MediaFiles> songItemsList2 = new ArrayList<>(songItemsList1);
            // The result is a fresh list on each call. Edits to it are not stored until
            // saveRecentlyPlayedList is called with it.
            recentlyPlayedList = (ArrayList) songItemsList2;
        }
        return recentlyPlayedList;
    }

    // Save Equalizer Presets
    public void savePresetList(ArrayList presetList) {
        // Equalizer presets go to the same LIST_PREFS file as the song lists, as a JSON array
        // under presetList.
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonPresetList = gson.toJson(presetList);
        editor.putString("presetList", jsonPresetList);
        editor.commit();
    }

    // Get Equalizer Presets
    public ArrayList loadPresetList() {
        // Null when no presets were saved. This store keeps no separate saved flag; the
        // isPresetListSaved flag lives in STATE_PREFS and is set on its own.
        ArrayList<EqualizerPreset> presetList = null;
        new ArrayList<>();
        SharedPreferences settings = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        if (settings.contains("presetList")) {
            String jsonPresetList = settings.getString("presetList", null);
            Gson gson = new Gson();
            // Gson fills EqualizerPreset fields by name. A field missing from the stored JSON is
            // left unset.
            EqualizerPreset[] presetItems = gson.fromJson(jsonPresetList, EqualizerPreset[].class);
            List<EqualizerPreset> presetItemsList1 = Arrays.asList(presetItems);
            List<EqualizerPreset> presetItemsList2 = new ArrayList<>(presetItemsList1);
            // Returns a mutable copy, so callers can append presets and then pass the list back to
            // savePresetList.
            presetList = (ArrayList) presetItemsList2;
        }
        return presetList;
    }

    // Save Top Rated Map
    public void saveTopRatedMap(Map<String, String> inputMap) {
        // The map is stored as one JSON object string, separate from the top-rated song list.
        SharedPreferences pSharedPref = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        if (pSharedPref != null) {
            // JSONObject copies the map's entries. For example, {"42" -> "5"} becomes the text
            // {"42":"5"}.
            JSONObject jsonObject = new JSONObject(inputMap);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = pSharedPref.edit();
            // The key is removed and committed first. The new JSON is then put and committed
            // through the same editor, so after the second commit only the new map remains.
            editor.remove(topRatedHashMap).commit();
            editor.putString(topRatedHashMap, jsonString);
            editor.commit();
        }
    }

    // Get Top Rated Map
    public HashMap<String, String> loadTopRatedMap() {
        // Starts empty and is always returned, never null, even when reading fails.
        HashMap<String, String> outputMap = new HashMap<>();
        SharedPreferences pSharedPref = context.getSharedPreferences(LIST_PREFS, Context.MODE_PRIVATE);
        try {
            if (pSharedPref != null) {
                // When the key is absent, the default "{}" parses to an empty object, so the
                // method returns an empty map.
                String jsonString = pSharedPref.getString(topRatedHashMap, (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                // Each key of the stored object is copied across. A map saved as {"42":"5"} loads
                // back with key "42" mapped to "5".
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    // The cast expects every value to be a JSON string. Any other value type
                    // throws here.
                    String value = (String) jsonObject.get(key);
                    outputMap.put(key, value);
                }
            }
        } catch (Exception e) {
            // Any parse or cast error is only printed. Entries copied before the error stay in the
            // map.
            e.printStackTrace();
        }
        // Returns a new HashMap on each call. Changes to it are stored only through
        // saveTopRatedMap.
        return outputMap;
    }
}
