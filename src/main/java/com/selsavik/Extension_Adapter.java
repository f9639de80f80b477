/*
 * Binds a list of Extension_Model rows into cards inflated from extension_listdesign, hiding the
 * update and downloads sections when their values are null or empty. A tap on a card copies that
 * row's fields into the class's static e_ fields and then calls Extension_Activity.Open(), so
 * these static fields carry the selected row. The list and context are static too, so constructing
 * a new adapter replaces them for every instance.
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

public class Extension_Adapter extends RecyclerView.Adapter<Extension_Adapter.MyAdapterViewHolder>
{
    /**
     * Static, so every adapter instance reads the list passed to the most recent constructor.
     */
    public static ArrayList<Extension_Model> arrayList;

    public static Context c;
    /**
     * Copies of the tapped row's fields, written in onClick just before Extension_Activity.Open();
     * they keep the last tapped row's values until another tap overwrites them. e_amount and
     * e_price both receive the row's price.
     */
    public static  String e_amount;
    public static  String e_tittle;
    public static  String e_price;
    public static  String e_ptm;
    public static  String e_published;
    public static  String e_lastversion;
    public static  String e_position;
    public static  String e_downloads;
    public static  String e_update;
    public static  String e_download_aix;
    public static  String e_download_aia;
    public static  String e_google_pay;
    public static  String e_registered;
    public static  String e_info_text;
    public static  String e_buy;
    public static  String e_info_pic;
    public static  String e_platform;


    public Extension_Adapter(Context context, ArrayList<Extension_Model> arraylist)
    {
        // Both assignments go to static fields even though they are written through this, so they
        // are shared across all instances.
        this.c=context;
        this.arrayList =arraylist;
    }

    /**
     * Caches one card's views so that binding a recycled holder reuses them instead of repeating
     * the findViewById lookups.
     */
    public class MyAdapterViewHolder extends RecyclerView.ViewHolder
    {
        public TextView list_tittle,list_publich,list_version,list_update,list_plateforme,list_price,list_new,list_download;
        LinearLayout layout_update,layout_new,layout_download;
        CardView listitem_card;


        public MyAdapterViewHolder(View itemView) {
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
            listitem_card= (CardView) itemView.findViewById(R.id.listitem_card);
            list_new= (TextView) itemView.findViewById(R.id.list_new);
            list_download= (TextView) itemView.findViewById(R.id.list_download);
        }
    }

    @Override
    public MyAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        final View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.extension_listdesign,parent,false);
        return new MyAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyAdapterViewHolder holder, final int position) {

        final Extension_Model item= arrayList.get(position);


        // A new listener is set on each bind, replacing the one left from the holder's previous
        // row; it reads the list at the position captured by this bind.
        holder.listitem_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Every digit is stripped from the title, so "Tool2 v3" becomes "Tool v"; the
                // displayed title below is stripped the same way.
                e_tittle=arrayList.get(position).getTittle().replaceAll("[0-9]","");
                e_published=arrayList.get(position).getPublished();
                e_lastversion=arrayList.get(position).getLastversion();
                e_update=arrayList.get(position).getUpdate();
                e_platform=arrayList.get(position).getPlatform();
                e_amount=arrayList.get(position).getPrice();
                if(arrayList.get(position).getPrice().equals("FREE"))
                {
                    e_price=arrayList.get(position).getPrice();
                }
                else {
                    e_price=arrayList.get(position).getPrice();
                }
                e_buy=arrayList.get(position).getBuy();
                e_ptm=arrayList.get(position).getPtm();
                e_download_aix=arrayList.get(position).getDownload_aix();
                e_download_aia=arrayList.get(position).getDownload_aia();
                e_info_text=arrayList.get(position).getInfo_text();
                e_info_pic=arrayList.get(position).getInfo_pic();
                e_registered=arrayList.get(position).getRegistered();
                e_downloads=arrayList.get(position).getDownloads();
                e_position=arrayList.get(position).getPosition();
                e_google_pay=arrayList.get(position).getGoogle_pay();

                 // Called only after all the static fields are assigned, so they already hold this
                 // row's values.
                 Extension_Activity.Open();

            }
        });




        // A null or empty update hides the row. Any other value shows it, as a recycled holder may
        // have hidden it.
        holder.layout_update.setVisibility(View.VISIBLE);
        if(item.getUpdate()!=null)
        {
            if(item.getUpdate().equals(""))
            {
                holder.layout_update.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.layout_update.setVisibility(View.GONE);
        }

        // Same rule as the update row: reset to visible first, then hide it for a null or empty
        // downloads value.
        holder.layout_download.setVisibility(View.VISIBLE);
        if(item.getDownloads()!=null)
        {
            if(item.getDownloads().equals(""))
            {
                holder.layout_download.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.layout_download.setVisibility(View.GONE);
        }
        // new_item is compared without a null check, so every bound row needs a non-null value.
        // Only the exact string "New" shows the badge, and otherwise the text is cleared so a
        // recycled holder keeps no old badge.
        if(item.getNew_item().equals("New"))
        {
            holder.layout_new.setVisibility(View.VISIBLE);
            holder.list_new.setText(item.getNew_item());
        }
        else
        {
            holder.layout_new.setVisibility(View.GONE);
            holder.list_new.setText("");
        }
        holder.list_tittle.setText(item.getTittle().replaceAll("[0-9]",""));
        holder.list_publich.setText(item.getPublished());
        holder.list_version.setText(item.getLastversion());
        holder.list_update.setText(item.getUpdate());
        holder.list_plateforme.setText(item.getPlatform());
        // A downloads value of "1200" shows "1200 Downloads". A null value gives "null Downloads",
        // but that row is already hidden above.
        holder.list_download.setText(item.getDownloads()+" Downloads");
        if(item.getPrice().equals("FREE"))
        {
            holder.list_price.setText(item.getPrice());
        }
        else {
            holder.list_price.setText(item.getPrice());
        }

    }

    @Override
    public int getItemCount() {

        return arrayList.size();
    }


    /**
     * Ids equal adapter positions, so an item's id changes whenever items before it are inserted
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
