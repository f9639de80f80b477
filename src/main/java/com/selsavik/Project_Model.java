/*
 * Holds one project entry in plain String fields, with a no-argument constructor, a full
 * constructor and a getter and setter for each field. Project_Adapter reads these values to fill
 * list cards and to copy the tapped entry into its static fields. The full constructor takes its
 * parameters in a different order from the field declaration, so callers must follow the
 * constructor's order and not the field list.
 */
package com.selsavik;

public class Project_Model {

    /**
     * None of the fields has a default, so each stays null until it is set. Project_Adapter calls
     * equals on price and new_item, so those two must be set before an entry is bound.
     */
    String tittle, downloads, download_aix, download_aia, published, update, lastversion, price, registered, info_text, info_pic, platform, new_item, buy, google_pay, ptm, position;

    /**
     * Leaves every field null; values then have to arrive through the setters.
     */
    public Project_Model() {
    }



    /**
     * The parameter order is title, published, lastversion, update, platform, price, buy,
     * download_aix, download_aia, info_text, info_pic, new_item, registered, downloads, position,
     * google_pay, ptm; swapping two adjacent Strings compiles without error and silently misplaces
     * the values.
     */
    public Project_Model(String tittle, String published, String lastversion, String update, String platform, String price, String buy, String download_aix, String download_aia, String info_text, String info_pic, String new_item, String registered, String downloads, String position, String google_pay, String ptm) {
        this.tittle = tittle;
        this.published = published;
        this.lastversion = lastversion;
        this.update = update;
        this.platform = platform;
        this.price = price;
        this.buy = buy;
        this.download_aix = download_aix;
        this.download_aia = download_aia;
        this.info_text = info_text;
        this.info_pic = info_pic;
        this.new_item = new_item;
        this.registered = registered;
        this.downloads = downloads;
        this.position = position;
        this.google_pay = google_pay;
        this.ptm = ptm;
    }

    /**
     * Returns the raw title, digits included; Project_Adapter strips the digits for display and
     * for search.
     */
    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getLastversion() {
        return lastversion;
    }

    public void setLastversion(String lastversion) {
        this.lastversion = lastversion;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Project_Adapter compares this with "FREE" and shows it as the price text.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getDownload_aix() {
        return download_aix;
    }

    public void setDownload_aix(String download_aix) {
        this.download_aix = download_aix;
    }

    public String getDownload_aia() {
        return download_aia;
    }

    public void setDownload_aia(String download_aia) {
        this.download_aia = download_aia;
    }

    public String getInfo_text() {
        return info_text;
    }

    public void setInfo_text(String info_text) {
        this.info_text = info_text;
    }

    public String getInfo_pic() {
        return info_pic;
    }

    public void setInfo_pic(String info_pic) {
        this.info_pic = info_pic;
    }

    /**
     * Only the exact value "New" makes Project_Adapter show the badge.
     */
    public String getNew_item() {
        return new_item;
    }

    public void setNew_item(String new_item) {
        this.new_item = new_item;
    }

    public String getRegistered() {
        return registered;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    /**
     * Compared as a string by Project_Adapter to avoid duplicate search entries.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getGoogle_pay() {
        return google_pay;
    }

    public void setGoogle_pay(String google_pay) {
        this.google_pay = google_pay;
    }

    public String getPtm() {
        return ptm;
    }

    public void setPtm(String ptm) {
        this.ptm = ptm;
    }
}
