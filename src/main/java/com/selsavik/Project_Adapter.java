/*
 * Binds a list of Project_Model entries to project_listdesign cards in a RecyclerView, hiding the
 * update and download rows when they are empty and showing a "New" badge where flagged. Tapping a
 * card copies that entry's fields into the static p_* strings, with digits stripped from the
 * title, then calls Project_Activity.Open(). While binding, the adapter also collects each
 * distinct position and its digit-free title into search_p_position and search_p_tittle, so those
 * lists only hold items that have been bound so far.
 */
package com.selsavik;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Project_Adapter extends RecyclerView.Adapter<Project_Adapter.MyAdapterViewHolder> {

    /**
     * Static, so each new adapter overwrites the context and list for every instance.
     */
    public static Context c;
    public static ArrayList<Project_Model> arrayList;
    /**
     * Holds the fields of the card tapped most recently; each tap overwrites them all.
     */
    public static String p_tittle, p_downloads, p_download_aix, p_platform, p_published, p_update, p_lastversion, p_amount, p_price, p_registered, p_download_aia, p_info_text, p_info_pic, p_buy, p_google_pay, p_ptm, p_position;
    /**
     * Parallel lists: index i in both refers to the same item. They are filled in
     * onBindViewHolder.
     */
    public static ArrayList<String> search_p_tittle, search_p_position;

    public Project_Adapter(Context applicationContext, ArrayList<Project_Model> projectModels) {
        this.c = applicationContext;
        this.arrayList = projectModels;
        // Each new adapter starts with fresh, empty search lists and discards the entries gathered
        // earlier.
        search_p_tittle = new ArrayList<>();
        search_p_tittle.clear();
        search_p_position = new ArrayList<>();
        search_p_position.clear();
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so ids shift when the list changes.
        return position;
    }


    @Override
    public MyAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_listdesign, parent, false);
        return new MyAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyAdapterViewHolder holder, final int position) {
        // The click handler below re-reads arrayList at click time using the position captured at
        // bind time, not this item.
        final Project_Model item = arrayList.get(position);

        holder.listitem_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every digit is removed from the title; for example, "App2 Pro3" becomes "App
                // Pro".
                p_tittle = arrayList.get(position).getTittle().replaceAll("[0-9]", "");
                p_published = arrayList.get(position).getPublished();
                p_lastversion = arrayList.get(position).getLastversion();
                p_update = arrayList.get(position).getUpdate();
                p_platform = arrayList.get(position).getPlatform();
                p_amount = arrayList.get(position).getPrice();
                if (arrayList.get(position).getPrice().equals("FREE")) {
                    p_price = arrayList.get(position).getPrice();
                } else {
                    p_price =arrayList.get(position).getPrice() ;
                }
                p_buy = arrayList.get(position).getBuy();
                p_ptm = arrayList.get(position).getPtm();
                p_download_aix = arrayList.get(position).getDownload_aix();
                p_download_aia = arrayList.get(position).getDownload_aia();
                p_info_text = arrayList.get(position).getInfo_text();
                p_info_pic = arrayList.get(position).getInfo_pic();
                p_registered = arrayList.get(position).getRegistered();
                p_downloads = arrayList.get(position).getDownloads();
                p_position = arrayList.get(position).getPosition();
                p_google_pay = arrayList.get(position).getGoogle_pay();

                Project_Activity.Open();
            }
        });
        // Visibility is reset first because holders are recycled; a null or empty value then hides
        // the row.
        holder.layout_update.setVisibility(View.VISIBLE);
        if (item.getUpdate() != null) {
            if (item.getUpdate().equals("")) {
                holder.layout_update.setVisibility(View.GONE);
            }
        } else {
            holder.layout_update.setVisibility(View.GONE);
        }

        holder.layout_download.setVisibility(View.VISIBLE);
        if (item.getDownloads() != null) {
            if (item.getDownloads().equals("")) {
                holder.layout_download.setVisibility(View.GONE);
            }
        } else {
            holder.layout_download.setVisibility(View.GONE);
        }
        // getNew_item must not be null; only the exact text "New" shows the badge.
        if (item.getNew_item().equals("New")) {
            holder.layout_new.setVisibility(View.VISIBLE);
            holder.list_new.setText(item.getNew_item());
        } else {
            holder.layout_new.setVisibility(View.GONE);
            holder.list_new.setText("");
        }
        // Duplicates are detected by the position string; contains scans the whole list on each
        // bind.
        if (!search_p_position.contains(item.getPosition())) {
            search_p_tittle.add(item.getTittle().replaceAll("[0-9]", ""));
            search_p_position.add(item.getPosition());
        }
        holder.list_tittle.setText(item.getTittle().replaceAll("[0-9]", ""));
        holder.list_publich.setText(item.getPublished());
        holder.list_version.setText(item.getLastversion());
        holder.list_update.setText(item.getUpdate());
        holder.list_plateforme.setText(item.getPlatform());
        // For example, a downloads value of "120" is shown as "120 Downloads".
        holder.list_download.setText(item.getDownloads() + " Downloads");
        if (item.getPrice().equals("FREE")) {
            holder.list_price.setText(item.getPrice());
        } else {
            holder.list_price.setText(item.getPrice());
        }

    }

    /**
     * Looks up each view of an inflated card once, so binding only sets text and visibility.
     */
    public class MyAdapterViewHolder extends RecyclerView.ViewHolder {

        public TextView list_tittle, list_publich, list_version, list_update, list_plateforme, list_price, list_new, list_download;
        LinearLayout layout_update, layout_new, layout_download;
        CardView listitem_card;

        public MyAdapterViewHolder(View itemView) {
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
            listitem_card = (CardView) itemView.findViewById(R.id.listitem_card);
            list_new = (TextView) itemView.findViewById(R.id.list_new);
            list_download = (TextView) itemView.findViewById(R.id.list_download);
        }
    }

}
