/*
 * Callbacks for a search view: query submit, text change, shown, closed.
 */
package com.selsavik.searchview.msv;

public interface OnSearchViewListener {

    boolean onQueryTextSubmit(String query);

    void onQueryTextChange(String newText);

    void onSearchViewShown();

    void onSearchViewClosed();
}
