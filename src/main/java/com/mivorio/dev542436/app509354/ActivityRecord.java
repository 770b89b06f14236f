/*
 * Pairs a resolved activity with a mutable float weight so records can be ranked; ordering,
 * equality and hashing all look only at the weight's bit pattern, never at resolveInfo.
 */
package com.mivorio.dev542436.app509354;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A ResolveInfo paired with a weight; records sort by descending weight.
 */
public final class ActivityRecord implements Comparable
{

    public final ResolveInfo resolveInfo;
    public float weight;
    final IntentChooserModel model;

    public ActivityRecord(IntentChooserModel model, ResolveInfo ri)
    {
        this.model = model;
        resolveInfo = ri;
    }

    public final int compareTo(Object o)
    {
        ActivityRecord another = (ActivityRecord)o;
        // Subtracting this record's bits from the other's puts heavier records first. For example,
        // with weights 2.0 and 1.0 the 2.0 record gets a negative result and sorts earlier,
        // because non-negative float bits grow with the value.
        return Float.floatToIntBits(another.weight) - Float.floatToIntBits(weight);
    }

    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ActivityRecord other = (ActivityRecord)obj;
        return Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight);
    }

    public final int hashCode()
    {
        return Float.floatToIntBits(weight) + 31;
    }

    public final String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value of the float with all its digits, not the short
        // rounded form.
        result.append("; weight:").append(new BigDecimal(weight));
        result.append("]");
        return result.toString();
    }
}
