/*
 * Robolectric tests of the library's search field, one EditText reached through
 * GlobalVariablesClass and shared by all tabs. Each test opens it with the first child of
 * rl_search_box, types into it, lets the harness settle, and reads the visible texts of a tab's
 * list with shown. The tests establish that matching ignores case and looks inside words, that
 * only the current tab filters, that a shorter query widens the list again, that a second click on
 * the icon clears and hides the field, and that a rebuilt tab keeps the watcher count steady.
 */
package com.fenberen.musicplayerstyleoss.fragments;

import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenberen.musicplayerstyleoss.AppHarness;
import com.fenberen.musicplayerstyleoss.GlobalVariablesClass;
import com.fenberen.musicplayerstyleoss.R;
import com.fenberen.musicplayerstyleoss.activities.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaLibrary.ShadowImagesMedia.class)
public class LibrarySearchTest {

    @Test
    public void theSearchFieldFiltersEachTab() throws Exception {
        // The default page preference is stored before the activity starts, so the library opens
        // on page 4, the Genres tab.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_key_default_page", "4").commit();
        LibraryActivity library = AppHarness.startLibrary();
        for (String name : new String[]{"Road Trip", "Morning Run", "Focus"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            // Three playlists are added so the playlist tab has names to filter.
            library.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        }
        ((ViewGroup) library.findViewById(R.id.rl_search_box)).getChildAt(0).performClick();
        EditText search = GlobalVariablesClass.searchQueryET;

        search.setText("ro");
        AppHarness.settle();
        // Both genres match with case ignored: Electronic holds ro inside the word, and Rock
        // starts with Ro.
        assertEquals(Arrays.asList("Electronic", "Rock"), shown(library, R.id.rv_genre_list, R.id.tv_genre_name));

        // Each step clears the query, turns the pager, then types, so every tab is filtered from
        // its whole list by its own query.
        search.setText("");
        showPage(library, 3);
        search.setText("ne");
        AppHarness.settle();
        // Quiet Engines matches through the ne inside Engines. No header rows appear because shown
        // skips rows without a visible al_album_name.
        assertEquals(Arrays.asList("Neon Tide", "Quiet Engines"), shown(library, R.id.rv_album_list, R.id.al_album_name));

        search.setText("");
        showPage(library, 2);
        search.setText("or");
        AppHarness.settle();
        assertEquals(Arrays.asList("Coral Static", "Northbound"), shown(library, R.id.rv_artist_list, R.id.artist_name));

        search.setText("");
        showPage(library, 1);
        search.setText("run");
        AppHarness.settle();
        // Only Morning Run holds run; Road Trip and Focus drop out.
        assertEquals(Arrays.asList("Morning Run"), shown(library, R.id.lv_playlist, R.id.tv_playlist_title));

        search.setText("");
        showPage(library, 0);
        search.setText("maya");
        AppHarness.settle();
        // None of these titles contains maya, so the song tab also matches on the artist, Maya
        // Rivers.
        assertEquals(Arrays.asList("99 Red Kites", "Amber Skies", "Glass Garden", "Lighthouse", "Waves Between Us"),
                shown(library, R.id.lv_songslist, R.id.tv_title_list));
    }

    @Test
    public void onlyTheCurrentTabFiltersAShorterQueryWidensAgainAndClosingTheSearchClearsIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_key_default_page", "2").commit();
        LibraryActivity library = AppHarness.startLibrary();
        View searchIcon = ((ViewGroup) library.findViewById(R.id.rl_search_box)).getChildAt(0);
        searchIcon.performClick();
        EditText search = GlobalVariablesClass.searchQueryET;
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setText("or");
        AppHarness.settle();
        assertEquals(Arrays.asList("Coral Static", "Northbound"), shown(library, R.id.rv_artist_list, R.id.artist_name));
        // The Albums list, built beside the current tab, still shows all five albums although most
        // of them hold no or, so only the current tab filters.
        assertEquals(Arrays.asList("Harbor Lights", "Neon Tide", "Paper Moons", "Quiet Engines", "Second Wind"),
                shown(library, R.id.rv_album_list, R.id.al_album_name));

        search.setText("o");
        AppHarness.settle();
        // Shortening or to o adds Juno Hale, so the filter runs over the whole list again rather
        // than over the previous result. Maya Rivers has no o and stays out.
        assertEquals(Arrays.asList("Coral Static", "Juno Hale", "Northbound"), shown(library, R.id.rv_artist_list, R.id.artist_name));

        // A second click on the same icon closes the search.
        searchIcon.performClick();
        AppHarness.settle();
        assertEquals("", search.getText().toString());
        assertEquals(View.INVISIBLE, search.getVisibility());
        // All four artists return, so closing the search also removes the filter.
        assertEquals(Arrays.asList("Coral Static", "Juno Hale", "Maya Rivers", "Northbound"), shown(library, R.id.rv_artist_list, R.id.artist_name));
    }

    @Test
    public void aTabMadeAgainAfterTurningFarAwayFiltersItsWholeListAndTheGoneTabsStopListening() throws Exception {
        LibraryActivity library = AppHarness.startLibrary();
        ((ViewGroup) library.findViewById(R.id.rl_search_box)).getChildAt(0).performClick();
        EditText search = GlobalVariablesClass.searchQueryET;
        showPage(library, 2);
        // This records the number of text watchers on the field while the Artist tab exists, for
        // comparison after the tab is rebuilt.
        int watchers = shadowOf(search).getWatchers().size();
        // the Artist tab goes with the turn to Music, and comes back made from the loaded artists
        showPage(library, 0);
        showPage(library, 2);
        // An unchanged count, with the rebuilt tab still filtering below, shows the gone tab's
        // watcher no longer hangs on the field.
        assertEquals(watchers, shadowOf(search).getWatchers().size());

        search.setText("or");
        AppHarness.settle();
        assertEquals(Arrays.asList("Coral Static", "Northbound"), shown(library, R.id.rv_artist_list, R.id.artist_name));
        search.setText("");
        AppHarness.settle();
        // Clearing the query brings back all four artists, so the rebuilt tab holds the full list,
        // not only the filtered one.
        assertEquals(Arrays.asList("Coral Static", "Juno Hale", "Maya Rivers", "Northbound"), shown(library, R.id.rv_artist_list, R.id.artist_name));
    }

    private static void showPage(LibraryActivity library, int page) throws Exception {
        // Letting 1000 ms pass after turning the pager gives the new page time to be created
        // before the test reads or types.
        library.libraryPager.setCurrentItem(page);
        AppHarness.advance(1000);
    }

    /** The shown texts of the given view in the rows of a page's list that have it. */
    private static List<String> shown(LibraryActivity library, int listId, int textId) throws Exception {
        // Only pages the pager currently holds as children are searched. The last child holding
        // listId wins; if no child holds it, list stays null and the adapter call below throws.
        View page = library.findViewById(R.id.viewPagerLibrary);
        RecyclerView list = null;
        for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
            View candidate = ((ViewGroup) page).getChildAt(i).findViewById(listId);
            if (candidate != null) list = (RecyclerView) candidate;
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppHarness.row(list, i);
            // A row may be null. Rows without the view, or with it not VISIBLE, are skipped, so
            // header rows and hidden texts add nothing.
            TextView text = row == null ? null : row.findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
        }
        return texts;
    }
}
