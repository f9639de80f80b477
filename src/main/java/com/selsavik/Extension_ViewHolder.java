/*
 * Holds references to the views of one list card, looked up once when the holder is created so
 * later binds can reuse them. It uses the same view IDs as Extension_Adapter.MyAdapterViewHolder
 * except list_new and listitem_card. Any field whose ID is absent from the inflated view stays
 * null.
 */
package com.selsavik;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class Extension_ViewHolder extends RecyclerView.ViewHolder {

    LinearLayout layout_update,layout_new,layout_download;

    TextView list_tittle,list_publich,list_version,list_update,list_plateforme,list_price,list_download;

    Extension_ViewHolder(View itemView) {
        super(itemView);

        layout_update= (LinearLayout) itemView.findViewById(R.id.layout_update);
        layout_new= (LinearLayout) itemView.findViewById(R.id.layout_new);
        layout_download= (LinearLayout) itemView.findViewById(R.id.layout_download);
        list_tittle= (TextView) itemView.findViewById(R.id.list_tittle);
        list_publich= (TextView) itemView.findViewById(R.id.list_publich);
        list_version= (TextView) itemView.findViewById(R.id.list_version);
        list_update= (TextView) itemView.findViewById(R.id.list_update);
        list_plateforme= (TextView) itemView.findViewById(R.id.list_plateforme);
        list_price= (TextView) itemView.findViewById(R.id.list_price);
        list_download= (TextView) itemView.findViewById(R.id.list_download);
    }
}
