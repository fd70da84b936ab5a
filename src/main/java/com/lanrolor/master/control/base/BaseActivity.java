/*
 * Gives a plain Activity AndroidX lifecycle and view model ownership. Each platform lifecycle
 * callback is forwarded to a LifecycleRegistry, and the activity owns a ViewModelStore that it
 * empties when it is destroyed. Subclasses get the lifecycle events without further work and
 * override onClick for their own views.
 */
package com.lanrolor.master.control.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * A plain Activity that is also a lifecycle and view model owner, so screens can use view models
 * and live data. It keeps its own context in {@link #context} and is a click listener for its
 * views.
 */
public class BaseActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner, View.OnClickListener {

    public Context context;

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final ViewModelStore viewModelStore = new ViewModelStore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The event is sent after super, so observers only see CREATED once the platform's own
        // creation has finished.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy are reported before super, the reverse of create, start and
        // resume, so observers react while the activity is still in its earlier state.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Clearing calls onCleared on every held view model. It runs on every destroy, including
        // configuration changes, because nothing here checks for them.
        viewModelStore.clear();
        super.onDestroy();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /**
     * This is an empty default, so a click does nothing unless a subclass overrides it.
     */
    @Override
    public void onClick(View view) {
    }
}
