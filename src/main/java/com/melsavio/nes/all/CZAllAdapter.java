/*
 * Binds game rows to two layouts, chosen by each item's type: a cover-and-title row for normal
 * games and a header row for subtitles. Normal rows load the cover with Glide and show one of two
 * star icons from the featured flag. They pick the Chinese or English name from the device locale
 * and register the star area as a child click, which the owning fragment handles.
 */
package com.melsavio.nes.all;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsavio.nes.bean.GameItem;

import java.util.List;

import nostalgia.appnes.R;

public class CZAllAdapter extends BaseMultiItemQuickAdapter {
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The list handed to the constructor holds GameItem objects, so this cast holds as long as
        // nothing else is added to it.
        GameItem item = (GameItem) o;
        bindGameItem(baseViewHolder, item);
    }

    public CZAllAdapter(@Nullable List data) {
        super(data);
        // Each addItemType maps a value returned by getItemType to a layout. An item whose type is
        // neither of these gets no registered layout.
        addItemType(GameItem.TYPE_NORMAL, R.layout.item_all_game_normal);
        addItemType(GameItem.TYPE_SUBTITLE, R.layout.item_all_game_subtitle);
    }

    protected void bindGameItem(BaseViewHolder holder, GameItem item) {
        if (item.type == GameItem.TYPE_NORMAL) {
            ImageView imageView = holder.getView(R.id.image_cover);
            TextView textView = holder.getView(R.id.text_title);
            // Both star views are set on every bind because a recycled row keeps the state of the
            // item it showed before.
            holder.setVisible(R.id.image_star, item.featured);
            holder.setVisible(R.id.image_no_star, !item.featured);
            RequestOptions option = new RequestOptions().centerCrop();
            Glide.with(mContext)
                    .load(item.pic)
                    .apply(option)
                    .into(imageView);

            // Only the country part of the locale is checked. A Chinese-language locale from
            // another country shows the English name, and any locale whose country is CN shows the
            // Chinese one.
            String lang = mContext.getResources().getConfiguration().locale.getCountry();
            if (lang.equalsIgnoreCase("CN")) {
                textView.setText(item.name_zh);
            } else {
                textView.setText(item.name_en);
            }

            holder.addOnClickListener(R.id.layout_star);
        }
        if (item.type == GameItem.TYPE_SUBTITLE) {
            holder.setText(R.id.text_title, item.subtitle);
        }
    }
}
