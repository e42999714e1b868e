package com.garberen.android.ui.home.myunit;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garberen.android.api.account.UserApi;
import com.garberen.android.util.Branding;

import kotlin.jvm.internal.Intrinsics;

public final class MyUnitViewModelFactory implements ViewModelProvider.Factory {

    private final UserApi userApi;
    private final Branding branding;

    public MyUnitViewModelFactory(UserApi userApi, Branding branding) {
        Intrinsics.checkNotNullParameter(userApi, "userApi");
        Intrinsics.checkNotNullParameter(branding, "branding");
        this.userApi = userApi;
        this.branding = branding;
    }

    /**
     * modelClass is not checked. This always builds a HomeViewModel, so asking for any other
     * class fails with a ClassCastException where the result is used.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        return (T)new HomeViewModel(userApi, branding);
    }
}
