/*
 * Fragment that inflates the R.layout.flf layout and sets up no views, listeners or data of its
 * own.
 */
package shawn.xiafei.iwust.lib;

import android.os.Bundle;

import shawn.xiafei.core.fragment.BaseFragment;
import shawn.xiafei.iwust.R;

public class BlankFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.flf;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }
}
