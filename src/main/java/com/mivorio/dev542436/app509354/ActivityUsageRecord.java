/*
 * Holds one immutable usage sample: a component, a time as a long and a weight as a float.
 * Equality covers all three fields, so records can be compared or used as hash keys. The string
 * constructor parses a flattened component name and hands the result to the main constructor.
 * equals and hashCode agree with each other: both treat a null component as a value of its own and
 * compare the weight by its float bits.
 */
package com.mivorio.dev542436.app509354;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityUsageRecord {
    public final ComponentName componentName;
    public final long time;
    public final float weight;

    public ActivityUsageRecord(String activity, long time, float weight) {
        // If ComponentName.unflattenFromString cannot parse the string (for example, it has no
        // '/'), componentName is null, and equals and hashCode handle that case.
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    public ActivityUsageRecord(ComponentName componentName, long time, float weight) {
        this.componentName = componentName;
        this.time = time;
        this.weight = weight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        ActivityUsageRecord other = (ActivityUsageRecord)o;
        if (componentName == null) {
            if (other.componentName != null) {
                return false;
            }
        } else if (!componentName.equals(other.componentName)) {
            return false;
        }
        if (time != other.time) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN and makes 0.0f differ from -0.0f, which
        // keeps equals consistent with hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        if (componentName == null) {
            result = prime * result;
        } else {
            result = prime * result + componentName.hashCode();
        }
        // XOR folds the high 32 bits of time into the low 32 bits, so both halves affect the hash,
        // as Long.hashCode does.
        result = prime * result + (int)(time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("; activity:").append(componentName);
        sb.append("; time:").append(time);
        // new BigDecimal(float) widens the weight to double and prints its exact binary value, so
        // 0.1f shows as 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append("]");
        return sb.toString();
    }
}
