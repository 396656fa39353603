/*
 * Prepares the bundled game package on a background thread and publishes the grouped game list.
 * checkVersion deletes the package and zip when version.json is missing or older than
 * VERSION_TIMESTAMP. If either is then missing, games.zip is copied from the assets into the files
 * directory and unzipped there, which is expected to create the pkg folder. loadGames reads
 * pkg/config.json, and groupGamesByLetter buckets and sorts the games and hands them to
 * GameListManager. Any IOException ends the run after printing its stack trace, leaving
 * GameListManager unchanged.
 */
package com.melsavio.nes.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.melsavio.nes.bean.GameItem;
import com.melsavio.nes.bean.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NesPkgTask extends AsyncTask {

    private static final String TAG = "NesPkgTask";
    private static final String ZIP_NAME = "games.zip";
    private static final String FIRST_LAUNCH_FLAG_KEY = "SP_FIRST_LAUNCH_FLAG";
    /**
     * A package whose version.json timestamp is below this value is discarded and extracted again
     * from the assets.
     */
    private static final long VERSION_TIMESTAMP = 1535446328082L;

    /**
     * Static and reassigned by every constructor, but each value depends only on the app's files
     * directory, so all instances agree.
     */
    private static String zipPath;
    private static String pkgDir;
    private static String configPath;
    private static String versionPath;

    @SuppressLint("StaticFieldLeak")
    private Context context;

    private boolean isChinese;

    public NesPkgTask(Context context) {
        // Only the application context is kept, so a task that outlives the caller's activity does
        // not hold on to it.
        this.context = context.getApplicationContext();
        zipPath = this.context.getFilesDir().getAbsolutePath() + File.separator + ZIP_NAME;
        pkgDir = this.context.getFilesDir().getAbsolutePath() + File.separator + "pkg";
        configPath = pkgDir + File.separator + "config.json";
        versionPath = pkgDir + File.separator + "version.json";

        // Uses the same country check as CZAllAdapter, so grouping and sorting follow the name the
        // list shows.
        isChinese = this.context.getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("CN");
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Log.i(TAG, "NesPkgTask doInBackground");

        try {
            checkVersion();

            // Both exist here only when checkVersion found a current package; otherwise at least
            // one was just deleted.
            if (!FileUtils.isFileExists(zipPath) || !FileUtils.isFileExists(pkgDir)) {
                copyZipFromAssets();

                ZipUtils.unzipFile(zipPath, context.getFilesDir().getAbsolutePath());
            }

            groupGamesByLetter(loadGames());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void checkVersion() throws IOException {
        File version = new File(versionPath);
        if (version.exists() && version.isFile()) {
            Gson gson = new Gson();
            VersionInfo versionInfo;
            try (FileReader reader = new FileReader(versionPath)) {
                versionInfo = gson.fromJson(reader, VersionInfo.class);
            }
            // A missing or unparsable timestamp, including a null result from an empty file,
            // leaves 0. That is below VERSION_TIMESTAMP, so the package is rebuilt.
            long timestamp = 0;
            try {
                timestamp = Long.parseLong(versionInfo.timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (timestamp < VERSION_TIMESTAMP) {
                // delete game package when version is out-of-date
                FileUtils.delete(new File(zipPath));
                FileUtils.delete(new File(pkgDir));
            }

        } else {
            // Without a version file the package's age is unknown, so it is rebuilt as well.
            FileUtils.delete(new File(zipPath));
            FileUtils.delete(new File(pkgDir));
        }
    }

    private void copyZipFromAssets() throws IOException {
        AssetManager am = context.getAssets();
        File file = new File(zipPath);
        try (InputStream is = am.open(ZIP_NAME); FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // Copies in 2048-byte chunks until read returns -1. Writing only i bytes keeps the
            // last, partial chunk from carrying stale bytes, and the try block closes both
            // streams.
            byte[] temp = new byte[2048];
            int i = 0;
            while ((i = is.read(temp)) != -1) {
                fileOutputStream.write(temp, 0, i);
            }

            fileOutputStream.flush();
        }
    }

    private List<GameItem> loadGames() throws IOException {
        Gson gson = new Gson();
        List<GameItem> games;
        try (FileReader reader = new FileReader(configPath)) {
            games = gson.fromJson(reader, new TypeToken<List<GameItem>>() {
            }.getType());
        }

        for (int i = 0; i < games.size(); i++) {
            GameItem game = games.get(i);
            // Every config entry is forced to the normal type, and its paths become absolute under
            // pkgDir; "a.png" becomes filesDir/pkg/a.png.
            game.type = GameItem.TYPE_NORMAL;
            game.pic = pkgDir + File.separator + game.pic;
            game.bin = pkgDir + File.separator + game.bin;
        }

        // the package's featured games are stored only until the flag has been set once
        FeaturedGameStore store = new FeaturedGameStore();
        boolean firstLaunch = SPUtils.getInstance().getBoolean(FIRST_LAUNCH_FLAG_KEY);
        for (int i = 0; i < games.size(); i++) {
            GameItem item = games.get(i);
            if (!item.featured || firstLaunch) {
                continue;
            }
            store.addFeatured(item.name_en);
        }
        // The flag is written after the seeding, on every run, so later loads skip the loop and
        // leave the user's own changes in the store alone.
        SPUtils.getInstance().put(FIRST_LAUNCH_FLAG_KEY, true);
        return games;
    }

    private SparseArray<List<GameItem>> groupGamesByLetter(List<GameItem> games) {
        Map<String, List<GameItem>> map = new HashMap<>();
        for (int i = 0; i < games.size(); i++) {
            GameItem item = games.get(i);
            // Default key for an empty name.
            String letter = "#";
            if (isChinese) {
                if (item.name_zh.length() > 0) {
                    letter = item.name_zh.substring(0, 1);
                }
            } else {
                if (item.name_en.length() > 0) {
                    letter = item.name_en.substring(0, 1);
                }
            }
            // Worked example: "Contra" keeps "C"; "1942" has no pinyin (null) and keeps "1"
            // because it is a digit; "[Hack]" becomes "#". A Chinese first character takes the
            // first letter of its first pinyin reading.
            String[] pinyinLetters = PinyinHelper.toHanyuPinyinStringArray(letter.charAt(0));
            if (pinyinLetters != null && pinyinLetters.length > 0 && pinyinLetters[0].length() > 0) {
                letter = pinyinLetters[0].substring(0, 1);
            } else {
                if (!Character.isLetterOrDigit(letter.charAt(0))) {
                    letter = "#";
                }
            }

            // Uppercased so that "c" and "C" fall into one group.
            addToGroup(map, letter.toUpperCase(), item);
        }

        List<List<GameItem>> allGames = new ArrayList<>(map.values());
        for (int i = 0; i < allGames.size(); i++) {
            // Within a group, games are ordered by the shown name with String.compareTo, which
            // compares UTF-16 code units, not locale collation.
            Collections.sort(allGames.get(i), new Comparator<GameItem>() {
                @Override
                public int compare(GameItem o1, GameItem o2) {
                    return compareByLocale(o1, o2);
                }

                public int compareByLocale(GameItem o1, GameItem o2) {
                    if (isChinese) {
                        return o1.name_zh.compareTo(o2.name_zh);
                    } else {
                        return o1.name_en.compareTo(o2.name_en);
                    }
                }
            });
        }

        List<String> allTabs = new ArrayList<>(map.keySet());
        // Natural string order puts "#" before digits and digits before letters, giving for
        // example "#", "1", "C".
        Collections.sort(allTabs);

        // A LinkedHashMap keeps that sorted key order when GameListManager iterates it.
        LinkedHashMap<String, List<GameItem>> finalMap = new LinkedHashMap<>();
        for (int i = 0; i < allTabs.size(); i++) {
            String key = allTabs.get(i);
            finalMap.put(key, map.get(key));
        }
        // Stores the groups, then has GameListManager rebuild its full and featured lists. This
        // comes after loadGames' seeding, so the seeded games show as featured.
        GameListManager.getInstance().setGames(finalMap);
        GameListManager.getInstance().refreshAllGames(context);
        GameListManager.getInstance().refreshFeaturedGames(context);

        return null;
    }

    private void addToGroup(Map<String, List<GameItem>> map, String letter, GameItem gameItem) {
        List<GameItem> games = map.get(letter);
        // A group's list is created the first time its letter is seen.
        if (games == null) {
            games = new ArrayList<>();
            map.put(letter, games);
        }
        games.add(gameItem);
    }
}
