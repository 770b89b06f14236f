/*
 * Contract for objects that attach to an activity and one of its views, and are later detached.
 */
package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.view.View;

public interface ViewAttacher
{

    public abstract void attach(Activity activity, View view);

    public abstract void detach();
}
