/*
 * Filters a list of games by name on a dedicated background thread and regroups the matches under
 * category header rows. Each search call cancels any searches still queued, so only the latest
 * query is certain to produce a result. The locale, read once at construction, picks Chinese or
 * English names for matching. Results are delivered through the callback on the search thread, not
 * the main thread.
 */
package com.melsavio.nes.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.Utils;
import com.melsavio.nes.bean.GameItem;

import java.util.ArrayList;
import java.util.List;

public class GameSearcher {
    private static final int MSG_SEARCH = 1;
    private HandlerThread searchThread = new HandlerThread("Searcher");
    private SearchHandler searchHandler;
    private boolean chineseLocale;

    public interface SearchCallback {
        void onResults(List<GameItem> list);
    }

    class SearchRequest {
        public SearchRequest(String query, List<GameItem> games, SearchCallback callback) {
            this.query = query;
            this.games = games;
            this.callback = callback;
        }
        String query;
        SearchCallback callback;
        List<GameItem> games;
    }

    class SearchHandler extends Handler {
        public SearchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEARCH) {
                SearchRequest request = (SearchRequest)msg.obj;
                if (request.games == null) return;
                ArrayList<GameItem> searchList = new ArrayList<>();
                ArrayList<GameItem> results = new ArrayList<>();
                for (int i = 0; i < request.games.size(); i++) {
                    GameItem item = request.games.get(i);
                    String name = chineseLocale ? item.name_zh : item.name_en;
                    // Case-insensitive substring match, so an empty query matches every item with
                    // a non-null name.
                    if (name != null && name.toLowerCase().contains(request.query.toLowerCase())) {
                        searchList.add(item);
                    }
                }
                // A header is inserted whenever a match's category differs from the previous
                // match's; for example matches in categories A, A, B give header A, two items,
                // header B, one item.
                String categoryTitle = "";
                for (int j = 0; j < searchList.size(); j++) {
                    GameItem item = searchList.get(j);
                    if (!item.subtitle.equals(categoryTitle)) {
                        GameItem subtitleItem = new GameItem();
                        subtitleItem.subtitle = item.subtitle;
                        subtitleItem.type = GameItem.TYPE_SUBTITLE;
                        results.add(subtitleItem);
                        categoryTitle = item.subtitle;
                    }
                    results.add(item);
                }
                if (request.callback != null) {
                    // Runs on the searcher thread, so callers must switch threads before touching
                    // views.
                    request.callback.onResults(results);
                }
            }
        }
    }


    public GameSearcher() {
        searchThread.start();
        searchHandler = new SearchHandler(searchThread.getLooper());
        // Fixed at construction; a later locale change does not alter which name field is
        // searched.
        chineseLocale = Utils.getApp().getResources().getConfiguration().locale.getCountry().equalsIgnoreCase("CN");
    }

    public void search(String query, List<GameItem> gameItems, SearchCallback callback) {
        // The list is copied, so later edits to the caller's list do not change a search already
        // queued.
        SearchRequest request = new SearchRequest(query, new ArrayList<GameItem>(gameItems), callback);
        // cancel previous, remove all
        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.obtainMessage(MSG_SEARCH, request).sendToTarget();
    }
}
