/*
 * Callback that hands the adapter position of a tapped row to the owner of the list.
 */
package com.evnevio.proxy;

public interface ItemClickListener
{
    void onItemClick(int position);

}
