/*
 * Fills the about screen when BaseFragment calls initViews: the app version name from PackageUtil
 * and two tip texts rendered from HTML string resources.
 */
package shawn.xiafei.iwust.about;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import shawn.xiafei.core.log.PackageUtil;
import shawn.xiafei.core.fragment.BaseFragment;
import shawn.xiafei.iwust.R;
import shawn.xiafei.iwust.main.model.Wuster;

/**
 * 关于我
 */
public class AboutFragment extends BaseFragment {
    /**
     * Reassigned from Wuster.getCurrentUser on every initViews.
     */
    private Wuster user;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // user may be null when nobody is signed in, so the username is read null-safely.
        user = Wuster.getCurrentUser();
        String username = user != null ? user.getUsername() : null;

        TextView tvVersion = findViewTyped(R.id.tvVersion, TextView.class);
        tvVersion.setText(PackageUtil.getAppVersionName(getContext()));

        String faq = getString(R.string.tips_faq_content);
        TextView tvFaq = findViewTyped(R.id.tvTips, TextView.class);
        // The tips string resources hold HTML markup; Html.fromHtml renders it into styled text
        // instead of showing the raw tags.
        tvFaq.setText(Html.fromHtml(faq));

        String about = getString(R.string.tips_about_me);
        TextView tvAbout = findViewTyped(R.id.tvTips2, TextView.class);
        // This is rendered the same way as the FAQ text, into the second tips view.
        tvAbout.setText(Html.fromHtml(about));
    }

    @Override
    protected int getLayoutId() {
        // BaseFragment inflates this layout, so it must contain the tvVersion, tvTips and tvTips2
        // ids read above.
        return R.layout.foa;
    }
}
