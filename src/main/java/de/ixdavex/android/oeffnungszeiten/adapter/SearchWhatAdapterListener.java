/*
 * Callback that receives the search term of a tapped category.
 */
package de.ixdavex.android.oeffnungszeiten.adapter;

public interface SearchWhatAdapterListener
    {
    void onCategorySelected(String pCategory);
    }
