package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;

/**
 * A screen's track info fetch in progress (AsyncLoader, AssetLoadTask or RemoteFileTask), held so
 * that it can be cancelled.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
