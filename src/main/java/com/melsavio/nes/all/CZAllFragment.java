/*
 * Shows the full game list with subtitle headers, a letter index bar that jumps between sections,
 * a search box, and star toggles that mark games as featured. The adapter and the item click
 * listener share one list, games, and every refresh or search result rewrites it in place, so
 * click positions index the list on screen. With an empty search box the list mirrors
 * GameListManager's full item list; with text it holds what GameSearcher delivers through
 * onResults. refreshGames does nothing before the view exists, which is why onCreateView calls it
 * again after initViews.
 */
package com.melsavio.nes.all;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsavio.nes.bean.GameItem;
import com.melsavio.nes.common.FeaturedGameStore;
import com.melsavio.nes.common.GameItemClickListener;
import com.melsavio.nes.common.GameListManager;
import com.melsavio.nes.common.GameSearcher;
import com.melsavio.nes.widget.QuickIndexBar;
import com.melsavio.nes.widget.SimpleDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import nostalgia.appnes.R;

public class CZAllFragment extends Fragment implements GameSearcher.SearchCallback {
    private FrameLayout quickBarWrapper;
    private RecyclerView recyclerView;
    private QuickIndexBar quickIndexBar;
    private EditText searchEdit;
    private ImageView deleteButton;

    private CZAllAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Shared by reference with the adapter and GameItemClickListener. It is cleared and refilled,
     * never replaced, so both keep seeing its current contents.
     */
    private List<GameItem> games = new ArrayList<>();
    private GameSearcher searcher = new GameSearcher();
    /**
     * Bound to the looper of the thread that creates the fragment; onResults posts its list update
     * through it.
     */
    private Handler handler = new Handler();
    /**
     * Starts undefined, so the first configuration change always re-applies the index bar margins.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        initViews(view);
        // The games may have been handed on before these views existed.
        refreshGames();
        return view;
    }

    private void initViews(View view) {
        quickBarWrapper = view.findViewById(R.id.quick_index_bar_wrapper);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerDecoration(ConvertUtils.dp2px(6), false));

        // The adapter receives the same list object, and setNewData is later given that same
        // object again.
        adapter = new CZAllAdapter(games);
        adapter.bindToRecyclerView(recyclerView);
        // Shown whenever games is empty, for example when a search matches nothing.
        adapter.setEmptyView(R.layout.item_search_empty);
        adapter.setOnItemClickListener(new GameItemClickListener(games));
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // CZAllAdapter registers only the star area as a child click.
                if (view.getId() == R.id.layout_star) {
                    GameItem item = games.get(position);
                    if (item.type == GameItem.TYPE_NORMAL) {
                        FeaturedGameStore store = new FeaturedGameStore();
                        // Featured state is keyed by English name, so games that share a name_en
                        // toggle together.
                        if (store.isFeatured(item.name_en)) {
                            store.removeFeatured(item.name_en);
                            item.featured = false;
                        } else {
                            store.addFeatured(item.name_en);
                            item.featured = true;
                        }

                        // The in-memory flag and the stored set are both updated before the row is
                        // redrawn; GameListManager then rebuilds its featured list from the store.
                        CZAllFragment.this.adapter.notifyItemChanged(position);
                        GameListManager.getInstance().refreshFeaturedGames(CZAllFragment.this.getContext());
                    }
                }
            }
        });

        quickIndexBar = view.findViewById(R.id.quick_index_bar);
        quickIndexBar.setOnTouchLetterChangeListenner(new QuickIndexBar.OnTouchLetterChangeListener() {
            @Override
            public void onTouchLetterChange(boolean isTouch, String touchingLetter) {
                if (isTouch) {
                    // This index symbol scrolls to the very first row instead of to a header.
                    if (touchingLetter.equals("\u2606")) {
                        layoutManager.scrollToPositionWithOffset(0,0);
                    } else {
                        // Linear scan for the first subtitle row whose text equals the touched
                        // letter. Touching "C" jumps to the header "C", and a letter with no
                        // header leaves the list where it is.
                        int index = -1;
                        for (int i = 0 ; i < games.size(); i++) {
                            GameItem item = games.get(i);
                            if (item.type != GameItem.TYPE_SUBTITLE) {
                                continue;
                            }
                            if (item.subtitle.equals(touchingLetter)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            layoutManager.scrollToPositionWithOffset(index, 0);
                        }
                    }
                }
            }
        });

        deleteButton = view.findViewById(R.id.image_delete);
        // Hidden until the search box has text. Clearing the box with this button fires
        // afterTextChanged with empty text, which hides the button again and restores the full
        // list.
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // searchEdit is assigned after this listener is set, but it is only read on a
                // click, after initViews has finished.
                searchEdit.setText("");
            }
        });

        searchEdit = view.findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text restores the full list from GameListManager. Any other text searches
                // that full list, not the results currently shown.
                if (TextUtils.isEmpty(editable)) {
                    deleteButton.setVisibility(View.INVISIBLE);
                    refreshGames();
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    searcher.search(editable.toString(), GameListManager.getInstance().getAllGameItems(), CZAllFragment.this);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the search action hides the keyboard. Returning false leaves the event to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                }
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Other configuration changes also arrive here, so the work runs only when the orientation
        // really changed.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams )quickBarWrapper.getLayoutParams();
            // The dimensions are read again so that the values for the current configuration reach
            // the wrapper that is already inflated.
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.quick_bar_margin_top_bottom);
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.quick_bar_margin_top_bottom);
            quickBarWrapper.setLayoutParams(layoutParams);

            quickBarWrapper.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.quick_bar_padding_bottom));
        }
    }

    public void refreshGames() {
        // Does nothing before initViews has created the adapter, or while GameListManager has no
        // items yet.
        if (GameListManager.getInstance().getAllGameItems() == null || adapter == null) {
            return;
        }
        games.clear();
        games.addAll(GameListManager.getInstance().getAllGameItems());
        adapter.setNewData(games);
    }

    @Override
    public void onResults(final List<GameItem> items) {
        // The update runs through the handler instead of directly in the callback, and is skipped
        // if the adapter does not exist yet.
        handler.post(new Runnable() {
            @Override
            public void run() {
               if (adapter == null) {
                   return;
               }
                games.clear();
                games.addAll(items);
                adapter.setNewData(games);
            }
        });
    }
}
