/*
 * Recomputes each result's weight whenever the history changes, then sorts the results by their
 * natural order. Results are keyed by package name, so when two results share a package, only the
 * later one in the list collects weight.
 */
package com.mivorio.dev542436.app509354;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scores activities per package from the choice history; the most recent choices weigh most.
 */
final class PackageScorer implements HistoryListener {
  final IntentChooserModel source;
  private final Map scoreByPackage = new HashMap();

  private PackageScorer(IntentChooserModel model) {
    source = model;
  }

  PackageScorer(IntentChooserModel model, byte marker) {
    this(model);
  }

  @Override
  public final void onHistoryChanged(List results, List history) {
    Map scores = scoreByPackage;
    scores.clear();
    int length = results.size();
    int i = 0;
    while (i < length) {
      ActivityRecord record = (ActivityRecord) results.get(i);
      // Weights are reset to zero on every call, so scores never carry over between history
      // changes.
      record.weight = 0.0f;
      scores.put(record.resolveInfo.activityInfo.packageName, record);
      i++;
    }
    // History is walked from its last entry backward, and the coefficient shrinks only after a
    // match. Example: three matched entries of weight 1 from the end add 1 + 0.95 + 0.9025 =
    // 2.8525.
    int max = history.size() - 1;
    float coefficient = 1.0f;
    int j = max;
    while (j >= 0) {
      ActivityUsageRecord historyRecord = (ActivityUsageRecord) history.get(j);
      ActivityRecord record = (ActivityRecord) scores.get(historyRecord.componentName.getPackageName());
      if (record != null) {
        record.weight += historyRecord.weight * coefficient;
        coefficient *= 0.95f;
      }
      j--;
    }
    Collections.sort(results);
  }
}
