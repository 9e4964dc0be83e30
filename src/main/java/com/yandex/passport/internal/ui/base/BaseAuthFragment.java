/*
 * Base for fragment steps whose view model is built from the process-wide component. onCreate sets
 * viewModel before onViewCreated attaches observers to it, and onSaveInstanceState hands outState
 * to that same model.
 */
package com.yandex.passport.internal.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.yandex.passport.internal.di.PassportProcessGlobalComponentProvider;
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent;
import com.yandex.passport.internal.ui.UiError;

/**
 * A screen step run by a model of its own ({@link #viewModel}, made once by {@link #createViewModel}
 * and kept across configuration changes): the model's errors go to {@link #onUiError}, its loading to
 * {@link #showLoading}, its state to {@link BaseViewModel#saveState}.
 */
public abstract class BaseAuthFragment<V extends BaseViewModel> extends Fragment {
    protected V viewModel;

    protected abstract V createViewModel(PassportProcessGlobalComponent component);

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PassportProcessGlobalComponent component = PassportProcessGlobalComponentProvider.getPassportProcessGlobalComponent();
        // The provider is scoped to this fragment, so the factory runs only when no model is
        // stored yet; after a configuration change the stored one is returned and createViewModel
        // is not called again.
        viewModel = (V) new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // The requested class is ignored; the factory returns the subclass's model with an
                // unchecked cast.
                return (T) createViewModel(component);
            }
        }).get(BaseViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view's lifecycle drops these observers when the view is destroyed, so
        // a recreated view does not register them twice.
        viewModel.getErrors().observe(getViewLifecycleOwner(), this::onUiError);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::showLoading);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        viewModel.saveState(outState);
    }

    /**
     * No-op defaults; subclasses override the ones they need.
     */
    protected void onUiError(UiError error) {
    }

    protected void showLoading(boolean show) {
    }
}
