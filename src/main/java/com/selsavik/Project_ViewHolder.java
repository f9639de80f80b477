/*
 * Caches the title, date, version, update, platform, price and download text views, plus the three
 * row layouts, of a list item. It uses the same ids as Project_Adapter.MyAdapterViewHolder but has
 * no card view or list_new text view.
 */
package com.selsavik;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class Project_ViewHolder extends RecyclerView.ViewHolder {

    TextView list_tittle, list_publich, list_version, list_update, list_plateforme, list_price, list_download;
    LinearLayout layout_update, layout_new, layout_download;

    /**
     * Each lookup runs once per inflated item; an id that is absent from the layout leaves its
     * field null.
     */
    Project_ViewHolder(View itemView) {
        super(itemView);

        layout_update = (LinearLayout) itemView.findViewById(R.id.layout_update);
        layout_new = (LinearLayout) itemView.findViewById(R.id.layout_new);
        layout_download = (LinearLayout) itemView.findViewById(R.id.layout_download);

        list_tittle = (TextView) itemView.findViewById(R.id.list_tittle);
        list_publich = (TextView) itemView.findViewById(R.id.list_publich);
        list_version = (TextView) itemView.findViewById(R.id.list_version);
        list_update = (TextView) itemView.findViewById(R.id.list_update);
        list_plateforme = (TextView) itemView.findViewById(R.id.list_plateforme);
        list_price = (TextView) itemView.findViewById(R.id.list_price);
        list_download = (TextView) itemView.findViewById(R.id.list_download);

    }
}
