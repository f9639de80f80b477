/*
 * Fills one detail screen from twelve fields and keeps its download button hidden until the item
 * is free or paid for. onCreate takes the fields either from a catalog item matched by a link's
 * position or from the adapters' static fields, and passes them to Show. Show stores the title and
 * links in fields and chooses which payment buttons appear. Unlock swaps those buttons for the
 * download button, and Download reads the stored title and link. The web payment screens are
 * started for a result and report success through their own static flags, which onActivityResult
 * reads; Google Play payment unlocks through a BillingUnit listener instead.
 */
package com.selsavik;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavik.billing.BillingUnit;
import com.selsavik.billing.OnCanceledListener;
import com.selsavik.billing.OnPaymentListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One extension or project, by the intent's "screen" extra: the tapped item from the adapters' e_
 * or p_ fields, or, when Authentication.redirect_url holds a selsavik.in link, the catalog item
 * whose position follows "aix/" or "aia/" in it. A free item downloads at once, a paid one after
 * payment through Google Play (installed from the Play Store), Instamojo or Paytm.
 */
public class Preview_Activity extends AppCompatActivity {

    /**
     * Here it is set only to the tapped button's link, just before its web payment screen starts.
     */
    public static String PAY_URL = "";
    public static String URL = "";
    /**
     * Both flags of a payment screen are reset to false before each start of that screen.
     */
    public static boolean isCanceled_instamojo = false, mode_instamojo = false;
    public static boolean isCanceled_paytm = false, mode_paytm = false;

    TextView tv_tittle, tv_published, tv_version, tv_update, tv_platform, tv_price, tv_downloads, tv_info;
    Button btn_download, btn_googlepay, btn_instamojo, btn_paytm;

    String screen;
    /**
     * Show writes these, and Download and the payment buttons read them later. They stay null
     * until Show runs.
     */
    String tittle, buy, ptm, google_pay, download_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        tv_tittle = (TextView) findViewById(R.id.preview_tittle);
        tv_published = (TextView) findViewById(R.id.preview_published);
        tv_version = (TextView) findViewById(R.id.preview_version);
        tv_update = (TextView) findViewById(R.id.preview_update);
        tv_platform = (TextView) findViewById(R.id.preview_platform);
        tv_price = (TextView) findViewById(R.id.preview_price);
        tv_downloads = (TextView) findViewById(R.id.preview_downloads);
        tv_info = (TextView) findViewById(R.id.preview_info);
        btn_download = (Button) findViewById(R.id.btn_download);
        btn_googlepay = (Button) findViewById(R.id.btn_googlepay);
        btn_instamojo = (Button) findViewById(R.id.btn_instamojo);
        btn_paytm = (Button) findViewById(R.id.btn_paytm);

        screen = getIntent().getStringExtra("screen");

        // A selsavik.in link takes precedence over the tapped item: while redirect_url holds one,
        // the adapters' static fields are not read at all.
        if (Authentication.redirect_url.contains("selsavik.in")) {
            Matcher match = Pattern.compile("(aix|aia)/(\\d+)").matcher(Authentication.redirect_url);
            final String position = match.find() ? match.group(2) : "";
            final ArrayList<Extension_Model> extensions = new ArrayList<>();
            final ArrayList<Project_Model> projects = new ArrayList<>();
            AsynchUtil.runAsynchronously(new Handler(), new Runnable() {
                @Override
                public void run() {
                    // Only the catalog named by the screen extra is read, so one of the two lists
                    // stays empty and its loop below does nothing.
                    if (screen.equals("extension")) {
                        extensions.addAll(Extension_Activity.Load_Extensions(getApplicationContext()));
                    } else {
                        projects.addAll(Project_Activity.Load_Projects(getApplicationContext()));
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Every item with the position is passed to Show in turn, so with duplicate
                    // positions the fields of the last match remain.
                    for (Extension_Model m : extensions) {
                        if (m.getPosition().equals(position)) {
                            Show(m.getTittle(), m.getPublished(), m.getLastversion(), m.getUpdate(), m.getPlatform(), m.getPrice(), m.getDownloads(), m.getInfo_text(), m.getBuy(), m.getPtm(), m.getGoogle_pay(), m.getDownload_aix());
                        }
                    }
                    for (Project_Model m : projects) {
                        if (m.getPosition().equals(position)) {
                            Show(m.getTittle(), m.getPublished(), m.getLastversion(), m.getUpdate(), m.getPlatform(), m.getPrice(), m.getDownloads(), m.getInfo_text(), m.getBuy(), m.getPtm(), m.getGoogle_pay(), m.getDownload_aia());
                        }
                    }
                    // Only Show sets tittle, so null means no item had the position, and the
                    // screen closes.
                    if (tittle == null) {
                        finish();
                    }
                }
            });
        } else if (screen.equals("extension")) {
            Show(Extension_Adapter.e_tittle, Extension_Adapter.e_published, Extension_Adapter.e_lastversion, Extension_Adapter.e_update, Extension_Adapter.e_platform, Extension_Adapter.e_price, Extension_Adapter.e_downloads, Extension_Adapter.e_info_text, Extension_Adapter.e_buy, Extension_Adapter.e_ptm, Extension_Adapter.e_google_pay, Extension_Adapter.e_download_aix);
        } else {
            Show(Project_Adapter.p_tittle, Project_Adapter.p_published, Project_Adapter.p_lastversion, Project_Adapter.p_update, Project_Adapter.p_platform, Project_Adapter.p_price, Project_Adapter.p_downloads, Project_Adapter.p_info_text, Project_Adapter.p_buy, Project_Adapter.p_ptm, Project_Adapter.p_google_pay, Project_Adapter.p_download_aia);
        }

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Download();
            }
        });
        btn_instamojo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buy holds the item's payment link. Request codes 1000 and 1001 are not checked
                // in onActivityResult, which goes by the returned type instead.
                PAY_URL = buy;
                isCanceled_instamojo = false;
                mode_instamojo = false;
                startActivityForResult(new Intent(Preview_Activity.this, Instamojo_View.class), 1000);
            }
        });
        btn_paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PAY_URL = ptm;
                isCanceled_paytm = false;
                mode_paytm = false;
                startActivityForResult(new Intent(Preview_Activity.this, PayTm_View.class), 1001);
            }
        });
        btn_googlepay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new BillingUnit is made on each tap, and google_pay is the value handed to
                // payment. Only the payment listener unlocks the download.
                BillingUnit billingUnit = new BillingUnit(Preview_Activity.this);
                billingUnit.setPaymentListener(new OnPaymentListener() {
                    @Override
                    public void onPaymentListener() {
                        Unlock();
                    }
                });
                billingUnit.setCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceledListener() {
                        Toast.makeText(getApplicationContext(), "Payment Canceled", Toast.LENGTH_SHORT).show();
                    }
                });
                billingUnit.payment(google_pay);
            }
        });
    }

    // Titles lose their digits, as the lists show them.
    void Show(String tittle, String published, String lastversion, String update, String platform, String price, String downloads, String info_text, String buy, String ptm, String google_pay, String download_link) {
        // replaceAll strips every digit anywhere in the title, so "Maps2Pro" becomes "MapsPro".
        // The stripped title is also the file name Download saves under.
        this.tittle = tittle.replaceAll("[0-9]", "");
        this.buy = buy;
        this.ptm = ptm;
        this.google_pay = google_pay;
        this.download_link = download_link;
        tv_published.setText(published);
        tv_version.setText(lastversion);
        tv_update.setText(update);
        tv_platform.setText(platform);
        // Null or empty downloads leave the line blank; otherwise "120" shows as "120 Downloads".
        tv_downloads.setText(downloads == null || downloads.equals("") ? "" : downloads + " Downloads");
        tv_info.setText(info_text);
        tv_tittle.setText(this.tittle);
        tv_price.setText(price);
        // Only the exact text "FREE" counts as free. A paid item shows the Google Play button when
        // Authentication.install is set. Otherwise each web payment button shows only if its link
        // is non-empty.
        if (price.equals("FREE")) {
            Unlock();
        } else if (Authentication.install) {
            btn_googlepay.setVisibility(View.VISIBLE);
        } else {
            btn_instamojo.setVisibility(buy == null || buy.equals("") ? View.GONE : View.VISIBLE);
            btn_paytm.setVisibility(ptm == null || ptm.equals("") ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called for free items, after a Google Play payment and after a successful web payment.
     */
    void Unlock() {
        btn_googlepay.setVisibility(View.GONE);
        btn_instamojo.setVisibility(View.GONE);
        btn_paytm.setVisibility(View.GONE);
        btn_download.setVisibility(View.VISIBLE);
    }

    // Saved as Download/SelsaVik/<title>.aix or .aia, the folder Authentication clears for a
    // disabled account.
    void Download() {
        // The suffix follows the screen extra. For example, the title "MapsPro" on the project
        // screen saves to Download/SelsaVik/MapsPro.aia.
        String file = "SelsaVik/" + tittle + (screen.equals("extension") ? ".aix" : ".aia");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_link));
        request.setTitle(tittle);
        // The system notification stays up while the file downloads and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(getApplicationContext(), "Downloading " + tittle, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the payment screen closes without setting a result intent, and then
        // nothing unlocks. Each returned type string must pair with its own screen's static
        // success flag, and resultCode is ignored.
        if (data != null) {
            String type = data.getStringExtra("type");
            if (("Instamojo".equals(type) && Instamojo_View.successful_instamojo) || ("Paytm".equals(type) && PayTm_View.successful_paytm)) {
                Unlock();
            }
        }
    }
}
