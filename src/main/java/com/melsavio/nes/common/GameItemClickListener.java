/*
 * Opens the emulator for a clicked normal game. When an interstitial is already loaded it shows
 * the ad first and launches only after the ad closes; header rows are ignored. launchGame passes
 * the game's package path and English name to NesEmulatorActivity and logs the click to the
 * analytics agent with the Chinese name.
 */
package com.melsavio.nes.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsavio.nes.bean.GameItem;
import com.google.android.gms.ads.AdListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import nostalgia.appnes.NesEmulatorActivity;
import nostalgia.framework.base.EmulatorActivity;
import nostalgia.framework.ui.gamegallery.GameDescription;

public class GameItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    /**
     * The same list object the adapter shows, so a click position indexes the item the user
     * touched.
     */
    private List<GameItem> games;

    public GameItemClickListener(List<GameItem> games) {
        this.games = games;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        final GameItem item = games.get(position);
        if (item.type == GameItem.TYPE_NORMAL) {
            // With no ad loaded the game starts at once. showInterstitial is not called in that
            // case, so no ad load is requested from here.
            if (AdHelper.getInstance().isInterstitialLoaded()) {
                AdHelper.getInstance().showInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Runs only once the ad is closed, so the game starts only after the ad is
                        // gone.
                        launchGame(view.getContext(), item);
                    }
                });
            } else {
                launchGame(view.getContext(), item);
            }
        }
    }

    private void launchGame(Context context, GameItem item) {
        GameDescription desc = new GameDescription();
        // bin already holds the absolute path that NesPkgTask built.
        desc.path = item.bin;
        desc.name = item.name_en;
        desc.lastGameTime = System.currentTimeMillis();

        Intent intent = new Intent(context, getEmulatorClass());
        intent.putExtra("game", desc);
        intent.putExtra("slot", 0);
        intent.putExtra("fromGallery", true);
        context.startActivity(intent);

        // report click event
        MobclickAgent.onEvent(context, "GAME_ITEM_NAME", item.name_zh);
    }

    private Class<? extends EmulatorActivity> getEmulatorClass() {
        return NesEmulatorActivity.class;
    }

}
