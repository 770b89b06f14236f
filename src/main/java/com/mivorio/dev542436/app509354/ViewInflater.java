/*
 * Swaps a view for a freshly inflated layout at the same index in the same parent and returns the
 * new view. It returns null, leaving the old view in place, when the view is null, no inflater
 * service exists or the view has no parent.
 */
package com.mivorio.dev542436.app509354;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater {
    public static View replaceView(View view, int layoutResource) {
        LayoutInflater inflater;
        View result;

        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        if (view != null && 
            (inflater = (LayoutInflater)view.getContext().getSystemService("layout_inflater")) != null) {
            
            ViewGroup parentView = (ViewGroup)view.getParent();
            if (parentView != null) {
                // The index is taken before removal, so the new view takes the old view's slot
                // among its siblings.
                int index = parentView.indexOfChild(view);
                
                parentView.removeView(view);
                // Inflating against the parent without attaching gives the new view the parent's
                // layout params, and addView then inserts it only once.
                result = inflater.inflate(layoutResource, parentView, false);
                
                parentView.addView(result, index);
                return result;
            }
        }
        
        return null;
    }
}
