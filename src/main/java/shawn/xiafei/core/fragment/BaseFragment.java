/*
 * Base for fragments: a final onCreateView inflates the subclass's layout, and a final
 * onViewCreated then calls initViews, so views exist when subclasses set them up. findView
 * searches that inflated view. The navigation helpers start an explicit Intent from the host
 * activity.
 */
package shawn.xiafei.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有fragment的基类<p/>
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(savedInstanceState);
    }

    protected final <V extends View> V findView(int id) {
        // 调用定制的findViewTyped方法
        return findViewTyped(id, null);
    }

    @SuppressWarnings("UnusedParameters")
    protected final <V extends View> V findViewTyped(int id, Class<V> type) {
        // getView() is null before onCreateView returns and after the view is destroyed, so
        // lookups work only while the view exists.
        return getView().findViewById(id);
    }

    /**当前使用的布局*/
    protected abstract int getLayoutId();

    /** 初始化界面。或者做一些界面相关的初始化工作。 */
    protected abstract void initViews(Bundle savedInstanceState);

    /** 从当前这个activity跳转到新的activity */
    protected void navigateTo(Class<?> target) {
        navigateWithExtras(target, null);
    }

    /** 从当前这个activity跳转到新的activity，携带一些数据信息(extras) */
    protected void navigateWithExtras(Class<?> target, Bundle extras) {
        Intent intent = new Intent(getActivity(), target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
