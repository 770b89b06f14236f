/*
 * Keeps one shared model per history file name, holding the activities that can handle an intent
 * and a usage history of the ones chosen. setIntent queries the package manager and wraps each
 * match in an ActivityRecord. chooseActivity and setDefaultActivity add a weighted history record,
 * which trims the list and schedules a write on a single background thread. After each change the
 * history listener gets the activity list and a read-only history view, and observers are
 * notified.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class IntentChooserModel extends DataSetObservable {
	/**
	 * LOCK guards the instances map, so two callers asking for the same file name get one model.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Keyed by the file name as passed in, before the .xml suffix is added.
	 */
	private static final Map instances = new HashMap();
	final Object dataLock = new Object();
	final String historyFileName;
	static final String TAG = IntentChooserModel.class.getSimpleName();
	private final List activities = new ArrayList();
	final List historyRecords = new ArrayList();
	final Handler handler = new Handler();
	final Context context;
	private Intent intent;
	private ChooseListener listener;
	private HistoryListener historyListener = new PackageScorer(this,
			(byte) 0);
	/**
	 * Upper bound on historyRecords; trimHistory drops the oldest entries beyond it.
	 */
	private int historySize = 50;
	/**
	 * One worker thread, so history reads and writes run one after another in the order they were
	 * submitted.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
	/**
	 * canReadHistory and historyChanged together decide whether getInstance queues a read;
	 * addHistoricalRecord sets canReadHistory again after scheduling a write.
	 */
	private boolean canReadHistory = true;
	private boolean readHistoryCalled = false;
	boolean historyChanged = true;

	private IntentChooserModel(Context context, String file) {
		this.context = context.getApplicationContext();
		// Appends .xml unless it is already there, e.g. "share" becomes "share.xml"; a null or
		// empty name is kept, and then history is never read or written.
		if (!TextUtils.isEmpty(file) && !file.endsWith(".xml")) {
			file += ".xml";
		}
		historyFileName = file;
	}

	public static IntentChooserModel getInstance(Context context, String file) {
		synchronized (LOCK) {
			IntentChooserModel model = (IntentChooserModel) instances.get(file);
			if (model == null) {
				model = new IntentChooserModel(context, file);
				instances.put(file, model);
			}

			// Both flags start true, so the first getInstance for a file queues a read;
			// readHistoryCalled is set even when the file name is empty.
			synchronized (model.dataLock) {
				if (model.canReadHistory && model.historyChanged) {
					model.canReadHistory = false;
					model.readHistoryCalled = true;
					if (!TextUtils.isEmpty(model.historyFileName)) {
						EXECUTOR.execute(new ItemTask(model, (byte) 0));
					}
				}
			}

			return model;
		}
	}

	/**
	 * Adds a record, trims to historySize, schedules a write, then informs the listener. Needs a
	 * prior getInstance call to have set readHistoryCalled, or it throws IllegalStateException.
	 */
	private boolean addHistoricalRecord(ActivityUsageRecord record) {
		synchronized (dataLock) {
			boolean added = historyRecords.add(record);
			if (added) {
				historyChanged = true;
				trimHistory();

				// Java monitors are reentrant, so taking dataLock again here does not block.
				synchronized (dataLock) {
					if (!readHistoryCalled) {
						throw new IllegalStateException(
								"No preceding call to #readHistoricalData");
					}

					if (historyChanged) {
						historyChanged = false;
						canReadHistory = true;
						if (!TextUtils.isEmpty(historyFileName)) {
							EXECUTOR.execute(new PersistTask(this,
									(byte) 0));
						}
					}
				}

				updateHistory();
			}

			return added;
		}
	}

	final void updateHistory() {
		synchronized (dataLock) {
			// While no activities are resolved, the listener is not called and observers are not
			// notified.
			if (historyListener != null && !activities.isEmpty()) {
				HistoryListener listener = historyListener;
				Intent currentIntent = this.intent;
				listener.onHistoryChanged(activities, Collections.unmodifiableList(historyRecords));
				notifyChanged();
			}

		}
	}

	final void trimHistory() {
		List records = this.historyRecords;
		// Removes from the front, where the oldest records are, e.g. 53 records with a limit of 50
		// drop the first 3.
		int excess = records.size() - this.historySize;
		if (excess > 0) {
			this.historyChanged = true;

			for (int i = 0; i < excess; ++i) {
				records.remove(0);
			}
		}

	}

	public final int getActivityCount() {
		synchronized (dataLock) {
			return this.activities.size();
		}
	}

	/**
	 * Compares by identity, so only the ResolveInfo instance held in the list matches; any other
	 * gives -1.
	 */
	public final int getActivityIndex(ResolveInfo resolveInfo) {
		List list = this.activities;
		int count = list.size();

		for (int i = 0; i < count; ++i) {
			ActivityRecord record = (ActivityRecord) list.get(i);
			if (record.resolveInfo == resolveInfo) {
				return i;
			}
		}

		return -1;
	}

	public final ResolveInfo getActivity(int index) {
		synchronized (dataLock) {
			return ((ActivityRecord) activities.get(index)).resolveInfo;
		}
	}

	public final void setIntent(Intent intent) {
		synchronized (this.dataLock) {
			// Compared by reference: the same Intent again skips the query, while an equal but new
			// Intent queries again.
			if (this.intent != intent) {
				this.intent = intent;
				this.activities.clear();
				// A null intent notifies directly, because updateHistory would not notify with the
				// list now empty.
				if (this.intent != null) {
					PackageManager pm = this.context.getPackageManager();
					int flags = 0;
					List resolveInfos = pm.queryIntentActivities(this.intent,
							flags);
					int resolveInfoCount = resolveInfos.size();

					for (int resolveInfoIndex = 0; resolveInfoIndex < resolveInfoCount; ++resolveInfoIndex) {
						ResolveInfo resolveInfo = (ResolveInfo) resolveInfos
								.get(resolveInfoIndex);
						activities.add(new ActivityRecord(this,
								resolveInfo));
					}

					updateHistory();
				} else {
					notifyChanged();
				}
			}

		}
	}

	public final void setOnChooseActivityListener(ChooseListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds an explicit intent by copying the current one and setting the chosen component. If a
	 * listener is set and shouldCancel returns true, returns null and records no history;
	 * otherwise records a use with weight 1.
	 */
	public final Intent chooseActivity(int index) {
		ActivityRecord record = (ActivityRecord) this.activities.get(index);
		ComponentName name = new ComponentName(
				record.resolveInfo.activityInfo.packageName,
				record.resolveInfo.activityInfo.name);
		Intent choiceIntent = new Intent(this.intent);
		choiceIntent.setComponent(name);
		if (this.listener != null) {
			Intent listenerIntent = new Intent(choiceIntent);
			if (listener.shouldCancel()) {
				return null;
			}
		}

		ActivityUsageRecord histRecord = new ActivityUsageRecord(name,
				System.currentTimeMillis(), 1.0F);
		this.addHistoricalRecord(histRecord);

		return choiceIntent;

	}

	/**
	 * Returns null when no activities are resolved.
	 */
	public final ResolveInfo getDefaultActivity() {
		synchronized (dataLock) {
			if (!activities.isEmpty()) {
				return ((ActivityRecord) activities.get(0)).resolveInfo;
			}
		}

		return null;
	}

	/**
	 * Records an entry meant to lift the chosen activity above the current first one: weight is
	 * first minus chosen plus 5, e.g. 3.0 and 1.0 give 7.0.
	 */
	public final void setDefaultActivity(int index) {
		// Both index and 0 must be in range, or get throws IndexOutOfBoundsException.
		ActivityRecord newDefaultRecord = (ActivityRecord) this.activities
				.get(index);
		ActivityRecord oldDefaultRecord = (ActivityRecord) this.activities
				.get(0);
		float weight;
		if (oldDefaultRecord != null) {
			weight = oldDefaultRecord.weight - newDefaultRecord.weight + 5.0F;
		} else {
			weight = 1.0F;
		}

		ComponentName name = new ComponentName(
				newDefaultRecord.resolveInfo.activityInfo.packageName,
				newDefaultRecord.resolveInfo.activityInfo.name);
		ActivityUsageRecord historyRecord = new ActivityUsageRecord(name,
				System.currentTimeMillis(), weight);
		this.addHistoricalRecord(historyRecord);
	}
}
