/*
 * Implements AbstractViewHook with every hook turned off: it reports no layout id, is never
 * enabled, and both bindView and addView return false without touching the activity or views.
 */
package com.mivorio.dev542436.app509354;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpViewHook extends AbstractViewHook 
{
 @Override
 protected int getLayoutId() 
 {
     return 0;
 }

 @Override
 protected boolean isEnabled() 
 {
     return false;
 }

 @Override
 protected boolean bindView(Activity paramActivity, View paramView) 
 {
     return false;
 }

 @Override
public boolean addView(Activity paramActivity, ViewGroup paramViewGroup, AdConfig paramAdConfig) 
 {
     return false;
 }
}
