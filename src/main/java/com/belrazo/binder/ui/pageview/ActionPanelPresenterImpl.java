/*
 * Acts as the presenter for the annotation action panel: it loads the active annotation tools
 * through a ToolsInteractorImpl and pushes them to an ActionPanelView. It also keeps the view in
 * sync when the "annotation_tools" preferences change. initialize must run before onViewCreate,
 * because onViewCreate uses the interactor and onViewDestroy uses the stored context. The
 * preference listener is registered in initialize and removed in onViewDestroy, while cleanup only
 * releases the interactor.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ActionPanelPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener,
	ActionPanelPresenter {
	private static final String TAG = ActionPanelPresenterImpl.class.getSimpleName();

	private Context context;
	private ActionPanelView view;

	private ToolsInteractor toolsInteractor;

	@Override
	public void initialize(Context data) {
		context = data;

		toolsInteractor = new ToolsInteractorImpl();
		// The interactor gets the same context as the listener registration below, and
		// onViewCreate later reads from it.
		toolsInteractor.initialize(data);

		// Register a listener for preference change.
		SharedPreferences pref = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
		if (pref != null) {
			pref.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void cleanup() {
		if (toolsInteractor != null) {
			toolsInteractor.cleanup();
			toolsInteractor = null;
		}
	}

	@Override
	public void onViewCreate(ActionPanelView view) {
		// The view is kept so that later preference changes can push updates to it; onViewDestroy
		// clears it again.
		this.view = view;

		List<ToolEntry> entries = toolsInteractor.load();
		this.view.setActiveTools(entries);
	}

	@Override
	public void onViewDestroy() {
		view = null;

		// Unregister the listener for preference change.
		SharedPreferences pref = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
		if (pref != null) {
			pref.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
		// Only the "ids" key is handled. Its value is a semicolon-separated list of tool ids that
		// is rebuilt from scratch, so "3;7" yields entries 3 and 7, both flagged true.
		if ("ids".equals(key)) {
			List<ToolEntry> entries = new ArrayList<>();

			// A missing or empty value leaves the list empty, and the view is then given no active
			// tools.
			String content = sharedPreferences.getString(key, "");
			if (StringUtils.isNotEmpty(content)) {
				String[] arrIds  = content.split(";");
				if (arrIds != null && arrIds.length > 0) {
					for (String id : arrIds) {
						// Each piece must parse as a decimal integer, otherwise Integer.valueOf
						// throws NumberFormatException. String.split drops trailing empty pieces,
						// so "3;7;" still yields two entries.
						ToolEntry entry = new ToolEntry(Integer.valueOf(id), true);
						entries.add(entry);
					}
				}
			}

			// A change can arrive after onViewDestroy cleared the view, and in that case the
			// rebuilt list is discarded.
			if (view != null) {
				view.setActiveTools(entries);
			}
		}
	}
}
