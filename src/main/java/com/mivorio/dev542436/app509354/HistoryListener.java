/*
 * Callback interface whose single method receives two lists when a history changes.
 */
package com.mivorio.dev542436.app509354;

import java.util.List;

public interface HistoryListener
{

    public abstract void onHistoryChanged(List list, List list1);
}
