package com.mivorio.dev542436.app509354;

/**
 * Asked by IntentChooserModel before it hands out a chosen activity's intent.
 */
public interface ChooseListener
{
	/** True to drop the choice: no intent is returned and no history is recorded. */
	boolean shouldCancel();
}
