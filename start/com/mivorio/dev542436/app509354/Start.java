/*
 * Command-line entry point. It turns off Robolectric's preinstrumented jars and starts the local
 * station before any test runs. It then runs LaunchApp through JUnitCore, prints each failure's
 * trace and exits with 0 on success, 1 otherwise.
 */
package com.mivorio.dev542436.app509354;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app as Android does, hosted by Robolectric: starts the station stand-in, then runs
 * LaunchApp, which opens the manifest's launcher activity and prints what it shows.
 */
public final class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        station.StationStandIn.start();
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
