/*
 * Background load of choice history: the file is parsed outside the lock, merged under
 * model.dataLock, and then the handler's thread refreshes the model.
 */
package com.mivorio.dev542436.app509354;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a model's history file (written by PersistTask) into its history, ahead of any records
 * added since, then has the model re-sort its activities on the main thread. A missing file means
 * no history yet.
 */
final class ItemTask implements Runnable
{
	private final IntentChooserModel model;

	ItemTask(IntentChooserModel model, byte unused)
	{
		this.model = model;
	}

	@Override
	public void run()
	{
		FileInputStream in;
		try {
			in = model.context.openFileInput(model.historyFileName);
		} catch (FileNotFoundException e) {
			// No file means nothing to merge, and no update is posted.
			return;
		}

		List records = new ArrayList();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Only historical-record start tags are read; the root and any other elements are
			// skipped.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
					records.add(new ActivityUsageRecord(parser.getAttributeValue(null, "activity"),
							Long.parseLong(parser.getAttributeValue(null, "time")),
							Float.parseFloat(parser.getAttributeValue(null, "weight"))));
				}
			}
		} catch (XmlPullParserException e) {
			Log.e(IntentChooserModel.TAG, "Error reading history file " + model.historyFileName, e);
			// On a parse or read error nothing is merged, not even the records already parsed.
			return;
		} catch (IOException e) {
			Log.e(IntentChooserModel.TAG, "Error reading history file " + model.historyFileName, e);
			return;
		} finally {
			// Runs on every path after the file opened, including the early returns.
			try {
				in.close();
			} catch (IOException e) {
			}
		}

		synchronized (model.dataLock) {
			// Index 0 puts the loaded, older records before any added in memory while the file was
			// read; trimHistory then runs under the same lock.
			model.historyRecords.addAll(0, records);
			model.trimHistory();
		}
		model.handler.post(new Runnable() {
			@Override
			public void run()
			{
				model.updateHistory();
			}
		});
	}
}
