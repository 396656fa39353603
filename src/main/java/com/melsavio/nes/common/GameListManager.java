/*
 * Keeps the loaded games grouped by category and rebuilds two flat lists from them: featured games
 * only, and all games with a header row before each category. setGames must run before either
 * refresh. Each refresh clears and refills its list in place and then sends a local broadcast, and
 * the getters return those same live lists, so holders of a list see the rebuilt contents once
 * notified.
 */
package com.melsavio.nes.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melsavio.nes.bean.GameItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GameListManager {
    private volatile static GameListManager instance  = null;
    public  final   static String ACTION_FEATURED_DATA_CHANGED = "ACTION_FEATURED_DATA_CHANDED"; // 推荐游戏列表更新
    public  final   static String ACTION_ALL_DATA_CHANGED      = "ACTION_ALL_DATA_CHANDED"; // 全部游戏列表更新

    private List<GameItem>      featuredGames        = new ArrayList<>(); // 推荐列表
    private List<GameItem>      allGameItems         = new ArrayList<>(); // 全部列表

    private LinkedHashMap<String, List<GameItem>> gamesByCategory = new LinkedHashMap<>(); // 原始分类列表
    private FeaturedGameStore   featuredChecker      = new FeaturedGameStore(); // 推荐游戏管理类

    /**
     * 全局单例
     * @return 游戏列表管理器
     */
    public static GameListManager getInstance() {
        if (instance == null) {
            synchronized (GameListManager.class) {
                if (instance == null) {
                    instance = new GameListManager();
                }
            }
        }
        return instance;
    }

    private GameListManager() {
    }

    public List<GameItem> getFeaturedGames() {
        return featuredGames;
    }

    public List<GameItem> getAllGameItems() {
        return allGameItems;
    }

    /**
     * 设置原始列表数据
     */
    public void setGames(LinkedHashMap<String, List<GameItem>> loadedGames) {
        // Copies the map entries into this manager's own map, keeping category order, but the item
        // lists are shared, so flags set during refresh change the caller's GameItem objects too.
        gamesByCategory.clear();
        gamesByCategory.putAll(loadedGames);
    }

    /**
     * 重新整理 推荐列表
     */
    public void refreshFeaturedGames(Context context) {
        featuredGames.clear();
        for (String category : gamesByCategory.keySet()) {
            List<GameItem> gameItems = gamesByCategory.get(category);
            for (int i = 0; gameItems != null && i < gameItems.size(); i++) {
                GameItem item = gameItems.get(i);
                // The featured flag is recomputed on each refresh from the English name, and
                // featured items keep category order.
                item.featured = featuredChecker.isFeatured(item.name_en);
                if (item.featured) {
                    featuredGames.add(item);
                }
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_FEATURED_DATA_CHANGED));
    }

    /**
     * 重新整理 全部列表， 分类，标记推荐游戏
     */
    public void refreshAllGames(Context context) {
        allGameItems.clear();
        for (String category : gamesByCategory.keySet()) {
            // One header row per category; for example category "action" gives a header reading
            // "ACTION", while its items store "action" as subtitle, which GameSearcher uses to
            // regroup matches.
            GameItem categoryItem = new GameItem();
            categoryItem.type = GameItem.TYPE_SUBTITLE;
            categoryItem.subtitle = category.toUpperCase();
            allGameItems.add(categoryItem);
            List<GameItem> gameItems = gamesByCategory.get(category);
            for (int i = 0; gameItems != null && i < gameItems.size(); i++) {
                GameItem item = gameItems.get(i);
                item.subtitle = category;
                item.featured = featuredChecker.isFeatured(item.name_en);
            }
            // Appends the category's whole list after its header, so every game follows the header
            // of its own category.
            allGameItems.addAll(gamesByCategory.get(category));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_ALL_DATA_CHANGED));
    }
}
