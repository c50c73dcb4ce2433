package com.brivanor.heartrate.ui.components;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base view for tabs; its onTabShown and onTabHidden hooks do nothing unless a subclass overrides
 * them.
 */
public class TabLayoutBase extends RelativeLayout{

    public TabLayoutBase(Context context){
        super(context);
    }

    public void onTabShown(){

    }

    public void onTabHidden(){

    }
}
