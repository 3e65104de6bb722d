/*
 * Base loader that sends one HTTP request per load through a RequestSender and hands the parsed
 * result to the Loader framework. Starting forces a load. Each forced load first cancels any
 * running request, asks the subclass for a new one, then sends it with the subclass's key, Gson
 * instance and result class. ResultCallback routes success to onTaskResult and failure to
 * onTaskError, and a cancellation is reported back by posting a CancelTask on the handler.
 */
package app.property;

import com.google.gson.Gson;

import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

/**
 * Abstract class to load output of a task.
 */
public abstract class NetworkLoader<T> extends Loader<T> {
	/**
	 * Created on the constructing thread, so it posts to that thread's Looper.
	 */
	private final Handler handler = new Handler();

	private final RequestSender taskRunner;
	private final Class<T> resultType;
	private final ResponseListener<T> callback;

	private volatile HttpRequest currentTask;

	protected NetworkLoader(Context context, ApiClient apiClient, Class<T> resultType) {
		super(context);
		taskRunner = new RequestSender(apiClient);
		callback = new ResultCallback();
		this.resultType = resultType;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();

		cancelLoad();

		currentTask = createTask();
		Log.v("AbsNetworkLoader", "Preparing load: mTask=" + currentTask);
		startTask();
	}

	@Override
	protected boolean onCancelLoad() {
		// The field is read once, since a response on another thread may clear it meanwhile.
		final HttpRequest task = currentTask;
		Log.v("AbsNetworkLoader", "onCancelLoad: mTask=" + task);
		if (task != null) {
			// A request already cancelled gives false, as there is nothing new to cancel.
			if (task.isCancelled())
				return false;

			task.cancel();

			// deliverCancellation is only posted on API 14 and up; below that the method returns
			// false even after cancelling.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				handler.post(new CancelTask(this));
				return true;
			}
		}
		return false;
	}

	void startTask() {
		if (currentTask != null) {
			getRunner().sendWithSerializer(getRequestKey(), currentTask, callback, resultType, createGson());
		}
	}

	RequestSender getRunner() {
		return this.taskRunner;
	}

	@Override
	public boolean cancelLoad() {
		return onCancelLoad();
	}

	void onAbandonedResult(T result) {
		// Do nothing, left to inherited classes
	}

	protected void onTaskResult(T result, NetResponse d) {
		// An abandoned loader passes the result to onAbandonedResult instead of delivering it.
		if (isAbandoned()) {
			onAbandonedResult(result);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				commitContentChanged();
			}
			// With the request cleared before delivery, a later cancelLoad finds nothing and
			// returns false.
			currentTask = null;
			Log.v("AbsNetworkLoader", "Delivering result");
			deliverResult(result);
			onTaskFinished(result, d);
		}
	}

	void onTaskFinished(T result, NetResponse d) {
		// Do nothing, left to inherited classes
	}

	void onTaskError(Result<T> result) {
		// A failure delivers null as the result before the subclass hears of the error.
		deliverResult(null);
		onLoadError(result);
	}

	protected abstract HttpRequest createTask();

	protected abstract Gson createGson();

	protected abstract String getRequestKey();

	protected abstract void onLoadError(Result<T> result);

	class ResultCallback implements ResponseListener<T> {
		@Override
		public void onResponse(T payload, NetResponse d) {
			onTaskResult(payload, d);
		}

		@Override
		public void onError(Result<T> result) {
			onTaskError(result);
		}
	}
}
