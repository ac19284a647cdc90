package androidx.databinding;

import android.view.View;

import java.util.List;

/**
 * Stand-in for data binding's runtime (androidx.databinding), which no registry here serves: the
 * types that the generated mapper of com.android.wechatclean names. Nothing binds data.
 */
public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return java.util.Collections.emptyList();
    }

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);
}
