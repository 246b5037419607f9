/*
 * Callback contract through which a cleanup run reports its finished list of app models and passes
 * progress text.
 */
package com.melnolia.powerbooster.Listener;

import com.melnolia.powerbooster.Adapter.BackgroudAppModel;

import java.util.ArrayList;

public interface CleanUpListener {
    public void cleaningComplete(ArrayList<BackgroudAppModel> completeList);
    public void progessUpdate(String value);
}
