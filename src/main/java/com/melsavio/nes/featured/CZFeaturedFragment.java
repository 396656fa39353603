package com.melsavio.nes.featured;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;
import com.melsavio.nes.all.CZAllAdapter;
import com.melsavio.nes.bean.GameItem;
import com.melsavio.nes.common.FeaturedGameStore;
import com.melsavio.nes.common.GameItemClickListener;
import com.melsavio.nes.common.GameListManager;
import com.melsavio.nes.widget.SimpleDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import nostalgia.appnes.R;

/**
 * Lists the starred games. A tap starts the game; a tap on the star un-features it.
 */
public class CZFeaturedFragment extends Fragment {
    /**
     * Shared by reference with the adapter and GameItemClickListener, like CZAllFragment's list.
     */
    private List<GameItem> games = new ArrayList<>();
    private CZAllAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SimpleDividerDecoration(ConvertUtils.dp2px(6), false));

        adapter = new CZAllAdapter(games);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(new GameItemClickListener(games));
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.layout_star) {
                new FeaturedGameStore().removeFeatured(games.get(position).name_en);
                // The All tab redraws its stars, then this list is rebuilt from the store.
                GameListManager.getInstance().refreshAllGames(getContext());
                GameListManager.getInstance().refreshFeaturedGames(getContext());
            }
        });
        refreshGames();
        return recyclerView;
    }

    public void refreshGames() {
        // Does nothing until the views exist.
        if (adapter == null) {
            return;
        }
        games.clear();
        games.addAll(GameListManager.getInstance().getFeaturedGames());
        adapter.setNewData(games);
    }
}
