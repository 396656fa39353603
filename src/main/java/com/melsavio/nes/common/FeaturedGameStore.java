/*
 * Keeps the featured games as a set of English names in SPUtils' default preferences under one
 * key, and reads that set fresh on every call.
 */
package com.melsavio.nes.common;

import com.blankj.utilcode.util.SPUtils;

import java.util.HashSet;
import java.util.Set;

public class FeaturedGameStore {

    private static final String PREF_KEY_FEATURED = "SP_FEATURED_GAME";

    public void addFeatured(String gameName) {
        Set<String> set = SPUtils.getInstance().getStringSet(PREF_KEY_FEATURED, new HashSet<String>());
        // The stored set is copied before it is changed, because a set returned from
        // SharedPreferences must not be modified. Adding a name already present, or removing one
        // that is absent, rewrites the same contents.
        Set<String> newSet = new HashSet<>(set);
        newSet.add(gameName);
        SPUtils.getInstance().put(PREF_KEY_FEATURED, newSet, true);
    }

    public void removeFeatured(String gameName) {
        Set<String> set = SPUtils.getInstance().getStringSet(PREF_KEY_FEATURED, new HashSet<String>());
        Set<String> newSet = new HashSet<>(set);
        newSet.remove(gameName);
        SPUtils.getInstance().put(PREF_KEY_FEATURED, newSet, true);
    }

    public boolean isFeatured(String gameName) {
        Set<String> set = SPUtils.getInstance().getStringSet(PREF_KEY_FEATURED, new HashSet<String>());
        return set.contains(gameName);
    }
}
