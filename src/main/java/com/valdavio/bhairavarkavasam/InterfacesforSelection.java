/*
 * Click callback that passes the chosen song and its list mode.
 */
package com.valdavio.bhairavarkavasam;

public class InterfacesforSelection {

    public interface onItemClickListener {
        void onItemClicked(SongsModel model,String type);
    }

}
