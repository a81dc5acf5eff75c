package com.evvenix.viewtemplet.listener;

/**
 * Hears a tap on a row of an album list by its position.
 */
public interface AlbumItemClickListener {

    void onItemClick(int position);
}
