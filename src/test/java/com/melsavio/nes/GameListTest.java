/*
 * Checks the game list from the unpacked package through to the All and Featured tabs. It covers
 * grouping under letter subtitles, covers and star markers, starring and unstarring kept in
 * FeaturedGameStore, and search with its empty view and keyboard. It also covers the quick index
 * bar, unpacking a stale package again, and pinyin grouping under a Chinese locale. Most
 * expectations rest on the package the app ships, whose six games and five subtitles make up ALL.
 */
package com.melsavio.nes;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.nes.bean.GameItem;
import com.melsavio.nes.common.FeaturedGameStore;
import com.melsavio.nes.common.GameListManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nostalgia.appnes.NesEmulatorActivity;
import nostalgia.appnes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameListTest extends AppTestBase {
    /**
     * The All tab's expected order for the shipped package: each subtitle followed by its games,
     * with the game whose name starts with a digit listed under "1".
     */
    private static final List<String> ALL = Arrays.asList("1", "1942", "A", "Adventure Island", "B", "Battle City",
            "C", "Circus Charlie", "Contra", "S", "Super Mario Bros.");

    private static List<String> names(List<GameItem> items) {
        List<String> names = new ArrayList<>();
        for (GameItem item : items) {
            // Subtitle rows give their subtitle text, and game rows give the name the locale
            // shows: name_zh when the country is CN, name_en otherwise.
            names.add(item.type == GameItem.TYPE_SUBTITLE ? item.subtitle
                    : RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getCountry().equals("CN") ? item.name_zh : item.name_en);
        }
        return names;
    }

    private static File pkg(String name) {
        // Path of a file inside the app's unpacked package directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "pkg/" + name);
    }

    @Test
    public void packageIsUnpackedAndGroupedByLetter() throws Exception {
        launchWithGames();
        // A ROM from the package is on disk, and Contra and Super Mario Bros. start out featured.
        assertTrue(pkg("bin/contra.nes").isFile());
        assertEquals(ALL, names(GameListManager.getInstance().getAllGameItems()));
        assertEquals(Arrays.asList("Contra", "Super Mario Bros."), names(GameListManager.getInstance().getFeaturedGames()));
    }

    @Test
    public void allTabShowsSubtitlesTitlesCoversAndStars() throws Exception {
        launchWithGames();
        RecyclerView list = list(1);
        // Subtitle rows count toward the adapter, so six games give 11 rows.
        assertEquals(ALL.size(), list.getAdapter().getItemCount());
        assertEquals("1", title(row(list, 0)));
        View game = row(list, 1);
        assertEquals("1942", title(game));
        ImageView cover = game.findViewById(R.id.image_cover);
        // The cover image arrives asynchronously, so the test polls until a drawable is set.
        waitFor(() -> cover.getDrawable() != null);
        // 1942 is not featured, so its star is INVISIBLE rather than GONE; row 8 is Contra, which
        // is featured from the start.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.image_star).getVisibility());
        assertEquals(View.VISIBLE, row(list, 8).findViewById(R.id.image_star).getVisibility());
    }

    @Test
    public void starTapPersistsAndFeaturedTabFollows() throws Exception {
        launchWithGames();
        // Row 5 is Battle City, just after subtitle B at position 4.
        View battleCity = row(list(1), 5);
        battleCity.findViewById(R.id.layout_star).performClick();
        idle();
        assertTrue(new FeaturedGameStore().isFeatured("Battle City"));
        assertEquals(View.VISIBLE, row(list(1), 5).findViewById(R.id.image_star).getVisibility());
        RecyclerView featured = list(0);
        // Battle City joins the two games already featured and is listed first.
        assertEquals(3, featured.getAdapter().getItemCount());
        assertEquals("Battle City", title(row(featured, 0)));
    }

    @Test
    public void featuredTabStartsGamesAndUnstars() throws Exception {
        launchWithGames();
        RecyclerView featured = list(0);
        assertEquals("Contra", title(row(featured, 0)));
        // Row 1 is Super Mario Bros.; tapping it starts the emulator activity.
        row(featured, 1).performClick();
        idle();
        assertEquals(NesEmulatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Unstarring Contra updates both lists: the featured list drops to one row, and Contra's
        // star in the All tab (row 8) turns invisible.
        row(featured, 0).findViewById(R.id.layout_star).performClick();
        idle();
        assertFalse(new FeaturedGameStore().isFeatured("Contra"));
        assertEquals(1, featured.getAdapter().getItemCount());
        assertEquals("Super Mario Bros.", title(row(featured, 0)));
        assertEquals(View.INVISIBLE, row(list(1), 8).findViewById(R.id.image_star).getVisibility());
    }

    @Test
    public void searchListsMatchesShowsEmptyViewAndClears() throws Exception {
        launchWithGames();
        RecyclerView list = list(1);
        EditText search = activity.findViewById(R.id.edit_search);
        View delete = activity.findViewById(R.id.image_delete);

        search.setText("C");
        // Filtering finishes asynchronously, so the count is polled; the three titles containing
        // "C" each come with their subtitle, which gives five rows.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(Arrays.asList("B", "Battle City", "C", "Circus Charlie", "Contra"), shownTitles(list));
        assertEquals(View.VISIBLE, delete.getVisibility());

        search.setText("zelda");
        // Nothing matches, so the list shows only the empty view, whose text is read directly by
        // shownTitles.
        waitFor(() -> "No games found".equals(shownTitles(list).get(0)));

        // The delete icon clears the query, and the full list comes back.
        delete.performClick();
        idle();
        assertEquals(ALL.size(), list.getAdapter().getItemCount());
        assertEquals("", search.getText().toString());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The keyboard's search action hides the soft input.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    private static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The empty view is a bare TextView, while game and subtitle rows hold a text_title
            // view.
            TextView title = child instanceof TextView ? (TextView) child : (TextView) child.findViewById(R.id.text_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void indexLetterScrollsToItsSubtitle() throws Exception {
        launchWithGames();
        RecyclerView list = list(1);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Indexes follow the bar's 28 symbols: 0 is the star, 1 is "#", 2 is "A" and 27 is "Z".
        touchLetter(2); // A
        // A's subtitle sits at adapter position 2, after the "1" group.
        assertEquals(2, layout.findFirstVisibleItemPosition());
        touchLetter(27); // Z has no subtitle
        // A letter with no subtitle leaves the list where it was.
        assertEquals(2, layout.findFirstVisibleItemPosition());
        touchLetter(0); // the star symbol
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    private void touchLetter(int index) {
        View bar = activity.findViewById(R.id.quick_index_bar);
        // Aims at the middle of a cell: on a 560 px bar, index 2 gives y = 20 × 2.5 = 50, which
        // QuickIndexBar maps back to 50 / 20 = 2.
        float y = bar.getHeight() / 28f * (index + 0.5f);
        // The down event reports the letter and the up event reports isTouch false; the scroll
        // position is checked after idling.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 4, y, 0));
        idle();
    }

    @Test
    public void stalePackageIsUnpackedAgainButFeaturedComeFromFirstLaunchOnly() throws Exception {
        launchWithGames();
        // Contra is unstarred before the restarts, so the final check shows whether unpacking
        // again restores it.
        new FeaturedGameStore().removeFeatured("Contra");
        File stray = pkg("stray.nes");

        // An older version.json, then none at all: each start unpacks the package again.
        for (String version : new String[]{"{\"timestamp\": \"1535446328081\"}", null}) {
            // A stray file in the package directory shows whether the directory was rebuilt: it
            // must be gone after each start.
            assertTrue(stray.createNewFile());
            if (version == null) {
                assertTrue(pkg("version.json").delete());
            } else {
                Files.write(pkg("version.json").toPath(), version.getBytes(StandardCharsets.UTF_8));
            }
            // Clears singletons and utilcode's cached preference objects but leaves files on disk.
            restartProcess();
            launchWithGames();
            assertFalse(stray.exists());
            assertTrue(pkg("version.json").isFile());
        }
        // Only Super Mario Bros. is featured, so unpacking again did not restore Contra; the
        // package's featured games are applied on the first launch only.
        assertEquals(Arrays.asList("Super Mario Bros."), names(GameListManager.getInstance().getFeaturedGames()));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleGroupsByPinyinInitialAndSymbolsUnderHash() throws Exception {
        // A current package already in place is used as it is.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "pkg").mkdirs());
        assertTrue(new File(files, "games.zip").createNewFile());
        // A pkg directory, a games.zip, and a timestamp one greater than the stale one used above
        // lead the app to keep the config.json written here as current.
        Files.write(pkg("version.json").toPath(), "{\"timestamp\": \"1535446328082\"}".getBytes(StandardCharsets.UTF_8));
        // Four games: a Chinese name, a name inside book-title brackets, a lower-case Latin name
        // and a name made of digits.
        Files.write(pkg("config.json").toPath(), ("[{\"name_en\": \"Contra\", \"name_zh\": \"魂斗罗\", \"bin\": \"c.nes\", \"pic\": \"c.png\"},"
                + "{\"name_en\": \"Tank\", \"name_zh\": \"《坦克》\", \"bin\": \"t.nes\", \"pic\": \"t.png\"},"
                + "{\"name_en\": \"Mappy\", \"name_zh\": \"mappy\", \"bin\": \"m.nes\", \"pic\": \"m.png\"},"
                + "{\"name_en\": \"1942\", \"name_zh\": \"1942\", \"bin\": \"n.nes\", \"pic\": \"n.png\"}]").getBytes(StandardCharsets.UTF_8));
        launchWithGames();
        // Under zh-CN the bracketed name is listed under "#", the digits under "1", 魂斗罗 under "H"
        // by its pinyin initial, and mappy under "M".
        assertEquals(Arrays.asList("#", "《坦克》", "1", "1942", "H", "魂斗罗", "M", "mappy"),
                names(GameListManager.getInstance().getAllGameItems()));
        // Row 5 is the first game after subtitle H at position 4.
        assertEquals("魂斗罗", title(row(list(1), 5)));
    }
}
