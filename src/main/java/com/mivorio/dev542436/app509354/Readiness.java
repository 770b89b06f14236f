/*
 * A one-method interface whose implementers answer isReady with a boolean.
 */
package com.mivorio.dev542436.app509354;

public interface Readiness {
   boolean isReady();
}
