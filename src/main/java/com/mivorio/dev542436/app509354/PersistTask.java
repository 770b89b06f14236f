/*
 * Background save of choice history: the records are snapshotted under model.dataLock, then
 * serialized to XML without holding the lock.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a model's history to its file in the app's private files, one historical-record element
 * (activity, time, weight) per choice, oldest first. ItemTask reads it back.
 */
final class PersistTask implements Runnable
{
	private final IntentChooserModel model;

	PersistTask(IntentChooserModel model, byte unused)
	{
		this.model = model;
	}

	@Override
	public void run()
	{
		List records;
		synchronized (model.dataLock) {
			// Copied so the file write, which may be slow, does not block threads waiting for
			// dataLock, and later changes do not affect this save.
			records = new ArrayList(model.historyRecords);
		}

		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any earlier file rather than appending to it.
			out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "historical-records");
			for (int i = 0; i < records.size(); i++) {
				ActivityUsageRecord record = (ActivityUsageRecord) records.get(i);
				// Element and attribute names must stay in step with ItemTask's parser, which
				// looks for exactly these.
				serializer.startTag(null, "historical-record");
				// The activity is stored flattened, and time and weight as decimal strings that
				// Long.parseLong and Float.parseFloat read back.
				serializer.attribute(null, "activity", record.componentName.flattenToString());
				serializer.attribute(null, "time", String.valueOf(record.time));
				serializer.attribute(null, "weight", String.valueOf(record.weight));
				serializer.endTag(null, "historical-record");
			}
			serializer.endTag(null, "historical-records");
			serializer.endDocument();
		} catch (IOException e) {
			Log.e(IntentChooserModel.TAG, "Error writing history file " + model.historyFileName, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
