/*
 * Bridges MusicReceiver's player callbacks to the list screen. getPlayerChangesLiveData registers
 * this object as the receiver's listener and posts true so that a new observer fires, and each
 * player change records the receiver's position and posts again. postValue lets these callbacks
 * come from any thread.
 */
package com.valdavio.bhairavarkavasam;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ListActivityViewModel extends ViewModel implements Interfaces.playListListener {
    private int position;
    private final MutableLiveData<Boolean> playerChangesLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getPlayerChangesLiveData(){
        MusicReceiver.setListener(this);
        playerChangesLiveData.postValue(true);
        return playerChangesLiveData;
    }

    @Override
    public void onPlayerChanges() {
        position = MusicReceiver.position;
        playerChangesLiveData.postValue(true);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onCleared() {
        // The receiver holds its listener statically, so a cleared view model lets go of it.
        if (MusicReceiver.listListener == this)
            MusicReceiver.setListener(null);
    }



}
